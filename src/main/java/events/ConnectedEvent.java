package events;

/**
 * The client is connected (connect state 3). MtcDelegate posts it as
 * app.event.DefaultStateMessage, which is this event.
 */
public class ConnectedEvent {
}
