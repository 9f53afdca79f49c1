/*
 * Plain holder for a typed log message and its timestamp.
 */
package app.conference2;

public class LogEntry {
    public int type;
    public String message;
    public long timestamp;
}
