package app.activation;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.ParcelableVolumeInfo$3;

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
        int start = ParcelableVolumeInfo$3.ॱ(parcel);
        ParcelableVolumeInfo$3.ˎ(parcel, 1, version);
        ParcelableVolumeInfo$3.ˎ(parcel, 2, data, flags, false);
        ParcelableVolumeInfo$3.ˏ(parcel, start);
    }
}
