/*
 * Turns call-log entries and group-system records into display text for conversation lists and
 * message bubbles. The outputs are plain strings for call status, durations and relative
 * timestamps, and SpannableStringBuilders whose ClickableSpans pass a Person back through
 * OnPersonClickListener. getCallLogText is the central dispatcher. It checks reactions first, then
 * group-name changes, then group-info types, then reply headers, then routes on the message type
 * string; the conversation preview helpers build on its result. The group builders parse JSON
 * userData into GroupMemberInfo or JSONObject and join names with ", ". They format a string
 * resource, then find each name by formatting the same resource with "@"/"&" markers to learn
 * where a placeholder lands. The class keeps no fields; the only outside state read is the current
 * user id from JTProfileManager and server time from TimestampSync.
 */
package app.calllog2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import app.callui.util.CallLogText;
import kotlin.collections.CollectionsKt;
import app.conf2.DiscoverConfLog;
import json.JsonParser;
import app.mention.AtRange;
import parentalcontrol.ParentalControlUserDataKt;
import reminder.ReminderAction;
import reminder.ReminderActions;
import app.res.R;
import app.system.MtcDelegate;
import jd.TimestampSync;
import app.util2.DensityUtils;
import app.util2.DrawableUtils;
import app.util2.MtcUserUtils;

import com.zenrimex.cyvabex.bean.AtInfo;
import com.zenrimex.cyvabex.bean.GroupMemberInfo;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogKt;
import com.zenrimex.cyvabex.im.IMUtils;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.sensitivity.JTIMParentalControlUserDataBean;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract holder for static helpers only, with no instances and no fields. Every result depends
 * on the arguments plus the current user id and the synced server time read at call time.
 */
public abstract class SystemMessageSpans {
    /**
     * Callback for taps on the names and suffixes made clickable below. It is only invoked from a
     * span's onClick, so the builders store it without looking at it. buildGroupNameChangedText is
     * the one builder that checks for null, and it then returns plain text without spans.
     */
    public interface OnPersonClickListener {
        void onPersonClick(Person person);
    }

    /**
     * Maps a numeric status code to localized text. Codes with no case (for example 0, 6 to 9 or
     * 12) return null, so each caller chooses its own fallback, as getCallDescription does with
     * two different strings. Codes 10 and 11 share the failed text.
     */
    public static String getCallStatusText(Context context, int state) {
        String text = null;
        switch (state) {
            case 1:
                text = context.getString(R.string.callStatusOk);
                break;
            case 2:
                text = context.getString(R.string.callStatusRejected);
                break;
            case 3:
                text = context.getString(R.string.callStatusBusy);
                break;
            case 4:
                // The other-device template takes the app name as its format argument, inserted
                // with String.format rather than getString's format arguments.
                text = String.format(context.getString(R.string.callStatusOtherDevice), MtcDelegate.getAppName(context));
                break;
            case 5:
                text = context.getString(R.string.callStatusCancelled);
                break;
            case 10:
            case 11:
                text = context.getString(R.string.callStatusFailed);
                break;
            case 13:
                // The forwarded template is filled with the forwardTarget string resource, not
                // with any value from the caller.
                text = context.getString(R.string.callStatusForwarded, context.getString(R.string.forwardTarget));
                break;
            case 14:
                text = context.getString(R.string.callStatusEnded);
                break;
            case 15:
                text = context.getString(R.string.callStatusTimeout);
                break;
            case 16:
                text = context.getString(R.string.callStatusUnreachable);
                break;
            case 17:
                text = context.getString(R.string.callStatusBlocked);
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Boxed-Boolean predicate used by getCallLogText's Kotlin filter to drop reaction-status
     * entries from a reply's referenced messages.
     */
    public static Boolean isNotCallLog(CallLog callLog) {
        return !CallLogKt.isReactionStatusLog(callLog);
    }

    /**
     * Orders two logs by timestamp, ascending. Long.compare avoids the overflow that subtracting
     * two large longs could cause. Used with minWithOrNull, so the earliest message wins.
     */
    public static int compareCallLogTime(CallLog callLog1, CallLog callLog2) {
        return Long.compare(callLog1.getTimestamp(), callLog2.getTimestamp());
    }


    /**
     * Parses data as a JSON object and reports whether infoType is exactly "At". A missing
     * infoType defaults to "Text" and gives false. Empty input returns false before parsing, and
     * any parse exception also returns false instead of propagating. Example: {"infoType":"At"}
     * gives true; {"infoType":"at"} gives false because equals is case-sensitive.
     */
    public static boolean isAtMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        boolean isAt = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if ("At".equals(jsonObject.optString("infoType", "Text"))) {
                isAt = true;
            }
        } catch (Exception e) {
            return false;

        }
        return isAt;
    }

    /**
     * Joins prefix and the viewProfileSuffix resource with one space, and makes only the suffix
     * clickable, reporting the given person. Example: prefix "Alice" and a 7-char suffix give a
     * 13-char string; start = 13 - 7 = 6, so the span covers indices 6 to 13.
     */
    public static CharSequence buildTextWithClickableSuffix(Context context, String prefix, Person person, OnPersonClickListener personClickListener) {
        String suffix = context.getString(R.string.viewProfileSuffix);
        String fullString = prefix + " " + suffix;
        int start = fullString.length() - suffix.length();
        int end = fullString.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(fullString);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                personClickListener.onPersonClick(person);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Alias that forwards unchanged to formatRelativeTime.
     */
    public static String formatTime(Context context, long timestamp, boolean showTime) {
        return formatRelativeTime(context, timestamp, showTime);
    }

    public static String formatRelativeTime(Context context, long timestamp, boolean showTime) {
        // "now" comes from the server-synced clock, so timestamps are compared against server time
        // rather than the device clock; diff is negative for past timestamps.
        long now = TimestampSync.INSTANCE.getServerTime2();
        long diff = timestamp - now;
        Calendar nowc = Calendar.getInstance();
        nowc.setTimeInMillis(now);
        if (diff <= 0) {
            // Adds the milliseconds elapsed since local midnight (hours, minutes, seconds only) to
            // diff. A result of 0 or more means the timestamp falls today. Example: at 10:00 the
            // elapsed time is 36,000,000; a timestamp 12 hours back has diff -43,200,000, giving
            // -7,200,000, which lands in the one-day branch below.
            long deltaFromMidnight = diff + (nowc.get(Calendar.HOUR_OF_DAY) * 3600000L + nowc.get(Calendar.MINUTE) * 60000L + nowc.get(Calendar.SECOND) * 1000L);
            int flags;
            if (deltaFromMidnight >= 0) {
                flags = DateUtils.FORMAT_SHOW_TIME;
            } else if (deltaFromMidnight >= -86400000L) {
                if (showTime) {
                    return (String) DateUtils.getRelativeDateTimeString(context, timestamp, DateUtils.DAY_IN_MILLIS, now, DateUtils.FORMAT_SHOW_TIME);
                } else {
                    return (String) DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE);
                }
            } else if (deltaFromMidnight >= -518400000L) {
                flags = DateUtils.FORMAT_SHOW_WEEKDAY;
            } else {
                flags = DateUtils.FORMAT_SHOW_DATE;
            }
            // Adds the clock time to whichever date-level flag was chosen. For today's entries
            // this is a no-op because FORMAT_SHOW_TIME is already set.
            if (showTime) {
                flags |= DateUtils.FORMAT_SHOW_TIME;
            }
            return DateUtils.formatDateTime(context, timestamp, flags);
        } else {
            // Future timestamps, which occur when the server clock is behind the entry, compare
            // calendar year and day-of-year. The same day shows only the time, and any other day
            // only the date; showTime is ignored on this path.
            int flags;
            Calendar targetc = Calendar.getInstance();
            targetc.setTimeInMillis(timestamp);
            if (targetc.get(Calendar.YEAR) == nowc.get(Calendar.YEAR) && targetc.get(Calendar.DAY_OF_YEAR) == nowc.get(Calendar.DAY_OF_YEAR)) {
                flags = DateUtils.FORMAT_SHOW_TIME;
            } else {
                flags = DateUtils.FORMAT_SHOW_DATE;
            }
            return DateUtils.formatDateTime(context, timestamp, flags);
        }
    }

