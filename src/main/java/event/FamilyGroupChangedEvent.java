package event;

/**
 * Posted when the family group's members or state have changed.
 */
public class FamilyGroupChangedEvent {
}
