/*
 * Carries a version number and a ResultData and writes them as field 1 and field 2 inside an
 * object header, the layout ParcelReader expects. A null data field is left out entirely, not
 * written empty.
 */
package app.activation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A version and its result data, read by ResultCreator.
 */
final class ParcelResult extends ParcelableBase {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ParcelResult> CREATOR = new ResultCreator();

    final int version;
    final ResultData data;

    ParcelResult(int version, ResultData data) {
        this.version = version;
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, version);
        ParcelWriter.writeParcelable(parcel, 2, data, flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
