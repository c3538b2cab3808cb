/*
 * Parcelable pair of an int status code and an optional PendingIntent, with value equality over
 * both. Writing frames field 1 (code) and field 2 (resolution) in an object header. Reading
 * dispatches on each field's id until the header's end and skips unknown ids, so an absent field
 * keeps its default of 0 or null.
 */
package app.activation;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A status code with the intent that resolves it, if any.
 */
final class StatusInfo extends ParcelableBase {
    public static final Parcelable.Creator<StatusInfo> CREATOR = new Parcelable.Creator<StatusInfo>() {
        @Override
        public StatusInfo createFromParcel(Parcel parcel) {
            int end = ParcelReader.validateObjectHeader(parcel);
            int code = 0;
            PendingIntent resolution = null;
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readHeader(parcel);
                switch (ParcelReader.getFieldId(header)) {
                    case 1:
                        code = ParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        resolution = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
                        break;
                    default:
                        ParcelReader.skipField(parcel, header);
                        break;
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
            return new StatusInfo(code, resolution);
        }

        @Override
        public StatusInfo[] newArray(int size) {
            return new StatusInfo[size];
        }
    };

    final int code;
    private final PendingIntent resolution;

    StatusInfo(int code, PendingIntent resolution) {
        this.code = code;
        this.resolution = resolution;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, code);
        ParcelWriter.writeParcelable(parcel, 2, resolution, flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public boolean equals(Object o) {
        // Codes must match and resolutions must be equal or both null; for example, code 4 with no
        // intent equals another code 4 with no intent.
        return this == o || ((o instanceof StatusInfo) && code == ((StatusInfo) o).code
                && Objects.equals(resolution, ((StatusInfo) o).resolution));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal infos give equal hashes.
        return Objects.hash(code, resolution);
    }
}
