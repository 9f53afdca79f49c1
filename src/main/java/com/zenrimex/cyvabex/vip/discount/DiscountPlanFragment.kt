/*
 * Shows a time-limited discount offer and runs its purchase. Plan data comes from the fragment
 * arguments through the view model, which also holds images, title colors, countdown end time and
 * product details. Setup first draws whatever plan values the view model already holds, then
 * starts the countdown, observes plan LiveData and asks billing for live product details that flow
 * back into the view model. A subscribe tap runs the billing purchase, then server verification
 * with user-driven retries, then a success dialog. When the purchase chain ends, the page exits.
 */
package com.zenrimex.cyvabex.vip.discount

import app.dialog2.ConfirmDialog
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import billing.BillingService
import billing.ProductType
import billing.PurchaseInfo
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.JTIAPProductInfo
import com.zenrimex.cyvabex.purchase.PurchaseCallback
import com.zenrimex.cyvabex.purchase.PurchaseFlow
import com.zenrimex.cyvabex.purchase.PurchaseManager
import com.zenrimex.cyvabex.purchase.PurchaseVerifyRequest
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportDiscountPlanBBinding
import com.bumptech.glide.Glide as GlideApp
import app.dialog.MessageDialogFragment as LoadingDialogFragment
import app.discount.DiscountPlanProduct
import app.discount.DiscountViewModel
import app.discount.DiscountViewModelFactory
import com.trello.rxlifecycle4.android.FragmentEvent
import recyclerview.insets.WindowInsetsHelper
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import app.webview.ClickDebounceLinkMovement
import app.ui.helpers.OrientationUtils
import purchasing.ErrorDialogs
import app.vip.VipPurchaseHelper
import com.bumptech.glide.request.target.DrawableImageViewTarget
import io.reactivex.rxjava3.core.Observable
import account.Schedulers as RxSchedulers
import account.NetworkTransformers as RxTimers
import account.ViewClickObservables
import jd.TimestampSync
import app.analytics.events.DiscountTracker
import app.oss.normalizeUrl
import app.util2.DensityUtils
import app.util2.LogUtil
import app.util2.ThemeUtils
import util.setPremiumButtonBackground
import app.binding2.ViewBindingDelegate

class DiscountPlanFragment : BaseLayoutFragment2(R.layout.fragment_support_discount_plan_b), PurchaseCallback {

    private val binding: FragmentSupportDiscountPlanBBinding by ViewBindingDelegate()
    /**
     * The view model factory needs the parcelable stored under "arg_discount_plan_info";
     * requireArguments and the non-null assertion throw if the fragment was built without it, so
     * create it through newInstance.
     */
    private val viewModel: DiscountViewModel by viewModels {
        val info = BundleCompat.getParcelable(
            requireArguments(), "arg_discount_plan_info", JTDiscountPlanInfo::class.java
        )!!
        DiscountViewModelFactory(info)
    }
    /**
     * Lazy, so the formatter is built on the first countdown draw; Locale.US keeps the digits
     * ASCII whatever the device locale.
     */
    private val timeFormat by lazy { createPriceFormat() }
    /**
     * Holds the running pulse so stopPriceAnimation can cancel it; null while no pulse runs.
     */
    private var animatorSet: AnimatorSet? = null

