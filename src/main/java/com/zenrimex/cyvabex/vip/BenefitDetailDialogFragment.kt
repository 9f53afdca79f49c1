/*
 * Shows a bottom sheet that pages through a list of benefits, with an action button under the
 * pager whose style and label depend on a force-hide flag, on VipGate.isVip() and on the page
 * shown. Callers use create or show, which return an Observable that does nothing until
 * subscribed. Each subscription builds a new fragment with its arguments, shows it in the given
 * fragment's child FragmentManager, and sets a ListenerDisposable as its listener. A tap on the
 * action button then emits the fragment and completes, or the fragment dismisses itself when no
 * listener is left. Each page selection restyles the button and posts that page's video URL on the
 * EventBus.
 */
package com.zenrimex.cyvabex.vip

import account.EventBus
import account.ViewClickObservables
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import app.util2.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.view.VectorCompatTextView
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.R
import com.cyvabex.databinding.DialogFragmentBenefitDetailBinding
import app.dialog.BaseConfirmDialogFragment
import app.lifecycle.LifecycleEvent as FragmentEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.android.MainThreadDisposable
import app.system.DrawableFactory
import app.system.MtcDelegate
import app.util2.ActivityUtil
import app.util2.DensityUtils
import app.util2.StoreChannel
import app.binding2.ViewBindingDelegate
import app.vip.VideoUrl
import app.vip.VipGate
import kotlin.math.abs

class BenefitDetailDialogFragment : BaseConfirmDialogFragment(), BaseQuickAdapter.OnItemChildClickListener {

    private val binding: DialogFragmentBenefitDetailBinding by ViewBindingDelegate()
    /**
     * Read lazily from the arguments; the !! throws if the parcelable is missing, and in the shown
     * code only ShowDialogObservable sets these arguments.
     */
    private val benefitInfo by lazy {
        BundleCompat.getParcelable(
            requireArguments(),
            ARG_BENEFIT_DIALOG_INFO,
            JTBenefitDialogFragmentInfo::class.java
        )!!
    }
    /**
     * Falls back to false when the argument is absent.
     */
    private val forceHideBtn by lazy { requireArguments().getBoolean(ARG_FORCE_HIDE_BTN, false) }
    /**
     * Stored by dismissWithCallback and run from onDestroyView, so it fires only once the dialog's
     * view is torn down.
     */
    private var dismissCallback: (() -> Unit)? = null
    /**
     * Set to the ListenerDisposable right after the dialog is shown and cleared when that
     * disposable is disposed; while null, the action button dismisses the dialog instead.
     */
    private var listener: OnActionListener? = null

    override fun getLayoutId() = R.layout.dialog_fragment_benefit_detail

    override fun isBottomSheet() = true

    override fun getTrackFrom() = ""

    /**
     * Locks the sheet while the action loads: back and outside taps no longer cancel it, dragging
     * stops, and the root view is disabled.
     */
    fun showProgress() {
        binding.plbAction.startLoading()
        isCancelable = false
        (dialog as BottomSheetDialog).behavior.isDraggable = false
        requireView().isEnabled = false
    }

