/*
 * Shows the VIP benefits screen, either as one plan with a header and an auto-advancing banner
 * pager, or as several plans in tabs whose selection switches which plan's benefit sections are
 * drawn. selectedVipType is the shared state: onCreate sets it from saved state or arguments, tab
 * selection changes it, and the toolbar title, benefit list, detail dialogs and purchase path all
 * read it. The Next button starts a purchase flow, and purchase, skip and child-fragment results
 * all go through resultCode, which copies itself into the activity result and stops changing once
 * it is RESULT_OK. exit() then finishes sign-up, shows a notification guide or finishes the
 * activity, and onDestroyView releases the EventBus subscription and banner timer.
 */
package com.zenrimex.cyvabex.vip

import accountinfo.AccountIdSupportFragment
import accountinfo.AccountInfoSupportFragment
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.system.MtcDelegate as AppInfo
import app.settings.SettingsCallNavHostFragment as BenefitSettingsSupportFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.zenrimex.cyvabex.PlaceholderSupportActivity
import com.zenrimex.cyvabex.RecollectionListActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.BaseNavHostSupportFragment
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.base.JTSupportFragment
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.guide.JTFamilyJushoppingGuideSupportFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.changes
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.settings.RingtonesActivity
import com.zenrimex.cyvabex.settings.appicon.JTAppIconSupportFragment
import com.zenrimex.cyvabex.settings.theme.ThemeListFragment as ThemeSupportFragment
import com.zenrimex.cyvabex.ui.account.AccountBindDialog
import com.zenrimex.cyvabex.ui.camera.JTScanQRActivity
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity
import app.util2.ActivityUtil
import app.util2.StoreChannel as AppFlavor
import app.util2.GroupMemberOps as FamilyGroupHelper
import common.ScanQrGuideDialog
import databinding.FragmentVipBenefitsBinding
import app.databinding.TextPairBinding2
import app.dialog2.ConfirmDialog
import app.profile.ProfileHelper as FamilyVipState
import app.group2.GroupSync
import indicator.LineTabIndicator
import indicator.buildIndicator
import recyclerview.insets.applyPaddingDefaults as applySystemWindowInsets
import account.store.AppSettings as LoginAccount
import notification.NotificationGuideFragment
import org.greenrobot.eventbus.ThreadMode
import app.message.MainRealmHolder
import res.R
import account.Schedulers as AppSchedulers
import account.ViewClickObservables
import app.analytics.events.PurchaseTracker
import app.analytics.events.PayTracker as TrackFrom
import app.binding2.ViewBindingDelegate as FragmentViewBindingDelegate
import app.vip.BenefitBannerInfo
import app.vip.VipBenefitGroupInfo
import app.vip.PlanGroup
import com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment as VipPurchaseFragment
import app.vip.VipGate
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * The layout id goes to the base constructor, and views are reached through the binding delegate,
 * so binding must only be used while the view exists.
 */
class VipBenefitsFragment : BaseLayoutFragment2(R.layout.fragment_vip_benefits) {

    companion object {
        /**
         * All arg_* values are read lazily from this bundle. "arg_from" must be present, because
         * mFrom unwraps it with !!.
         */
        fun newInstance(args: Bundle): VipBenefitsFragment {
            return VipBenefitsFragment().also { it.arguments = args }
        }
    }

    /**
     * Built on first access, which needs an attached context and arguments. It holds only
     * vipType's plan when arg_show_selected_type_only is true, and otherwise every plan ProHelper
     * returns; its size decides between the single-plan layout and the tab layout.
     */
    private val benefitInfoList by lazy { getBenefitInfoList() }

    /**
     * Set in onCreate before any view code runs. It must match the type of some entry in
     * benefitInfoList, or getCurrentBenefitInfo throws.
     */
    private lateinit var selectedVipType: String

    private val vipType by lazy {
        // Used when there is no saved state; a missing "arg_type" falls back to ProHelper's
        // default type.
        requireArguments().getString("arg_type", ProHelper.getInstance().defVipType)
    }

    /**
     * Defaults to true. When false, the toolbar navigation icon is removed, back presses return
     * true until a purchase succeeds, and benefit detail dialogs open restricted.
     */
    private val mCancelable by lazy { requireArguments().getBoolean("arg_cancelable", true) }

