/*
 * Abstract mutable holder for one capture session's configuration: a callback, a surface, an
 * optional camera2 input configuration, ordered request, output, input and listener collections,
 * and an integer state starting at 0.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class CaptureSessionState {
    public SessionCallback callback;
    public CaptureSurface surface;
    public InputConfiguration inputConfiguration = null;
    public final LinkedHashSet pendingRequests = new LinkedHashSet();
    public final RequestBuilder requestBuilder = new RequestBuilder();
    public final ArrayList outputs = new ArrayList();
    public final ArrayList inputs = new ArrayList();
    public final ArrayList listeners = new ArrayList();
    public int state = 0;
}
