/*
 * Pairs a call log with the chat view holder showing it and a selected flag, all fixed at
 * construction; the holder is reachable only through its public field.
 */
package app.calllog.playback;

import com.zenrimex.cyvabex.calllog.CallLog;

import app.chat.holder.ChatMessageViewHolder;

public class CallLogItem {

    public final CallLog callLog;
    public final ChatMessageViewHolder holder;
    public final boolean selected;

    public CallLogItem(CallLog callLog, ChatMessageViewHolder holder, boolean selected) {
        this.callLog = callLog;
        this.holder = holder;
        this.selected = selected;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public boolean isSelected() {
        return selected;
    }
}
