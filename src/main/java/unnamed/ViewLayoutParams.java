package unnamed;

import android.view.ViewGroup;

public abstract class ViewLayoutParams {

    /**
     * Wraps the content in both width and height.
     */
    public static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
}
