package app.event;

/**
 * Posted when the client has logged in (again), so that requests waiting for the login go on.
 */
public class DefaultStateMessage extends events.ConnectedEvent {
}
