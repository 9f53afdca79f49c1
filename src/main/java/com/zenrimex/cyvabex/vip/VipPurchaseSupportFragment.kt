/*
 * Shows a VIP purchase screen where the user picks a yearly or monthly plan, either as an
 * auto-renewing subscription or as a one-time product, and buys it through the billing service.
 * Products are picked from the product store in onCreate and drawn from cached values first. When
 * queried details arrive, applyProducts copies them in and redraws only the set that the
 * auto-renew switch currently shows. Tapping subscribe runs an Rx chain: the purchase, some
 * analytics, then confirmPurchase, which verifies on the server when a user is logged in, offers
 * retries through a dialog, may create a family group, and finally navigates on. resultCode
 * records the outcome and stays fixed once it is RESULT_OK.
 */
package com.zenrimex.cyvabex.vip

import account.store.AppSettings as LoginManager
import app.dialog2.ConfirmDialog as AlertDialogFragment
import analytics.FirebasePurchaseEvent
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import billing.BillingService
import billing.ProductInfo
import billing.ProductType
import billing.PurchaseInfo
import app.util2.ColorUtils as ColorUtil
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.JTSupportFragment
import com.zenrimex.cyvabex.events.firebase.JTFirebasePurchaseItem
import com.zenrimex.cyvabex.events.firebase.JTFirebasePurchaseParams
import app.errors.ErrorCodeException as JTException
import com.zenrimex.cyvabex.guide.JTFamilyJushoppingGuideSupportFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.http.model.PurchaseResponse
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.JTIAPProductInfo
import com.zenrimex.cyvabex.purchase.PurchaseFlow
import com.zenrimex.cyvabex.purchase.PurchaseHost
import com.zenrimex.cyvabex.purchase.PurchaseManager
import com.zenrimex.cyvabex.purchase.PurchaseSuccessEvent
import com.zenrimex.cyvabex.purchase.PurchaseVerifyRequest
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.R
import com.cyvabex.databinding.FragmentVipPurchaseBinding
import app.message.RealmHelper
import app.dialog.MessageDialogFragment
import app.group2.GroupSync as FamilyGroupQuery
import app.group.GroupTasks
import com.bumptech.glide.Glide as ImageLoader
import recyclerview.insets.applyPaddingDefaults as applyWindowInsets
import kids.KidsGuideState
import me.yokeyword.fragmentation.ISupportFragment
import app.vip.PremiumVipState
import app.vip.VipGate
import app.vip.VipPurchaseHelper
import app.vip.VipSyncTasks
import notification.NotificationGuideFragment
import app.profile.ProfileHelper
import io.reactivex.rxjava3.core.Observable
import account.Schedulers as AppSchedulers
import app.ui.helpers.OrientationUtils
import shopping.ShoppingInfoCache
import app.webview.ClickDebounceLinkMovement
import tracking.FirebaseTracker
import app.analytics.events.PurchaseTracker
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.ResourceUtils
import app.util2.StoreChannel
import app.util2.ThemeUtils
import app.binding2.ViewBindingDelegate
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Acts as the PurchaseHost for PurchaseFlow, giving it loading callbacks, the view lifecycle owner
 * and the host activity. Arguments must be set before onCreate, because initProducts reads plan
 * there, and plan reads the arguments.
 */
class VipPurchaseSupportFragment : BaseLayoutFragment2(R.layout.fragment_vip_purchase), PurchaseHost {

    /**
     * Defaults to true. When false, the not-logged-in path in confirmPurchase keeps the activity
     * open, and navigateAfterPurchase acts only in the kids sign-up case.
     */
    val autoExitAfterPurchased by lazy { requireArguments().getBoolean("arg_auto_exit_after_purchased", true) }

    /**
     * Defaults to true. It sets the toolbar back icon, decides whether back is blocked before a
     * purchase, and gates the notification guide after an app-launch purchase.
     */
    val cancelable by lazy { requireArguments().getBoolean("arg_cancelable", true) }

    /**
     * Required: the !! throws if arg_from is missing. The value goes to tracking, PurchaseFlow and
     * the verify request, and "appLaunch" changes the path taken in navigateAfterPurchase.
     */
    val from by lazy { requireArguments().getString("arg_from")!! }

    /**
     * Resolved once from arg_type, which falls back to defVipType. The family type gives
     * FamilyVipPlan. Any other type gives the kids premium plan from ProHelper in kids mode, and
     * PremiumVipPlan otherwise. The plan's typeName decides which products initProducts picks.
     */
    val plan: VipPlan by lazy {
        if (requireArguments().getString("arg_type", ProHelper.getInstance().defVipType) == VipType.Family.value) {
            FamilyVipPlan()
        } else {
            if (StoreChannel.isKidsMode()) {
                ProHelper.getInstance().kidsPremiumPurchase
            } else {
                PremiumVipPlan()
            }
        }
    }

    /**
     * Defaults to false when absent. It changes the tracking labels and the branches taken in
     * navigateAfterPurchase.
     */
    val signUp by lazy { requireArguments().getBoolean("arg_signup") }

    /**
     * Defaults to false. When true, navigateAfterPurchase takes the same notification-guide or
     * onPurchaseFinished branch as signUp instead of finishing.
     */
    val login by lazy { requireArguments().getBoolean("arg_login") }

    val binding: FragmentVipPurchaseBinding by ViewBindingDelegate()

