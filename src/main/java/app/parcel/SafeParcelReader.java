/*
 * Decodes length-framed fields from a Parcel. A caller reads the object header with readObjectEnd,
 * then reads each field header and passes it to a typed reader, and finally calls ensureAtEnd with
 * the saved end. Every reader takes the size from the field header, so it must be called right
 * after that header is read. Variable-length readers jump to the field's start plus its size after
 * reading, which keeps the parcel aligned with the next header even if the read consumed a
 * different amount. Fixed-size readers instead reject any size other than their type's width.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads the framed, tagged-field parcel layout of the library Parcelables (object header 20293,
 * then fields whose header holds the id in its low 16 bits and the size in its high 16 bits, or
 * 0xFFFF and the size in the next int). The parcel creators call these members through
 * cmp.settings.LocaleContextWrapper, which extends this class.
 */
public class SafeParcelReader {
    protected SafeParcelReader() {
    }

    /** Size of the field whose header was just read. */
    public static int readSize(int header, Parcel parcel) {
        // If the high half is all ones, the size follows in the next int and is consumed;
        // otherwise the size is the high half. Example: header 0x00080003 gives size 8 with id 3.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    /** Reads an object header and returns the data position where the object ends. */
    public static int readObjectEnd(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(header, parcel);
        // start is taken after the size, so an extended-size int is not counted in the object's
        // length.
        int start = parcel.dataPosition();
        // The char cast keeps only the low 16 bits, the id part, so the size bits do not affect
        // this check.
        if ((char) header != 20293) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end < start catches int overflow of start + size, and an end past dataSize means the
        // parcel is too short. Example: start 100 with size 40 gives end 140.
        if (end < start || end > parcel.dataSize()) {
            throw new IllegalArgumentException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static int readHeader(Parcel parcel) {
        return readObjectEnd(parcel);
    }

    public static void ensureAtEnd(int end, Parcel parcel) {
        // Any mismatch throws, both when fields were left unread and when reading ran past the
        // object.
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
    }

    public static void finishHeader(int end, Parcel parcel) {
        ensureAtEnd(end, parcel);
    }

    public static void skipField(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        // Moves past the field's data without decoding it; the caller must have just read the
        // header.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void skipUnknownField(int header, Parcel parcel) {
        skipField(header, parcel);
    }

    /** Checks that the field holds exactly the given number of bytes. */
    public static void checkSize(Parcel parcel, int header, int size) {
        int actual = readSize(header, parcel);
        if (actual != size) {
            // Example: a long field written with size 4 throws "Expected size 8 got 4 (0x4)".
            throw new IllegalArgumentException("Expected size " + size + " got " + actual + " (0x" + Integer.toHexString(actual) + ")");
        }
    }

    public static int readInt(int header, Parcel parcel) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static boolean readBoolean(int header, Parcel parcel) {
        // Any non-zero int reads as true.
        return readInt(header, parcel) != 0;
    }

    public static long readLong(int header, Parcel parcel) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static float readFloat(int header, Parcel parcel) {
        checkSize(parcel, header, 4);
        return parcel.readFloat();
    }

    public static Integer readIntegerObject(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        // Size 0 marks an absent value and gives null; only size 4 carries a number.
        if (size == 0) {
            return null;
        }
        if (size != 4) {
            throw new IllegalArgumentException("Expected size 4 got " + size);
        }
        return parcel.readInt();
    }

    public static Float readFloatObject(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        if (size == 0) {
            return null;
        }
        if (size != 4) {
            throw new IllegalArgumentException("Expected size 4 got " + size);
        }
        return parcel.readFloat();
    }

    public static String readString(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        // Size 0 returns null without moving, since no data follows.
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        // Resetting to position + size lands exactly on the next header, whatever readString
        // itself consumed, such as padding.
        parcel.setDataPosition(position + size);
        return value;
    }

    public static byte[] readByteArray(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        byte[] value = parcel.createByteArray();
        parcel.setDataPosition(position + size);
        return value;
    }

    public static int[] readIntArray(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        int[] value = parcel.createIntArray();
        parcel.setDataPosition(position + size);
        return value;
    }

    public static ArrayList<String> readStringList(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<String> value = parcel.createStringArrayList();
        parcel.setDataPosition(position + size);
        return value;
    }

    public static Bundle readBundle(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle value = parcel.readBundle();
        parcel.setDataPosition(position + size);
        return value;
    }

    public static IBinder readBinder(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder value = parcel.readStrongBinder();
        parcel.setDataPosition(position + size);
        return value;
    }

    public static IBinder readStrongBinder(int header, Parcel parcel) {
        return readBinder(header, parcel);
    }

    /**
     * The argument order is parcel, header, creator here, unlike the header-first primitive
     * readers; the creator reads from the current position.
     */
    public static Object readParcelable(Parcel parcel, int header, Parcelable.Creator<?> creator) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Object value = creator.createFromParcel(parcel);
        parcel.setDataPosition(position + size);
        return value;
    }

    public static <T> ArrayList<T> readTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        // Same framing as readString: null for size 0, and the position is reset to the field end
        // after the list is built.
        ArrayList<T> value = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(position + size);
        return value;
    }

    public static <T> T[] readTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(header, parcel);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T[] value = parcel.createTypedArray(creator);
        parcel.setDataPosition(position + size);
        return value;
    }
}
