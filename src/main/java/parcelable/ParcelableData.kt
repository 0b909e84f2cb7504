package parcelable

import android.os.Parcelable

/** A Parcelable read back from the bytes of a parcel. */
interface ParcelableData : Parcelable
