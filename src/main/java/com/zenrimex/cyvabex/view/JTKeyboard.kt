/*
 * A text input bar with a send button and an emoji panel sits at the bottom of a ConstraintLayout
 * and moves with the soft keyboard. A window-insets animation callback tracks the IME. While the
 * IME animates, the bar's bottom margin follows the inset. When the IME animation ends, the height
 * is saved and a bottom container of that height is shown under the input, so the bar keeps its
 * place. The emoji button swaps the soft keyboard for an emoji panel, built lazily inside that
 * container, which slides in and out by animating the same margin. KeyboardHolder creates one
 * standalone bar on demand, wires its text, show and dismiss callbacks and pins it to the parent's
 * bottom edge.
 */
package com.zenrimex.cyvabex.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding4.widget.textChanges
import com.zenrimex.cyvabex.emoji.EmojiData
import com.zenrimex.cyvabex.emoji.EmojiPagerAdapter as EmojiViewPagerAdapter
import com.zenrimex.cyvabex.helpers.ProHelper
import app.message.MainRealmHolder
import app.group2.RecentEmojiHelper
import app.group2.RecentEmoji
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults
import java.util.ArrayList
import app.lifecycle.AutoDisposeHelper
import account.ViewClickObservables
import res.AttrIds
import res.LayoutIds
import app.res.ResourceIds
import app.res.ViewIds
import account.store.AppSettings
import sticker.catalog.Sticker
import app.state.EmojiUtils
import app.util2.KeyboardUtil
import util.dpToPx
import util.isNightMode
import util.resolveColor
import util.setDrawableBackground

/**
 * With standalone true, the bar starts pushed below its own height and opens the soft keyboard
 * once measured, and both back and send remove it from its parent. The pager listener interface
 * lets the emoji pages report picks back here.
 */
