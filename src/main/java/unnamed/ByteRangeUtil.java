/*
 * Compares a range of a byte array with bytes held in a chain of linked buffer segments. It starts
 * at a position in one segment and moves to the next segment whenever the current limit is
 * reached.
 */
package unnamed;

public abstract class ByteRangeUtil {

    public static final int ZERO_OFFSET;

    static {
        ZERO_OFFSET = 0;
        "0123456789abcdef".getBytes(CharsetConstants.DEFAULT).getClass();
    }

    public static final boolean rangeEquals(BufferSegment segment, int pos, byte[] bytes, int bytesOffset, int bytesLimit) {
        int segmentLimit = segment.limit;
        byte[] data = segment.data;
        while (bytesOffset < bytesLimit) {
            // Continues into the next segment once the current one is exhausted
            if (pos == segmentLimit) {
                segment = segment.next;
                // Throws NullPointerException if the chain ends before the range is covered, so
                // the segments must hold enough bytes.
                segment.getClass();
                data = segment.data;
                pos = segment.pos;
                segmentLimit = segment.limit;
            }
            if (data[pos] != bytes[bytesOffset]) {
                return false;
            }
            pos++;
            bytesOffset++;
        }
        return true;
    }
}
