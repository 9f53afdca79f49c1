/*
 * Shows a reminder card whose three texts all come from one ReminderAction, looked up by the name
 * stored as the log's content.
 */
package app.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.ChatSupportFragment;

import reminder.ReminderAction;
import reminder.ReminderActions;

import app.res.ViewIds;

import java.util.Objects;

import org.json.JSONException;

public class CallLogSummaryHolder extends ChatMessageViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView timeView2;

    public CallLogSummaryHolder(View itemView, int viewType, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(itemView, viewType, fragment, recyclerView);
        titleView = itemView.findViewById(ViewIds.reminderTitle);
        subtitleView = itemView.findViewById(ViewIds.reminderSubtitle);
        timeView2 = itemView.findViewById(ViewIds.reminderTime);
    }

    @Override
    public void bind(CallLog log, boolean isSendingLast) throws JSONException {
        super.bind(log, isSendingLast);
        // An unknown name gives null from the lookup, which becomes a NullPointerException here,
        // before any of the three views is changed.
        final ReminderAction action = Objects.requireNonNull(ReminderActions.getByName(log.getContent()));
        // Each text is resolved with the current context, so it follows the active locale and
        // resources.
        titleView.setText(action.getButtonText(getContext2()));
        subtitleView.setText(action.getDescription(getContext2()));
        timeView2.setText(action.getTitle(getContext2()));
    }
}
