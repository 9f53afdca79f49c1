package app.event;

/**
 * Posted when the app's connection to its service has come back.
 */
public class ConnectivityEvent {
}
