package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.zzbu;

import parcel.ParcelReader;

public final class IntValueCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int value = 0;

        int parcelSize = ParcelReader.readObjectHeader(parcel);

        // Reads fields up to the end offset given by the header. Only field 2 is kept and other
        // ids are skipped; if field 2 is absent, the value stays 0.
        while (parcel.dataPosition() < parcelSize) {
            int field = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(field)) {
                case 2:
                    value = ParcelReader.readInt(parcel, field);

                    break;
                default:
                    ParcelReader.skipField(parcel, field);
            }
        }

        ParcelReader.ensureAtEnd(parcel, parcelSize);

        return new zzbu(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbu[size];
    }

}