    /**
     * Once initProducts has run, this always holds two entries: index 0 is the 12-month and index
     * 1 the 1-month non-discount subscription of the plan type. The price and purchase methods
     * rely on this order.
     */
    lateinit var subsProducts: Array<JTIAPProductInfo>

    /**
     * Uses the same yearly-then-monthly order for one-time products, or is null when either of the
     * two is missing. The !! reads elsewhere assume it is non-null whenever the auto-renew switch
     * is off.
     */
    var inappProducts: Array<JTIAPProductInfo>? = null

    /**
     * Starts at 0 and changes only through setResultCode, which stops accepting new values once it
     * holds RESULT_OK.
     */
    var resultCode = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Products are picked before the view exists, so onViewCreatedSupport can draw prices
        // straight away.
        initProducts()
    }

    /**
     * With a previous fragment on the stack, the base class handles back. Otherwise, returning
     * true consumes the press. That happens only on a non-cancelable screen before a successful
     * purchase; after RESULT_OK, or when cancelable, back goes through.
     */
    override fun onBackPressedSupport(): Boolean {
        return if (preFragment != null) {
            super.onBackPressedSupport()
        } else {
            resultCode != Activity.RESULT_OK && !cancelable
        }
    }

    /**
     * Pops to the previous fragment when one exists. As the root, the up button closes the whole
     * activity.
     */
    override fun onHomeUpPressedSupport() {
        if (preFragment != null) {
            pop()
            return
        }
        requireActivity().finish()
    }

    override fun getSupportToolbar() = binding.toolbar

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Toolbar
        if (preFragment == null) {
            // Only the root fragment sets the icon here, and a non-cancelable root shows no
            // navigation icon at all.
            if (cancelable) {
                binding.toolbar.navigationIcon = ResourceUtils.getAttrDrawable(this, R.attr.navigationBackIcon)
            } else {
                binding.toolbar.navigationIcon = null
            }
        }
        binding.toolbar.applyWindowInsets(bottom = false)
        // Subscribe container
        binding.llSubscribeContainer.applyWindowInsets(top = false)
        // Info
        binding.setPlan(plan)
        // Yearly / monthly selection
        binding.clYearly.setOnClickListener {
            onYearlySelectedClicked(it)
        }
        binding.clMonthly.setOnClickListener {
            onMonthlySelectedClicked(it)
        }
        // Policy
        binding.tvSubscriptionTip.let {
            // The tip, note, terms and privacy texts are all drawn at alpha 128 of 255 of their
            // own colors.
            it.setTextColor(it.textColors.withAlpha(128))
        }
        binding.tvSubscriptionNote.let {
            it.setTextColor(it.textColors.withAlpha(128))
            it.setText(if (StoreChannel.isAmazon()) R.string.vip_subscription_note_amazon else R.string.vip_subscription_note)
        }
        binding.tvTerms.let {
            it.setTextColor(it.textColors.withAlpha(128))
            val title = getString(R.string.terms_of_service)
            // The title is placed inside the agreement text, then found again with indexOf to
            // bound the clickable span. The formatted string must therefore contain the title
            // verbatim; a -1 index would make setSpan throw.
            val text = getString(R.string.vip_terms_agreement, title)
            it.text = SpannableStringBuilder(text).apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(context, getString(R.string.terms_of_service), getString(R.string.terms_of_service_url))
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Link color is the theme's secondary text color at 50% alpha, underlined,
                        // in place of the default link styling.
                        ds.color = ColorUtil.applyAlpha(ResourceUtils.getAttrColor(this@VipPurchaseSupportFragment, android.R.attr.textColorSecondary), 0.5f)
                        ds.isUnderlineText = true
                    }
                }, text.indexOf(title), text.indexOf(title) + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // A transparent highlight keeps the tapped span from being tinted, and the movement
            // method is what routes touches to ClickableSpan.onClick.
            it.highlightColor = Color.TRANSPARENT
            it.movementMethod = ClickDebounceLinkMovement.getInstance()
        }
        binding.tvPrivacy.let {
            it.setTextColor(it.textColors.withAlpha(128))
            val title = getString(R.string.privacy_policy)
            val text = getString(R.string.vip_privacy_agreement, title)
            it.text = SpannableStringBuilder(text).apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(context, title, getString(R.string.privacy_policy_url))
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ColorUtil.applyAlpha(ResourceUtils.getAttrColor(this@VipPurchaseSupportFragment, android.R.attr.textColorSecondary), 0.5f)
                        ds.isUnderlineText = true
                    }
                }, text.indexOf(title), text.indexOf(title) + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            it.highlightColor = Color.TRANSPARENT
            it.movementMethod = ClickDebounceLinkMovement.getInstance()
        }
        // In-App products
        binding.groupSubs.isGone = inappProducts == null
        binding.flSubscribe.setOnClickListener { onSubscribeClicked(it) }
        binding.flSubscribe.getChildAt(0).also {
            // Only the first child of the subscribe button is styled by the plan.
            plan.applyStyle(it)
        }
        // Switch
        binding.switchAutoRenew.setOnCheckedChangeListener { v, isChecked -> onAutoRenewChanged(v, isChecked) }
        // Init data
        updateToolbarTitle()
        // Order matters: the selection is set before the price, gift and cancel-text updates,
        // because the gift inset and updateCancelSubscription read clYearly.isSelected. Cached
        // product values are drawn first; observeProducts then queries fresh details and redraws
        // through applyProducts.
        setYearlySelected(true)
        updateYearlyPrices()
        updateMonthlyPrices()
        loadInappBenefits()
        updateCancelSubscription()
        observeProducts()
    }

    /**
     * Shows the yearly gift banner only in family mode, when cached shopping info has gift info
     * flagged for yearly VIP. In every other case it returns early and the container keeps its
     * layout visibility. The colors come from strings that Color.parseColor must accept, or it
     * throws.
     */
    fun loadInappBenefits() {
        if (!StoreChannel.isFamilyMode()) return
        val giftInfo = ShoppingInfoCache.getInfo()?.giftInfo ?: return
        if (!giftInfo.giftForYearlyVip) return
        binding.clYearlyGiftContainer.isVisible = true
        binding.clYearlyGiftContainer.setOnClickListener { openFamilyGuide(it) }
        binding.tvYearlyGiftTitle.text = giftInfo.title
        binding.tvYearlyGiftTitle.setTextColor(Color.parseColor(giftInfo.foregroundColor))
        // Only the bottom corners are rounded, by 18dp, and the shape is wrapped in a gray ripple
        // at 50% alpha. The 2dp inset applies only while the yearly card is selected.
        val radius = ResourceUtils.dpToPx(this, 18f).toFloat()
        val shape = MaterialShapeDrawable().apply {
            fillColor = ColorStateList.valueOf(Color.parseColor(giftInfo.backgroundColor))
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setBottomLeftCornerSize(radius)
                .setBottomRightCornerSize(radius)
                .build()
        }
        val ripple = RippleDrawable(ColorStateList.valueOf(ColorUtil.applyAlpha(Color.GRAY, 0.5f)), shape, null)
        val inset = if (binding.clYearly.isSelected) ResourceUtils.dpToPx(this, 2f) else 0
        binding.clYearlyGiftContainer.background = InsetDrawable(ripple, inset)
        // Each side image is hidden when its URL is null or empty. Otherwise Glide loads it
        // center-cropped to 22dp at the start or 16dp at the end.
        if (giftInfo.leftImgUrl.isNullOrEmpty()) {
            binding.ivYearlyGiftImageStart.isGone = true
        } else {
            binding.ivYearlyGiftImageStart.isVisible = true
            ImageLoader.with(requireContext())
                .load(giftInfo.leftImgUrl)
                .override(ResourceUtils.dpToPx(this, 22f))
                .centerCrop()
                .into(com.bumptech.glide.request.target.DrawableImageViewTarget(binding.ivYearlyGiftImageStart))
        }
        if (giftInfo.rightImgUrl.isNullOrEmpty()) {
            binding.ivYearlyGiftImageEnd.isGone = true
        } else {
            binding.ivYearlyGiftImageEnd.isVisible = true
            ImageLoader.with(requireContext())
                .load(giftInfo.rightImgUrl)
                .override(ResourceUtils.dpToPx(this, 16f))
                .centerCrop()
                .into(com.bumptech.glide.request.target.DrawableImageViewTarget(binding.ivYearlyGiftImageEnd))
        }
    }

    /**
     * Rebuilds only the banner background, under the same conditions as loadInappBenefits, so the
     * inset follows a change of the selected card. The banner text and images stay as first
     * loaded.
     */
    fun updateYearlyGiftBackground() {
        if (!StoreChannel.isFamilyMode()) return
        val giftInfo = ShoppingInfoCache.getInfo()?.giftInfo ?: return
        if (!giftInfo.giftForYearlyVip) return
        val radius = ResourceUtils.dpToPx(this, 18f).toFloat()
        val shape = MaterialShapeDrawable().apply {
            fillColor = ColorStateList.valueOf(Color.parseColor(giftInfo.backgroundColor))
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setBottomLeftCornerSize(radius)
                .setBottomRightCornerSize(radius)
                .build()
        }
        val ripple = RippleDrawable(ColorStateList.valueOf(ColorUtil.applyAlpha(Color.GRAY, 0.5f)), shape, null)
        val inset = if (binding.clYearly.isSelected) ResourceUtils.dpToPx(this, 2f) else 0
        binding.clYearlyGiftContainer.background = InsetDrawable(ripple, inset)
    }

    /**
     * Sets the cancellation line and the subscribe button text from the switch and the selected
     * card, always using subscription products. With the switch off, the line is hidden and the
     * button shows the plain subscribe text. With it on and a trial above 0 days, the line shows
     * the trial days and price and the button offers the free trial. Otherwise the line says
     * cancel anytime and the button gets a price through formatPrices.
     */
    fun updateCancelSubscription() {
        // Subscription
        val autoRenew = binding.switchAutoRenew.isChecked
        if (!autoRenew) {
            binding.tvCancelSubscription.isGone = true
            binding.tvSubscribe.text = getString(R.string.vip_subscribe)
            return
        }
        binding.tvCancelSubscription.isVisible = true
        val yearly = binding.clYearly.isSelected
        val product = if (yearly) subsProducts[0] else subsProducts[1]
        if (product.hasTrial && product.trial > 0) {
            binding.tvCancelSubscription.text = getString(R.string.vip_trial_then_price, product.trial, product.price)
            binding.tvSubscribe.text = getString(R.string.vip_start_free_trial)
        } else {
            binding.tvCancelSubscription.text = getString(R.string.vip_cancel_anytime)
            // updateYearlyPriceTexts writes only the subscribe button: a 1-month product gets the
            // per-month price, and any other gets the per-year price.
            formatPrices(product) { monthly, yearly, percent ->
                updateYearlyPriceTexts(product, monthly, yearly, percent)
            }
        }
    }

    /**
     * Fills the yearly card from index 0 of the set the switch chooses. Index 1 is passed as the
     * monthly reference so formatPrices can compute a saving percent. The free-trial label appears
     * only for subscriptions with a positive trial.
     */
    fun updateYearlyPrices() {
        val autoRenew = binding.switchAutoRenew.isChecked
        val products = if (autoRenew) subsProducts else inappProducts!!
        val product = products[0]
        formatPrices(product, true, products[1]) { monthly, yearly, percent ->
            updateYearlyTitle(product, monthly, yearly, percent)
        }
        if (autoRenew && product.hasTrial && product.trial > 0) {
            binding.tvYearlyFreeTrial.text = getString(R.string.vip_free_trial_days, product.trial)
            binding.tvYearlyFreeTrial.isVisible = true
        } else {
            binding.tvYearlyFreeTrial.isGone = true
        }
    }

    /**
     * The monthly card uses index 1 without a reference product, so its percent is always 0 and is
     * discarded.
     */
    fun updateMonthlyPrices() {
        val autoRenew = binding.switchAutoRenew.isChecked
        val products = if (autoRenew) subsProducts else inappProducts!!
        val product = products[1]
        formatPrices(product) { monthly, yearly, _ ->
            updateMonthlyPriceTexts(monthly, yearly)
        }
        if (autoRenew && product.hasTrial && product.trial > 0) {
            binding.tvMonthlyFreeTrial.text = getString(R.string.vip_free_trial_days, product.trial)
            binding.tvMonthlyFreeTrial.isVisible = true
        } else {
            binding.tvMonthlyFreeTrial.isGone = true
        }
    }

    fun updateMonthlyPriceTexts(monthlyPrice: String, yearlyPrice: String) {
        binding.tvMonthlyPrice.text = getString(R.string.vip_price_per_month, monthlyPrice)
        // yearlyPrice is empty when formatPrices fell back to the raw store text for a product
        // that is not 12 months. The secondary line is then hidden.
        if (yearlyPrice.isNotEmpty()) {
            binding.tvMonthlyPrice1.text = getString(R.string.vip_monthly_yearly_total, yearlyPrice)
            binding.tvMonthlyPrice1.isVisible = true
        } else {
            binding.tvMonthlyPrice1.isGone = true
        }
    }

    fun updateYearlyPriceTexts(product: JTIAPProductInfo, monthlyPrice: String, yearlyPrice: String, percent: Long) {
        // Subscribe button: "<subscribe> - <price>"
        val typeText = if (product.months == 1) getString(R.string.vip_price_per_month, monthlyPrice) else getString(R.string.vip_price_per_year, yearlyPrice)
        // Joins the subscribe label and the price text with a fixed " - " pattern.
        binding.tvSubscribe.text = String.format("%1\$s - %2\$s", getString(R.string.vip_subscribe), typeText)
    }

    /**
     * The main line is the yearly total. The monthly equivalent appears only when non-empty, and
     * the save badge only when percent is positive.
     */
    fun updateYearlyTitle(product: JTIAPProductInfo, monthlyPrice: String, yearlyPrice: String, percent: Long) {
        binding.tvYearlyPrice.text = getString(R.string.vip_price_per_year, yearlyPrice)
        if (monthlyPrice.isNotEmpty()) {
            binding.tvYearlyPrice1.text = getString(R.string.vip_yearly_monthly_equivalent, monthlyPrice)
            binding.tvYearlyPrice1.isVisible = true
        } else {
            binding.tvYearlyPrice1.isGone = true
        }
        if (percent > 0) {
            binding.tvSavePercent.text = getString(R.string.vip_save_percent, percent)
            binding.tvSavePercent.isVisible = true
        } else {
            binding.tvSavePercent.isGone = true
        }
    }

    /**
     * Turns a product's micros amount into a per-month price string, a per-year price string and a
     * saving percent, then hands all three to the callback. Example: 59,990,000 micros over 12
     * months gives 59.99 / 12 = 4.999, which becomes "5.00" monthly, and 59.99 × (12 / 12) =
     * "59.99" yearly. Each amount is then formatted in the product's currency for the default
     * locale.
     */
    fun formatPrices(product: JTIAPProductInfo, header: Boolean = false, monthlyProduct: JTIAPProductInfo? = null, q: (String, String, Long) -> Unit) {
        // Without synced amounts only the raw price string exists, so it fills the slot that
        // matches months (1 or 12), leaves the other slot empty and uses percent 0. A product with
        // any other month count gets two empty strings.
        if (product.amountMicrosNotSynced) {
            // Use original price text if amount is not synced
            val monthlyPrice = if (product.months == 1) product.price else ""
            val yearlyPrice = if (product.months == 12) product.price else ""
            q(monthlyPrice, yearlyPrice, 0L)
            return
        }
        val formatter = DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US))
        val nf = NumberFormat.getCurrencyInstance()
        nf.currency = Currency.getInstance(product.currencyCode)
        val monthlyAmount = formatter.format(product.amountMicros / 1E06 / product.months)
        val monthlyPrice = nf.format(monthlyAmount.toDouble())
        // 12 / product.months is integer division: 12 for a monthly product, 1 for a yearly one.
        val yearlyAmount = formatter.format(product.amountMicros / 1E06 * (12 / product.months))
        val yearlyPrice = nf.format(yearlyAmount.toDouble())
        // Saving of this product compared with the monthly product
        val percent = if (header && monthlyProduct != null) {
            ((monthlyProduct.amountMicros * product.months - product.amountMicros) * 100) / (monthlyProduct.amountMicros * product.months)
        } else 0L
        // The percent above is truncated integer math on micros. Example: a monthly reference of
        // 9,990,000 × 12 = 119,880,000 against a yearly 59,990,000 gives 59,890,000 × 100 /
        // 119,880,000 = 49. It is computed only for the header call with a reference product. A
        // yearly price above twelve monthly ones gives a negative value, which updateYearlyTitle
        // hides.
        q(monthlyPrice, yearlyPrice, percent)
    }

    /**
     * Picks the plan's two subscriptions with first, which throws NoSuchElementException when the
     * store lacks a non-discount 12-month or 1-month subscription of the plan type. The one-time
     * pair uses find and is stored only when both exist, so inappProducts otherwise stays null.
     */
    fun initProducts() {
        subsProducts = PurchaseManager.getProductStore().getProducts().run {
            val subyp = first { it.type == plan.typeName && it.months == 12 && it.isSubscription && !it.isDiscount }
            val submp = first { it.type == plan.typeName && it.months == 1 && it.isSubscription && !it.isDiscount }
            arrayOf(subyp, submp)
        }
        val inappyp = PurchaseManager.getProductStore().getProducts().find { it.type == plan.typeName && it.months == 12 && !it.isSubscription && !it.isDiscount }
        val inappp = PurchaseManager.getProductStore().getProducts().find { it.type == plan.typeName && it.months == 1 && !it.isSubscription && !it.isDiscount }
        if (inappyp != null && inappp != null) {
            inappProducts = arrayOf(inappyp, inappp)
        }
    }

    fun observeProducts() {
        // Without a billing service nothing is queried, and the cached product values stay on
        // screen. Each query is bound to the view lifecycle, and a null result map is ignored. The
        // one-time query runs only when that pair exists.
        val subs = PurchaseManager.getBillingService() ?: return
        subs.queryProductDetails(
            ProductType.Subs,
            subsProducts.map { it.productId },
            viewLifecycleOwner
        ) { map ->
            if (map != null) {
                applyProducts(map, true)
            }
        }
        inappProducts?.let {
            subs.queryProductDetails(
                ProductType.Inapp,
                it.map { p -> p.productId },
                viewLifecycleOwner
            ) { map ->
                if (map != null) {
                    applyProducts(map, false)
                }
            }
        }
    }

    override fun onProductsUpdated(map: Map<String, ProductInfo>) {
        // Decides which set was updated from the first entry's productType, so the map must not be
        // empty. Any type other than Inapp is treated as a subscription.
        applyProducts(map, map.values.first().productType != ProductType.Inapp)
    }

    /**
     * Copies fresh details into the matching JTIAPProductInfo objects by productId, skipping ids
     * that are absent from the map. The screen is redrawn only when the updated set is the one the
     * switch currently shows. The cancellation text depends only on subscriptions, so it is
     * refreshed only for them.
     */
    fun applyProducts(map: Map<String, ProductInfo>, subscription: Boolean) {
        val products = if (subscription) subsProducts else inappProducts!!
        for (p in products) {
            val i = map[p.productId] ?: continue
            PurchaseFlow.applyProductDetails(p, i)
        }
        if (binding.switchAutoRenew.isChecked == subscription) {
            updateYearlyPrices()
            updateMonthlyPrices()
            updateSavingPercent(binding.clYearly.isSelected)
            if (subscription) {
                updateCancelSubscription()
            }
        }
    }

    /**
     * Compares the one-time price with the subscription price for the same period. Example:
     * one-time 79,990,000 and subscription 59,990,000 micros give 20,000,000 × 100 / 79,990,000 =
     * 25, truncated. Nothing changes when no one-time pair exists.
     */
    fun updateSavingPercent(yearly: Boolean) {
        if (inappProducts == null) return
        val index = if (yearly) 0 else 1
        val percent = ((inappProducts!![index].amountMicros - subsProducts[index].amountMicros) * 100) / inappProducts!![index].amountMicros
        binding.tvAutoRenewSavePercent.text = getString(R.string.vip_auto_renew_save_percent, percent.toInt())
    }

    fun updateToolbarTitle() {
        // The title is the plan's expiry text, or null when the plan reports no positive expiry
        // time.
        binding.toolbar.title = plan.getExpireText(requireContext())
    }

    /**
     * Exactly one card is selected at a time, and the auto-renew saving follows the chosen period.
     */
    fun setYearlySelected(yearly: Boolean) {
        binding.clYearly.isSelected = yearly
        binding.clMonthly.isSelected = !yearly
        updateSavingPercent(yearly)
    }

    fun setLoading(loading: Boolean) {
        if (loading) {
            val loadingText = getString(R.string.loading)
            MessageDialogFragment.show(this, loadingText)
        } else {
            MessageDialogFragment.dismiss(this)
        }
    }

    /**
     * RESULT_OK is final: later cancel or failure codes are ignored, so a failure after success
     * cannot undo it. Each accepted code is sent as the fragment result and, when an activity is
     * attached, as the activity result.
     */
    fun setResultCode(code: Int) {
        if (resultCode == Activity.RESULT_OK) return
        resultCode = code
        setFragmentResult(code, null)
        activity?.setResult(code)
    }

    fun purchaseProduct(product: JTIAPProductInfo) {
        LogUtil.info("JTVipPurchaseSupportFragment", "requestSubscription:$product")
        // Passes the current billing service from PurchaseManager to the flow as is, even when it
        // is null.
        purchaseProductFlow(PurchaseManager.getBillingService(), product)
    }

    /**
     * Runs one purchase end to end: track the click, buy through PurchaseFlow, record analytics,
     * then confirmPurchase. Errors are handled and logged, then replaced with an empty stream, so
     * the bare subscribe() never receives an error. Screen orientation stays locked from
     * subscription until the chain terminates, and the chain is disposed when the view is
     * destroyed.
     */
    fun purchaseProductFlow(billing: BillingService?, product: JTIAPProductInfo) {
        Observable.just(product)
            .doOnNext { PurchaseTracker.trackPurchaseClick(from, signUp) }
            .flatMap { PurchaseFlow.purchase(billing, this, product, from) }
            .flatMap { purchase: PurchaseInfo ->
                if (plan.typeName == VipType.Family.value) {
                    // Only family-plan purchases are stored in the shared lastPurchaseParams, with
                    // the price converted from micros to whole units.
                    lastPurchaseParams = JTFirebasePurchaseParams(
                        purchase.orderId,
                        PurchaseFlow.priceCurrencyCode(product),
                        PurchaseFlow.priceAmountMicros(product) / 1E06,
                        listOf(JTFirebasePurchaseItem(purchase.productId))
                    )
                }
                // Kids mode logs a Firebase purchase event at once, with the same fields.
                if (StoreChannel.isKidsMode()) {
                    FirebaseTracker.logEvent(
                        FirebasePurchaseEvent.from(
                            JTFirebasePurchaseParams(
                                purchase.orderId,
                                PurchaseFlow.priceCurrencyCode(product),
                                PurchaseFlow.priceAmountMicros(product) / 1E06,
                                listOf(JTFirebasePurchaseItem(purchase.productId))
                            )
                        )
                    )
                }
                // The success log and the "ok" tracking further down run only if confirmPurchase
                // emits. When it ends empty, both are skipped.
                confirmPurchase(billing, purchase, product)
            }
            .map { true }
            .doOnError { handlePurchaseError(it) }
            .doOnNext {
                LogUtil.info("JTVipPurchaseSupportFragment", "purchase success:" + product.productId)
                PurchaseTracker.trackPurchaseResult(from, signUp, "ok")
            }
            .doOnError { LogUtil.error("JTVipPurchaseSupportFragment", "purchase fail:" + product.productId + ", error:" + it) }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { OrientationUtils.lock(requireActivity()) }
            .doFinally { OrientationUtils.unlock(requireActivity()) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * There are two paths. Without a logged-in user the purchase is reported locally: on
     * subscribe, the result becomes RESULT_OK, a PurchaseSuccessEvent is posted and the activity
     * may finish; navigateAfterPurchase is not run. With a user, the purchase is verified on the
     * server behind a loading dialog, and navigateAfterPurchase runs once that chain ends, whether
     * it succeeded, was abandoned or was disposed.
     */
    fun confirmPurchase(billing: BillingService?, purchase: PurchaseInfo, product: JTIAPProductInfo): Observable<PurchaseInfo> {
        if (LoginManager.getLoggedUser().isEmpty()) {
            // Not logged in: report the purchase locally without server verification
            return Observable.just(purchase).doOnSubscribe {
                setResultCode(Activity.RESULT_OK)
                VipGate.post(
                    PurchaseSuccessEvent(
                        purchase,
                        VipType.fromValue(product.type),
                        "purchase",
                        from,
                        PurchaseFlow.priceAmountMicros(product),
                        PurchaseFlow.priceCurrencyCode(product)
                    )
                )
                if (autoExitAfterPurchased) {
                    activity?.finish()
                }
            }
        }
        return Observable.just(true)
            .flatMap {
                verifyPurchase(billing, purchase, product)
                    .doOnSubscribe { setLoading(true) }
                    .doFinally { setLoading(false) }
            }
            .retryWhen { throwableObservable ->
                throwableObservable.flatMap {
                    // Each failed verification shows the retry dialog. An item from the dialog
                    // resubscribes to the whole verification, including its one-second delay. If
                    // the dialog stream ends without an item, firstOrError fails, the retries
                    // stop, and that error is swallowed as an empty result.
                    VipSyncTasks.showRetryDialog(requireContext(), getString(plan.nameRes)).firstOrError().toObservable()
                }
            }
            .onErrorResumeWith(Observable.empty())
            .doFinally { navigateAfterPurchase() }
    }

    /**
     * Waits one second, moves to the io scheduler and sends a verify request carrying the
     * purchase, plan type, source and price. On success the result is set and the title refreshed,
     * and a family group may be created. A success dialog then shows the plan name and the new
     * expiry date read from plan.amount. The original PurchaseInfo is emitted once for each item
     * the dialog emits.
     */
    fun verifyPurchase(billing: BillingService?, purchase: PurchaseInfo, product: JTIAPProductInfo): Observable<PurchaseInfo> {
        return Observable.just(purchase)
            .delay(1L, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.io())
            .flatMap {
                val request = PurchaseVerifyRequest(it, VipType.fromValue(product.type), "purchase", from)
                request.amountMicros = PurchaseFlow.priceAmountMicros(product)
                request.currencyCode = PurchaseFlow.priceCurrencyCode(product)
                VipPurchaseHelper.verifyPurchase(request, billing)
            }
            .doOnNext { onPurchaseSucceeded(it) }
            .flatMap { createFamilyIfNeeded() }
            .flatMap {
                AlertDialogFragment.Builder(this)
                    .setMessage(
                        getString(
                            R.string.vip_purchase_success_message,
                            getString(plan.nameRes),
                            DateFormat.getDateInstance().format(Date(plan.amount))
                        )
                    )
                    .setPositiveText(getString(R.string.ok))
                    .setIcon(ProHelper.getInstance().getDialogVipIcon(plan.typeName))
                    .build()
                    .show()
            }
            .map { purchase }
    }

    fun createFamilyIfNeeded(): Observable<Boolean> {
        // Creates a family group only when arg_create_family_after_purchased_family is set and
        // arg_type is the family type. If Realm already holds a family group, it returns false
        // without creating one, and use closes the Realm either way. Creation errors become false,
        // so the verification chain goes on to the success dialog.
        if (requireArguments().getBoolean("arg_create_family_after_purchased_family") &&
            requireArguments().getString("arg_type", ProHelper.getInstance().defVipType) == VipType.Family.value
        ) {
            RealmHelper.getRealm().use { realm ->
                if (FamilyGroupQuery.findFamilyGroup(realm) != null) {
                    return Observable.just(false)
                }
            }
            return GroupTasks.createGroup(requireContext(), getString(R.string.family_group_name), "family", null)
                .map { true }
                .onErrorReturnItem(false)
        }
        return Observable.just(false)
    }

    /**
     * Both card handlers reselect the card, then refresh the gift inset, the cancellation text and
     * the button text that depend on the selection.
     */
    fun onYearlySelectedClicked(v: View) {
        setYearlySelected(true)
        updateYearlyGiftBackground()
        updateCancelSubscription()
    }

    fun onMonthlySelectedClicked(v: View) {
        setYearlySelected(false)
        updateYearlyGiftBackground()
        updateCancelSubscription()
    }

    fun onSubscribeClicked(v: View) {
        // The yearly card maps to index 0 and the monthly card to index 1 of the set the switch
        // chooses. The purchase starts synchronously when the wrapper is subscribed, and the
        // wrapper is bound to the view's lifecycle.
        val monthly = !binding.clYearly.isSelected
        val autoRenew = binding.switchAutoRenew.isChecked
        val products = if (autoRenew) subsProducts else inappProducts!!
        val product = products[if (monthly) 1 else 0]
        Observable.just(true)
            .doOnNext { purchaseProduct(product) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Switching between subscription and one-time products redraws both cards and the button,
     * since each of them reads the switch state.
     */
    fun onAutoRenewChanged(v: CompoundButton, isChecked: Boolean) {
        updateYearlyPrices()
        updateMonthlyPrices()
        updateCancelSubscription()
    }

    fun openFamilyGuide(v: View) {
        // Opens the family guide on this fragment's stack; the created instance must be a
        // JTSupportFragment for the cast.
        start(JTFamilyJushoppingGuideSupportFragment::class.java.newInstance() as JTSupportFragment)
    }

    /**
     * Marks success and refreshes the toolbar so it shows the expiry time the profile now reports.
     */
    fun onPurchaseSucceeded(info: PurchaseResponse) {
        setResultCode(Activity.RESULT_OK)
        updateToolbarTitle()
    }

    /**
     * Chooses the next screen after a verified purchase. In kids mode during sign-up it always
     * goes to the parent account guide, loaded by class name, which allows going back only when
     * the kids guide is not required. Otherwise nothing happens unless autoExitAfterPurchased is
     * set.
     */
    fun navigateAfterPurchase() {
        if (StoreChannel.isKidsMode() && signUp) {
            val fragment = Class.forName("com.zenrimex.cyvabex.guide.JTKidsSignUpParentAccountGuideSupportFragment").newInstance() as Fragment
            fragment.arguments = bundleOf("arg_can_go_back" to !KidsGuideState.isRequired())
            start(fragment as ISupportFragment)
        } else if (autoExitAfterPurchased) {
            // Family sign-up continues in the sign-up activity. A plain purchase finishes the
            // activity, except that an app-launch, cancelable screen with notifications disabled
            // first shows the notification guide. Login or sign-up flows show that guide if it has
            // not been shown yet and notifications are off. Otherwise they hand over to the host
            // activity, which must be a JTVipPurchaseSupportActivity for the cast.
            if (signUp && StoreChannel.isFamilyMode()) {
                JTSignUpSupportActivity.start(this)
                return
            }
            if (!login && !signUp) {
                if (from == "appLaunch" && cancelable &&
                    !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
                ) {
                    start(NotificationGuideFragment.newInstance(!VipGate.isLaunched()))
                    return
                }
                activity?.finish()
            } else {
                if (!NotificationGuideFragment.hasShown() &&
                    !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
                ) {
                    start(NotificationGuideFragment.newInstance(!VipGate.isLaunched()))
                    return
                }
                (activity as JTVipPurchaseSupportActivity).onPurchaseFinished()
            }
        }
    }

    /**
     * Expects the error to be a JTException and branches on its code. Code -157 is tracked as a
     * cancel and gives RESULT_CANCELED. Code -158 is tracked as a failure: a logged-in user with
     * active premium still gets RESULT_OK, and anyone else sees the already-owned toast and gets
     * result -12. Every other code is tracked as a failure, shows the failed toast and sets -12.
     */
    fun handlePurchaseError(error: Throwable) {
        when ((error as JTException).code) {
            -157 -> {
                PurchaseTracker.trackPurchaseResult(from, signUp, "cancel")
                setResultCode(Activity.RESULT_CANCELED)
            }
            -158 -> {
                PurchaseTracker.trackPurchaseResult(from, signUp, "fail")
                when {
                    LoginManager.getLoggedUser().isNotEmpty() && PremiumVipState.isActive() -> {
                        setResultCode(Activity.RESULT_OK)
                    }
                    else -> {
                        MessageUtils.showToast(R.string.vip_already_owned)
                        setResultCode(-12)
                    }
                }
            }
            else -> {
                PurchaseTracker.trackPurchaseResult(from, signUp, "fail")
                MessageUtils.showToast(R.string.vip_purchase_failed)
                setResultCode(-12)
            }
        }
    }

    /**
     * Through the PurchaseHost callbacks, loading maps to the message dialog, and PurchaseFlow
     * gets the view lifecycle owner and the host activity.
     */
    override fun hideLoading() {
        setLoading(false)
    }

    override fun showLoading() {
        setLoading(true)
    }

    override fun getLifecycleOwner(): LifecycleOwner = viewLifecycleOwner

    override fun getHostActivity(): FragmentActivity = requireActivity()

    override fun getHostFragment(): VipPurchaseSupportFragment = this

    /**
     * Matches the tag used in this fragment's log lines.
     */
    override fun getClassName() = "JTVipPurchaseSupportFragment"

    override fun getSupportHideSoftInput() = false

    override fun getTrackFrom() = "vipPurchase"


    companion object {

        /**
         * A non-null type is written into the given bundle as arg_type, replacing any type already
         * there, so the caller's bundle is changed as well.
         */
        fun newInstance(args: Bundle, type: String? = null): VipPurchaseSupportFragment {
            val c = VipPurchaseSupportFragment()
            type?.let {
                args.putString("arg_type", it)
            }
            c.arguments = args
            return c
        }

        /**
         * Shared across instances; it is written only for family-plan purchases and never cleared
         * here.
         */
        var lastPurchaseParams: JTFirebasePurchaseParams? = null
    }

    /**
     * Describes one VIP tier: drawable and color resources for the screen, its name, a typeName
     * that matches product types, and amount, which is the expiry time in epoch milliseconds or 0.
     */
    abstract class VipPlan {

        abstract val titleRes: Int

        abstract val subtitleRes: Int

        abstract val cornerRadius: Float

        abstract val iconRes: Int

        abstract val amount: Long

        abstract val nameRes: Int

        abstract val textColorRes: Int

        abstract val priceColorRes: Int

        abstract val lineColorRes: Int

        abstract fun getBadgeColor(context: Context): Int

        abstract val strokeColor: Int

        abstract fun getExpireText(context: Context): String?

        abstract val typeName: String

        abstract fun applyStyle(view: View)
    }

    class PremiumVipPlan : VipPlan() {

        override val titleRes = R.drawable.bg_vip_premium_title

        override val subtitleRes = R.drawable.bg_vip_premium_subtitle

        override val cornerRadius = 40f

        override val iconRes = R.drawable.ic_vip_premium

        /**
         * An expiry is reported only for a logged-in user whose premium is active; otherwise the
         * value is 0, which getExpireText turns into null.
         */
        override val amount: Long
            get() {
                return if (LoginManager.getLoggedUser().isNotEmpty() && PremiumVipState.isActive()) {
                    JTProfileManager.getInstance().getPremiumVipExpireTime()
                } else {
                    0
                }
            }

        override val nameRes = R.string.vip_premium

        override val textColorRes = R.drawable.bg_vip_premium_text

        override val priceColorRes = R.drawable.bg_vip_price

        override val lineColorRes = R.drawable.bg_vip_premium_line

        override fun getBadgeColor(context: Context): Int {
            return ThemeUtils.getAttrColor(context, android.R.attr.textColorPrimary)
        }

        override val strokeColor = Color.WHITE

        /**
         * Formats a positive expiry with the default-locale date format; 0 or less gives null.
         */
        override fun getExpireText(context: Context): String? {
            return amount.let {
                if (it > 0) {
                    context.getString(R.string.vip_expire_date, DateFormat.getDateInstance().format(Date(it)))
                } else null
            }
        }

        override val typeName = VipType.Premium.value

        override fun applyStyle(view: View) {}
    }

    class FamilyVipPlan : VipPlan() {

        override val titleRes = R.drawable.bg_vip_family_title

        override val subtitleRes = R.drawable.bg_vip_family_subtitle

        override val cornerRadius = 40f

        override val iconRes = R.drawable.ic_vip_family

        /**
         * Uses ProfileHelper.isVipActive as the active check, with the family expiry time taken
         * from the profile.
         */
        override val amount: Long
            get() {
                return if (LoginManager.getLoggedUser().isNotEmpty() && ProfileHelper.isVipActive()) {
                    JTProfileManager.getInstance().getFamilyVipExpireTime()
                } else {
                    0
                }
            }

        override val nameRes = R.string.vip_family

        override val textColorRes = R.drawable.bg_vip_family_text

        override val priceColorRes = R.drawable.bg_vip_price

        override val lineColorRes = R.drawable.bg_vip_family_line

        override fun getBadgeColor(context: Context): Int {
            return ContextCompat.getColor(context, R.color.vip_family_badge)
        }

        override val strokeColor = Color.parseColor("#FF583000")

        override fun getExpireText(context: Context): String? {
            return amount.let {
                if (it > 0) {
                    context.getString(R.string.vip_expire_date, DateFormat.getDateInstance().format(Date(it)))
                } else null
            }
        }

        override val typeName = VipType.Family.value

        override fun applyStyle(view: View) {}
    }
}
