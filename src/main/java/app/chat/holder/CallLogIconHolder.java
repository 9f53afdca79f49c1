/*
 * Shows a system-style call-log row as an icon with one line of preview text. After the base
 * holder binds the shared parts, SystemMessageSpans works out both the icon and the text from the
 * same log.
 */
package app.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.ChatSupportFragment;

import app.calllog2.SystemMessageSpans;

import app.res.ViewIds;

import org.json.JSONException;

public class CallLogIconHolder extends ChatMessageViewHolder {

    public final AppCompatImageView iconView;
    public final TextView textView;

    public CallLogIconHolder(View itemView, int layoutId, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(itemView, layoutId, fragment, recyclerView);
        iconView = itemView.findViewById(ViewIds.callLogIcon);
        textView = itemView.findViewById(ViewIds.contentText);
    }

    @Override
    public void bind(CallLog log, boolean isLastSendingCallLog) throws JSONException {
        super.bind(log, isLastSendingCallLog);
        // Both are set on every bind, so a recycled holder never keeps the previous log's icon or
        // text.
        iconView.setImageDrawable(SystemMessageSpans.getCallLogIcon(getContext2(), log));
        textView.setText(SystemMessageSpans.getPreviewText(getContext2(), log));
    }
}
