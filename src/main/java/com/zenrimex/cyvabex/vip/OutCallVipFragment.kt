/*
 * Lists purchasable outbound-call plans under a header of the user's active plans, and runs the
 * purchase flow when a plan row is tapped. The plan rows are built once in onCreate from fixed
 * plan types, and each one resolves its catalog product when it is constructed. When the view is
 * created, an adapter with a legal footer is bound, the header is filled from the profile's
 * out-call list, EventBus is registered and live product details are queried to refresh prices. A
 * tap launches billing, then verifies the purchase behind a retry dialog, tracks the result and
 * stores it in purchased, which is reported to the optional listeners when the view is destroyed.
 */
package com.zenrimex.cyvabex.vip

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import billing.BillingService
import billing.ProductInfo
import billing.ProductType
import billing.PurchaseInfo
import callback.DialogResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import app.errors.ErrorCodeException as JTException
import com.zenrimex.cyvabex.http.model.OutCallBean
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.JTIAPProductInfo
import com.zenrimex.cyvabex.purchase.PurchaseFlow
import com.zenrimex.cyvabex.purchase.PurchaseManager
import com.zenrimex.cyvabex.purchase.PurchaseRequest
import com.zenrimex.cyvabex.purchase.PurchaseSupport
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportOutCallVipBinding
import app.databinding.NoScrollListBinding
import com.cyvabex.databinding.OutCallFooterBinding
import app.binding2.ViewBindingDelegate
import app.dialog.MessageDialogFragment
import app.vip.VipPurchaseHelper
import helper.RetryDialog
import app.lifecycle.LifecycleEvent
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import account.Schedulers as SchedulerProvider
import app.secondphone.SecondPhoneVipUtils
import app.analytics.events.PayTracker
import app.ui.helpers.OrientationUtils
import app.util2.BackgroundUtils
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.StoreChannel
import app.webview.ClickDebounceLinkMovement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements PurchaseSupport by supplying the lifecycle owner, toolbar, host activity and this
 * fragment, and launchPurchase receives this fragment directly as that support object.
 */
class OutCallVipFragment : BaseLayoutFragment2(R.layout.fragment_support_out_call_vip), BaseQuickAdapter.OnItemClickListener, PurchaseSupport {

    val binding: FragmentSupportOutCallVipBinding by ViewBindingDelegate()
    /**
     * Fixed list of purchasable plans, which is also the adapter's data, so a row position is used
     * directly as an index into this list.
     */
    private lateinit var toPhoneItems: List<PhoneItem>
    /**
     * A new adapter is built and bound to binding.recyclerView each time the view is created, so it
     * must not be used before the view exists or before toPhoneItems is set in onCreate.
     * updateHeaderView in onViewCreatedSupport is the first use.
     */
    private lateinit var adapter: PhoneItemAdapter

    /**
     * Inflates the footer with layoutInflater and binds to binding.recyclerView, so it can only
     * run once the view exists; row taps are routed to this fragment's onItemClick.
     */
    private fun createAdapter(): PhoneItemAdapter {
        return PhoneItemAdapter(toPhoneItems).apply {
            onItemClickListener = this@OutCallVipFragment
            addFooterView(createFooterView())
            bindToRecyclerView(binding.recyclerView)
        }
    }
    /**
     * Assigned only when updateHeaderView adds the first header to the current adapter; the
     * setNewData branch is reached only after a header exists, so the property is initialized
     * whenever it is read.
     */
    private lateinit var headerAdapter: OutCallHeaderAdapter

    /**
     * Both are read from the arguments in onCreate and passed to every PayTracker call; from also
     * goes to launchPurchase and PurchaseRequest.
     */
    private lateinit var from: String
    private lateinit var fromPage: String
    /**
     * When true, a successful purchase pops this fragment.
     */
    private var closeWhenPurchaseOk = false
    /**
     * Outcome of the latest purchase attempt: true after success, false after failure or
     * cancellation, and reported to both listeners in onDestroyView.
     */
    private var purchased = false
    private var purchaseListener: PurchaseListener? = null
    private var loadingListener: DialogResultCallback? = null

