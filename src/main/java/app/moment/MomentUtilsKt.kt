/*
 * Helpers for showing moments, likes, logs and comments. Each one compares a record's id field
 * against the current profile's user id from JTProfileManager to tell the viewer's own entries
 * from others. Display names come from the profile nickname for the viewer, FriendNames for linked
 * friends, or a fallback field on the record. bindCommentText styles a TextView according to the
 * comment's status and whether it mentions a user. The no-argument functions at the end return the
 * matching properties, so callers can use function syntax.
 */
@file:JvmName("MomentUtilsKt")

package app.moment

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import app.friend2.FriendNames
import app.group2.getContactName
import app.media3.MomentComment
import app.media3.MomentItem
import app.media3.MomentUser
import app.media3.getPlayableUrl
import app.res.StringIds
import app.util2.DensityUtils
import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.moment.bean.MomentInfoKeyInfo
import com.zenrimex.cyvabex.moment.db.MomentLog
import com.zenrimex.cyvabex.profile.JTProfileManager

/**
 * A null or empty emoji becomes "❤", so callers always get a non-empty label.
 */
val MomentLog.emojiOrHeart: String
    get() = emoji.isNullOrEmpty().let { if (it) "❤" else emoji }

val MomentUser.likeEmojiOrHeart: String
    get() = emoji.isNullOrEmpty().let { if (it) "❤" else emoji }

/**
 * The viewer's own entries use the profile nickname. Other entries use the friend's resolved name,
 * or the log's name field when no serverFriend is attached.
 */
@get:JvmName("momentLogUserName")
val MomentLog.momentLogUserName: String
    get() = (if (uid == JTProfileManager.getInstance().userId) {
        JTProfileManager.getInstance().nickName
    } else {
        serverFriend?.let { FriendNames.resolveDisplayName(it) } ?: name
    })

/**
 * Uses the same nickname, friend, fallback order as momentLogUserName. The owner check reads url
 * and the fallback is thumbnailUrl.
 */
val MomentItem.momentUserName: String
    get() = (if (url == JTProfileManager.getInstance().userId) {
        JTProfileManager.getInstance().nickName
    } else {
        fromUser?.let { FriendNames.resolveDisplayName(it) } ?: thumbnailUrl
    })

val MomentUser.likeUserName: String
    get() = isSelfLike.let { if (it) JTProfileManager.getInstance().nickName else friend?.let { FriendNames.resolveDisplayName(it) } ?: avatarUrl }

val MomentUser.isSelfLike: Boolean
    get() = name == JTProfileManager.getInstance().userId

val MomentItem.isSelfMoment: Boolean
    get() = url == JTProfileManager.getInstance().userId

/**
 * "Moment.Like" gets the like string. Every other type, including null, gets the generic action
 * string.
 */
fun MomentLog.actionLabel(context: Context): String {
    return if (type == "Moment.Like") {
        context.getString(StringIds.momentLogLike)
    } else {
        context.getString(StringIds.momentLogAction)
    }
}

fun MomentLog.getFirstItemText(): String? {
    // Falls back to the log's own file when the moment has no photos
    val first = moment?.photos?.firstOrNull() ?: momentFile
    return first?.getPlayableUrl()
}

/**
 * Plain text is always shown. For example, a "Moment.Like" on a Text moment passes, while a bare
 * "Moment" on a Text moment fails. Any type containing "Moment.Comment" passes, and unknown types
 * fail.
 */
fun MomentInfoKeyInfo.isDisplayableInfo(): Boolean {
    return if (infoType == "Moment.Text") {
        true
    } else if (infoType == "Moment.Like") {
        "Moment.Photo" == moment.momentType || "Moment.Movie" == moment.momentType || "Moment.Text" == moment.momentType
    } else if (infoType == "Moment") {
        "Moment.Photo" == moment.momentType || "Moment.Movie" == moment.momentType
    } else {
        infoType.contains("Moment.Comment")
    }
}

fun MomentInfoKeyInfo.isInfoTypeMomentOrText(): Boolean {
    return this.infoType == "Moment" || this.infoType ==
        "Moment.Text"
}

fun MomentComment.bindCommentText(textView: TextView) {
    // Any nonzero status replaces the text with the unavailable message in the secondary color.
    if (status != 0) {
        textView.setText(StringIds.commentUnavailable)
        val context = textView.context
        textView.setTextColor(DensityUtils.resolveColor(context, android.R.attr.textColorSecondary))
    } else if (toUser != null) {
        val userName = toUser!!.getContactName()
        val s = "@$userName: $commentInfo"
        // Because s begins with "@" followed by the name, the first match sits at index 1. For
        // example, "@Ann: hi" bolds the range 1 to 4.
        val start = s.indexOf(userName, 0, false)
        val spannableString = SpannableString(s)
        val context = textView.context
        // The whole string is tinted with the primary color before the name is bolded.
        spannableString.setSpan(
            ForegroundColorSpan(
                DensityUtils.resolveColor(
                    context,
                    android.R.attr.textColorPrimary
                )
            ), 0, spannableString.length, 17
        )
        // Bold only the mentioned user's name
        spannableString.setSpan(StyleSpan(1), start, userName.length + start, 17)
        textView.text = spannableString
    } else {
        textView.setText(commentInfo)
        val context = textView.context
        textView.setTextColor(DensityUtils.resolveColor(context, android.R.attr.textColorPrimary))
    }
}

/**
 * Scans likeList in order and returns the emoji of the first like by the viewer, or null if the
 * viewer has not liked the moment.
 */
val MomentItem.selfLikeEmoji: String?
    get() {
        for (like in likeList) {
            if (like.isSelfLike) {
                return like.likeEmojiOrHeart
            }
        }
        return null
    }

/**
 * A showStatus of 0 is always visible and 10 never is. For any other value, only the creator sees
 * it, and a missing creator compares as null against the user id.
 */
fun MomentBean.isOwnVisibleMoment(): Boolean {
    return when (showStatus) {
        0 -> true
        10 -> false
        else -> creator?.uid == JTProfileManager.getInstance().userId
    }
}

/** Function forms of the properties above, as the moment detail screen and its popup call them. */
fun MomentItem.momentUserName(): String = momentUserName

@JvmName("isSelfLikeOf")
fun MomentUser.isSelfLike(): Boolean = isSelfLike

fun MomentItem.selfLikeEmoji(): String? = selfLikeEmoji

fun MomentUser.likeEmojiOrHeart(): String = likeEmojiOrHeart

/** The comment text binding called with the comment as an argument (the comment rows' form). */
@JvmName("bindCommentTextOf")
fun bindCommentText(comment: MomentComment, textView: TextView) = comment.bindCommentText(textView)

@JvmName("isSelfMomentOf")
fun MomentItem.isSelfMoment(): Boolean = isSelfMoment
