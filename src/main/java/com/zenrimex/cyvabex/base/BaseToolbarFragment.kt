/*
 * Base for plain layout fragments that need a Toolbar and origin-path tracking. onCreate reads the
 * origin path from the arguments. Every outgoing navigation and Activity start then copies that
 * path forward under arg_from_path. onViewCreated is final: it paints the theme background, sets
 * fitsSystemWindows and calls setupToolbar. setupToolbar prepends an inflated Toolbar only when
 * the root view is a LinearLayout. The toolbar reference lasts from setupToolbar to onDestroyView,
 * so getToolbar returns null outside that window or for other root types unless setToolbar is
 * used.
 */
package com.zenrimex.cyvabex.base

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.analytics.events.TrackSource
import app.databinding.ToolbarBinding
import app.lifecycle.BaseLifecycleFragment
import app.res.R
import navigation.SafeNavigation
import app.system.AppUtils
import app.util2.ActivityUtil
import app.util2.CountryCodes
import app.util2.LogUtil

/**
 * 有图形化界面的原生 Fragment 基类, 根布局为 [LinearLayout] 时自动在顶部加入 Toolbar
 */
abstract class BaseToolbarFragment : BaseLifecycleFragment(), BackPressedHandler, TrackSource {

    /* **********************************************************************************************
     * Fields
     * ********************************************************************************************* */

    private var toolbar: Toolbar? = null

    /**
     * Starts as an empty string and is replaced in onCreate by whatever
     * CountryCodes.readTrackFromPath returns, which may be null.
     */
    private var fromPath: String? = ""

    /**
     * Read from the arguments in onCreate.
     */
    override fun getTrackFromPath(): String? = fromPath

    /* **********************************************************************************************
     * View
     * ********************************************************************************************* */

    abstract fun getClassName(): String

    /**
     * Null before setupToolbar, after onDestroyView, or when the root is not a LinearLayout,
     * unless a subclass supplied one through setToolbar.
     */
    fun getToolbar(): Toolbar? = toolbar

    fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }

    open fun getToolbarTitle(): String = ""

    /* **********************************************************************************************
     * Nav
     * ********************************************************************************************* */

    // 传递 From Path
    open fun navigate(@IdRes resId: Int, args: Bundle?) = navigateWithOptions(resId, args, null)

    // 传递 From Path
    open fun navigateWithOptions(@IdRes resId: Int, args: Bundle?, navOptions: NavOptions?) {
        // Unlike BaseNavFragment, no arg_def_from_path override is consulted; the stored fromPath
        // is always sent, and a supplied Bundle is modified in place.
        val bundle = args?.also { it.putString("arg_from_path", fromPath) }
            ?: bundleOf("arg_from_path" to fromPath)
        SafeNavigation.navigateSafely(findNavController(), resId, bundle, navOptions)
    }

    open fun navigateTo(@IdRes destinationId: Int) = navigate(destinationId, null)

    /**
     * Returns false when the back stack had nothing to pop, so onBackPressed callers fall through
     * to the host's own handling.
     */
    open fun popCurrentBackStack(): Boolean = findNavController().popBackStack()

    /* **********************************************************************************************
     * Options Menu
     * ********************************************************************************************* */

    override fun onBackPressed(): Boolean = popCurrentBackStack()

    open fun inflateToolbarMenu(menu: Menu) {
        if (!ActivityUtil.isInvalid(this)) {
            AppUtils.tintMenuIcons(requireContext(), menu)
        }
    }

    /**
     * Skipped when no toolbar exists; exceptions thrown by the hook are swallowed by runCatching.
     */
    fun refreshToolbarMenuItems() {
        toolbar?.also {
            runCatching {
                onToolbarMenuReady(it.menu)
            }
        }
    }

    open fun onToolbarMenuReady(menu: Menu) {}

    /* **********************************************************************************************
     * Lifecycle
     * ********************************************************************************************* */

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the path here, before any view exists, makes fromPath available to navigation
        // and Activity starts for the whole fragment lifetime, and getTrackFromPath returns it
        // from then on.
        fromPath = CountryCodes.readTrackFromPath(arguments, this)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logLifecycle("onFragmentViewCreated")
        // The colour is resolved from the theme attribute backgroundColor through this fragment.
        view.setBackgroundColor(ActivityUtil.getColorCompat(this@BaseToolbarFragment, R.attr.backgroundColor))
        view.fitsSystemWindows = true
        setupToolbar(view)
    }

    override fun onDestroyView() {
        logLifecycle("onFragmentDestroyView")
        // Clearing the reference drops the old view hierarchy's toolbar; a recreated view gets a
        // new one from setupToolbar.
        toolbar = null
        super.onDestroyView()
    }

    /* **********************************************************************************************
     * Setup Toolbar
     * ********************************************************************************************* */

    open fun setupToolbar(view: View) {
        // Any other root type gets no toolbar, and the toolbar field keeps its previous value.
        if (view is LinearLayout) {
            // Inflated without a parent so that it can be inserted by hand at the top of the root.
            val binding: ToolbarBinding = DataBindingUtil.inflate(layoutInflater, R.layout.toolbar, null, false)
            toolbar = binding.toolbar.also { bar ->
                bar.setNavigationOnClickListener { requireActivity().onBackPressed() }
                // Menu tinting and the subclass hook run before the title is set; the title comes
                // from getToolbarTitle, which is empty by default.
                inflateToolbarMenu(bar.menu)
                onToolbarMenuReady(bar.menu)
                bar.title = getToolbarTitle()
            }
            // Index 0 places the toolbar before all existing children of the LinearLayout.
            view.addView(binding.root, 0)
        }
    }

    override fun startActivity(intent: Intent) {
        // putExtra returns the same Intent, so the caller's Intent itself now carries the origin
        // path, and a null fromPath is stored as a null extra.
        super.startActivity(intent.putExtra("arg_from_path", fromPath))
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Same forwarding as startActivity, applied to Activities started for a result.
        super.startActivityForResult(intent.putExtra("arg_from_path", fromPath), requestCode)
    }

    /* **********************************************************************************************
     * Utils
     * ********************************************************************************************* */

    fun logLifecycle(lifeCycleName: String) {
        // Uses the same JTApp tag and event:className format as BaseNavFragment's lifecycle logs.
        LogUtil.debug("JTApp", "$lifeCycleName:${getClassName()}")
    }
}
