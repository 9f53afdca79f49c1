/*
 * Shows an emoji picker as a bottom-sheet dialog and hands back the chosen emoji through an RxJava
 * Observable. Subscribing to the Observable from create shows a new fragment and installs an
 * EmojiObserver as that fragment's callback. The fragment records the tapped emoji and passes it
 * to the callback when its view is destroyed. A ViewPager2 shows one emoji grid per category, with
 * a Recent list inserted first, and a row of radio buttons is kept in step with the current page
 * in both directions.
 */
package com.zenrimex.cyvabex.emoji

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.doodle.stickerlist.DoodleEmojiListRecyclerAdapter
import com.zenrimex.cyvabex.emoji.EmojiData.EmojiCategory
import com.zenrimex.cyvabex.getPackageName
import com.cyvabex.R
import com.cyvabex.databinding.DialogFragmentEmojiPickerBinding
import app.message.MainRealmHolder
import app.dialog.BaseConfirmDialogFragment
import com.trello.rxlifecycle4.android.FragmentEvent
import app.system.MtcDelegate
import app.group2.RecentEmojiHelper
import account.ViewClickObservables
import app.util2.DrawableUtils
import util.dp2px
import util.getThemeColor
import app.binding2.ViewBindingDelegate

class EmojiPickerDialogFragment : BaseConfirmDialogFragment(), BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private val binding: DialogFragmentEmojiPickerBinding by ViewBindingDelegate()
    /**
     * Set only by an item tap. It stays null when the dialog closes any other way, so the observer
     * then completes without emitting.
     */
    private var selectedEmoji: CharSequence? = null
    /**
     * Assigned in subscribeActual after show() and cleared on dispose, so a disposed subscriber
     * receives nothing.
     */
    private var callback: EmojiCallback? = null

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // The button id is resolved from the category name at this position, so pager
            // positions must line up with the indexes of categories.
            requireView().findViewById<RadioButton>(radioButtonId(position)).isChecked = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_emoji_picker
    }

    override fun isBottomSheet(): Boolean {
        return true
    }

    override fun usesPeekHeight(): Boolean {
        return true
    }

    override fun getPeekHeight(): Int {
        return dp2px(346f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Selects which recent-emoji list is read, falling back to "im" when there are no
        // arguments or no value for the key.
        val from = arguments.let { it?.getString(ARG_TYPE) } ?: "im"
        for (i in categories.indices) {
            view.findViewById<RadioButton>(radioButtonId(i)).apply {
                // Tints each category icon with the theme's primary text color, then sends clicks
                // to onClick.
                buttonDrawable = AppCompatResources.getDrawable(requireContext(), iconResId(i)).run {
                    DrawableUtils.tint(this, getThemeColor(android.R.attr.textColorPrimary))
                }
                setOnClickListener(this@EmojiPickerDialogFragment)
            }
        }
        binding.pager.run {
            val data = EmojiData.getCategories().apply {
                // Inserting at index 0 makes Recent page 0, so the first entry from getCategories
                // moves to page 1.
                add(0, EmojiCategory("Recent", R.string.emoji_recent,
                        RecentEmojiHelper.getAllRecentEmoji(MainRealmHolder.getRealm(), from).map {
                            it.emoji
                        }
                ))
            }
            adapter = EmojiListAdapter(data, this@EmojiPickerDialogFragment)
            registerOnPageChangeCallback(pageChangeListener)
            // ViewPager2 hosts its pages in an internal RecyclerView
            children.firstOrNull { it is RecyclerView }?.let {
                (it as RecyclerView).setNestedScrollingEnabled(false)
            }
            // Opens on page 1, the first category after Recent, without animation. This page
            // change also checks the matching radio button.
            setCurrentItem(1, false)
        }
        // Any click on the root view dismisses the dialog after the delay. The subscription ends
        // when the view is destroyed.
        ViewClickObservables.clicks(view)
                .doOnNext { dismissDelayed() }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    override fun onDestroyView() {
        binding.pager.unregisterOnPageChangeCallback(pageChangeListener)
        // Delivering here means a tap, a root click or any other dismissal reports exactly once,
        // with null when nothing was picked.
        callback?.accept(selectedEmoji)
        super.onDestroyView()
    }

    override fun getTrackFrom(): String {
        return ""
    }

    override fun onClick(v: View) {
        // Maps the clicked button back to its index by comparing resolved ids and moves the pager
        // there. An id with no match changes nothing.
        for ((i, _) in categories.withIndex()) {
            if (radioButtonId(i) == v.id) {
                binding.pager.currentItem = i
                break
            }
        }
    }

    private fun radioButtonId(position: Int): Int {
        // Ids are found by name at runtime, so the layout must name its buttons radio_button_
        // followed by the category. getIdentifier returns 0 when no such id exists.
        return resources.getIdentifier("radio_button_${categories[position]}", "id", getPackageName())
    }

    private fun iconResId(position: Int): Int {
        return resources.getIdentifier("ic_emoji_${categories[position]}", "drawable", getPackageName())
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedEmoji = adapter.getItem(position) as CharSequence
        dismissDelayed()
    }

    private fun dismissDelayed() {
        // Waits 150 ms on the main handler before dismissing. The state-loss variant lets the
        // dismissal run even if state was already saved.
        MtcDelegate.mainHandler.postDelayed({
            dismissAllowingStateLoss()
        }, 150)
    }

    private class EmojiObservable(val fm: FragmentManager, val type: String) : io.reactivex.rxjava3.core.Observable<CharSequence>() {
        override fun subscribeActual(observer: io.reactivex.rxjava3.core.Observer<in CharSequence>) {
            val fragment = EmojiPickerDialogFragment()
            fragment.arguments = bundleOf(ARG_TYPE to type)
            fragment.show(fm, "EmojiPickerDialogFragment")
            val emojiObserver = EmojiObserver(fragment, observer)
            // onSubscribe runs before the callback is assigned, so disposing inside onSubscribe
            // leaves the callback set, but accept then skips delivery.
            observer.onSubscribe(emojiObserver)
            fragment.callback = emojiObserver
        }
    }

    private class EmojiObserver(val fragment: EmojiPickerDialogFragment, observer: io.reactivex.rxjava3.core.Observer<in CharSequence>) : io.reactivex.rxjava3.android.MainThreadDisposable(), EmojiCallback {
        val observer: io.reactivex.rxjava3.core.Observer<in CharSequence>

        init {
            this.observer = observer
        }

        /**
         * MainThreadDisposable runs onDispose on the main thread.
         */
        override fun onDispose() {
            fragment.callback = null
        }

        // Emits the picked emoji only when one was chosen, then always completes
        override fun accept(emoji: CharSequence?) {
            if (!isDisposed()) {
                if (!emoji.isNullOrEmpty()) {
                    observer.onNext(emoji)
                }
                observer.onComplete()
            }
        }
    }

    interface EmojiCallback {
        fun accept(emoji: CharSequence?)
    }

    /**
     * Each page is a RecyclerView that binds its own emoji adapter and forwards item taps to the
     * fragment's onItemClick.
     */
    private class EmojiListAdapter(data: MutableList<EmojiCategory>, private val listener: BaseQuickAdapter.OnItemClickListener): BaseQuickAdapter<EmojiCategory, BaseViewHolder>(R.layout.item_doodle_panel, data) {
        override fun convert(helper: BaseViewHolder, emojiWrap: EmojiCategory) {
            val adapter = DoodleEmojiListRecyclerAdapter(emojiWrap.emojis).apply {
                setOnItemClickListener(listener)
            }
            (helper.itemView as RecyclerView).run {
                adapter.bindToRecyclerView(this)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return super.onCreateViewHolder(parent, viewType).apply {
                (itemView as RecyclerView).run {
                    isNestedScrollingEnabled = false
                }
            }
        }
    }

    companion object {
        private const val ARG_TYPE = "arg_type"

        /**
         * This order fixes each radio button id and each icon name, and index i of this list
         * corresponds to pager page i.
         */
        private val categories = listOf("frequently_used", "smileys_people", "animals", "food_drink", "activity", "travel_places", "objects", "symbols", "flags")

        /**
         * The Observable is cold: every subscription shows a fresh dialog through the caller's
         * child fragment manager.
         */
        fun create(fragment: Fragment, type: String): io.reactivex.rxjava3.core.Observable<CharSequence> {
            return EmojiObservable(fragment.childFragmentManager, type)
        }
    }
}
