package events;

/**
 * The client failed to connect (connect state 2). MtcDelegate posts it as app.event.CallModeEvent,
 * which carries the status code and is this event.
 */
public class ConnectFailedEvent {
}
