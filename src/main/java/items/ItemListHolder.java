package items;

/** Holds a string-to-int table as the converter of a field. */
public final class ItemListHolder {
    public final int version;
    public final ItemList list;

    public ItemListHolder(int version, ItemList list) {
        this.version = version;
        this.list = list;
    }
}
