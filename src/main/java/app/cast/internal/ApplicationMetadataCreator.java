package app.cast.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

import parcel.ParcelReader;

/**
 * Rebuilds ApplicationMetadata from id-tagged parcel fields. Unknown ids are skipped.
 */
public final class ApplicationMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String field2 = null;
        String field3 = null;
        // images holds WebImage items and field5 holds strings. Both stay null, not empty, when
        // their field is absent.
        ArrayList images = null;
        ArrayList field5 = null;
        String field6 = null;
        Uri uri = null;
        String field8 = null;
        String field9 = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    field2 = ParcelReader.createString(parcel, header);
                    break;
                case 3:
                    field3 = ParcelReader.createString(parcel, header);
                    break;
                case 4:
                    images = ParcelReader.createTypedList(parcel, header, WebImage.CREATOR);
                    break;
                case 5:
                    field5 = ParcelReader.createStringList(parcel, header);
                    break;
                case 6:
                    field6 = ParcelReader.createString(parcel, header);
                    break;
                case 7:
                    // The Uri is decoded as a nested parcelable through Uri.CREATOR.
                    uri = (Uri) ParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    break;
                case 8:
                    field8 = ParcelReader.createString(parcel, header);
                    break;
                case 9:
                    field9 = ParcelReader.createString(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field-id order. Several Strings and two lists sit side by side, so a
        // misordered argument can still compile.
        ApplicationMetadata applicationMetadata = new ApplicationMetadata(field2, field3, images, field5, field6, uri, field8, field9);
        return applicationMetadata;
    }

    @Override
    public final Object[] newArray(int size) {
        return new ApplicationMetadata[size];
    }
}
