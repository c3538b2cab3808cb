package app.activation;

import android.os.Parcelable;

/**
 * Base of the parcelables written field by field.
 */
abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
