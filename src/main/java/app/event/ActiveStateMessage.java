package app.event;

/**
 * Posted when MtcDelegate's mode becomes 4.
 */
public class ActiveStateMessage extends events.MessageRefreshingEvent {
}
