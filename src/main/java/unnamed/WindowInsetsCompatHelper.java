/*
 * Routes window insets through listeners stored as view tags. dispatchApplyWindowInsets forwards
 * insets to the listener kept under the animation-callback tag. installInsetsListener wraps a
 * callback and registers it on the view.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.mivelor.anypaste.R;

public abstract class WindowInsetsCompatHelper {
    public static void dispatchApplyWindowInsets(WindowInsets windowInsets, View view) {
        View.OnApplyWindowInsetsListener applyWindowInsetsListener =
                (View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback);
        if (applyWindowInsetsListener != null) {
            applyWindowInsetsListener.onApplyWindowInsets(view, windowInsets);
        }
    }

    public static void installInsetsListener(View view, InsetsAnimationCallback insetsAnimationCallback) {
        InsetsListenerWrapper insetsListenerWrapper;
        // A null callback gives a null wrapper, which clears the stored listener.
        if (insetsAnimationCallback != null) {
            insetsListenerWrapper = new InsetsListenerWrapper(view, insetsAnimationCallback);
        } else {
            insetsListenerWrapper = null;
        }
        // Below API 30, the wrapper is also kept under its own tag.
        if (Build.VERSION.SDK_INT < 30) {
            view.setTag(R.id.tag_on_apply_window_listener, insetsListenerWrapper);
        }
        // If the compat-dispatch tag is set, the view's own listener is left as it is.
        if (view.getTag(R.id.tag_compat_insets_dispatch) != null) {
            return;
        }
        if (insetsListenerWrapper != null) {
            view.setOnApplyWindowInsetsListener(insetsListenerWrapper);
        } else {
            // With no wrapper, the view falls back to the listener stored under the
            // animation-callback tag, which may be null.
            view.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback));
        }
    }
}
