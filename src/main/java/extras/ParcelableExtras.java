/*
 * Wraps a Bundle so it can travel in a Parcel; CREATOR rebuilds the object from the bundle that
 * writeToParcel wrote.
 */
package extras;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** A public key credential, kept as the bundle of its values. */
public final class ParcelableExtras implements Parcelable {
    public static final Parcelable.Creator<ParcelableExtras> CREATOR = new Parcelable.Creator<ParcelableExtras>() {
        @Override
        public ParcelableExtras createFromParcel(Parcel parcel) {
            // The class's own loader lets classes stored inside the bundle be found. A null bundle
            // read back becomes an empty one through the constructor.
            return new ParcelableExtras(parcel.readBundle(ParcelableExtras.class.getClassLoader()));
        }

        @Override
        public ParcelableExtras[] newArray(int size) {
            return new ParcelableExtras[size];
        }
    };

    public final Bundle values;

    public ParcelableExtras(Bundle values) {
        // values is never null, so readers need no check.
        this.values = values == null ? new Bundle() : values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(values);
    }
}
