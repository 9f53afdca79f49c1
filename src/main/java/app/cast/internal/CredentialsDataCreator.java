package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.CredentialsData;

import parcel.ParcelReader;

public final class CredentialsDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String credentials = null;
        String credentialsType = null;

        int parcelSize = ParcelReader.readObjectHeader(parcel);

        while (parcel.dataPosition() < parcelSize) {
            int field = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(field)) {
                // Field 1 is the type and field 2 the credentials; the constructor takes the type
                // first.
                case 1:
                    credentialsType = ParcelReader.readString(parcel, field);
                    break;
                case 2:
                    credentials = ParcelReader.readString(parcel, field);
                    break;
                default:
                    ParcelReader.skipField(parcel, field);
            }
        }

        ParcelReader.ensureAtEnd(parcel, parcelSize);

        // Either argument is null if its field was absent from the parcel.
        return new CredentialsData(credentialsType, credentials);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CredentialsData[size];
    }

}
