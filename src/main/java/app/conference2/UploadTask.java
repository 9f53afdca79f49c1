package app.conference2;

/**
 * Plain data holder; progress and state have no range checks.
 */
public class UploadTask {
    public int confId;
    public String uri;
    public int role;
    public boolean enable;
    public String filePath;
    public int progress;
    public long taskId;
    public int state;
}
