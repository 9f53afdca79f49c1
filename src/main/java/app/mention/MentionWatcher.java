/*
 * TextWatcher that keeps mention segments in step with an editable text. onTextChanged only
 * records the change; afterTextChanged then applies it to AtBlockManager as a deletion followed by
 * an insertion. A one-character backspace over a mention's last character removes the whole
 * mention through the editor. A standalone '@' records atPosition and notifies the trigger
 * listener. mentionPerson inserts "@name " or completes the text after a typed '@'. ignoreChanges
 * is set around the watcher's own editor calls so the callbacks they cause are not applied twice.
 * A trigger listener must be set before any standalone '@' is typed.
 */
package app.mention;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.zenrimex.cyvabex.model.Person;

import app.util2.MtcUserUtils;

import java.util.List;

public class MentionWatcher implements TextWatcher {
    public MentionEditor editor;
    public final AtBlockManager blocks = new AtBlockManager();
    public String lastText;
    public int atPosition = -1;
    public int cursor;
    public int changeStart;
    public int changeBefore;
    public int changeAfter;
    public boolean ignoreChanges = false;
    public AtTriggerListener triggerListener;

    // Calculates changes and apply them.
    @Override
    public void afterTextChanged(Editable s) {
        // An unchanged text skips processing, so stale change fields are not applied again.
        if (TextUtils.equals(s, lastText)) {
            return;
        }
        lastText = s.toString();
        // A replacement reports both counts at the same start; the deletion is applied before the
        // insertion.
        if (changeBefore > 0) {
            applyChange(s, changeStart, changeBefore, true);
        }
        if (changeAfter > 0) {
            applyChange(s, changeStart, changeAfter, false);
        }
    }

    public final void applyChange(Editable s, int start, int length, boolean isDelete) {
        // cursor is updated even while ignoring changes, so it follows the watcher's own
        // insertions. mentionPerson falls back to it.
        cursor = isDelete ? start : start + length;
        if (ignoreChanges) return;
        if (isDelete) {
            // Converts to the exclusive-end convention that AtBlock.removeText expects.
            int position = start + length;
            if (tryDeleteMention(position, length)) {
                return;
            }
            blocks.removeText(position, length);
        } else if (length > 0) {
            // Skips an insertion whose reported range runs past the current text.
            if (s.length() < start + length) {
                return;
            }
            CharSequence textToInsert = s.subSequence(start, start + length);
            if (TextUtils.isEmpty(textToInsert)) {
                return;
            }
            blocks.insertText(start, textToInsert.toString());
            // Only a single inserted '@' can trigger; pasted text that contains '@' does not.
            if (!"@".contentEquals(textToInsert)) {
                return;
            }
            if (start == 0) {
                atPosition = 0;
                triggerListener.onAtTyped();
                return;
            }
            char prevChar = s.charAt(start - 1);
            // An ASCII letter or digit before the '@', as in "ab@", marks it as part of a word, so
            // no mention is started.
            boolean nameChar = prevChar >= '0' && prevChar <= '9'
                    || prevChar >= 'a' && prevChar <= 'z'
                    || prevChar >= 'A' && prevChar <= 'Z';
            if (nameChar) {
                return;
            }
            atPosition = start;
            triggerListener.onAtTyped();
        }
    }

    public final boolean tryDeleteMention(int position, int length) {
        // Only single-character deletions, such as a backspace, can remove a whole mention.
        if (length != 1) {
            return false;
        }
        AtBlock.AtSegment segment = blocks.findSegmentEndingAt(position);
        if (segment == null) {
            return false;
        }
        // Trace: "xxx@Ann yy" with segment [3,7], backspace at the space gives position 8 and
        // mentionLength 5. The editor removes the 4 remaining characters from 3, and
        // removeText(8,5) shifts later segments left by all 5.
        int mentionLength = position - segment.start;
        if (editor != null) {
            // Suppresses the watcher's handling of the edit events that removeRange causes.
            ignoreChanges = true;
            editor.removeRange(segment.start, mentionLength - 1);
            ignoreChanges = false;
        }
        blocks.removeText(position, mentionLength);
        return true;
    }

    public List getSegments() {
        return blocks.getSegments();
    }

    public void mentionPerson(Person person, int position) {
        String displayName = person.getDisplayName();
        // A uid that isReservedDashId rejects is shown by its member note rather than its display
        // name.
        if (!MtcUserUtils.isReservedDashId(person.getUid())) {
            displayName = person.getMemberNote();
        }
        String text = displayName;
        boolean isInsert = true;
        if (position < 0) {
            // lastText must already be set by afterTextChanged before a call with a negative
            // position.
            String currentText = lastText.toString();
            // Reuses a typed '@' only if atPosition is still inside the text, still holds '@', and
            // no mention already starts there.
            boolean hasCheck = atPosition >= 0 && atPosition < currentText.length() && "@".equals(currentText.substring(atPosition, atPosition + 1)) && blocks.findSegmentStartingAt(atPosition) == null;

            if (hasCheck) {
                // Inserts just after the existing '@'. isInsert false stops a second '@' being
                // added.
                position = atPosition + 1;
                isInsert = false;
            } else {
                position = cursor;
            }
        }
        insertMentionText(person.getUid(), text, position, isInsert);
    }

    public final void insertMentionText(String userId, String name, int cursor, boolean isInsert) {
        String textToInsert = (isInsert ? "@" : "") + name + " ";
        if (editor != null) {
            ignoreChanges = true;
            editor.insertText(textToInsert, cursor, textToInsert.length());
            ignoreChanges = false;
        }
        // Shifts the existing segments before the new one is added, so the new segment is not
        // moved by its own insertion.
        blocks.insertText(cursor, textToInsert);
        // When completing a typed '@', the segment starts at that '@'. Example: '@' at 5, cursor
        // 6, inserting "Ann " records [5,9], which covers "@Ann ".
        int segmentPosition = !isInsert ? cursor - 1 : cursor;
        blocks.addSegment(userId, name, segmentPosition);
    }

    public boolean hasMentions() {
        return blocks.hasUnbrokenSegments();
    }

    public void reset() {
        blocks.clear();
        ignoreChanges = false;
        cursor = 0;
        atPosition = -1;
    }

    public void setTriggerListener(AtTriggerListener triggerCallback) {
        this.triggerListener = triggerCallback;
    }

    /** The panel whose text the watcher edits, under the name that the chat screen calls. */
    public void attach(MentionEditor editor) {
        setEditor(editor);
    }

    public void setListener(AtTriggerListener listener) {
        setTriggerListener(listener);
    }

    public void setEditor(MentionEditor editor) {
        this.editor = editor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only records the change; afterTextChanged does the work once the text has been updated.
        changeStart = start;
        changeBefore = before;
        changeAfter = count;
    }
}
