/*
 * Starts a screen's state at the given index. The item, pending, map and record collections all
 * start empty. It also creates one new EntryState for each provider returned by
 * EntryProviders.all, kept in provider order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ScreenState {
    public final ArrayList adapters;
    public final ArrayList items;
    public int index;
    public final ArrayList pending;
    public final LinkedHashMap itemMap;
    public final ArrayList records;

    public ScreenState(int i) {
        this.index = i;
        this.items = new ArrayList();
        this.pending = new ArrayList(0);
        this.itemMap = new LinkedHashMap(0);
        this.records = new ArrayList(0);
        // Reading EntryProvider.DEFAULT makes its class initialize before the providers are
        // listed.
        EntryProvider.DEFAULT.getClass();
        Iterable providers = EntryProviders.all();
        ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(providers, 10));
        for (EntryProvider provider : (Iterable<EntryProvider>) providers) {
            ((ModuleEntryProvider) provider).getClass();
            arrayList.add(new EntryState());
        }
        this.adapters = arrayList;
    }
}
