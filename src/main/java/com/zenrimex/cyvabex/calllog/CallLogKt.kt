/*
 * Extension helpers for `CallLog`: visibility and listing filters, builders for outgoing name-card
 * and reaction logs, reply and reaction linking inside Realm, parsing of chat-history JSON, and
 * parental-control text. A reaction built by `createReactLog` stores its target's `imdnId` in
 * `userData`. `updateLogWithRealm` then routes it to `addReactionToParent`; any other log is
 * linked to the message it replies to through `mediaDetail` and `avatarUrl`. Those two fields are
 * set by `applyReplyField` or read from the incoming log's own "reply" JSON. They must be set
 * before `updateLogWithRealm` runs, or no reply link is made.
 */
@file:JvmName("CallLogKt")

package com.zenrimex.cyvabex.calllog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager.JTKidsParentControlFrom
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import app.group.MessageSender
import io.realm.ImportFlag
import io.realm.Realm
import app.calllog2.CallLogHolder
import org.json.JSONArray
import org.json.JSONObject
import app.res.ResourceIdsPrimary
import app.res.StringIds
import jd.TimestampSync
import app.util2.DensityUtils

/**
 * True only for an outgoing log whose state is not 109 and that is not a call, invite, apply or
 * special parental type. Its timestamp must also be no more than 2 * 60 * 1000 = 120000 behind
 * `TimestampSync` server time; a log 130000 behind fails that check.
 */
fun CallLog.isRecentVisibleLog(): Boolean {
    return !isIncoming &&
            state != 109 &&
            TimestampSync.instance.getServerTime2() - timestamp <= 2 * 60 * 1000 &&
            type != "AudioCall" &&
            type != "VideoCall" &&
            type != "MinCall" &&
            type != "OrgInvite" &&
            type != "FamilyApply" &&
            !isSpecialCallType
}

/**
 * Requires a state in 101..107 or 115..117, a message id of 0 or more and a non-empty `imdnId`,
 * and excludes the control and stranger types.
 */
fun CallLog.isChatMessageLog(): Boolean {
    return (state in 101..107 || state in 115..117) && msgId > -1 && !imdnId.isNullOrEmpty() &&
            type != "ParentalControl" &&
            type != "SensitivityControl" &&
            type != "Stranger" &&
            type != "kidsFriendControl" &&
            type != "kidsParentControl" &&
            !isSpecialCallType
}

/**
 * Filters out states 100 and 109, the control, stranger and live-location types, and special
 * parental types.
 */
fun CallLog.isListableCallLog(): Boolean {
    return state != 100 && state != 109 &&
            type != "ParentalControl" &&
            type != "SensitivityControl" &&
            type != "LiveLocation" &&
            type != "Stranger" &&
            type != "kidsFriendControl" &&
            type != "kidsParentControl" &&
            !isSpecialCallType
}

/**
 * Counts each non-history entry of the "chatList" array as 1, and recurses into "ChatHistory"
 * entries. For example, [Text, ChatHistory holding two Text] gives 1 + 2 = 3. Any parse failure at
 * any depth makes the whole result 0.
 */
fun CallLog.countChatItems(): Int {
    return try {
        JSONObject(content).getJSONArray("chatList")
            .parseMessages().sumOf { msg ->
                if (msg.type == "ChatHistory") msg.countChatItems() else 1
            }
    } catch (_: Throwable) {
        0
    }
}

/**
 * Counts only "ChatHistory" entries, recursing into each; plain entries add nothing. Parse errors
 * propagate to the caller instead of returning 0.
 */
fun CallLog.countChatItemsOrThrow(): Int {
    var count = 0
    JSONObject(content).getJSONArray("chatList")
        .parseMessages().forEach { msg ->
            if (msg.type == "ChatHistory") {
                // The first nested history found adds 1 before its own inner count. For example,
                // [Text, ChatHistory([ChatHistory([Text])])] gives 1 + (1 + 0) = 2.
                if (count == 0) {
                    count++
                }
                count += msg.countChatItemsOrThrow()
            }
        }
    return count
}

fun createNameCardLog(sendTo: Person, nameCard: Person): CallLog {
    return CallLog.newOutCallLog(sendTo, "NameCard", MessageSender.personToJson(nameCard))
}

