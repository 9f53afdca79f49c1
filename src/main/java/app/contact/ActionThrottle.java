package app.contact;

/**
 * Posted on the EventBus each time the device's contacts change; ContactObserverManager debounces
 * these and then starts a contact sync.
 */
public class ActionThrottle {
}
