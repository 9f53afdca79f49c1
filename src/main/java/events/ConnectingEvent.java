package events;

/**
 * The client is connecting to the server (connect state 1). MtcDelegate posts it as
 * app.event.ReadyStateMessage, which is this event.
 */
public class ConnectingEvent {
}
