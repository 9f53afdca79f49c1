/*
 * Builds and shows a pop-up action menu anchored to a view for a moment, or for one comment on it
 * when replyTarget is given, and exposes the user's taps as an Observable stream. Each
 * subscription inflates a fresh menu, shows only the rows that fit the moment, the comment and its
 * author, and sends a PopupMenuItem for each tap. Every PopupMenuItem carries the popup window and
 * a number that identifies the row. The stream completes when the popup is dismissed.
 */
package app.listener

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import com.zyyoona7.popup.EasyPopup

import app.databinding.MomentMorePopupMenuBinding
import app.group2.RecentEmojiHelper
import app.group2.isSelfContact
import app.media3.MomentComment
import app.media3.MomentItem
import app.message.MainRealmHolder
import app.moment.isSelfMoment
import app.moment.selfLikeEmoji
import app.res.ResourceIds2
import app.res.ResourceIdsSecondary
import app.res.StyleIds
import app.util2.DensityUtils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

import io.reactivex.rxjava3.android.MainThreadDisposable

class MomentMorePopupPresenter(
    private val attachView: View,
    private val moment: MomentItem,
    private val replyTarget: MomentComment? = null,
) : Observable<PopupMenuItem>() {

    /**
     * Everything is built per subscriber, so each subscription shows its own popup window.
     * onSubscribe is called only after the popup is shown.
     */
    override fun subscribeActual(observer: Observer<in PopupMenuItem>) {
        val context = this.attachView.context
        val popupWindow = EasyPopup.create(context).setStyle(StyleIds.momentPopupStyle)
        val subscription = MomentPopupSubscription()

        val viewBinding = DataBindingUtil.bind<MomentMorePopupMenuBinding>(
            View.inflate(context, ResourceIds2.momentMorePopupLayout, null)
        )!!

        // The emoji row and the comment row both need a moment-level menu: no replyTarget and a
        // non-empty momentId.
        if (this.replyTarget == null && !this.moment.momentId.isNullOrEmpty()) {
            viewBinding.momentMorePopupMenuLike.visibility = View.VISIBLE
            viewBinding.dividerLike.visibility = View.VISIBLE
            // Up to five recent "moment" emojis are moved or added to the front in turn, so the
            // last one handled ends up first. For example, if 👍 is handled, the list becomes
            // 👍❤️😆😍😂. A new emoji added after that pushes the list to six entries, and only the
            // first five are shown.
            val defaultEmojis = mutableListOf("❤️", "😆", "😍", "😂", "👍")
            var selectedEmoji: String? = null
            val mainRealm = MainRealmHolder.obtainMainRealm()
            val recentEmojiListResults =
                RecentEmojiHelper.queryRecentEmojisWithLimit(mainRealm, "moment", defaultEmojis.size)!!
            recentEmojiListResults.toList().forEach {
                val emoji = it.emoji
                val index = defaultEmojis.indexOf(emoji)
                // An emoji already at index 0 stays there, instead of being added a second time.
                if (index == 0) {
                    // already at the front
                    return@forEach
                }
                if (index > 0) {
                    defaultEmojis.removeAt(index)
                }
                defaultEmojis.add(0, emoji!!)
            }

            // The user's own like is moved to position 0 last, so it always lands on the first
            // button and is the one marked as selected. If that emoji was not in the list, remove
            // does nothing and the list just grows.
            moment.selfLikeEmoji?.let {
                // we have already liked this moment, move this emoji to the first
                selectedEmoji = it
                defaultEmojis.remove(it)
                defaultEmojis.add(0, it)
            }

            mutableListOf(
                viewBinding.emoji1,
                viewBinding.emoji2,
                viewBinding.emoji3,
                viewBinding.emoji4,
                viewBinding.emoji5,
            ).forEachIndexed { index, emojiTextView ->
                emojiTextView.background = this.createRippleBackground(context)
                emojiTextView.isSelected = (selectedEmoji == defaultEmojis[index])
                emojiTextView.text = defaultEmojis[index]
                emojiTextView.setOnClickListener {
                    // Number 1 carries the emoji text shown on the tapped button. All other rows
                    // send only a number.
                    observer.onNext(PopupMenuItem(popupWindow, 1, defaultEmojis[index]))
                }
            }

            viewBinding.moreEmoji.background = this.createRippleBackground(context)
            viewBinding.moreEmoji.setOnClickListener {
                observer.onNext(PopupMenuItem(popupWindow, 2))
            }
        }

        if (this.replyTarget == null && !this.moment.momentId.isNullOrEmpty()) {
            viewBinding.momentMorePopupMenuComment.visibility = View.VISIBLE
            viewBinding.momentMorePopupMenuComment.setOnClickListener {
                observer.onNext(PopupMenuItem(popupWindow, 3))
            }
        }
        // Reply is offered only when a comment is targeted and its author is not the current
        // contact.
        if (this.replyTarget != null && !isSelfContact(this.replyTarget.fromUser)) {
            viewBinding.momentMorePopupMenuReply.visibility = View.VISIBLE
            viewBinding.momentMorePopupMenuReply.setOnClickListener {
                observer.onNext(PopupMenuItem(popupWindow, 4))
            }
        }
        if (this.replyTarget != null) {
            viewBinding.momentMorePopupMenuCopy.visibility = View.VISIBLE
            viewBinding.momentMorePopupMenuCopy.setOnClickListener {
                observer.onNext(PopupMenuItem(popupWindow, 5))
            }
        }
        // Delete is offered for the user's own moment, or for a targeted comment the user wrote.
        if (moment.isSelfMoment || this.replyTarget?.fromUser?.let { isSelfContact(it) } == true) {
            viewBinding.momentMorePopupMenuDelete.visibility = View.VISIBLE
            viewBinding.momentMorePopupMenuDelete.setOnClickListener {
                observer.onNext(PopupMenuItem(popupWindow, 6))
            }
        }

        popupWindow.setContentView(viewBinding.root)
        // Dismissing the popup, in any way, is the only path that completes the observer.
        popupWindow.setOnDismissListener {
            observer.onComplete()
        }
        // The anchor position arguments differ between the moment menu and the comment menu.
        popupWindow.showAtAnchorView(
            this.attachView,
            if (this.replyTarget == null) 1 else 0,
            if (this.replyTarget == null) 3 else 2,
            0,
            0
        )
        observer.onSubscribe(subscription)
    }

    /**
     * The background fills the view with a shape whose corners are rounded to 8 dp. Its color is
     * taken from the view's state: the pressed color when selected, the disabled color when the
     * view is not enabled, and the normal color otherwise. The ripple uses the pressed color.
     */
    private fun createRippleBackground(context: Context): Drawable {
        val bgPressedColor = ContextCompat.getColor(context, ResourceIdsSecondary.selectedBackgroundColor)
        val rippleColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf()
            ),
            intArrayOf(
                bgPressedColor,
                ContextCompat.getColor(context, ResourceIdsSecondary.disabledBackgroundColor),
                ContextCompat.getColor(context, ResourceIdsSecondary.normalBackgroundColor)
            )
        )

        val rippleDrawable = ColorStateList.valueOf(bgPressedColor)

        val drawable = MaterialShapeDrawable()
        drawable.setFillColor(rippleColorStateList)
        drawable.setShapeAppearanceModel(
            ShapeAppearanceModel.builder()
                .setAllCornerSizes(DensityUtils.dpToPx(context, 8f).toFloat())
                .build()
        )

        return RippleDrawable(rippleDrawable, drawable, null)
    }

    /**
     * MainThreadDisposable delivers onDispose on the main thread. Here disposing only marks the
     * subscription as disposed and does not close the popup.
     */
    class MomentPopupSubscription : MainThreadDisposable() {
        override fun onDispose() {
            // No impl
        }
    }
}
