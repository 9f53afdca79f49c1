package app.conference2;

/**
 * Plain data holder; confId is text here, unlike notification ids.
 */
public class ConferenceRecord {
    public String uri;
    public String confId;
    public long time;
    public int status;
}
