/*
 * beginObject and beginField reserve a size slot, the caller writes the data, and finishObject
 * goes back to fill the slot, so each returned start must reach finishObject once its data is
 * written. Nesting works as long as inner objects finish first. A null value is either skipped
 * entirely or, with writeNull true, written as a header of size 0 with no data.
 */
package util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the framed, tagged-field parcel layout that app.parcel.SafeParcelReader reads: an object
 * header (magic and size), then each field as a header (id in the low 16 bits, size in the high 16
 * bits, or 0xFFFF and the size in the next int) and its data.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    /** Writes the object header for the given magic and returns the position its data starts at. */
    public static int beginObject(int magic, Parcel parcel) {
        // The high half all ones marks the long header form, so the size follows as its own int.
        parcel.writeInt(0xFFFF0000 | magic);
        // Placeholder size, overwritten by finishObject.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Puts the size of the data written since start into the header in front of it. */
    public static void finishObject(int start, Parcel parcel) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder int written just before start.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        // Restores the end position, so further writes append after this object.
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        // Sizes below 0xFFFF fit the high 16 bits: id 3 and size 8 give 0x00080003. From 0xFFFF up
        // the long form is used, since 0xFFFF in the high half is its marker. The id must fit in
        // 16 bits.
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    private static int beginField(Parcel parcel, int id) {
        return beginObject(id, parcel);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                // Size 0 uses the short form, so the single int equals the id.
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishObject(start, parcel);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder value) {
        if (value == null) {
            // A null binder is always skipped; this method has no writeNull choice.
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeStrongBinder(value);
        finishObject(start, parcel);
    }

    public static <T extends Parcelable> void writeTypedArray(Parcel parcel, int id, T[] value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeTypedArray(value, flags);
        finishObject(start, parcel);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeBundle(value);
        finishObject(start, parcel);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginField(parcel, id);
        value.writeToParcel(parcel, flags);
        finishObject(start, parcel);
    }
}
