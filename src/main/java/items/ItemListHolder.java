/*
 * Takes a version and an ItemList but keeps neither, so instances carry no state.
 */
package items;

/** Holds a string-to-int table as the converter of a field. */
public final class ItemListHolder {
    public ItemListHolder(int version, ItemList list) {
    }
}
