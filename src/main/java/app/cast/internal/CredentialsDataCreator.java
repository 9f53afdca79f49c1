/*
 * Rebuilds a CredentialsData from a safe-parcel Parcel. It reads field headers until the object's
 * end offset, keeps fields 1 and 2 and skips unknown ids, then checks the read stopped exactly at
 * the end.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.CredentialsData;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CredentialsDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Either string stays null when its field is absent from the parcel.
        String credentials = null;
        String credentialsType = null;

        int parcelSize = SafeParcelReader.validateObjectHeader(parcel);

        // validateObjectHeader returns the end offset, not a length, which is why it is compared
        // with dataPosition.
        while (parcel.dataPosition() < parcelSize) {
            int field = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(field)) {
                // Field 1 is the credentials type, and the constructor below takes it first.
                case 1:
                    credentialsType = SafeParcelReader.createString(parcel, field);
                    break;
                case 2:
                    credentials = SafeParcelReader.createString(parcel, field);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, field);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, parcelSize);

        return new CredentialsData(credentialsType, credentials);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CredentialsData[size];
    }

}
