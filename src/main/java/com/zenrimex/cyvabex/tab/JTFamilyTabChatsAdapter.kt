/*
 * Binds family-tab conversation rows in one of two layouts and gives each row a tint derived from
 * its uid. In dark theme it then recolors the row from the loaded avatar. convert fills in the
 * name, role icon, ripple background and badges, then hands a fresh AvatarCallback to the
 * AvatarView. When the avatar loads, the callback looks up a color in the shared avatarResCache,
 * keyed by avatar URL or id. On a miss it computes the color on MtcDelegate.workHandler and posts
 * the result back through mainHandler. Results are applied only while the view's uid tag still
 * matches the callback's uid, because recycled rows may have been rebound.
 */
package com.zenrimex.cyvabex.tab

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import app.calllog2.Conversation
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import app.system.DrawableFactory
import app.system.MtcDelegate
import res.R
import app.util2.DensityUtils
import app.util2.MtcUserUtils
import app.util2.SdkVersion
import app.util2.setBadgeCount

class JTFamilyTabChatsAdapter(context: Context, data: List<Conversation>) :
        BaseMultiItemQuickAdapter<Conversation, BaseViewHolder>(data) {

    /**
     * True when the is_night_mode bool resource is false; in that case the name keeps its layout
     * color and AvatarCallback skips all avatar-based recoloring.
     */
    private val lightMode = !context.resources.getBoolean(base.R.bool.is_night_mode)

    /**
     * Type 1 is the special layout for any uid matching either reserved-id check and type 2 is the
     * regular row; these must agree with getDefItemViewType.
     */
    init {
        addItemType(1, R.layout.jt_item_family_tab_chat_special)
        addItemType(2, R.layout.jt_item_family_tab_chat)
    }

    override fun convert(helper: BaseViewHolder, conversation: Conversation) {
        // ColorHelper picks this resource from relationship, uid and group; the resolved color
        // fills the ripple and is the fallback for avatar color extraction.
        val themeColorRes = ColorHelper.resolveColorRes(conversation)
        val themeColor = ContextCompat.getColor(mContext, themeColorRes)
        // Combines the conversation's own unread count with its person's, treating a missing
        // person as zero.
        val unreadCount = (conversation.unreadCount + (conversation.person?.unreadCount ?: 0))
        // Underscore-reserved uids always show the setting status; dash-reserved uids show it only
        // when the conversation has a group.
        val showSettingStatus = MtcUserUtils.isReservedUnderscoreId(conversation.uid) ||
                (MtcUserUtils.isReservedDashId(conversation.uid) && conversation.group != null)

        val tvName = helper.getView<JTNameTextView>(R.id.tv_name)
        tvName.text = JTNameTextView.conversationName(mContext, conversation, 18f)
        tvName.setStatusObject(conversation)

        // In dark theme the name uses the theme's primary text color here; applyItemColors may
        // later replace it with a contrast color.
        if (!lightMode) {
            tvName.setTextColor(DensityUtils.resolveAttrColor(mContext, android.R.attr.textColorPrimary))
        }

        helper.getView<AppCompatImageView>(R.id.iv_role)?.let { ivType ->
            val resId = AvatarView.getRoleIconRes(conversation)
            // -1 from getRoleIconRes means there is no role icon, so the view is removed from
            // layout.
            if (resId != -1) {
                ivType.visibility = View.VISIBLE
                ivType.setImageResource(resId)
            } else {
                ivType.visibility = View.GONE
            }
        }

        helper.getView<View>(R.id.click_view).apply {
            // This initial ripple uses themeColor; applyItemColors may replace it with an
            // avatar-derived color built from the same 20dp value.
            background = DrawableFactory.createRippleWithFillAlt(mContext, DensityUtils.dpToPx(mContext, 20f), themeColor, themeColor)
        }

        val avatarView = helper.getView<AvatarView>(R.id.avatar_view)
        val uid = conversation.uid
        // Records which uid this view is currently bound to; callbacks compare against this tag to
        // drop results that belong to an earlier binding of a recycled view.
        avatarView.setTag(R.id.bz_jt_conv_avatar_uid, uid)
        // Only dash-reserved uids, whose callback counts arriving avatar parts, cancel the view's
        // outstanding loads before the new load starts.
        if (MtcUserUtils.isReservedDashId(uid)) {
            avatarView.cancelAllLoads()
        }
        // A new callback per bind means pendingKey starts empty each time; resolveAvatarRes
        // returns null for dash-reserved uids.
        avatarView.setUserWithListener(conversation, ColorHelper.resolveAvatarRes(conversation), AvatarCallback(this@JTFamilyTabChatsAdapter, uid, helper, themeColor))

        // The pin icon is shown only when the conversation is read and the combined count is zero;
        // isRead with two unread on the person still hides it.
        listOf(R.id.iv_pin_to_top).mapNotNull { helper.getView<View>(it) }.forEach { view ->
            view.visibility = if (conversation.isRead && unreadCount == 0) View.VISIBLE else View.GONE
        }
        listOf(R.id.iv_vip_badge, R.id.tv_vip_voice, R.id.iv_vip_vertical, R.id.iv_vip_dm).mapNotNull { helper.getView<View>(it) }.forEach { view ->
            view.visibility = if (showSettingStatus) View.VISIBLE else View.GONE
        }

        // Pin icon and badge exclude each other: a visible pin makes the badge invisible,
        // otherwise setGone shows the badge only when unreadCount is above zero.
        val pinToTopView = helper.getView<View>(R.id.iv_pin_to_top)
        if (pinToTopView?.visibility == View.VISIBLE) {
            helper.setVisible(R.id.tv_badge, false)
        } else {
            helper.setGone(R.id.tv_badge, unreadCount > 0)
        }
        val tvBadge = helper.getView<TextView>(R.id.tv_badge)
        tvBadge.setBadgeCount(unreadCount)

        // Badge is enabled only for unread conversations and the mute tag shows when muted; clicks
        // on the two VIP views go to the adapter's child click listener.
        helper.setEnabled(R.id.tv_badge, !conversation.isRead)
                .setGone(R.id.iv_mute_tag, conversation.isMuted)
                .addOnClickListener(R.id.iv_vip_badge)
                .addOnClickListener(R.id.iv_vip_vertical)
    }

    /**
     * Must match the types registered in init: any reserved uid gets the special layout.
     */
    override fun getDefItemViewType(position: Int): Int {
        val uid = data[position].uid
        return if (MtcUserUtils.isReservedUnderscoreId(uid) || MtcUserUtils.isReservedDashId(uid)) 1 else 2
    }

    /**
     * Holds the shared color cache and the uid-based color and avatar lookups used by the adapter
     * and AvatarCallback.
     */
    companion object ColorHelper {
        /**
         * Maps an avatar key to its computed color: a URL or uniqueId for single avatars, or a
         * '#'-joined pair for combined ones. Nothing here removes entries.
         */
        private val avatarResCache = mutableMapOf<String, Int>()

        /**
         * Recolors a bound row: the ripple takes the given color, and the name text is light on
         * dark colors and dark on light ones.
         */
        private fun applyItemColors(
                holder: BaseViewHolder,
                adapter: JTFamilyTabChatsAdapter,
                color: Int
        ) {
            holder.getView<View>(R.id.click_view).background = DrawableFactory.createRippleWithFillAlt(
                    adapter.mContext,
                    DensityUtils.dpToPx(adapter.mContext, 20f),
                    color,
                    color
            )
            holder.setTextColor(
                    R.id.tv_name,
                    if (SdkVersion.isAtLeastNougat()) {
                        // Color.luminance needs API 24, hence the manual fallback below.
                        if (Color.luminance(color) < 0.5f) {
                            ContextCompat.getColor(adapter.mContext, R.color.jtAvatarLightTextColor)
                        } else {
                            ContextCompat.getColor(adapter.mContext, R.color.jtAvatarDarkTextColor)
                        }
                    } else {
                        // Example: pure red (255, 0, 0) gives y = 0.299, below 0.5, so the name
                        // gets the light text color.
                        val r = Color.red(color)
                        val g = Color.green(color)
                        val b = Color.blue(color)
                        // Scaled to 0..1 so it compares like Color.luminance
                        val y = (0.299f * r + 0.587f * g + 0.114f * b) / 255f
                        if (y < 0.5f) {
                            ContextCompat.getColor(adapter.mContext, R.color.jtAvatarLightTextColor)
                        } else {
                            ContextCompat.getColor(adapter.mContext, R.color.jtAvatarDarkTextColor)
                        }
                    }
            )
        }

        /**
         * Order decides precedence: a kid relationship wins over a reserved uid or a family group,
         * and anything unmatched is grey.
         */
        private fun resolveColorRes(item: Conversation): Int {
            return if (item.friend?.relationship == "kid") {
                kidColorForUid(item.uid)
            } else if (MtcUserUtils.isReservedUnderscoreId(item.uid)) {
                friendColorForUid(item.uid)
            } else if (item.group?.remark == "family") {
                familyColorForUid(item.uid)
            } else R.color.jtAvatarBgGrey
        }

        /**
         * Dash-reserved uids get null; three fixed uids map to dedicated images, kids come from
         * ProHelper, and others use the last digit.
         */
        private fun resolveAvatarRes(item: Conversation): Int? {
            return if (MtcUserUtils.isReservedDashId(item.uid)) {
                null
            } else {
                when (item.uid) {
                    "0_1" -> R.mipmap.bz_jt_group_call
                    "9999~1000" -> R.mipmap.bz_jt_group_pro
                    "9999~1001" -> R.mipmap.bz_jt_group_background
                    else -> if (item.friend != null && item.friend?.relationship == "kid") {
                        ProHelper.getInstance().getKidsAvatarRes(item.uid)
                    } else avatarResForUid(item.uid)
                }
            }
        }

        /**
         * Requires a nonempty uid ending in a digit, otherwise last() or toInt() throws. Example:
         * a uid ending in 7 gives 7 % 5 + 1 = 3, which is brown.
         */
        fun familyColorForUid(uid: String): Int {
            return when (uid.last().toString().toInt() % 5 + 1) {
                1 -> R.color.jtAvatarBgBlue
                2 -> R.color.jtAvatarBgGreen
                3 -> R.color.jtAvatarBrown
                4 -> R.color.jtAvatarPink
                5 -> R.color.jtAvatarBgPurple
                else -> R.color.jtAvatarBgBlue
            }
        }

        /**
         * Digits are paired onto colors; '0', '9' and any non-digit fall to green. An empty uid
         * makes last() throw.
         */
        fun kidColorForUid(uid: String): Int {
            return when (uid.last()) {
                '1', '2' -> R.color.jtAvatarRed
                '3', '4' -> R.color.jtAvatarYellow
                '5', '6' -> R.color.jtAvatarBgPink
                '7', '8' -> R.color.jtAvatarOrange
                else -> R.color.jtKidAvatarGreen
            }
        }

        /**
         * One color per digit 1 to 9; '0' and any other final character fall to grey.
         */
        fun friendColorForUid(uid: String): Int {
            return when (uid.last()) {
                '1' -> R.color.jtFriendAvatarBlue
                '2' -> R.color.jtAvatarBgRed
                '3' -> R.color.jtAvatarBgOrange
                '4' -> R.color.jtFriendAvatarBrown
                '5' -> R.color.jtFriendAvatarPurple
                '6' -> R.color.jtFriendAvatarPink
                '7' -> R.color.jtAvatarBgBlue_d2
                '8' -> R.color.jtAvatarBgGreen_d0
                '9' -> R.color.jtAvatarBgGrey_d6
                else -> R.color.jtFriendAvatarGrey
            }
        }

        /**
         * Picks a default avatar by last digit; '0' and non-digits get the generic default.
         */
        fun avatarResForUid(uid: String): Int {
            return when (uid.last()) {
                '1' -> R.mipmap.bz_jt_default_avatar_1
                '2' -> R.mipmap.bz_jt_default_avatar_2
                '3' -> R.mipmap.bz_jt_default_avatar_3
                '4' -> R.mipmap.bz_jt_default_avatar_4
                '5' -> R.mipmap.bz_jt_default_avatar_5
                '6' -> R.mipmap.bz_jt_default_avatar_6
                '7' -> R.mipmap.bz_jt_default_avatar_7
                '8' -> R.mipmap.bz_jt_default_avatar_8
                '9' -> R.mipmap.bz_jt_default_avatar_9
                else -> R.mipmap.bz_jt_default_avatar_default
            }
        }

        /**
         * Work happens on the work handler, and computeDominantColor posts the result back to the
         * main handler before invoking callback.
         */
        private fun dominantColorAsync(avatarDrawable: Drawable, defaultColor: Int, callback: (Int) -> Unit) {
            MtcDelegate.workHandler.post { computeDominantColor(avatarDrawable, defaultColor, callback) }
        }

        private fun computeDominantColor(avatarDrawable: Drawable, defaultColor: Int, callback: (Int) -> Unit) {
            // toBitmap without a size renders at the drawable's intrinsic size; getDominantColor
            // returns defaultColor when Palette finds no dominant swatch.
            val bitmap = avatarDrawable.toBitmap(config = Bitmap.Config.ARGB_8888)
            val color = Palette.from(bitmap).generate().getDominantColor(defaultColor)

            MtcDelegate.mainHandler.post { deliverColor(callback, color) }
        }

        /**
         * Called only from runnables posted to mainHandler, so callbacks can touch views.
         */
        private fun deliverColor(callback: (Int) -> Unit, color: Int) {
            callback.invoke(color)
        }

        private fun averageColorAsync(drawables: Array<Drawable>, defaultColor: Int, callback: (Int) -> Unit) {
            MtcDelegate.workHandler.post { computeAverageColor(drawables, defaultColor, callback) }
        }

        private fun computeAverageColor(drawables: Array<Drawable>, defaultColor: Int, callback: (Int) -> Unit) {
            // Each part is rendered at 40x40, so every drawable contributes exactly 1600 pixels to
            // the average.
            val bitmaps = drawables.map { drawable ->
                drawable.toBitmap(40, 40, Bitmap.Config.ARGB_8888)
            }.toTypedArray()

            // Counts each exact ARGB value; SparseIntArray.get returns 0 for a missing key, so a
            // first occurrence stores 1.
            val colorCount = SparseIntArray()
            for (bitmap in bitmaps) {
                val width = bitmap.width
                val height = bitmap.height
                val pixels = IntArray(width * height)
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

                for (pixel in pixels) {
                    colorCount.put(pixel, colorCount.get(pixel) + 1)
                }
            }

            // Long sums keep channel times count from overflowing across many pixels.
            var totalRed = 0L
            var totalGreen = 0L
            var totalBlue = 0L
            var totalAlpha = 0L
            var totalCount = 0

            for (i in 0 until colorCount.size()) {
                val color = colorCount.keyAt(i)
                val alpha = Color.alpha(color)
                // Fully transparent pixels are skipped so empty areas do not pull the average
                // toward black.
                if (alpha == 0) continue

                val count = colorCount.valueAt(i)
                totalCount += count
                totalAlpha += alpha * count
                totalRed += Color.red(color) * count
                totalGreen += Color.green(color) * count
                totalBlue += Color.blue(color) * count
            }

            // Per-channel weighted mean with integer division. Example: 1600 opaque red and 1600
            // opaque blue pixels give (255, 127, 0, 127). If every pixel was transparent,
            // defaultColor is used.
            val averageColor = if (totalCount > 0) {
                Color.argb(
                        (totalAlpha / totalCount).toInt(),
                        (totalRed / totalCount).toInt(),
                        (totalGreen / totalCount).toInt(),
                        (totalBlue / totalCount).toInt()
                )
            } else defaultColor

            MtcDelegate.mainHandler.post {
                deliverColor(callback, averageColor)
            }
        }
    }

    /**
     * Created once per bind and captures the uid, holder and theme color of that binding, so late
     * results can be checked against the view's current tag.
     */
    private class AvatarCallback(
            private val adapter: JTFamilyTabChatsAdapter,
            private val uid: String,
            private val holder: BaseViewHolder,
            private val themeColor: Int
    ) : AvatarView.LoadListener {
        /**
         * Cache key built from load reports; for combined avatars it grows by one '#'-prefixed
         * part per report.
         */
        private var pendingKey = ""

        override fun onAvatarLoaded(
                avatarView: AvatarView,
                uniqueId: String,
                avatarUrl: String?,
                drawable: Drawable?
        ) {
            // Avatar-based recoloring happens only in dark theme.
            if (adapter.lightMode) return

            if (MtcUserUtils.isReservedDashId(uid)) {
                // Reports for a uid the view is no longer bound to are ignored.
                if (uid != getViewUid(avatarView)) return
                // A combined avatar reports each part; the key is complete once two parts have arrived
                pendingKey += "#${if (avatarUrl.isNullOrEmpty()) uniqueId else avatarUrl}"
                // Example: reports for urlA then urlB give "#urlA#urlB" and proceed. The first
                // report alone has one '#', and a third report makes three, so both return.
                if (pendingKey.count { it == '#' } != 2) return

                val value = avatarResCache[pendingKey]
                if (value != null) {
                    if (uid == getViewUid(avatarView)) {
                        ColorHelper.applyItemColors(holder, adapter, value)
                    }
                } else {
                    // On a cache miss, the drawables are read from the view in a runnable posted
                    // to the main handler and then averaged off the main thread.
                    MtcDelegate.mainHandler.post { applyAvatarDrawables(avatarView, themeColor, this, uid, holder, adapter) }
                }
            } else {
                // Single avatars need the loaded drawable; the key is the URL when present,
                // otherwise uniqueId.
                if (drawable == null) return
                pendingKey = if (avatarUrl.isNullOrEmpty()) uniqueId else avatarUrl
                val value = avatarResCache[pendingKey]
                if (value != null) {
                    if (uid == getViewUid(avatarView)) {
                        ColorHelper.applyItemColors(holder, adapter, value)
                    }
                } else {
                    // On a cache miss the dominant color is computed asynchronously, with
                    // themeColor as fallback, then cached and applied by storeAvatarColor.
                    ColorHelper.dominantColorAsync(drawable, themeColor) { color -> storeAvatarColor(this, uid, avatarView, holder, adapter, color) }
                }
            }
        }

        companion object {
            private fun applyAvatarDrawables(
                    avatarView: AvatarView,
                    themeColor: Int,
                    avatarCallback: AvatarCallback,
                    uid: String,
                    holder: BaseViewHolder,
                    adapter: JTFamilyTabChatsAdapter
            ) {
                // If the view has no drawables, the row keeps its current colors.
                val drawables = avatarView.getAvatarDrawables() ?: return

                ColorHelper.averageColorAsync(drawables, themeColor) { color -> storeAvatarRes(avatarCallback, uid, avatarView, holder, adapter, color) }
            }

            /**
             * Returns the uid tagged in convert, or null if the tag is missing or not a String.
             */
            private fun getViewUid(avatarView: AvatarView): String? {
                return avatarView.getTag(R.id.bz_jt_conv_avatar_uid) as? String?
            }

            private fun storeAvatarRes(
                    avatarCallback: AvatarCallback,
                    uid: String,
                    avatarView: AvatarView,
                    holder: BaseViewHolder,
                    adapter: JTFamilyTabChatsAdapter,
                    color: Int
            ) {
                // Caches under pendingKey as it stands when the color arrives, then recolors only
                // if the view is still bound to this uid.
                avatarResCache[avatarCallback.pendingKey] = color
                if (uid == getViewUid(avatarView)) ColorHelper.applyItemColors(holder, adapter, color)
            }

            private fun storeAvatarColor(
                    avatarCallback: AvatarCallback,
                    uid: String,
                    avatarView: AvatarView,
                    holder: BaseViewHolder,
                    adapter: JTFamilyTabChatsAdapter,
                    color: Int
            ) {
                // Handles single-avatar results the same way combined results are handled: cache
                // by pendingKey, then apply only while the binding still matches.
                avatarResCache[avatarCallback.pendingKey] = color
                if (uid == getViewUid(avatarView)) ColorHelper.applyItemColors(holder, adapter, color)
            }
        }
    }
}
