/*
 * Decodes a VideoInfo from three int fields, ids 2, 3 and 4, of a safe-parcel Parcel. Any other id
 * is skipped, and reading must end exactly at the end offset from the object header.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.VideoInfo;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class VideoInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int field2 = 0;
        int field3 = 0;
        int field4 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                field2 = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                field3 = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                field4 = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Absent fields give 0. For example, a Parcel carrying only field 3 with the value 720
        // yields VideoInfo(0, 720, 0).
        VideoInfo videoInfo = new VideoInfo(field2, field3, field4);
        return videoInfo;
    }

    @Override
    public final Object[] newArray(int size) {
        return new VideoInfo[size];
    }
}
