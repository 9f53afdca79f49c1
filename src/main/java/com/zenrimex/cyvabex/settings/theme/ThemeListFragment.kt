/*
 * Shows the available themes as a grid and opens a preview screen when a theme is tapped. The list
 * data is built once by buildThemeItems on first access and is kept while the fragment instance
 * lives, so a recreated view reuses the same groups. The column width comes from the toolbar's
 * width, so the adapter is created and bound only once the toolbar has a measured width. After a
 * configuration change the width is computed again and passed to the adapter that is already
 * bound.
 */
package com.zenrimex.cyvabex.settings.theme

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.helpers.ProHelper
import task.queue.ThemeStyle as ThemeBean
import themes.MomentThemeAdapter as JTThemeAdapter
import themes.ThemeGroup
import task.queue.ThemeManager
import com.cyvabex.databinding.FragmentSupportThemeBinding
import app.res.DimenRes
import app.res.ResourceIds2
import app.res.StringIds
import app.analytics.events.NewThemeTracker
import app.analytics.events.PayTracker
import app.util2.StoreChannel
import util.dip
import app.binding2.ViewBindingDelegate

class ThemeListFragment : BaseLayoutFragment2(ResourceIds2.fragmentSupportTheme), BaseQuickAdapter.OnItemClickListener {

    private val binding: FragmentSupportThemeBinding by ViewBindingDelegate()
    /**
     * Lazy, so the theme lists are read on the first binding and not again when the view is
     * recreated.
     */
    private val themeItems by lazy { buildThemeItems() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SettingsUtil.resetTheme(requireContext())
        val from = PayTracker.formatFrom("theme", "me")
        NewThemeTracker.trackThemePage(from)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // 如果toolbar已经完成布局则直接配置JTThemeAdapter
        val toolbar = binding.toolbar
        // A laid-out toolbar with no pending layout already has its final width, so the adapter
        // can be built at once; otherwise its width could still be 0.
        if (toolbar.isLaidOut && !toolbar.isLayoutRequested) {
            // 可用宽度除以能放下的列数，得到每列的宽度
            fun Int.calcColumnWidth() = ((this - resources.getDimensionPixelSize(DimenRes.themeListPadding) * 2 - dip(12f)).let { available ->
                available / (available / (resources.getDimensionPixelSize(DimenRes.themeItemWidth) + resources.getDimensionPixelSize(DimenRes.themeItemMargin) * 2))
            })
            JTThemeAdapter(
                requireContext(),
                themeItems,
                binding.toolbar.width.calcColumnWidth(),
                this,
            ).bindToRecyclerView(binding.recycler)
        } else {
            // Waits for the first layout pass, when the toolbar width is known.
            toolbar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed straight away so that later layout passes do not create and bind
                    // another adapter.
                    v.removeOnLayoutChangeListener(this)
                    fun Int.calcColumnWidth() = ((this - resources.getDimensionPixelSize(DimenRes.themeListPadding) * 2 - dip(12f)).let { available ->
                        available / (available / (resources.getDimensionPixelSize(DimenRes.themeItemWidth) + resources.getDimensionPixelSize(DimenRes.themeItemMargin) * 2))
                    })
                    JTThemeAdapter(
                        requireContext(),
                        themeItems,
                        binding.toolbar.width.calcColumnWidth(),
                        this@ThemeListFragment,
                    ).bindToRecyclerView(binding.recycler)
                }
            })
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 等待toolbar重新完成布局后按新宽度更新JTThemeAdapter
        val toolbar = binding.toolbar
        // After a configuration change the toolbar is laid out again at the new width, so the
        // column width is read only from inside this listener.
        toolbar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // One-shot: the listener is removed so that it runs once for each configuration
                // change.
                v.removeOnLayoutChangeListener(this)
                fun Int.calcColumnWidth() = ((this - resources.getDimensionPixelSize(DimenRes.themeListPadding) * 2 - dip(12f)).let { available ->
                    available / (available / (resources.getDimensionPixelSize(DimenRes.themeItemWidth) + resources.getDimensionPixelSize(DimenRes.themeItemMargin) * 2))
                })
                (binding.recycler.adapter as JTThemeAdapter).setSelectedIndex(
                    binding.toolbar.width.calcColumnWidth()
                )
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter, which holds this fragment as its click listener, so the list does
        // not keep it past the view's lifetime.
        binding.recycler.adapter = null
    }

    override fun getSupportToolbar(): Toolbar = binding.toolbar

    /**
     * Each section is a header group carrying a type or kind string, followed by a group carrying
     * that section's items. In kids mode a cute-themes section comes before the rest.
     */
    private fun buildThemeItems() = listOf<ThemeGroup>().toMutableList().apply {
        if (StoreChannel.isKidsMode()) {
            add(ThemeGroup(type = StringIds.cuteThemes))
            add(ThemeGroup(items = ProHelper.getInstance().getCuteThemeResBeans(context)))
        }
        add(ThemeGroup(type = StringIds.themes))
        add(ThemeGroup(kind = StringIds.specialThemes))
        add(ThemeGroup(items = ThemeManager.getSpecialThemes(context)))
        add(ThemeGroup(kind = StringIds.localThemes))
        add(ThemeGroup(items = ThemeManager.getLocalThemes(context)))
    }

    override fun getClassName(): String = "JTThemeSupportFragment"

    override fun getTrackFrom() = "themes"

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast assumes the clicked row is a theme entry; its mode and type pick what the
        // preview shows.
        val item = adapter.getItem(position) as ThemeBean
        JTThemePreviewSupportActivity.start(requireContext(), item.mode, item.type)
    }

    override fun getSupportHideSoftInput() = false
}
