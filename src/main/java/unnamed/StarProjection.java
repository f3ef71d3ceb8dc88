/*
 * A singleton segment selector that accepts any single non-empty segment and prints as "*".
 */
package unnamed;

import java.util.List;

public final class StarProjection extends StreamUtil implements SegmentSelector {

    public static final StarProjection INSTANCE = new StarProjection();

    // Matches when the segment at the given index exists and is not empty.
    @Override
    public SelectorEvaluation checkVariance(ResolveContext input, int i) {
        List segments = input.segments;
        // With segments ["a", ""], index 0 gives WILDCARD, index 1 fails because the segment is
        // empty, and index 2 fails because it is out of range.
        return i < segments.size() && ((CharSequence) segments.get(i)).length() > 0 ? SelectorEvaluation.WILDCARD : SelectorEvaluation.FAILED;
    }

    @Override
    public String toString() {
        return "*";
    }

}