    private val mFrom by lazy { requireArguments().getString("arg_from")!! }

    private val mParentPhoneSignup by lazy {
        // True only for the parent-phone sign-up source; it turns on the extra purchase and skip
        // tracking and the skip confirmation dialog.
        mFrom == TrackFrom.join("parentPhone", "signup")
    }

    private val mSignup by lazy { requireArguments().getBoolean("arg_signup") }
    private val mLogin by lazy { requireArguments().getBoolean("arg_login") }
    private val mShowSkip by lazy { requireArguments().getBoolean("arg_show_skip", false) }

    /**
     * Non-null only while the banner timer runs; pageChangeListener checks it to decide whether
     * the timer needs restarting.
     */
    private var mAutoAdvanceDisposable: io.reactivex.rxjava3.disposables.Disposable? = null

    private val binding: FragmentVipBenefitsBinding by FragmentViewBindingDelegate()

    override fun getClassName(): String = "JTVipBenefitsSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getTrackFrom(): String = "vipBenefits"

    /**
     * Tabs are added in the same order as benefitInfoList, so tab.position indexes that list
     * directly, and every tab has the text_pair2 root as its custom view, which makes customView!!
     * hold.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val view = tab.customView!!
            val info = benefitInfoList[tab.position]
            updateTabState(view, info, true)
            val newType = benefitInfoList[tab.position].type
            // Rebuilding is skipped when the tab's type is already selected, so the section views
            // are not rebound for nothing.
            if (newType != selectedVipType) {
                selectedVipType = newType
                refreshToolbarTitle()
                refreshDetailList()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            val view = tab.customView!!
            val info = benefitInfoList[tab.position]
            updateTabState(view, info, false)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {

        // A user drag stops the timer so it cannot move the page mid-gesture. On IDLE the timer
        // restarts only if it is not running, so idles after timer-driven moves leave the running
        // 3-second interval untouched.
        override fun onPageScrollStateChanged(@ViewPager2.ScrollState state: Int) {
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                disposeAutoAdvance()
            } else if (state == ViewPager2.SCROLL_STATE_IDLE && mAutoAdvanceDisposable == null) {
                startAutoAdvance()
            }
        }
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        // With a skip button, or on a non-cancelable screen, the navigation icon is removed.
        // Otherwise only Family sign-up gets an explicit back icon, and other cases keep whatever
        // icon the toolbar already has.
        if (!mShowSkip && mCancelable) {
            if (mSignup && vipType == VipType.Family.value) {
                binding.toolbar.setNavigationIcon(ActivityUtil.drawable(this, R.drawable.ab_back))
                binding.toolbar.setNavigationContentDescription(R.string.t_upgrade)
            }
        } else {
            binding.toolbar.navigationIcon = null
        }

        // The toolbar takes only the top inset and the Next bar only the bottom one, so neither
        // pads twice.
        binding.toolbar.applySystemWindowInsets(bottom = false)
        binding.clNext.applySystemWindowInsets(top = false)

        // A single plan gets the header, background and banner; several plans get the tab strip
        // instead, and refreshDetailList paints vBenefitsBg only in that case.
        if (benefitInfoList.size == 1) {
            binding.topBgView.isVisible = true
            binding.tvHeader.isVisible = true
            binding.vpBenefitsBanner.isVisible = true
            binding.pagerIndicator.isVisible = true
            val info = benefitInfoList[0]
            binding.topBgView.setBackgroundResource(info.bgResId)
            binding.tvHeader.setTextColor(ContextCompat.getColor(requireContext(), info.titleColorResId))
            binding.tvHeader.text = info.title(requireContext())
            binding.tvHeader.setVectorDrawableStart(info.titleResId)
            binding.svBenefits.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = resources.getDimensionPixelSize(R.dimen.vip_benefits_scroll_top)
            }
            binding.clBenefits.setPadding(
                binding.clBenefits.paddingLeft,
                resources.getDimensionPixelSize(R.dimen.vip_benefits_padding_top),
                binding.clBenefits.paddingRight,
                ActivityUtil.dp(
                    this,
                    8f
                )
            )
            val horizontalPadding = ActivityUtil.dp(this, 16f)
            binding.llBenefits.setPadding(
                horizontalPadding,
                binding.llBenefits.paddingTop,
                horizontalPadding,
                binding.llBenefits.paddingBottom
            )
            // The banner adapter is attached later, after layout, so it is still null when
            // onSupportVisible first checks it.
            bannerSetup(binding.vpBenefitsBanner)
        } else {
            binding.tlMultiVip.isVisible = true
            binding.tlMultiVip.buildIndicator<LineTabIndicator>()
                .setWidth(ActivityUtil.dp(this, 14f))
                .setHeight(ActivityUtil.dp(this, 3f))
                .setOffset(ActivityUtil.dp(this, 53f))
                .setColor(ContextCompat.getColor(requireContext(), R.color.text1_new))
                .build()
            benefitInfoList.forEach {
                val newTab = binding.tlMultiVip.newTab()
                // The tab view is passed as parent only to get layout params; attachToRoot is
                // false, and the view is attached through customView.
                val tabBinding: TextPairBinding2 =
                    DataBindingUtil.inflate(layoutInflater, R.layout.text_pair2, newTab.view, false)
                tabBinding.firstButton.text = it.title(requireContext())
                tabBinding.secondButton.text = it.getBgColorStr(requireContext())
                // The initial colors are applied by hand because the selection listener is
                // registered only after all tabs are added.
                it.let { info ->
                    updateTabState(tabBinding.root, info, info.type == selectedVipType)
                    newTab.customView = tabBinding.root
                }
                binding.tlMultiVip.addTab(newTab)
                // Selecting here does not reach tabSelectedListener, which is added below, so the
                // refresh calls after this block do the first render.
                if (it.type == selectedVipType) {
                    newTab.select()
                }
            }
            binding.tlMultiVip.addOnTabSelectedListener(tabSelectedListener)
        }

        refreshToolbarTitle()
        refreshDetailList()
        // Paired with unregister in onDestroyView; EventBus rejects registering the same
        // subscriber twice, so the two calls must stay matched per view.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)

        // The click subscription ends at DESTROY_VIEW, so a recreated view subscribes again
        // without leaking the old one.
        ViewClickObservables.clicks(binding.cvNext)
            .doOnNext { handlePurchaseClick() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(change: JTProfileManager.LocalChangeEvent) {
        val type = getCurrentBenefitInfo().type
        // Only the due fields of the plan on screen matter. For example, on the Family tab a
        // change to "kidsVipDue" leaves the title as it is, while "familyMemberDue" refreshes it.
        val changed = when (type) {
            VipType.Family.value -> change.changes.has("myFamilyDue") || change.changes.has("familyMemberDue")
            VipType.KidsPremium.value -> change.changes.has("kidsVipDue")
            else -> change.changes.has("premiumDue")
        }
        if (changed) {
            refreshToolbarTitle()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        // Removing the listeners and stopping the timer here keeps callbacks from touching a
        // binding whose view is gone.
        binding.tlMultiVip.removeOnTabSelectedListener(tabSelectedListener)
        binding.vpBenefitsBanner.unregisterOnPageChangeCallback(pageChangeListener)
        disposeAutoAdvance()
    }

    override fun onBackPressedSupport(): Boolean {
        // After a successful purchase this returns false; before that it returns true exactly when
        // the screen is not cancelable.
        return when (resultCode) {
            Activity.RESULT_OK -> false
            else -> !mCancelable
        }
    }

    override fun onHomeUpPressedSupport() {
        // Up finishes the whole hosting activity, not just this fragment.
        requireActivity().finish()
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        if (mShowSkip) {
            // Menu item id 2 is added only when mShowSkip is set; its click runs handleSkipClick.
            val item = menu.add(Menu.NONE, 2, Menu.NONE, R.string.skip)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            ActivityUtil.setOnMenuItemClick(this, item) { handleSkipClick() }
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key as the argument, so onCreate prefers the tab the user last
        // picked over the original argument.
        outState.putString("arg_type", selectedVipType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreatedSupport, so the tab setup and both refresh calls see an
        // initialized selectedVipType.
        selectedVipType = savedInstanceState?.getString("arg_type") ?: vipType
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Only starts the timer when the banner already has pages. On the first show the adapter
        // is still null, and bannerSetup starts the timer itself.
        if ((binding.vpBenefitsBanner.adapter?.itemCount ?: 0) > 0) {
            startAutoAdvance()
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        disposeAutoAdvance()
    }

    // Moves the banner to the next page every 3 seconds.
    private fun startAutoAdvance() {
        // Disposing first guarantees at most one running interval, whichever of the three callers
        // starts it.
        disposeAutoAdvance()
        // The interval ticks on a background scheduler by default, so it is moved to the main
        // thread before touching the pager. Only disposeAutoAdvance stops it; it is not bound to
        // the lifecycle.
        mAutoAdvanceDisposable = io.reactivex.rxjava3.core.Observable.interval(3L, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.mainThread())
            .doOnNext { advancePage() }
            .subscribe()
    }

    private fun disposeAutoAdvance() {
        mAutoAdvanceDisposable?.dispose()
        mAutoAdvanceDisposable = null
    }

    private fun advancePage() {
        val viewpager = binding.vpBenefitsBanner
        // Each tick moves exactly one page forward with a smooth scroll.
        viewpager.setCurrentItem(viewpager.currentItem + 1, true)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Request code 2 is the one passed to requestLiveLocationPermission for benefit type 20,
        // so a granted result opens live location. Every other code, such as the purchase started
        // with 1, becomes the screen's result.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                FragmentNavigator.of(this).push(JTLiveLocationSupportFragment())
            }
        } else {
            // Goes through the resultCode setter, so it has no effect after RESULT_OK has been
            // recorded.
            this.resultCode = resultCode
        }
    }

    private fun refreshToolbarTitle() {
        binding.toolbar.title = getCurrentBenefitInfo().title(requireContext())
    }

    private fun refreshDetailList() {
        val singleBenefit = benefitInfoList.size == 1
        val info = getCurrentBenefitInfo()
        if (!singleBenefit) {
            binding.vBenefitsBg.setBackgroundResource(info.benefitsBgResId)
        }
        binding.tvNext.setBackgroundResource(info.nextBgResId)
        binding.tvNext.setTextColor(ContextCompat.getColor(requireContext(), info.nextTextColorResId))
        binding.clNext.setBackgroundColor(ContextCompat.getColor(requireContext(), info.nextBgColorResId))
        // Only the kids flavor overrides the button text; other flavors keep the layout's text.
        if (AppFlavor.isKids()) {
            binding.tvNext.text = getString(
                if (selectedVipType == VipType.Family.value) R.string.family_vip_upgrade else R.string.vip_next
            )
        }
        val firstSectionTopMargin = resources.getDimensionPixelSize(
            if (singleBenefit) R.dimen.vip_benefit_first_section_top_single else R.dimen.vip_benefit_first_section_top
        )
        // Margins come in three kinds: the first section uses the first-section dimension, later
        // sections 12dp in tab mode or 0 in single mode, and only each section's first item gets
        // 8dp.
        val sectionTopMargin = if (singleBenefit) 0 else ActivityUtil.dp(this, 12f)
        val itemTopMargin = ActivityUtil.dp(this, 8f)
        // Section and item views are reused; surplus ones are removed afterwards.
        info.sectionList.forEachIndexed { sectionIndex, section ->
            var sectionView = binding.llBenefits.getChildAt(sectionIndex)
            // Margins are set only when a view is created; reused views keep theirs, which is
            // consistent because a given index always plays the same role.
            if (sectionView == null) {
                sectionView = layoutInflater.inflate(R.layout.item_vip_benefit_section, binding.llBenefits, false)
                val params = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.topMargin = if (sectionIndex == 0) firstSectionTopMargin else sectionTopMargin
                binding.llBenefits.addView(sectionView, params)
            }
            val sectionGroup = sectionView as ViewGroup
            // -1 means no background override, and the reused view's background is left as it is.
            if (section.backgroundResId != -1) {
                sectionGroup.setBackgroundResource(section.backgroundResId)
            }
            val titleView = sectionGroup.findViewById<TextView>(R.id.tv_section_title)
            titleView.setText(section.title)
            // Without an explicit color the title falls back to the theme's primary text color, so
            // a reused title never keeps the previous plan's color.
            if (section.titleColorResId != -1) {
                titleView.setTextColor(ContextCompat.getColor(requireContext(), section.titleColorResId))
            } else {
                titleView.setTextColor(ActivityUtil.attrColor(this, android.R.attr.textColorPrimary))
            }
            section.benefitList.forEachIndexed { itemIndex, item ->
                // Child 0 of a section is its title.
                var itemView = sectionGroup.getChildAt(itemIndex + 1)
                if (itemView == null) {
                    itemView = layoutInflater.inflate(R.layout.item_vip_benefit, sectionGroup, false)
                    val params = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    if (itemIndex == 0) {
                        params.topMargin = itemTopMargin
                    }
                    sectionGroup.addView(itemView, params)
                }
                itemView.findViewById<ImageView>(R.id.iv_benefit_icon).setImageResource(item.iconResId)
                itemView.findViewById<TextView>(R.id.tv_benefit_title).setText(item.title)
                val labelView = itemView.findViewById<TextView>(R.id.tv_benefit_label)
                if (item.labelResId != -1) {
                    labelView.isVisible = true
                    labelView.setText(item.labelResId)
                } else {
                    labelView.isVisible = false
                }
                // The listener is replaced on each refresh, so a reused item view opens the
                // current plan's detail rather than the earlier one.
                itemView.setOnClickListener { showBenefitDetail(item.detailDialogInfo) }
            }
            // Surplus item views are trimmed after the title and items. For example, 5 old items
            // and 3 new ones give 6 children against 4 expected, so 2 views are removed starting
            // at index 4.
            val itemChildCount = sectionGroup.childCount
            val expectedChildCount = section.benefitList.size + 1
            if (itemChildCount > expectedChildCount) {
                sectionGroup.removeViews(expectedChildCount, itemChildCount - expectedChildCount)
            }
        }
        // Sections are trimmed the same way. Going from 4 sections to 2 removes the 2 children
        // starting at index 2.
        val childCount = binding.llBenefits.childCount
        val size = info.sectionList.size
        if (childCount > size) {
            binding.llBenefits.removeViews(size, childCount - size)
        }
    }

    /**
     * first() throws NoSuchElementException when no plan matches selectedVipType.
     */
    private fun getCurrentBenefitInfo() = benefitInfoList.first { it.type == selectedVipType }

