/*
 * Builds the display text for a conference call log entry. The log's JSON content is parsed into a
 * ConfContentInfo, and the string resource is chosen from its end key, its video flag, the sender
 * and whether it includes the current user.
 */
package app.callui.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import json.JsonParser;
import app.res.StringIds;

public abstract class CallLogText {

    public static String getConfContentText(Context context, CallLog callLog) {
        // A null parse result falls through to the empty string below, so callers get "" rather
        // than null for content that cannot be parsed.
        ConfContentInfo confContentInfo = JsonParser.fromJson(callLog.getContent(), ConfContentInfo.class);
        if (confContentInfo != null) {
            return buildConfContentText(context, callLog.getSenderUid(), callLog.getSenderName(), confContentInfo);
        }
        return "";
    }

    public static String buildConfContentText(Context context, String senderUid, String senderName, ConfContentInfo confContentInfo) {
        // The end key wins over every other check, and its strings take no sender name.
        if ("confEnd".equals(confContentInfo.getMtcConfInfoContentKey())) {
            return context.getString(confContentInfo.isConfVideo() ? StringIds.conf_video_end : StringIds.conf_audio_end);
        }
        // The current user's own entries, and conferences that do not include the user, share the
        // plain info text. Only someone else's conference that includes the user gets the
        // include_me text.
        if (TextUtils.equals(senderUid, JTProfileManager.getInstance().getUserId()) || !confContentInfo.includeMyself()) {
            return context.getString(confContentInfo.isConfVideo() ? StringIds.conf_video_info : StringIds.conf_audio_info, senderName);
        }
        return context.getString(confContentInfo.isConfVideo() ? StringIds.conf_video_include_me : StringIds.conf_audio_include_me, senderName);
    }
}
