/*
 * Carries an Item across a Parcel as one framed object of tagged fields. writeToParcel emits
 * fields 1 to 3 between DensityUtils.beginObject and finishObject. CREATOR reads fields until the
 * object's end, so field order does not matter and ids it does not know are skipped.
 */
package items;

import android.os.Parcel;
import android.os.Parcelable;

import cmp.settings.LocaleContextWrapper;
import util.DensityUtils;

/** One entry of a string-to-int table: a string and the int it stands for. */
public final class Item implements Parcelable {
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel parcel) {
            int end = LocaleContextWrapper.readObjectEnd(parcel);
            // A field that is absent keeps its default: version 1, text null and value 0.
            int version = 1;
            String text = null;
            int value = 0;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                // The cast to char keeps only the low 16 bits of the header as the field id. The
                // full header still goes to each reader.
                switch ((char) header) {
                    case 1:
                        version = LocaleContextWrapper.readInt(header, parcel);
                        break;
                    case 2:
                        text = LocaleContextWrapper.readString(header, parcel);
                        break;
                    case 3:
                        value = LocaleContextWrapper.readInt(header, parcel);
                        break;
                    default:
                        // Unknown ids are skipped by their header, so a parcel with extra fields
                        // still reads.
                        LocaleContextWrapper.skipField(header, parcel);
                        break;
                }
            }
            LocaleContextWrapper.ensureAtEnd(end, parcel);
            return new Item(version, text, value);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public final int version;
    public final String text;
    public final int value;

    public Item(int version, String text, int value) {
        this.version = version;
        this.text = text;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The ids 1, 2 and 3 written here must match the cases in CREATOR. Any other id would be
        // skipped on read, and that field would fall back to its default.
        int start = DensityUtils.beginObject(20293, parcel);
        DensityUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        DensityUtils.writeString(parcel, 2, text, false);
        DensityUtils.writeHeader(parcel, 3, 4);
        parcel.writeInt(value);
        DensityUtils.finishObject(start, parcel);
    }
}