    companion object {
        /**
         * Sets the three argument keys that onCreate reads; because from and fromPage are non-null
         * here, the !! reads in onCreate succeed for instances built this way.
         */
        fun newInstance(from: String, fromPage: String, closeWhenPurchaseOk: Boolean): OutCallVipFragment {
            return OutCallVipFragment().apply {
                arguments = bundleOf(
                    "arg_from" to from,
                    "arg_from_page" to fromPage,
                    "arg_close_when_purchase_ok" to closeWhenPurchaseOk,
                )
            }
        }
    }

    override fun getClassName(): String = "OutCallVipSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    /**
     * The cancelable loading dialog is shown on every resume and dismissed on every pause, using
     * the same helper that wraps each verification attempt.
     */
    override fun onResumeFragment() {
        showLoading(true)
    }

    override fun onPauseFragment() {
        showLoading(false)
    }

    override fun getLifecycleOwner(): LifecycleOwner = viewLifecycleOwner

    override fun getSupportToolbar(): Toolbar = binding.toolbar

    override fun getHostActivity(): FragmentActivity = requireActivity()

    override fun getHostFragment(): OutCallVipFragment = this

    override fun getTrackFrom(): String = ""

    /**
     * Shows or dismisses a cancelable loading message dialog owned by this fragment.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            MessageDialogFragment.showInFragmentCancelable(this, getString(R.string.loading))
        } else {
            MessageDialogFragment.dismissFromFragment(this)
        }
    }

    /**
     * Inside OutCallVipSupportActivity, back closes the host through finish and consumes the
     * event; in any other host the base behaviour applies.
     */
    override fun onBackPressedSupport(): Boolean {
        if (activity is OutCallVipSupportActivity) {
            finish()
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * The arguments must hold both strings or the !! throws; the page show is tracked once per
     * fragment creation, not once per view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().apply {
            from = getString("arg_from")!!
            fromPage = getString("arg_from_page")!!
            closeWhenPurchaseOk = getBoolean("arg_close_when_purchase_ok")
        }
        PayTracker.trackPageShow(from, fromPage)
        // This is built in onCreate, before any view exists, because the adapter and
        // fetchProducts both read toPhoneItems. Building each PhoneItem also reads the product
        // catalog.
        initPhoneItems()
    }

    /**
     * Rows appear in this fixed order; each PhoneItem looks up its catalog product in its
     * constructor, so a VipType with no matching catalog product makes first throw here during
     * onCreate.
     */
    private fun initPhoneItems() {
        val fl = mutableListOf<PhoneItem>()
        fl.add(PhoneItem(R.drawable.ic_outcall_500, getString(R.string.out_call_500_dollar), VipType.OutCall500))
        fl.add(PhoneItem(R.drawable.ic_outcall_500_us, getString(R.string.out_call_500_dollar_us), VipType.OutCall500us))
        fl.add(PhoneItem(R.drawable.ic_outcall_400_in, getString(R.string.out_call_400_dollar_in), VipType.OutCall400in))
        fl.add(PhoneItem(R.drawable.ic_ma_yem, getString(R.string.out_call_30_dollar_yem), VipType.OutCall30ye))
        fl.add(PhoneItem(R.drawable.ic_ma_egp, getString(R.string.out_call_30_dollar_egp), VipType.OutCall30eg))
        fl.add(PhoneItem(R.drawable.ic_ma_sau, getString(R.string.out_call_100_dollar_sau), VipType.OutCall100sa))
        fl.add(PhoneItem(R.drawable.ic_ma_ss, getString(R.string.out_call_30_dollar_ss), VipType.OutCall30ss))
        fl.add(PhoneItem(R.drawable.ic_out_call_users, getString(R.string.out_call_200_dollar_gb), VipType.OutCall200gb))
        fl.add(PhoneItem(R.drawable.ic_ma_morocco, getString(R.string.out_call_60_dollar_morocco), VipType.OutCall60ma))
        fl.add(PhoneItem(R.drawable.ic_ma_nepal, getString(R.string.out_call_60_dollar_nepal), VipType.OutCall60np))
        fl.add(PhoneItem(R.drawable.ic_ma_filipping, getString(R.string.out_call_60_dollar_philippine), VipType.OutCall60ph))
        fl.add(PhoneItem(R.drawable.ic_ma_sy, getString(R.string.out_call_60_dollar_sy), VipType.OutCall60sy))
        fl.add(PhoneItem(R.drawable.ic_ma_uae, getString(R.string.out_call_60_dollar_uae), VipType.OutCall60ae))
        fl.add(PhoneItem(R.drawable.ic_ma_russia, getString(R.string.out_call_60_dollar_russia), VipType.OutCall60ru))
        fl.add(PhoneItem(R.drawable.ic_ma_spain, getString(R.string.out_call_30_dollar_spain), VipType.OutCall30es))
        toPhoneItems = fl
    }

    /**
     * The adapter must exist before updateHeaderView and before EventBus registration, because the
     * header update and both event handlers read it; fetchProducts may then call applyProducts,
     * which notifies that adapter.
     */
    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        adapter = createAdapter()
        updateHeaderView()
        EventBus.getDefault().register(this)
        fetchProducts()
    }

