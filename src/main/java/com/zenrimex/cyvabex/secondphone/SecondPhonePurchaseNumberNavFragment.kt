/*
 * Shows a candidate second phone number for one country and lets the user buy and bind it. On view
 * ready, the fragment shows a number from the nav-graph view model's per-country cache, or fetches
 * a list from the server and caches it. Continue runs one Rx chain: it reuses an active profile
 * slot that has no number, or else buys and verifies a subscription through billing, then asks the
 * server to bind the number to that slot and navigates back. `backPending`, set after a verified
 * purchase, changes how back presses pop. `numberDisposable` keeps number requests from
 * overlapping.
 */
package com.zenrimex.cyvabex.secondphone

import app.dialog2.ConfirmDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import billing.BillingService
import billing.ProductInfo
import billing.ProductType
import billing.PurchaseInfo
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.http.model.PurchaseResponse
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.JTIAPProductInfo
import com.zenrimex.cyvabex.purchase.PurchaseEvent
import com.zenrimex.cyvabex.purchase.PurchaseFlow
import com.zenrimex.cyvabex.purchase.PurchaseHost
import com.zenrimex.cyvabex.purchase.PurchaseManager
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.trello.rxlifecycle4.android.FragmentEvent
import databinding.FragmentNavSecondPhonePurchaseNumberBinding
import app.dialog.MessageDialogFragment
import app.errors.ErrorCodeException as JTException
import helper.RetryDialogs
import app.vip.VipPurchaseHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import app.secondphone.SecondPhoneVipUtils
import app.webview.ClickDebounceLinkMovement
import org.json.JSONObject
import app.PhoneNumberFormatter
import res.R
import account.Schedulers as AppSchedulers
import account.NetworkTransformers as RxTransformers
import account.ViewClickObservables
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.StoreChannel
import app.binding2.ViewBindingDelegate
import app.ui.helpers.OrientationUtils
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements PurchaseHost by handing out its toolbar, view lifecycle owner, activity and itself;
 * `onProductsUpdated` routes billing price details into the price label.
 */