    private fun bannerSetup(viewpager: ViewPager2) {
        // Waits for layout so the pager width used in the padding math is known.
        viewpager.doOnLayout {
            // The single plan must supply a banner list; !! throws otherwise.
            val bannerList = benefitInfoList[0].bannerList!!
            // ViewPager2 keeps its pages in an internal RecyclerView as child 0, and padding it
            // with clipToPadding off lets neighbouring pages show at the edges.
            val recyclerView = viewpager.getChildAt(0) as? RecyclerView
            if (recyclerView != null) {
                val width = viewpager.width
                val maxPageWidth = ActivityUtil.dp(this, 480f)
                val bannerMargin = resources.getDimensionPixelSize(R.dimen.vip_banner_margin)
                val itemSpacing = resources.getDimensionPixelSize(R.dimen.vip_banner_item_spacing)
                // Centers a page no wider than 480dp or the width minus both margins, plus spacing
                // on each side. With width 1080px, margin 24px, spacing 8px and 480dp larger than
                // 1032px: (1080 - (1032 + 16)) / 2 = 16px of padding per side.
                val padding = (width - (min(maxPageWidth, width - bannerMargin * 2) + itemSpacing * 2)) / 2
                if (recyclerView.paddingStart != padding) {
                    recyclerView.setPadding(padding, 0, padding, 0)
                }
                recyclerView.clipToPadding = false
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            }
            val adapter = JTVipBenefitBannerViewPagerAdapter(bannerList)
            // Only banners with a non-empty description react to clicks, and they all open the
            // same guide fragment.
            adapter.setOnItemClickListener { quickAdapter, _, position ->
                val bannerInfo = quickAdapter.getItem(position) as BenefitBannerInfo
                if (!bannerInfo.descriptionStr.isNullOrEmpty()) {
                    start(JTFamilyJushoppingGuideSupportFragment::class.java.newInstance() as JTSupportFragment)
                }
            }
            viewpager.adapter = adapter
            // The limit exceeds the banner count, so every page is kept laid out next to the
            // current one.
            viewpager.offscreenPageLimit = bannerList.size + 2
            // The start position 1 and the indicator offset 1 on the next lines must stay equal,
            // or the indicator will point at the wrong banner.
            viewpager.setCurrentItem(1, false)
            adapter.attachToViewPager(viewpager)
            binding.pagerIndicator.bindViewPager(viewpager, 1)
            // Registered after the initial jump, so that jump does not reach the drag/idle
            // handling.
            viewpager.registerOnPageChangeCallback(pageChangeListener)
            startAutoAdvance()
        }
    }

