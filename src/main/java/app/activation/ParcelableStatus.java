package app.activation;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableStatus extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableStatus> CREATOR = new ParcelableStatusCreator();
    private final StatusInfo status;
    private final BinderParcel session;
    private final int version;

    ParcelableStatus(int version, StatusInfo status, BinderParcel session) {
        this.version = version;
        this.status = status;
        this.session = session;
    }

    public ParcelableStatus(int version) {
        this(new StatusInfo(8, null), null);
    }

    private ParcelableStatus(StatusInfo status, BinderParcel session) {
        this(1, status, (BinderParcel) null);
    }

    public final StatusInfo getStatus() {
        return status;
    }

    public final BinderParcel getSession() {
        return session;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, version);
        ParcelWriter.writeParcelable(parcel, 2, status, flags, false);
        ParcelWriter.writeParcelable(parcel, 3, session, flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
