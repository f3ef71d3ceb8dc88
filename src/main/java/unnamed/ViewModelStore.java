/*
 * Keeps entries by key in insertion order. clear empties the map first and then clears each entry
 * from a copy. Because of this, clearEntry calls that change the store cannot disturb the loop.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ViewModelStore {

    public final LinkedHashMap store = new LinkedHashMap();

    public final void clear() {
        LinkedHashMap linkedHashMap = this.store;
        Map map = MapUtil.copyOf(linkedHashMap);
        linkedHashMap.clear();
        for (ViewModelEntry entry : (Collection<ViewModelEntry>) map.values()) {
            entry.clearEntry();
        }
    }

    @Override
    public final String toString() {
        // Uses the literal class name when the simple name comes back null.
        String name = ClassRefs.FACTORY.classOf(ViewModelStore.class).getSimpleName();
        if (name == null) {
            name = "ViewModelStore";
        }
        int hashCode = hashCode();
        NodeUtil.checkRadix(16);
        // The result looks like ViewModelStore@1a2b(keys=[a, b]), with the hash code written in
        // base 16.
        String num = Integer.toString(hashCode, 16);
        num.getClass();
        Set keys = IterableUtil.toSet((Iterable) this.store.keySet());
        StringBuilder sb = new StringBuilder(name);
        sb.append('@');
        sb.append(num);
        sb.append("(keys=");
        sb.append(keys);
        sb.append(')');
        return sb.toString();
    }
}
