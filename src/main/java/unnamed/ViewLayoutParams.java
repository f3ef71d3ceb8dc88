package unnamed;

import android.view.ViewGroup;

public abstract class ViewLayoutParams {

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, for both width and height.
     */
    public static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(-2, -2);
}
