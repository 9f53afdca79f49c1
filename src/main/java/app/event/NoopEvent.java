/*
 * Adds no members; by type it is an events.MessageRefreshedEvent.
 */
package app.event;

public class NoopEvent extends events.MessageRefreshedEvent {
}
