/*
 * Reads a zzbu from a safe-parcel Parcel, taking its single int from field id 2 and skipping any
 * other field.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.zzbu;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntValueCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Stays 0 when field 2 is absent, so an empty object yields zzbu(0).
        int value = 0;

        int parcelSize = SafeParcelReader.validateObjectHeader(parcel);

        while (parcel.dataPosition() < parcelSize) {
            int field = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(field)) {
                case 2:
                    value = SafeParcelReader.readInt(parcel, field);

                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, field);
            }
        }

        // Throws if reading did not stop exactly at the recorded end, for example after a field
        // whose declared size overruns.
        SafeParcelReader.ensureAtEnd(parcel, parcelSize);

        return new zzbu(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbu[size];
    }

}
