package app.media3;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.z2_2;

import app.ui2.AspectRatios;

/**
 * Realm model for one photo or movie of a moment, with accessors routed through z2_2. Width and
 * height feed the AspectRatios check.
 */
public class MomentMedia extends RealmObject implements AspectRatios, z2_2 {

    public String url;
    public String coverUrl;
    public long startTime;
    public String path;
    public String localPath;

    public long fileSize;
    public long duration;
    public String mimeType;

    public int width;
    public int height;

    public RealmResults moments;

    public MomentMedia() {
        // Managed proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // moments is null on an unmanaged instance, so getMoment and getMediaType only work on
        // objects read from Realm.
        setMoments(null);
    }

    public String toJsonString() {
        // Returns whatever MediaUrlKt.getPlayableUrl yields for this media, not a serialization of
        // its fields.
        return MediaUrlKt.getPlayableUrl(this);
    }

    public int getWidth() {
        return G0();
    }

    public int getHeight() {
        return d0();
    }

    public String getMimeType() {
        return T2();
    }

    public void setMimeType(String mimeType) {
        E3(mimeType);
    }

    public String getUrl() {
        return u0();
    }

    public void setUrl(String url) {
        j0(url);
    }

    public String getCoverUrl() {
        return n();
    }

    public void setCoverUrl(String coverUrl) {
        l(coverUrl);
    }

    public long getStartTime() {
        return k();
    }

    public void setStartTime(long startTime) {
        B(startTime);
    }

    public long getDuration() {
        return m();
    }

    public void setDuration(long duration) {
        o(duration);
    }

    public String getPath() {
        return q0();
    }

    public void setPath(String path) {
        X(path);
    }

    // 3 for movies, 2 for wide images, 1 otherwise
    public int getMediaType() {
        // Needs a parent moment, and throws without one. With the literal on the left, a null
        // moment type falls through to the aspect-ratio check instead of throwing.
        if ("Moment.Movie".equals(getMoment().getType())) {
            return 3;
        } else if (AspectRatios.Companion.isWideRatio(G0(), d0())) {
            return 2;
        } else {
            return 1;
        }
    }

    public MomentItem getMoment() {
        // first() without a default throws when no moment links to this media, unlike
        // MomentComment.getMoment, which returns null.
        return (MomentItem) getMoments().first();
    }

    public RealmResults getMoments() {
        return moments;
    }

    public void setMoments(RealmResults moments) {
        this.moments = moments;
    }

    public void setWidth(int width) {
        I0(width);
    }

    public void setHeight(int height) {
        N0(height);
    }

    public long getFileSize() {
        return a0();
    }

    public void setFileSize(long fileSize) {
        D0(fileSize);
    }

    public String getLocalPath() {
        return q1();
    }

    public void setLocalPath(String localPath) {
        l5(localPath);
    }

    @Override
    public void B(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long k() {
        return startTime;
    }

    @Override
    public void j0(String url) {
        this.url = url;
    }

    @Override
    public String u0() {
        return url;
    }

    @Override
    public void l(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public String n() {
        return coverUrl;
    }

    @Override
    public void I0(int width) {
        this.width = width;
    }

    @Override
    public int G0() {
        return width;
    }

    @Override
    public void N0(int height) {
        this.height = height;
    }

    @Override
    public int d0() {
        return height;
    }

    @Override
    public void X(String path) {
        this.path = path;
    }

    @Override
    public String q0() {
        return path;
    }

    @Override
    public void D0(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public long a0() {
        return fileSize;
    }

    @Override
    public void o(long duration) {
        this.duration = duration;
    }

    @Override
    public long m() {
        return duration;
    }

    @Override
    public void l5(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String q1() {
        return localPath;
    }

    @Override
    public void E3(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String T2() {
        return mimeType;
    }
}
