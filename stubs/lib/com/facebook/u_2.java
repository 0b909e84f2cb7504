// Stand-in for a Parcelable of the Facebook SDK (not served) that ParcelCreator reads: its values
// are kept as the bundle the parcel holds.
package com.facebook;

import android.os.Bundle;
import android.os.Parcel;

public final class u_2 {
    public final Bundle values;

    public u_2(Parcel parcel) {
        this.values = parcel.readBundle(u_2.class.getClassLoader());
    }
}
