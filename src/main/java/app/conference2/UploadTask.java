/*
 * Plain holder for one upload task's target, file, progress and state.
 */
package app.conference2;

public class UploadTask {
    public int confId;
    public String uri;
    public int type;
    public int mode;
    public String filePath;
    public int progress;
    public long taskId;
    public int state;
}
