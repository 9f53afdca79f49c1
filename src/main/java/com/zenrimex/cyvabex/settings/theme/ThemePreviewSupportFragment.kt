/*
 * Shows a theme picker with a live icon preview. onCreate loads the applied theme, picks a
 * candidate list from the requested type and chooses the checked theme by id. Tapping a list item
 * swaps checkedTheme, redraws the three primary and three secondary preview icons, and refreshes
 * the save item. Saving runs the VIP check, with a purchase flow when needed, then stores the
 * theme and starts the main activity. Light and dark buttons set a local night mode on the host
 * activity, and type, id and night mode are kept in the saved-state bundle.
 */
package com.zenrimex.cyvabex.settings.theme

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import app.analytics.events.NewThemeTracker
import app.analytics.events.PayTracker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.guide.JTThemeGuideTabAdapter
import com.zenrimex.cyvabex.guide.SpacingItemDecoration
import com.zenrimex.cyvabex.helpers.ProHelper
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportThemePreviewBinding
import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.core.Observable
import task.queue.ThemeManager
import task.queue.ThemeStyle
import app.util2.ActivityUtil
import app.util2.DrawableUtils
import app.util2.LogUtil
import app.util2.StoreChannel
import app.binding2.ViewBindingDelegate
import account.ViewClickObservables
import app.vip.BenefitGuideLauncher
import app.vip.VipGate

class ThemePreviewSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_theme_preview), BaseQuickAdapter.OnItemClickListener {

    override fun getClassName(): String = "JTThemePreviewSupportFragment"

    override fun getTrackFrom(): String = "themePreview"

    override fun getSupportToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun getSupportHideSoftInput() = false

    private val binding: FragmentSupportThemePreviewBinding by ViewBindingDelegate()

    /**
     * Each icon list holds exactly three views, because the bind functions below index slots 0 to
     * 2 directly.
     */
    private val primaryThemeIcons by lazy {
        listOf(binding.primaryIcon1, binding.primaryIcon2, binding.primaryIcon3)
    }
    private val secondaryThemeIcons by lazy {
        listOf(binding.secondaryIcon1, binding.secondaryIcon2, binding.secondaryIcon3)
    }

