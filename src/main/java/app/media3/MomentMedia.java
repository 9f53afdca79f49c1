/*
 * Holds one photo or movie of a moment as a Realm object and works out how it should be laid out.
 * The moments backlink collects the MomentItem objects whose fileList holds this media, and
 * getMoment takes the first of them. getMediaType checks that moment's type, then checks width and
 * height through AspectRatios, to choose 3, 2 or 1. Alias accessors expose the same fields under
 * the names used by the moment and upload code.
 */
package app.media3;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_media3_MomentMediaRealmProxyInterface;

import app.ui2.AspectRatios;

/**
 * Realm model for one photo or movie of a moment, with accessors routed through app_media3_MomentMediaRealmProxyInterface. Width and
 * height feed the AspectRatios check.
 */
public class MomentMedia extends RealmObject implements AspectRatios, app_media3_MomentMediaRealmProxyInterface {

    /**
     * Returned by both getUrl and getFileUrl.
     */
    public String url;
    public String coverUrl;
    /**
     * Also read and written through getVideoSec and setVideoSec.
     */
    public long startTime;
    /**
     * Backs getPath, getLocalUri, getFileUri and getFileKey; localPath below is a separate field,
     * read only by getLocalPath.
     */
    public String path;
    public String localPath;

    public long fileSize;
    /**
     * getDurationMs returns this value.
     */
    public long duration;
    public String mimeType;

    public int width;
    public int height;

    /**
     * Filled from the MomentItem rows whose column fileList, that is their photos list, contains
     * this media; a media that appears in several moments' lists has all of them here.
     */
    @LinkingObjects("fileList")
    public RealmResults<MomentItem> moments;

    /**
     * id, md5 and suffix have no realmGet$/realmSet$ pair; their accessors use the fields
     * directly.
     */
    public long id;
    public String md5;
    public String suffix;

    public MomentMedia() {
        // Managed proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // moments stays null until it is set, and getMoment needs a non-null, non-empty result, so
        // getMediaType only works on a media that some moment links to.
        setMoments(null);
    }

    public String toJsonString() {
        // Delegates to MediaUrlKt.getPlayableUrl and returns its string unchanged.
        return MediaUrlKt.getPlayableUrl(this);
    }

    public int getWidth() {
        return realmGet$width();
    }

    public int getHeight() {
        return realmGet$height();
    }

    public String getMimeType() {
        return realmGet$mimeType();
    }

    public void setMimeType(String mimeType) {
        realmSet$mimeType(mimeType);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getCoverUrl() {
        return realmGet$coverUrl();
    }

    public void setCoverUrl(String coverUrl) {
        realmSet$coverUrl(coverUrl);
    }

    public long getStartTime() {
        return realmGet$startTime();
    }

    public void setStartTime(long startTime) {
        realmSet$startTime(startTime);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    // 3 for movies, 2 for wide images, 1 otherwise
    public int getMediaType() {
        // The movie check comes first, so a 1920x1080 movie returns 3 without any ratio test. A
        // null type gives no exception here, because equals is called on the literal.
        if ("Moment.Movie".equals(getMoment().getType())) {
            return 3;
        } else if (AspectRatios.instance.isAspectRatioOutOfRange(realmGet$width(), realmGet$height())) {
            return 2;
        } else {
            return 1;
        }
    }

    public MomentItem getMoment() {
        // RealmResults.first() throws when no moment links to this media; when several do, only
        // the first one decides.
        return (MomentItem) getMoments().first();
    }

    /**
     * Reads the field directly, not through an accessor.
     */
    public RealmResults getMoments() {
        return moments;
    }

    public void setMoments(RealmResults moments) {
        this.moments = moments;
    }

    public void setWidth(int width) {
        realmSet$width(width);
    }

    public void setHeight(int height) {
        realmSet$height(height);
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
    }

    // The names that the moment code gives the fields above: the uploaded file's url, the local
    // file's uri and the movie's length in seconds.
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileUrl() {
        return realmGet$url();
    }

    public void setFileUrl(String fileUrl) {
        realmSet$url(fileUrl);
    }

    public String getLocalUri() {
        return realmGet$path();
    }

    public void setLocalUri(String localUri) {
        realmSet$path(localUri);
    }

    public String getFileUri() {
        return realmGet$path();
    }

    /**
     * Shares startTime with getStartTime: after setVideoSec(15), getStartTime returns 15.
     */
    public long getVideoSec() {
        return realmGet$startTime();
    }

    public void setVideoSec(long videoSec) {
        realmSet$startTime(videoSec);
    }

    public String getFileMd5() {
        return md5;
    }

    public void setFileMd5(String fileMd5) {
        this.md5 = fileMd5;
    }

    public String getFileSuffix() {
        return suffix;
    }

    // The names of the batch upload request: the suffix is its file type, the local file's uri
    // the key that its answer is matched by, and the length in milliseconds.
    public String getFileType() {
        // Returns suffix, the same value that getFileSuffix returns.
        return suffix;
    }

    /**
     * Same path value that getLocalUri and getFileUri return.
     */
    public String getFileKey() {
        return realmGet$path();
    }

    public long getDurationMs() {
        return realmGet$duration();
    }

    public void setFileSuffix(String fileSuffix) {
        this.suffix = fileSuffix;
    }

    /**
     * On a plain object each pair below only reads or writes its field.
     */
    @Override
    public void realmSet$startTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long realmGet$startTime() {
        return startTime;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$coverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public String realmGet$coverUrl() {
        return coverUrl;
    }

    /**
     * The width and height values set here are what getMediaType passes to
     * isAspectRatioOutOfRange.
     */
    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public void realmSet$fileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public long realmGet$fileSize() {
        return fileSize;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String realmGet$localPath() {
        return localPath;
    }

    @Override
    public void realmSet$mimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String realmGet$mimeType() {
        return mimeType;
    }
}
