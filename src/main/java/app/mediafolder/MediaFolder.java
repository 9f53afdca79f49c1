/*
 * Mutable holder for one media folder, identified by its bucket id, with a count, cover Uri,
 * modified time and selection flag. Each setter returns this, so calls can be chained.
 */
package app.mediafolder;

import android.net.Uri;

public class MediaFolder {
    public int bucketId;
    public String name;
    public int count;
    public Uri coverUri;
    public long modifiedTime;
    /**
     * selected is left out of equals, hashCode and toString, so toggling it never changes a
     * folder's identity.
     */
    public boolean selected;

    public MediaFolder setName(String name) {
        this.name = name;
        return this;
    }

    public MediaFolder setBucketId(int bucketId) {
        this.bucketId = bucketId;
        return this;
    }

    public MediaFolder setCount(int count) {
        this.count = count;
        return this;
    }

    public MediaFolder setCoverUri(Uri coverUri) {
        this.coverUri = coverUri;
        return this;
    }

    public int getBucketId() {
        return bucketId;
    }

    public int getCount() {
        return count;
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getName() {
        return name;
    }

    public MediaFolder setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
        return this;
    }

    public MediaFolder setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MediaFolder that = (MediaFolder) o;
        // Only bucketId is compared. Two folders with bucket 5 but different names or counts are
        // equal, so a HashSet keeps just one of them. The getClass check keeps subclasses from
        // equalling this class.
        return bucketId == that.bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public String toString() {
        // Leaves out coverUri, modifiedTime and selected.
        return "MediaFolder{" +
                "bucketId=" + bucketId +
                ", name='" + name + '\'' +
                ", count=" + count +
                '}';
    }
}