/**
 * Builds the `userData` for a reaction: the target's `imdnId` and sender uid, the reaction text,
 * and "ignore" set to true.
 */
private fun createIgnoreJson(text: String, log: CallLog): JSONObject {
    return JSONObject().apply {
        put("imdnId", log.imdnId)
        put("uid", log.senderUid)
        put("text", text)
        put("ignore", true)
    }
}

/**
 * The reaction is addressed to the person taken from the target log, with the reaction text as
 * content. Its `userData` carries the target `imdnId` that `addReactionToParent` later reads.
 */
fun createReactLog(text: String, callLog: CallLog): CallLog {
    return CallLog.newOutCallLog(
        Person.fromCallLog(callLog),
        "React",
        text
    ).also {
        it.userData = createIgnoreJson(text, callLog).toString()
    }
}

/**
 * `originalImdnId` defaults to the log's own `imdnId`. It is replaced only when the log's
 * `userData` holds a "reply" whose uid matches the log's sender, so a reply to that sender's reply
 * carries the earlier original forward.
 */
private fun buildReceiptJson(log: CallLog): JSONObject {
    var originalImdnId = log.imdnId
    try {
        val userData = JSONObject(log.userData)
        if (userData.has("reply")) {
            JSONObject(userData.getString("reply")).let { reply ->
                if (reply.getString("uid") == log.senderUid) {
                    originalImdnId = reply.getString("originalImdnId")
                }
            }
        }
    } catch (_: Throwable) {
    }
    return JSONObject().apply {
        put("uid", JTProfileManager.getInstance().userId)
        put("imdnId", log.imdnId)
        put("originalImdnId", originalImdnId)
    }
}

/**
 * Attaches a reaction to the log with the same uid whose `imdnId` is named in the reaction's
 * `userData`. If no such parent exists, nothing changes. A `userData` without "imdnId" throws out
 * of this function. Must run inside a Realm write transaction.
 */
private fun addReactionToParent(log: CallLog, realm: Realm) {
    val json = JSONObject(log.userData)
    val imdnId = json.getString("imdnId")
    realm.where(CallLog::class.java)
        .equalTo("uid", log.uid)
        .equalTo("imdnId", imdnId)
        .findFirst()?.let { parent ->
            val sameReactionNotLast = parent.reactCallLogList.any {
                it.content == log.content &&
                        it.senderUid == log.senderUid &&
                        it.timestamp < log.timestamp &&
                        it.state != 112
            }
            // Only the first earlier reaction from the same sender with the same content and state
            // other than 112 is set to state 112 and `readState` 2.
            if (sameReactionNotLast) {
                parent.reactCallLogList.find {
                    it.content == log.content &&
                            it.senderUid == log.senderUid &&
                            it.timestamp < log.timestamp &&
                            it.state != 112
                }?.apply {
                    readState = 2
                    state = 112
                }
            }
            val sameReactionLast = parent.reactCallLogList.any {
                it.content == log.content &&
                        it.senderUid == log.senderUid &&
                        it.timestamp > log.timestamp
            }
            // If the same sender already has a later identical reaction, this one is stored as
            // state 112. Otherwise a pending state 114 becomes 101. The log is appended in every
            // case.
            if (sameReactionLast) {
                log.readState = 2
                log.state = 112
            } else if (log.state == 114) {
                log.state = 101
            }
            parent.reactCallLogList.add(log)
        }
}

/**
 * Drops the "reply" key from `userData`. Unparsable `userData` is left unchanged.
 */
fun CallLog.removeReplyField() {
    try {
        val json = JSONObject(userData)
        json.remove("reply")
        userData = json.toString()
    } catch (_: Throwable) {
    }
}

/**
 * Makes this log a reply to `callLog`. `mediaDetail` holds the replied message's `imdnId`, and
 * `avatarUrl` holds the original `imdnId` from `buildReceiptJson`.
 */
