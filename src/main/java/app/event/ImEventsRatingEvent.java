package app.event;

/**
 * Posted when a chat from a stranger arrives, so the home screen refreshes its stranger checks.
 */
public class ImEventsRatingEvent {
}
