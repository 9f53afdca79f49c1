package events;

/**
 * The message refresh ended (MtcDelegate mode 5). MtcDelegate posts it as app.event.NoopEvent,
 * which is this event.
 */
public class MessageRefreshedEvent {
}