fun CallLog.applyReplyField(callLog: CallLog) {
    val receiptJson = buildReceiptJson(callLog)
    mediaDetail = receiptJson.getString("imdnId")
    avatarUrl = receiptJson.getString("originalImdnId")
    try {
        val json = JSONObject(userData)
        // The receipt is stored as a JSON string under "reply", not as a nested object.
        // `updateLogWithRealm` parses it back with a second `JSONObject` call.
        userData = json.put("reply", receiptJson.toString()).toString()
    } catch (_: Throwable) {
        // Non-JSON `userData` is replaced by an object holding only the reply.
        userData = JSONObject().put("reply", receiptJson.toString()).toString()
    }
}

/**
 * Links a reply log to its target, either the given `origin` or the log with the same uid whose
 * `imdnId` equals `mediaDetail`. The link is a `CallLogHolder` whose `state` holds the target's
 * `logId`.
 */
private fun updateReplyStatus(log: CallLog, realm: Realm, origin: CallLog? = null) {
    val sendTo = origin ?: realm.where(CallLog::class.java)
        .equalTo("uid", log.uid)
        .equalTo("imdnId", log.mediaDetail)
        .findFirst()
    sendTo?.also { sendTo ->
        log.sessionInfo = realm.copyToRealmOrUpdate(CallLogHolder().also { holder ->
            holder.state = sendTo.logId
            holder.callLog = sendTo
        }, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET)
    }
    // Increments `lastUpdate` on the log whose `imdnId` equals `avatarUrl`, if that log exists.
    realm.where(CallLog::class.java)
        .equalTo("uid", log.uid)
        .equalTo("imdnId", log.avatarUrl)
        .findFirst()
        ?.also { it.lastUpdate += 1 }
}

/**
 * Must run inside a Realm write transaction, since it changes managed objects and calls
 * `copyToRealmOrUpdate`. Reactions return right after being attached.
 */
fun CallLog.updateLogWithRealm(realm: Realm) {
    if (type == "React") {
        addReactionToParent(this, realm)
        return
    }
    // A newly stored incoming message resolves earlier logs that arrived before it. These are
    // replies whose `replyCallLog` is still null, and reactions held in state 114.
    if (isIncoming && msgId > -1) {
        // Logs that reply to this message, or reactions still waiting for it
        realm.where(CallLog::class.java)
            .equalTo("uid", uid)
            .beginGroup()
            .beginGroup()
            .equalTo("replyImdnId", imdnId)
            .isNull("replyCallLog")
            .endGroup()
            .or()
            .beginGroup()
            .equalTo("type", "React")
            .equalTo("state", 114)
            .endGroup()
            .endGroup()
            .findAll()
            .forEach { child ->
                if (child.type == "React") {
                    // `addReactionToParent` finds this log as the parent, so the pending reaction
                    // leaves state 114 unless a newer duplicate exists.
                    addReactionToParent(child, realm)
                } else {
                    // Passing `this` as origin skips the lookup by `mediaDetail`.
                    updateReplyStatus(child, realm, this)
                }
            }
        try {
            val json = JSONObject(JSONObject(userData).getString("reply"))
            // The reply fields are taken only when the embedded uid equals this log's sender.
            // Parse errors leave `mediaDetail` and `avatarUrl` untouched.
            if (json.getString("uid") == senderUid) {
                mediaDetail = json.getString("imdnId")
                avatarUrl = json.getString("originalImdnId")
            }
        } catch (_: Throwable) {
        }
    }
    if (!mediaDetail.isNullOrEmpty()) {
        updateReplyStatus(this, realm)
    }
}

/**
 * Empties the log's text and data, sets state 113 and deletes its reactions from Realm. This needs
 * a managed log inside a write transaction.
 */
fun CallLog.clearLogContent() {
    content = ""
    userData = ""
    state = 113
    reactCallLogList.deleteAllFromRealm()
}

/** The parental-control state (1, 3, 4 and 6 are the ones CallLogParentalControl handles on click). */
val CallLog.callType: Int get() = parentalControl

/**
 * True for `parentalControl` values 1, 3, 4 and 6. Each filter above excludes these logs.
 */
val CallLog.isSpecialCallType: Boolean
    get() = callType == 1 || callType == 3 || callType == 4 || callType == 6

/**
 * States 110, 111 and 112 count as reaction status. Rejected duplicate reactions are given 112 in
 * `addReactionToParent`.
 */
