/*
 * Plain mutable holder grouping an op code, JSON text, code, URI, id, time and status.
 */
package app.conference2;

public class ConferenceRecord {
    public int op;
    public String json;
    public String code;
    public String uri;
    public int confId;
    public long time;
    public int status;
}
