package reminder;

import guide.GuideMessage;

/**
 * The block-strangers tip that StrangerChecks files into the chat list once: a guide message whose
 * content names the stranger reminder, so the row shows that reminder's text and opens its screen.
 * A guide message has no server message id.
 */
public class FriendSyncReminder implements GuideMessage {

    @Override
    public int getMsgId() {
        return -1;
    }

    @Override
    public String getContent() {
        return new StrangerReminderAction().getName();
    }
}
