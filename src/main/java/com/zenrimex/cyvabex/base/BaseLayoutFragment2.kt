/*
 * A base for layout-backed fragments that puts every Fragmentation navigation call (start, pop,
 * popTo, results, show/hide, animators, soft input) through a single SupportFragmentDelegate and
 * forwards each lifecycle callback to that delegate. Subclasses provide a toolbar, a log name and
 * a keyboard flag; the final onViewCreated calls the subclass view hook, then attaches the
 * debounced home-up listener and runs the menu create and prepare hooks in that order. The
 * fragment's own homeUpPressedTime holds the last accepted home-up click, read and written only by
 * the companion's handleHomeUpClick.
 */
package com.zenrimex.cyvabex.base

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.animation.Animation
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import me.yokeyword.fragmentation.ExtraTransaction
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate
import me.yokeyword.fragmentation.SupportHelper
import me.yokeyword.fragmentation.anim.FragmentAnimator
import app.system.AppUtils
import app.util2.ActivityUtil
import app.util2.LogUtil

/**
 * layoutId is passed unchanged to BaseLayoutFragment's constructor.
 */
abstract class BaseLayoutFragment2(@LayoutRes layoutId: Int) : BaseLayoutFragment(layoutId), FragmentNavigator {

    /**
     * One delegate per instance; all navigation, visibility and lifecycle forwarding share it, and
     * getSupportDelegate returns this same object.
     */
    private val mDelegate = SupportFragmentDelegate(this)

    /**
     * Milliseconds from elapsedRealtime of the last home-up click that was acted on; 0 until then.
     */
    private var homeUpPressedTime = 0L

    /**
     * Null here skips the navigation listener and both menu hooks in onViewCreated, and makes
     * invalidateOptionsMenuSupport do nothing.
     */
    abstract fun getSupportToolbar(): Toolbar?

    open fun onCreateOptionsMenuSupport(menu: Menu) {
        // Icons are tinted only while the host activity is not finishing; requireContext throws if
        // the fragment is detached.
        if (!ActivityUtil.isActivityFinishing(this)) {
            AppUtils.tintMenuIcons(requireContext(), menu)
        }
    }

    /**
     * Called right after the create hook when the view is built and on each
     * invalidateOptionsMenuSupport; empty by default.
     */
    open fun onPrepareOptionsMenuSupport(menu: Menu) {}

    open fun onHomeUpPressedSupport() {
        // Falls back to the activity's back handling; when detached, activity is null and nothing
        // happens.
        activity?.onBackPressed()
    }

    abstract fun getClassName(): String

    /**
     * [getClassName], [getTopFragment] and [getTopChildFragment] as the properties that Kotlin
     * callers read.
     */
    val className: String
        /**
         * The JvmName avoids a JVM signature clash: the default getter name would be
         * getClassName(), the same as the abstract method.
         */
        @JvmName("className") get() = getClassName()

    val topFragment: ISupportFragment?
        @JvmName("topFragment") get() = getTopFragment()

    val topChildFragment: ISupportFragment?
        @JvmName("topChildFragment") get() = getTopChildFragment()

    /**
     * True makes onSupportInvisible hide the soft keyboard every time the fragment leaves view.
     */
    abstract fun getSupportHideSoftInput(): Boolean

    /**
     * Subclasses set up their view here because onViewCreated is final; it runs before the toolbar
     * is read.
     */
    open fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {}

    /**
     * Back presses always pop this fragment and count as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * 刷新Menu
     */
    fun invalidateOptionsMenuSupport() {
        // Only the prepare hook runs again, not the tinting create hook; a Throwable from it is
        // dropped and the menu keeps whatever changes were made before it.
        getSupportToolbar()?.let {
            try {
                onPrepareOptionsMenuSupport(it.menu)
            } catch (e: Throwable) {
                // ignore
            }
        }
    }

    private fun logLifecycle(msg: String) {
        LogUtil.d("JTApp", "$msg:${getClassName()}")
    }

    override fun start(toFragment: ISupportFragment) {
        // STANDARD launch mode, via the overload that calls the delegate.
        start(toFragment, ISupportFragment.STANDARD)
    }

