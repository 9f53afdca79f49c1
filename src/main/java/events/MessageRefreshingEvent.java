package events;

/**
 * A message refresh started (MtcDelegate mode 4). MtcDelegate posts it as
 * app.event.ActiveStateMessage, which is this event.
 */
public class MessageRefreshingEvent {
}
