/*
 * Parcelable holder for one version number, written as an object header that frames tagged fields,
 * with field 1 as the version. Reading walks the fields up to the header's end offset and takes
 * field 1. It skips any other id and leaves version at 0 when field 1 is absent.
 */
package app.activation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The data a ParcelResult carries: its version.
 */
final class ResultData extends ParcelableBase {
    public static final Parcelable.Creator<ResultData> CREATOR = new Parcelable.Creator<ResultData>() {
        @Override
        public ResultData createFromParcel(Parcel parcel) {
            int end = ParcelReader.validateObjectHeader(parcel);
            int version = 0;
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readHeader(parcel);
                if (ParcelReader.getFieldId(header) == 1) {
                    version = ParcelReader.readInt(parcel, header);
                } else {
                    ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
            return new ResultData(version);
        }

        @Override
        public ResultData[] newArray(int size) {
            return new ResultData[size];
        }
    };

    final int version;

    ResultData(int version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // Field id 1 here must match the id the creator reads back.
        ParcelWriter.writeInt(parcel, 1, version);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
