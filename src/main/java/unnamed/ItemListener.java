/*
 * Callback told when the item at a given position changes.
 */
package unnamed;

public interface ItemListener {
    void onItemChanged(Item item, int position);
}