fun CallLog.isReactionStatusLog() =
    state == 110 ||
            state == 111 ||
            state == 112

/**
 * Tries three groups of `from` values in turn: settings, features and actions. Each group returns
 * text with its inserted label colored. A value outside all groups, including `Unknown`, gets the
 * plain default summary.
 */
fun CallLog.getParentControlSummary(context: Context): CharSequence {
    val from = attachment.from.parseParentControlFrom()
    var extra = when (from) {
        JTKidsParentControlFrom.EditName -> context.getString(StringIds.kids_control_edit_name)
        JTKidsParentControlFrom.ParentPhone -> context.getString(StringIds.kids_control_parent_phone)
        JTKidsParentControlFrom.Password -> context.getString(StringIds.kids_control_password)
        JTKidsParentControlFrom.Blocklist -> context.getString(StringIds.blocklist).lowercase()
        JTKidsParentControlFrom.ParentalPasscode -> context.getString(StringIds.kids_control_parental_passcode)
        JTKidsParentControlFrom.DeleteAccount -> context.getString(StringIds.kids_control_delete_account)
        JTKidsParentControlFrom.AddFriends -> context.getString(StringIds.kids_control_add_friends)
        else -> ""
    }
    if (extra.isNotEmpty()) {
        // The span starts where "%s" sits in the unformatted template. For example, if "%s" is at
        // index 8 and the label has 4 characters, characters 8 to 11 are colored. This relies on
        // the text before the placeholder keeping its length.
        return SpannableString(context.getString(StringIds.kids_control_settings_format, extra)).apply {
            setSpan(
                ForegroundColorSpan(
                    DensityUtils.getColor(
                        context,
                        ResourceIdsPrimary.highlight_color
                    )
                ),
                context.getString(StringIds.kids_control_settings_format).indexOf("%s"),
                extra.length + context.getString(StringIds.kids_control_settings_format).indexOf("%s"),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
    // The `from` value is unchanged, so reassigning `extra` only tests the next group.
    extra = when (from) {
        JTKidsParentControlFrom.LiveLocation -> context.getString(StringIds.live_location)
        JTKidsParentControlFrom.KidsTube -> context.getString(StringIds.kids_tube)
        JTKidsParentControlFrom.ParentAccount -> context.getString(StringIds.parent_account)
        JTKidsParentControlFrom.Moment -> context.getString(StringIds.moment)
        else -> ""
    }
    if (extra.isNotEmpty()) {
        // The highlight also covers the characters around the placeholder
        return SpannableString(context.getString(StringIds.kids_control_feature_format, extra)).apply {
            setSpan(
                ForegroundColorSpan(
                    DensityUtils.getColor(
                        context,
                        ResourceIdsPrimary.highlight_color
                    )
                ),
                context.getString(StringIds.kids_control_feature_format).indexOf("%s") - 1,
                context.getString(StringIds.kids_control_feature_format).indexOf("%s")
                        + extra.length + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
    extra = when (from) {
        JTKidsParentControlFrom.Logout -> context.getString(StringIds.logout).lowercase()
        JTKidsParentControlFrom.ClickLink -> context.getString(StringIds.kids_control_click_link)
        JTKidsParentControlFrom.Location -> context.getString(StringIds.kids_control_location)
        JTKidsParentControlFrom.RemoveParent -> context.getString(StringIds.kids_control_remove_parent)
        JTKidsParentControlFrom.BlockParent -> context.getString(StringIds.kids_control_block_parent)
        JTKidsParentControlFrom.ShareGroup -> context.getString(StringIds.kids_control_share_group)
        JTKidsParentControlFrom.ClickPhone -> context.getString(StringIds.kids_control_click_phone)
        else -> ""
    }
    if (extra.isNotEmpty()) {
        return SpannableString(context.getString(StringIds.kids_control_action_format, extra)).apply {
            setSpan(
                ForegroundColorSpan(
                    DensityUtils.getColor(
                        context,
                        ResourceIdsPrimary.highlight_color
                    )
                ),
                context.getString(StringIds.kids_control_action_format).indexOf("%s"),
                extra.length + context.getString(StringIds.kids_control_action_format).indexOf("%s"),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
    return context.getString(StringIds.kids_control_default_summary)
}

/**
 * Uses the same three groups as `getParentControlSummary`. Settings and feature values share one
 * fixed message each. Action values put their label into the action template, and any other value
 * gets the default message.
 */
fun CallLog.getParentControlMessage(context: Context): String {
    return when (attachment.from.parseParentControlFrom()) {
        JTKidsParentControlFrom.EditName,
        JTKidsParentControlFrom.ParentPhone,
        JTKidsParentControlFrom.Password,
        JTKidsParentControlFrom.Blocklist,
        JTKidsParentControlFrom.ParentalPasscode,
        JTKidsParentControlFrom.DeleteAccount,
        JTKidsParentControlFrom.AddFriends -> context.getString(StringIds.kids_control_settings_message)

        JTKidsParentControlFrom.LiveLocation,
        JTKidsParentControlFrom.KidsTube,
        JTKidsParentControlFrom.ParentAccount,
        JTKidsParentControlFrom.Moment,
        -> context.getString(StringIds.kids_control_feature_message)

        JTKidsParentControlFrom.Logout -> context.getString(
            StringIds.kids_control_action_message,
            context.getString(StringIds.logout).lowercase()
        )

        JTKidsParentControlFrom.ClickLink -> context.getString(
            StringIds.kids_control_action_message,
            context.getString(StringIds.kids_control_click_link)
        )

        JTKidsParentControlFrom.Location -> context.getString(
            StringIds.kids_control_action_message,
            context.getString(StringIds.kids_control_location)
        )

        JTKidsParentControlFrom.RemoveParent -> context.getString(
            StringIds.kids_control_action_message,
            context.getString(StringIds.kids_control_remove_parent)
        )

        JTKidsParentControlFrom.BlockParent -> context.getString(
            StringIds.kids_control_action_message,
            context.getString(StringIds.kids_control_block_parent)
        )

        JTKidsParentControlFrom.ShareGroup -> context.getString(
            StringIds.kids_control_action_message,
            context.getString(StringIds.kids_control_share_group)
        )

        JTKidsParentControlFrom.ClickPhone -> context.getString(
            StringIds.kids_control_action_message,
            context.getString(StringIds.kids_control_click_phone)
        )

        else -> context.getString(StringIds.kids_control_default_message)
    }
}

/**
 * Reads at most `max` entries; with `max` 3 and 10 entries, only the first 3 are turned into logs.
 * Each log is unsent, with id -1 and `incoming` false.
 */
fun JSONArray.parseMessages(max: Int = Int.MAX_VALUE): List<CallLog> {
    val logs = arrayListOf<CallLog>()
    for (i in 0 until minOf(max, length())) {
        val item = optJSONObject(i)
        val label = item.optString("MtcImLabelKey")
        val userData = item.optString("MtcImUserDataKey")
        val timestamp = item.optLong("MtcImTimeKey")
        val senderUid = item.optString("MtcImSenderUidKey")
        val displayName = item.optString("MtcImDisplayNameKey")
        var type: String
        var content: String
        // Info messages take their type and content from the info keys. Other messages default to
        // "Text" unless the user data names an "infoType".
        if (item.optString("MtcImMsgTypeKey") == "IM_MSG_INFO") {
            type = item.optString("MtcImInfoTypeKey")
            content = item.optString("MtcImInfoContentKey")
        } else {
            type = "Text"
            if (userData.isNotEmpty()) {
                type = try {
                    JSONObject(userData).optString("infoType", "Text")
                } catch (_: Throwable) {
                    "Text"
                }
            }
            content = item.optString("MtcImTextKey")
        }
        val parentalControl = item.optInt("parentalControl")
        CallLog.create(
            null, -1, label, null, null, type, content,
            userData, timestamp, senderUid, displayName, null, false
        ).apply {
            this.parentalControl = parentalControl
        }.also { logs.add(it) }
    }
    return logs
}

/**
 * Matches the enum constant name exactly, including case; an empty, null-like or unknown name
 * gives `Unknown`.
 */
fun String.parseParentControlFrom(): JTKidsParentControlFrom {
    return try {
        JTKidsParentControlFrom.valueOf(this)
    } catch (_: Throwable) {
        JTKidsParentControlFrom.Unknown
    }
}
