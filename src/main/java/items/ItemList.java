/*
 * Writes a version and a typed list of Item in the same tagged-field framing that Item uses, with
 * the list nested as field 2. Reading goes through ApiParcelCreator.
 */
package items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiParcelCreator;

import java.util.ArrayList;

import util.DensityUtils;

/** A string-to-int table, read and written as a list of items. */
public final class ItemList implements Parcelable {
    /** Any index that ApiParcelCreator has no own case for reads an ItemList. */
    public static final Parcelable.Creator CREATOR = new ApiParcelCreator(29);

    public final int version;
    private final ArrayList<Item> items;

    public ItemList(ArrayList<Item> items, int version) {
        this.version = version;
        // A null list becomes an empty one, so writeToParcel never hands null to writeTypedList.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = DensityUtils.beginObject(20293, parcel);
        DensityUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        // The list has its own beginObject and finishObject pair nested inside the outer pair. The
        // inner one must be closed before the outer one.
        int field = DensityUtils.beginObject(2, parcel);
        parcel.writeTypedList(items);
        DensityUtils.finishObject(field, parcel);
        DensityUtils.finishObject(start, parcel);
    }
}
