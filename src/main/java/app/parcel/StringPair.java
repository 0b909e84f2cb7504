/*
 * Writes an account id and password as a two-field framed parcel object.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import util.DensityUtils;

/** A sign-in password: the account id (field 1) and the password (field 2). */
public final class StringPair implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(7);

    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be passed to finishObject, so that the object can be
        // closed around fields 1 and 2.
        int start = DensityUtils.beginObject(20293, parcel);
        DensityUtils.writeString(parcel, 1, first, false);
        DensityUtils.writeString(parcel, 2, second, false);
        DensityUtils.finishObject(start, parcel);
    }
}
