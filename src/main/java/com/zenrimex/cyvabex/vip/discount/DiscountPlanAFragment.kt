/*
 * Shows a time-limited discount offer with a yearly and a monthly plan, a countdown, a pulsing
 * subscribe button and links to the terms, and runs the purchase through the billing service.
 * onViewCreatedSupport wires the screen in a fixed order: it sets the layout offsets and insets,
 * the terms spans and the click streams, then the initial plan selection and the countdown, then
 * observes the plan LiveData and queries product details, whose results return through
 * viewModel.updateProducts to bindYearlyPlan and bindMonthlyPlan. The selected plan is held only
 * in the isSelected flags of the two containers, and a disabled tvSubscribe marks an expired
 * offer; every text update checks both. A subscribe click runs PurchaseFlow, then server
 * verification with a retry dialog, then a confirmation dialog, and always ends with a back press.
 */
package com.zenrimex.cyvabex.vip.discount

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.http.model.PurchaseResponse
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.JTIAPProductInfo
import com.zenrimex.cyvabex.purchase.PurchaseEvent
import com.zenrimex.cyvabex.purchase.PurchaseFlow
import com.zenrimex.cyvabex.purchase.PurchaseHost
import com.zenrimex.cyvabex.purchase.PurchaseManager
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.databinding.FragmentSupportDiscountPlanABinding
import account.NetworkTransformers
import account.Schedulers
import account.ViewClickObservables
import app.dialog2.ConfirmDialog
import app.analytics.events.DiscountTracker
import billing.BillingService
import billing.ProductType
import billing.PurchaseInfo
import app.dialog.MessageDialogFragment
import discount.DiscountPlanItem
import app.discount.DiscountViewModel
import app.discount.DiscountViewModelFactory
import app.image.GlideHelper
import recyclerview.insets.WindowInsetsHelper
import app.webview.ClickDebounceLinkMovement
import app.oss.normalizeUrl
import app.res.ResourceIds2
import app.res.ResourceIdsPrimary
import app.res.ResourceIdsSecondary
import app.res.StringIds
import app.ui.helpers.OrientationUtils
import app.system.AppUtils
import jd.TimestampSync
import app.util2.ActivityUtil
import app.util2.DensityUtils
import app.util2.LogUtil
import util.setPremiumButtonBackground
import app.binding2.ViewBindingDelegate
import app.vip.VipPurchaseHelper
import app.vip.VipSyncTasks
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class DiscountPlanAFragment : BaseLayoutFragment2(ResourceIds2.fragment_support_discount_plan_a),
    PurchaseHost {

    /**
     * Read only from view-lifecycle callbacks and from runnables and listeners posted to this
     * fragment's views.
     */
    private val binding: FragmentSupportDiscountPlanABinding by ViewBindingDelegate()
    /**
     * The factory reads the plan info from the arguments, so the first access to viewModel needs
     * arguments set by newInstance.
     */
    private val viewModel by viewModels<DiscountViewModel> { createViewModelFactory() }
    private val decimalFormat: DecimalFormat by lazy { createDecimalFormat() }
    /**
     * Holds the running pulse animation of the subscribe button, or null when none runs;
     * startAnimator and stopAnimator keep at most one alive.
     */
    private var animatorSet: AnimatorSet? = null

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // The !! makes a missing or wrongly typed ARG_DISCOUNT_PLAN_INFO fail with a
        // NullPointerException when the view model is first created.
        val planInfo = BundleCompat.getParcelable(
            requireArguments(),
            ARG_DISCOUNT_PLAN_INFO,
            JTDiscountPlanInfo::class.java
        )!!
        return DiscountViewModelFactory(planInfo)
    }

    private fun createDecimalFormat(): DecimalFormat {
        // Locale.US keeps ASCII digits whatever the device locale. Pattern "00" pads to at least
        // two digits, so 5 becomes "05" and 123 stays "123".
        val decimalFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
        decimalFormat.applyPattern("00")
        return decimalFormat
    }

    override fun getHostFragment() = this

    override fun getHostActivity() = requireActivity()

    /**
     * Returns the view's lifecycle rather than the fragment's, so work tied to it ends when the
     * view is destroyed.
     */
    override fun getLifecycleOwner() = viewLifecycleOwner

    override fun showLoading() {
        setLoadingVisible(true)
    }

    override fun hideLoading() {
        setLoadingVisible(false)
    }

    /**
     * Prices arriving from the purchase host go to the view model, whose plan LiveData then drives
     * bindYearlyPlan and bindMonthlyPlan.
     */
    override fun onProductsUpdated(productMap: Map<String, billing.ProductInfo>) {
        viewModel.updateProducts(productMap)
    }

    /**
     * The loading dialog is cancelable and is attached to and removed from this fragment by the
     * same helper.
     */
    private fun setLoadingVisible(show: Boolean) {
        if (show) {
            MessageDialogFragment.showInFragmentCancelable(
                this,
                getString(StringIds.loading)
            )
        } else {
            MessageDialogFragment.dismissFromFragment(this)
        }
    }

    private fun startAnimator() {
        // Cancels any earlier set first, so repeated calls never stack two animations on the same
        // view.
        stopAnimator()
        val animatorX = ObjectAnimator.ofFloat(binding.tvSubscribe, "scaleX", 1.0f, 1.1f, 1.0f)
        val animatorY = ObjectAnimator.ofFloat(binding.tvSubscribe, "scaleY", 1.0f, 1.1f, 1.0f)
        val interpolator = LinearInterpolator()
        animatorX.interpolator = interpolator
        animatorY.interpolator = interpolator
        animatorX.repeatCount = ObjectAnimator.INFINITE
        animatorY.repeatCount = ObjectAnimator.INFINITE
        animatorX.repeatMode = ObjectAnimator.RESTART
        animatorY.repeatMode = ObjectAnimator.RESTART
        // Both axes scale 1.0 to 1.1 and back to 1.0 in 1660 ms and restart forever. Only
        // stopAnimator, called on expiry and in onDestroyView, ends the animation.
        animatorSet = AnimatorSet()
        animatorSet?.apply {
            playTogether(animatorX, animatorY)
            duration = 1660L
            start()
        }
    }

    private fun stopAnimator() {
        animatorSet?.cancel()
        animatorSet = null
    }

    /**
     * Returning true consumes the back press. With the close button hidden, back does nothing at
     * all.
     */
    override fun onBackPressedSupport(): Boolean {
        if (!viewModel.isShowClose) {
            return true
        }
        // Inside the dedicated support activity, back closes the whole activity instead of popping
        // the fragment.
        if (activity is JTDiscountPlanSupportActivity) {
            activity?.finish()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the infinite animation, so it does not keep driving a view that is gone.
        stopAnimator()
    }

    /**
     * Remaining time is the end time minus server time. For example, an end 5,432 ms ahead shows
     * 00:00:05, starts the pulse and counts down from 5,000 ms, the value floored to whole
     * seconds, in 1 s steps. Under 1 s the fields show 00:00:00 and the button turns to the
     * expired state at once.
     */
    private fun updateCountdown() {
        val countdownEndMillis = viewModel.countdownEndMillis
        if (countdownEndMillis != null) {
            binding.ftvHours.visibility = View.VISIBLE
            binding.ftvMinutes.visibility = View.VISIBLE
            binding.ftvSeconds.visibility = View.VISIBLE
            binding.tvColon1.visibility = View.VISIBLE
            binding.tvColon2.visibility = View.VISIBLE
            val milliSeconds = countdownEndMillis - TimestampSync.getServerTime2()
            if (milliSeconds < 1000) {
                updateCountdownText(0L)
            } else {
                updateCountdownText(milliSeconds)
                startAnimator()
                // skip(1) drops the first tick, since the starting time was just drawn directly
                // above. The stream is disposed when the view is destroyed.
                NetworkTransformers.countdown(1000L, milliSeconds / 1000L * 1000L)
                    .skip(1L)
                    .observeOn(Schedulers.mainScheduler)
                    .doOnNext { updateCountdownText(it) }
                    .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                    .subscribe()
            }
        } else {
            // Without an end time all countdown fields are hidden, no pulse starts and the button
            // stays enabled.
            binding.ftvHours.visibility = View.GONE
            binding.ftvMinutes.visibility = View.GONE
            binding.ftvSeconds.visibility = View.GONE
            binding.tvColon1.visibility = View.GONE
            binding.tvColon2.visibility = View.GONE
        }
    }

    private fun observePlans() {
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed and
        // re-delivers the latest plan when a new view is created.
        viewModel.getYearlyPlanLiveData().observe(viewLifecycleOwner) { plan -> bindYearlyPlan(plan) }
        viewModel.getMonthlyPlanLiveData().observe(viewLifecycleOwner) { plan -> bindMonthlyPlan(plan) }
    }

    /**
     * The yearly card stays hidden until its first plan arrives. The save badge appears only for a
     * positive percentage. The button text changes only while yearly is selected and the offer has
     * not expired, so the expired text set in updateCountdownText is never overwritten.
     */
    private fun bindYearlyPlan(plan: DiscountPlanItem) {
        binding.clYearlyContainer.visibility = View.VISIBLE
        binding.tvYearlyName.text = plan.name
        binding.tvYearlyPrice.text = plan.price
        if (plan.savePercent > 0) {
            binding.tvYearlySavePercent.visibility = View.VISIBLE
            binding.tvYearlySavePercent.text = getString(StringIds.save_percent, plan.savePercent)
        } else {
            binding.tvYearlySavePercent.visibility = View.GONE
        }
        if (binding.clYearlyContainer.isSelected && binding.tvSubscribe.isEnabled) {
            binding.tvSubscribe.text = plan.btnText
        }
    }

    /**
     * Same rules as bindYearlyPlan, applied to the monthly card.
     */
    private fun bindMonthlyPlan(plan: DiscountPlanItem) {
        binding.clMonthlyContainer.visibility = View.VISIBLE
        binding.tvMonthlyName.text = plan.name
        binding.tvMonthlyPrice.text = plan.price
        if (plan.savePercent > 0) {
            binding.tvMonthlySavePercent.visibility = View.VISIBLE
            binding.tvMonthlySavePercent.text = getString(StringIds.save_percent, plan.savePercent)
        } else {
            binding.tvMonthlySavePercent.visibility = View.GONE
        }
        if (binding.clMonthlyContainer.isSelected && binding.tvSubscribe.isEnabled) {
            binding.tvSubscribe.text = plan.btnText
        }
    }

    /**
     * The two containers' selected flags are always set opposite to each other, and
     * onSubscribeClick reads them. If the chosen plan's LiveData has no value yet, the text
     * becomes null and shows empty until the bind method fills it. A disabled, expired button
     * keeps its text.
     */
    private fun selectPlan(isYearly: Boolean) {
        binding.clYearlyContainer.isSelected = isYearly
        binding.clMonthlyContainer.isSelected = !isYearly
        if (binding.tvSubscribe.isEnabled) {
            val btnText = if (isYearly) {
                viewModel.getYearlyPlanLiveData().value?.btnText
            } else {
                viewModel.getMonthlyPlanLiveData().value?.btnText
            }
            binding.tvSubscribe.text = btnText
        }
    }

    /**
     * Splits the time into hours, minutes and seconds. For example, 3,725,000 ms gives 1 h,
     * 125,000 ms left, so 2 min, and 5 s, shown as 01:02:05. Hours are not wrapped at 24, so 90
     * hours shows "90".
     */
    private fun updateCountdownText(millis: Long) {
        val m1 = millis / DateUtils.HOUR_IN_MILLIS
        val m2 = millis % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS
        val m3 = millis % DateUtils.HOUR_IN_MILLIS % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS
        // Each field animates only once it already holds text, so the first draw appears without
        // animation.
        binding.ftvHours.setTextAnimated(decimalFormat.format(m1), binding.ftvHours.text.isNotEmpty())
        binding.ftvMinutes.setTextAnimated(decimalFormat.format(m2), binding.ftvMinutes.text.isNotEmpty())
        binding.ftvSeconds.setTextAnimated(decimalFormat.format(m3), binding.ftvSeconds.text.isNotEmpty())
        // Under one second the offer counts as expired. The pulse stops, the button gets expired
        // text, colors and a 26 dp rounded background, and it is disabled. That disabled flag is
        // what bindYearlyPlan, bindMonthlyPlan and selectPlan check before changing its text.
        if (millis < 1000) {
            stopAnimator()
            binding.tvSubscribe.text = getString(StringIds.offer_expired)
            binding.tvSubscribe.setTextColor(
                ContextCompat.getColor(requireContext(), ResourceIdsSecondary.expired_button_text)
            )
            binding.tvSubscribe.background = MaterialShapeDrawable().apply {
                fillColor = ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), ResourceIdsSecondary.expired_button_background)
                )
                shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(
                    ActivityUtil.dpToPx(
                        this@DiscountPlanAFragment,
                        26f
                    ).toFloat()
                ).build()
            }
            binding.tvSubscribe.isEnabled = false
        }
    }

    private fun onYearlyClick(view: View) {
        selectPlan(true)
    }

    private fun onMonthlyClicked() {
        selectPlan(false)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        WindowInsetsHelper.applyPaddingDefaults(binding.toolbar, bottom = false)
        binding.toolbar.title = viewModel.title
        // Hiding the navigation icon matches onBackPressedSupport, which also blocks back while
        // close is not allowed.
        if (!viewModel.isShowClose) {
            binding.toolbar.navigationIcon = null
        }
        // The image is loaded at a fixed override size and center-cropped into the top image view.
        GlideHelper.withContext(view.context)
            .load(viewModel.imageUrl.normalizeUrl())
            .override(AppUtils.getPrimarySize(view.context))
            .centerCrop()
            .into(com.bumptech.glide.request.target.DrawableImageViewTarget(binding.ivTopImage))
        // Except on tablets in portrait, the product list is pulled up over the lower half of the top image.
        if (!ActivityUtil.isTablet(this) || !ActivityUtil.isPortrait(this)) {
            // The image's height is needed at once if it is already laid out; otherwise the
            // listener below waits for its first layout. For example, a 400 px tall image gives an
            // offset of 200 and a top margin of -(200 px + 20 dp), so the list overlaps the
            // image's lower half.
            if (binding.ivTopImage.isLaidOut && !binding.ivTopImage.isLayoutRequested) {
                val height = binding.ivTopImage.height
                if (height != 0) {
                    val offset = height / 2
                    val layoutParams = binding.svProductContainer.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.topMargin = -(offset + DensityUtils.dpToPx(binding.ivTopImage.context, 20f))
                    binding.svProductContainer.layoutParams = layoutParams
                    // The padding step needs the container's measured height, taken now if it is
                    // laid out or from its first layout through ScrollLayoutChangeListener.
                    if (binding.svProductContainer.isLaidOut && !binding.svProductContainer.isLayoutRequested) {
                        val mh = binding.svProductContainer.height
                        if (mh != 0) {
                            binding.svProductContainer.post(
                                ProductPaddingRunnable(
                                    binding.ivTopImage,
                                    mh, this, offset
                                )
                            )
                        }
                    } else {
                        binding.svProductContainer.addOnLayoutChangeListener(
                            ScrollLayoutChangeListener(
                                this,
                                binding.ivTopImage, offset
                            )
                        )
                    }
                }
            } else {
                // The listener removes itself on the first layout, so the margin is applied once.
                // A zero height leaves the layout unchanged.
                binding.ivTopImage.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        (v!!).removeOnLayoutChangeListener(this)
                        if (v.height != 0) {
                            val offset = v.height / 2
                            val layoutParams =
                                binding.svProductContainer.layoutParams as ViewGroup.MarginLayoutParams
                            layoutParams.topMargin =
                                -(offset + DensityUtils.dpToPx(v.context, 20f))
                            binding.svProductContainer.layoutParams = layoutParams
                            if (binding.svProductContainer.isLaidOut && !binding.svProductContainer.isLayoutRequested) {
                                val mh = binding.svProductContainer.height
                                if (mh != 0) {
                                    binding.svProductContainer.post(
                                        ProductPaddingRunnable(
                                            v,
                                            mh,
                                            this@DiscountPlanAFragment,
                                            offset
                                        )
                                    )
                                }
                            } else {
                                binding.svProductContainer.addOnLayoutChangeListener(
                                    ScrollLayoutChangeListener(
                                        this@DiscountPlanAFragment,
                                        v,
                                        offset
                                    )
                                )
                            }
                        }
                    }
                })
            }
        }
        // On each insets change, the bottom label sits 16 dp above the bottom system inset. On
        // tablets in portrait the top image also gets the inset plus 24 dp as bottom margin.
        WindowInsetsHelper.setInsetsListener(view) { v, insets ->
            val layoutParams = binding.tvCancelAnyTime.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = insets.bottom + ActivityUtil.dpToPx(this, 16f)
            binding.tvCancelAnyTime.layoutParams = layoutParams
            if (ActivityUtil.isTablet(this) && ActivityUtil.isPortrait(this)) {
                val vl = binding.ivTopImage.layoutParams as ViewGroup.MarginLayoutParams
                vl.bottomMargin = insets.bottom + ActivityUtil.dpToPx(this, 24f)
                binding.ivTopImage.layoutParams = vl
            }
        }
        binding.tvSubscribe.setPremiumButtonBackground()
        val tvTerms = binding.tvTerms
        // The formatted terms text must contain the terms and privacy link texts exactly as
        // localized, because each span covers the first occurrence found by indexOf.
        val plan = getString(StringIds.plan_label) + " " + viewModel.planName
        val terms = getString(StringIds.terms_of_service)
        val privacyPolicy = getString(StringIds.privacy_policy)
        val termsText = getString(StringIds.subscription_terms, plan, terms, privacyPolicy)
        val str = SpannableStringBuilder(termsText)
        str.setSpan(
            TermsClickableSpan(tvTerms),
            termsText.indexOf(terms),
            termsText.indexOf(terms) + terms.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        str.setSpan(
            PrivacyClickableSpan(tvTerms),
            termsText.indexOf(privacyPolicy),
            termsText.indexOf(privacyPolicy) + privacyPolicy.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvTerms.text = str
        // A transparent highlight keeps a tapped link from showing a colored background.
        tvTerms.highlightColor = Color.TRANSPARENT
        // A link movement method is needed for the ClickableSpans to receive taps at all.
        tvTerms.movementMethod = ClickDebounceLinkMovement.getInstance()
        // Throttled click streams, each disposed when the view is destroyed.
        ViewClickObservables.throttledClicks(binding.clYearlyContainer).doOnNext { onYearlyClick(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
        ViewClickObservables.throttledClicks(binding.clMonthlyContainer).doOnNext { onMonthlyClicked() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
        ViewClickObservables.throttledClicks(binding.tvSubscribe).doOnNext { onSubscribeClick() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
        // Yearly is preferred when both products exist. With neither, nothing is selected and
        // onSubscribeClick does nothing.
        if (viewModel.getYearlyProduct() != null) {
            selectPlan(true)
        } else if (viewModel.getMonthlyProduct() != null) {
            selectPlan(false)
        }
        // The selection and countdown are set before observePlans, so the first plan delivery
        // writes the selected plan's text, or leaves the expired text in place.
        updateCountdown()
        observePlans()
        loadProducts()
    }

    /**
     * The product type comes from the first available product, yearly first, and both ids are
     * queried with that one type. With no ids, no billing service or a null result, nothing is
     * updated.
     */
    private fun loadProducts() {
        val productInfo = viewModel.getYearlyProduct()?.productInfo ?: viewModel.getMonthlyProduct()?.productInfo
        val productType = if (productInfo?.isSubscription == true) ProductType.Subs else ProductType.Inapp
        val skus = mutableListOf<String>()
        val yearlyProductId = viewModel.getYearlyProduct()?.productInfo?.productId
        if (yearlyProductId != null) skus.add(yearlyProductId)
        val monthlyProductId = viewModel.getMonthlyProduct()?.productInfo?.productId
        if (monthlyProductId != null) skus.add(monthlyProductId)
        if (skus.isEmpty()) return
        val billingService = PurchaseManager.getBillingService()
        billingService?.queryProductDetails(productType, skus, this) { productMap ->
            if (productMap == null) return@queryProductDetails
            viewModel.updateProducts(productMap)
        }
    }

    private fun onSubscribeClick() {
        // Without a billing service the click is ignored. The !! assumes the product behind the
        // selected card exists, and with no card selected the method returns.
        val billingService = PurchaseManager.getBillingService() ?: return
        val productInfo = if (binding.clYearlyContainer.isSelected) {
            viewModel.getYearlyProduct()!!.productInfo
        } else if (binding.clMonthlyContainer.isSelected) {
            viewModel.getMonthlyProduct()!!.productInfo
        } else return
        DiscountTracker.trackDiscountPurchaseClick(viewModel.getActivityId())
        startDiscountPurchase(billingService, productInfo)
    }

    /**
     * Orientation is locked while the purchase runs and restored when it ends for any reason.
     * Errors are logged and swallowed, so the stream just completes, and the whole chain is
     * disposed with the view.
     */
    private fun startDiscountPurchase(billingService: BillingService, productInfo: JTIAPProductInfo) {
        PurchaseFlow.startPurchase(billingService, this, productInfo, "discount")
            .flatMap { buildSubscribeChain(billingService, it, productInfo) }
            .map { true }
            .doOnNext { logPurchaseSuccess(productInfo) }
            .doOnError { logPurchaseFail(productInfo, it) }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .doOnSubscribe { OrientationUtils.lockOrientationIfUnspecified(requireActivity()) }
            .doFinally { OrientationUtils.restoreOrientation(requireActivity()) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Each attempt at the purchase chain shows the loading dialog while it runs. On an error,
     * retryWhen shows the error dialog and, once it emits, runs the chain again with the same
     * purchase. If the dialog yields no item, firstOrError fails, retries stop and the error is
     * swallowed. The back press in doFinally runs after success or final failure alike.
     */
    private fun buildSubscribeChain(
        billingService: BillingService,
        purchaseInfo: PurchaseInfo,
        productInfo: JTIAPProductInfo
    ): io.reactivex.rxjava3.core.Observable<*> {
        return io.reactivex.rxjava3.core.Observable.just(true)
            .flatMap {
                buildPurchaseChain(billingService, purchaseInfo, productInfo)
                    .doOnSubscribe { setLoadingVisible(true) }
                    .doFinally { setLoadingVisible(false) }
            }
            .retryWhen { it.flatMap { showErrorDialog() } }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .doFinally { activity?.onBackPressed() }
    }

    /**
     * delay runs on RxJava's computation scheduler by default, so observeOn moves the work back to
     * the main thread before the server call and the dialog. After the dialog the original
     * purchase is emitted.
     */
    private fun buildPurchaseChain(
        billingService: BillingService,
        purchaseInfo: PurchaseInfo,
        productInfo: JTIAPProductInfo
    ): io.reactivex.rxjava3.core.Observable<*> {
        return io.reactivex.rxjava3.core.Observable.just(purchaseInfo)
            .delay(1L, TimeUnit.SECONDS)
            .observeOn(Schedulers.mainScheduler)
            .flatMap { createPurchaseObservable(productInfo, billingService, it) }
            .flatMap { showSubscribeDialog(it) }
            .map { purchaseInfo }
    }

    /**
     * Builds the event sent for VIP verification. It carries the VIP type mapped from the
     * product's type and the effective amount in micros and currency from PurchaseFlow.
     */
    private fun createPurchaseObservable(
        productInfo: JTIAPProductInfo,
        billingService: BillingService,
        purchaseInfo: PurchaseInfo
    ): io.reactivex.rxjava3.core.ObservableSource<PurchaseResponse> {
        val purchaseEvent = PurchaseEvent(
            purchaseInfo, VipType.fromType(productInfo.type),
            "purchase", "discount"
        )
        purchaseEvent.amountMicros = PurchaseFlow.getEffectiveAmountMicros(productInfo)
        purchaseEvent.currencyCode = PurchaseFlow.getEffectiveCurrencyCode(productInfo)
        return VipPurchaseHelper.purchaseVip(purchaseEvent, billingService)
    }

    /**
     * The expiry date comes from the profile's premiumDue and is formatted in the device's default
     * date style. The !! needs viewModel.productType to be set.
     */
    private fun showSubscribeDialog(
        purchaseResponse: PurchaseResponse
    ): io.reactivex.rxjava3.core.ObservableSource<*> {
        val date = DateFormat.getDateInstance().format(
            Date(JTProfileManager.getInstance().premiumDue)
        )
        val productType = viewModel.productType!!
        val message = getString(
            StringIds.premium_activated_until,
            VipType.displayName(productType), date
        )
        return ConfirmDialog.Builder(this)
            .setMessage(message)
            .setConfirmText(getString(StringIds.ok))
            .build()
            .observe()
    }

    /**
     * Only the dialog's first emission counts. If it completes without emitting, the error ends
     * the retries in buildSubscribeChain.
     */
    private fun showErrorDialog(): io.reactivex.rxjava3.core.ObservableSource<*> {
        return VipSyncTasks.confirmDialog(requireContext(), getString(StringIds.purchase_verify_failed))
            .firstOrError()
            .toObservable()
    }

    private fun logPurchaseSuccess(product: JTIAPProductInfo) {
        LogUtil.debug(getClassName(), "purchase success:" + product.productId)
    }

    private fun logPurchaseFail(product: JTIAPProductInfo, e: Throwable) {
        LogUtil.error(getClassName(), "purchase fail:" + product.productId + ", error:" + e)
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    /**
     * Also serves as the log tag in logPurchaseSuccess and logPurchaseFail.
     */
    override fun getClassName() = "JTDiscountPlanASupportFragment"

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun getTrackFrom(): String {
        return ""
    }

    companion object {

        /**
         * The only way shown to supply the plan info that createViewModelFactory requires.
         */
        fun newInstance(planInfo: JTDiscountPlanInfo) = DiscountPlanAFragment().apply {
            arguments = bundleOf(ARG_DISCOUNT_PLAN_INFO to planInfo)
        }

        private const val ARG_DISCOUNT_PLAN_INFO = "arg_discount_plan_info"
    }

    /**
     * Opens the terms page in the in-app web view. The held view serves only as the context for
     * the link color.
     */
    private class TermsClickableSpan(private val view: AppCompatTextView) : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.start(
                widget.context,
                widget.context.getString(StringIds.terms_of_service_url),
                widget.context.getString(StringIds.terms_of_service_title)
            )
        }

        /**
         * Draws the span in the link color, underlined.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = DensityUtils.getColor(view.context, ResourceIdsPrimary.link_color)
            ds.isUnderlineText = true
        }
    }

    /**
     * Same as TermsClickableSpan for the privacy page. Its title reuses the privacy_policy link
     * text.
     */
    private class PrivacyClickableSpan(private val view: AppCompatTextView) : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.start(widget.context, widget.context.getString(StringIds.privacy_policy_url), widget.context.getString(StringIds.privacy_policy))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = DensityUtils.getColor(view.context, ResourceIdsPrimary.link_color)
            ds.isUnderlineText = true
        }
    }

    /**
     * A one-shot listener on the product container. On its first layout with a nonzero height, it
     * posts ProductPaddingRunnable with that height and the image's offset. targetView is passed
     * on only for its context.
     */
    private class ScrollLayoutChangeListener(
        private val fragment: DiscountPlanAFragment,
        private val targetView: View, private val offset: Int
    ) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            (v!!).removeOnLayoutChangeListener(this)
            if (v.height != 0) {
                val mh = v.height
                fragment.binding.svProductContainer.post(
                    ProductPaddingRunnable(
                        targetView, mh, fragment,
                        offset
                    )
                )
            }
        }
    }

    /**
     * Sets the product container's top padding after layout, keeping its other paddings. At least
     * 160 dp is kept below the overlap: with density 2, minSpace is 320 px. With an offset of 200
     * and a height of 250, the padding is 200 + 250 - 320 = 130. A height of 100 would give -20,
     * clamped to 0. Heights of 320 or more get the full offset.
     */
    private class ProductPaddingRunnable(
        private val target: View, private val bottomHeight: Int,
        private val fragment: DiscountPlanAFragment, private val offset: Int
    ) : Runnable {

        override fun run() {
            val minSpace = DensityUtils.dpToPx(target.context, 160f)
            if (bottomHeight < minSpace) {
                fragment.binding.svProductContainer.setPadding(
                    fragment.binding.svProductContainer.paddingLeft, Math.max(
                        0,
                        offset + bottomHeight - minSpace
                    ), fragment.binding.svProductContainer.paddingRight, fragment.binding.svProductContainer.paddingBottom
                )
            } else {
                fragment.binding.svProductContainer.setPadding(
                    fragment.binding.svProductContainer.paddingLeft, offset,
                    fragment.binding.svProductContainer.paddingRight, fragment.binding.svProductContainer.paddingBottom
                )
            }
        }
    }
}
