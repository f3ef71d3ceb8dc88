/*
 * Usage listener that ignores usage events. Only reset changes anything: it zeroes the video usage
 * count and logs at debug level when enabled.
 */
package unnamed;

import android.util.Log;

public final class VideoUsageCounter implements UsageListener {
    public final IntHolder videoUsage = StreamCloser.create(0);

    @Override
    public final void onUsage(UsageEvent usageEvent) {
    }

    @Override
    public final void reset() {
        this.videoUsage.value = 0;
        if (LogUtils.isLoggable(3, "CXCP")) {
            Log.d("CXCP", "reset: videoUsage = 0");
        }
    }
}
