package app.cast.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.SessionState;

import json.JsonStrings;
import parcel.ParcelReader;

/**
 * Rebuilds a SessionState from field 2, a load request, and field 3, JSON text.
 */
public final class SessionStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        MediaLoadRequestData requestData = null;
        String field3 = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // Only ids 2 and 3 are read. Every other id is skipped by size.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    ParcelReader.skipUnknownField(parcel, header);
                } else {
                    field3 = ParcelReader.createString(parcel, header);
                }
            } else {
                requestData = (MediaLoadRequestData) ParcelReader.createParcelable(parcel, header, MediaLoadRequestData.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Field 3 is parsed after the loop. If it was never sent, parseObject receives null.
        return new SessionState(requestData, JsonStrings.parseObject(field3));
    }

    @Override
    public final Object[] newArray(int size) {
        return new SessionState[size];
    }
}
