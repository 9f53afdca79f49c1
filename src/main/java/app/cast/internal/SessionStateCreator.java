/*
 * Decodes a SessionState from a safe-parcel Parcel. Field 2 is a nested MediaLoadRequestData read
 * with its CREATOR, and field 3 is a string that JsonStrings.parseObject turns into the second
 * constructor argument. All other ids are skipped, and the final position is checked against the
 * header's end offset.
 */
package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.SessionState;

import json.JsonStrings;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SessionStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        MediaLoadRequestData requestData = null;
        String field3 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // The nested ifs act as a two-case switch: id 2 reaches the bottom else, id 3 reaches
            // the inner else, and any other id is skipped by its size.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    field3 = SafeParcelReader.createString(parcel, header);
                }
            } else {
                requestData = (MediaLoadRequestData) SafeParcelReader.createParcelable(parcel, header, MediaLoadRequestData.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Parsing happens after ensureAtEnd, so field 3 is parsed only for a Parcel that ended
        // exactly at end. If field 3 was absent, parseObject receives null.
        return new SessionState(requestData, JsonStrings.parseObject(field3));
    }

    @Override
    public final Object[] newArray(int size) {
        return new SessionState[size];
    }
}
