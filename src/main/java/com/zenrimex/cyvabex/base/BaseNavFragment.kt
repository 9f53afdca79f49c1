/*
 * Base for Navigation destination fragments that carry an optional Toolbar supplied by the
 * subclass. Every navigation call funnels into navigateWithOptions, which stamps an origin path
 * into the arguments under arg_from_path and delegates to SafeNavigation. onViewCreated is final:
 * it logs, calls the onViewReady hook, then wires the toolbar's navigation icon to the Activity's
 * back handling and fills its menu. Back presses delivered through BackPressedHandler pop this
 * fragment's NavController back stack.
 */
package com.zenrimex.cyvabex.base

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import navigation.SafeNavigation
import app.system.AppUtils
import app.util2.ActivityUtil
import app.util2.LogUtil

/**
 * 基于 Navigation 导航且带有可选 Toolbar 的 Fragment 基类
 */
abstract class BaseNavFragment(@LayoutRes layoutId: Int) : BaseLayoutFragment(layoutId), BackPressedHandler {

    /* **********************************************************************************************
     * Views
     * ********************************************************************************************* */

    abstract fun getToolbar(): Toolbar?

    /* **********************************************************************************************
     * Nav
     * ********************************************************************************************* */

    open fun onViewReady(view: View, savedInstanceState: Bundle?) {}

    // 传递 From Path
    open fun navigate(@IdRes resId: Int, args: Bundle? = null) = navigateWithOptions(resId, args, null)

    fun navigateWithArgs(@IdRes resId: Int, args: Bundle?) = navigate(resId, args)

    // 传递 From Path, 优先使用 args 中的 arg_def_from_path
    open fun navigateWithOptions(@IdRes resId: Int, args: Bundle?, navOptions: NavOptions?) {
        // An explicit arg_def_from_path in args wins over the inherited trackFromPath; for
        // example, args holding arg_def_from_path "a" send "a" even when trackFromPath is "b", and
        // null args always send trackFromPath.
        val fromPath = args?.getString("arg_def_from_path") ?: trackFromPath
        // A supplied Bundle is modified in place, so the caller's args object also gains
        // arg_from_path; only null args get a fresh bundle.
        val bundle = args?.also { it.putString("arg_from_path", fromPath) }
            ?: bundleOf("arg_from_path" to fromPath)
        SafeNavigation.navigateSafely(findNavController(), resId, bundle, navOptions)
    }

    open fun navigateTo(@IdRes destinationId: Int) = navigate(destinationId, null)

    /**
     * Pops down to destinationId but keeps it on the stack; the Boolean comes straight from
     * NavController and is false when nothing was popped.
     */
    open fun popBackStackTo(destinationId: Int): Boolean = popBackStackWithInclusive(destinationId, false)

    open fun popBackStackWithInclusive(destinationId: Int, inclusive: Boolean): Boolean = findNavController().popBackStack(destinationId, inclusive)

    /**
     * This returns false when nothing was popped. Back presses routed through onBackPressed then
     * fall through to the host.
     */
    open fun popCurrentBackStack(): Boolean = findNavController().popBackStack()

    /* **********************************************************************************************
     * Options Menu
     * ********************************************************************************************* */

    override fun onBackPressed(): Boolean = popCurrentBackStack()

    open fun inflateToolbarMenu(menu: Menu) {
        // Icons are tinted only while ActivityUtil.isInvalid reports the fragment usable, because
        // tinting calls requireContext, which throws once the fragment is detached.
        if (!ActivityUtil.isInvalid(this)) {
            AppUtils.tintMenuIcons(requireContext(), menu)
        }
    }

    fun refreshToolbarMenu() {
        // Does nothing while getToolbar returns null; any exception thrown by the hook is
        // swallowed by runCatching and never reaches the caller.
        getToolbar()?.also {
            runCatching {
                onToolbarMenuReady(it.menu)
            }
        }
    }

    open fun onToolbarMenuReady(menu: Menu) {}

    /* **********************************************************************************************
     * Lifecycle
     * ********************************************************************************************* */

    override fun onDestroyView() {
        logLifecycle("onFragmentDestroyView")
        super.onDestroyView()
    }

    /**
     * Final, so this order holds for every subclass: onViewReady runs before getToolbar is read,
     * so a toolbar that becomes available during onViewReady is the one wired below.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logLifecycle("onFragmentViewCreated")
        onViewReady(view, savedInstanceState)
        // The navigation icon calls the Activity's back handling, which in turn can reach
        // onBackPressed.
        getToolbar()?.also { toolbar ->
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
            // Tinting runs before onToolbarMenuReady, the same hook refreshToolbarMenu calls again
            // later.
            inflateToolbarMenu(toolbar.menu)
            onToolbarMenuReady(toolbar.menu)
        }
    }

    /* **********************************************************************************************
     * Options Menu
     * ********************************************************************************************* */

    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = super.onCreateOptionsMenu(menu, inflater)

    final override fun onPrepareOptionsMenu(menu: Menu) = super.onPrepareOptionsMenu(menu)

    /* **********************************************************************************************
     * Utils
     * ********************************************************************************************* */

    fun logLifecycle(lifeCycleName: String) {
        // Each line is tagged JTApp and reads event:className, for example onFragmentViewCreated
        // followed by the subclass's getClassName value.
        LogUtil.debug("JTApp", "$lifeCycleName:${getClassName()}")
    }

    /**
     * Used by logLifecycle for the lifecycle log lines.
     */
    abstract fun getClassName(): String
}
