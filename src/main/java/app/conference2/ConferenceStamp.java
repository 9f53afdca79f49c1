/*
 * Plain mutable holder for a conference id, a minute count, a time and a sequence number.
 */
package app.conference2;

public class ConferenceStamp {
    public int confId;
    public int minutes;
    public long time;
    public int sequence;
}
