/*
 * Walks an array-backed map's keys or values, or a set's elements, by position, and supports
 * removal during iteration.
 */
package unnamed;

import java.util.Iterator;

public final class IndexedIterator implements Iterator, KMutableIterator {
    public int index;
    public boolean canRemove;
    public int size;
    // 0: map keys, 1: map values, otherwise set elements
    public int kind;
    public Object source;

    public IndexedIterator(ArraySet set) {
        // Kind 2 selects set elements. The size-only constructor leaves `kind` at 0 and `source`
        // null, so callers must set both before iterating.
        this(set.size);
        kind = 2;
        source = set;
    }

    public IndexedIterator(int size) {
        this.size = size;
    }

    public IndexedIterator(ArrayMap map, int kind) {
        this(map.size);
        this.kind = kind;
        source = map;
    }

    @Override
    public final boolean hasNext() {
        // `size` is a snapshot taken at construction and adjusted only by this iterator's own
        // `remove`. Changes made to the source by other means are not seen here.
        return index < size;
    }

    @Override
    public final Object next() {
        // When the iterator is exhausted it hands off to `CollectionErrors.noSuchElement` instead
        // of reading past the end.
        if (hasNext()) {
            int i = index;
            Object value;
            switch (kind) {
                case 0:
                    value = ((ArrayMap) source).keyAt(i);
                    break;
                case 1:
                    value = ((ArrayMap) source).valueAt(i);
                    break;
                default:
                    value = ((ArraySet) source).array[i];
                    break;
            }
            index++;
            canRemove = true;
            return value;
        }
        CollectionErrors.noSuchElement();
        return null;
    }

    @Override
    public final void remove() {
        // Removal steps `index` back by one, because removal shifts later items down one slot. For
        // example, with size 3 after one `next` call, index 1 becomes 0 and size becomes 2, and
        // the item formerly at slot 1 is returned next.
        if (canRemove) {
            int i = index - 1;
            index = i;
            // In both key mode and value mode the whole map entry at that slot is removed.
            switch (kind) {
                case 0:
                    ((ArrayMap) source).removeAt(i);
                    break;
                case 1:
                    ((ArrayMap) source).removeAt(i);
                    break;
                default:
                    ((ArraySet) source).removeAt(i);
                    break;
            }
            size--;
            // Clearing the flag means two `remove` calls in a row fail until `next` is called
            // again.
            canRemove = false;
            return;
        }
        Errors.illegalState("Call next() before removing an element.");
    }
}
