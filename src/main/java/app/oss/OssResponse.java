/*
 * Progress record: a percent, plus a uri that only the finished form sets.
 */
package app.oss;

public class OssResponse {
    public int percent;
    public String uri;

    public OssResponse(int percent) {
        // Caps in-progress values at 99, so only the uri constructor reports 100; for example 150
        // becomes 99, while negative values pass through unchanged.
        this.percent = Math.min(99, percent);
    }

    public OssResponse(String uri) {
        this.percent = 100;
        this.uri = uri;
    }

    public int getPercent() {
        return percent;
    }

    public String getUri() {
        return uri;
    }

    /** The downloaded file's path, which the uri holds. */
    public String path() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "OSSResponse{" +
                "percent=" + percent +
                (uri == null ? "" : ", uriString='" + uri + '\'') +
                '}';
    }
}
