/*
 * Decodes an ApplicationMetadata from a safe-parcel Parcel. It reads the object header for the end
 * offset, loops over field headers dispatching by id into locals, verifies that reading stopped
 * exactly at the end, and then calls the constructor. Field 4 is a typed list of WebImage, field 5
 * is a string list, field 7 is a Uri, and the rest are strings.
 */
package app.cast.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ApplicationMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String field2 = null;
        String field3 = null;
        ArrayList images = null;
        ArrayList field5 = null;
        String field6 = null;
        Uri uri = null;
        String field8 = null;
        String field9 = null;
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
                    // Each list element is built with WebImage.CREATOR. If the field is absent,
                    // images stays null rather than becoming an empty list.
                    images = SafeParcelReader.createTypedList(parcel, header, WebImage.CREATOR);
                    break;
                case 5:
                    field5 = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    // The Uri is decoded by Uri.CREATOR from this field's bytes.
                    uri = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    break;
                case 8:
                    field8 = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.createString(parcel, header);
                    break;
                // Ids outside 2 to 9 are skipped by size, which keeps the following headers
                // aligned.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments are in field id order 2 through 9. Skipped ids contribute nothing.
        ApplicationMetadata applicationMetadata = new ApplicationMetadata(field2, field3, images, field5, field6, uri, field8, field9);
        return applicationMetadata;
    }

    @Override
    public final Object[] newArray(int size) {
        return new ApplicationMetadata[size];
    }
}
