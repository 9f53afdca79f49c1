package app.event;

/**
 * Posted on the app's event bus to have the visible home screen show its tip message.
 */
public class TipEvent {
}
