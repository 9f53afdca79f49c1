/*
 * Drives an onboarding screen where the user picks an app theme from a tab strip, sees a
 * full-width preview of it and confirms with one button. A tab click or a cancelled purchase calls
 * selectTab, which updates TabAdapter's selectedPosition and scrolls the preview list to the same
 * index, so the highlighted tab and the visible page stay in step. Each button press goes through
 * an Rx chain that asks non-VIP users to subscribe before an animated theme is accepted.
 * commitTheme then saves the choice, and navigateNext opens the next guide screen or ends the host
 * activity's flow. onCreate marks the guide as seen, which is the value isGuideNeeded checks.
 */
package com.zenrimex.cyvabex.guide

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import notification.NotificationGuideFragment as NotificationGuideSupportFragment

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseSupportFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.settings.appicon.JTAppIconGuideSupportFragment as AppIconGuideSupportFragment
import com.zenrimex.cyvabex.ui.login.JTLoginSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.zenrimex.cyvabex.vip.JTVipPurchaseSupportActivity

import databinding.FragmentSupportThemeGuideBinding

import io.reactivex.rxjava3.core.Observable

import app.analytics.events.NewThemeTracker as ThemeGuideTracker
import app.analytics.events.PayTracker as TrackFromUtils

import app.util2.MessageUtils
import app.util2.DayNightUtils
import androidx.appcompat.app.AppCompatDelegate
import app.lifecycle.LifecycleEvent
import app.util2.DrawableUtils

import app.vip.BenefitGuideLauncher as PurchaseLauncher
import app.vip.VipGate as SubscriptionState

import resources.LayoutIds
import resources.StringIds
import resources.ViewIds

import account.RxViews

import task.queue.ThemeStyle as ThemeBean
import task.queue.ThemeManager

import account.store.AppSettings as AccountSetup

import app.binding2.ViewBindingDelegate as FragmentViewBindingDelegate

class JTThemeGuideSupportFragment : BaseSupportFragment(LayoutIds.fragment_support_theme_guide) {

    /**
     * Usable only between view creation and view destruction, which is why the click stream is
     * bound to DESTROY_VIEW.
     */
    private val binding: FragmentSupportThemeGuideBinding by FragmentViewBindingDelegate()

    companion object {
        // Returns true while the stored guide version is below 241214 or missing (default 0);
        // onCreate writes 241214, so once the screen has been created this returns false.
        fun isGuideNeeded(): Boolean {
            return 241214 > AccountSetup.getIntOrDefault(
                "key_theme_guide_version",
                0
            )
        }

        // With no arguments the guide hides the back arrow, consumes back presses and reports
        // "signup" as its source.
        fun newInstance(canGoBack: Boolean = false, from: String = "signup") =
            JTThemeGuideSupportFragment().apply {
                arguments = bundleOf(
                    "arg_can_go_back" to canGoBack, // 是否可以返回上一页
                    "arg_from" to from // 来源页面
                )
            }
    }

    /**
     * Read lazily from the arguments, so requireArguments throws if the fragment was built without
     * newInstance.
     */
    private val canGoBack by lazy { requireArguments().getBoolean("arg_can_go_back", false) }
    private val from by lazy { requireArguments().getString("arg_from", "signup") }
    /**
     * Evaluated once, on first access in onViewCreatedSupport, and only changes the button label;
     * navigateNext re-checks its own conditions at click time.
     */
    private val needsNotificationPrompt by lazy {
        AppIconGuideSupportFragment.shouldShow() || !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
    }