    open fun startForResult(toFragment: ISupportFragment, requestCode: Int) {
        mDelegate.startForResult(toFragment, requestCode)
    }

    /**
     * 用于接收startForResult时，上个Fragment回传的数据
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        mDelegate.onFragmentResult(requestCode, resultCode, data)
    }

    open fun setFragmentResult(resultCode: Int, data: Bundle?) {
        mDelegate.setFragmentResult(resultCode, data)
    }

    override fun onNewBundle(args: Bundle?) {
        mDelegate.onNewBundle(args)
    }

    override fun putNewBundle(newBundle: Bundle?) {
        mDelegate.putNewBundle(newBundle)
    }

    /**
     * 栈内出栈fragment
     * @param targetFragmentClass 目标fragment
     * @param includeTargetFragment  是否包含目标fragment
     */
    override fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment)
    }

    /**
     * @see #popTo()
     */
    open fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean, afterPopTransactionRunnable: Runnable?) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable)
    }

    /**
     * @see .popTo
     *
     * @param popAnim 用于定制pop时的动画
     */
    override fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean, afterPopTransactionRunnable: Runnable?, popAnim: Int) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim)
    }

    /**
     * 获取栈内的fragment对象
     */
    override fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? {
        // Looks among this fragment's siblings in its own fragment manager, while
        // findChildFragment looks in the child manager.
        return SupportHelper.findFragment(fragmentManager, fragmentClass)
    }

    /**
     * 获取子栈内的fragment对象
     */
    open fun <T : ISupportFragment> findChildFragment(fragmentClass: Class<T>): T? {
        return SupportHelper.findFragment(childFragmentManager, fragmentClass)
    }

    /**
     * 隐藏软键盘
     */
    open fun hideSoftInput() {
        mDelegate.hideSoftInput()
    }

    /**
     * 显示软键盘
     */
    open fun showSoftInput(view: View) {
        mDelegate.showSoftInput(view)
    }

    /**
     * 获取设置的全局动画
     */
    override fun getFragmentAnimator(): FragmentAnimator {
        // Reads the delegate's fragmentAnimator property, that is, its getter.
        return mDelegate.fragmentAnimator
    }

    open fun post(runnable: Runnable) {
        mDelegate.post(runnable)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        mDelegate.onEnterAnimationEnd(savedInstanceState)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        mDelegate.onLazyInitView(savedInstanceState)
    }

    open fun setFragmentAnimator(fragmentAnimator: FragmentAnimator?) {
        mDelegate.setFragmentAnimator(fragmentAnimator)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.onCreateFragmentAnimator()
    }

    /**
     * Set whether the fragment is visible or invisible. Refer to Google SDK.
     *
     * @param isVisibleToUser 是否可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The delegate is told after the framework has stored the new hint.
        mDelegate.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * 得到同级栈顶Fragment
     */
    open fun getTopFragment(): ISupportFragment? {
        return SupportHelper.getTopFragment(fragmentManager)
    }

    /**
     * 获取子栈栈顶Fragment
     */
    open fun getTopChildFragment(): ISupportFragment? {
        return SupportHelper.getTopFragment(childFragmentManager)
    }

    override fun getPreFragment(): ISupportFragment? {
        return SupportHelper.getPreFragment(this)
    }

    /**
     * 加载根fragment, 即Activity内的第一个fragment 或 Fragment内的第一个子fragment
     */
    open fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        mDelegate.loadRootFragment(containerId, toFragment)
    }

    open fun loadRootFragment(containerId: Int, toFragment: ISupportFragment, addToBack: Boolean, allowAnim: Boolean) {
        mDelegate.loadRootFragment(containerId, toFragment, addToBack, allowAnim)
    }

    /**
     * show一个Fragment,hide一个Fragment
     */
    open fun showHideFragment(showFragment: ISupportFragment, hideFragment: ISupportFragment) {
        mDelegate.showHideFragment(showFragment, hideFragment)
    }

    /**
     * show一个Fragment,hide其他同栈所有Fragment
     *
     * @param showFragment 需要show的Fragment
     */
    open fun showHideFragment(showFragment: ISupportFragment) {
        mDelegate.showHideFragment(showFragment)
    }

    override fun extraTransaction(): ExtraTransaction {
        return mDelegate.extraTransaction()
    }

    /**
     * 出栈到目标fragment
     *
     * @param targetFragmentClass   目标fragment
     * @param includeTargetFragment 是否包含该fragment
     */
    open fun popToChild(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment)
    }

    open fun popToChild(targetFragmentClass: Class<*>, includeTargetFragment: Boolean, afterPopTransactionRunnable: Runnable?) {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable)
    }

    open fun popToChild(targetFragmentClass: Class<*>, includeTargetFragment: Boolean, afterPopTransactionRunnable: Runnable?, popAnim: Int) {
        mDelegate.popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim)
    }

    override fun pop() {
        mDelegate.pop()
    }

    /**
     * 出栈
     */
    open fun popChild() {
        mDelegate.popChild()
    }

    override fun getSupportDelegate(): SupportFragmentDelegate {
        return mDelegate
    }

    override fun start(toFragment: ISupportFragment, launchMode: Int) {
        mDelegate.start(toFragment, launchMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop, not onResume and onPause, drive the delegate's resume and pause.
        mDelegate.onResume()
    }

    override fun onStop() {
        super.onStop()
        mDelegate.onPause()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return mDelegate.onCreateAnimation(transit, enter, nextAnim)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sequence: framework setup, log line, subclass hook, then toolbar wiring if
        // getSupportToolbar returns a toolbar at this point.
        logLifecycle("onFragmentViewCreated")
        onViewCreatedSupport(view, savedInstanceState)
        getSupportToolbar()?.run {
            // Clicks go through handleHomeUpClick so that a second click within one second is
            // ignored.
            setNavigationOnClickListener { handleHomeUpClick(this@BaseLayoutFragment2) }
            onCreateOptionsMenuSupport(menu)
            onPrepareOptionsMenuSupport(menu)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mDelegate.onActivityCreated(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mDelegate.onSaveInstanceState(outState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mDelegate.onHiddenChanged(hidden)
    }

    override fun onDestroyView() {
        // Delegate cleanup and the log happen before the framework's view teardown.
        mDelegate.onDestroyView()
        logLifecycle("onFragmentDestroyView")
        super.onDestroyView()
    }

    override fun onDestroy() {
        mDelegate.onDestroy()
        super.onDestroy()
    }

    override fun isSupportVisible(): Boolean {
        return mDelegate.isSupportVisible
    }

    override fun onSupportVisible() {
        mDelegate.onSupportVisible()
        logLifecycle("onFragmentSupportVisible")
    }

    override fun onSupportInvisible() {
        mDelegate.onSupportInvisible()
        logLifecycle("onFragmentSupportInvisible")
        // Runs after the delegate update and the log, and only when the subclass asks for it.
        if (getSupportHideSoftInput()) {
            hideSoftInput()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mDelegate.onAttach()
    }

    /**
     * Both framework menu callbacks only call super and are final, so menus are driven by the
     * toolbar hooks.
     */
    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    final override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    companion object {

        // 忽略 1 秒内的重复点击
        private fun handleHomeUpClick(vf: BaseLayoutFragment2) {
            val time = SystemClock.elapsedRealtime()
            // Example: previous accepted click at 8000 ms; a click at 8400 gives 400, under 1000,
            // and returns; a click at 9100 gives 1100 and proceeds.
            if (time - vf.homeUpPressedTime < 1000L) return
            vf.onHomeUpPressedSupport()
            // The new time is taken after the handler finishes, so the one-second window starts
            // from that moment.
            vf.homeUpPressedTime = SystemClock.elapsedRealtime()
        }
    }


    open fun replaceFragment(toFragment: ISupportFragment, addToBack: Boolean) {
        mDelegate.replaceFragment(toFragment, addToBack)
    }

    open fun startWithPop(toFragment: ISupportFragment) {
        mDelegate.startWithPop(toFragment)
    }

    override fun startWithPopTo(toFragment: ISupportFragment, targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        mDelegate.startWithPopTo(toFragment, targetFragmentClass, includeTargetFragment)
    }

    open fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment) {
        // toFragments is spread into the delegate's vararg parameter.
        mDelegate.loadMultipleRootFragment(containerId, showPosition, *toFragments)
    }

}
