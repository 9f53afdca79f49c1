package app.group;

/**
 * Declares no members, so a subclass inherits nothing from it.
 */
public abstract class PlaceholderBase {
}