    /**
     * Picks one of three looks. If forceHideBtn is true, the button is INVISIBLE whatever the page
     * says. A VIP sees a secondary button with a 24dp icon only when the page's showAction is
     * true. A non-VIP always sees the purchase button, styled from the dialog-wide benefitInfo.
     */
    private fun updateActionButton(benefitDetailInfo: JTVipBenefitDetailDialogInfo) {
        if (forceHideBtn || VipGate.isVip()) {
            if (!forceHideBtn && benefitDetailInfo.showAction) {
                binding.plbAction.visibility = View.VISIBLE
                binding.plbAction.setTextColor(ActivityUtil.getColor(this, R.attr.uikit_text_secondary))
                binding.plbAction.text = getString(benefitDetailInfo.actionText)
                binding.plbAction.setVectorCompatTextViewDrawableStart(
                    VectorCompatTextView.createDrawable(
                        requireContext(), benefitDetailInfo.actionIconRes,
                        if (benefitDetailInfo.tintActionIcon) ActivityUtil.getColor(
                            this,
                            R.attr.uikit_text_secondary
                        ) else 43981,
                        ActivityUtil.dpToPx(this, 24f), ActivityUtil.dpToPx(this, 24f)
                    )
                )
                binding.plbAction.background = DrawableFactory.createRippleWithFill(
                    requireContext(),
                    ActivityUtil.dpToPx(this, 12f),
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.uikit_primary
                    ),
                    ColorUtils.withAlpha(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.uikit_bg_secondary
                        ),
                        0.2f
                    )
                )
            } else {
                // INVISIBLE, not GONE, so the button keeps its space in the layout.
                binding.plbAction.visibility = View.INVISIBLE
            }
        } else {
            binding.plbAction.visibility = View.VISIBLE
            // The purchase colours come from benefitInfo rather than the page, so they stay the
            // same on every page.
            binding.plbAction.setTextColor(ContextCompat.getColor(requireContext(), benefitInfo.btnTextColorRes))
            // The family free-week label is used only when kids mode is on and the dialog's
            // vipType matches VipType.Family; otherwise the label is buy-now.
            if (StoreChannel.isKidsMode() && benefitInfo.vipType == VipType.Family.value) {
                binding.plbAction.setText(R.string.free_for_a_week_family)
            } else {
                binding.plbAction.setText(R.string.purchase_buy_now)
            }
            // Clears any start icon that an earlier call set.
            binding.plbAction.setVectorCompatTextViewDrawableStart(null)
            // The same 26dp radius goes on the fill and on the ripple mask, so the ripple is
            // clipped to the rounded button. The mask is painted white because a RippleDrawable
            // uses only the mask's alpha.
            val roundRadius = ActivityUtil.dpToPx(this, 26f).toFloat()
            val background =
                ContextCompat.getDrawable(requireContext(), benefitInfo.btnBackgroundRes) as GradientDrawable
            background.cornerRadius = roundRadius
            val mask = ShapeDrawable(RoundRectShape(FloatArray(8) { roundRadius }, null, null))
            mask.paint.color = Color.WHITE
            binding.plbAction.background = RippleDrawable(
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.uikit_mask_secondary)),
                background,
                mask
            )
        }
        // Posted so that the video event is sent later, from the pager's queue, instead of inside
        // the view-creation or page-change call.
        binding.viewPager.post { openInfoUrl(benefitDetailInfo) }
    }

    override fun onDestroyView() {
        // The callback is posted, so it runs after view teardown has finished.
        dismissCallback?.let {
            MtcDelegate.mainHandler.post { it() }
        }
        super.onDestroyView()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The safe cast and the let make the click do nothing when the item is not a benefit or
        // has no detailUrl.
        val benefitDetailInfo = adapter.getItem(position) as? JTVipBenefitDetailDialogInfo
        benefitDetailInfo?.detailUrl?.let { WebViewActivity.launch(view.context, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val benefitDetailList = benefitInfo.benefits
        // The dialog goes to the adapter so that each page can forward downward drags to the
        // sheet.
        binding.viewPager.adapter = BenefitAdapter(benefitDetailList, dialog as BottomSheetDialog).apply {
            setOnItemChildClickListener(this@BenefitDetailDialogFragment)
        }
        binding.viewPager.setCurrentItem(benefitInfo.selectedIndex, false)
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        binding.indicator.bindViewPager(binding.viewPager, benefitInfo.selectedIndex)
        updateActionButton(benefitInfo.benefits[benefitInfo.selectedIndex])
        // Caps the pager at the root height minus the sheet's peek height minus 106dp. For
        // example, a 1800px root, a 300px peek and 106dp at density 3 (318px) give 1182px. If the
        // root has no final size yet, the same cap is set on the next layout change.
        if (binding.clRoot.isLaidOut && !binding.clRoot.isLayoutRequested) {
            binding.viewPager.layoutParams =
                (binding.viewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                    matchConstraintMaxHeight = binding.clRoot.height - DensityUtils.getDimen(
                        binding.clRoot.context,
                        R.attr.uikit_bottom_sheet_peek_height
                    ).toInt() - DensityUtils.dpToPx(binding.clRoot.context, 106f)
                }
        } else {
            binding.clRoot.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removed first, so the listener applies the cap on one layout pass only.
                        v.removeOnLayoutChangeListener(this)
                        binding.viewPager.layoutParams =
                            (binding.viewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                                matchConstraintMaxHeight = binding.clRoot.height - DensityUtils.getDimen(
                                    binding.clRoot.context,
                                    R.attr.uikit_bottom_sheet_peek_height
                                ).toInt() - DensityUtils.dpToPx(binding.clRoot.context, 106f)
                            }
                    }
                })
        }
        // A tap on the root view closes the dialog. Both click streams end at DESTROY_VIEW, so no
        // click reaches a destroyed view.
        ViewClickObservables.clicks(view).doOnNext { onCloseClick(it) }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
        ViewClickObservables.clicks(binding.plbAction).doOnNext { onActionClick(it) }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Created when the fragment is constructed, before onViewCreated registers it; every page
     * selection restyles the button for the new page.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            updateActionButton(benefitInfo.benefits[position])
        }
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onActionClick(view: View) {
        // With a listener, dismissing is left to the subscriber that gets the fragment. Without
        // one, the dialog dismisses itself after the usual delay, with no new callback.
        listener?.onResult(this) ?: dismissWithCallback()
    }

    private fun openInfoUrl(it: JTVipBenefitDetailDialogInfo) {
        EventBus.post(VideoUrl(it.videoUrl ?: ""))
    }

    /**
     * Reads the pager through the binding, so it can be used only while the view exists.
     */
    val currentInfo get() = benefitInfo.benefits[binding.viewPager.currentItem]

    private class BenefitAdapter(data: List<JTVipBenefitDetailDialogInfo>, val dialog: BottomSheetDialog) :
        BaseQuickAdapter<JTVipBenefitDetailDialogInfo, BaseViewHolder>(
            R.layout.uikit_benefit_detail_preview_fragment_item,
            data
        ) {
        /**
         * Read once for each adapter from the dialog's context and shared by every page's touch
         * listener.
         */
        private val touchSlop = ViewConfiguration.get(dialog.context).scaledTouchSlop

        override fun convert(helper: BaseViewHolder, item: JTVipBenefitDetailDialogInfo) {
            bindBenefit(helper, item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)
            // Registers tv_action, so its taps reach onItemChildClick.
            viewHolder.addOnClickListener(R.id.tv_action)
            val nsv = viewHolder.getView<NestedScrollView>(R.id.nsv_scroll)
            // Downward drags while the content is scrolled to the top are handed to the bottom sheet
            nsv.setOnTouchListener(object : View.OnTouchListener {
                private var downX = 0f
                private var downY = 0f
                // Null until the finger has moved past touch slop. It is then true if the gesture
                // belongs to the sheet and false if it belongs to the scroller, and it stays so
                // until the next ACTION_DOWN.
                private var directionLocked: Boolean? = null
                private var tracking = false

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = event.rawX
                            downY = event.rawY
                            directionLocked = null
                            tracking = true
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            downX = 0f
                            downY = 0f
                            directionLocked = null
                            tracking = false
                        }

                        MotionEvent.ACTION_MOVE -> {
                            // MOVE events without a preceding DOWN are ignored.
                            if (!tracking) return false
                            if (directionLocked == null) {
                                val dx = event.rawX - downX
                                val dy = event.rawY - downY
                                if (abs(dx) > touchSlop || abs(dy) > touchSlop) {
                                    // For example, with touchSlop 16, downY 500 and a move to rawY
                                    // 520, dy is 20. That crosses the slop with dy > 0, so if the
                                    // scroller is already at its top it locks true. A move whose
                                    // first slop crossing is upward, sideways, or made while
                                    // scrolled down locks false.
                                    directionLocked = dy > 0f && !nsv.canScrollVertically(-1)
                                }
                            }
                            if (directionLocked == true) {
                                // The same event goes to the dialog as well; the return value
                                // below still lets NestedScrollView handle it.
                                dialog.dispatchTouchEvent(event)
                            }
                        }
                    }
                    // Returning false never consumes the event, so the NestedScrollView keeps its
                    // own scrolling.
                    return false
                }
            })
            return viewHolder
        }

        private fun bindBenefit(
            vh: BaseViewHolder,
            info: JTVipBenefitDetailDialogInfo
        ) {
            vh.setText(R.id.tv_title, info.title)
                .setText(R.id.tv_detail, info.detail)
            // A page with a videoUrl shows the movie view and hides the picture and placeholder; a
            // page without one does the reverse. tv_action is shown only when there is a
            // detailUrl.
            vh.setGone(R.id.v_mtv, info.videoUrl != null)
            vh.setGone(R.id.iv_pic, info.videoUrl == null)
                .setGone(R.id.v_placeholder, info.videoUrl == null)
                .setGone(R.id.tv_action, info.detailUrl != null)
            if (info.videoUrl != null) {
                vh.getView<JTBenefitDetailMovieView>(R.id.v_mtv).bindVideo(info.videoUrl, info.videoCover)
            } else {
                vh.setImageResource(R.id.iv_pic, info.imageRes)
            }
        }

    }

    /** The benefit shown, and the dialog's steps, under the names that the benefits screen uses. */
    val dialogInfo: JTVipBenefitDetailDialogInfo get() = currentInfo

    /**
     * Because the default lambda is not null, this call always replaces any stored callback.
     */
    fun dismissThen(callback: () -> Unit = {}) = dismissWithCallback(callback)

    /**
     * A null callback keeps whatever callback was stored earlier. The dismissal runs 150 ms later
     * on the main handler; each call posts its own dismissal.
     */
    fun dismissWithCallback(callback: (() -> Unit)? = null) {
        if (callback != null) {
            dismissCallback = callback
        }
        MtcDelegate.mainHandler.postDelayed({ dismissAllowingStateLoss() }, 150)
    }

    companion object {
        private const val ARG_BENEFIT_DIALOG_INFO = "arg_benefit_dialog_info"
        private const val ARG_FORCE_HIDE_BTN = "arg_force_hide_btn"

        fun create(
            fragment: Fragment,
            dialogInfo: JTBenefitDialogFragmentInfo,
            forceHideBtn: Boolean
        ): Observable<BenefitDetailDialogFragment> {
            // Nothing is shown until subscription, and each subscriber gets its own dialog
            // instance.
            return ShowDialogObservable(fragment.childFragmentManager, dialogInfo, forceHideBtn)
        }

        /** [create] under the name that the benefits screen uses. */
        fun show(
            fragment: Fragment,
            dialogInfo: JTBenefitDialogFragmentInfo,
            forceHideBtn: Boolean
        ): Observable<BenefitDetailDialogFragment> = create(fragment, dialogInfo, forceHideBtn)
    }

    private class ShowDialogObservable(
        private val fragmentManager: FragmentManager,
        private val dialogInfo: JTBenefitDialogFragmentInfo,
        private val forceHideBtn: Boolean
    ) : Observable<BenefitDetailDialogFragment>() {

        override fun subscribeActual(observer: Observer<in BenefitDetailDialogFragment>) {
            val fragment = BenefitDetailDialogFragment().also {
                it.arguments =
                    bundleOf(ARG_BENEFIT_DIALOG_INFO to dialogInfo, ARG_FORCE_HIDE_BTN to forceHideBtn)
            }
            // The dialog is shown before onSubscribe is called, so it appears even if the observer
            // disposes at once.
            fragment.show(fragmentManager, "JTBenefitDetailDialogFragment")
            val disposable = ListenerDisposable(fragment, observer)
            observer.onSubscribe(disposable)
            // The listener is set only after onSubscribe, so a tap in between falls back to
            // self-dismissal.
            fragment.listener = disposable
        }
    }

    interface OnActionListener {
        fun onResult(fragment: BenefitDetailDialogFragment)
    }

    /**
     * Connects one subscriber to one dialog. The first action tap emits the fragment and completes
     * but does not dismiss it, and disposal detaches the dialog from the subscriber.
     */
    private class ListenerDisposable(
        private val fragment: BenefitDetailDialogFragment,
        private val observer: Observer<in BenefitDetailDialogFragment>
    ) : MainThreadDisposable(), OnActionListener {

        override fun onResult(fragment: BenefitDetailDialogFragment) {
            // The fragment is emitted and completed only while isDisposed() is false.
            if (!isDisposed()) {
                observer.onNext(fragment)
                observer.onComplete()
            }
        }

        /**
         * MainThreadDisposable runs this on the main thread, so the fragment's listener field is
         * cleared on the UI thread and later taps dismiss the dialog directly.
         */
        override fun onDispose() {
            fragment.listener = null
        }
    }
}

/** The benefit detail dialog under the name that the benefits screen uses. */
typealias VipBenefitDetailDialog = BenefitDetailDialogFragment