    private fun handleSkipClick() {
        // Set before any branch, so the activity result is -13 unless an earlier RESULT_OK already
        // locked it.
        resultCode = -13
        if (AppFlavor.isKids() && mSignup) {
            PurchaseTracker.trackSignUpVip(mFrom, true)
            start(
                Class.forName("com.zenrimex.cyvabex.guide.JTKidsSignUpParentAccountGuideSupportFragment")
                    .newInstance() as me.yokeyword.fragmentation.ISupportFragment
            )
        } else if (mParentPhoneSignup) {
            // The dialog's boolean decides the outcome: false is tracked as "ok" and leads to
            // exit(), true is tracked as "cancel" and keeps the screen. The "skip" action is
            // tracked at subscription, before any choice is made.
            ConfirmDialog.Builder(this)
                .setTitle(getString(R.string.vip_skip_title, getString(R.string.vip_premium).lowercase(Locale.ROOT)))
                .setMessage(getString(R.string.vip_skip_message, AppInfo.getAppName(requireContext())))
                .setPositiveText(getString(R.string.vip_skip_continue))
                .setNegativeText(getString(R.string.skip))
                .icon(ActivityUtil.drawable(this, R.drawable.ic_vip_skip_dialog))
                .setCancelable(false)
                .build()
                .show()
                .doOnNext { PurchaseTracker.trackResult("skip", if (!it) "ok" else "cancel") }
                .filter { !it }
                .doOnNext { exit() }
                .doOnSubscribe { PurchaseTracker.trackAction("skip") }
                .subscribe()
        } else {
            // The default path tracks with the actual sign-up flag and exits right away, with no
            // confirmation.
            PurchaseTracker.trackSignUpVip(mFrom, mSignup)
            exit()
        }
    }

