/*
 * Deserializes LaunchOptions from a safe-parcel Parcel by walking field headers up to the object's
 * end offset. Field 2 is the relaunch flag, 3 the language, 4 the Android receiver flag and 5 a
 * nested CredentialsData. Other ids are skipped and ensureAtEnd confirms the walk ended exactly at
 * the end.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.CredentialsData;
import com.google.android.gms.cast.LaunchOptions;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LaunchOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Defaults for missing fields: both flags false, language and credentials null.
        boolean relaunchIfRunning = false;
        String language = null;
        boolean androidReceiverCompatible = false;
        CredentialsData credentialsData = null;

        int parcelSize = SafeParcelReader.validateObjectHeader(parcel);

        while (parcel.dataPosition() < parcelSize) {
            int field = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(field)) {
                case 2:
                    relaunchIfRunning = SafeParcelReader.readBoolean(parcel, field);

                    break;
                case 3:
                    language = SafeParcelReader.createString(parcel, field);

                    break;
                case 4:
                    androidReceiverCompatible = SafeParcelReader.readBoolean(parcel, field);

                    break;
                case 5:
                    // createParcelable reads the nested object within this field's span through
                    // the CREATOR it is given.
                    credentialsData = (CredentialsData) SafeParcelReader.createParcelable(parcel, field, CredentialsData.CREATOR);

                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, field);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, parcelSize);

        return new LaunchOptions(relaunchIfRunning, language, androidReceiverCompatible, credentialsData);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LaunchOptions[size];
    }

}
