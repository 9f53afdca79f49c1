package app.event;

/**
 * Posted when the client is not connected to the server (MtcDelegate state type 1).
 */
public class ReadyStateMessage extends events.ConnectingEvent {
}
