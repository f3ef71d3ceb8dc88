/*
 * A focus callback selected by index. Index 0 tries to move Android focus into an embedded interop
 * view when focus reaches its Compose node. If the view refuses, it marks the focus request as
 * cancelled. Any other index only looks up the interop view. The bounds of the active Compose
 * focus target are passed as a hint.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public final class FocusSearchFunction implements UnaryFunction {
    public final int index;

    public final InteropFocusNode owner;

    public FocusSearchFunction(InteropFocusNode node, int i) {
        this.index = i;
        this.owner = node;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        UnitValue unit = UnitValue.INSTANCE;
        InteropFocusNode node = this.owner;
        FocusChangeRequest request = (FocusChangeRequest) obj;
        switch (i) {
            case 0:
                View interopView = AppHelpers.getInteropView(node);
                // Nothing is done when the view or one of its descendants already holds focus.
                if (!interopView.isFocused() && !interopView.hasFocus()) {
                    FocusOwnerHandle focusOwner = ((OwnerView) NodeUtil.requireOwner(node)).getFocusOwner();
                    View ownerView = FocusNodeUtil.requireOwnerView(node);
                    Integer direction = FocusInteropUtil.toAndroidDirection(request.direction);
                    int[] ownerLocation = new int[2];
                    ownerView.getLocationOnScreen(ownerLocation);
                    int[] viewLocation = new int[2];
                    interopView.getLocationOnScreen(viewLocation);
                    FocusTarget focusTarget = FocusNodeUtil.findActiveFocusTarget(((DefaultFocusOwner) focusOwner).rootFocusNode);
                    // If there is no active focus target, the hint rectangle below is null.
                    BoundsRect bounds = focusTarget != null ? FocusNodeUtil.focusBounds(focusTarget) : null;
                    // Translate the focused bounds from the owner view's coordinates into the interop view's.
                    if (!FocusInteropUtil.requestInteropFocus(interopView, direction, bounds != null ? new Rect((int) bounds.left + ownerLocation[0] - viewLocation[0], (int) bounds.top + ownerLocation[1] - viewLocation[1], (int) bounds.right + ownerLocation[0] - viewLocation[0], (int) bounds.bottom + ownerLocation[1] - viewLocation[1]) : null)) {
                        // Runs only when requestInteropFocus returns false.
                        request.cancelled = true;
                    }
                }
                break;
            default:
                AppHelpers.getInteropView(node);
                break;
        }
        return unit;
    }
}
