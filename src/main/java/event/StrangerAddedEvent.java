package event;

/**
 * Posted when a message from a stranger has been saved.
 */
public class StrangerAddedEvent {
}
