/*
 * Hosts a subclass's content inside a bottom sheet shown within an ordinary fragment rather than a
 * dialog. onCreateView inflates the layout from getContentLayoutId into the content container.
 * After layout, PeekHeightLayoutListener sets the peek height to the sheet's full height and
 * expands the sheet from hidden, so it slides in. The shared BottomSheetBehavior callback dims the
 * root as the sheet moves and calls pop once it is hidden, so back presses, taps on the container
 * and hideSheet all close the fragment through the same hide.
 */
package com.zenrimex.cyvabex.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import account.ViewClickObservables
import app.binding2.ViewBindingDelegate
import app.databinding.InterceptKeyBinding
import app.lifecycle.LifecycleEvent
import app.res.ResourceIds2
import app.res.ViewIds
import app.util2.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import graphics.withAlpha
import kotlin.properties.ReadOnlyProperty

abstract class SupportBottomSheetDialogFragment : BaseLayoutFragment2(ResourceIds2.fragmentSupportBottomDialog) {

    private val bindingDelegate: ReadOnlyProperty<SupportBottomSheetDialogFragment, InterceptKeyBinding> =
            ViewBindingDelegate()

    private val binding: InterceptKeyBinding by bindingDelegate

    /**
     * Lazy so the behavior is looked up only after the view exists; onDestroyView replaces it with
     * a fresh lazy so a new view gets its own behavior.
     */
    private var behavior = lazy { BottomSheetBehavior.from(binding.keyInterceptLayout) }

    var dismissEnabled = true

    abstract fun getContentLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        val mContentContainer: ViewGroup = rootView.findViewById(ViewIds.contentContainer)
        val contentView = inflater.inflate(getContentLayoutId(), mContentContainer, false)
        mContentContainer.addView(contentView)
        return rootView
    }

    override fun onDestroyView() {
        // Detaches the callback first so the old sheet cannot call pop after its view is gone.
        behavior.value.removeBottomSheetCallback(bottomSheetCallback)
        behavior = lazy { BottomSheetBehavior.from(binding.keyInterceptLayout) }
        super.onDestroyView()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        ViewUtils.adjustDialogWidth(view.findViewById(ViewIds.contentContainer))

        // Starting hidden, with the callback added only afterwards, keeps this first hide from
        // reaching pop.
        behavior.value.state = BottomSheetBehavior.STATE_HIDDEN
        behavior.value.addBottomSheetCallback(bottomSheetCallback)
        binding.keyInterceptLayout.let {
            // Peek height can only be read once the sheet has been measured, so it is set on the
            // first global layout.
            it.viewTreeObserver.addOnGlobalLayoutListener(PeekHeightLayoutListener(it, this, it))
            it.setOnBackListener {
                // 显示面板时，按返回键隐藏
                hideSheet()
            }
        }
        ViewClickObservables.throttledClicks(binding.container)
                .doOnNext { hideSheet() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe()
    }

    /**
     * Sets HIDDEN only when the sheet is not already hidden; the callback's pop follows from that
     * change of state.
     */
    open fun hideSheet() {
        if (behavior.value.state != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.value.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // slideOffset runs from -1 when hidden to 0 at peek. Above 0 the dim holds at 0.6, and
            // below it the dim scales linearly, e.g. -0.5 gives 0.3 and -1 gives 0.
            val alpha = when {
                slideOffset.isNaN() -> 0.6f
                slideOffset > 0 -> 0.6f
                else -> 0.6f * (1 + slideOffset)
            }
            val backgroundColor = ContextCompat.getColor(requireContext(), android.R.color.black).withAlpha(alpha)
            requireView().setBackgroundColor(backgroundColor)
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                pop()
            }
        }
    }

    class PeekHeightLayoutListener(private val view: View, private val fragment: SupportBottomSheetDialogFragment,
            private val layout: InterceptKeyLinearLayout) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removed on the first call so the peek height and expand happen once per view.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Peek height equals the whole measured sheet, so the collapsed state already shows
            // the full sheet.
            fragment.behavior.value.peekHeight = layout.measuredHeight
            // Expands only from the initial hidden state, so a sheet that is no longer hidden is
            // not forced open.
            if (fragment.behavior.value.state == BottomSheetBehavior.STATE_HIDDEN) {
                fragment.behavior.value.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
