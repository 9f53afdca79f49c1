/*
 * Rebuilds an AdBreakClipInfo from a safe-parcel encoded Parcel and supplies typed arrays for the
 * Parcelable machinery. createFromParcel reads the object header to learn where the object ends.
 * It then walks field headers one at a time, dispatching on each field id and storing the value in
 * a local. After the loop it checks that the position landed exactly on the end, and it passes the
 * locals to the constructor in id order.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.AdBreakClipInfo;
import com.google.android.gms.cast.VastAdsRequest;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdBreakClipInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the absolute end offset, and the loop stops there so it
        // never reads into data that follows this object in the Parcel.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String field2 = null;
        String field3 = null;
        String field5 = null;
        String field6 = null;
        String field7 = null;
        String field8 = null;
        String field9 = null;
        String field10 = null;
        String field12 = null;
        VastAdsRequest vastAdsRequest = null;
        long field4 = 0;
        long field11 = 0;
        // Fields may arrive in any order and any of them may be missing. A missing field keeps its
        // initial null or 0, and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.createString(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.createString(parcel, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    vastAdsRequest = (VastAdsRequest) SafeParcelReader.createParcelable(parcel, header, VastAdsRequest.CREATOR);
                    break;
                // Any id not listed, such as 1 or 14, is skipped by its encoded size, so a writer
                // that adds extra fields can still be decoded.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the reads ended anywhere other than end, instead of returning an object built
        // from a misaligned stream.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 2 to 13, with the longs from ids 4 and 11 and the
        // VastAdsRequest from id 13 in their id positions. Reordering this list would still
        // compile but would silently swap same-typed strings.
        AdBreakClipInfo adBreakClipInfo = new AdBreakClipInfo(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, vastAdsRequest);
        return adBreakClipInfo;
    }

    @Override
    public final Object[] newArray(int size) {
        return new AdBreakClipInfo[size];
    }
}
