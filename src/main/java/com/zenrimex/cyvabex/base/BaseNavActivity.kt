/*
 * Hosts a Navigation graph inside the NavHostFragment with id nav_host_fragment and forwards back
 * presses to the fragment currently shown there. loadRootFragment inflates the graph named by
 * getNavGraphResId. It can replace the graph's start destination with getStartDestination. It then
 * installs the graph with the Activity's intent extras as start arguments. A back press goes first
 * to the host's primary navigation fragment if that fragment implements BackPressedHandler, and
 * reaches the default Activity handling only when that fragment declines.
 */
package com.zenrimex.cyvabex.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.annotation.NavigationRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.databinding.NavBinding
import app.res.R

/**
 * 常规的基于 Navigation 统一管理页面的 Activity
 */
abstract class BaseNavActivity : BaseActivityKt<NavBinding>() {

    /* **********************************************************************************************
     * Abstracts
     * ********************************************************************************************* */

    /**
     * 返回 navigation 图表文件的资源 ID
     */
    @NavigationRes
    abstract fun getNavGraphResId(): Int

    /* **********************************************************************************************
     * Implements
     * ********************************************************************************************* */

    override fun loadRootFragment(savedInstanceState: Bundle?) {
        super.loadRootFragment(savedInstanceState)

        // The graph is inflated through the controller of the nav_host_fragment fragment, so that
        // fragment must already exist here; getNavController casts it to NavHostFragment and
        // throws if it is missing or of another type.
        val navGraph = getNavController().navInflater.inflate(getNavGraphResId())
        // Zero means no override, so the start destination declared in the graph file stays; any
        // non-zero id returned by a subclass replaces it before the graph is set.
        getStartDestination().takeIf { it != 0 }?.let { navGraph.setStartDestination(it) }
        val intentExtras = getIntentExtras()
        // The start destination receives intentExtras as its arguments; when the Activity was
        // started without extras it gets no arguments.
        getNavController().setGraph(navGraph, intentExtras)
    }

    /* **********************************************************************************************
     * Overrides
     * ********************************************************************************************* */

    @LayoutRes
    override fun getContentLayoutId(): Int = R.layout.nav

    /**
     * Final and empty, so no subclass of this Activity can supply a toolbar title.
     */
    final override fun getToolbarTitle(): String = ""

    override fun onBackPressed() {
        val navFragment = findPrimaryNavFragment()
        if (navFragment is BackPressedHandler) {
            // A true result means the fragment consumed the press, so the Activity skips its
            // default back handling.
            if (navFragment.onBackPressed()) return
        }
        super.onBackPressed()
    }

    /* **********************************************************************************************
     * Nav
     * ********************************************************************************************* */

    fun findPrimaryNavFragment(): Fragment? {
        // The primary navigation fragment of the host's child manager is the destination currently
        // shown; this returns null when the host or a current destination is absent.
        return supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment
    }

    /* **********************************************************************************************
     * Utils
     * ********************************************************************************************* */
    open fun getStartDestination(): Int {
        return 0
    }

    fun getIntentExtras(): Bundle? = intent.extras

    fun getNavController(): NavController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
}
