/*
 * Plain mutable holder for a conference URI, its integer id and an update time.
 */
package app.conference2;

public class ConferenceMeta {
    public String uri;
    public int confId;
    public long updateTime;
}
