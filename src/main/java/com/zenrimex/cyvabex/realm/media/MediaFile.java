package com.zenrimex.cyvabex.realm.media;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A photo or video of the device's media store, kept in Realm for the media picker. id -1 is the
 * placeholder that RealmHelper.resetMediaFile puts first. Fields as the migration leaves them.
 */
public class MediaFile extends RealmObject {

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

    public long getId() {
        return id;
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

    public void setSelectedIndexForPreview(int selectedIndexForPreview) {
        this.selectedIndexForPreview = selectedIndexForPreview;
    }

    public String getEditUri() {
        return editUri;
    }

    public void setEditUri(String editUri) {
        this.editUri = editUri;
    }
}
