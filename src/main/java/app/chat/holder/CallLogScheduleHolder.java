/*
 * Shows a scheduled-conference invitation. The title names the chairman and the app, and
 * ConfScheduleUtils builds the detail text from the schedule info parsed out of the log's user
 * data.
 */
package app.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils;
import com.zenrimex.cyvabex.im.ChatSupportFragment;

import json.JsonParser;

import app.res.StringIds;

import app.res.ViewIds;

import app.system.MtcDelegate;

import java.util.Objects;

import org.json.JSONException;

public class CallLogScheduleHolder extends ChatMessageViewHolder {

    public final TextView titleView;
    public final TextView detailView;

    public CallLogScheduleHolder(View itemView, int layoutId, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(itemView, layoutId, fragment, recyclerView);
        titleView = itemView.findViewById(ViewIds.scheduleTitle);
        detailView = itemView.findViewById(ViewIds.contentText);
    }

    @Override
    public void bind(CallLog log, boolean isSendingLast) throws JSONException {
        super.bind(log, isSendingLast);
        final ImConfScheduleInfo scheduleInfo = JsonParser.fromJson(log.getUserData(), ImConfScheduleInfo.class);
        // User data that does not parse stops bind here with a NullPointerException, before either
        // view is changed.
        Objects.requireNonNull(scheduleInfo);
        // The string resource takes two format arguments in this order: the chairman's name, then
        // the app name from MtcDelegate.
        titleView.setText(getContext2().getString(StringIds.confScheduleTitle,
                scheduleInfo.getChairmanName(),
                MtcDelegate.getAppName(getContext2())));
        detailView.setText(ConfScheduleUtils.buildDetailText(getContext2(), scheduleInfo));
    }
}