    /**
     * Reports the final outcome: loadingListener receives purchased as a single value followed by
     * completion, and purchaseListener receives onFinished. This runs on every view destruction,
     * so a recreated view reports again.
     */
    override fun onDestroyView() {
        loadingListener?.onNext(purchased)
        loadingListener?.onComplete()
        purchaseListener?.onFinished(purchased)
        // Paired with the EventBus register call in onViewCreatedSupport, so each view lifetime
        // does one register and one unregister.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * getBilling may return null (fetchProducts guards it with ?.); the value is passed on as it
     * is to launchPurchase and to verification.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val purchaseService = PurchaseManager.getBilling()
        val phoneItem = toPhoneItems[position]
        startPurchase(purchaseService, phoneItem)
    }

    /**
     * Delivered on the main thread because updateHeaderView touches views; both handlers react
     * only when the changed or refreshed properties contain the outCallList key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        if (event.mChangedProperties.hasOutCallList()) {
            updateHeaderView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserProfileRefreshedEvent(event: JTProfileManager.ServerRefreshEvent) {
        if (event.mRefreshedProperties.hasOutCallList()) {
            updateHeaderView()
        }
    }

    /**
     * Checks only whether the key is present, not its value, so a change that empties the list
     * still triggers a rebuild, and the empty branch then removes the header.
     */
    private fun JSONObject.hasOutCallList(): Boolean = has("outCallList")

    /**
     * Three cases: active plans with no header yet inflate a nested list and a new header adapter,
     * active plans with an existing header replace its data, and no active plans remove all
     * headers. Example: two active plans add a header with two rows, and a later call after both
     * expire removes it.
     */
    fun updateHeaderView() {
        val loadVipItems = loadVipItems()
        if (loadVipItems.isNotEmpty()) {
            if (adapter.headerLayoutCount == 0) {
                adapter.addHeaderView(DataBindingUtil.inflate<NoScrollListBinding>(layoutInflater, R.layout.no_scroll_list, null, false).also {
                    headerAdapter = OutCallHeaderAdapter(loadVipItems)
                    it.recyclerView.adapter = headerAdapter
                }.root)
            } else {
                headerAdapter.setNewData(loadVipItems)
            }
        } else {
            adapter.removeAllHeaderView()
        }
    }

