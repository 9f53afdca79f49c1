/*
 * Plugs the Fragmentation library into BaseActivityKt by delegating ISupportActivity work to one
 * SupportActivityDelegate created with the activity. Lifecycle overrides call the delegate in a
 * fixed order around super. Touch events and back presses go to the delegate first. Fragment
 * lookups use SupportHelper on supportFragmentManager. Several methods are aliases for the same
 * delegate calls, and the start-up hook loadRootFragment(Bundle?) forwards to onSetup, which
 * subclasses override.
 */
package com.zenrimex.cyvabex.base

import android.os.Bundle
import android.view.MotionEvent
import androidx.databinding.ViewDataBinding
import me.yokeyword.fragmentation.ISupportActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportActivityDelegate
import me.yokeyword.fragmentation.SupportHelper
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * 用于基于 Fragmentation 进行 Fragment 管理的 Activity
 */
abstract class BaseSupportActivity<T : ViewDataBinding> : BaseActivityKt<T>(), ISupportActivity {

    /* **********************************************************************************************
     * Fields: Fragmentation
     * ********************************************************************************************* */

    @JvmField
    val supportDelegate = SupportActivityDelegate(this)

    override fun getSupportDelegate(): SupportActivityDelegate {
        return supportDelegate
    }

    /* **********************************************************************************************
     * Fragmentation: Delegate
     * ********************************************************************************************* */

    open fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        supportDelegate.loadRootFragment(containerId, toFragment)
    }

    /** The same as [loadRootFragment], under the name some support activities call. */
    fun setRootFragment(containerId: Int, toFragment: ISupportFragment) = loadRootFragment(containerId, toFragment)

    /** The root-fragment hook ([loadRootFragment] of the start) under the name some support activities override. */
    open fun onSetup(savedInstanceState: Bundle?) {}

    /**
     * Subclasses put their first-fragment setup in onSetup rather than here; the default onSetup
     * does nothing.
     */
    override fun loadRootFragment(savedInstanceState: Bundle?) = onSetup(savedInstanceState)

    open fun popToFragment(targetFragmentClass: Class<*>, includeSelf: Boolean) {
        // The target is identified by class; includeSelf=true pops the target as well.
        supportDelegate.popTo(targetFragmentClass, includeSelf)
    }

    open fun popToAndStartFragment(
        targetFragmentClass: Class<*>,
        includeSelf: Boolean,
        afterPopTransaction: Runnable?,
        flags: Int
    ) {
        supportDelegate.popToAndStart(targetFragmentClass, includeSelf, afterPopTransaction, flags)
    }

    /* **********************************************************************************************
     * Fragmentation: Fragment Animator
     * ********************************************************************************************* */

    open fun setFragmentAnimator(fragmentAnimator: FragmentAnimator) {
        supportDelegate.setFragmentAnimator(fragmentAnimator)
    }

    override fun getFragmentAnimator(): FragmentAnimator = supportDelegate.getFragmentAnimator()

    override fun onCreateFragmentAnimator(): FragmentAnimator =
        supportDelegate.onCreateFragmentAnimator()

    /* **********************************************************************************************
     * Fragmentation: Event Dispatch
     * ********************************************************************************************* */

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the delegate reports the touch handled, true is returned and the event never
        // reaches the view hierarchy.
        if (supportDelegate.dispatchTouch(ev)) {
            return true
        }
        var result = false
        // Only IllegalArgumentException is caught here; any other exception from dispatch still
        // propagates.
        try {
            result = super.dispatchTouchEvent(ev)
        } catch (ignore: IllegalArgumentException) {
            // 分发过程中抛出的 IllegalArgumentException 视为未消费
        }
        return result
    }

    /* **********************************************************************************************
     * Fragmentation: Activity Lifecycle
     * ********************************************************************************************* */

    override fun onCreateSupport(savedInstanceState: Bundle?) {
        // The delegate is set up before super, so its state exists by the time BaseActivityKt's
        // onCreateSupport runs.
        supportDelegate.onCreateSupport(savedInstanceState)
        super.onCreateSupport(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Here the delegate runs after super, the reverse of the onCreate order.
        supportDelegate.onPostCreateSupport(savedInstanceState)
    }

    override fun onDestroy() {
        // The delegate is torn down before super.onDestroy, mirroring its creation before super in
        // onCreateSupport.
        supportDelegate.onDestroySupport()
        super.onDestroy()
    }

    /* **********************************************************************************************
     * Fragmentation: Back Press
     * ********************************************************************************************* */

    override fun onBackPressed() {
        // super.onBackPressed is never called here, so all back handling, including leaving the
        // activity, rests with the delegate.
        supportDelegate.onBackPressed()
    }

    override fun onBackPressedSupport() {
        supportDelegate.onBackPressedSupport()
    }

    /* **********************************************************************************************
     * Fragmentation: Utils
     * ********************************************************************************************* */

    open fun <F : ISupportFragment> findFragment(fragmentClass: Class<F>): F? =
        SupportHelper.findFragment(supportFragmentManager, fragmentClass)

    open fun getTopFragment(): ISupportFragment? = SupportHelper.getTopFragment(supportFragmentManager)

    /** [getTopFragment], [findFragment] and [loadRootFragment] under the names the sign-up host calls. */
    fun getTopSupportFragment(): ISupportFragment? = getTopFragment()

    fun <F : ISupportFragment> findSupportFragment(fragmentClass: Class<F>): F? = findFragment(fragmentClass)

    fun loadRootSupportFragment(containerId: Int, toFragment: ISupportFragment) = loadRootFragment(containerId, toFragment)

    /**
     * [getTopFragment] as the property that Kotlin callers read.
     */
    val topFragment: ISupportFragment?
        @JvmName("topFragment") get() = getTopFragment()
}
