/*
 * Overlay for publishing a moment: a toolbar with a back action and a publish action, plus a
 * preview area whose indicator tracks a ViewPager2. Both toolbar clicks are forwarded to the
 * listener given at construction; with a null listener they do nothing. setupToolbar and bindPager
 * each reveal their own part of the inflated layout, and removePreview later detaches the preview
 * container. The indicator reference outlives removePreview, so invalidateIndicator still reaches
 * it afterwards.
 */
package com.zenrimex.cyvabex.imageviewer.moment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.view.JTWindowInsetsConstraintLayout
import com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator
import imageviewer.MomentPublishListener
import recyclerview.insets.applyPaddingDefaults
import res.R
import util.MenuUtils
import app.util2.DensityUtils

/**
 * The only constructor takes a listener, so this view cannot be built from XML inflation.
 */
@SuppressLint("ViewConstructor")
class JTMomentPublishOverlayView(
    context: Context,
    private val listener: MomentPublishListener?
) :
    JTWindowInsetsConstraintLayout(context) {

    private var previewView: View? = null
    private var indicator: CircleLoopViewPage2Indicator? = null
    /**
     * Resolved lazily on first use, which is after init has inflated the layout holding it.
     */
    private val toolbar by lazy<Toolbar> {
        findViewById(R.id.toolbar)
    }

    init {
        inflate(context, R.layout.jt_moment_publish_overlay_view, this)
    }

    fun setupToolbar() {
        toolbar.also {
            it.setNavigationOnClickListener {
                listener?.onNavigationClick()
            }
            it.navigationIcon = ProHelper.getInstance()
                .callIconTintColor(context, it.navigationIcon, Color.WHITE)
            it.visibility = View.VISIBLE
            it.applyPaddingDefaults(bottom = false)
            val menu = it.menu
            // Group 0, item id 1, order 0; the action is always shown on the bar rather than in
            // the overflow menu.
            menu.add(0, 1, 0, context.getString(R.string.compose_moment_action_publish)).also { action ->
                action.icon = DensityUtils.getDrawableCompat(context, R.drawable.ic_done_white_24dp)
                action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                action.setOnMenuItemClickListener {
                    listener?.onPublishClick()
                    // Returning true marks the click as consumed.
                    true
                }
            }
            // Menu icons are forced to white only outside dark mode.
            if (!DensityUtils.isDarkMode(context)) {
                MenuUtils.tintMenu(menu, Color.WHITE)
            }
        }
    }

    fun bindPager(vp: ViewPager2) {
        val pv = findViewById<View>(R.id.cl_content).also {
            it.visibility = View.VISIBLE
        }
        // The preview takes default padding except at the top, while the toolbar above takes it
        // except at the bottom.
        pv.applyPaddingDefaults(top = false)
        previewView = pv
        indicator = findViewById<CircleLoopViewPage2Indicator>(R.id.clvi_indicator).also {
            it.bindViewPager(vp, vp.currentItem)
        }
    }

    fun invalidateIndicator() {
        indicator?.invalidate()
    }

    fun removePreview() {
        // Clearing the reference makes a second removePreview call a no-op.
        previewView?.let {
            removeView(it)
            previewView = null
        }
    }
}
