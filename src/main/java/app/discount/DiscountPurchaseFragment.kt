/*
 * Shows a time-limited discount offer for the 12-month Premium subscription, with a countdown,
 * price labels, and a subscribe button that runs the purchase. onCreate picks the discounted and
 * the regular product from the catalog before any view code reads them. Once the view exists, the
 * fragment wires the legal links, starts the countdown, fills in prices, and asks billing for
 * fresh product details, which redraw the prices when they arrive. A button click chains launch,
 * server request, success dialog and retry-on-error into one Rx stream. That stream closes the
 * screen when it ends, and every subscription is disposed at DESTROY_VIEW.
 */
package app.discount

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.analytics.events.DiscountTracker
import billing.BillingService
import billing.ProductInfo
import billing.ProductType
import billing.PurchaseInfo
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.http.model.PurchaseResponse
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.JTIAPProductInfo
import com.zenrimex.cyvabex.purchase.ProductsCallback
import com.zenrimex.cyvabex.purchase.PurchaseEvent
import com.zenrimex.cyvabex.purchase.PurchaseFlow
import com.zenrimex.cyvabex.purchase.PurchaseManager
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.webview.WebViewActivity
import app.databinding.FlipCounterBinding
import app.dialog2.ConfirmDialog
import app.util2.ColorUtils as ColorHelper
import com.trello.rxlifecycle4.android.FragmentEvent
import insets.doOnApplyWindowInsets
import insets.setupWithWindowInsets
import app.dialog.MessageDialogFragment as LoadingDialogFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import res.R
import app.res.StringIds
import account.Schedulers as AppSchedulers
import account.NetworkTransformers as RxTimer
import account.ViewClickObservables
import app.webview.ClickDebounceLinkMovement as LinkTouchMovementMethod
import time.ServerTime as AppClock
import app.util2.ActivityUtil
import app.util2.LogUtil
import app.util2.StoreChannel
import util.dp
import util.getThemeColor
import util.show
import app.binding2.ViewBindingDelegate
import app.dialog.MessageDialogFragment
import app.vip.VipPurchaseHelper
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 折扣购买Fragment
 * 展示专属优惠信息
 */
class DiscountPurchaseFragment : BaseLayoutFragment2(R.layout.flip_counter), ProductsCallback {

    /**
     * Valid only between view creation and onDestroyView; the Rx streams and the pulse animation
     * that touch it are stopped at DESTROY_VIEW.
     */
    private val binding: FlipCounterBinding by ViewBindingDelegate()

    /**
     * 折扣商品信息
     * - 0: 折扣商品
     * - 1: 老价格商品
     */
    private lateinit var products: Array<JTIAPProductInfo>

    /**
     * Moment the offer page was first shown, in the same millisecond clock as AppClock.now();
     * requireArguments throws unless the fragment was built through newInstance.
     */
    private val startTime: Long by lazy {
        requireArguments().getLong(ARG_START_TIME)
    }

    override fun getClassName(): String = "JTDiscountPurchaseSupportFragment"

    /**
     * Pads each countdown unit to two digits, so 5 becomes "05"; the US locale keeps ASCII digits
     * whatever the device language.
     */
    private val priceFormat: DecimalFormat by lazy {
        (NumberFormat.getNumberInstance(Locale.US) as DecimalFormat).apply {
            applyPattern("00")
        }
    }

    // 订阅按钮的脉冲动画
    private var pulseAnimator: AnimatorSet? = null

    companion object {
        private const val ARG_START_TIME = "arg_start_time"

        /**
         * 创建折扣购买Fragment实例
         * @param startTime 营销页展示时间戳
         * @return DiscountPurchaseFragment实例
         */
        fun newInstance(startTime: Long): DiscountPurchaseFragment {
            // Stores the start time in the arguments bundle, so it survives the fragment being
            // recreated from saved state.
            return DiscountPurchaseFragment().apply {
                arguments = bundleOf(
                    ARG_START_TIME to startTime
                )
            }
        }
    }

    override fun getHostFragment(): DiscountPurchaseFragment
        = this

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getTrackFrom(): String = ""