class JTKeyboard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val standalone: Boolean = false
) :
    LinearLayout(context, attrs, defStyleAttr), EmojiViewPagerAdapter.EmojiPagerListener {

    /**
     * Its isSelected flag is the record of whether the emoji panel should be open; the insets
     * callback, handleBack and dismiss all read it.
     */
    private val emojiButton: ImageView by lazy { findViewById<ImageView>(ViewIds.keyboardEmojiButton).apply {
        setImageDrawable(ProHelper.getInstance().callIconTintColor(context, drawable, context.resolveColor(
            android.R.attr.textColorPrimary
        )))
        setDrawableBackground(this)
    } }
    private val inputView: EditText by lazy { findViewById<EditText>(ViewIds.keyboardInput).apply {
        // Back is handled on ACTION_UP only. Standalone bars are dismissed outright, others go
        // through handleBack, and returning false lets the event reach the host.
        setOnKeyListener(OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (standalone) {
                    dismiss()
                    return@OnKeyListener true
                }
                return@OnKeyListener handleBack()
            }
            false
        })
    } }
    private val sendButton: ImageView by lazy { findViewById<ImageView>(ViewIds.keyboardSendButton).apply {
        setDrawableBackground(this)
    } }
    private val bottomContainer: View by lazy { findViewById(ViewIds.keyboardBottomContainer) }
    private val emojiStub: EmojiStub by lazy { EmojiStub(findViewById<ViewStub>(ViewIds.keyboardEmojiStub)) }

    /**
     * Set once, from the first size change with a non-zero height, because a zero height leaves it
     * at 0 and the next change retries. It is used to push the bar fully off-screen on removal and
     * in getFixedHeight.
     */
    private var baseHeight: Int = 0
        private set

    /**
     * The running margin animation. It is cancelled before a new one starts and on detach, and its
     * listener clears it on end or cancel.
     */
    private var animator: ValueAnimator? = null

    /**
     * Set by dismiss while the bottom container is showing. It makes the hide animation also slide
     * out the bar's own height and remove the view at the end, and it makes later dismiss calls
     * return false.
     */
    private var removeOnHide: Boolean = false

    /**
     * False while the emoji panel owns the space below, so the bar holds still while the keyboard
     * moves under it.
     */
    private var followIme = true
    /**
     * The inset reported at animation start; onProgress offsets the margin relative to it.
     */
    private var imeInset = 0

    /**
     * Fires once, when the IME finishes opening with a height or the emoji panel finishes sliding
     * in, and is then cleared.
     */
    private var showCallback: (() -> Unit)? = null
    /**
     * Receives the unsent text on detach, then is cleared so a later attach cannot report twice.
     */
    private var dismissCallback: ((text: String) -> Unit)? = null

    private var emojiRealm: RealmResults<RecentEmoji>? = null
    /**
     * Marks the recent-emoji row as stale so the next panel show rebuilds it, instead of
     * rebuilding on every Realm change.
     */
    private var emojiDataChanged: Boolean = false

    /**
     * The setter also moves the cursor to the end of the new text.
     */
    var text: CharSequence
        get() = inputView.text.toString()
        set(value) {
            inputView.setText(value)
            inputView.setSelection(value.length)
        }

    /**
     * Must be assigned before the send button is tapped, or onSendClick throws
     * UninitializedPropertyAccessException; KeyboardHolder sets it.
     */
    lateinit var textCallback: ((text: String) -> Unit)

    init {
        inflate(context, LayoutIds.viewJtKeyboard, this)
        // setSendEnabled acts only when the state differs, so this leaves send off until the text
        // stream sees a non-empty input.
        setSendEnabled(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached and unregistered in onDetachedFromWindow.
        ViewCompat.setWindowInsetsAnimationCallback(this, insetsCallback)
        // Re-adds the listener that onDetachedFromWindow removed, once the panel has queried its
        // recents.
        emojiRealm?.run {
            addChangeListener { emojiRealm, changeSet -> onEmojiRealmChanged(emojiRealm, changeSet) }
            // Changes made while detached were not seen, so the recent row is rebuilt on next show.
            emojiDataChanged = true
        }
        // Each subscription is bound until detach, so every attach creates a fresh set without
        // piling up old ones.
        ViewClickObservables.throttledClicks(emojiButton)
            .doOnNext {
                onEmojiButtonClick()
            }
            .compose(AutoDisposeHelper.bindUntilDetach(this))
            .subscribe()
        inputView.textChanges()
            .doOnNext {
                onTextChanged(it)
            }
            .compose(AutoDisposeHelper.bindUntilDetach(this))
            .subscribe()
        ViewClickObservables.throttledClicks(sendButton)
            .doOnNext {
                onSendClick()
            }
            .compose(AutoDisposeHelper.bindUntilDetach(this))
            .subscribe()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ViewCompat.setWindowInsetsAnimationCallback(this, null)
        dismissCallback?.invoke(inputView.text.toString())
        dismissCallback = null
        animator?.cancel()
        // Listeners are dropped here and re-added in onAttachedToWindow.
        emojiRealm?.removeAllChangeListeners()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (baseHeight == 0) {
            baseHeight = h
            if (standalone) {
                // Hides the standalone bar below its own height until the insets callback or
                // showEmojiPanel resets translationY to 0.
                translationY = h.toFloat()
                showSoftInput()
            }
        }
    }

    /**
     * Margin example: a start inset of 0 with progress 300 gives margin 300, and a start inset of
     * 800 with progress 300 gives margin -500.
     */
    private val insetsCallback: KeyboardInsetsAnimationCallback by lazy {
        KeyboardInsetsAnimationCallback(
            onStart = { inset ->
                imeInset = inset
                if (inset > 0) {
                    // The keyboard is going away; if the emoji panel is open, the bar must stay
                    // above it rather than sink.
                    followIme = !emojiButton.isSelected
                } else {
                    // Clears the standalone off-screen offset as the keyboard comes up.
                    translationY = 0f
                    // If the container is already showing, for example with the emoji panel, it
                    // already fills the space, so the bar does not move.
                    followIme = bottomContainer.visibility != VISIBLE
                    // Bringing up the soft keyboard closes the emoji panel.
                    if (emojiButton.isSelected) {
                        emojiButton.isSelected = false
                        setEmojiPanelVisible(false)
                    }
                }
            },
            onProgress = { inset ->
                if (followIme) {
                    setBottomMargin(inset - imeInset)
                }
            },
            onEnd = { height ->
                if (height > 0) {
                    // The saved height sizes the emoji panel and getFixedHeight, so the panel
                    // matches the keyboard.
                    AppSettings.setSoftInputHeight(height)
                    if (followIme) {
                        // The container takes the IME's height, so resetting the margin to 0 keeps
                        // the bar exactly where it was.
                        bottomContainer.layoutParams.height = height
                        bottomContainer.visibility = View.VISIBLE
                        bottomContainer.requestLayout()
                        setBottomMargin(0)
                    }
                    showCallback?.invoke()
                    showCallback = null
                } else if (followIme) {
                    // Only a following bar hides the container; otherwise the emoji panel keeps
                    // it.
                    bottomContainer.visibility = View.GONE
                    setBottomMargin(0)
                }
            }
        )
    }

    fun showSoftInput() {
        KeyboardUtil.showKeyboard(inputView)
    }

    private fun hideSoftInput() {
        KeyboardUtil.hideKeyboard(context)
    }

    private fun onEmojiButtonClick() {
        // isSelected is flipped before the keyboard is hidden, because the insets callback reads
        // it at start to turn followIme off.
        val show = !emojiButton.isSelected
        emojiButton.isSelected = show
        setEmojiPanelVisible(show)
        if (show) {
            hideSoftInput()
            showEmojiPanel()
        } else {
            showSoftInput()
        }
    }

    /**
     * Hiding only removes the panel view; the bottom container's visibility is handled by the
     * callers and the insets callback.
     */
    private fun setEmojiPanelVisible(show: Boolean) {
        ProHelper.getInstance().setIMBottomActionButtonChecked(context, emojiButton, show)
        if (!show) {
            emojiStub.view().visibility = GONE
            return
        }
        // The panel is built on the first show; after that, its recent row is refreshed only when
        // Realm reported a change.
        if (!emojiStub.isInflated()) {
            initEmojiPanel()
        } else if (emojiDataChanged) {
            emojiDataChanged = false
            // The adapter was set by initEmojiPanel on the first show, hence the non-null
            // assertion.
            emojiStub.view().findViewById<ViewPager>(ViewIds.emojiViewPager).adapter!!.run {
                val emojiAdapter = this as EmojiViewPagerAdapter
                emojiAdapter.addRecent(context, emojiRealm, true)
            }
        }
        emojiStub.view().visibility = VISIBLE
    }

    private fun initEmojiPanel() {
        emojiStub.view().run {
            val deleteButton =
                this.findViewById<ImageView>(ViewIds.emojiDeleteButton)
            // Removes a whole 4- or 2-char emoji before the cursor, otherwise a single char
            deleteButton.setOnClickListener {
                if (inputView.text.isEmpty()) return@setOnClickListener
                val cursorPosition = inputView.selectionStart
                // selectionStart is -1 with no selection and 0 at the start, and both cases do
                // nothing. Only selectionStart is used, so a range selection deletes before its
                // start.
                if (cursorPosition <= 0) return@setOnClickListener
                // Example: in "a" followed by a 2-char emoji with the cursor at 3, the length of 3
                // skips this check, and substring(1,3) matches, leaving "a".
                if (inputView.text.length>=4 && cursorPosition>=4) {
                    val emoji4 = inputView.text.substring(cursorPosition-4,cursorPosition)
                    val isEmoji4 = EmojiUtils.isEmoji(emoji4)
                    if (isEmoji4) {
                        inputView.text.delete(cursorPosition-4,cursorPosition)
                        return@setOnClickListener
                    }
                }
                if (inputView.text.length>=2 && cursorPosition>=2) {
                    val emoji2 = inputView.text.substring(cursorPosition-2,cursorPosition)
                    val isEmoji2 = EmojiUtils.isEmoji(emoji2)
                    if (isEmoji2) {
                        inputView.text.delete(cursorPosition-2,cursorPosition)
                        return@setOnClickListener
                    }
                }
                inputView.text.delete(cursorPosition-1,cursorPosition)
            }

            val emojiTab = this.findViewById<RecyclerView>(ViewIds.emojiTabList)
            val emojiPage = this.findViewById<ViewPager>(ViewIds.emojiViewPager)
            // The recent list holds up to 8 emojis under the "im" key. Its results are kept so
            // onDetachedFromWindow can drop the listener and onAttachedToWindow can re-add it.
            val emojiData = RecentEmojiHelper.queryRecentEmojisWithLimit(
                MainRealmHolder.obtainMainRealm(),
                "im",
                8
            ).apply {
                emojiRealm = this
                addChangeListener { emojiRealm, changeSet -> onEmojiRealmChanged(emojiRealm, changeSet) }
            }
            val emojiSet = EmojiData.getCategories()
            emojiPage.adapter = EmojiViewPagerAdapter(
                context,
                false,
                emojiData,
                emojiSet,
                ArrayList(),
                context.dpToPx(46f),
                this@JTKeyboard
            )

            (emojiTab.parent as ConstraintLayout).run {
                // Anchors the pager to the parent's bottom and frees the tab list's top. The tab
                // list is then made INVISIBLE, so it still takes layout space.
                ConstraintSet().apply {
                    clone(this@run)
                    connect(ViewIds.emojiViewPager, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    clear(ViewIds.emojiTabList, ConstraintSet.TOP)
                }.applyTo(this)
            }
            (emojiTab.layoutParams as ViewGroup.MarginLayoutParams).run {
                height = context.dpToPx(44f)
                bottomMargin = context.dpToPx(2f)
            }
            emojiTab.visibility = View.INVISIBLE
            deleteButton.background = AppCompatResources.getDrawable(context, ResourceIds.bgEmojiDelete)
        }
    }

    private fun onEmojiRealmChanged(emojiRealm: RealmResults<*>, changeSet: OrderedCollectionChangeSet) {
        // Only insertions or deletions mark the row stale; a change set with only modifications
        // does not.
        if (changeSet.insertionRanges.isNotEmpty() || changeSet.deletionRanges.isNotEmpty()) {
            emojiDataChanged = true
        }
    }

    private fun setSendEnabled(enabled: Boolean) {
        if (sendButton.isEnabled != enabled) {
            sendButton.isEnabled = enabled
            // The tint is changed only in day mode; in night mode send keeps its layout tint
            // whether enabled or not.
            if (!context.isNightMode()) {
                if (enabled) {
                    sendButton.imageTintList =
                        ColorStateList.valueOf(context.resolveColor(AttrIds.sendButtonTint))
                } else {
                    sendButton.imageTintList = null
                }
            }
        }
    }

    override fun onEmojiSelected(emoji: CharSequence, categoryKey: String) {
        // The emoji goes in at selectionStart. The new cursor is capped at the text length so
        // setSelection stays in range.
        val cursorPosition = inputView.selectionStart
        val text = StringBuilder(inputView.text.toString())
        text.insert(cursorPosition, emoji)
        inputView.setText(text)
        inputView.setSelection((cursorPosition + emoji.length).coerceAtMost(inputView.length()))
        RecentEmojiHelper.addRecentEmoji("im", emoji)
    }

    override fun onStickerSelected(sticker: Sticker) {}

    private fun onTextChanged(text: CharSequence) {
        setSendEnabled(text.isNotEmpty())
    }

    private fun onSendClick() {
        // The text is read before clearing, because clearInput empties the field, and that clear
        // also turns send off through the text stream.
        val text = inputView.text.toString()
        clearInput()
        textCallback.invoke(text)
        if (standalone) {
            dismiss()
        }
    }

    private fun handleBack(): Boolean {
        // With no container below, nothing is open, so false lets the host handle back.
        val visible = bottomContainer.visibility == View.VISIBLE
        if (!visible) return false
        if (emojiButton.isSelected) {
            emojiButton.isSelected = false
            setEmojiPanelVisible(false)
            // With the emoji panel open, it slides out; otherwise, hiding the IME lets the insets
            // callback collapse the container.
            hideEmojiPanel()
        } else {
            hideSoftInput()
        }
        return true
    }

    private fun dismiss(): Boolean {
        // A dismiss already in progress reports false.
        if (removeOnHide) return false
        // Nothing below the bar, so it is removed at once. Detaching fires dismissCallback and
        // clears the holder's reference.
        if (bottomContainer.visibility != View.VISIBLE) {
            hideSoftInput()
            (parent as ViewGroup?)?.removeView(this)
        } else {
            removeOnHide = true
            if (emojiButton.isSelected) {
                // The emoji panel and bar slide out together, and onHideFinished removes the view.
                hideEmojiPanel()
            } else {
                hideSoftInput()
                (parent as ViewGroup?)?.removeView(this)
            }
        }
        return true
    }

    private fun showEmojiPanel() {
        animator?.cancel()
        val softInputHeight = AppSettings.getSoftInputHeight(context)
        // Over an open keyboard, the container is only resized to the saved height, with no slide.
        if (bottomContainer.visibility == View.VISIBLE) {
            if (bottomContainer.layoutParams.height != softInputHeight) {
                bottomContainer.layoutParams.height = softInputHeight
                bottomContainer.requestLayout()
            }
            return
        }

        bottomContainer.layoutParams.height = softInputHeight
        bottomContainer.visibility = View.VISIBLE
        bottomContainer.requestLayout()
        // Any standalone translationY is folded into the start margin before being zeroed.
        // Example: a container of 800 and translationY of 120 start at margin -920.
        animateBottomContainer(true) {
            onShowFinished()
        }
        translationY = 0f
    }

    private fun hideEmojiPanel() {
        animator?.cancel()
        // Nothing to hide, so the margin and endAction stay untouched.
        if (bottomContainer.visibility != View.VISIBLE) return
        animateBottomContainer(false) {
            onHideFinished()
        }
    }

    private fun onShowFinished() {
        showCallback?.invoke()
        showCallback = null
    }

    private fun onHideFinished() {
        bottomContainer.visibility = View.GONE
        setBottomMargin(0)
        if (removeOnHide) {
            (parent as ViewGroup?)?.removeView(this)
        }
    }

    // Slides the keyboard by animating its bottom margin over the bottom container's height
    private fun animateBottomContainer(visible: Boolean, endAction: (() -> Unit)?) {
        val startMargin: Int
        val endMargin: Int
        if (visible) {
            startMargin = -bottomContainer.layoutParams.height - translationY.toInt()
            endMargin = 0
        } else {
            startMargin = 0
            // Example: a container of 800 with removeOnHide and a baseHeight of 120 ends at -920,
            // taking the bar off-screen too.
            endMargin = -bottomContainer.layoutParams.height - if (removeOnHide) baseHeight else 0
        }

        val animator = ValueAnimator().apply {
            duration = 200
            setIntValues(startMargin, endMargin)
            addUpdateListener {
                val margin = it.animatedValue as Int
                setBottomMargin(margin)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    this@JTKeyboard.animator = null
                    endAction?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    this@JTKeyboard.animator = null
                }

                override fun onAnimationStart(animation: Animator) {
                    // Applies the start margin at once so the first frame does not show the old
                    // position.
                    setBottomMargin(startMargin)
                }
            })
        }
        animator.start()
        this.animator = animator
    }

    private fun clearInput() {
        inputView.text.clear()
    }

    private fun setBottomMargin(margin: Int) {
        // Assumes the parent supplies margin params; reassigning layoutParams makes the new margin
        // take effect in layout.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = margin
        layoutParams = params
    }

    fun setHint(hint: CharSequence) {
        inputView.hint = hint
    }

    // The names the moment screen calls: hideKeyboard is the back handling (true when something was hidden).
    fun hideKeyboard(): Boolean = handleBack()

    fun clear() = clearInput()

    /**
     * Example: a baseHeight of 120 and a saved input height of 800 give 920 while the container
     * shows, and 120 otherwise.
     */
    private fun getFixedHeight(): Int =
        baseHeight + if (bottomContainer.visibility == VISIBLE) AppSettings.getSoftInputHeight(context) else 0

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes every touch so taps on the bar never reach views behind it.
        return true
    }

    /**
     * Holds at most one bar. Detach clears the reference so the next show builds a new one.
     */
    class KeyboardHolder {

        private var keyboard: JTKeyboard? = null

        fun getKeyboardHeight(): Int =
            keyboard?.getFixedHeight() ?: 0

        fun dismissKeyboard(): Boolean =
            keyboard?.dismiss() ?: false

        fun show(
            parentView: ConstraintLayout,
            text: CharSequence?,
            hint: CharSequence,
            onTextCallBack: (text: String) -> Unit,
            onShowCallBack: () -> Unit,
            onDismissCallBack: (text: String) -> Unit
        ) {
            // Reuse only updates text and hint and reopens the IME; the callbacks passed here are
            // ignored in favour of the first call's.
            if (keyboard != null) {
                val keyboard = keyboard!!
                keyboard.text = text ?: ""
                keyboard.setHint(hint)
                keyboard.showSoftInput()
                return
            }
            val context = parentView.context
            val keyboard = JTKeyboard(context, standalone = true).apply {
                // A fixed id is required for the ConstraintSet connections below.
                id = ViewIds.jtKeyboard
                showCallback = onShowCallBack
                dismissCallback = onDismissCallBack
                textCallback = onTextCallBack
                this.text = text ?: ""
                setHint(hint)
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {}

                    override fun onViewDetachedFromWindow(v: View) {
                        this@KeyboardHolder.keyboard = null
                    }
                })
            }
            this.keyboard = keyboard
            // A width of 0, with start and end tied to the parent, stretches the bar across it,
            // and the bottom constraint pins it down.
            parentView.addView(keyboard, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT))
            ConstraintSet().run {
                clone(parentView)
                connect(keyboard.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(keyboard.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(keyboard.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                applyTo(parentView)
            }
        }
    }

}
