package app.conference2;

/**
 * Plain data holder; running defaults to false, startTime to 0.
 */
public class SessionState2 {
    public int confId;
    public boolean lock;
    public long startTime;
    public boolean running;
}
