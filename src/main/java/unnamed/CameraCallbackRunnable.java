/*
 * Runs one of three deferred actions, chosen by kind, on the four objects captured at
 * construction. Kinds 0 and 1 forward a capture completion or a capture failure to the delegate
 * held by a ForwardingCaptureCallback. Any other kind releases a Surface and the releasable held
 * by the target. It then clears the target's request and completer fields if they still match the
 * captured ones.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

public final class CameraCallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object surface;
    public final Object request;
    public final Object result;

    public CameraCallbackRunnable(Object target, Object surface, Object request, Object result, int kind) {
        this.kind = kind;
        this.target = target;
        this.surface = surface;
        this.request = request;
        this.result = result;
    }

    @Override
    public final void run() {
        // The field names do not fit every kind: for kinds 0 and 1 the surface field holds the
        // capture session, and target is the object whose delegate is called or whose state is
        // reset.
        switch (this.kind) {
            case 0:
                ForwardingCaptureCallback capturecallback = (ForwardingCaptureCallback) target;
                CameraCaptureSession session = (CameraCaptureSession) surface;
                CaptureRequest req = (CaptureRequest) request;
                TotalCaptureResult result2 = (TotalCaptureResult) result;
                capturecallback.delegate.onCaptureCompleted(session, req, result2);
                break;
            case 1:
                ForwardingCaptureCallback callback = (ForwardingCaptureCallback) target;
                 CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) surface;
                CaptureRequest req2 = (CaptureRequest) request;
                    CaptureFailure f = (CaptureFailure) result;
                    callback.delegate.onCaptureFailed(cameraCaptureSession, req2, f);
                break;
            default:
                d25 impl = (d25) target;
                Surface s = (Surface) surface;
                ly surfaceRequest = (ly) request;
                ps4 completer2 = (ps4) result;
                      Common.debug("TextureViewImpl", "Safe to release surface.");
                      // The releasable is released and then nulled, so a later run finds nothing
                      // left to release.
                      Odometer oldOdometer = impl.releasable;
                      if (oldOdometer != null) {

                          oldOdometer.release();
                          impl.releasable = null;
                      }
                      s.release();
                      // Identity comparison: the field is cleared only if it still refers to the
                      // request captured here, so a newer request installed on the target in the
                      // meantime is kept.
                      if (impl.surfaceRequest == surfaceRequest) {

                          impl.surfaceRequest = null;
                      }

                      // Same identity rule for the completer: one that replaced the captured one
                      // stays in place.
                      if (impl.completer == completer2) {
                          impl.completer = null;
                      }

      }
    }
}