    override fun getTrackFrom(): String {
        return "themeGuide"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tracking runs in onCreate, so it fires again whenever the fragment is recreated.
        ThemeGuideTracker.trackThemeChoicePage(from, trackFromPath)
        ThemeGuideTracker.trackThemePage(TrackFromUtils.formatFrom("theme", from))
        // Marks the guide as shown before the user picks anything, so leaving early still makes
        // isGuideNeeded return false.
        AccountSetup.putInt("key_theme_guide_version", 241214)
        DayNightUtils.applyDayNightMode()
        // A saved mode of 0 is replaced with follow-system, so later reads get an explicit mode.
        if (DayNightUtils.getSavedDayNightMode() == 0) {
            DayNightUtils.saveDayNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    override fun getClassName(): String {
        return "JTThemeGuideSupportFragment"
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Without the navigation icon the toolbar offers no way out; together with
        // onBackPressedSupport this makes the guide one-way.
        if (!canGoBack) {
            binding.toolbar.navigationIcon = null
        }

        // The preview list can't be swiped, so its page changes only through scrollToPosition
        // calls here and in selectTab.
        binding.rvTheme.layoutManager = NoHorizontalScrollLayoutManager(requireContext())
        binding.rvTheme.adapter = MultiThemeAdapter(requireContext(), guideThemeBeanList)

        // Starts from selectedIndex, the current theme's position in the list; afterwards the
        // adapter's own selectedPosition is what the click handler and selectedItem read.
        tabAdapter = TabAdapter(guideThemeBeanList, selectedIndex).apply {
            setOnItemClickListener { _, _, position ->
                // 屏蔽重复点击
                if (selectedPosition != position) {
                    selectTab(position)
                }
            }
            bindToRecyclerView(binding.rvTab)
        }
        // Aligns the preview page with the initially highlighted tab.
        binding.rvTheme.scrollToPosition(selectedIndex)

        if (needsNotificationPrompt) {
            binding.btnGo.setText(StringIds.onboarding_guide_allow_notifications)
        }

        // Each click is tracked, mapped to a Boolean meaning "may proceed", filtered to true
        // values and then committed.
        RxViews.clicks(binding.btnGo)
            .doOnNext {
                // 点击跳转
                ThemeGuideTracker.trackThemeClick(tabAdapter.selectedItem.themeKey, TrackFromUtils.formatFrom("theme", from))
            }
            .flatMap {
                when {
                    // Animated themes need VIP. A non-VIP user gets the purchase flow, and a
                    // result code of -1 counts as a purchase; any other code counts as a cancel
                    // and emits false, so nothing is committed.
                    tabAdapter.selectedItem.isAnimated && !SubscriptionState.isVip() -> {
                        // 选中有权限限制主题 & 未订阅用户，弹订阅页
                        PurchaseLauncher(this).buildFlow(TrackFromUtils.formatFrom("themes", from))
                            .map { it.code == -1 }
                            .doOnNext { result ->
                                ThemeGuideTracker.trackThemeResult(tabAdapter.selectedItem.themeKey, TrackFromUtils.formatFrom("theme", from), if (result) "purchase" else "cancel")
                                if (!result) {
                                    // A cancel reverts to selectedIndex, the theme that was active
                                    // when the guide opened, so the unpaid animated theme doesn't
                                    // stay selected.
                                    selectTab(selectedIndex)
                                }
                            }
                    }

                    else -> Observable.just(true).doOnSubscribe {
                        // Runs on subscribe, so it is tracked once for each click that needs no
                        // purchase.
                        ThemeGuideTracker.trackThemeResult(tabAdapter.selectedItem.themeKey, TrackFromUtils.formatFrom("theme", from), "ok")
                    }
                }
            }
            .filter { it }
            .doOnNext {
                // 点击继续
                commitTheme()
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun navigateNext() {
        // The guide counts as part of a signup flow when hosted by the signup or VIP purchase
        // activity; that flag is passed to the next guide screen.
        val isAfterSignup = activity is JTSignUpSupportActivity || activity is JTVipPurchaseSupportActivity

        // Because && binds before ||, the app icon guide opens when canShowGuide holds inside a
        // signup flow, or whenever shouldShow is true. Otherwise disabled notifications lead to
        // the notification guide, and only when neither applies does the host finish or the
        // fragment pop.
        if (isAfterSignup && AppIconGuideSupportFragment.canShowGuide() || AppIconGuideSupportFragment.shouldShow()) {
            start(AppIconGuideSupportFragment.newInstance(isAfterSignup, from))
        } else if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            start(
                NotificationGuideSupportFragment.newInstance(
                    isAfterSignup
                )
            )
        } else {
            // Each host activity ends the flow its own way; any other host just pops this
            // fragment.
            when (activity) {
                is JTSignUpSupportActivity -> {
                    (activity as JTSignUpSupportActivity).setResultAndFinish(trackFromPath)
                }

                is JTLoginSupportActivity -> {
                    (activity as JTLoginSupportActivity).loginAndPop(trackFromPath)
                }

                is JTVipPurchaseSupportActivity -> {
                    (activity as JTVipPurchaseSupportActivity).onThemeGuideFinished()
                }

                else -> {
                    pop()
                }
            }
        }
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun onBackPressedSupport(): Boolean {
        // With canGoBack false the press is consumed by returning true and nothing happens;
        // otherwise the base class decides.
        return !canGoBack || super.onBackPressedSupport()
    }

    /**
     * Reached only from the click chain, after the purchase check has passed.
     */
    private fun commitTheme() {
        ThemeGuideTracker.trackThemeChoiceAction(tabAdapter.selectedItem.themeKey, from, trackFromPath)
        val themeId = ThemeManager.getInstance().getCurrentTheme(context).themeId
        // Comparing themeId means that confirming the already active theme skips the save and the
        // toast and goes straight to navigateNext.
        if (themeId != tabAdapter.selectedItem.themeId) {
            ThemeManager.getInstance().setCurrentTheme(tabAdapter.selectedItem)
            ThemeManager.getInstance().save()
            MessageUtils.showInfoMessage(StringIds.theme_guide_applied)
            activity?.let {
                // Inside MainSupportActivity a changed theme is applied by starting a fresh
                // MainSupportActivity, and the return skips navigateNext; from other hosts
                // navigation continues after the save.
                if (it is MainSupportActivity) {
                    startActivity(MainSupportActivity.newIntent(requireContext()))
                    return
                }
            }
        }
        navigateNext()
    }

    /**
     * Loaded on first use in onViewCreatedSupport, which needs an attached context. Both adapters
     * share this list, so index i in the tab strip and index i in the preview are the same theme.
     */
    private val guideThemeBeanList by lazy { ProHelper.getInstance().getGuideThemeBeans(requireContext()) }
    /**
     * indexOf depends on ThemeBean equality with the object returned by getCurrentTheme.
     */
    private val selectedIndex by lazy { guideThemeBeanList.indexOf(ThemeManager.getInstance().getCurrentTheme(requireContext())) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The percent values come from string resources that may resolve differently under the new
        // configuration, so the guides and the preview adapter read them again here.
        applyGuideHeights()
        if (binding.rvTheme.adapter is MultiThemeAdapter) {
            (binding.rvTheme.adapter as MultiThemeAdapter).refreshHeightPercent()
        }
    }

    /**
     * Keeps the tab highlight and the preview page on the same index.
     */
    private fun selectTab(position: Int) {
        tabAdapter.selectPosition(position)
        binding.rvTheme.scrollToPosition(position)
    }

    private fun applyGuideHeights() {
        // toFloat throws NumberFormatException if the resource string isn't a number.
        val layoutPercent = getString(StringIds.theme_guide_preview_height_percent).toFloat()
        (binding.guidePreviewTop.layoutParams as ConstraintLayout.LayoutParams).let { lp ->
            if (lp.matchConstraintPercentHeight != layoutPercent) {
                // Assigning layoutParams again requests a layout, so the inequality check skips it
                // when the value is unchanged.
                lp.matchConstraintPercentHeight = layoutPercent
                binding.guidePreviewTop.layoutParams = lp
            }
        }
        (binding.guidePreviewBottom.layoutParams as ConstraintLayout.LayoutParams).let { lp ->
            if (lp.matchConstraintPercentHeight != layoutPercent) {
                lp.matchConstraintPercentHeight = layoutPercent
                binding.guidePreviewBottom.layoutParams = lp
            }
        }
        // The tab strip uses its own percent, separate from the one shared by the two preview
        // guides.
        val tabPercent = getString(StringIds.theme_guide_tab_height_percent).toFloat()
        (binding.guideTab.layoutParams as ConstraintLayout.LayoutParams).let { lp ->
            if (lp.matchConstraintPercentHeight != tabPercent) {
                lp.matchConstraintPercentHeight = tabPercent
                binding.guideTab.layoutParams = lp
            }
        }
    }

    /**
     * 屏蔽RecyclerView X方向滑动
     */
    private class NoHorizontalScrollLayoutManager(context: Context?) :
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
        /**
         * Blocks user swipes only; scrollToPosition still moves the list.
         */
        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }

    /**
     * Assigned in onViewCreatedSupport; commitTheme, selectTab and the click chain all read it, so
     * none of them may run before the view exists.
     */
    private lateinit var tabAdapter: TabAdapter

    /**
     * selectedPosition alone decides which row is highlighted and what selectedItem returns.
     */
    private class TabAdapter(data: MutableList<ThemeBean>, var selectedPosition: Int) :
        BaseQuickAdapter<ThemeBean, BaseViewHolder>(LayoutIds.item_theme_guide_tab, data) {

        override fun convert(helper: BaseViewHolder, item: ThemeBean) {
            // 设置图标
            if (item.primaryDrawableRes != 0) {
                helper.setImageResource(ViewIds.mTabIcon, item.primaryDrawableRes)
            } else {
                helper.setImageDrawable(ViewIds.mTabIcon, ColorDrawable(item.color))
            }
            // 设置颜色
            if (helper.layoutPosition == selectedPosition) {
                helper.setImageDrawable(ViewIds.mTabLight, ColorDrawable(item.color))
            }
            // 设置选中状态背景
            helper.setVisible(ViewIds.mTabLight, helper.layoutPosition == selectedPosition)
            // 设置vip标签
            helper.setVisible(ViewIds.mTabVip, item.isAnimated)
        }

        /**
         * selectedPosition must be a valid index into data, or this throws
         * IndexOutOfBoundsException.
         */
        val selectedItem: ThemeBean
            get() = data[selectedPosition]

        /**
         * The adapter must already be attached with bindToRecyclerView, because recyclerView is
         * read here.
         */
        fun selectPosition(position: Int) {
            selectedPosition = position
            // 整行显示，滚动到可视位置
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
            // The find methods return -1 when no row is fully visible, so each bound is checked
            // only when it is known. For example, with rows 2 to 5 fully visible, choosing 7
            // scrolls the strip and choosing 4 doesn't.
            if (firstCompletelyVisibleItemPosition != -1 && firstCompletelyVisibleItemPosition > position || // 范围外
                lastCompletelyVisibleItemPosition != -1 && lastCompletelyVisibleItemPosition < position // 范围外
            ) {
                recyclerView.scrollToPosition(position)
            }
            // Rebinds every row so that the old tab loses its highlight and the new tab gains it.
            notifyDataSetChanged()
        }

    }

    private class MultiThemeAdapter(context: Context, data: MutableList<ThemeBean>) :
        BaseMultiItemQuickAdapter<ThemeBean, BaseViewHolder>(data) {

        /**
         * Read at construction and updated by refreshHeightPercent; every bind method applies it
         * to its guideline.
         */
        private var heightPercent: Float = context.getString(StringIds.theme_guide_item_height_percent).toFloat()

        init {
            // The item type of each ThemeBean picks its layout: 1 for label and icon, 2 for badge,
            // 3 for badge and label.
            addItemType(1, LayoutIds.item_theme_guide_label_icon)
            addItemType(2, LayoutIds.item_theme_guide_badge)
            addItemType(3, LayoutIds.item_theme_guide_badge_label)
        }

        override fun convert(helper: BaseViewHolder, item: ThemeBean) {
            // Any type other than 2 or 3, type 1 included, gets a label and an icon.
            when (helper.itemViewType) {
                2 -> {
                    bindBadge(helper, item)
                }

                3 -> {
                    bindBadge(helper, item)
                    bindLabel(helper, item)
                }

                else -> {
                    bindLabel(helper, item)
                    bindIcon(helper, item)
                }
            }
        }

        private fun bindIcon(holder: BaseViewHolder, item: ThemeBean) {
            val topGuideline = holder.getView<View>(ViewIds.guideline_icon)
            val topParams = topGuideline.layoutParams as ConstraintLayout.LayoutParams
            // Layout params are assigned only when the percent differs, because each assignment
            // requests a layout of the recycled view.
            if (topParams.matchConstraintPercentHeight != heightPercent) {
                topParams.matchConstraintPercentHeight = heightPercent
                topGuideline.layoutParams = topParams
            }

            // mContext is the adapter's context field, which the base class provides.
            holder.getView<ImageView>(ViewIds.iv_icon).setImageDrawable(item.getOverlayDrawable(mContext))
        }

        private fun bindLabel(holder: BaseViewHolder, item: ThemeBean) {
            val bottomGuide = holder.getView<View>(ViewIds.guideline_label)
            val bottomParams = bottomGuide.layoutParams as ConstraintLayout.LayoutParams
            if (bottomParams.matchConstraintPercentHeight != heightPercent) {
                bottomParams.matchConstraintPercentHeight = heightPercent
                bottomGuide.layoutParams = bottomParams
            }

            holder.getView<ImageView>(ViewIds.iv_label_start).setImageResource(item.headerRes)
            holder.getView<ImageView>(ViewIds.iv_label_center).setImageResource(item.descRes)
            // Dark-mode themes show the footer image unchanged; for the others the footer goes
            // through DrawableUtils.tint with the theme color.
            if (item.isDarkMode) {
                holder.getView<ImageView>(ViewIds.iv_label_end).setImageResource(item.footerRes)
            } else {
                holder.getView<ImageView>(ViewIds.iv_label_end)
                    .setImageDrawable(DrawableUtils.tint(AppCompatResources.getDrawable(mContext, item.footerRes), item.color))
            }
        }

        private fun bindBadge(holder: BaseViewHolder, item: ThemeBean) {
            val badgeGuide = holder.getView<View>(ViewIds.guideline_badge)
            val badgeParams = badgeGuide.layoutParams as ConstraintLayout.LayoutParams
            if (badgeParams.matchConstraintPercentHeight != heightPercent) {
                badgeParams.matchConstraintPercentHeight = heightPercent
                badgeGuide.layoutParams = badgeParams
            }

            // Only badge layouts call this method, so badgeRes is read only for item types 2 and
            // 3.
            holder.getView<ImageView>(ViewIds.iv_badge).setImageResource(item.badgeRes)
        }

        /**
         * Called after a configuration change; it rebinds all items only when the resource value
         * has actually changed.
         */
        fun refreshHeightPercent() {
            val newPercent = mContext.getString(StringIds.theme_guide_item_height_percent).toFloat()
            if (heightPercent != newPercent) {
                heightPercent = newPercent
                notifyDataSetChanged()
            }
        }
    }
}
