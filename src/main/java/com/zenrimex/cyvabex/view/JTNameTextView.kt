/*
 * Shows a name with an optional VIP badge at its end, and builds display names that carry a badge
 * image for a fixed set of uids. setStatusObject asks resolveVipBadge for a resource id, scales
 * that drawable to the text height and sets it as the end compound drawable. resolveVipBadge maps
 * each supported model type to the object whose badge counts. That is the profile manager when the
 * object belongs to the current user, otherwise its friend or member record. The name helpers try
 * specialUidName first, which returns null for ordinary uids so that callers fall back to the
 * plain display name.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.toBitmap
import app.calllog2.CallConversation
import app.calllog2.Conversation
import app.calllog2.getDisplayName
import app.media3.MomentComment
import app.media3.MomentItem
import app.moment.isSelfMoment
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.util2.DensityUtils
import com.zenrimex.cyvabex.call.bean.JTCall
import com.zenrimex.cyvabex.conf.bean.ConfParticipant
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.db.ROFriendRequest
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.moment.db.MomentLog
import com.zenrimex.cyvabex.profile.JTProfileManager
import java.util.regex.Pattern

class JTNameTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // Badge size follows the text height from the top to the descent
    private val iconSize: Int by lazy {
        // Example: top -20 and descent 5 give 25 px, truncated by toInt. Being lazy, it uses the
        // paint at first access, so later text size changes do not resize the badge.
        val fontMetrics = paint.fontMetrics
        (fontMetrics.descent - fontMetrics.top).toInt()
    }

    init {
        // Leaves a 2 dp gap between the name and the badge.
        compoundDrawablePadding = DensityUtils.dpToPx(context, 2f)
    }

    fun setStatusObject(statusObject: Any?) {
        // A null id or the sentinel leaves the drawable null.
        val drawable = resolveVipBadge(statusObject)?.let { resId ->
            // 43981 stands for "no badge"
            val bitmap = resId.takeIf { it != 43981 }
                ?.let { AppCompatResources.getDrawable(context, it) }
                ?.toBitmap(iconSize, iconSize)
            bitmap?.let { BitmapDrawable(resources, it) }
        }
        // Called even with a null drawable, so a badge from an earlier object is cleared. The
        // relative end slot puts the badge after the text in both LTR and RTL layouts.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }

    companion object {

        // Replaces the "##" placeholder after the name with the badge icon
        fun buildIconSpan(context: Context, name: String, nbspScale: Float): CharSequence {
            // Example: "Alice" becomes "Alice ##" and the span covers indexes 6 to 8. A name that
            // itself contains "##" gets the span on that first occurrence instead.
            val text = "$name ##"
            val creator = SpannableStringBuilder(text)
            val matcher = Pattern.compile("##").matcher(text)
            if (matcher.find()) {
                // nbspScale is read as dp; 16f gives a square of 16 dp in pixels.
                val size = DensityUtils.dpToPx(context, nbspScale)
                // The !! throws if the attribute does not resolve to a drawable.
                val d = AppCompatResources.getDrawable(
                    context,
                    DensityUtils.getAttrResId(context, ResourceIdsPrimary.specialNameBadge)
                )!!
                // The bounds set the badge size before the drawable is handed to the span.
                d.setBounds(0, 0, size, size)
                creator.setSpan(VipBadgeSpan(d), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return creator
        }

        fun specialUidName(context: Context, uid: String, nbspScale: Float): CharSequence? {
            // Exact string match against three uids; any other uid gives null.
            return when (uid) {
                "0_1" -> {
                    val name = context.getString(StringIds.specialUidName0)
                    buildIconSpan(context, name, nbspScale)
                }
                "9999~1000" -> {
                    val name = context.getString(StringIds.specialUidName1000)
                    buildIconSpan(context, name, nbspScale)
                }
                "9999~1001" -> {
                    val name = context.getString(StringIds.specialUidName1001)
                    buildIconSpan(context, name, nbspScale)
                }
                else -> null
            }
        }

        fun conversationName(context: Context, conv: Conversation, nbspScale: Float): CharSequence? {
            // A special uid's badged name takes precedence over the conversation's own display
            // name.
            return specialUidName(context, conv.uid, nbspScale) ?: conv.getDisplayName()
        }

        /** The name that a uid's conversation shows before its own: set only for the special uids. */
        fun conversationName(context: Context, uid: String, nbspScale: Float): CharSequence? = specialUidName(context, uid, nbspScale)

        fun personName(context: Context, person: Person, nbspScale: Float): CharSequence {
            // Falls back to the person's display name when the uid is not one of the special ones.
            return specialUidName(context, person.uid, nbspScale) ?: person.displayName
        }

        /**
         * type is passed unchanged to getVipBadgeIcon. The result is null when the mapped object
         * is null, as for a ServerGroup, and otherwise is whatever getVipBadgeIcon returns.
         */
        fun resolveVipBadge(statusObject: Any?, type: Int = 0): Int? {
            val userId = JTProfileManager.getInstance().userId
            return when (statusObject) {
                is Conversation -> {
                    statusObject.friend
                }
                is CallConversation -> {
                    statusObject.friend
                }
                is Contact -> {
                    // For the current user, the profile manager itself becomes the badge subject,
                    // so the badge reflects the user's own status.
                    if (statusObject.uid == userId) JTProfileManager.getInstance() else statusObject.serverFriend
                }
                is ROFriendRequest -> {
                    statusObject.serverFriend
                }
                is MomentItem -> {
                    if (statusObject.isSelfMoment) JTProfileManager.getInstance() else statusObject.fromUser
                }
                is MomentLog -> {
                    if (statusObject.uid == userId) JTProfileManager.getInstance() else statusObject.serverFriend
                }
                is MomentComment -> {
                    if (statusObject.fromUser.uid == userId) JTProfileManager.getInstance() else statusObject.fromUser.serverFriend
                }
                is ServerMember -> {
                    if (statusObject.uid == userId) JTProfileManager.getInstance() else statusObject.serverFriend
                }
                is JTCall -> {
                    statusObject.friend
                }
                is ConfParticipant -> {
                    statusObject.person
                }
                is ServerGroup -> {
                    null
                }
                else -> {
                    // Objects of any other type, and null, are passed on unchanged; null yields a
                    // null id.
                    statusObject
                }
            }?.let {
                ProHelper.getInstance().getVipBadgeIcon(it, type)
            }
        }

    }

}
