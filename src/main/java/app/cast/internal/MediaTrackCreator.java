/*
 * Decodes a MediaTrack from a safe-parcel Parcel. It walks field headers up to the end offset
 * given by the object header and stores each known id, 2 to 10, in a local. Field 10 arrives as a
 * string and is handed to JsonStrings.parseObject when the constructor is called; the other fields
 * pass through unchanged.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;

import json.JsonStrings;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MediaTrackCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long field2 = 0;
        String field4 = null;
        String field5 = null;
        String field6 = null;
        String field7 = null;
        ArrayList field9 = null;
        String field10 = null;
        // Absent numeric fields reach the constructor as 0, and absent strings or the list reach
        // it as null.
        int field3 = 0;
        int field8 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.createString(parcel, header);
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
                    field8 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    // Field 9 is a list of strings read in one call, and the ArrayList is passed
                    // to the constructor as read.
                    field9 = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Field 10 is converted by JsonStrings.parseObject only here, after ensureAtEnd has
        // accepted the Parcel, so a misaligned Parcel throws before any parsing happens.
        MediaTrack mediaTrack = new MediaTrack(field2, field3, field4, field5, field6, field7, field8, field9, JsonStrings.parseObject(field10));
        return mediaTrack;
    }

    @Override
    public final Object[] newArray(int size) {
        return new MediaTrack[size];
    }
}
