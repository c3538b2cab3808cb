/*
 * Rebuilds a GoogleSignInAccount from a parcel laid out as a header followed by numbered fields.
 * validateObjectHeader yields the end position, the loop reads one field header at a time and
 * dispatches on its number, and ensureAtEnd is called with that end before the account is
 * constructed. newArray supplies the typed array the Parcelable framework asks for.
 */
package app.activation;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public final class GoogleSignInAccountCreator implements Parcelable.Creator {

    public GoogleSignInAccountCreator() {
    }

    @Override
    public final Object[] newArray(int size) {
        return new GoogleSignInAccount[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // end bounds the loop: fields are read while dataPosition is below it, and it is
        // passed to ParcelReader.ensureAtEnd afterwards.
        int end = ParcelReader.validateObjectHeader(source);
        // Fields absent from the parcel keep these defaults: 0 for versionCode and expirationTime,
        // null for the rest, so grantedScopes stays null rather than an empty list.
        int versionCode = 0;
        String id = null;
        String idToken = null;
        String email = null;
        String displayName = null;
        Uri photoUrl = null;
        String serverAuthCode = null;
        long expirationTime = 0L;
        String obfuscatedIdentifier = null;
        ArrayList grantedScopes = null;
        String givenName = null;
        String familyName = null;

        while (source.dataPosition() < end) {
            // fieldId holds the whole header: getFieldId extracts the number for the switch, while
            // each read call receives the full header.
            int fieldId = ParcelReader.readHeader(source);
            // Numbers 1 to 12 map to the constructor arguments in order. A repeated number
            // overwrites the earlier value, and any other number goes to ParcelReader.skipField.
            switch (ParcelReader.getFieldId(fieldId)) {
                case 1:
                    versionCode = ParcelReader.readInt(source, fieldId);
                    break;
                case 2:
                    id = ParcelReader.readString(source, fieldId);
                    break;
                case 3:
                    idToken = ParcelReader.readString(source, fieldId);
                    break;
                case 4:
                    email = ParcelReader.readString(source, fieldId);
                    break;
                case 5:
                    displayName = ParcelReader.readString(source, fieldId);
                    break;
                case 6:
                    // photoUrl is a nested parcelable rebuilt through Uri.CREATOR.
                    photoUrl = ParcelReader.readParcelable(source, fieldId, Uri.CREATOR);
                    break;
                case 7:
                    serverAuthCode = ParcelReader.readString(source, fieldId);
                    break;
                case 8:
                    expirationTime = ParcelReader.readLong(source, fieldId);
                    break;
                case 9:
                    obfuscatedIdentifier = ParcelReader.readString(source, fieldId);
                    break;
                case 10:
                    grantedScopes = ParcelReader.readTypedList(source, fieldId, Scope.CREATOR);
                    break;
                case 11:
                    givenName = ParcelReader.readString(source, fieldId);
                    break;
                case 12:
                    familyName = ParcelReader.readString(source, fieldId);
                    break;
                default:
                    ParcelReader.skipField(source, fieldId);
            }
        }

        ParcelReader.ensureAtEnd(source, end);
        // Built only after the loop, so fields may arrive in any order.
        return new GoogleSignInAccount(versionCode, id, idToken, email, displayName, photoUrl, serverAuthCode, expirationTime, obfuscatedIdentifier, grantedScopes, givenName, familyName);
    }
}