    // region Setup

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        WindowInsetsHelper.applyPaddingDefaults(binding.toolbar, bottom = false)
        // Together with onBackPressedSupport consuming back presses, this leaves no way to close
        // the page when showClose is false.
        if (!viewModel.showClose) binding.toolbar.navigationIcon = null
        loadBackgroundImages(view.context)
        applyTitleColors()
        setupInsetListener(view)
        binding.tvSubscribe.setPremiumButtonBackground()
        setupTermsView()
        setupClickListeners()
        (viewModel.yearlyPlanLiveData.value ?: viewModel.monthlyPlanLiveData.value)?.let { renderPlanState(it) }
        // Runs before the observers are attached, so an already expired offer disables the button
        // and blocks renderPlanState from overwriting its text.
        refreshCountdown()
        observePlanData()
        loadProducts()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pulse repeats forever and is not tied to the lifecycle binding used by the Rx
        // streams, so it is cancelled here by hand.
        stopPriceAnimation()
    }

    private fun loadBackgroundImages(context: Context) {
        // A null or empty URL leaves the image view's visibility as laid out.
        viewModel.imageUrl?.takeIf { it.isNotEmpty() }?.let { url ->
            binding.ivBgImage.isVisible = true
            GlideApp.with(context).load(url.normalizeUrl()).centerCrop().into(DrawableImageViewTarget(binding.ivBgImage))
        }
        viewModel.titleImageUrl?.takeIf { it.isNotEmpty() }?.let { url ->
            binding.ivTitle.isVisible = true
            GlideApp.with(context).load(url.normalizeUrl()).fitCenter().into(DrawableImageViewTarget(binding.ivTitle))
        }
    }

    private fun applyTitleColors() {
        // Index 0 is used in night mode and index 1 in day mode, falling back to index 0 when only
        // one color is given; for example ["#FFFFFF"] gives white in both. toColorInt throws on a
        // string it cannot parse.
        viewModel.titleColors?.takeIf { it.isNotEmpty() }?.let { colors ->
            val color = (if (resources.getBoolean(R.bool.night_mode)) colors[0]
                else colors.getOrElse(1) { colors[0] }
                ).toColorInt()
            binding.tvDiscountTitle.setTextColor(color)
            binding.tvDiscountPrice.setTextColor(color)
        }
    }

    private fun setupInsetListener(view: View) {
        // Re-run on each insets change so the button clears the navigation bar: a 48px bottom
        // inset at density 2 gives 48 + 32 = 80px margin.
        WindowInsetsHelper.doOnApplyWindowInsets(view) { _, insets ->
            binding.tvSubscribe.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = insets.bottom + DensityUtils.dpToPx(requireContext(), 16f)
            }
        }
    }

    private fun setupTermsView() {
        val tvTerms = binding.tvTerms
        val productTitle = getString(R.string.vip_plan) + " " + viewModel.planName
        val terms = getString(R.string.terms_of_service)
        val privacy = getString(R.string.privacy_policy)
        // Each span is placed at the first occurrence of its label in the formatted text, so the
        // terms and privacy labels must appear verbatim in the formatted result.
        val content = getString(R.string.discount_plan_terms, productTitle, terms, privacy)
        val spannable = SpannableStringBuilder(content)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(
                    widget.context,
                    widget.context.getString(R.string.terms_of_service_url),
                    widget.context.getString(R.string.terms_of_service_title)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link color is read from the theme attribute at draw time, so it follows the
                // current day or night theme.
                ds.color = ThemeUtils.getColor(tvTerms.context, R.attr.linkColor)
                ds.isUnderlineText = true
            }
        }, content.indexOf(terms), content.indexOf(terms) + terms.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(
                    widget.context,
                    widget.context.getString(R.string.privacy_policy_url),
                    widget.context.getString(R.string.privacy_policy)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ThemeUtils.getColor(tvTerms.context, R.attr.linkColor)
                ds.isUnderlineText = true
            }
        }, content.indexOf(privacy), content.indexOf(privacy) + privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTerms.apply {
            text = spannable
            // A transparent highlight hides the tap flash; a link movement method is needed for
            // the ClickableSpans to receive taps at all.
            highlightColor = Color.TRANSPARENT
            movementMethod = ClickDebounceLinkMovement.getInstance()
        }
    }

    private fun setupClickListeners() {
        // The subscription is disposed at DESTROY_VIEW, so a recreated view gets a fresh listener
        // and the old one does not fire.
        ViewClickObservables.clicks(binding.tvSubscribe)
            .doOnNext { onSubscribeClick(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    // endregion

    // region Products

    private fun loadProducts() {
        // The product type is taken from the yearly product when present, otherwise from the
        // monthly one, and both ids are then queried under that single type.
        val isSubscription = (viewModel.yearlyProduct?.productInfo
            ?: viewModel.monthlyProduct?.productInfo)?.isSubscription
        val type = if (isSubscription == true) ProductType.Subs else ProductType.Inapp
        val productIds = ArrayList<String>()
        viewModel.yearlyProduct?.productInfo?.productId?.let { productIds.add(it) }
        viewModel.monthlyProduct?.productInfo?.productId?.let { productIds.add(it) }
        // With no ids or no billing service the query is skipped silently and the view model keeps
        // the prices it started with.
        if (productIds.isEmpty()) return
        val billingService = PurchaseManager.currentBillingService() ?: return
        // A null result from billing is ignored, leaving the previous prices shown.
        billingService.queryProductDetails(type, productIds, this) { products ->
            if (products != null) onProductsUpdated(products)
        }
    }

    override fun onProductsUpdated(productMap: Map<String, billing.ProductInfo>) {
        // The view model republishes plans through its LiveData, which renderPlanState picks up
        // via observePlanData.
        viewModel.updateProducts(productMap)
    }

    // endregion

    // region Plan Rendering

    private fun observePlanData() {
        // Both streams feed the same labels, so whichever plan emits last is what is shown.
        viewModel.yearlyPlanLiveData.observe(viewLifecycleOwner) { renderPlanState(it) }
        viewModel.monthlyPlanLiveData.observe(viewLifecycleOwner) { renderPlanState(it) }
    }

    private fun renderPlanState(plan: DiscountPlanProduct) {
        binding.tvDiscountPrice.text = plan.price
        binding.tvOriginalPrice.text = plan.originalPrice
        // A title containing "##" has it replaced by the plan discount, e.g. "Save ##%" with
        // discount 40 becomes "Save 40%"; a null or empty title leaves the title view's visibility
        // unchanged.
        if (!viewModel.title.isNullOrEmpty()) {
            binding.tvDiscountTitle.isVisible = true
            if (viewModel.title!!.contains("##")) {
                binding.tvDiscountTitle.text = viewModel.title!!.replace("##", plan.discount.toString())
            } else {
                binding.tvDiscountTitle.text = viewModel.title
            }
        }
        // A disabled button means the offer has expired; its expired text must not be replaced by
        // a later plan update.
        if (binding.tvSubscribe.isEnabled) binding.tvSubscribe.text = plan.buttonText
    }

    // endregion

    // region Countdown & Animation

    private fun refreshCountdown() {
        // Without an end time the whole countdown row, digits and colons, is hidden.
        val endTime = viewModel.countdownEndMillis
        if (endTime != null) {
            binding.ftvHours.isVisible = true
            binding.ftvMinutes.isVisible = true
            binding.ftvSeconds.isVisible = true
            binding.tvColon1.isVisible = true
            binding.tvColon2.isVisible = true
            // Remaining time uses the synced clock, not the device clock.
            val remaining = endTime - TimestampSync.now()
            // Under one second left counts as expired: the digits show 00 and the button goes to
            // its expired state, with no pulse and no timer.
            if (remaining < 1000L) {
                updateCountdown(0L)
                return
            }
            updateCountdown(remaining)
            startPriceAnimation()
            // The length is truncated to whole seconds, e.g. 5,750 ms becomes 5,000. The first
            // value is skipped because the starting time was drawn just above, and values are
            // moved to the main thread before they touch views.
            RxTimers.countdown(1000L, remaining / 1000L * 1000L)
                .skip(1L)
                .observeOn(RxSchedulers.main())
                .doOnNext { updateCountdown(it) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
            return
        }
        binding.ftvHours.isVisible = false
        binding.ftvMinutes.isVisible = false
        binding.ftvSeconds.isVisible = false
        binding.tvColon1.isVisible = false
        binding.tvColon2.isVisible = false
    }

    private fun updateCountdown(millis: Long) {
        // Worked example: 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2, seconds 5,000
        // / 1,000 = 5, shown as 01 02 05. Hours are not wrapped at 24, so 100 hours shows as 100.
        val hours = millis / 3_600_000
        val minutes = (millis % 3_600_000) / 60_000
        val seconds = (millis % 60_000) / 1000
        // The digits only animate when the field already has text, so the first draw appears
        // without an animation.
        binding.ftvHours.setTextAnimated(timeFormat.format(hours), binding.ftvHours.text.isNotEmpty())
        binding.ftvMinutes.setTextAnimated(timeFormat.format(minutes), binding.ftvMinutes.text.isNotEmpty())
        binding.ftvSeconds.setTextAnimated(timeFormat.format(seconds), binding.ftvSeconds.text.isNotEmpty())
        // On expiry the pulse stops and the button gets expired colors, a 26dp rounded background
        // and is disabled, which also makes taps and renderPlanState text updates no-ops for it.
        if (millis < 1000) {
            stopPriceAnimation()
            binding.tvSubscribe.apply {
                text = getString(R.string.discount_expired)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.discount_expired_text))
                background = MaterialShapeDrawable().apply {
                    fillColor = ColorStateList.valueOf(
                        ContextCompat.getColor(requireContext(), R.color.discount_expired_background))
                    shapeAppearanceModel = ShapeAppearanceModel.builder()
                        .setAllCornerSizes(DensityUtils.dpToPx(requireContext(), 26f).toFloat()).build()
                }
                isEnabled = false
            }
        }
    }

    private fun startPriceAnimation() {
        // Cancelling first keeps repeated calls from stacking two pulses on the same button.
        stopPriceAnimation()
        // Each axis goes 1 to 1.1 and back to 1 linearly, restarting forever until the set is
        // cancelled.
        val sx = ObjectAnimator.ofFloat(binding.tvSubscribe, "scaleX", 1f, 1.1f, 1f).apply {
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
        val sy = ObjectAnimator.ofFloat(binding.tvSubscribe, "scaleY", 1f, 1.1f, 1f).apply {
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
        animatorSet = AnimatorSet().apply {
            playTogether(sx, sy)
            // The set's duration overrides the children, so each full pulse cycle takes 1,660 ms.
            duration = 1_660
            start()
        }
    }

    private fun stopPriceAnimation() {
        animatorSet?.cancel()
        animatorSet = null
    }

    // endregion

    // region Purchase

    private fun onSubscribeClick(view: View) {
        // A missing billing service or product makes the tap do nothing; the yearly product is
        // preferred over the monthly one, the same order loadProducts uses.
        val billingService = PurchaseManager.currentBillingService() ?: return
        val productInfo = viewModel.yearlyProduct?.productInfo
            ?: viewModel.monthlyProduct?.productInfo ?: return

        // The click is tracked only once a purchase can actually start.
        DiscountTracker.trackDiscountPurchaseClick(viewModel.activityId)
        startPurchase(billingService, productInfo)
    }

    private fun startPurchase(billingService: BillingService, productInfo: JTIAPProductInfo) {
        // The billing purchase emits the purchase, which then goes through verification. Errors
        // from any step are logged and then swallowed, so the stream just completes. Screen
        // orientation stays locked from subscription until the chain terminates or is disposed.
        PurchaseFlow.purchase(billingService, this, productInfo, "discount")
            .flatMap { runPurchaseFlow(billingService, it, productInfo) }
            .map { true }
            .doOnNext { LogUtil.i(getClassName(), "purchase success:${productInfo.productId}") }
            .doOnError { LogUtil.e(getClassName(), "purchase fail:${productInfo.productId}, error:$it") }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { OrientationUtils.lock(requireActivity()) }
            .doFinally { OrientationUtils.unlock(requireActivity()) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun runPurchaseFlow(
        billingService: BillingService,
        purchase: PurchaseInfo,
        productInfo: JTIAPProductInfo
    ): Observable<PurchaseInfo> {
        // Starting from just(true) lets retryWhen resubscribe the whole verification step, so each
        // retry shows the loading dialog again and re-sends the request.
        return Observable.just(true)
            .flatMap {
                verifyPurchase(billingService, purchase, productInfo)
                    .doOnSubscribe { setLoading(true) }
                    .doFinally { setLoading(false) }
            }
            // Verification errors are reported to the user through an error dialog.
            .retryWhen { errors ->
                errors.flatMap {
                    // Each verification failure shows an error dialog, and the first item it emits
                    // triggers a retry. If the dialog completes without emitting, firstOrError
                    // fails, the retry stream ends with that error, and the next operator turns it
                    // into an empty completion.
                    ErrorDialogs.show(requireContext(), getString(R.string.purchase_verify_failed)).firstOrError().toObservable()
                }
            }
            .onErrorResumeWith(Observable.empty())
            .doFinally { exitPage() }
    }

    private fun verifyPurchase(
        billingService: BillingService,
        purchase: PurchaseInfo,
        productInfo: JTIAPProductInfo
    ): Observable<PurchaseInfo> {
        // The one-second delay switches to a background scheduler, so observeOn brings the work
        // back to the main thread before the request is built and dialogs are shown.
        return Observable.just(purchase)
            .delay(1L, TimeUnit.SECONDS)
            .observeOn(RxSchedulers.main())
            .flatMap {
                val request = PurchaseVerifyRequest(
                    it, VipType.fromProductType(productInfo.type), "purchase", "discount"
                )
                // The amount and currency sent for verification come from PurchaseFlow's effective
                // values for this product, not from the purchase itself.
                request.amountMicros = PurchaseFlow.getEffectiveAmountMicros(productInfo)
                request.currencyCode = PurchaseFlow.getEffectiveCurrencyCode(productInfo)
                VipPurchaseHelper.verify(request, billingService)
            }
            .flatMap {
                // The success message shows the plan type's display name and the VIP expiry date
                // read from the profile manager after verification. productType must be non-null
                // here, and the chain moves on only when the dialog emits.
                ConfirmDialog.Builder(this)
                    .setMessage(
                        getString(
                            R.string.discount_purchase_success,
                            VipType.displayName(viewModel.productType!!),
                            DateFormat.getDateInstance()
                                .format(Date(JTProfileManager.getInstance().getVipExpireTime()))
                        )
                    )
                    .setPositiveButton(getString(R.string.ok))
                    .build()
                    .show()
            }
            .map { purchase }
    }

    /**
     * The PurchaseCallback loading hooks share the same dialog as the verification step.
     */
    override fun showLoading() = setLoading(true)

    override fun hideLoading() = setLoading(false)

    // endregion

    // region Helpers

    private fun exitPage() {
        // Leaves through the host activity's back handling; does nothing if the fragment is no
        // longer attached.
        activity?.onBackPressed()
    }

    private fun setLoading(loading: Boolean) {
        if (loading) {
            LoadingDialogFragment.show(this, getString(R.string.loading))
        } else {
            LoadingDialogFragment.dismiss(this)
        }
    }

    private fun createPriceFormat(): DecimalFormat = (NumberFormat
        .getNumberInstance(Locale.US) as DecimalFormat).apply {
        // The "00" pattern pads to at least two digits: 5 becomes "05", while 123 stays "123".
        applyPattern("00")
    }

    override fun onBackPressedSupport(): Boolean {
        // When showClose is false the back press is consumed and ignored. Inside
        // JTDiscountPlanSupportActivity the whole activity is finished; elsewhere the base class
        // decides.
        if (!viewModel.showClose) return true
        if (activity is JTDiscountPlanSupportActivity) {
            activity?.finish()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    /**
     * Used as the log tag for the purchase success and failure messages.
     */
    override fun getClassName(): String = "JTDiscountPlanBSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    // endregion

    // region PurchaseCallback

    override fun getTrackFrom(): String = ""

    override fun getHostFragment(): DiscountPlanFragment = this

    /**
     * Work tied to this owner ends with the view, not the fragment.
     */
    override fun getLifecycleOwner(): LifecycleOwner = viewLifecycleOwner

    override fun getHostActivity(): FragmentActivity = requireActivity()

    // endregion

    companion object {

        // Stores the plan info under the same key the view model factory reads, which the
        // viewModel delegate requires.
        fun newInstance(planInfo: JTDiscountPlanInfo) = DiscountPlanFragment().apply {
            arguments = bundleOf("arg_discount_plan_info" to planInfo)
        }
    }
}
