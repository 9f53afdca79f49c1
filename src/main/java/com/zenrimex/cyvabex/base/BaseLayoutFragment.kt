/*
 * Gives layout-driven fragments a base on top of BaseTrackFragment. The layout id goes to the
 * parent constructor. getLayoutId and onOptionsItemSelected are final, so subclasses cannot change
 * them. A static helper reports whether the hosting activity is outside the two auth-flow
 * activities.
 */
package com.zenrimex.cyvabex.base

import android.view.MenuItem
import androidx.annotation.LayoutRes
import com.zenrimex.cyvabex.ui.login.JTLoginSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity

abstract class BaseLayoutFragment(@LayoutRes layoutId: Int) : BaseTrackFragment(layoutId) {

    /**
     * Final and fixed at 0, so no subclass can supply a layout id through this method.
     */
    final override fun getLayoutId(): Int = 0

    /* **********************************************************************************************
     * Options Menu
     * ********************************************************************************************* */

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /* **********************************************************************************************
     * Helpers
     * ********************************************************************************************* */

    companion object {
        /**
         * 当前 Activity 既不是 [JTSignUpSupportActivity] 也不是 [JTLoginSupportActivity] 时返回 true
         */
        fun isNotAuthPage(fragmentKt: BaseLayoutFragment): Boolean {
            // A detached fragment has a null activity, and null is neither type, so the result is
            // then true.
            val activity = fragmentKt.activity
            return activity !is JTSignUpSupportActivity && activity !is JTLoginSupportActivity
        }
    }
}
