/*
 * BaseState subtype carrying one mutable items list, null until assigned.
 */
package unnamed;

import java.util.List;

public final class ItemListState extends BaseState {
    public List items;
}
