package app.event;

/**
 * Posted when the signed-in user's session is ready for requests.
 */
public class ReadyEvent {
}