class SecondPhonePurchaseNumberNavFragment :
    BaseNavFragment(R.layout.fragment_nav_second_phone_purchase_number), PurchaseHost {

    private val binding: FragmentNavSecondPhonePurchaseNumberBinding by ViewBindingDelegate()
    /**
     * Read from the "arg_country" argument on first use; the `!!` throws if the argument is
     * absent. Every ISO-keyed view model call and the product lookup depend on it.
     */
    private val country: CountryManager.Country by lazy {
        BundleCompat.getParcelable(requireArguments(), "arg_country", CountryManager.Country::class.java)!!
    }
    /**
     * Scoped to `second_phone_graph`, so the cached numbers per country ISO are shared with the
     * graph's other fragments and survive this fragment's view.
     */
    private val viewModel: SecondPhoneSmsViewModel by navGraphViewModels(R.id.second_phone_graph) {
        SecondPhoneSmsViewModel.SmsViewModelFactory(SecondPhoneMainNavFragment.getRepository())
    }
    private val productInfo: JTIAPProductInfo by lazy {
        val type = "cyvabexNumber_" + country.mCountryIso.lowercase(Locale.US)
        // For ISO "US" this looks up type "cyvabexNumber_us". first throws if the product config
        // has no entry for the country.
        PurchaseManager.getProductConfig().getProducts().first { it.type == type }
    }

    /**
     * Becomes true only after a purchase has been verified in buildPurchaseFlow; until then
     * onBackPressed defers to the default back handling.
     */
    private var backPending: Boolean = false
    /**
     * Holds the in-flight available-number request; loadNumber returns early while it is not
     * disposed, so repeated refresh taps do not start parallel requests.
     */
    private var numberDisposable: Disposable? = null
    /**
     * Kept so onDestroyView can remove a size fix that is still posted on the number view.
     */
    private var sizeFixRunnable: Runnable? = null

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun getLifecycleOwner(): LifecycleOwner = viewLifecycleOwner

    override fun getHostActivity(): FragmentActivity = requireActivity()

    override fun getHostFragment() = this

    override fun onProductsUpdated(details: Map<String, ProductInfo>) {
        updatePriceFromMap(details)
    }

    /**
     * The views and spans are built before loadNumber(false), which first tries the cached number
     * and only calls the server when none is cached.
     */
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        setupViews()
        loadNumber(false)
    }

    private fun setupViews() {
        // Setup texts
        val common_requirement = getString(R.string.secondphone_cyvabex_number_purchase_notice3)
        val key_privacy_policy = getString(R.string.key_privacy_policy)
        val text = if (StoreChannel.isAmazon()) {
            getString(R.string.secondphone_cyvabex_number_purchase_notice1, common_requirement, key_privacy_policy)
        } else {
            getString(R.string.secondphone_cyvabex_number_purchase_notice2, common_requirement, key_privacy_policy)
        }
        // Each clickable range is found by searching the formatted text for the string that was
        // substituted into it, and the first occurrence is used. So if the notice text contained
        // the privacy key twice, only the first copy would be clickable.
        val span = SpannableStringBuilder(text)

        // Special clickable first
        val specialSpanStart = text.indexOf(common_requirement)
        val spanEnd = specialSpanStart + common_requirement.length
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(
                    requireContext(),
                    getString(R.string.webview_url_secondphone_cyvabex_number_common_requirement),
                    getString(R.string.secondphone_cyvabex_number_purchase_notice3)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Do not set underline
                ds.isUnderlineText = false
                // The null String cast selects the family-name overload of Typeface.create, which
                // gives the default family in bold.
                ds.typeface = Typeface.create(null as String?, Typeface.BOLD)
            }

        }, specialSpanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Then privacy policy
        val privacySpanStart = text.indexOf(key_privacy_policy)
        val privacySpanEnd = privacySpanStart + key_privacy_policy.length
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(
                    requireContext(),
                    getString(R.string.webview_url_secondphone_cyvabex_number_common_privacy),
                    getString(R.string.key_privacy_policy)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Do not set underline
                ds.isUnderlineText = false
                ds.typeface = Typeface.create(null as String?, Typeface.BOLD)
            }

        }, privacySpanStart, privacySpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A movement method is needed for ClickableSpan.onClick to receive taps in a TextView.
        binding.tvDescription2.movementMethod = ClickDebounceLinkMovement.getInstance()
        binding.tvDescription2.text = span

        binding.ivFlag.setImageResource(country.mFlagResId)
        // Starts with the configured price; loadProductSubscription and onProductsUpdated later
        // replace it with the store's price.
        binding.tvPrice.text = getString(R.string.secondphone_cyvabex_number_price, productInfo.price)

        loadProductSubscription()

        // Setup reload button
        ViewClickObservables.clicks(binding.ivRefresh)
            .doOnNext { onRefreshClick(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Setup try again button
        ViewClickObservables.clicks(binding.tvTryAgain)
            .doOnNext { onTryAgainClick(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Setup continue button
        ViewClickObservables.clicks(binding.plbContinue)
            .doOnNext { onContinueClick(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun onRefreshClick(view: View) {
        loadNumber(true)
    }

    private fun onTryAgainClick(view: View) {
        loadNumber(true)
    }

    private fun onContinueClick(view: View) {
        launchPurchaseFlow()
    }

    /**
     * Shows a cancelable "loading" message dialog owned by this fragment, or dismisses it.
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            MessageDialogFragment.showInFragmentCancelable(
                this,
                getString(R.string.loading)
            )
        } else {
            MessageDialogFragment.dismissFromFragment(this)
        }
    }

    /**
     * State 0 means loading, 1 means a number is shown, 2 means failure. Each branch sets every
     * visibility flag, so the result never depends on the previous state. Any other value changes
     * nothing.
     */
    private fun showState(state: Int, number: String?) {
        when (state) {
            0 -> { // LOADING
                binding.pwLoading.isVisible = true
                binding.groupShowNumber.isVisible = false
                binding.groupError.isVisible = false
                binding.plbContinue.isVisible = false
                binding.tvDescription1.isVisible = false
                binding.tvDescription2.isVisible = false
                binding.tvDescription3.isVisible = false
            }

            1 -> { // NUMBER
                binding.groupShowNumber.isVisible = true
                binding.tvNumber.text =
                    PhoneNumberFormatter.format(context, number)
                // Posted so the runnable runs after layout has measured the formatted number. The
                // reference is kept for removal in onDestroyView.
                binding.tvNumber.post(SizeFixRunnable(binding.tvNumber).also { sizeFixRunnable = it })
                binding.plbContinue.isVisible = true
                binding.tvDescription1.isVisible = true
                binding.tvDescription2.isVisible = true
                binding.tvDescription3.isVisible = true
                binding.pwLoading.isVisible = false
                binding.groupError.isVisible = false
            }

            2 -> { // FAIL
                binding.groupError.isVisible = true
                binding.pwLoading.isVisible = false
                binding.groupShowNumber.isVisible = false
                binding.plbContinue.isVisible = false
                binding.tvDescription1.isVisible = false
                binding.tvDescription2.isVisible = false
                binding.tvDescription3.isVisible = false
            }
        }
    }

    /**
     * TextView.setWidth and setHeight set both the minimum and the maximum to the given pixel
     * value, so reassigning the measured size freezes the view's box.
     */
    class SizeFixRunnable(private val tvNumber: TextView) : Runnable {
        override fun run() {
            // Pin the number view to its current size
            tvNumber.width = tvNumber.width
            tvNumber.height = tvNumber.height
        }
    }

    /**
     * Only the entry keyed by this product's id is used; if the map has no such key, the price
     * text is left as it is.
     */
    private fun updatePriceFromMap(details: Map<String, Any?>) {
        details[productInfo.productId]?.let {
            PurchaseFlow.updateProductInfo(productInfo, it as ProductInfo)
            binding.tvPrice.text = getString(R.string.secondphone_cyvabex_number_price, productInfo.price)
        }
    }

    /**
     * The `!!` relies on Continue being visible only in the NUMBER state, where a number is
     * cached. navigateBack receives false after a successful bind, or the dialog's answer after
     * error 5016. While the chain runs, refresh is disabled and Continue shows loading. Any
     * remaining error is swallowed by onErrorResumeWith(empty).
     */
    private fun launchPurchaseFlow() {
        val number = viewModel.getNumber(country.mCountryIso)!!
        // Captured by the bind step so fetchSecondPhoneBean gets the slot type that resolveVipType
        // chose.
        var vipType: String? = null

        Observable.just(true)
            // Reuse a purchased slot without a number, otherwise buy a new one
            .flatMap { resolveVipType() }

            // Bind the number to the purchased slot
            .flatMap { type ->
                vipType = type
                // The emitted number is ignored; the flatMap only defers the bind request until
                // subscription.
                Observable.just(number)
                    .flatMap { fetchSecondPhoneBean(vipType, number) }
                    .map { false }
                    .onErrorResumeNext { handleBindError(it) }
            }
            .doOnNext { navigateBack(it) }
            .doOnSubscribe { disableRefresh() }
            .doFinally { enableRefresh() }
            .onErrorResumeWith(Observable.empty())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Picks the first profile slot that is active, has a null or blank number and has a vipType
     * equal to this country's product type. If one exists, its type is emitted and no purchase
     * happens. Otherwise the purchase flow runs and the product type is emitted when it succeeds.
     */
    private fun resolveVipType(): Observable<String> {
        val pendingBean = JTProfileManager.getInstance().secondPhoneList.firstOrNull { bean ->
            SecondPhoneVipUtils.isActive(bean) &&
                bean.phoneNumber.isNullOrBlank() &&
                bean.vipType == productInfo.type
        }
        return pendingBean?.let { Observable.just(it.vipType) }
            ?: purchaseNumber().map { productInfo.type }
    }

    /**
     * Wrapped in just(true).flatMap so the payload and the purchase flow are built only on
     * subscription. For ISO "US" the payload is {"country":"us"}.
     */
    private fun purchaseNumber(): Observable<PurchaseInfo> {
        return Observable.just(true)
            .flatMap {
                val payload = JSONObject()
                payload.put("country", country.mCountryIso.lowercase(Locale.US))
                buildPurchaseFlow(PurchaseManager.getBillingService(), productInfo, payload.toString())
            }
    }

    /**
     * refresh=true advances to the next cached number, and false reads the current one. A server
     * call happens only when that gives null. On a server error the emitted value comes from
     * onErrorReturnItem, whose argument is computed once when this chain is built, not when the
     * error arrives.
     */
    private fun loadNumber(refresh: Boolean) {
        val number = if (refresh) {
            viewModel.nextNumber(country.mCountryIso)
        } else {
            viewModel.getNumber(country.mCountryIso)
        }

        if (number != null) {
            showState(1, number)
        } else {
            // Check if we already have a pending number request
            if (numberDisposable != null && !numberDisposable!!.isDisposed) return

            // Request fresh number from server
            numberDisposable = ApiClientHelper.getInstance()
                .getSecondPhoneAvailablePhone(country.mCountryIso)
                .compose(RxTransformers.apiSchedulers())
                .doOnNext { updateVipProducts(it) }
                .map { true }
                .onErrorReturnItem(viewModel.getNumber(country.mCountryIso) != null)

                // Show the number to the user
                .doOnNext { found ->
                    if (found) {
                        // The `!!` assumes saveNumbers in doOnNext has just cached at least one
                        // number for this ISO.
                        showState(1, viewModel.getNumber(country.mCountryIso)!!)
                    } else {
                        showState(2, null)
                    }
                }

                // Show loading when nothing is cached
                .doOnSubscribe {
                    // When a number is still cached, no loading state is shown, so the current
                    // number stays visible while the request runs.
                    if (viewModel.getNumber(country.mCountryIso) == null) {
                        showState(0, null)
                    }
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        }
    }

    /**
     * The list from getSecondPhoneAvailablePhone is stored under the country ISO, and getNumber
     * and nextNumber later read from it.
     */
    private fun updateVipProducts(vipProductIds: List<String>) {
        viewModel.saveNumbers(country.mCountryIso, vipProductIds)
    }

    /**
     * The request is deferred to subscription. The server's result replaces the profile's
     * second-phone data before true is emitted. The `!!` relies on launchPurchaseFlow setting
     * vipType first.
     */
    private fun fetchSecondPhoneBean(
        vipType: String?,
        number: String
    ): Observable<Boolean> {
        return Observable.just(true)
            .flatMap {
                ApiClientHelper.getInstance().getSecondPhoneCyvaBexNumber(vipType!!, number)
                    .compose(RxTransformers.apiSchedulers())
            }
            .doOnNext { JTProfileManager.getInstance().updateSecondPhone(it) }
            .map { true }
    }

    /**
     * Error code 5016 shows a confirm dialog, and its answer becomes the chain's value; on
     * confirm, the number is dropped from the cache. Any other error shows a generic toast when
     * resubscribed and is rethrown.
     */
    private fun handleBindError(throwable: Throwable): Observable<Boolean> {
        return if ((throwable as JTException).code == 5016) {
            ConfirmDialog.Builder(this)
                .setMessage(getString(R.string.secondphone_number_unavailable))
                .setPositiveText(getString(R.string.secondphone_change_number))
                .setPositiveTextColor(ContextCompat.getColor(requireContext(), R.color.secondphone_accent))
                .build()
                .show()
                .doOnNext { confirmed ->
                    if (confirmed) {
                        viewModel.removeNumber(country.mCountryIso)
                    }
                }
        } else {
            Observable.error<Boolean>(throwable)
                .doOnSubscribe { showToastError() }
        }
    }

    private fun logPurchaseSuccess(
        info: JTIAPProductInfo,
        h1: PurchaseInfo
    ) {
        LogUtil.debug(getClassName(), "purchase success:${info.productId}")
    }

    private fun logPurchaseFailure(
        info: JTIAPProductInfo,
        e1: Throwable
    ) {
        LogUtil.error(getClassName(), "purchase fail:${info.productId}, error:$e1")
    }

    /**
     * Starting the Continue loading indicator also makes onBackPressed swallow back presses until
     * enableRefresh runs.
     */
    private fun disableRefresh() {
        binding.ivRefresh.isEnabled = false
        binding.plbContinue.startLoading()
    }

    private fun enableRefresh() {
        binding.ivRefresh.isEnabled = true
        binding.plbContinue.stopLoading()
    }

    /**
     * Queries the product as a subscription, with the callback tied to the view lifecycle. When
     * there is no billing service, the configured price is kept.
     */
    private fun loadProductSubscription() {
        val billingService = PurchaseManager.getBillingService()
        if (billingService != null) {
            billingService.queryProductDetails(
                ProductType.Subs,
                listOf(productInfo.productId),
                viewLifecycleOwner
            ) { handleRestoredPurchases(it) }
        }
    }

    /**
     * A null result is ignored, which leaves the price unchanged.
     */
    private fun handleRestoredPurchases(details: Map<String, ProductInfo>?) {
        if (details == null) return

        // Reset price of product info
        updatePriceFromMap(details)
    }

    /**
     * Error code -157 gets no "payment failed" message; every other code does.
     */
    private fun onPurchaseError(e1: Throwable) {
        val errorCode = (e1 as JTException).code
        if (errorCode != -157) {
            MessageUtils.showErrorMessage(R.string.payment_failed)
        }
    }

    /**
     * Builds the event with the purchase, the fixed labels "others" and "purchase", this screen's
     * track tag and the country payload, plus the price in micros and the currency.
     */
    private fun verifyPurchase(
        payload: String,
        amountMicros: Long,
        currency: String?,
        api: BillingService?,
        info: PurchaseInfo
    ): Observable<PurchaseResponse> {
        return VipPurchaseHelper.purchaseVip(PurchaseEvent(info, "others", "purchase", getTrackFrom(), payload).apply {
            setAmountMicros(amountMicros)
            setCurrencyCode(currency)
        }, api)
    }

    private fun verifyPurchaseDelayed(
        api: BillingService?,
        purchase: PurchaseInfo,
        amountMicros: Long,
        currency: String?,
        payload: String
    ): Observable<PurchaseInfo> {
        // Waits one second, then switches to the main thread before verifying. selectResponse
        // discards the server response, so the original purchase is what flows on.
        return Observable.just(purchase)
            .delay(1L, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.main())
            .flatMap { verifyPurchase(payload, amountMicros, currency, api, it) }
            .map { selectResponse(purchase, it) }
    }

    private fun verifyPurchaseWithRetry(
        api: BillingService?,
        purchase: PurchaseInfo,
        amountMicros: Long,
        currency: String?,
        payload: String
    ): Observable<PurchaseInfo> {
        // Each attempt shows and dismisses the loading dialog around itself. In retryWhen, every
        // error opens the retry dialog, and any item it emits resubscribes, which repeats the
        // delay and the verification. If the dialog completes empty, firstOrError turns that into
        // an error that ends the chain.
        return Observable.just(true)
            .flatMap {
                verifyPurchaseDelayed(api, purchase, amountMicros, currency, payload)
                    .doOnSubscribe { setLoading(true) }
                    .doFinally { setLoading(false) }
            }
            // Ask the user whether to retry the verification
            .retryWhen { errors ->
                errors.flatMap {
                    RetryDialogs.show(requireContext(), getString(R.string.secondphone_verify_failed_retry))
                        .firstOrError()
                        .toObservable()
                }
            }
    }

    private fun hideKeyboard() {
        // Lock the screen orientation while purchasing
        val activity = requireActivity()

        // Paired with showKeyboard through buildPurchaseFlow's doOnSubscribe and doFinally, so the
        // lock lasts exactly as long as the purchase chain.
        OrientationUtils.lockOrientationIfUnspecified(activity)
    }

    private fun showKeyboard() {
        // Restore orientation after purchase completion
        val activity = requireActivity()
        OrientationUtils.restoreOrientation(activity)
    }

    /**
     * Returns the purchase unchanged; the response only signals that verification succeeded.
     */
    private fun selectResponse(
        h1: PurchaseInfo,
        it: PurchaseResponse
    ) = h1

    private fun showToastError() {
        MessageUtils.showErrorMessage(R.string.error_hint_unknown)
    }

    /**
     * Order of steps: the store purchase tagged "secondPhone", then verification with retry, then
     * logging. backPending is set only on a verified purchase, and any error gets the
     * payment-failed message unless its code is -157. The orientation lock wraps the whole chain.
     */
    private fun buildPurchaseFlow(
        api: BillingService?,
        info: JTIAPProductInfo,
        payload: String
    ): Observable<PurchaseInfo> {
        return Observable.just(true)
            .flatMap { PurchaseFlow.startPurchase(api, this, info, "secondPhone") }
            .flatMap { purchase ->
                verifyPurchaseWithRetry(
                    api,
                    purchase,
                    PurchaseFlow.getPriceAmountMicros(info),
                    PurchaseFlow.getPriceCurrencyCode(info),
                    payload
                )
            }
            .doOnNext { logPurchaseSuccess(info, it) }
            .doOnError { logPurchaseFailure(info, it) }
            .doOnNext { backPending = true }
            .doOnError { onPurchaseError(it) }
            .doOnSubscribe { hideKeyboard() }
            .doFinally { showKeyboard() }
    }

    /**
     * The bundle carries the back-to-tab value and, when purchased is true, the country ISO. With
     * no "arg_back_destination_id", the pop target is the graph's start destination, popped
     * inclusively unless it is main_nav. With a given destination, that destination is kept,
     * because popUpTo then equals startDestinationId.
     */
    private fun navigateBack(purchased: Boolean) {
        val bundle = bundleOf(
            "arg_back_to_tab" to requireArguments().getInt("arg_back_to_tab"),
            "arg_country_iso" to if (purchased) country.mCountryIso else null
        )
        val startDestinationId = requireArguments().getInt("arg_back_destination_id", 0)
        val popUpTo = if (startDestinationId == 0) {
            findNavController().graph.startDestinationId
        } else {
            startDestinationId
        }
        // Example: argument 0 and graph start X (not main_nav) give popUpTo=X and inclusive=true;
        // argument D gives popUpTo=D and inclusive=false.
        val popUpToInclusive = popUpTo != R.id.main_nav && popUpTo != startDestinationId
        navigateWithOptions(
            R.id.action_secondPhonePurchaseNumberNav_self_secondPhoneMainNav,
            bundle,
            NavOptions.Builder()
                .setPopUpTo(popUpTo, popUpToInclusive)
                .setEnterAnim(R.anim.jt_push_in_right)
                .setExitAnim(R.anim.jt_push_out_left)
                .setPopEnterAnim(R.anim.jt_push_in_left)
                .setPopExitAnim(R.anim.jt_push_out_right)
                .build()
        )
    }

    /**
     * PurchaseHost's loading request uses the same message dialog that setLoading controls.
     */
    override fun showLoading() {
        setLoading(true)
    }

    fun onRefreshLoading() {
        setLoading(true)
    }

    override fun onBackPressed(): Boolean {
        // Block back press while loading
        if (binding.plbContinue.isLoading()) return true

        // Not backPending always go back
        if (!backPending) return super.onBackPressed()

        // Back to another tab if backToTab != 0
        val backToTab = requireArguments().getInt("arg_back_to_tab", 0)
        // The view model is shared through the graph, so the requested tab is there for the
        // destination that is shown next.
        if (backToTab != 0) viewModel.backToTab(backToTab)

        // Pop up to the back destination, keeping it unless it is the start destination of the graph
        val startDestinationId = requireArguments().getInt("arg_back_destination_id", 0)
        val dstId = if (startDestinationId == 0) {
            findNavController().graph.startDestinationId
        } else {
            startDestinationId
        }
        // Same rule as navigateBack: the graph start is popped inclusively unless it is main_nav,
        // and an explicit back destination is kept.
        val inclusive = dstId != R.id.main_nav && dstId != startDestinationId
        popBackStackWithInclusive(dstId, inclusive)
        // Returns true when the back destination was kept, and false when it was popped
        // inclusively.
        return !inclusive
    }

    override fun onDestroyView() {
        // Removes a size fix that is still posted, so it cannot run against a view that is being
        // destroyed.
        binding.tvNumber.removeCallbacks(sizeFixRunnable)
        sizeFixRunnable = null
        super.onDestroyView()
    }

    /**
     * Used as the tag for the purchase success and failure logs.
     */
    override fun getClassName(): String = "SecondPhonePurchaseNumberNavFragment"

    /**
     * Passed as the track source in every PurchaseEvent built by verifyPurchase.
     */
    override fun getTrackFrom(): String = "secondPhonePurchaseNumber"

    companion object
}