    /**
     * Reads owner data from userData JSON. When UserUri equals the current user id, it returns the
     * plain newOwnerIsSelf string. Any other UserUri gets a clickable name through
     * buildPersonClickText. Without UserUri, the name comes from newGroupOwnerName and the result
     * is plain text. A JSON parse failure leaves displayName empty and formats newGroupOwner with
     * "".
     */
    public static CharSequence buildUserJoinedText(Context context, String userData, OnPersonClickListener personClickListener) {
        String displayName = "";
        try {
            JSONObject jsonObject = new JSONObject(userData);
            if (jsonObject.has("UserUri")) {
                String userUri = jsonObject.optString("UserUri");
                if (TextUtils.equals(JTProfileManager.getInstance().getUserId(), userUri)) {
                    return context.getString(R.string.newOwnerIsSelf);
                }
                displayName = jsonObject.optString("DisplayName");
                Person owner = Person.create(null, userUri, displayName);
                return buildPersonClickText(context, owner, R.string.newGroupOwner, personClickListener);
            } else {
                displayName = jsonObject.optString("newGroupOwnerName");
            }
        } catch (JSONException ignored) {
        }
        return context.getString(R.string.newGroupOwner, displayName);
    }

    /**
     * optBoolean yields false when the key is missing or not a boolean-like value, and a parse
     * failure also leaves the result false.
     */
    public static boolean isInvitationApprovalEnabled(String userData) {
        boolean invitationApprovalEnable = false;
        try {
            JSONObject object = new JSONObject(userData);
            invitationApprovalEnable = object.optBoolean("invitationApprovalEnable");
        } catch (JSONException e) {
        }

        return invitationApprovalEnable;
    }

    /**
     * Chooses the on or off string from the flag parsed by isInvitationApprovalEnabled.
     */
    public static String getInvitationApprovalText(Context context, String userData) {
        return context.getString(isInvitationApprovalEnabled(userData) ? R.string.invitationApprovalOn : R.string.invitationApprovalOff);
    }