    override fun getHostActivity(): FragmentActivity
        = requireActivity()

    override fun getLifecycleOwner(): LifecycleOwner
        = viewLifecycleOwner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run here, before onViewCreatedSupport, because the lateinit products array is read
        // by the price, query and click code.
        findPremiumProducts()
        DiscountTracker.onShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the infinite scale animation so it does not keep running against a destroyed
        // view.
        stopPulseAnimation()
    }

    /**
     * 视图创建完成后的初始化
     */
    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        binding.toolbar.setupWithWindowInsets(includeTop = false)
        view.doOnApplyWindowInsets { _, insets ->
            binding.tvSubscribe.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // Keeps the button 16dp above the bottom system inset and recomputes it whenever
                // the insets change.
                bottomMargin = insets.bottom + dp(16f)
            }
        }
        binding.tvSubscribe.show()

        // Alternative store channels get a different hint string; otherwise the layout's own hint
        // stays.
        if (StoreChannel.isAlternative()) {
            binding.tvHint.setText(StringIds.hintAlternative)
        }

        val termsView = binding.tvTerms
        // Alpha 128 of 255 draws the legal lines at about half opacity.
        termsView.setTextColor(termsView.textColors.withAlpha(128))
        val terms = getString(StringIds.terms)
        // The pattern must contain the link word, because the span range below is found with
        // indexOf on that word.
        val termsPattern = getString(StringIds.termsPattern, terms)
        val termsBuilder = SpannableStringBuilder(termsPattern)
        termsBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(context, getString(StringIds.terms), getString(StringIds.termsUrl))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val context = this@DiscountPurchaseFragment.context
                if (context != null) {
                    // Colour is applied only while the fragment still has a context; the link gets
                    // half-alpha secondary text colour plus an underline.
                    ds.color = ColorHelper.withAlpha(context.getThemeColor(android.R.attr.textColorSecondary), 0.5f)
                    ds.isUnderlineText = true
                }
            }
        }, termsPattern.indexOf(terms), termsPattern.indexOf(terms) + terms.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        termsView.text = termsBuilder
        // A highlight colour of 0 removes the tinted box that a tapped link would otherwise get.
        termsView.highlightColor = 0
        termsView.movementMethod = LinkTouchMovementMethod.getInstance()

        val ppView = binding.tvPrivacyPolicy
        // Built the same way as the terms line: half-alpha text with a clickable, underlined
        // privacy-policy word.
        ppView.setTextColor(ppView.textColors.withAlpha(128))
        val pp = getString(StringIds.privacyPolicy)
        val ppPattern = getString(StringIds.privacyPolicyPattern, pp)
        val ppBuilder = SpannableStringBuilder(ppPattern)
        val ppSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(context, pp, getString(StringIds.privacyPolicyUrl))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val context = this@DiscountPurchaseFragment.context
                if (context != null) {
                    ds.color = ColorHelper.withAlpha(context.getThemeColor(android.R.attr.textColorSecondary), 0.5f)
                    ds.isUnderlineText = true
                }
            }
        }
        ppBuilder.setSpan(ppSpan, ppPattern.indexOf(pp), ppPattern.indexOf(pp) + pp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ppView.text = ppBuilder
        ppView.highlightColor = 0
        ppView.movementMethod = LinkTouchMovementMethod.getInstance()

        // The countdown may already be expired and disable the button, so it must run before
        // updatePriceText, which skips the monthly label on a disabled button.
        startCountdown()
        updatePriceText()

        observeProducts()

        // Clicks are tied to DESTROY_VIEW, so a recreated view subscribes afresh and no click
        // reaches a dead view.
        ViewClickObservables.clicks(binding.tvSubscribe)
            .doOnNext { onSubscribeClick(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun findPremiumProducts() {
        // Index 0 is the discounted and index 1 the regular 12-month Premium subscription; first
        // throws NoSuchElementException if the catalog lacks either.
        products = arrayOf(
            PurchaseManager.getProductCatalog().getProducts().first {
                it.type == VipType.Premium.typeName && it.months == 12 && it.isSubscription && it.isDiscount
            },
            PurchaseManager.getProductCatalog().getProducts().first {
                it.type == VipType.Premium.typeName && it.months == 12 && it.isSubscription && !it.isDiscount
            },
        )
    }

    /**
     * 用查询到的商品详情更新商品信息
     */
    private fun updateProductDetails(map: Map<String, ProductInfo>) {
        // Only products whose id appears in the map get new details; the others keep their catalog
        // values.
        for (product in products) {
            val details = map[product.productId]
            if (details != null) {
                PurchaseFlow.applyDetails(product, details)
            }
        }
        // Redraws every price label, including the per-month figure on the button.
        updatePriceText()
    }

    override fun onProductsUpdated(map: Map<String, ProductInfo>) {
        updateProductDetails(map)
    }

    /**
     * 查询商品详情
     */
    private fun observeProducts() {
        val billingService = PurchaseManager.getBillingService()
        // Without a billing service nothing is queried and the labels keep the catalog prices.
        if (billingService != null) {
            billingService.queryProductDetails(
                ProductType.Subs,
                products.map { it.productId },
                viewLifecycleOwner
            ) { map ->
                if (map != null) {
                    // A null map is ignored; updates go through the same path as
                    // onProductsUpdated.
                    updateProductDetails(map)
                }
            }
        }
    }

    /**
     * 更新订阅按钮价格
     */
    private fun updatePriceText() {
        // Reads the discounted price from index 0 and the struck-through comparison price from
        // index 1.
        binding.tvDiscountPrice.text = getString(StringIds.discountPrice, products[0].price)
        binding.tvOriginalPrice.text = getString(StringIds.originalPrice, products[1].price)

        // Skipped once the offer has expired, so late product details cannot overwrite the expired
        // label.
        if (binding.tvSubscribe.isEnabled) {
            // Per-month price = amountMicros / 1,000,000 / months; for example 59,990,000 over 12
            // months gives 4.9991…, formatted as "5.00".
            val priceForMonth = DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US))
                .format(products[0].amountMicros / 1E6 / products[0].months)
            val currencyFormat = NumberFormat.getCurrencyInstance().apply {
                currency = Currency.getInstance(products[0].currencyCode)
            }
            val formattedPrice = currencyFormat.format(priceForMonth.toDouble())
            binding.tvSubscribe.text = getString(StringIds.subscribeMonthly, formattedPrice)
        }
    }

    /**
     * 启动倒计时
     * - 倒计时更新为每秒
     */
    private fun startCountdown() {
        // The offer lasts 172,800,000 ms (48 hours) from startTime, so the hours field never
        // passes 48.
        val endTime = startTime + (2 * 24 * 60 * 60 * 1000) // 营销页展示时长 2 天
        val remainTime = endTime - AppClock.now()

        // Less than one second left counts as expired: it draws zeros and disables the button
        // through showCountdown.
        if (remainTime < 1000) {
            showCountdown(0)
        } else {
            showCountdown(remainTime)
            startPulseAnimation()

            // Truncates to whole seconds, for example 5,432 ms becomes 5,000, so each tick falls
            // on a second boundary.
            val time = (remainTime / 1000) * 1000
            // skip(1) drops the first emission because the current value was just drawn above;
            // ticks are moved to the main thread before touching views.
            RxTimer.countdown(1000, time).skip(1L).observeOn(AppSchedulers.mainThread())
                .doOnNext { showCountdown(it) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        }
    }

    /**
     * 显示倒计时
     * @param time 剩余时间(ms)
     */
    private fun showCountdown(time: Long) {
        // Splits milliseconds into hours, minutes and seconds; 3,723,000 ms gives 1, 2 and 3,
        // shown as "01", "02", "03".
        val hours = time / (60 * 60 * 1000)
        val minutes = (time - hours * 60 * 60 * 1000) / (60 * 1000)
        val seconds = (time - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000

        // The second argument tells flipTo whether the field already shows text, which is false
        // only on the first draw.
        binding.tvHours.flipTo(priceFormat.format(hours), binding.tvHours.text.isNotEmpty())
        binding.tvMinutes.flipTo(priceFormat.format(minutes), binding.tvMinutes.text.isNotEmpty())
        binding.tvSeconds.flipTo(priceFormat.format(seconds), binding.tvSeconds.text.isNotEmpty())

        // Expiry switches the button to a fixed white-on-70%-black pill with 26dp corners and
        // disables it, which also blocks updatePriceText.
        if (time < 1000) {
            stopPulseAnimation()
            binding.tvSubscribe.text = getString(StringIds.offerExpired)
            binding.tvSubscribe.setTextColor(ContextCompat.getColor(requireContext(), R.color.jt_white))
            binding.tvSubscribe.background = MaterialShapeDrawable().apply {
                fillColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.jt_black_70))
                shapeAppearanceModel = ShapeAppearanceModel.builder()
                    .setAllCornerSizes(dp(26f).toFloat())
                    .build()
            }
            binding.tvSubscribe.isEnabled = false
        }
    }

    /**
     * Both base-class loading hooks share the single modal loading dialog used during purchase
     * attempts.
     */
    override fun showLoading() {
        setLoading(true)
    }

    override fun hideLoading() {
        setLoading(false)
    }
    /**
     * 处理订阅按钮点击事件
     */
    private fun onSubscribeClick(view: View) {
        // Without a billing service a click does nothing; otherwise it always buys the discounted
        // product.
        val billingService = PurchaseManager.getBillingService() ?: return
        purchaseWithIAP(billingService, products[0])
    }

    /**
     * 购买流程
     * @param billingService 支付服务
     * @param product 商品信息
     */
    private fun purchaseWithIAP(billingService: BillingService, product: JTIAPProductInfo) {
        // The activity is locked from subscription until the stream ends or is disposed; errors
        // are logged and then swallowed into an empty completion.
        PurchaseFlow.launch(billingService, this, product, "discount")
            .flatMap { purchaseWithRetry(billingService, it, products[0]) }
            .map { true }
            .doOnNext { logPurchaseSuccess(it, product) }
            .doOnError { logPurchaseFailure(product, it) }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { ActivityUtil.lock(requireActivity()) }
            .doFinally { ActivityUtil.unlock(requireActivity()) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    // 统一处理错误
    private fun handlePurchaseErrors(throwableObservable: Observable<Throwable>) =
        throwableObservable.flatMap { buildErrorDialog(it) }

    // 统一日志处理
    private fun logPurchaseSuccess(result: Boolean, product: JTIAPProductInfo) {
        LogUtil.info(className, "purchase success:${product.productId}")
    }

    private fun logPurchaseFailure(product: JTIAPProductInfo, error: Throwable) {
        LogUtil.error(className, "purchase fail:${product.productId}, error:$error")
    }

    // 出错时弹出提示并按提示结果重试, 结束后关闭页面
    private fun purchaseWithRetry(
        billingService: BillingService,
        purchaseInfo: PurchaseInfo,
        product: JTIAPProductInfo
    ): Observable<PurchaseInfo> {
        // just(true) defers building the attempt so each retry resubscribes to a fresh
        // purchaseFlow; whether it succeeds, gives up or is disposed, the screen is popped.
        return Observable.just(true)
            .flatMap { purchaseFlow(billingService, purchaseInfo, product) }
            .retryWhen { handlePurchaseErrors(it) }
            .onErrorResumeWith(Observable.empty())
            .doFinally { finishScreen() }
    }

    private fun purchaseFlow(
        billingService: BillingService,
        purchaseInfo: PurchaseInfo,
        product: JTIAPProductInfo
    ): Observable<PurchaseInfo> {
        // doOnSubscribe and doFinally run once per subscription, so the loading dialog wraps every
        // retry attempt, not just the first.
        return purchaseObservable(billingService, purchaseInfo, product)
            .doOnSubscribe { onPurchaseStart() }
            .doFinally { onPurchaseEnd() }
    }

    private fun onPurchaseStart() {
        setLoading(true)
    }

    private fun onPurchaseEnd() {
        setLoading(false)
    }

    private fun finishScreen() {
        pop()
    }

    private fun purchaseObservable(
        billingService: BillingService,
        purchaseInfo: PurchaseInfo,
        product: JTIAPProductInfo
    ): Observable<PurchaseInfo> {
        // delay moves the work off the main thread for one second, so observeOn brings it back
        // before dialogs and views are touched.
        return Observable.just(purchaseInfo)
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.mainThread())
            .flatMap { buildPurchaseRequest(billingService, product, it) }
            .doOnNext { onPurchaseRefreshed(it) }
            .flatMap { buildSuccessDialog(it) }
            .map { passThrough(purchaseInfo, it) }
    }

    private fun buildPurchaseRequest(
        billingService: BillingService,
        product: JTIAPProductInfo,
        it: PurchaseInfo
    ): ObservableSource<PurchaseResponse> {
        // Tags the server purchase with premium, purchase and discount labels and the effective
        // price and currency from PurchaseFlow.
        val s = PurchaseEvent(it, "premium", "purchase", "discount").apply {
            amountMicros = PurchaseFlow.getEffectiveAmountMicros(product)
            currencyCode = PurchaseFlow.getEffectiveCurrencyCode(product)
        }
        return VipPurchaseHelper.purchase(s, billingService)
    }

    private fun onPurchaseRefreshed(it: PurchaseResponse) {
        // Reports the profile's discount count to the tracker; the response itself is not read.
        DiscountTracker.onPurchased(JTProfileManager.getInstance().getVipDiscountCount())
    }

    private fun buildSuccessDialog(it: PurchaseResponse): ObservableSource<Boolean> {
        // Shows the Premium title and the new expiry date in the default-locale date format, and
        // emits once the dialog returns a result.
        return ConfirmDialog.Builder(this)
            .setMessage(
                getString(
                    StringIds.purchaseSuccess,
                    getString(StringIds.premiumTitle),
                    DateFormat.getDateInstance().format(Date(JTProfileManager.getInstance().getVipExpireTime()))
                )
            )
            .setPositiveText(getString(StringIds.ok))
            .build()
            .showForResult()
    }

    /**
     * Ignores the dialog result so the stream keeps the purchase info through to the caller.
     */
    private fun passThrough(purchaseInfo: PurchaseInfo, it: Boolean): PurchaseInfo {
        return purchaseInfo
    }

    private fun buildErrorDialog(it: Throwable) =
        MessageDialogFragment.showMessage(requireContext(), getString(StringIds.premiumTitle)).firstOrError().toObservable()

    /**
     * 显示/隐藏加载框
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            LoadingDialogFragment.show(this, getString(StringIds.loading))
        } else {
            LoadingDialogFragment.dismiss(this)
        }
    }

    private fun startPulseAnimation() {
        // Cancelling first stops repeated calls from stacking two infinite animations on the
        // button.
        stopPulseAnimation() // 确保之前的动画已停止
        
        // Each cycle scales the button from 1 to 1.1 and back, linearly, on both axes.
        val pulseX = ObjectAnimator.ofFloat(binding.tvSubscribe, "scaleX", 1f, 1.1f, 1f)
        val pulseY = ObjectAnimator.ofFloat(binding.tvSubscribe, "scaleY", 1f, 1.1f, 1f)
        val interpolator = LinearInterpolator()
        
        pulseX.interpolator = interpolator
        pulseY.interpolator = interpolator
        pulseX.repeatCount = ObjectAnimator.INFINITE
        pulseY.repeatCount = ObjectAnimator.INFINITE
        pulseX.repeatMode = ObjectAnimator.RESTART
        pulseY.repeatMode = ObjectAnimator.RESTART
        
        pulseAnimator = AnimatorSet().apply {
            playTogether(pulseX, pulseY)
            // Set on the AnimatorSet, the 1660 ms duration applies to both child animators, and
            // each repeats forever until cancelled.
            duration = 1660
            start()
        }
    }

    private fun stopPulseAnimation() {
        // Safe to call when no animation runs; clearing the field lets the next start begin from
        // nothing.
        pulseAnimator?.cancel()
        pulseAnimator = null
    }
}
