/*
 * Rebuilds a BinderParcel by reading tagged fields until the object's end offset, in whatever
 * order they arrive. Each field id maps to one constructor argument, and fields that are absent
 * keep 0, null or false.
 */
package app.activation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back what BinderParcel.writeToParcel writes.
 */
final class BinderParcelCreator implements Parcelable.Creator<BinderParcel> {
    @Override
    public BinderParcel createFromParcel(Parcel parcel) {
        // Returns the offset where this object's data ends, and the loop reads only up to it.
        int end = ParcelReader.validateObjectHeader(parcel);
        int version = 0;
        IBinder binder = null;
        StatusInfo status = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // A repeated id overwrites the earlier value, so the last one wins.
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    binder = ParcelReader.readBinder(parcel, header);
                    break;
                case 3:
                    status = ParcelReader.readParcelable(parcel, header, StatusInfo.CREATOR);
                    break;
                case 4:
                    firstFlag = ParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    secondFlag = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped, so a parcel with extra fields still reads.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Checks that the loop stopped exactly at the end offset.
        ParcelReader.ensureAtEnd(parcel, end);
        return new BinderParcel(version, binder, status, firstFlag, secondFlag);
    }

    @Override
    public BinderParcel[] newArray(int size) {
        return new BinderParcel[size];
    }
}