    /**
     * Builds a one-line call description from state, sequence and duration. State 1 formats the
     * duration, given in milliseconds and truncated to whole seconds. States 2 and 3 look up
     * sequence in getCallStatusText with different fallbacks when it returns null. State 4 is a
     * fixed string, and any other state yields "" rather than null. Example: duration 61,500
     * becomes 61 seconds, which formatDuration renders as one minute plus one second.
     */
    public static String getCallDescription(Context context, int state, int sequence, long duration) {
        String text = "";
        switch (state) {
            case 1:
                text = formatDuration(context, duration / 1000);
                break;
            case 2:
                text = getCallStatusText(context, sequence);
                if (text == null) {
                    text = context.getString(R.string.callUnknownStatus);
                }
                break;
            case 3:
                text = getCallStatusText(context, sequence);
                if (text == null) {
                    text = context.getString(R.string.callFailedStatus);
                }
                break;
            case 4:
                text = context.getString(R.string.callMediaDescription);
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Feeds a CallLog's state, sequence and duration into getCallDescription.
     */
    public static String getCallLogDescription(Context context, CallLog callLog) {
        return getCallDescription(context, callLog.getState(), callLog.getSequence(), callLog.getDuration());
    }

    /**
     * For a CallConversation, getStatus fills the state parameter and getMode fills the sequence
     * parameter of getCallDescription.
     */
    public static String getItemDescription(Context context, CallConversation callConversation) {
        return getCallDescription(context, callConversation.getStatus(), callConversation.getMode(), callConversation.getDuration());
    }

    /**
     * The quoted message's summary: its plain text, without a sender prefix.
     */
    public static String getSummary(Context context, CallLog callLog) {
        return getCallLogPlainText(context, callLog);
    }

    /**
     * Requests text without sender prefix and without reply header. String.valueOf then flattens
     * any spans into a plain String.
     */
    public static String getCallLogPlainText(Context context, CallLog callLog) {
        CharSequence text = getCallLogText(context, callLog, false, false);
        return String.valueOf(text);
    }

    /**
     * Expects whole seconds. Zero returns the singular secondUnit with "0". Otherwise it
     * concatenates a minutes part and a seconds part with no separator, using the singular
     * resource only for exactly 1 and omitting a part that is 0. Example: 125 gives
     * minutesUnit("2") + secondsUnit("5"); 60 gives minuteUnit("1") alone. A negative value such
     * as -5 gives 0 minutes and a -5 remainder, neither above 0, so the result is "".
     */
    public static String formatDuration(Context context, final long duration) {
        if (duration == 0) {
            return String.format(context.getString(R.string.secondUnit), String.valueOf(duration));
        }
        String minutes = "";
        long mins = duration / 60;
        if (mins > 0) {
            if (mins == 1) {
                minutes = String.format(context.getString(R.string.minuteUnit), String.valueOf(mins));
            } else {
                minutes = String.format(context.getString(R.string.minutesUnit), String.valueOf(mins));
            }
        }
        String seconds = "";
        long secs = duration % 60;
        if (secs > 0) {
            if (secs == 1) {
                seconds = String.format(context.getString(R.string.secondUnit), String.valueOf(secs));
            } else {
                seconds = String.format(context.getString(R.string.secondsUnit), String.valueOf(secs));
            }
        }
        return minutes + seconds;
    }

    public static CharSequence getConversationSummary(Context context, Conversation conversation) {
        // A non-empty subtitle, which buildPreviewText labels with draftLabel, takes priority over
        // the call log. Only its first line is kept: the substring includes the newline, which
        // replace turns into "...". Example: "hi\nthere" has a break at index 2, so the substring
        // "hi\n" becomes "hi...".
        if (!TextUtils.isEmpty(conversation.getSubtitle())) {
            int firstLineBreakIndex = conversation.getSubtitle().indexOf("\n");
            return firstLineBreakIndex >= 0 ? conversation.getSubtitle().substring(0, firstLineBreakIndex + 1).replace("\n", "...") : conversation.getSubtitle();
        } else {
            CallLog callLog = conversation.getCallLog();
            if (callLog == null) {
                return "";
            }
            // With no subtitle, the last call log is shown with sender prefix and reply header
            // enabled. A missing call log yields "" instead of null.
            return getCallLogText(context, callLog, true, true);
        }
    }

    /**
     * Prefixes the summary with a bracketed hint colored with accentTextColor. A non-empty
     * subtitle gives the draft label. For conversations whose uid passes isReservedDashId, a
     * positive sendStatus selects mentionMeLabel before a positive missedCount selects
     * mentionAllLabel, each with "@" prepended.
     */
    public static CharSequence buildPreviewText(Context context, Conversation conversation) {
        final CharSequence summary = getConversationSummary(context, conversation);
        // The bare block only scopes the branch logic; every path assigns hint, so the compiler's
        // definite-assignment check passes.
        String hint; {
            if (!TextUtils.isEmpty(conversation.getSubtitle())) {
                hint = context.getString(R.string.draftLabel);
                hint = context.getString(R.string.bracketedFormat, hint);
            } else if (MtcUserUtils.isReservedDashId(conversation.getUid())) {
                if (conversation.getSendStatus() > 0) {
                    hint = context.getString(R.string.mentionMeLabel);
                    hint = context.getString(R.string.bracketedFormat, "@" + hint);
                } else if (conversation.getMissedCount() > 0) {
                    hint = context.getString(R.string.mentionAllLabel);
                    hint = context.getString(R.string.bracketedFormat, "@" + hint);
                } else hint = null;
            } else hint = null;
        }
        // Without a hint the summary is returned as-is, keeping any spans it carries.
        if (hint == null) return summary;
        // Concatenating hint + " " + summary produces a String, so spans in the summary are not
        // carried into this SpannableString; only the hint color span is applied.
        SpannableString ss = new SpannableString(hint + " " + summary);
        ss.setSpan(new ForegroundColorSpan(DensityUtils.resolveColor(context,
                        R.attr.accentTextColor)), 0, hint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static String getPreviewText(Context context, CallLog callLog) {
        // "Text" entries show their raw content. Every other type goes through getCallDescription,
        // whose state switch returns "" for states it does not handle.
        return "Text".equals(callLog.getType()) ? callLog.getContent() : getCallLogDescription(context, callLog);
    }

    public static String getItemPreviewText(Context context, CallConversation callConversation) {
        // Mirrors getPreviewText for the conversation-list model: "Text" shows the stored
        // description, and other types show the call description.
        if ("Text".equals(callConversation.getType())) {
            return callConversation.getDescription();
        }
        return getItemDescription(context, callConversation);
    }

    /**
     * Formats invitedText with name and makes the first occurrence of name clickable, reporting a
     * Person built from uid and name. The name must appear verbatim in the formatted string for
     * indexOf to give a valid start. An empty name matches at 0 and gives a zero-length span.
     */
    public static CharSequence buildUserInvitedText(Context context, String uid, String name, OnPersonClickListener personClickListener) {
        String invitedMessage = context.getString(R.string.invitedText, name);
        SpannableStringBuilder spanText = new SpannableStringBuilder(invitedMessage);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                personClickListener.onPersonClick(Person.create(null, uid, name));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                ds.setUnderlineText(false);
            }
        }, invitedMessage.indexOf(name), invitedMessage.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * offset is the index in text where the joined names begin, found by callers through the "@"
     * marker. namesText must be the relation display names in list order joined by ", ", and the
     * list must be non-empty because entry 0 is read unconditionally. Example: namesText "Ann,
     * Bob, Cy" with offset 10 gives spans 10 to 13, 15 to 18 and 20 to 22.
     */
    public static SpannableStringBuilder buildRelationSpans(int offset, Context context,
                                                            String text, String namesText,
                                                            GroupMemberInfo groupMemberInfo, String type,
                                                            OnPersonClickListener personClickListener) {
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The click reads the relation list when tapped, so the Person comes from whatever
                // entry 0 holds at that moment.
                personClickListener.onPersonClick(Person.create(null, groupMemberInfo.getRelationList().get(0).getUserUri(), groupMemberInfo.getRelationList().get(0).getDisplayName()));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                ds.setUnderlineText(false);
            }
        }, namesText.indexOf(groupMemberInfo.getRelationList().get(0).getDisplayName()) + offset,
                namesText.indexOf(groupMemberInfo.getRelationList().get(0).getDisplayName()) + offset + groupMemberInfo.getRelationList().get(0).getDisplayName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Names after the first are placed by counting separators, so a display name that contains
        // ", " shifts every later span.
        for (int i = 1; i < groupMemberInfo.getRelationList().size(); i++) {
            // Anonymous classes may capture only effectively final locals, so the loop index is
            // copied into finalI.
            int finalI = i;
            // The start of the i-th name is the combined length of the first i names and their
            // separators, plus offset. Example: for "Ann, Bob, Cy" and i = 2, the separator sum is
            // 5 + 5 = 10, then offset is added.
            int start = sumSeparatorOffsets(namesText, ", ", i) + offset;
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    personClickListener.onPersonClick(Person.create(null, groupMemberInfo.getRelationList().get(finalI).getUserUri(), groupMemberInfo.getRelationList().get(finalI).getDisplayName()));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                    ds.setUnderlineText(false);
                }
            }, start, start + groupMemberInfo.getRelationList().get(i).getDisplayName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanText;
    }

    // Offset just past the find-th separator, i.e. where the (find + 1)-th name starts.
    public static int sumSeparatorOffsets(String text, String separator, int find) {
        int i = 0;
        int sum = 0;
        // Each pass finds the next separator, cuts text just past it, and adds that cut length to
        // sum. Example: "a, bb, c" with find = 2 adds 1 + 2 = 3, then 2 + 2 = 4, giving 7, the
        // index of "c". If the separator is absent, indexOf gives -1, that pass adds
        // separator.length() - 1, and the loop stops. A find of 0 or less returns 0.
        for (; i != -1 && find > 0; find--) {
            i = text.indexOf(separator);
            text = text.substring(i + separator.length());
            sum += i + separator.length();
        }
        return sum;
    }