    /**
     * The privacy and terms text comes from one of two format strings, chosen by the store
     * channel, and each linked word is located with indexOf. The formatted text must contain strPP
     * and strTos verbatim, because a -1 start gives setSpan an invalid range.
     */
    private fun createFooterView(): View {
        val binding = DataBindingUtil.inflate<OutCallFooterBinding>(layoutInflater, R.layout.out_call_footer, null, false)
        val strPP = getString(R.string.privacy_policy2)
        val strTos = getString(R.string.tos2)
        val fmtPriacyTos = if (StoreChannel.isAmazon()) getString(R.string.amazon_agree_privacy_tos, strPP, strTos) else getString(R.string.agree_privacy_tos, strPP, strTos)
        val ppAndTos = SpannableStringBuilder(fmtPriacyTos)
        ppAndTos.apply {
            val ppStart = fmtPriacyTos.indexOf(strPP)
            val ppEnd = ppStart + strPP.length
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(requireContext(), getString(R.string.terms_service), getString(R.string.privacy_policy2))
                }

                // Link styling: no underline and the default bold typeface.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.typeface = Typeface.create(null as String?, Typeface.BOLD)
                }
            }, ppStart, ppEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val tosStart = fmtPriacyTos.indexOf(strTos)
            val tosEnd = tosStart + strTos.length
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(requireContext(), getString(R.string.privacy_policy), getString(R.string.tos2))
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.typeface = Typeface.create(null as String?, Typeface.BOLD)
                }
            }, tosStart, tosEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.tvPrivacy.let {
            // A movement method is needed for taps on a ClickableSpan to reach its onClick.
            it.movementMethod = ClickDebounceLinkMovement.getInstance()
            it.text = ppAndTos
        }

        // The second line inserts the user agreement name into the tip, and only that name is
        // spanned, underlined and opened in the bridge web view.
        val strUserAgreement = getString(R.string.user_agreement_tip, getString(R.string.user_agreement))
        val strTip = getString(R.string.user_agreement)
        val tipStart = strUserAgreement.indexOf(strTip)
        val tipEnd = tipStart + strTip.length
        val strEnhanceSpan = SpannableStringBuilder(strUserAgreement)
        strEnhanceSpan.apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    BridgeWebViewActivity.startBridge(requireContext(), BaseWebViewActivity.getUserAgreementUrl())
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }
            }, tipStart, tipEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.tvTip.let {
            it.movementMethod = ClickDebounceLinkMovement.getInstance()
            it.text = strEnhanceSpan
        }

        return binding.root
    }

    /**
     * Header rows keep only the profile entries that isActiveOutCall accepts, in list order. Each
     * known vipType gets the same icon and name as its plan row, OutCallFreeTime is included
     * though it has no plan row, and unknown types are dropped by the else branch.
     */
    private fun loadVipItems(): List<OutCallItem> {
        val objects = mutableListOf<OutCallItem>()
        JTProfileManager.getInstance().outCallList.filter { SecondPhoneVipUtils.isActiveOutCall(it) }.forEach { outCall ->
            val vipType = outCall.vipType
            when {
                vipType == VipType.OutCallFreeTime.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_us_release, getString(R.string.share_you_get)))
                }

                vipType == VipType.OutCall500.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_outcall_500, getString(R.string.out_call_500_dollar)))
                }

                vipType == VipType.OutCall500us.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_outcall_500_us, getString(R.string.out_call_500_dollar_us)))
                }

                vipType == VipType.OutCall400in.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_outcall_400_in, getString(R.string.out_call_400_dollar_in)))
                }

                vipType == VipType.OutCall30ye.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_yem, getString(R.string.out_call_30_dollar_yem)))
                }

                vipType == VipType.OutCall30eg.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_egp, getString(R.string.out_call_30_dollar_egp)))
                }

                vipType == VipType.OutCall100sa.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_sau, getString(R.string.out_call_100_dollar_sau)))
                }

                vipType == VipType.OutCall30ss.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_ss, getString(R.string.out_call_30_dollar_ss)))
                }

                vipType == VipType.OutCall200gb.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_out_call_users, getString(R.string.out_call_200_dollar_gb)))
                }

                vipType == VipType.OutCall60ma.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_morocco, getString(R.string.out_call_60_dollar_morocco)))
                }

                vipType == VipType.OutCall60np.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_nepal, getString(R.string.out_call_60_dollar_nepal)))
                }

                vipType == VipType.OutCall60ph.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_filipping, getString(R.string.out_call_60_dollar_philippine)))
                }

                vipType == VipType.OutCall60sy.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_sy, getString(R.string.out_call_60_dollar_sy)))
                }

                vipType == VipType.OutCall60ae.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_uae, getString(R.string.out_call_60_dollar_uae)))
                }

                vipType == VipType.OutCall60ru.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_russia, getString(R.string.out_call_60_dollar_russia)))
                }

                vipType == VipType.OutCall30es.type -> {
                    objects.add(OutCallItem(outCall, R.drawable.ic_ma_spain, getString(R.string.out_call_30_dollar_spain)))
                }

                else -> {
                }
            }
        }
        return objects
    }

    /**
     * Host callback for the final purchase outcome, fired from onDestroyView.
     */
    interface PurchaseListener {
        fun onFinished(purchased: Boolean)
    }

    fun setPurchaseListener(purchaseListener: PurchaseListener?) {
        this.purchaseListener = purchaseListener
    }

    fun setLoadingListener(loadingListener: DialogResultCallback?) {
        this.loadingListener = loadingListener
    }

    /**
     * productInfo is resolved eagerly as the first catalog product whose type equals vipType.type,
     * and the same object is later passed to PurchaseFlow.applyProductUpdate when fresh details
     * arrive.
     */
    class PhoneItem(val iconRes: Int, val title: String, private val vipType: VipType) {
        val productInfo: JTIAPProductInfo = PurchaseManager.getProductCatalog().getProducts().first { it.type == vipType.type }

        /**
         * Key used in PayTracker calls; any VipType not listed here yields "others".
         */
        fun getProductKey(): String {
            return when (vipType) {
                VipType.OutCall500 -> "world500"
                VipType.OutCall500us -> "usUnlimited"
                VipType.OutCall400in -> "india400"
                VipType.OutCall30ye -> "yemen30"
                VipType.OutCall30eg -> "egypt30"
                VipType.OutCall100sa -> "saudiArabia100"
                VipType.OutCall30ss -> "southSudan30"
                VipType.OutCall200gb -> "unitedKingdom200"
                VipType.OutCall60ma -> "morocco60"
                VipType.OutCall60np -> "nepal60"
                VipType.OutCall60ph -> "philippines60"
                VipType.OutCall60sy -> "syria60"
                VipType.OutCall60ae -> "uae60"
                VipType.OutCall60ru -> "russia60"
                VipType.OutCall30es -> "spain30"
                else -> "others"
            }
        }
    }

    /**
     * Binds a plan row: icon, title, the price from productInfo formatted through R.string.price,
     * and a tinted background.
     */
    class PhoneItemAdapter(data: List<PhoneItem>) : BaseQuickAdapter<PhoneItem, BaseViewHolder>(R.layout.phone_item, data) {
        override fun convert(helper: BaseViewHolder, item: PhoneItem) {
            helper.run {
                setImageResource(R.id.iv_icon, item.iconRes)
                setText(R.id.tv_title, item.title)
                setText(R.id.tv_price, mContext.getString(R.string.price, item.productInfo.price))
                BackgroundUtils.setBackgroundTint(getView(R.id.cl_root), ContextCompat.getColor(mContext, R.color.cfffff))
            }
        }
    }

    class OutCallHeaderAdapter(data: List<OutCallItem>) : BaseQuickAdapter<OutCallItem, BaseViewHolder>(R.layout.header_item, data) {
        /**
         * A fixed pattern and Locale.US keep the date digits the same whatever the device
         * language; Date(long) reads expireTime as epoch milliseconds.
         */
        private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.US)

        override fun convert(helper: BaseViewHolder, item: OutCallItem) {
            helper.run {
                setImageResource(R.id.iv_icon, item.iconRes)
                setText(R.id.tv_vip_name, item.vipName)
                setText(R.id.tv_expire_time, mContext.getString(R.string.expire, dateFormat.format(Date(item.outCall.expireTime))))
                // OutCall500us shows only the used time; every other plan shows used time against
                // total time.
                if (item.outCall.vipType == VipType.OutCall500us.type) {
                    setText(R.id.tv_time_amount, mContext.getString(R.string.time_us, item.outCall.usedTime))
                } else {
                    setText(R.id.tv_time_amount, mContext.getString(R.string.time_amount, item.outCall.usedTime, item.outCall.totalTime))
                }
            }
        }
    }

    /**
     * Pairs a profile out-call entry with the icon and name shown in the header.
     */
    class OutCallItem(val outCall: OutCallBean, val iconRes: Int, val vipName: String)

    /**
     * Forwards to applyProducts, the same path that fetchProducts' result takes.
     */
    override fun onProductsUpdated(skuDetailsMap: Map<String, ProductInfo>) {
        applyProducts(skuDetailsMap)
    }

    /**
     * Matches updates by productId, and items missing from the map keep their current details.
     * Example: a map holding only the first item's product updates just that item, yet
     * notifyDataSetChanged rebinds every row so the prices redraw.
     */
    private fun applyProducts(skuDetailsMap: Map<String, ProductInfo>) {
        toPhoneItems.forEach { item ->
            skuDetailsMap[item.productInfo.productId]?.let { newDetails ->
                PurchaseFlow.applyProductUpdate(item.productInfo, newDetails)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Queries every plan's product id in one subscription-type request tied to viewLifecycleOwner;
     * nothing is sent when getBilling returns null, and a null result leaves prices unchanged.
     */
    private fun fetchProducts() {
        PurchaseManager.getBilling()?.queryProductDetails(
            ProductType.Subs,
            toPhoneItems.map { it.productInfo.productId },
            viewLifecycleOwner
        ) {
            if (it != null) {
                applyProducts(it)
            }
        }
    }

    private fun startPurchase(purchaseService: BillingService?, item: PhoneItem) {
        // Errors are tracked in doOnError and then replaced by an empty stream, so subscribe()
        // needs no error handler. doOnSubscribe tracks the click and locks orientation, and
        // doFinally unlocks it on success, error or disposal. bindUntilEvent disposes the chain
        // when the view is destroyed.
        Observable.just(true)
            .flatMap { PurchaseFlow.launchPurchase(purchaseService, this, item.productInfo, from) }
            .flatMap {
                // Retries happen inside purchaseWithRetry, so only verification repeats and the
                // billing launch runs once. Price and currency come from the same productInfo that
                // applyProducts updates.
                purchaseWithRetry(
                    purchaseService,
                    it,
                    item,
                    PurchaseFlow.getPriceMicros(item.productInfo),
                    PurchaseFlow.getCurrencyCode(item.productInfo)
                )
            }
            .map { true }
            .doOnNext { LogUtil.info(getClassName(), "purchase success:${item.productInfo}") }
            .doOnError { LogUtil.error(getClassName(), "purchase fail:${item.productInfo}, error:$it") }
            .doOnNext {
                // Success effects run in order: track "ok", show the message, set purchased, and
                // pop only when requested.
                PayTracker.trackPurchaseResult(from, fromPage, item.getProductKey(), "ok")
                MessageUtils.showSuccess(R.string.purchase_success)
                purchased = true
                if (closeWhenPurchaseOk) {
                    pop()
                }
            }
            .doOnError {
                // -157 is tracked as a cancelled purchase, any other code as a failure
                if ((it as JTException).code != -157) {
                    PayTracker.trackPurchaseResult(from, fromPage, item.getProductKey(), "fail")
                    MessageUtils.showError(R.string.purchase_failed)
                } else {
                    PayTracker.trackPurchaseResult(from, fromPage, item.getProductKey(), "cancel")
                }
                // Any error, including a cancellation, leaves purchased false.
                purchased = false
            }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { PayTracker.trackPurchaseClick(from, fromPage, item.getProductKey()) }
            .doOnSubscribe { OrientationUtils.lockOrientation(requireActivity()) }
            .doFinally { OrientationUtils.unlockOrientation(requireActivity()) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Waits one second (delay uses RxJava's computation scheduler by default), moves to the io
     * scheduler, then sends a PurchaseRequest with price and currency to
     * VipPurchaseHelper.purchaseVip. Whatever that emits is replaced by the original purchaseInfo,
     * so callers see only success or error.
     */
    private fun verifyPurchase(purchaseService: BillingService?, purchaseInfo: PurchaseInfo, priceMicros: Long, currencyCode: String): Observable<PurchaseInfo> {
        return Observable.just(purchaseInfo)
            .delay(1L, TimeUnit.SECONDS)
            .observeOn(SchedulerProvider.io())
            .flatMap {
                val request = PurchaseRequest(it, "others", "purchase", from)
                request.amountMicros = priceMicros
                request.currencyCode = currencyCode
                VipPurchaseHelper.purchaseVip(request, purchaseService)
            }
            .map { purchaseInfo }
    }

    /**
     * Each subscription runs verifyPurchase with the loading dialog shown for that attempt and
     * hidden in doFinally. On error, retryWhen shows a RetryDialog titled with the plan name, and
     * each emission of its observable resubscribes; an error from it ends the chain and reaches
     * startPurchase's doOnError. Example: a failed first attempt followed by a successful retry
     * shows loading twice and emits once.
     */
    private fun purchaseWithRetry(purchaseService: BillingService?, purchaseInfo: PurchaseInfo, item: PhoneItem, priceMicros: Long, currencyCode: String): Observable<PurchaseInfo> {
        return Observable.just(true)
            .flatMap {
                verifyPurchase(purchaseService, purchaseInfo, priceMicros, currencyCode)
                    .doOnSubscribe { showLoading(true) }
                    .doFinally { showLoading(false) }
            }
            .retryWhen { throwableObservable ->
                throwableObservable.flatMap { RetryDialog.create(requireContext(), item.title).show().asObservable() }
            }
    }
}
