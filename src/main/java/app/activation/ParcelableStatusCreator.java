/*
 * Reads the object header, then reads fields until its end: id 1 becomes the version, id 2 a
 * StatusInfo and id 3 a BinderParcel, each read through ParcelReader. Any other id is skipped by
 * its size, and a field that never appears keeps 0 or null.
 */
package app.activation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back what ParcelableStatus.writeToParcel writes.
 */
final class ParcelableStatusCreator implements Parcelable.Creator<ParcelableStatus> {
    @Override
    public ParcelableStatus createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int version = 0;
        StatusInfo status = null;
        BinderParcel session = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    status = ParcelReader.readParcelable(parcel, header, StatusInfo.CREATOR);
                    break;
                case 3:
                    session = ParcelReader.readParcelable(parcel, header, BinderParcel.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Fails when the last field read ran past the object's end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableStatus(version, status, session);
    }

    @Override
    public ParcelableStatus[] newArray(int size) {
        return new ParcelableStatus[size];
    }
}
