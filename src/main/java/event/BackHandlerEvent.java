package event;

/**
 * Posted when the data refresh after login has finished.
 */
public class BackHandlerEvent {
}