    /**
     * Formats textRes with the person's display name and makes that name clickable. Formatting the
     * same resource with "@" gives the placeholder's index as start. The name is then searched
     * only from start onward, so identical text earlier in the template cannot capture it.
     * Example: for a template like "Owner: %s", "@" sits at 7, so a name "Bo" gets the span 7 to
     * 9.
     */
    public static SpannableStringBuilder buildPersonClickText(Context context, Person person, int textRes, OnPersonClickListener personClickListener) {
        SpannableStringBuilder spanText = new SpannableStringBuilder(context.getString(textRes, person.getDisplayName()));
        int start = context.getString(textRes, "@").indexOf("@");
        String text = spanText.toString().substring(start);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                personClickListener.onPersonClick(person);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                ds.setUnderlineText(false);
            }
        }, start + text.indexOf(person.getDisplayName()), start + text.indexOf(person.getDisplayName()) + person.getDisplayName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public static int getCallIconRes(Context context, String type, int state) {
        // States 0, 1 and 4 select the primary icon attribute, and every other state the secondary
        // one.
        boolean isIncomingOrOutgoing = state == 0 || state == 1 || state == 4;
        if ("MinCall".equals(type)) {
            return DensityUtils.resolveIconRes(context, isIncomingOrOutgoing ? R.attr.minCallIconPrimary : R.attr.minCallIconSecondary);
        } else if ("VideoCall".equals(type)) {
            return DensityUtils.resolveIconRes(context, isIncomingOrOutgoing ? R.attr.videoCallIconPrimary : R.attr.videoCallIconSecondary);
        } else {
            return DensityUtils.resolveIconRes(context, isIncomingOrOutgoing ? R.attr.audioCallIconPrimary : R.attr.audioCallIconSecondary);
        }
    }

    /**
     * Resolves the icon by type and state. Only a "MinCall" icon outside night mode is tinted,
     * active for states 0, 1 and 4 and inactive otherwise; other types and night mode return the
     * drawable untinted.
     */
    public static Drawable getCallLogIcon(Context context, CallLog callLog) {
        int iconRes = getCallIconRes(context, callLog.getType(), callLog.getState());
        Drawable icon = AppCompatResources.getDrawable(context, iconRes);
        boolean isIncomingOrOutgoing = callLog.getState() == 0 || callLog.getState() == 1 || callLog.getState() == 4;
        return "MinCall".equals(callLog.getType()) && !DensityUtils.isNightMode(context) ? DrawableUtils.tintDrawable(icon, ContextCompat.getColor(context, isIncomingOrOutgoing ? R.color.iconTintActive : R.color.iconTintInactive)) : icon;
    }

    public static int getItemIconRes(Context context, CallConversation item) {
        // Conference uids always get the fixed conference drawable, whatever the type or status.
        return DiscoverConfLog.isConfUid(item.getUid()) ? R.drawable.conf_call_icon :  getCallIconRes(context, item.getType(), item.getStatus());
    }

    public static int getCallLogColor(Context context, int state) {
        // Only state 3 uses the failed color; every other state uses the secondary text color.
        return state == 3 ? ContextCompat.getColor(context, R.color.callFailedColor) : ContextCompat.getColor(context, R.color.textColorSecondary);
    }

    /**
     * Converts mention ranges to AtInfo.DataBean entries carrying name, uid and the start index as
     * a decimal string; end indices are not copied. The loop walks backward and inserts at
     * position 0, so the output keeps the input order. The returned List is raw.
     */
    public static List toAtDataBeans(List<AtRange> atRanges) {
        List<AtInfo.DataBean> dataBeans = new ArrayList<>();
        for (int i = atRanges.size() - 1; i >= 0; i--) {
            AtInfo.DataBean dataBean = new AtInfo.DataBean().setName(atRanges.get(i).getName()).setUid(atRanges.get(i).getUid()).setBeginIndex(String.valueOf(atRanges.get(i).getStart()));
            dataBeans.add(0, dataBean);
        }
        return dataBeans;
    }

    /**
     * Renders a mention message from the AtInfo JSON in userData; unparsable data yields "". If
     * any entry has a non-empty beginIndex, spans are applied over the stored content. Otherwise
     * the text is rebuilt from the data entries themselves.
     */
    public static CharSequence getSpannableAtMessage(Context context, CallLog callLog, OnPersonClickListener personClickListener) {
        AtInfo atInfo = JsonParser.parse(callLog.getUserData(), AtInfo.class);
        if (atInfo == null) {
            return "";
        }
        boolean shouldShowNewAtMessage = false;
        for (AtInfo.DataBean dataBean : atInfo.getData()) {
            if (!TextUtils.isEmpty(dataBean.getBeginIndex())) {
                shouldShowNewAtMessage = true;
                break;
            }
        }
        if (shouldShowNewAtMessage) {
            // Each span starts at beginIndex and covers the name plus one character for the
            // leading "@". Example: content "hi @Ann ok" with beginIndex "3" and name "Ann" gives
            // end 3 + 3 + 1 = 7, covering "@Ann".
            SpannableStringBuilder spanText = new SpannableStringBuilder(callLog.getContent());
            for (AtInfo.DataBean dataBean : atInfo.getData()) {
                // isDigitsOnly rejects signs and other characters, so negative or non-numeric
                // indices are skipped silently.
                if (!TextUtils.isEmpty(dataBean.getBeginIndex()) && TextUtils.isDigitsOnly(dataBean.getBeginIndex())) {
                    int beginIndex = Integer.parseInt(dataBean.getBeginIndex());
                    int endIndex = beginIndex + dataBean.getName().length() + 1;
                    // An out-of-range entry ends the loop with break, so the remaining entries get
                    // no spans while spans already added stay.
                    if (beginIndex < 0 || endIndex > spanText.length()) {
                        break;
                    }
                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            personClickListener.onPersonClick(Person.create(null, dataBean.getUid(), dataBean.getName()));
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            // Incoming messages color a mention of the current user with linkColor
                            // and other mentions with the secondary text color; outgoing messages
                            // use inactiveTextColor for every mention.
                            ds.setColor(callLog.isIncoming() ? (TextUtils.equals(dataBean.getUid(), JTProfileManager.getInstance().getUserId()) ? DensityUtils.resolveColor(context, R.attr.linkColor) : ContextCompat.getColor(context, R.color.textColorSecondary)) : DensityUtils.resolveColor(context, R.attr.inactiveTextColor));
                            ds.setUnderlineText(false);
                        }
                    }, beginIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new StyleSpan(Typeface.BOLD), beginIndex,
                            endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            return spanText;
        } else {
            // Rebuild path: entries without a uid contribute their raw text, and mentions become
            // "@name " including the trailing space. start and end track each entry's range in the
            // growing text, and only mention entries record an AtRange. Example: ["hi ", mention
            // Ann] builds "hi @Ann " with the range 3 to 8.
            List<AtRange> atRanges = new ArrayList<>();
            int start = 0;
            int end = 0;
            StringBuilder text = new StringBuilder();
            for (AtInfo.DataBean dataBean : atInfo.getData()) {
                if (TextUtils.isEmpty(dataBean.getUid())) {
                    text.append(dataBean.getText());
                } else {
                    text.append("@").append(dataBean.getName()).append(" ");
                }
                end = text.length();
                if (!TextUtils.isEmpty(dataBean.getUid())) {
                    atRanges.add(new AtRange(start, end, dataBean.getUid(), dataBean.getName()));
                }
                start = end;
            }
            SpannableStringBuilder spanText = new SpannableStringBuilder(text.toString());
            for (AtRange atRange : atRanges) {
                spanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        personClickListener.onPersonClick(Person.create(null, atRange.getUid(), atRange.getName()));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(callLog.isIncoming() ? (TextUtils.equals(atRange.getUid(), JTProfileManager.getInstance().getUserId()) ? DensityUtils.resolveColor(context, R.attr.linkColor) : ContextCompat.getColor(context, R.color.textColorSecondary)) : DensityUtils.resolveColor(context, R.attr.inactiveTextColor));
                        ds.setUnderlineText(false);
                    }
                }, atRange.getStart(), atRange.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new StyleSpan(Typeface.BOLD), atRange.getStart(),
                        atRange.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spanText;
        }
    }

    /**
     * Central text builder for one log entry. The order of checks matters. Reactions return first.
     * GroupNameChanged is built with a null listener so the result is plain, and a JSON failure
     * gives "". Group-info types return raw content before any sender or reply handling. Only then
     * are reply headers and the per-type switch applied.
     */
    public static CharSequence getCallLogText(Context context, CallLog callLog,
                                              boolean appendSenderName, boolean appendReplyHeader) {
        if (CallLogKt.isReactionStatusLog(callLog)) {
            if (callLog.isIncoming()) {
                return context.getString(R.string.reactedByName, callLog.getSenderName());
            } else {
                return context.getString(R.string.reacted);
            }
        }
        if ("GroupNameChanged".equals(callLog.getType())) {
            try {
                return buildGroupNameChangedText(context, callLog.getSenderUid(), callLog.getSenderName(), callLog.getUserData(), null);
            } catch (JSONException e) {
                return "";
            }
        }

        if (MessageManager.groupInfoMessageTypes.contains(callLog.getType())) {
            return callLog.getContent();
        }

        // The sender prefix applies only to incoming entries in a conversation whose uid passes
        // isReservedDashId, and only when the caller requests it.
        boolean isIncoming = MtcUserUtils.isReservedDashId(callLog.getUid()) && callLog.isIncoming();
        String senderName = (appendSenderName && isIncoming) ?
                callLog.getSenderName() + context.getString(R.string.senderColon) : "";

        // Reply sent by self: quote the earliest referenced message before this message's text.
        if (appendReplyHeader && !callLog.getDetailObject().isEmpty() && TextUtils.equals(callLog.getSenderUid(), JTProfileManager.getInstance().getUserId())) {
            List detailObject = callLog.getDetailObject();
            // Reaction entries are removed from the referenced messages; if nothing remains, the
            // method falls through to the normal type switch.
            List detailFiltered = CollectionsKt.filter(detailObject, item -> isNotCallLog((CallLog) item));
            if (!detailFiltered.isEmpty()) {
                // minWithOrNull with the timestamp comparator picks the earliest referenced
                // message. The filtered list is non-empty here, so requireNonNull does not throw.
                // The nested call passes false for both flags, so the quoted body has no sender
                // prefix and cannot add another reply header.
                CallLog firstCallLog = CollectionsKt.minWithOrNull(detailFiltered, (Comparator<CallLog>) SystemMessageSpans::compareCallLogTime);
                Objects.requireNonNull(firstCallLog);
                if (MtcUserUtils.isReservedDashId(callLog.getUid())) {
                    return context.getString(R.string.replyToMessageWithName, firstCallLog.getSenderName(), firstCallLog.getContent(), getCallLogText(context, callLog, false, false));
                } else {
                    return context.getString(R.string.replyToMessage, firstCallLog.getContent(), getCallLogText(context, callLog, false, false));
                }
            }
        }
        // Java's String switch calls hashCode on the type, so the type must be non-null by this
        // point.
        switch (callLog.getType()) {
            case "SensitivityControl": {
                // Parses userData into the parental-control bean; requireNonNull turns a parse
                // failure into a NullPointerException. The last format argument is the receiver
                // name when a receiver uid is present, otherwise the sender name.
                JTIMParentalControlUserDataBean controlUserDataBean = JsonParser.parse(callLog.getUserData(), JTIMParentalControlUserDataBean.class);
                Objects.requireNonNull(controlUserDataBean);
                return context.getString(
                        ParentalControlUserDataKt.getActionTextRes(controlUserDataBean),
                        callLog.getName(), ParentalControlUserDataKt.getActionText(controlUserDataBean, context),
                        ParentalControlUserDataKt.hasReceiverUid(controlUserDataBean) ? controlUserDataBean.getReceiverName() : controlUserDataBean.getSenderName()
                );
            }
            case "AudioCall":
            case "VideoCall":
            case "MinCall":
                return getCallLogDescription(context, callLog);
            case "Text":
            case "Gif":
            case "Discount":
            case "Sticker":
            case "GroupShare":
            case "At":
            case "AtSelf":
            case "AtAll":
            case "JtSms":
            case "Link.Photo":
            case "ConfSchedule":
                // Content-bearing types show the sender prefix followed by the stored content
                // unchanged.
                return senderName + callLog.getContent();

            case "OrgInvite":
                // The content holds invite JSON. A "family" category selects the family wording,
                // and the group name is inserted before the whole text is bracketed.
                ServerGroupInviteInfo serverGroupInviteInfo = JsonParser.parse(callLog.getContent(), ServerGroupInviteInfo.class);
                Objects.requireNonNull(serverGroupInviteInfo);
                int orgInviteTextRes = "family".equals(serverGroupInviteInfo.getCategory()) ? R.string.familyOrgInvite : R.string.orgInvite;
                return context.getString(R.string.bracketedFormat, context.getString(orgInviteTextRes, serverGroupInviteInfo.getGroupName()));
            case "CallLogAlert":
                // Sequences 7 and 8 map to fixed alert strings; any other sequence shows the
                // stored content.
                return callLog.getSequence() == 7 ? context.getString(R.string.callAlertType7)
                        : callLog.getSequence() == 8 ? context.getString(R.string.callAlertType8) : callLog.getContent();
            case "InviteFriend":
                return context.getString(R.string.inviteFriend, callLog.getName());
            case "Registered":
                return context.getString(R.string.registered, callLog.getName());
            case "kidsParentControl":
                return CallLogKt.getParentControlMessage(callLog, context);
            case "kidsFriendControl":
                return context.getString(R.string.kidsFriendControl, callLog.getName());
            case "RiskWarning":
                return context.getString(R.string.riskWarning);
            case "Movie":
                return senderName + context.getString(R.string.bracketedFormat, context.getString(R.string.movie));
            case "Photo":
                return senderName + context.getString(R.string.bracketedFormat, context.getString(R.string.photo));
            case "Voice":
                return senderName + context.getString(R.string.bracketedFormat, context.getString(R.string.voice));
            case "FriendRequest":
                if (callLog.isIncoming()) {
                    return context.getString(R.string.friendRequestReceived, callLog.getName());
                } else {
                    return context.getString(R.string.friendRequestSent, callLog.getName());
                }
            case "FriendWaiting":
                // The same name fills both placeholders of the waiting template.
                return context.getString(R.string.friendWaiting, callLog.getName(), callLog.getName());
            case "ParentAccountAdded":
                // Incoming entries use the self variant with three arguments: parent role, name
                // and child role. Outgoing entries use two: name and child role.
                return callLog.isIncoming() ?
                        context.getString(R.string.parentAccountAddedSelf, context.getString(R.string.parentRole), callLog.getName(), context.getString(R.string.childRole))
                        : context.getString(R.string.parentAccountAdded, callLog.getName(), context.getString(R.string.childRole));
            case "AddFriendBlacklist":
                return context.getString(R.string.addToBlacklist, callLog.getName());
            case "RemoveFriendBlacklist":
                return context.getString(R.string.removeFromBlacklist, callLog.getName());
            case "FriendStartChatting":
                return context.getString(R.string.friendStartChatting, callLog.getName());
            case "FriendGreeting":
                return context.getString(R.string.friendGreeting);
            case "ImBlacklist":
            case "ImStrangerForbid":
                return context.getString(R.string.imBlacklisted, callLog.getName());
            case "CallStrangerForbid":
                return context.getString(R.string.callStrangerForbidden, callLog.getName());
            case "Stranger":
                return senderName + context.getString(R.string.bracketedFormat, context.getString(R.string.strangerLabel));
            case "ChatHistory":
                return senderName + context.getString(R.string.bracketedFormat, context.getString(R.string.chatHistory));
            case "NewGroup":
                return context.getString(R.string.newGroup, callLog.getContent());
            case "FamilyApply":
                return context.getString(R.string.bracketedFormat, context.getString(R.string.familyApply));
            case "NameCard":
                return senderName + context.getString(R.string.bracketedFormat, context.getString(R.string.nameCardLabel));
            case "Location":
                return senderName + context.getString(R.string.bracketedFormat, context.getString(R.string.locationLabel));
            case "LiveLocation":
                return context.getString(R.string.bracketedFormat, context.getString(R.string.liveLocationLabel));
            case "Conf":
                return CallLogText.getConfContentText(context, callLog);
            case "Link":
                // The content is parsed as a parameters bean, and only its title follows the
                // sender prefix; a parse failure throws from requireNonNull.
                ImSystemInfo.MtcImParametersKeyBean mtcImParametersKeyBean =
                        JsonParser.parse(callLog.getContent(), ImSystemInfo.MtcImParametersKeyBean.class);
                Objects.requireNonNull(mtcImParametersKeyBean);
                return senderName + mtcImParametersKeyBean.getTitle();
            case "Doodle":
                return senderName + context.getString(R.string.bracketedFormat, context.getString(R.string.doodleLabel));
            case "GuideFixed":
                // The content holds a reminder action name, which is looked up to supply its
                // localized description; an unknown name throws from requireNonNull.
                ReminderAction reminderAction = ReminderActions.getByName(callLog.getContent());
                Objects.requireNonNull(reminderAction);
                return reminderAction.getDescription(context);
            case "StateTips":
                return IMUtils.Companion.buildHighlightedText(context);
            default: {
                // Unknown types still show content when the entry is outgoing or the type starts
                // with "Text."; unknown incoming types show the unsupported-message string.
                return (!callLog.isIncoming() || callLog.getType().startsWith("Text.")) ? senderName + callLog.getContent() : context.getString(R.string.unsupportedMessage);
            }
        }
    }

    /**
     * Builds invitation text from the actor (uid, name) and the counterpart in userData (UserUri,
     * DisplayName, category). If the actor is the current user, the groupEmpty template is used
     * with the counterpart clickable. If the counterpart is the current user, groupAddSelf is used
     * with the actor clickable. Otherwise both are clickable in groupAdded. A parse failure leaves
     * both counterpart values "" and the non-family wording.
     */
    public static CharSequence buildInvitationText(Context context, String uid, String name, String userData, OnPersonClickListener personClickListener) {
        boolean isRoomLog = false;
        String userUri = "";
        String displayName = "";

        try {
            JSONObject userDataObj = new JSONObject(userData);
            userUri = userDataObj.optString("UserUri");
            displayName = userDataObj.optString("DisplayName");
            isRoomLog = "family".equals(userDataObj.optString("category"));
        } catch (JSONException e) {
        }

        if (uid.equals(JTProfileManager.getInstance().getUserId())) {
            return buildPersonClickText(context, Person.create(null, userUri, displayName), isRoomLog ? R.string.familyGroupEmpty : R.string.groupEmpty, personClickListener);
        } else {
            if (userUri.equals(JTProfileManager.getInstance().getUserId())) {
                return buildPersonClickText(context, Person.create(null, uid, name), isRoomLog ? R.string.familyAddSelf : R.string.groupAddSelf, personClickListener);
            } else {
                SpannableStringBuilder spanText = new SpannableStringBuilder(context.getString(isRoomLog ? R.string.familyGroupAdded : R.string.groupAdded, displayName, name));
                // Formatting the template with one-char markers gives lower bounds for each
                // placeholder; the real names are then searched from those points. Example: for a
                // template like "%1$s added %2$s", the marker text "@ added &" gives start 0 and
                // end 8. With "Ann" and "Bob" the real text is "Ann added Bob"; substring(8) is "d
                // Bob", where "Bob" sits at 2, so the span starts at 10.
                int start = context.getString(isRoomLog ? R.string.familyGroupAdded : R.string.groupAdded, "@", "&").indexOf("@");
                int end = context.getString(isRoomLog ? R.string.familyGroupAdded : R.string.groupAdded, "@", "&").indexOf("&");
                String text = spanText.toString().substring(start);
                String text2 = spanText.toString().substring(end);
                // userUri and displayName are reassigned inside the try, so effectively final
                // copies are needed for the anonymous span class.
                String clickUserUri = userUri;
                String clickDisplayName = displayName;
                spanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        personClickListener.onPersonClick(Person.create(null, clickUserUri, clickDisplayName));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                        ds.setUnderlineText(false);
                    }
                }, start + text.indexOf(displayName), start + text.indexOf(displayName) + displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        personClickListener.onPersonClick(Person.create(null, uid, name));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                        ds.setUnderlineText(false);
                    }
                }, end + text2.indexOf(name), end + text2.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanText;
            }
        }
    }

    /**
     * Builds the group-add text. When the actor is the current user, every added name is clickable
     * through groupAddSelf. Otherwise the current user's first entry is removed from the parsed
     * list, and that removal chooses the groupMembers template over groupAdded. The actor's name
     * is then made clickable at its first occurrence. A list left empty gives groupEmpty with only
     * the actor clickable.
     */
    public static CharSequence buildGroupAddText(Context context, String uid, String name, String data, OnPersonClickListener personClickListener) {
        boolean isRoomLog = false;
        GroupMemberInfo groupMemberInfo = JsonParser.parse(data, GroupMemberInfo.class);
        Objects.requireNonNull(groupMemberInfo);
        isRoomLog = "family".equals(groupMemberInfo.getCategory());
        if (uid.equals(JTProfileManager.getInstance().getUserId())) {
            StringBuilder namesBuilder = new StringBuilder();
            for (int i = 0; i < groupMemberInfo.getRelationList().size(); i++) {
                namesBuilder.append(groupMemberInfo.getRelationList().get(i).getDisplayName()).append(i == groupMemberInfo.getRelationList().size() - 1 ? "" : ", ");
            }
            String text = context.getString(isRoomLog ? R.string.familyAddSelf : R.string.groupAddSelf, namesBuilder);
            return buildRelationSpans(context.getString(isRoomLog ? R.string.familyAddSelf : R.string.groupAddSelf, "@").indexOf("@"), context, text, namesBuilder.toString(), groupMemberInfo, "GroupAdd", personClickListener);
        }
        // Holds the current user id, compared against each relation's UserUri.
        String selfName = JTProfileManager.getInstance().getUserId();
        boolean removeSelf = false;
        for (GroupMemberInfo.RelationListBean relationListBean : groupMemberInfo.getRelationList()) {
            if (relationListBean.getUserUri().equals(selfName)) {
                // The loop breaks right after removing, so the for-each iterator never advances
                // over the modified list.
                groupMemberInfo.getRelationList().remove(relationListBean);
                removeSelf = true;
                break;
            }
        }
        String text;
        SpannableStringBuilder spanText;
        if (groupMemberInfo.getRelationList().size() > 0) {
            StringBuilder namesBuilder = new StringBuilder();
            for (int i = 0; i < groupMemberInfo.getRelationList().size(); i++) {
                if (!groupMemberInfo.getRelationList().get(i).getUserUri().equals((JTProfileManager.getInstance().getUserId()))) {
                    namesBuilder.append(groupMemberInfo.getRelationList().get(i).getDisplayName()).append(i == groupMemberInfo.getRelationList().size() - 1 ? "" : ", ");
                }
            }
            int start = 0;
            // Both templates take the actor name before the list, so the marker index is found
            // with the real name already in place and lands exactly where the names start.
            if (removeSelf) {
                text = context.getString(isRoomLog ? R.string.familyGroupMembers : R.string.groupMembers, name, namesBuilder);
                start = context.getString(isRoomLog ? R.string.familyGroupMembers : R.string.groupMembers, name, "@").indexOf("@");
            } else {
                text = context.getString(isRoomLog ? R.string.familyGroupAdded : R.string.groupAdded, name, namesBuilder);
                start = context.getString(isRoomLog ? R.string.familyGroupAdded : R.string.groupAdded, name, "@").indexOf("@");
            }
            spanText = buildRelationSpans(start, context, text, namesBuilder.toString(), groupMemberInfo, "GroupAdd", personClickListener);
        } else {
            text = context.getString(isRoomLog ? R.string.familyGroupEmpty : R.string.groupEmpty, (name));
            spanText = new SpannableStringBuilder(text);
        }
        // The actor span is added last, on top of the member spans, at the first occurrence of
        // name anywhere in the text.
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                personClickListener.onPersonClick(Person.create(null, uid, name));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                ds.setUnderlineText(false);
            }
        }, text.indexOf(name), text.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Delegates to buildUserJoinedText, which handles ownership-transfer userData.
     */
    public static CharSequence buildTransferOwnershipText(Context context, String userData, OnPersonClickListener personClickListener) {
        return buildUserJoinedText(context, userData, personClickListener);
    }

    /**
     * Delegates to buildUserInvitedText, so the result is the invitedText template with name
     * clickable.
     */
    public static CharSequence buildGroupDismissText(Context context, String uid, String name, OnPersonClickListener personClickListener) {
        return buildUserInvitedText(context, uid, name, personClickListener);
    }

    public static CharSequence buildGroupMemberRemovedText(Context context, String uid, String name, String data, OnPersonClickListener personClickListener) {
        GroupMemberInfo groupMemberInfo = JsonParser.parse(data, GroupMemberInfo.class);
        // A parse failure is tolerated here: null info means non-family wording and the
        // single-person branch below.
        boolean isRoomLog = groupMemberInfo != null && "family".equals(groupMemberInfo.getCategory());
        // When the current user did the removal, every removed member's name is clickable in the
        // by-self template; otherwise only the actor is clickable in the memberRemoved template.
        if (groupMemberInfo != null && uid.equals(JTProfileManager.getInstance().getUserId())) {
            StringBuilder namesBuilder = new StringBuilder();
            for (int i = 0; i < groupMemberInfo.getRelationList().size(); i++) {
                namesBuilder.append(groupMemberInfo.getRelationList().get(i).getDisplayName()).append(i == groupMemberInfo.getRelationList().size() - 1 ? "" : ", ");
            }
            String text = context.getString(isRoomLog ? R.string.familyMembersRemovedBySelf : R.string.groupMembersRemovedBySelf, namesBuilder);
            return buildRelationSpans(context.getString(isRoomLog ? R.string.familyMembersRemovedBySelf : R.string.groupMembersRemovedBySelf, "@").indexOf("@"), context, text, namesBuilder.toString(), groupMemberInfo, "GroupRemove", personClickListener);
        }
        String text = context.getString(isRoomLog ? R.string.familyMemberRemoved : R.string.groupMemberRemoved, name);
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                personClickListener.onPersonClick(Person.create(null, uid, name));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                ds.setUnderlineText(false);
            }
        }, text.indexOf(name), text.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public static CharSequence buildGroupMembersText(Context context, String userData, String type, OnPersonClickListener personClickListener) {
        GroupMemberInfo groupMemberInfo = JsonParser.parse(userData, GroupMemberInfo.class);
        Objects.requireNonNull(groupMemberInfo);
        StringBuilder namesBuilder = new StringBuilder();
        for (int i = 0; i < groupMemberInfo.getRelationList().size(); i++) {
            namesBuilder.append(groupMemberInfo.getRelationList().get(i).getDisplayName()).append(i == groupMemberInfo.getRelationList().size() - 1 ? "" : ", ");
        }
        // The plural form is chosen by relation count, and the same count with an "@" marker
        // locates where the joined names start, so both formats must use the same quantity.
        String text = context.getResources().getQuantityString(app.res.PluralIds.relationCountPlural, groupMemberInfo.getRelationList().size(), namesBuilder);
        return buildRelationSpans(context.getResources().getQuantityString(app.res.PluralIds.relationCountPlural, groupMemberInfo.getRelationList().size(), "@").indexOf("@"), context, text, namesBuilder.toString(), groupMemberInfo, type, personClickListener);
    }

    /**
     * Builds group-creation text. A creator who is the current user gets the plain family string
     * for family groups, a plain empty-group string when no one else was added, or groupAddSelf
     * with every name clickable. Another creator has the current user's entry removed from the
     * list. The remaining names are clickable in groupMembers, or groupEmpty is used when the list
     * is empty, and the creator's name is made clickable.
     */
    public static CharSequence buildGroupNewText(Context context, String uid, String name, String userData, OnPersonClickListener personClickListener) {
        GroupMemberInfo groupMemberInfo = JsonParser.parse(userData, GroupMemberInfo.class);
        Objects.requireNonNull(groupMemberInfo);
        boolean isRoomLog = "family".equals(groupMemberInfo.getCategory());
        if (uid.equals(JTProfileManager.getInstance().getUserId())) {
            if (isRoomLog) {
                return context.getString(R.string.familyGroupNew);
            }
            if (groupMemberInfo.getRelationList().isEmpty()) {
                return context.getString(R.string.groupNewEmpty);
            }
            StringBuilder namesBuilder = new StringBuilder();
            for (int i = 0; i < groupMemberInfo.getRelationList().size(); i++) {
                namesBuilder.append(groupMemberInfo.getRelationList().get(i).getDisplayName()).append(i == groupMemberInfo.getRelationList().size() - 1 ? "" : ", ");
            }
            String text = context.getString(R.string.groupAddSelf, namesBuilder);
            return buildRelationSpans(context.getString(R.string.groupAddSelf, "@").indexOf("@"), context, text, namesBuilder.toString(), groupMemberInfo, "GroupNew", personClickListener);
        } else {
            String selfName = JTProfileManager.getInstance().getUserId();
            for (GroupMemberInfo.RelationListBean relationListBean : groupMemberInfo.getRelationList()) {
                if (relationListBean.getUserUri().equals(selfName)) {
                    // The break right after remove keeps the for-each iterator from advancing over
                    // the modified list.
                    groupMemberInfo.getRelationList().remove(relationListBean);
                    break;
                }
            }
            String text;
            SpannableStringBuilder spanText;
            if (groupMemberInfo.getRelationList().size() > 0) {
                StringBuilder namesBuilder = new StringBuilder();
                for (int i = 0; i < groupMemberInfo.getRelationList().size(); i++) {
                    namesBuilder.append(groupMemberInfo.getRelationList().get(i).getDisplayName()).append(i == groupMemberInfo.getRelationList().size() - 1 ? "" : ", ");
                }
                text = context.getString(isRoomLog ? R.string.familyGroupMembers : R.string.groupMembers, name, namesBuilder);
                spanText = buildRelationSpans(context.getString(isRoomLog ? R.string.familyGroupMembers : R.string.groupMembers, name, "@").indexOf("@"), context, text, namesBuilder.toString(), groupMemberInfo, "GroupNew", personClickListener);
            } else {
                text = context.getString(isRoomLog ? R.string.familyGroupEmpty : R.string.groupEmpty, (name));
                spanText = new SpannableStringBuilder(text);
            }
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    personClickListener.onPersonClick(Person.create(null, uid, name));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                    ds.setUnderlineText(false);
                }
            }, text.indexOf(name), text.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanText;
        }
    }


    /**
     * Builds inviter text. If the actor is the current user, the result is a plain inviteSelfText
     * with no spans. If the userData person is the current user, the actor is clickable in
     * inviterLabel. Otherwise inviterText gets name then displayName, each clickable, placed with
     * the same marker lower-bound search as buildInvitationText.
     */
    public static CharSequence buildInviterText(Context context, String uid, String name, String userData, OnPersonClickListener personClickListener) {
        String userUri = "";
        String displayName = "";

        try {
            JSONObject userDataObj = new JSONObject(userData);
            userUri = userDataObj.optString("UserUri");
            displayName = userDataObj.optString("DisplayName");
        } catch (JSONException e) {
        }

        if (uid.equals(JTProfileManager.getInstance().getUserId())) {
            return new SpannableStringBuilder(context.getString(R.string.inviteSelfText));
        } else {
            if (userUri.equals(JTProfileManager.getInstance().getUserId())) {
                return buildPersonClickText(context, Person.create(null, uid, name), R.string.inviterLabel, personClickListener);
            } else {
                SpannableStringBuilder spanText = new SpannableStringBuilder(context.getString(R.string.inviterText, name, displayName));
                int start = context.getString(R.string.inviterText, "@", "&").indexOf("@");
                int end = context.getString(R.string.inviterText, "@", "&").indexOf("&");
                String text = spanText.toString().substring(start);
                String text2 = spanText.toString().substring(end);
                spanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        personClickListener.onPersonClick(Person.create(null, uid, name));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                        ds.setUnderlineText(false);
                    }
                }, start + text.indexOf(name), start + text.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Effectively final copies of values assigned inside the try, required for capture
                // by the anonymous span class.
                String clickUserUri = userUri;
                String clickDisplayName = displayName;
                spanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        personClickListener.onPersonClick(Person.create(null, clickUserUri, clickDisplayName));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                        ds.setUnderlineText(false);
                    }
                }, end + text2.indexOf(displayName), end + text2.indexOf(displayName) + displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanText;
            }
        }
    }


    /**
     * Joins every invited display name with ", " and makes each one clickable, locating the list
     * start through the "@" marker in groupInvitationSent.
     */
    public static CharSequence buildGroupInvitationSentText(Context context, String data, OnPersonClickListener personClickListener) {
        GroupMemberInfo groupMemberInfo = JsonParser.parse(data, GroupMemberInfo.class);
        Objects.requireNonNull(groupMemberInfo);
        StringBuilder namesBuilder = new StringBuilder();
        for (int i = 0; i < groupMemberInfo.getRelationList().size(); i++) {
            namesBuilder.append(groupMemberInfo.getRelationList().get(i).getDisplayName()).append(i == groupMemberInfo.getRelationList().size() - 1 ? "" : ", ");
        }
        String text = context.getString(R.string.groupInvitationSent, namesBuilder);
        return buildRelationSpans(context.getString(R.string.groupInvitationSent, "@").indexOf("@"), context, text, namesBuilder.toString(), groupMemberInfo, "GroupInvitationSent", personClickListener);
    }

    @SuppressLint("StringFormatInvalid")
    public static CharSequence buildGroupNameChangedText(Context context, String uid, String name, String data, OnPersonClickListener personClickListener) throws JSONException {
        JSONObject object = new JSONObject(data);
        String preName = object.optString("OldGroupName");
        String currentName = object.optString("GroupName");

        if (uid.equals(JTProfileManager.getInstance().getUserId())) {
            return context.getString(R.string.groupNameChangedSelf, preName, currentName);
        }
        if (personClickListener == null) {
            return context.getString(R.string.groupNameChanged, name, preName, currentName);
        } else {
            // The markers give the actor placeholder's index, and the span uses that index
            // directly with name's length. The span is exact only while the actor placeholder
            // precedes both group-name placeholders in the template, since an earlier argument
            // would differ in length from its one-char marker.
            int start = context.getString(R.string.groupNameChanged, "@", "&", "&").indexOf("@");
            String content = context.getString(R.string.groupNameChanged, name, preName, currentName);
            SpannableStringBuilder spanText = new SpannableStringBuilder(content);
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    personClickListener.onPersonClick(Person.create(null, uid, name));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(DensityUtils.resolveColor(context, R.attr.linkColor));
                    ds.setUnderlineText(false);
                }
            }, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanText;
        }
    }

}
