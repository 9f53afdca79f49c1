/*
 * Immutable event with a message id and notify flag; the chat history adapter posts one per bound
 * row.
 */
package app.calllog.playback;

public final class ReadState {

    public final int messageId;
    public final boolean notify;

    public ReadState(int messageId, boolean notify) {
        this.messageId = messageId;
        this.notify = notify;
    }

    public final int getMessageId() {
        return messageId;
    }

    public final boolean isNotify() {
        return notify;
    }
}
