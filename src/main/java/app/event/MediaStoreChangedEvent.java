package app.event;

/**
 * Posted when the device's image or video store changes (or an observer is first registered), so
 * the stored media list is scanned again.
 */
public class MediaStoreChangedEvent {
}