    /**
     * The applied theme, compared by type with checkedTheme to decide whether saving has anything
     * to change.
     */
    private lateinit var currentTheme: ThemeStyle
    private lateinit var displayThemeList: List<ThemeStyle>
    /**
     * The theme picked in the list; it is set in onCreate, so it exists before any view code runs.
     */
    private lateinit var checkedTheme: ThemeStyle
    private lateinit var themeTabAdapter: JTThemeGuideTabAdapter
    // 0 none, MODE_NIGHT_NO light, MODE_NIGHT_YES dark
    private var dayNightMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentTheme = ThemeManager.getInstance().loadTheme(requireContext())
        val themeType: Int
        val themeId: Int
        // Saved state uses the same keys as the arguments and wins over them, so a recreated
        // fragment keeps the user's last pick and mode rather than the launch values.
        if (savedInstanceState != null) {
            themeType = savedInstanceState.getInt("arg_theme_type")
            themeId = savedInstanceState.getInt("arg_theme_id")
            dayNightMode = savedInstanceState.getInt("arg_day_night_mode")
        } else {
            themeType = requireArguments().getInt("arg_theme_type")
            themeId = requireArguments().getInt("arg_theme_id")
            // On a fresh start, the mode follows the resources currently in effect.
            dayNightMode = if (resources.getBoolean(R.bool.is_light_mode)) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES
        }
        // The type selects the source list: MODE_DARK uses ProHelper's list, MODE_ALT the special
        // themes, and any other value the local themes.
        displayThemeList = when (themeType) {
            ThemeStyle.MODE_DARK -> ProHelper.getInstance().getCuteThemeResBeans(requireContext())
            ThemeStyle.MODE_ALT -> ThemeManager.getSpecialThemes(requireContext())
            else -> ThemeManager.getLocalThemes(requireContext())
        }
        // An unknown id falls back to the first entry, for example id 99 in a list without it
        // selects item 0; an empty list makes first() throw.
        checkedTheme = displayThemeList.firstOrNull { it.type == themeId } ?: displayThemeList.first()
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        binding.toolbar.inflateMenu(R.menu.menu_support_theme_preview)
        val saveItem = menu.findItem(R.id.save)
        // The save item's click is routed to onApplyMenuClick, which starts the permission and
        // purchase chain.
        ActivityUtil.setOnMenuItemClick(this, saveItem) { onApplyMenuClick() }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.recyclerView.adapter = null
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The cast relies on this fragment being registered only on JTThemeGuideTabAdapter in
        // setupThemeList.
        adapter as JTThemeGuideTabAdapter
        val newTheme = adapter.getItem(position) ?: return
        // Tapping the already checked theme does nothing, so no redraw or menu refresh happens.
        if (checkedTheme.type != newTheme.type) {
            checkedTheme = newTheme
            updatePreviewIcons(checkedTheme)
            adapter.selectedPosition = position
            // Invalidating the menu makes onPrepareOptionsMenuSupport run again and re-evaluate
            // whether save is enabled.
            invalidateOptionsMenuSupport()
        }
    }

    override fun onPrepareOptionsMenuSupport(menu: Menu) {
        // Save is enabled only when the pick differs from the applied theme by type: applied type
        // 3 and checked type 3 disables it, while checked type 5 enables it.
        ProHelper.getInstance().enableMenuItem(requireContext(), menu.findItem(R.id.save), checkedTheme.type != currentTheme.type)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The checked theme's mode is stored under the type key, so after recreation onCreate
        // builds its list from the checked theme's mode.
        outState.putInt("arg_theme_type", checkedTheme.mode)
        outState.putInt("arg_theme_id", checkedTheme.type)
        outState.putInt("arg_day_night_mode", dayNightMode)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        updatePreviewIcons(checkedTheme)
        setupThemeList(checkedTheme, savedInstanceState)
        updateDayNightButtons()
        // Both click streams end at DESTROY_VIEW, so they never act on a binding that no longer
        // exists.
        ViewClickObservables.clicks(binding.lightButton)
                .doOnNext { setDayNightMode(AppCompatDelegate.MODE_NIGHT_NO) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        ViewClickObservables.clicks(binding.darkButton)
                .doOnNext { setDayNightMode(AppCompatDelegate.MODE_NIGHT_YES) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    private fun onApplyMenuClick() {
        LogUtil.debug("JTTheme", "changing theme to " + checkedTheme.themeKey)
        NewThemeTracker.trackApplyClick(checkedTheme.themeKey, PayTracker.formatFrom("theme", "me"))
        // When canUseTheme is true, the flow passes true through. Otherwise the purchase flow
        // decides, and a RESULT_OK counts as true. The filter drops false, so onThemeConfirmed
        // runs only for allowed or purchased themes.
        Observable.just(VipGate.canUseTheme(checkedTheme))
                .flatMap { isGranted -> handleStoragePermission(isGranted) }
                .filter { isGranted -> isGranted }
                .doOnNext { onThemeConfirmed() }
                .subscribe()
    }

    private fun setDayNightMode(mode: Int) {
        // Tapping the button for the mode already active is a no-op, so the activity is not
        // recreated for it.
        if (dayNightMode != mode) {
            dayNightMode = mode
            (requireActivity() as AppCompatActivity).delegate.setLocalNightMode(dayNightMode)
            if (!resources.getBoolean(R.bool.is_light_mode) && dayNightMode != AppCompatDelegate.MODE_NIGHT_NO || resources.getBoolean(R.bool.is_light_mode) && dayNightMode != AppCompatDelegate.MODE_NIGHT_YES) {
                requireActivity().recreate()
            }
        }
    }

    private fun setupThemeList(currentTheme: ThemeStyle, savedInstanceState: Bundle?) {
        // The checked theme's position serves both as the adapter's initial selection and as the
        // scroll target.
        val selectedPos = displayThemeList.indexOf(currentTheme)
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(requireContext(), 8f))
        themeTabAdapter = JTThemeGuideTabAdapter(displayThemeList.toMutableList(), R.layout.item_theme_guide_tab, selectedPos)
        themeTabAdapter.setOnItemClickListener(this)
        themeTabAdapter.bindToRecyclerView(binding.recyclerView)
        // The list is scrolled to the selection only on a fresh start.
        if (savedInstanceState == null) {
            binding.recyclerView.scrollToPosition(selectedPos)
        }
    }

    private fun updatePreviewIcons(currentTheme: ThemeStyle) {
        // In kids mode the secondary row shows the custom badge icons and the primary row shows
        // the theme's header, description and footer. Otherwise the secondary row gets those theme
        // images and the primary row gets the default overlay.
        if (StoreChannel.isKidsMode()) {
            bindCustomIcons(secondaryThemeIcons, currentTheme)
            bindThemeIcons(primaryThemeIcons, currentTheme)
        } else {
            bindThemeIcons(secondaryThemeIcons, currentTheme)
            bindDefaultIcons(primaryThemeIcons, currentTheme)
        }
    }

    private fun updateDayNightButtons() {
        // Each button's selected state and start icon follow dayNightMode; with the initial value
        // 0, both buttons show their off icons.
        binding.lightButton.isSelected = dayNightMode == AppCompatDelegate.MODE_NIGHT_NO
        binding.lightButton.setVectorDrawableStart(ActivityUtil.resolveAttr(this, if (dayNightMode == AppCompatDelegate.MODE_NIGHT_NO) R.attr.jtui_ic_theme_preview_light_on else R.attr.jtui_ic_theme_preview_light_off))
        binding.darkButton.isSelected = dayNightMode == AppCompatDelegate.MODE_NIGHT_YES
        binding.darkButton.setVectorDrawableStart(ActivityUtil.resolveAttr(this, if (dayNightMode == AppCompatDelegate.MODE_NIGHT_YES) R.attr.jtui_ic_theme_preview_dark_on else R.attr.jtui_ic_theme_preview_dark_off))
    }

    private fun bindDefaultIcons(views: List<View>, currentTheme: ThemeStyle) {
        // Only two slots are used here, the overlay and a fixed mask, and the third is collapsed
        // with GONE.
        views[0].visibility = View.VISIBLE
        (views[0] as AppCompatImageView).setImageDrawable(currentTheme.getOverlayDrawable(requireContext()))
        views[1].visibility = View.VISIBLE
        (views[1] as AppCompatImageView).setImageResource(R.drawable.jtui_ic_theme_preview_mask_0)
        views[2].visibility = View.GONE
    }

    private fun bindCustomIcons(views: List<View>, currentTheme: ThemeStyle) {
        // A nonzero tintRes shows that single image alone. Otherwise the badge is shown together
        // with the border tinted in the theme color, and slot 0 is made INVISIBLE so it keeps its
        // layout space.
        if (currentTheme.tintRes != 0) {
            views[0].visibility = View.VISIBLE
            (views[0] as AppCompatImageView).setImageResource(currentTheme.tintRes)
            views[1].visibility = View.GONE
            views[2].visibility = View.GONE
        } else {
            views[0].visibility = View.INVISIBLE
            views[1].visibility = View.VISIBLE
            (views[1] as AppCompatImageView).setImageResource(currentTheme.badgeRes)
            views[2].visibility = View.VISIBLE
            (views[2] as AppCompatImageView).setImageDrawable(DrawableUtils.tint(AppCompatResources.getDrawable(requireContext(), currentTheme.borderRes), currentTheme.color))
        }
    }

    private fun bindThemeIcons(views: List<View>, currentTheme: ThemeStyle) {
        views[0].visibility = View.VISIBLE
        (views[0] as AppCompatImageView).setImageResource(currentTheme.headerRes)
        views[1].visibility = View.VISIBLE
        (views[1] as AppCompatImageView).setImageResource(currentTheme.descRes)
        views[2].visibility = View.VISIBLE
        // Dark themes show the footer image as is; other themes tint it with the theme color.
        if (currentTheme.isDarkMode) {
            (views[2] as AppCompatImageView).setImageResource(currentTheme.footerRes)
        } else {
            (views[2] as AppCompatImageView).setImageDrawable(
                    DrawableUtils.tint(
                            AppCompatResources.getDrawable(
                                    requireContext(),
                                    currentTheme.footerRes
                            ), currentTheme.color
                    )
            )
        }
    }

    private fun handleStoragePermission(isGranted: Boolean): Observable<Boolean> {
        // Granted themes report "ok" when the stream is subscribed. Otherwise the benefit guide
        // opens with purchase options, and the result is reported as "purchase" or "cancel" before
        // it is mapped to a Boolean.
        return if (isGranted) {
            Observable.just(true)
                    .doOnSubscribe {
                        NewThemeTracker.trackApplyResult(checkedTheme.themeKey, PayTracker.formatFrom("theme", "me"), "ok")
                    }
        } else {
            BenefitGuideLauncher(this).createFlowWithPurchaseOptions(
                    PayTracker.formatFrom("themes", "me"),
                    VipGate.isGranting()
            ).map { it.resultCode == Activity.RESULT_OK }
                    .doOnNext { purchased ->
                        NewThemeTracker.trackApplyResult(checkedTheme.themeKey, PayTracker.formatFrom("theme", "me"), if (purchased) "purchase" else "cancel")
                    }
        }
    }

    private fun onThemeConfirmed() {
        // A theme change is tracked only when the type really differs. The theme is then stored
        // and the manager reset before the main activity is started with the preview exit
        // animation.
        if (checkedTheme.type != currentTheme.type) {
            NewThemeTracker.trackThemeChanged(checkedTheme.themeKey)
        }
        ThemeManager.getInstance().setTheme(checkedTheme)
        ThemeManager.getInstance().reset()
        startActivity(MainSupportActivity.newIntent(requireContext()))
        requireActivity().overridePendingTransition(0, R.anim.theme_preview_exit)
    }

    companion object {
        /**
         * The arguments use the same keys that onCreate reads, so a new fragment starts with the
         * given type and id.
         */
        fun newInstance(themeType: Int, themeId: Int): ThemePreviewSupportFragment {
            val fragment = ThemePreviewSupportFragment()
            fragment.arguments = bundleOf("arg_theme_type" to themeType, "arg_theme_id" to themeId)
            return fragment
        }
    }
}
