/*
 * Renders a chat bubble that joins several call-log messages into one text block, and for some
 * logs also queues them for chat history sync. bind first lets the base holder set up the common
 * parts. It then parses the log's JSON content and writes each listed message as sender name,
 * separator and plain text. Last, it starts a fire-and-forget sync when the conditions hold.
 */
package app.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogKt;
import com.zenrimex.cyvabex.im.ChatSupportFragment;

import app.calllog2.SystemMessageSpans;

import app.group.ChatHistorySync;

import app.res.StringIds;

import app.util2.StoreChannel;

import java.util.List;

import app.res.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogChatHolder extends ChatMessageViewHolder {

    public final TextView chatView;

    public CallLogChatHolder(View itemView, int layoutId, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(itemView, layoutId, fragment, recyclerView);
        chatView = itemView.findViewById(ViewIds.chatListText);
    }

    @Override
    public void bind(CallLog log, boolean isSendingLast) throws JSONException {
        super.bind(log, isSendingLast);
        // This constructor and getJSONArray below both throw JSONException on malformed content or
        // a missing "chatList" key, and bind passes it on to its caller.
        final JSONObject jsonObj = new JSONObject(log.getContent());
        StringBuilder sb = new StringBuilder();
        final List<CallLog> items = CallLogKt.parseMessages(jsonObj.getJSONArray("chatList"), 4);
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            final CallLog item = items.get(i);
            sb.append(item.getSenderName() + getContext2().getString(StringIds.senderNameSeparator));
            sb.append(SystemMessageSpans.getCallLogPlainText(getContext2(), item));
            // Newlines go only between entries, so three items give two line breaks and none at
            // the end; an empty list leaves the view with empty text.
            if (i < size - 1) {
                sb.append("\n");
            }
        }
        chatView.setText(sb.toString());

        // Chat history sync
        if (StoreChannel.isKidsMode() && log.getParentalControl() == 1) {
            // The containsLog check skips logs the sync already holds. onErrorReturnItem turns a
            // failed sync into a false value, so no error reaches the handler-less subscribe().
            if (!ChatHistorySync.INSTANCE.containsLog(log)) {
                ChatHistorySync.INSTANCE.syncCallLog(log).onErrorReturnItem(Boolean.FALSE).subscribe();
            }
        }
    }
}
