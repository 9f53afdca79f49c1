/*
 * Edits MentionWatcher asks its host text field to perform directly.
 */
package app.mention;

public interface MentionEditor {
    void removeRange(int start, int length);

    void insertText(String text, int cursor, int length);
}
