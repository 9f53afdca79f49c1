/*
 * Plain holder for a session's start time and running flag.
 */
package app.conference2;

public class SessionState2 {
    public long startTime;
    public boolean running;
}
