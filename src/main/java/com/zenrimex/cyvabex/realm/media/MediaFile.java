package com.zenrimex.cyvabex.realm.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.File;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A photo or video of the device's media store, kept in Realm for the media picker. id -1 is the
 * placeholder that RealmHelper.resetMediaFile puts first, the picker's camera tile (media type
 * -1). Fields as the migration leaves them. mediaType follows the media store: 1 image, 3 video;
 * data is the file's path and editUri the URI it is shown and sent from once set (an edit, a crop
 * or a photo just taken). It travels in Intents to the crop screen.
 */
public class MediaFile extends RealmObject implements Parcelable, MultiItemEntity {

    @PrimaryKey
    public long id;
    public int mediaType;
    public String mimeType;
    public String data;
    public String displayName;
    public long size;
    public long dateAdded;
    public long dateModified;
    public int width;
    public int height;
    public int orientation;
    public long duration;
    public int selectedIndex;
    public String editUri;
    public int bucketId;
    public String bucketDisplayName;
    public int selectedIndexForPreview;
    public boolean parsed;

    public MediaFile() {
    }

    protected MediaFile(Parcel in) {
        id = in.readLong();
        mediaType = in.readInt();
        mimeType = in.readString();
        data = in.readString();
        displayName = in.readString();
        size = in.readLong();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        duration = in.readLong();
        selectedIndex = in.readInt();
        editUri = in.readString();
        bucketId = in.readInt();
        bucketDisplayName = in.readString();
        selectedIndexForPreview = in.readInt();
        parsed = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public void setType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isVideo() {
        return mediaType == 3;
    }

    public boolean isGif() {
        return "image/gif".equals(mimeType);
    }

    /** The camera tile that leads the picker's grid. */
    public boolean isCamera() {
        return mediaType == -1;
    }

    public boolean isCameraItem() {
        return isCamera();
    }

    /** The tile that adds more of the media store to the picker's grid (media type -2). */
    public boolean isAddItem() {
        return mediaType == -2;
    }

    /** Preview pages: 1 shows an image, 2 plays a video. */
    @Override
    public int getItemType() {
        return isVideo() ? 2 : 1;
    }

    public String getPath() {
        return data;
    }

    /** editUri once set, else the file itself. */
    public Uri getUri() {
        if (!TextUtils.isEmpty(editUri) || TextUtils.isEmpty(data)) return editUri == null ? null : Uri.parse(editUri);
        return Uri.fromFile(new File(data));
    }

    public void setUri(String uri) {
        this.editUri = uri;
    }

    /** getUri as a Uri, as the chat screen sends picked files. */
    public Uri getFileUriCompat() {
        return getUri();
    }

    public String getThumbnailSource() {
        Uri uri = getUri();
        return uri == null ? null : uri.toString();
    }

    /** An unmanaged copy that shows the given URI, such as a crop's result. */
    public MediaFile copyWithUri(String uri) {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            MediaFile copy = CREATOR.createFromParcel(parcel);
            copy.setUri(uri);
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    public long getDuration() {
        return duration;
    }

    public int getRotation() {
        return orientation;
    }

    public long getModifiedTime() {
        return dateModified;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketDisplayName;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** The order of this file among those picked in the preview; 0 when not picked. */
    public int getSelectIndex() {
        return selectedIndexForPreview;
    }

    public void setSelectedIndexForPreview(int selectedIndexForPreview) {
        this.selectedIndexForPreview = selectedIndexForPreview;
    }

    public String getEditUri() {
        return editUri;
    }

    public void setEditUri(String editUri) {
        this.editUri = editUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(mediaType);
        dest.writeString(mimeType);
        dest.writeString(data);
        dest.writeString(displayName);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeLong(duration);
        dest.writeInt(selectedIndex);
        dest.writeString(editUri);
        dest.writeInt(bucketId);
        dest.writeString(bucketDisplayName);
        dest.writeInt(selectedIndexForPreview);
        dest.writeByte((byte) (parsed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
