// Stand-in for a Parcelable of the Facebook SDK (not served) that ParcelCreator reads, as a_2 is.
package com.facebook;

import android.os.Parcel;

public final class B_2 extends a_2 {
    public B_2(Parcel parcel) {
        super(parcel);
    }
}
