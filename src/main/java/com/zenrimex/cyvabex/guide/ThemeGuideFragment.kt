/*
 * Shows a theme picker that previews the chosen theme in two columns of three image views, above
 * one or two grids of themes. onCreate records the visit. onViewCreatedSupport then builds the
 * content view and selects the current theme. Tapping a grid item updates the preview and clears
 * the selection in the other grid. The go button tracks the choice and sends animated themes
 * through a purchase flow for non-VIP users. It then applies the theme and moves on to the app
 * icon guide, the notification guide or a host-specific exit. A configuration change rebuilds the
 * content view but keeps the selection.
 */
package com.zenrimex.cyvabex.guide

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseToolbarSupportFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.settings.appicon.JTAppIconGuideSupportFragment
import com.zenrimex.cyvabex.ui.login.JTLoginSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.zenrimex.cyvabex.vip.JTVipPurchaseSupportActivity
import com.cyvabex.R
import databinding.FragmentSupportThemeGuideBinding
import com.cyvabex.databinding.LayoutThemeGuideContentBinding
import app.lifecycle.AutoDisposeHelper
import notification.NotificationGuideFragment
import account.store.AppSettings
import io.reactivex.rxjava3.core.Observable
import account.ViewClickObservables
import task.queue.ThemeManager
import task.queue.ThemeStyle
import app.analytics.events.PayTracker as FromFormatter
import app.analytics.events.NewThemeTracker
import app.util2.ActivityUtil
import app.util2.DensityUtils
import app.util2.DrawableUtils
import app.util2.MessageUtils
import app.util2.StoreChannel as StoreChannelHelper
import app.binding2.ViewBindingDelegate
import app.vip.BenefitGuideLauncher
import app.vip.VipGate

/**
 * The name that the screens which start the theme guide use.
 */
typealias ThemeGuideFragment = ThemeGuideSupportFragment

/**
 * Registers itself as the item click listener of both grid adapters, so onItemClick handles taps
 * from either grid.
 */
class ThemeGuideSupportFragment : BaseToolbarSupportFragment(R.layout.fragment_support_theme_guide), BaseQuickAdapter.OnItemClickListener {

    private val binding: FragmentSupportThemeGuideBinding by ViewBindingDelegate()
    /**
     * Read lazily from the arguments. requireArguments throws if none were set, and newInstance
     * always sets them. When the key is missing the value is false, which hides the toolbar
     * navigation icon and blocks back.
     */
    private val canGoBack by lazy { requireArguments().getBoolean(ARG_CAN_GO_BACK, false) }
    /**
     * Falls back to TYPE_SIGN_UP when the argument is missing.
     */
    private val from by lazy { requireArguments().getString(ARG_FROM, TYPE_SIGN_UP) }
    /**
     * Evaluated once, on first access in inflateContentView. A permission change made later
     * therefore does not change the button label, even though onThemePicked checks notifications
     * again.
     */
    private val showNotifyGuide by lazy {
        JTAppIconGuideSupportFragment.isGuideRequired() ||
                !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
    }
    // Access these only after inflating the content view
    private lateinit var contentViewBinding: LayoutThemeGuideContentBinding
    /**
     * Each preview helper indexes 0 to 2, so both lists must hold three views.
     */
    private lateinit var previewViewsStart: List<AppCompatImageView>
    private lateinit var previewViewsEnd: List<AppCompatImageView>
    /**
     * Null outside the kids channel. Null hides the cute title and grid, and updateTabAdapters
     * then skips that grid.
     */
    private val cuteThemes by lazy {
        if (StoreChannelHelper.hasKidsChannel()) {
            ProHelper.getInstance().getCuteThemeResBeans(requireContext())
        } else {
            null
        }
    }
    /**
     * Pure themes come first, then personality themes, and this order sets their positions in the
     * classic grid.
     */
    private val mixedThemes by lazy { mutableListOf<ThemeStyle>().apply {
        addAll(ThemeManager.getPureThemeBeans(requireContext()))
        addAll(ThemeManager.getPersonalityThemeBeans(requireContext()))
    } }
    // Access these only after creating the adapters
    private var cuteAdapter: JTThemeGuideTabAdapter? = null
    private var mixedAdapter: JTThemeGuideTabAdapter? = null
    /**
     * Cached on first access, so it stays the theme that was active when the screen opened, even
     * after applyTheme changes it.
     */
    private val defaultThemeBean by lazy { ThemeManager.getInstance().getTheme(requireContext()) }
    /**
     * The cute selection takes precedence, then the mixed one, then the theme active on entry.
     * onItemClick sets the other grid to -1, so at most one grid holds a selection.
     */
    private val selectedTheme get() = cuteAdapter?.selectedItem ?: mixedAdapter?.selectedItem ?: defaultThemeBean

