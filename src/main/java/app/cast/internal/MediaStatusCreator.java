/*
 * Rebuilds a MediaStatus from a safe-parcel Parcel. createFromParcel reads the header to get the
 * end offset, then repeatedly reads a field header and dispatches on its id, 2 through 22, into
 * typed locals. Nested objects use their own CREATORs, scalars use the matching read call, and
 * field 12 is a long array. After the loop the position must equal the end, and the twenty-one
 * values go to the MediaStatus constructor in id order.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.AdBreakStatus;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLiveSeekableRange;
import com.google.android.gms.cast.MediaQueueData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.VideoInfo;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MediaStatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        MediaInfo mediaInfo = null;
        long[] field12 = null;
        String field15 = null;
        ArrayList queueItems = null;
        AdBreakStatus adBreakStatus = null;
        VideoInfo videoInfo = null;
        MediaLiveSeekableRange liveSeekableRange = null;
        MediaQueueData queueData = null;
        // Scalars start at 0, 0.0 or false, and that is what the constructor receives for any
        // field absent from the Parcel. Objects and the array start as null.
        int field4 = 0;
        int field6 = 0;
        int field7 = 0;
        boolean field11 = false;
        int field13 = 0;
        int field14 = 0;
        int field16 = 0;
        boolean field18 = false;
        double field5 = 0.0d;
        double field10 = 0.0d;
        long field3 = 0;
        long field8 = 0;
        long field9 = 0;
        // Each pass consumes exactly one field, header plus payload, so dataPosition advances
        // until it reaches end. Ids may appear in any order, and a repeated id overwrites the
        // earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    // Each nested object is decoded by its own CREATOR, here MediaInfo.CREATOR,
                    // from this field's bytes.
                    mediaInfo = (MediaInfo) SafeParcelReader.createParcelable(parcel, header, MediaInfo.CREATOR);
                    break;
                case 3:
                    field3 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 12:
                    // Field 12 is read as a whole long[]. If it is absent, it stays null rather
                    // than becoming an empty array.
                    field12 = SafeParcelReader.createLongArray(parcel, header);
                    break;
                case 13:
                    field13 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.createString(parcel, header);
                    break;
                case 16:
                    field16 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 17:
                    // Field 17 becomes an ArrayList of MediaQueueItem, with each element built by
                    // MediaQueueItem.CREATOR.
                    queueItems = SafeParcelReader.createTypedList(parcel, header, MediaQueueItem.CREATOR);
                    break;
                case 18:
                    field18 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 19:
                    adBreakStatus = (AdBreakStatus) SafeParcelReader.createParcelable(parcel, header, AdBreakStatus.CREATOR);
                    break;
                case 20:
                    videoInfo = (VideoInfo) SafeParcelReader.createParcelable(parcel, header, VideoInfo.CREATOR);
                    break;
                case 21:
                    liveSeekableRange = (MediaLiveSeekableRange) SafeParcelReader.createParcelable(parcel, header, MediaLiveSeekableRange.CREATOR);
                    break;
                case 22:
                    queueData = (MediaQueueData) SafeParcelReader.createParcelable(parcel, header, MediaQueueData.CREATOR);
                    break;
                // Ids outside 2 to 22 are skipped using their encoded size, so extra fields from
                // another writer do not break decoding.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading stopped short of end or went past it, so a misaligned Parcel produces
        // an exception instead of a MediaStatus.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order mirrors field ids 2 to 22. Several neighbours share a type (the ints
        // 4, 6 and 7; the longs 8 and 9), so swapping them here would compile and silently mix up
        // values.
        MediaStatus mediaStatus = new MediaStatus(mediaInfo, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, queueItems, field18, adBreakStatus, videoInfo, liveSeekableRange, queueData);
        return mediaStatus;
    }

    @Override
    public final Object[] newArray(int size) {
        return new MediaStatus[size];
    }
}
