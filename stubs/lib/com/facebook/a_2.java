// Stand-in for a Parcelable of the Facebook SDK (not served) that ParcelCreator reads: its values
// are kept as the bundle the parcel holds. B_2 and u_2 are read the same way.
package com.facebook;

import android.os.Bundle;
import android.os.Parcel;

public class a_2 {
    public final Bundle values;

    public a_2(Parcel parcel) {
        this.values = parcel.readBundle(a_2.class.getClassLoader());
    }
}
