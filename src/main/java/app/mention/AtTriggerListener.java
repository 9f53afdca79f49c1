/*
 * Callback MentionWatcher fires when a standalone '@' is typed.
 */
package app.mention;

public interface AtTriggerListener {
    void onAtTyped();
}
