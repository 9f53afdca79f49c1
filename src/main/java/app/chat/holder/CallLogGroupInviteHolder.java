/*
 * Binds a group or family invitation card with avatar, group name, member count and a status
 * label. The log type decides where the invite info is read from and which label and status icon
 * appear. The rest of bind is shared by both cases.
 */
package app.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.view.AvatarView;

import json.JsonParser;

import app.res.PluralIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.Objects;

import org.json.JSONException;

public class CallLogGroupInviteHolder extends ChatMessageViewHolder {

    public final AvatarView avatarView2;
    public final TextView titleView;
    public final TextView countView;
    public final TextView statusView;

    public CallLogGroupInviteHolder(View itemView, int layoutId, ChatSupportFragment fragment, RecyclerView recyclerView) {
        super(itemView, layoutId, fragment, recyclerView);
        avatarView2 = itemView.findViewById(ViewIds.groupAvatar);
        titleView = itemView.findViewById(ViewIds.groupName);
        countView = itemView.findViewById(ViewIds.groupMemberCount);
        statusView = itemView.findViewById(ViewIds.groupInviteStatus);
    }

    @Override
    public void bind(CallLog log, boolean isLastSendingCallLog) throws JSONException {
        super.bind(log, isLastSendingCallLog);

        final ServerGroupInviteInfo info;
        // Shared groups carry their info in the user data and show the status icon; any other type
        // reads it from the content and hides the icon.
        if ("GroupShare".equals(log.getType())) {
            statusView.setText(getContext2().getString(StringIds.groupShareLabel));
            info = JsonParser.fromJson(log.getUserData(), ServerGroupInviteInfo.class);
            // A parse that yields null fails here with a NullPointerException instead of later
            // inside the shared code.
            Objects.requireNonNull(info);
            // Status icon
            if (statusIcon != null) {
                statusIcon.setVisibility(View.VISIBLE);
            }
        } else {
            info = JsonParser.fromJson(log.getContent(), ServerGroupInviteInfo.class);
            Objects.requireNonNull(info);
            statusView.setText(getContext2().getString("family".equals(info.getCategory())
                    ? StringIds.familyInviteLabel
                    : StringIds.groupInviteLabel));
            // Status icon
            if (statusIcon != null) {
                statusIcon.setVisibility(View.GONE);
            }
        }

        avatarView2.setGroup(info.getServerGroupCopy());
        titleView.setText(info.getGroupName());
        final boolean isFamilyGroup = "family".equals(info.getCategory());
        // The count is passed twice, once to pick the plural form and once as the format argument.
        // In English a count of 1 picks the singular text with "1" filled in.
        countView.setText(getContext2().getResources()
                .getQuantityString(isFamilyGroup ? PluralIds.familyMemberCount : PluralIds.groupMemberCount,
                        info.getCount(),
                        info.getCount()));
    }
}
