package app.lifecycle2;

/**
 * Posted on the event bus when a conference's state has changed, so that open conference screens
 * refresh.
 */
public class ConfEvent {
}
