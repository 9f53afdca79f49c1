/*
 * Embeds its own NavHostFragment from the base_nav_host layout, so a whole navigation graph lives
 * inside one hosting fragment. When its view is created, it inflates the subclass's graph and can
 * override the start destination. It then starts the graph with this fragment's arguments and
 * registers the inner controller on its own view. Fragment results go to the inner host's primary
 * navigation fragment when it implements FragmentResultListener. Back presses go to that fragment
 * when it implements BackPressedHandler. This host shows no toolbar and does not hide the soft
 * input.
 */
package com.zenrimex.cyvabex.base

import android.os.Bundle
import android.view.View
import androidx.annotation.NavigationRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.res.R

/**
 * ## SupportFragment -> NavHostFragment 的转换 Fragment
 */
abstract class BaseNavHostFragment : BaseLayoutFragment2(R.layout.base_nav_host) {

    /* **********************************************************************************************
     * Overrides
     * ********************************************************************************************* */

    @NavigationRes
    abstract fun getNavGraphResId(): Int

    /**
     * Zero keeps the graph's own start destination; any other id replaces it before the graph is
     * set.
     */
    open fun getStartDestination(): Int = 0

    /* **********************************************************************************************
     * Inflate
     * ********************************************************************************************* */

    final override fun getSupportToolbar(): Toolbar? = null

    final override fun getSupportHideSoftInput(): Boolean = false

    /* **********************************************************************************************
     * Nav
     * ********************************************************************************************* */

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        // navController finds nav_host_fragment in the child manager and casts it to
        // NavHostFragment; it must exist by now, otherwise the cast throws.
        val navGraph = navController.navInflater.inflate(getNavGraphResId())
        getStartDestination().takeIf { it != 0 }?.let { navGraph.setStartDestination(it) }
        // This host fragment's arguments become the arguments of the graph's start destination.
        navController.setGraph(navGraph, arguments)
        // The host's own view holds the controller too, so findNavController() on this host finds it.
        Navigation.setViewNavController(view, navController)
        // super runs only after the graph is set and the controller registered, so base-class work
        // there already sees a live controller.
        super.onViewCreatedSupport(view, savedInstanceState)
    }

    fun findPrimaryNavFragment(): Fragment? {
        return childFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment
    }

    /* **********************************************************************************************
     * Fragment
     * ********************************************************************************************* */

    interface FragmentResultListener {
        /**
         * requestCode, resultCode and data pass through unchanged from this host's own
         * onFragmentResult.
         */
        fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?)
    }

    /**
     * 将结果继续转发给实现了 [FragmentResultListener] 的当前导航 Fragment
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        val navFragment = findPrimaryNavFragment()
        // Super handling always runs first; the result reaches the current destination only when
        // that destination implements the listener, and otherwise stops at this host.
        if (navFragment != null && navFragment is FragmentResultListener) {
            navFragment.onFragmentResult(requestCode, resultCode, data)
        }
    }

    /* **********************************************************************************************
     * Fragmentation: Utils
     * ********************************************************************************************* */

    val navController: NavController get() = (childFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /* **********************************************************************************************
     * Fragmentation: Back Press
     * ********************************************************************************************* */

    override fun onBackPressedSupport(): Boolean {
        val navFragment = findPrimaryNavFragment()
        if (navFragment is BackPressedHandler) {
            // true ends handling at the destination; otherwise the base class's own result is
            // returned.
            if (navFragment.onBackPressed()) return true
        }
        return super.onBackPressedSupport()
    }
}