    // Fits as many 60dp columns as the list width allows
    private val updateCuteColumnCount by lazy { Runnable {
        // A zero width would give zero columns, so nothing changes until the list is laid out.
        // Example: 1080px wide with 60dp equal to 180px gives 1080 / 180 = 6 columns.
        if (contentViewBinding.rvTabsCute.width == 0) return@Runnable
        (contentViewBinding.rvTabsCute.layoutManager as? GridLayoutManager)?.spanCount = contentViewBinding.rvTabsCute.width /
                DensityUtils.dp2px(contentViewBinding.rvTabsCute.context, 60f)
    } }

    /**
     * Same calculation as the cute grid, applied to the classic list.
     */
    private val updateMixedColumnCount by lazy { Runnable {
        if (contentViewBinding.rvTabsClassic.width == 0) return@Runnable
        (contentViewBinding.rvTabsClassic.layoutManager as? GridLayoutManager)?.spanCount = contentViewBinding.rvTabsClassic.width /
                DensityUtils.dp2px(contentViewBinding.rvTabsClassic.context, 60f)
    } }

    /**
     * Builds the content layer and adds it to binding.frame. It runs from onViewCreatedSupport and
     * again from onConfigurationChanged. It must run before previewThemes and updateTabAdapters,
     * because it sets the lateinit preview lists and contentViewBinding.
     */
    private fun inflateContentView() {
        // Inflated without a parent. The layout params are supplied later at addView.
        val contentBinding = DataBindingUtil.inflate<LayoutThemeGuideContentBinding>(layoutInflater,
            R.layout.layout_theme_guide_content, null, false)
        previewViewsStart = listOf(contentBinding.previewImage1, contentBinding.previewImage2,
            contentBinding.previewImage3)
        previewViewsEnd = listOf(contentBinding.previewImageA, contentBinding.previewImageB,
            contentBinding.previewImageC)
        // The scroll hint uses a mirrored drawable in right-to-left layouts.
        val icon = if (ActivityUtil.isRtl(this)) R.drawable.ic_theme_guide_scroll_rtl else R.drawable.ic_theme_guide_scroll
        contentBinding.ivScrollCute.setImageResource(icon)
        contentBinding.ivScrollMixed.setImageResource(icon)
        // Without cute themes, only the classic grid gets item spacing.
        if (cuteThemes == null) {
            contentBinding.tvTitleCute.visibility = View.GONE
            contentBinding.rvTabsCute.visibility = View.GONE
        } else {
            contentBinding.rvTabsCute.addItemDecoration(SpacingItemDecoration(requireContext(), 4f))
        }
        contentBinding.rvTabsClassic.addItemDecoration(SpacingItemDecoration(requireContext(), 4f))
        // A guide follows the button press in this case, so the button shows the not-now caption
        // instead.
        if (showNotifyGuide) {
            contentBinding.btnGo.setText(R.string.TP_Permission_AlertView_Caption_NotNow)
        }
        // Each click is tracked first. The flatMap turns it into true or false, and only true
        // reaches applyTheme. The subscription is tied to the button, so a rebuilt content view
        // does not keep the old one alive.
        ViewClickObservables.clicks(contentBinding.btnGo)
            .doOnNext {
                val themeKey = selectedTheme.themeKey
                val formattedFrom = FromFormatter.formatFrom("theme", from)
                NewThemeTracker.trackThemeClick(themeKey, formattedFrom)
            }
            .flatMap {
                val theme = selectedTheme
                // Only animated themes chosen by non-VIP users go through the purchase flow. A
                // result code of -1 counts as a purchase.
                if (theme.isAnimated && !VipGate.isVip()) {
                    BenefitGuideLauncher(this).buildFlow(FromFormatter.formatFrom("themes", from))
                        .map { kidsPurchase -> kidsPurchase.code == -1 }
                        .doOnNext {
                            val themeKey = selectedTheme.themeKey
                            val formattedFrom = FromFormatter.formatFrom("theme", from)
                            val result = if (it) "purchase" else "cancel"
                            NewThemeTracker.trackThemeResult(themeKey, formattedFrom, result)
                            // On cancel, the preview and grids revert to the theme active on
                            // entry. The false value is then filtered out, so nothing is applied.
                            if (!it) {
                                previewThemes(defaultThemeBean)
                                updateTabAdapters(defaultThemeBean)
                            }
                        }
                } else {
                    // Themes that need no purchase emit true at once, and the "ok" result is
                    // tracked when the inner observable is subscribed.
                    Observable.just(true)
                        .doOnSubscribe {
                            val themeKey = selectedTheme.themeKey
                            val formattedFrom = FromFormatter.formatFrom("theme", from)
                            NewThemeTracker.trackThemeResult(themeKey, formattedFrom, "ok")
                        }
                }
            }
            .filter { it }
            .doOnNext { applyTheme() }
            .compose(AutoDisposeHelper.bindAutoDispose(contentBinding.btnGo))
            .subscribe()
        // Assigned only after the views are set up. Later calls to previewThemes and
        // updateTabAdapters reach the grids through this field.
        contentViewBinding = contentBinding
        // Fills the frame below a top margin taken from a dimension resource, leaving the area
        // above it clear.
        binding.frame.addView(contentViewBinding.root,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                topMargin = ActivityUtil.getDimension(this@ThemeGuideSupportFragment,
                    R.dimen.theme_guide_content_margin_top).toInt()
            })
    }

    /**
     * Hides the navigation icon when going back is not allowed, then builds the content and
     * selects the theme active on entry.
     */
    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        if (!canGoBack) {
            binding.toolbar.navigationIcon = null
        }
        inflateContentView()
        previewThemes(defaultThemeBean)
        updateTabAdapters(defaultThemeBean)
    }

    override fun onBackPressedSupport(): Boolean {
        // When going back is not allowed, this returns true without asking the base class.
        // Otherwise the base class decides.
        return !canGoBack || super.onBackPressedSupport()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Read before the adapters are cleared, because selectedTheme depends on them.
        val theme = selectedTheme
        // Removes pending column updates that would otherwise run against the old views.
        contentViewBinding.rvTabsCute.removeCallbacks(updateCuteColumnCount)
        contentViewBinding.rvTabsClassic.removeCallbacks(updateMixedColumnCount)
        binding.frame.removeView(contentViewBinding.root)
        // Clearing both adapters makes updateTabAdapters create and bind fresh ones for the new
        // views.
        cuteAdapter = null
        mixedAdapter = null
        inflateContentView()
        previewThemes(theme)
        updateTabAdapters(theme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tracking runs once per fragment creation, not per view creation.
        NewThemeTracker.trackThemeChoicePage(from, trackFromPath)
        val formattedFrom = FromFormatter.formatFrom("theme", from)
        NewThemeTracker.trackThemePage(formattedFrom)
        // Stores VERSION_CODE so that shouldShowGuide returns false from now on.
        AppSettings.putInt(KEY_THEME_GUIDE_VERSION, VERSION_CODE)

        JTProfileManager.getInstance().markVipGuideShown()
        // Raises the count only when it is still zero, so this screen alone never pushes it past
        // 1.
        if (JTProfileManager.getInstance().vipGuideShowCount == 0) {
            JTProfileManager.getInstance().incrementVipGuideShowCount()
        }
    }

    /**
     * Detaches the adapters and pending runnables from the recycler views so the views no longer
     * reference this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        contentViewBinding.rvTabsCute.removeCallbacks(updateCuteColumnCount)
        contentViewBinding.rvTabsClassic.removeCallbacks(updateMixedColumnCount)
        contentViewBinding.rvTabsCute.adapter = null
        contentViewBinding.rvTabsClassic.adapter = null
        cuteAdapter = null
        mixedAdapter = null
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val tabAdapter = adapter as JTThemeGuideTabAdapter
        // Tapping the already selected item does nothing.
        if (tabAdapter.selectedPosition == position) {
            return
        }
        // The position comes from the adapter's own click, so the item is expected to exist. The
        // !! throws if it does not.
        val theme = tabAdapter.getItem(position)!!
        previewThemes(theme)
        tabAdapter.selectedPosition = position
        // Alter the other tab
        if (adapter == mixedAdapter) {
            // A value of -1 clears the other grid, so only one grid shows a selection.
            cuteAdapter?.selectedPosition = -1
        } else {
            mixedAdapter?.selectedPosition = -1
        }
    }

    /**
     * In the kids channel, the left column shows the cute preview and the right column the full
     * preview. Otherwise the left column shows the full preview and the right column the mixed
     * one.
     */
    private fun previewThemes(theme: ThemeStyle) {
        if (StoreChannelHelper.hasKidsChannel()) {
            previewCuteByTheme(previewViewsStart, theme)
            previewFullByTheme(previewViewsEnd, theme)
        } else {
            previewFullByTheme(previewViewsStart, theme)
            previewMixedByTheme(previewViewsEnd, theme)
        }
    }

    /**
     * Each grid selects the theme's index, which is -1 if the theme is not in that list. Existing
     * adapters only move their selection. A missing adapter is created, bound, scrolled to the
     * index and given a one-shot layout listener that posts the column count update.
     */
    private fun updateTabAdapters(theme: ThemeStyle) {
        cuteThemes?.let { themes ->
            val index = themes.indexOf(theme)
            cuteAdapter?.let {
                it.selectedPosition = index
            } ?: JTThemeGuideTabAdapter(themes, R.layout.item_theme_guide_grid, index).apply {
                setOnItemClickListener(this@ThemeGuideSupportFragment)
                bindToRecyclerView(contentViewBinding.rvTabsCute)
                cuteAdapter = this
                contentViewBinding.rvTabsCute.scrollToPosition(index)
                if (contentViewBinding.rvTabsCute.layoutManager is GridLayoutManager) {
                    contentViewBinding.rvTabsCute.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // Removed on the first layout change, so the column count is computed
                            // once per adapter creation.
                            v.removeOnLayoutChangeListener(this)
                            if (v.width != 0) {
                                v.post(updateCuteColumnCount)
                            }
                        }
                    })
                }
            }
        }
        // The classic grid is always built, because mixedThemes is never null.
        mixedThemes.let { themes ->
            val index = themes.indexOf(theme)
            mixedAdapter?.let {
                it.selectedPosition = index
            } ?: JTThemeGuideTabAdapter(themes, R.layout.item_theme_guide_grid, index).apply {
                setOnItemClickListener(this@ThemeGuideSupportFragment)
                bindToRecyclerView(contentViewBinding.rvTabsClassic)
                mixedAdapter = this
                contentViewBinding.rvTabsClassic.scrollToPosition(index)
                if (contentViewBinding.rvTabsClassic.layoutManager is GridLayoutManager) {
                    contentViewBinding.rvTabsClassic.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            v.removeOnLayoutChangeListener(this)
                            if (v.width != 0) {
                                v.post(updateMixedColumnCount)
                            }
                        }
                    })
                }
            }
        }
    }

    private fun previewCuteByTheme(views: List<AppCompatImageView>, theme: ThemeStyle) {
        // A theme with a tint image shows that single image. Otherwise it shows the badge plus the
        // border tinted with theme.color. INVISIBLE keeps the first slot's space, while GONE
        // releases it.
        if (theme.tintRes != 0) {
            views[0].visibility = View.VISIBLE
            views[0].setImageResource(theme.tintRes)

            views[1].visibility = View.GONE
            views[2].visibility = View.GONE
        } else {
            views[0].visibility = View.INVISIBLE

            views[1].visibility = View.VISIBLE
            views[1].setImageResource(theme.badgeRes)

            views[2].visibility = View.VISIBLE
            views[2].setImageDrawable(DrawableUtils.tintDrawable(AppCompatResources.getDrawable(requireContext(),
                theme.borderRes), theme.color))
        }
    }

    /**
     * Shows header, description and footer. Dark mode themes use the footer as is, and other
     * themes tint it with theme.color.
     */
    private fun previewFullByTheme(views: List<AppCompatImageView>, theme: ThemeStyle) {
        views[0].visibility = View.VISIBLE
        views[0].setImageResource(theme.headerRes)

        views[1].visibility = View.VISIBLE
        views[1].setImageResource(theme.descRes)

        views[2].visibility = View.VISIBLE
        if (theme.isDarkMode) {
            views[2].setImageResource(theme.footerRes)
        } else {
            views[2].setImageDrawable(
                DrawableUtils.tintDrawable(AppCompatResources.getDrawable(requireContext(),
                    theme.footerRes), theme.color)
            )
        }
    }

    /**
     * Shows the theme overlay over a fixed mixed preview image, and hides the third view.
     */
    private fun previewMixedByTheme(views: List<AppCompatImageView>, theme: ThemeStyle) {
        views[0].visibility = View.VISIBLE
        views[0].setImageDrawable(theme.getOverlayDrawable(requireContext()))

        views[1].visibility = View.VISIBLE
        views[1].setImageResource(R.drawable.img_theme_guide_preview_mixed)

        views[2].visibility = View.GONE
    }

    private fun applyTheme() {
        val themeKey = selectedTheme.themeKey
        NewThemeTracker.trackThemeChoiceAction(themeKey, from, trackFromPath)
        // Themes are compared by style resource. A match skips storing, resetting and the message,
        // and goes straight to onThemePicked.
        if (ThemeManager.getInstance().getTheme(context).styleResId != selectedTheme.styleResId) {
            ThemeManager.getInstance().setTheme(selectedTheme)
            ThemeManager.getInstance().reset()
            MessageUtils.showInfoMessage(R.string.Conversations_Caption_ThemeChanged)
            // Inside MainSupportActivity, a fresh task is started so the new style takes effect,
            // and the guide chain is skipped.
            if (activity is MainSupportActivity) {
                startActivity(MainSupportActivity.createNewTaskIntent(requireContext()))
                return
            }
        }
        onThemePicked()
    }

    private fun onThemePicked() {
        val fromSignUpOrPurchase = activity is JTSignUpSupportActivity ||
            activity is JTVipPurchaseSupportActivity
        // Reads as (sign-up or purchase host AND canShowGuide) OR isGuideRequired. A required icon
        // guide opens regardless of the host.
        if (fromSignUpOrPurchase && JTAppIconGuideSupportFragment.canShowGuide() ||
            JTAppIconGuideSupportFragment.isGuideRequired()) {
            start(JTAppIconGuideSupportFragment.newInstance(fromSignUpOrPurchase, from))
            return
        }
        // The notification guide is reached only when no app icon guide was started.
        if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            start(NotificationGuideFragment.newInstance(fromSignUpOrPurchase))
            return
        }

        // With no guide pending, each known host finishes in its own way, and any other host just
        // pops this fragment.
        if (activity is JTSignUpSupportActivity) {
            (activity as JTSignUpSupportActivity).setResultAndFinish(trackFromPath)
        } else if (activity is JTLoginSupportActivity) {
            (activity as JTLoginSupportActivity).loginAndPop(trackFromPath)
        } else if (activity is JTVipPurchaseSupportActivity) {
            (activity as JTVipPurchaseSupportActivity).showAfterPurchaseGuide()
        } else {
            pop()
        }
    }

    override fun getClassName() = "JTThemeGuideSupportFragment"

    override fun getTrackFrom() = "themeGuide"

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getSupportHideSoftInput() = false

    companion object {

        private const val ARG_CAN_GO_BACK = "arg_can_go_back"
        private const val ARG_FROM = "arg_from"
        private const val TYPE_SIGN_UP = "signup"

        private const val KEY_THEME_GUIDE_VERSION = "key_theme_guide_version"
        /**
         * Compared with the value stored at KEY_THEME_GUIDE_VERSION.
         */
        private const val VERSION_CODE = 250521

        /**
         * True only in the kids channel and only while the stored value is below VERSION_CODE. An
         * absent key reads as 0, so the guide shows until onCreate stores the code.
         */
        fun shouldShowGuide() = StoreChannelHelper.hasKidsChannel() &&
                VERSION_CODE > AppSettings.getIntOrDefault(KEY_THEME_GUIDE_VERSION, 0)

        /**
         * Gives the same result as shouldShowGuide.
         */
        fun shouldShow() = shouldShowGuide()

        /**
         * With the defaults, the screen cannot be left with back and tracks its source as sign-up.
         */
        fun newInstance(canGoBack: Boolean = false,
                        from: String = TYPE_SIGN_UP) = ThemeGuideSupportFragment().apply {
            arguments = bundleOf(ARG_CAN_GO_BACK to canGoBack,
                    ARG_FROM to from)
        }

    }

}
