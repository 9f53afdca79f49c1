package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.CredentialsData;
import com.google.android.gms.cast.LaunchOptions;

import parcel.ParcelReader;

public final class LaunchOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean relaunchIfRunning = false;
        String language = null;
        boolean androidReceiverCompatible = false;
        CredentialsData credentialsData = null;

        int parcelSize = ParcelReader.readObjectHeader(parcel);

        // Field ids 2 to 5 map to the constructor arguments in order. Unknown ids are skipped, and
        // absent fields keep their defaults: false, null, false, null.
        while (parcel.dataPosition() < parcelSize) {
            int field = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(field)) {
                case 2:
                    relaunchIfRunning = ParcelReader.readBoolean(parcel, field);

                    break;
                case 3:
                    language = ParcelReader.readString(parcel, field);

                    break;
                case 4:
                    androidReceiverCompatible = ParcelReader.readBoolean(parcel, field);

                    break;
                case 5:
                    // A nested parcelable, read with the CredentialsData creator.
                    credentialsData = (CredentialsData) ParcelReader.readParcelable(parcel, field, CredentialsData.CREATOR);

                    break;
                default:
                    ParcelReader.skipField(parcel, field);
            }
        }

        ParcelReader.ensureAtEnd(parcel, parcelSize);

        return new LaunchOptions(relaunchIfRunning, language, androidReceiverCompatible, credentialsData);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LaunchOptions[size];
    }

}
