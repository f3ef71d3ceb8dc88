/*
 * Reports the interop view's focus properties to Compose. The node can take focus only while it is
 * attached and the view has something focusable. When a descendant already has focus, the node
 * also reports that descendant's rectangle within the view.
 */
package unnamed;

import android.view.View;

public final class FocusSearchNode extends Node implements FocusPropertiesModifier {
    @Override
    public final void applyFocusProperties(FocusPropsBuilder properties) {
        View interopView = AppHelpers.getInteropView(this);
        properties.setCanFocus(nodeRef.isAttached && AppHelpers.getInteropView(this).hasFocusable());
        View focused = interopView.findFocus();
        if (focused != null) {
            properties.setFocusRect(FocusInteropUtil.focusedRectIn(focused, interopView));
        }
    }
}
