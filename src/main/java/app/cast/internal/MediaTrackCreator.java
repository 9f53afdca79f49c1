package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;

import json.JsonStrings;
import parcel.ParcelReader;

/**
 * Rebuilds a MediaTrack from id-tagged parcel fields. Any id outside 2 to 10 is skipped.
 */
public final class MediaTrackCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        long field2 = 0;
        String field4 = null;
        String field5 = null;
        String field6 = null;
        String field7 = null;
        // A list of strings. It stays null rather than empty when field 9 is absent.
        ArrayList field9 = null;
        // Field 10 arrives as text. It is turned into a JSON object only when the MediaTrack is
        // built.
        String field10 = null;
        int field3 = 0;
        int field8 = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    field2 = ParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    field3 = ParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    field4 = ParcelReader.createString(parcel, header);
                    break;
                case 5:
                    field5 = ParcelReader.createString(parcel, header);
                    break;
                case 6:
                    field6 = ParcelReader.createString(parcel, header);
                    break;
                case 7:
                    field7 = ParcelReader.createString(parcel, header);
                    break;
                case 8:
                    field8 = ParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    field9 = ParcelReader.createStringList(parcel, header);
                    break;
                case 10:
                    field10 = ParcelReader.createString(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Parsing happens once, after the loop. A repeated field 10 is parsed only in its last
        // form, and a missing one passes null to parseObject.
        MediaTrack mediaTrack = new MediaTrack(field2, field3, field4, field5, field6, field7, field8, field9, JsonStrings.parseObject(field10));
        return mediaTrack;
    }

    @Override
    public final Object[] newArray(int size) {
        return new MediaTrack[size];
    }
}
