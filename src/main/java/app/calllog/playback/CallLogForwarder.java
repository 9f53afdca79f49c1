/*
 * Forwards existing chat messages to other people, either one message at a time or as one bundled
 * chat-history message. forwardLog dispatches on the message type to a per-type method. Each of
 * those builds a fresh log addressed to the target person with CallLog.createFromPerson and hands
 * it to one of MessageSender's send methods. forwardOther flattens calls, mentions and unknown
 * types into plain text and drops their user data. forwardChatLogs instead serializes several
 * logs, oldest first, into one JSON object under "chatList" and sends that same string to every
 * recipient as a "ChatHistory" message.
 */
package app.calllog.playback;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogKt;
import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.model.Person;

import account.ImMessageSender;
import app.analytics.events.ImTracker;
import app.calllog2.SystemMessageSpans;
import app.group.MessageSender;
import app.group2.ROFileUrlUtilsKt;
import app.res.StringIds;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;

import kotlin.collections.CollectionsKt;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CallLogForwarder {

    /**
     * Each person gets a separate copy through the type switch. The tracking event fires once per
     * call, after all sends, and only when the source log's uid is a special system id. Types with
     * no case here, including "Text" and the call types, go to forwardOther.
     */
    public static void forwardLog(List<Person> persons, CallLog log) {
        for (Person person : persons) {
            switch (log.getType()) {
                default:
                    forwardOther(person, log);
                    break;
                case "Photo":
                    forwardPhoto(person, log);
                    break;
                case "Voice":
                    forwardVoice(person, log);
                    break;
                case "Movie":
                    forwardMovie(person, log);
                    break;
                case "Link":
                    forwardLink(person, log);
                    break;
                case "Location":
                    forwardLocation(person, log);
                    break;
                case "NameCard":
                    forwardNameCard(person, log);
                    break;
                case "ChatHistory":
                    forwardChatHistory(person, log);
                    break;
            }
        }
        if (MtcUserUtils.isSpecialSystemId(log.getUid())) {
            ImTracker.imForwardSuccess(log);
        }
    }

    public static void forwardMovie(Person person, CallLog log) {
        MessageSender.sendVideo(CallLog.createFromPerson(person, "Movie", log.getContent()));
    }

    public static void forwardVoice(Person person, CallLog log) {
        MessageSender.sendVoice(CallLog.createFromPerson(person, "Voice", log.getContent()));
    }

    public static void forwardPhoto(Person person, CallLog log) {
        MessageSender.sendPhoto(CallLog.createFromPerson(person, "Photo", log.getContent()));
    }

    public static void forwardLink(Person person, CallLog log) {
        MessageSender.sendAndFinish(CallLog.createFromPerson(person, "Link", log.getContent()));
    }

    public static void forwardLocation(Person person, CallLog log) {
        MessageSender.sendAndFinish(CallLog.createFromPerson(person, "Location", log.getContent()));
    }

    public static void forwardNameCard(Person person, CallLog log) {
        MessageSender.sendAndFinish(CallLogKt.createNameCardLog(person, MessageSender.parsePersonJson(log.getContent())));
    }

    public static void forwardChatHistory(Person person, CallLog log) {
        CallLog cloneLog = CallLog.createFromPerson(person, "ChatHistory", log.getContent());
        // If building the payload throws JSONException, the exception is dropped and the clone is
        // sent with the source log's content unchanged.
        try {
            String payload = ImMessageSender.buildPayload(cloneLog);
            cloneLog.setContent(payload);
        } catch (JSONException e) {
        }
        MessageSender.sendAndFinish(cloneLog);
    }

    /**
     * Plain kinds such as "Text", "Gif" or "Doodle" keep their type, content and user data.
     * Mentions become "Text" with no user data, and calls become a one-line text. Any other type
     * becomes "Text" with no user data, and its content is replaced by rendered plain text unless
     * the type starts with "Text.".
     */
    public static void forwardOther(Person person, CallLog log) {
        String msgContent = log.getContent();
        String type = log.getType();
        String uid = log.getUserData();
        switch (log.getType()) {
            default:
                // Types starting with "Text." already carry readable content, so only the other
                // unknown types are rendered through SystemMessageSpans.
                if (!log.getType().startsWith("Text.")) {
                    msgContent = SystemMessageSpans.getCallLogPlainText(JTApp.context, log);
                }
                type = "Text";
                uid = null;
                break;
            case "Text":
            case "Gif":
            case "GroupShare":
            case "Sticker":
            case "ConfSchedule":
            case "Doodle":
                break;
            // Mentions are sent as plain "Text" with the user data cleared, so the mention data is
            // not forwarded.
            case "At":
            case "AtAll":
            case "AtSelf":
                type = "Text";
                uid = null;
                break;
            // call
            case "AudioCall":
            case "MinCall":
            case "VideoCall":
                String callName;
                if ("MinCall".equals(log.getType())) {
                    callName = JTApp.context.getString(StringIds.call_type_min);
                } else if ("VideoCall".equals(log.getType())) {
                    callName = JTApp.context.getString(StringIds.call_type_video);
                } else {
                    callName = JTApp.context.getString(StringIds.call_type_audio);
                }
                // The call line is the localized label for the call kind, wrapped by
                // message_label_format, then one space, then the preview text of the call log. For
                // a "VideoCall" it is the formatted video label followed by SystemMessageSpans'
                // preview.
                msgContent = new StringBuilder(JTApp.context.getString(StringIds.message_label_format, callName))
                        .append(" ")
                        .append(SystemMessageSpans.getPreviewText(JTApp.context, log)).toString();
                type = "Text";
                uid = null;
                break;
        }
        // The reply field is removed from the new copy, so it carries no reply reference from the
        // source conversation.
        CallLog newCallLog = CallLog.createFromPerson(person, type, msgContent).setUserData(uid);
        CallLogKt.removeReplyField(newCallLog);
        MessageSender.sendOtherType(newCallLog);
    }

    /**
     * Builds one JSON entry per log with the sender uid, display name and timestamp plus a body
     * chosen by type, then strips "reply" from each entry's user data. Any Throwable, including
     * the checked JSONException from org.json, is rethrown unchecked through sneakyThrow. Sending
     * starts only after the whole content is built, so a failure while building sends nothing.
     */
    public static void forwardChatLogs(List<Person> persons, CallLog... logs) {
        try {
            JSONArray jsonarray = new JSONArray();
            // Logs are sorted by ascending timestamp, so entry order does not depend on argument
            // order: logs at 300, 100 and 200 become 100, 200, 300.
            for (CallLog log : CollectionsKt.sortedBy(Arrays.asList(logs), CallLog::getTimestamp)) {
                JSONObject jsonobject = new JSONObject()
                        .put("MtcImSenderUidKey", log.getSenderUid())
                        .put("MtcImDisplayNameKey", log.getSenderName())
                        .put("MtcImTimeKey", log.getTimestamp());

                // Calls become text entries built the same way as in forwardOther.
                if ("AudioCall".equals(log.getType())
                        || "VideoCall".equals(log.getType())
                        || "MinCall".equals(log.getType())) {
                    StringBuilder sb = new StringBuilder();
                    String callName;
                    if ("MinCall".equals(log.getType())) {
                        callName = JTApp.context.getString(StringIds.call_type_min);
                    } else if ("VideoCall".equals(log.getType())) {
                        callName = JTApp.context.getString(StringIds.call_type_video);
                    } else {
                        callName = JTApp.context.getString(StringIds.call_type_audio);
                    }
                    String msgContent = sb.append(JTApp.context.getString(StringIds.message_label_format, callName))
                            .append(" ")
                            .append(SystemMessageSpans.getPreviewText(JTApp.context, log)).toString();
                    jsonobject.put("MtcImMsgTypeKey", "IM_MSG_TEXT")
                            .put("MtcImTextKey", msgContent);
                } else if ("Doodle".equals(log.getType())) {
                    jsonobject.put("MtcImMsgTypeKey", "IM_MSG_TEXT")
                            .put("MtcImTextKey", log.getContent());
                    // The doodle's user data is parsed as ROFileUrl. When parsing yields null, the
                    // entry has no user data key at all.
                    ROFileUrl roFileUrl = JsonParser.parse(log.getUserData(), ROFileUrl.class);
                    if (roFileUrl != null) {
                        jsonobject.put("MtcImUserDataKey", ROFileUrlUtilsKt.toJsonFiltered(roFileUrl, true));
                    }
                } else if ("Gif".equals(log.getType()) || "Sticker".equals(log.getType())
                        || "ConfSchedule".equals(log.getType())
                        || "GroupShare".equals(log.getType())
                        || log.getType().startsWith("Text.")) {
                    jsonobject.put("MtcImMsgTypeKey", "IM_MSG_TEXT")
                            .put("MtcImTextKey", log.getContent())
                            .put("MtcImUserDataKey", log.getUserData());
                } else if ("Location".equals(log.getType()) || "Photo".equals(log.getType())
                        || "Movie".equals(log.getType()) || "Link".equals(log.getType())
                        || "NameCard".equals(log.getType())) {
                    // These kinds travel as info entries: the info type is the log type and the
                    // content is the payload built by ImMessageSender.
                    jsonobject.put("MtcImMsgTypeKey", "IM_MSG_INFO")
                            .put("MtcImInfoTypeKey", log.getType())
                            .put("MtcImInfoContentKey", ImMessageSender.buildPayload(log));
                } else if ("ChatHistory".equals(log.getType())) {
                    // A nested history is kept as an info entry only when its item count is
                    // nonzero and at most one. An empty history, or one with, say, 3 items,
                    // becomes the chat-history label text instead.
                    if (CallLogKt.countChatItems(log) != 0 && CallLogKt.countChatItemsOrThrow(log) <= 1) {
                        jsonobject.put("MtcImMsgTypeKey", "IM_MSG_INFO")
                                .put("MtcImInfoTypeKey", log.getType())
                                .put("MtcImInfoContentKey", ImMessageSender.buildPayload(log));
                    } else {
                        jsonobject.put("MtcImMsgTypeKey", "IM_MSG_TEXT")
                                .put("MtcImTextKey", JTApp.context.getString(StringIds.message_label_format, JTApp.context.getString(StringIds.chat_history)));
                    }
                } else {
                    // Any other type, plain "Text" and mentions among them, is stored as the plain
                    // text that SystemMessageSpans renders for it.
                    jsonobject.put("MtcImMsgTypeKey", "IM_MSG_TEXT")
                            .put("MtcImTextKey", SystemMessageSpans.getCallLogPlainText(JTApp.context, log));
                }
                // optString returns an empty string when the key is absent, and that skips the
                // stripping. If the stored user data does not parse as a JSON object, the
                // exception is ignored and the entry keeps its user data unchanged.
                String replyContent = jsonobject.optString("MtcImUserDataKey");
                if (!TextUtils.isEmpty(replyContent)) {
                    try {
                        JSONObject replyProperties = new JSONObject(replyContent);
                        replyProperties.remove("reply");
                        jsonobject.put("MtcImUserDataKey", replyProperties.toString());
                    } catch (Throwable ignore) {

                    }
                }
                jsonarray.put(jsonobject);
            }
            JSONObject result = new JSONObject();
            result.put("chatList", jsonarray);
            String content = result.toString();
            // Only the size is logged, grouped in US style, so 12345 characters print as "12,345".
            LogUtil.debug("ForwardManager", "Forward chat history length=" +
                    NumberFormat.getInstance(Locale.US).format(content.length()));

            // Every recipient receives the identical content string.
            for (Person person : persons) {
                MessageSender.sendAndFinish(CallLog.createFromPerson(person, "ChatHistory", content));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
