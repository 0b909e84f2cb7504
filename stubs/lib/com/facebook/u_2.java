// Stand-in for a Parcelable of the Facebook SDK (not served) that ParcelCreator reads, as a_2 is.
package com.facebook;

import android.os.Parcel;

public final class u_2 extends a_2 {
    public u_2(Parcel parcel) {
        super(parcel);
    }
}
