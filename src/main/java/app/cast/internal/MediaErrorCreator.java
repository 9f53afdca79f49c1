package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import castcore.CastJson;

import com.google.android.gms.cast.MediaError;

import parcel.ParcelReader;

public final class MediaErrorCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String detailedErrorCode = null;
        // type defaults to 0 when field 3 is absent. reason is a boxed Integer, so a missing field
        // stays null and is distinguishable from zero.
        long type = 0;
        Integer reason = null;
        String customData = null;
        String extendedTypes = null;

        int parcelSize = ParcelReader.readObjectHeader(parcel);

        while (parcel.dataPosition() < parcelSize) {
            int field = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(field)) {
                case 2:
                    detailedErrorCode = ParcelReader.readString(parcel, field);

                    break;
                case 3:
                    type = ParcelReader.readLong(parcel, field);

                    break;
                case 4:
                    reason = ParcelReader.readInteger(parcel, field);

                    break;
                case 5:
                    customData = ParcelReader.readString(parcel, field);

                    break;
                case 6:
                    extendedTypes = ParcelReader.readString(parcel, field);

                    break;
                default:
                    ParcelReader.skipField(parcel, field);
            }
        }

        ParcelReader.ensureAtEnd(parcel, parcelSize);

        // Field 6 arrives as a string and goes through CastJson.parse before construction. It may
        // still be null here if the field was absent.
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
