/*
 * Builds one ClipItem summary from ClipEntry objects, or null for an empty list.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SummaryBuilder {
    public static ClipItem buildSummary(String id, String collection, List list) {
        if (list.isEmpty()) {
            return null;
        }
        // Only the first 20 entries are kept. The first is primary, up to 19 go to rest, and type
        // and hash come from the first.
        List limit = CollectionsKt.take(list, 20);
        ClipEntry clipEntry = (ClipEntry) CollectionsKt.first(limit);
        List rest = CollectionsKt.drop(limit, 1);
        ItemType type = clipEntry.type;
        Iterator iterator = list.iterator();
        long totalSize = 0L;
        // The size sums the full list. For example, 25 entries give 19 in rest but a total over
        // all 25.
        while (iterator.hasNext()) {
            totalSize += ((ClipEntry) iterator.next()).size;
        }
        String hash = clipEntry.hash;
        return new ClipItem(id, false, clipEntry, rest, type, collection, totalSize, hash, 0L, 3589);
    }
}