    private fun handlePurchaseClick() {
        // Only kids-flavor sign-up with Family selected goes to the parent-account guide; every
        // other case goes to startPurchase.
        if (mSignup && AppFlavor.isKids()) {
            if (selectedVipType == VipType.Family.value) {
                val fragment = Class.forName("com.zenrimex.cyvabex.guide.JTKidsSignUpParentAccountGuideNavHostSupportFragment")
                    .newInstance() as BaseNavHostSupportFragment
                fragment.arguments = bundleOf(
                    "arg_type" to "parentAccountAdd",
                    "arg_require_family_vip" to true,
                    "arg_title_res_id" to R.string.family_vip_upgrade,
                    "arg_sub_title_res_id" to R.string.parent_account_subtitle
                )
                start(fragment)
            } else {
                startPurchase()
            }
        } else {
            startPurchase()
        }
    }

    private fun startPurchase() {
        // In the kids flavor, Family is bought through parental control and then a parent-account
        // request, whose boolean is handled by onPurchaseResult. The chain ends at DESTROY_VIEW.
        if (AppFlavor.isKids() && selectedVipType == VipType.Family.value) {
            ProHelper.getInstance()
                .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.ParentAccount)
                .flatMap {
                    ProHelper.getInstance().requestParentAccount(
                        childFragmentManager,
                        "parentAccountAdd",
                        true,
                        R.string.family_vip_upgrade,
                        R.string.parent_account_subtitle
                    )
                }
                .doOnNext { onPurchaseResult(it) }
                .doOnSubscribe {
                    if (mParentPhoneSignup) {
                        PurchaseTracker.trackAction("purchase")
                    }
                }
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
            return
        }
        // Every other case opens the purchase fragment with request code 1 and the activity's
        // intent extras, which must be non-null. Its result returns through onFragmentResult into
        // resultCode.
        startForResult(
            VipPurchaseFragment.newInstance(
                requireActivity().intent.extras!!,
                selectedVipType
            ), 1
        )
    }

    private fun onPurchaseResult(purchased: Boolean) {
        // Success needs both the emitted true and a family VIP now present; otherwise only the
        // parent-phone source records a failure.
        if (purchased && FamilyVipState.hasFamilyVip()) {
            if (mParentPhoneSignup) {
                PurchaseTracker.trackResult("purchase", "ok")
            }
            resultCode = Activity.RESULT_OK
            // Unless the arguments turn it off, success leaves the screen immediately.
            if (requireArguments().getBoolean("arg_auto_exit_after_purchased", true)) {
                exit()
            }
        } else if (mParentPhoneSignup) {
            PurchaseTracker.trackResult("purchase", "fail")
        }
    }

    private fun exit() {
        // Checks run in order: the sign-up activity flow finishes sign-up; outside login and
        // sign-up, an app-launch cancelable screen with notifications off shows the guide, and
        // everything else finishes the activity.
        if (mSignup && AppFlavor.isSignUpActivityFlow()) {
            JTSignUpSupportActivity.finishSignUp(this)
            return
        }
        if (!mLogin && !mSignup) {
            if (mFrom == "appLaunch" && mCancelable
                && !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
            ) {
                start(NotificationGuideFragment.newInstance(!VipGate.isVip()))
                return
            }
            activity?.finish()
            return
        }
        // In login or sign-up, the notification guide comes first if it was never shown and
        // notifications are off. Otherwise the host must be JTVipPurchaseSupportActivity, or the
        // cast throws.
        if (!NotificationGuideFragment.hasShownGuide()
            && !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        ) {
            start(NotificationGuideFragment.newInstance(!VipGate.isVip()))
            return
        }
        (activity as JTVipPurchaseSupportActivity).finishPurchase()
    }

    /**
     * Once RESULT_OK is stored, later writes are ignored. For example, OK followed by a skip's -13
     * keeps OK, and the activity result is not set again.
     */
    private var resultCode = Activity.RESULT_CANCELED
        set(value) {
            if (field == Activity.RESULT_OK) return
            field = value
            activity?.setResult(value)
        }

    private fun updateTabState(view: View, info: PlanGroup, selected: Boolean) {
        // The selected tab takes its plan's title color and an unselected tab the neutral
        // text4_new, with both text views getting the same color.
        val color = ContextCompat.getColor(requireContext(), if (selected) info.titleColorResId else R.color.text4_new)
        with(view) {
            // In text_pair2 the title (firstButton) is secondaryText and the subtitle primaryText.
            findViewById<AppCompatTextView>(R.id.secondaryText).setTextColor(color)
            findViewById<AppCompatTextView>(R.id.primaryText).setTextColor(color)
        }
    }

    /**
     * Passes vipType as a filter only when arg_show_selected_type_only is true, and null
     * otherwise.
     */
    @JvmName("loadBenefitInfoList")
    private fun getBenefitInfoList() = ProHelper.getInstance()
        .getVipBenefitInfoList(
            requireContext(),
            if (requireArguments().getBoolean("arg_show_selected_type_only", false)) vipType else null
        )

    private fun showBenefitDetail(info: JTVipBenefitDetailDialogInfo) {
        // These Premium benefits are shown on the second tab instead.
        if (selectedVipType == VipType.Premium.value && (info.benefitType == 1 ||
                    info.benefitType == 2 || info.benefitType == 19 || info.benefitType == 20 || info.benefitType == 14)
        ) {
            // Selects the tab at index 1 instead of opening a dialog.
            binding.tlMultiVip.selectTab(binding.tlMultiVip.getTabAt(1))
        } else {
            showDetailDialog(info)
        }
    }

    private fun showDetailDialog(info: JTVipBenefitDetailDialogInfo) {
        val dialogInfo = JTBenefitDialogFragmentInfo.create(getCurrentBenefitInfo(), info)
        // The dialog is restricted unless the screen is cancelable and a non-empty logged-in user
        // exists.
        var restricted = true
        if (mCancelable) {
            val loggedUser: CharSequence = LoginAccount.getLoggedUser()
            if (loggedUser.isNotEmpty()) {
                restricted = false
            }
        }
        // The dialog emits itself when its action is triggered, and handleBenefitAction decides
        // what follows.
        VipBenefitDetailDialog.show(this, dialogInfo, restricted)
            .doOnNext { dialog -> handleBenefitAction(dialog) }
            .subscribe()
    }

    private fun handleBenefitAction(dialog: VipBenefitDetailDialog) {
        val info = dialog.dialogInfo
        // Without VIP every action leads to purchase. With VIP, non-actionable benefits just close
        // the dialog, and actionable ones branch on benefitType.
        if (!VipGate.isVip()) {
            dialog.dismissThen { startPurchase() }
        } else if (info.isActionable) {
            when (info.benefitType) {
                1 -> dialog.dismissThen { openParentAccount() }
                2 -> {
                    // Returns without dismissing, so the dialog stays open.
                    if (!FamilyVipState.isFamilyAvailable()) {
                        return
                    }
                    val group = GroupSync.findFamilyGroup(MainRealmHolder.getRealm())
                    if (group == null) {
                        // With no family group, one is created first while the dialog shows
                        // progress, then its details open. On error the dialog closes and the
                        // error is swallowed, so the subscription ends quietly.
                        io.reactivex.rxjava3.core.Observable.just(true)
                            .doOnNext { dialog.showProgress() }
                            .flatMap { FamilyGroupHelper.createFamilyGroup(requireContext()) }
                            .map { Person.create(it) }
                            .doOnNext { person -> dialog.dismissThen { JTRelationDetailsSupportFragment.start(this, person) } }
                            .map { true }
                            .doOnError { dialog.dismissThen() }
                            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                            .subscribe()
                    } else {
                        dialog.dismissThen {
                            JTRelationDetailsSupportFragment.start(this, Person.create(group))
                        }
                    }
                }
                6 -> dialog.dismissThen {
                    PlaceholderSupportActivity.start(requireContext(), BenefitSettingsSupportFragment::class.java)
                }
                8 -> dialog.dismissThen {
                    val account = JTProfileManager.getInstance().getVerifiedAccount()
                    // A verified account opens account info; otherwise the bind dialog is shown.
                    if (!account.isNullOrBlank()) {
                        PlaceholderSupportActivity.start(requireContext(), AccountInfoSupportFragment::class.java)
                    } else {
                        AccountBindDialog.show(this, 1).subscribe()
                    }
                }
                11 -> dialog.dismissThen {
                    BridgeWebViewActivity.start(requireContext(), BaseWebViewActivity.getBenefitUrl())
                }
                12 -> dialog.dismissThen { start(ThemeSupportFragment()) }
                13 -> dialog.dismissThen {
                    startActivity(Intent(requireContext(), RingtonesActivity::class.java))
                }
                14 -> dialog.dismissThen {
                    // Checked in order: no account name opens the ID screen, a linked account
                    // opens account info, and anything else shows the bind dialog.
                    if (JTProfileManager.getInstance().getAccountName().isNullOrEmpty()) {
                        PlaceholderSupportActivity.start(requireContext(), AccountIdSupportFragment::class.java)
                    } else if (!JTProfileManager.getInstance().getLinkedAccount().isNullOrBlank()) {
                        PlaceholderSupportActivity.start(requireContext(), AccountInfoSupportFragment::class.java)
                    } else {
                        AccountBindDialog.show(this, 1).subscribe()
                    }
                }
                17 -> dialog.dismissThen { start(JTAppIconSupportFragment.newInstance(this)) }
                18 -> dialog.dismissThen { RecollectionListActivity.start(context) }
                20 -> dialog.dismissThen {
                    // Request code 2 ties this permission request to onFragmentResult. When it
                    // returns true the screen opens at once; otherwise a granted result arrives
                    // through onFragmentResult.
                    JTLiveLocationSupportFragment.buildShareLocationRequest(this)
                        .doOnNext {
                            if (ProHelper.getInstance().requestLiveLocationPermission(this, 2)) {
                                FragmentNavigator.of(this).push(JTLiveLocationSupportFragment())
                            }
                        }
                        .subscribe()
                }
                else -> {}
            }
        } else {
            // Non-actionable benefits only close the dialog.
            dialog.dismissThen()
        }
    }

    private fun openParentAccount() {
        // The kids flavor goes through parental control to the parent-account request; other
        // flavors open the QR scanner only after the guide dialog is confirmed.
        if (AppFlavor.isKids()) {
            ProHelper.getInstance()
                .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.ParentAccount)
                .flatMap { ProHelper.getInstance().requestParentAccount(childFragmentManager, "parentAccountAdd") }
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
        } else {
            ScanQrGuideDialog.show(this)
                .filter { it.confirmed }
                .doOnNext { startActivity(Intent(requireContext(), JTScanQRActivity::class.java)) }
                .subscribe()
        }
    }
}
