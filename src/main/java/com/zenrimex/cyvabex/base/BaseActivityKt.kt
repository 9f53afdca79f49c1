package com.zenrimex.cyvabex.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import app.system.AppUtils
import com.zenrimex.cyvabex.common.BaseActionBarActivity

/**
 * Base of the activities that bind their layout to [T]. Once the theme is ready, the start runs
 * in this order, and either check can stop it by returning false (after finishing or handing
 * off): [onCreateSplash], [onInitCheck], then the layout is bound, the title set up, and
 * [initView], [onCreateSupport] and [loadRootFragment] run.
 *
 * Subclasses name their hooks in several ways; each name falls back to the next one, so
 * whichever one a subclass overrides is used.
 */
abstract class BaseActivityKt<T : ViewDataBinding> : BaseActionBarActivity() {

    /**
     * Set when the layout is bound, before [initView].
     */
    lateinit var binding: T

    /* **********************************************************************************************
     * Start
     * ********************************************************************************************* */

    override fun onThemeReady(savedInstanceState: Bundle?) {
        super.onThemeReady(savedInstanceState)
        if (!onCreateSplash(savedInstanceState)) return
        if (!onInitCheck(savedInstanceState)) return
        val layoutId = getLayoutId()
        if (layoutId != 0) {
            // The content view is set even when no binding class maps the layout.
            val bound: T? = DataBindingUtil.setContentView(this, layoutId)
            if (bound != null) {
                binding = bound
                bound.lifecycleOwner = this
            }
        }
        AppUtils.setupToolbarTitle(this, getTitleText())
        getSubtitle()?.let { supportActionBar?.subtitle = it }
        initView(savedInstanceState)
        onCreateSupport(savedInstanceState)
        loadRootFragment(savedInstanceState)
    }

    /**
     * First hook of the start, before the layout. Return false to stop the start.
     */
    open fun onCreateSplash(savedInstanceState: Bundle?): Boolean = true

    /**
     * Checks that the activity may show, e.g. that a user is signed in. Return false to stop the
     * start.
     */
    open fun onInitCheck(savedInstanceState: Bundle?): Boolean = true

    open fun initView(savedInstanceState: Bundle?) = initViews(savedInstanceState)

    open fun initViews(savedInstanceState: Bundle?) = initContent(savedInstanceState)

    open fun initContent(savedInstanceState: Bundle?) = onCreateContent(savedInstanceState)

    open fun onCreateContent(savedInstanceState: Bundle?) = onViewCreated(savedInstanceState)

    open fun onViewCreated(savedInstanceState: Bundle?) {}

    /**
     * Runs after [initView]; support activities set up their fragments here.
     */
    open fun onCreateSupport(savedInstanceState: Bundle?) {}

    open fun loadRootFragment(savedInstanceState: Bundle?) {}

    /* **********************************************************************************************
     * Layout, title and name
     * ********************************************************************************************* */

    /**
     * 0 sets no content view.
     */
    @LayoutRes
    open fun getLayoutId(): Int = getContentLayoutId()

    @LayoutRes
    open fun getContentLayoutId(): Int = getLayoutResId()

    @LayoutRes
    open fun getLayoutResId(): Int = getContainerId()

    @LayoutRes
    open fun getContainerId(): Int = 0

    open fun getTitleText(): String = getToolbarTitle()

    open fun getToolbarTitle(): String = getActionBarTitle()

    open fun getActionBarTitle(): String = getPageTitle()

    open fun getPageTitle(): String = ""

    open fun getSubtitle(): String? = null

    override fun getLogTag(): String = getPageName()

    open fun getPageName(): String = getClassName()

    open fun getClassName(): String = getActivityName()

    open fun getActivityName(): String = javaClass.simpleName

    /* **********************************************************************************************
     * Utils
     * ********************************************************************************************* */

    fun log(message: String) = logMessage(message)

    /**
     * True while the activity is resumed.
     */
    fun isActive(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * The default back handling, for subclasses that replace [onBackPressed].
     */
    open fun handleBackPressed() {
        super.onBackPressed()
    }
}
