package app.activation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class BinderParcel extends ParcelableBase {
    public static final Parcelable.Creator<BinderParcel> CREATOR = new BinderParcelCreator();

    private StatusInfo status;

    private boolean firstFlag;

    private boolean secondFlag;

    private IBinder binder;

    private final int version;

    BinderParcel(int version, IBinder binder, StatusInfo status, boolean firstFlag, boolean secondFlag) {
        this.version = version;
        this.binder = binder;
        this.status = status;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    public final RemoteService getService() {
        return RemoteService.Stub.asInterface(this.binder);
    }

    public final StatusInfo getStatus() {
        return this.status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Object header with a length slot that is filled in after all fields are written.
        parcel.writeInt(-45243);
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeBinder(parcel, 2, this.binder);
        ParcelWriter.writeParcelable(parcel, 3, this.status, flags, false);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.firstFlag ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.secondFlag ? 1 : 0);
        int end = parcel.dataPosition();
        int length = end - start;
        parcel.setDataPosition(start - 4);
        parcel.writeInt(length);
        parcel.setDataPosition(end);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || ((o instanceof BinderParcel) && this.status.equals(((BinderParcel) o).status) && RemoteService.Stub.asInterface(this.binder).equals(RemoteService.Stub.asInterface(((BinderParcel) o).binder)));
    }
}
