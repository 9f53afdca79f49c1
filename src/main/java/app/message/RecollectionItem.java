/*
 * Realm model for one dated entry stored in a RecollectionGroup's item list: a uri, a type and two
 * file paths, with plain getters and setters and a toString of every field.
 */
package app.message;

import io.realm.RealmObject;

/**
 * Has no primary key, so Realm does not stop identical items from being stored more than once.
 */
public class RecollectionItem extends RealmObject {

    public long date;
    public String uri;
    public String type;
    public String filePath;
    /**
     * filePathSelf is stored and accessed separately from filePath, and neither accessor touches
     * the other.
     */
    public String filePathSelf;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePathSelf() {
        return filePathSelf;
    }

    public void setFilePathSelf(String filePathSelf) {
        this.filePathSelf = filePathSelf;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "RecollectionItem{" +
                "date=" + date +
                ", uri='" + uri + '\'' +
                ", type='" + type + '\'' +
                ", filePath='" + filePath + '\'' +
                ", filePathSelf='" + filePathSelf + '\'' +
                '}';
    }
}
