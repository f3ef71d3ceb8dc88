/*
 * Adapts platform window-insets animation callbacks to an owning InsetsCallback. Each platform
 * animation is paired with one cached InsetsAnimation wrapper, so the owner sees the same object
 * from start to end. stateFor creates wrappers on first sight, and onEnd drops them after
 * reporting. onProgress refreshes the wrapper fractions and passes a reused read-only list to the
 * owner. onStart converts bounds to the owner's form and back again.
 */
package unnamed;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsAnimation$Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class InsetsAnimationCallback extends WindowInsetsAnimation$Callback {
    /**
     * Maps each platform animation to its wrapper for the animation's lifetime; an entry is
     * removed only in onEnd.
     */
    public final HashMap animationStates;
    /**
     * Created lazily on the first progress call, then cleared and refilled on each later call
     * rather than reallocated.
     */
    public ArrayList animationsList;
    /**
     * Read-only view of animationsList handed to the owner; because it is a view, it shows the
     * next call's contents once animationsList is refilled.
     */
    public List animationsView;
    public final InsetsCallback owner;

    public InsetsAnimationCallback(InsetsCallback insetsCallback) {
        // The owner's dispatch mode is passed to the platform callback.
        super(insetsCallback.dispatchMode);
        this.animationStates = new HashMap();
        this.owner = insetsCallback;
    }

    public final InsetsAnimation stateFor(WindowInsetsAnimation windowInsetsAnimation) {
        HashMap map = this.animationStates;
        InsetsAnimation state = (InsetsAnimation) map.get(windowInsetsAnimation);
        if (state != null) {
            return state;
        }
        // A new wrapper gets its impl replaced by an AnimationImpl around the platform animation,
        // so later fraction updates reach that impl.
        InsetsAnimation newState = new InsetsAnimation(0, null, 0L);
        newState.impl = new AnimationImpl(windowInsetsAnimation);
        map.put(windowInsetsAnimation, newState);
        return newState;
    }

    public final void onEnd(WindowInsetsAnimation windowInsetsAnimation) {
        this.owner.onEnd(stateFor(windowInsetsAnimation));
        // Removal comes after the owner's onEnd, so the owner receives the wrapper it saw earlier;
        // removing first would make stateFor build a fresh one.
        this.animationStates.remove(windowInsetsAnimation);
    }

    public final void onPrepare(WindowInsetsAnimation windowInsetsAnimation) {
        stateFor(windowInsetsAnimation);
        this.owner.onPrepare();
    }

    public final WindowInsets onProgress(WindowInsets windowInsets, List list) {
        ArrayList arrayList = this.animationsList;
        if (arrayList == null) {
            ArrayList arrayList2 = new ArrayList(list.size());
            this.animationsList = arrayList2;
            this.animationsView = Collections.unmodifiableList(arrayList2);
        } else {
            arrayList.clear();
        }
        // The loop walks backwards, so the owner sees the reverse of the platform order: platform
        // list [a, b, c] becomes [c, b, a].
        for (int size = list.size() - 1; size >= 0; size--) {
            WindowInsetsAnimation windowInsetsAnimation = (WindowInsetsAnimation) list.get(size);
            InsetsAnimation state = stateFor(windowInsetsAnimation);
            float fraction = windowInsetsAnimation.getFraction();
            // The wrapper's fraction is updated each frame from the platform animation.
            state.impl.setFraction(fraction);
            this.animationsList.add(state);
        }
        InsetsCompat insets = InsetsCompat.wrap(windowInsets, null);
        List list2 = this.animationsView;
        return this.owner.onProgress(insets, list2).toWindowInsets();
    }

    public final WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation windowInsetsAnimation, WindowInsetsAnimation.Bounds bounds) {
        InsetsAnimation state = stateFor(windowInsetsAnimation);
        BoundsPair boundsPair = new BoundsPair(bounds);
        BoundsPair startBounds = this.owner.onStart(state, boundsPair);
        BoundsApi.verifyApi();
        // The owner's returned lower and upper insets are converted back to platform form to build
        // the platform Bounds.
        return BoundsApi.createBounds(((InsetsValue) startBounds.lower).toPlatform(), ((InsetsValue) startBounds.upper).toPlatform());
    }
}
