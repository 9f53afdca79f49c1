/*
 * Rebuilds a MediaError from a safe-parcel Parcel. Fields 2 to 6 hold the detailed error code,
 * type, reason, custom data and extended types, and unknown ids are skipped. The field-6 string is
 * parsed by CastJson.parse before it reaches the constructor.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import castcore.CastJson;

import com.google.android.gms.cast.MediaError;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MediaErrorCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String detailedErrorCode = null;
        // type stays 0 when field 3 is missing.
        long type = 0;
        // Integer, not int, so an absent field 4 reaches the constructor as null; a read value is
        // autoboxed.
        Integer reason = null;
        String customData = null;
        String extendedTypes = null;

        int parcelSize = SafeParcelReader.validateObjectHeader(parcel);

        while (parcel.dataPosition() < parcelSize) {
            int field = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(field)) {
                case 2:
                    detailedErrorCode = SafeParcelReader.createString(parcel, field);

                    break;
                case 3:
                    type = SafeParcelReader.readLong(parcel, field);

                    break;
                case 4:
                    reason = SafeParcelReader.readInt(parcel, field);

                    break;
                case 5:
                    customData = SafeParcelReader.createString(parcel, field);

                    break;
                case 6:
                    extendedTypes = SafeParcelReader.createString(parcel, field);

                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, field);
            }
        }

        // Throws if reading did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, parcelSize);

        return new MediaError(
                detailedErrorCode,
                type,
                reason,
                customData,
                CastJson.parse(extendedTypes)
        );
    }

    @Override
    public final Object[] newArray(int size) {
        return new MediaError[size];
    }

}
