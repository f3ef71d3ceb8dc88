/*
 * Sequence whose kind selects how source becomes an iterator: 0 array, 1 Iterable, 2 built from an
 * Operation, 3 the stored iterator itself, 4 a WrappingIterator, and any other kind a
 * SequenceIterator over this.
 */
package unnamed;

import java.util.Iterator;

public final class IterableSource implements Sequence {
    public final int kind;
    public final Object source;

    public IterableSource(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new ArrayIterator((Object[]) this.source);
            case 1:
                return ((Iterable) this.source).iterator();
            case 2:
                return IteratorBuilders.fromOperation((Operation) this.source);
            case 3:
                // The same iterator object is returned on every call, so a second pass continues
                // where the first stopped.
                return (Iterator) this.source;
            case 4:
                return new WrappingIterator(0, this.source);
            default:
                return new SequenceIterator(this);
        }
    }
}
