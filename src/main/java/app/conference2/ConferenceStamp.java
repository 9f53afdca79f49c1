package app.conference2;

/**
 * Time and sequence pair with public fields and no checks.
 */
public class ConferenceStamp {
    public long time;
    public int sequence;
}
