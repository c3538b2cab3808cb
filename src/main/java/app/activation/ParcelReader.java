/*
 * Decodes parcels laid out as an object header followed by fields. Each field starts with an int
 * header that holds its id in the low 16 bits. The size sits in the high 16 bits, or, when those
 * bits are all ones, in the next int. A creator calls validateObjectHeader to get the end
 * position, then loops over readHeader and a typed read or skipField until it reaches that end,
 * then calls ensureAtEnd. The variable-length reads move the position to start plus size
 * afterwards, so a creator that reads less than the field still lands on the next header.
 */
package app.activation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads parcels written field by field with ParcelWriter: an object header with the
 * object's length, then fields with an id and a size each.
 */
final class ParcelReader {
    private static final int OBJECT_HEADER = 20293;

    private ParcelReader() {
    }

    static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    /**
     * Example: header 0x00040001 gives size 4 for field 1, while header 0xFFFF0001 means the size
     * is in the next int, and this call reads that int.
     */
    private static int readSize(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return parcel.readInt();
    }

    /** Reads the object header; returns the position where the object ends. */
    static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != OBJECT_HEADER) {
            throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        // end < start catches int overflow from a huge size, and end past dataSize catches a size
        // longer than the parcel holds.
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    static void skipField(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + readSize(parcel, header));
    }

    static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end, parcel);
        }
    }

    private static void ensureSize(Parcel parcel, int header, int required) {
        int size = readSize(parcel, header);
        // Fixed-size reads reject any other size instead of skipping, so an int field written with
        // 8 bytes fails here.
        if (size != required) {
            throw new ParseException("Expected size " + required + " got " + size, parcel);
        }
    }

    static int readInt(Parcel parcel, int header) {
        ensureSize(parcel, header, 4);
        return parcel.readInt();
    }

    static boolean readBoolean(Parcel parcel, int header) {
        return readInt(parcel, header) != 0;
    }

    static long readLong(Parcel parcel, int header) {
        ensureSize(parcel, header, 8);
        return parcel.readLong();
    }

    static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // A zero size means null was written for the field, so nothing more is read and the
        // position already points at the next header.
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    static IBinder readBinder(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder binder = parcel.readStrongBinder();
        parcel.setDataPosition(start + size);
        return binder;
    }

    static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    static <T> ArrayList<T> readTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<T> list = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(start + size);
        return list;
    }

    /** Thrown when a parcel does not hold what its headers say. */
    static final class ParseException extends RuntimeException {
        ParseException(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
