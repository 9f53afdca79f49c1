/*
 * Runs the login flow in one activity whose root is a navigation-host fragment, added only once so
 * a recreated activity keeps the restored one. After a login, onLoginSuccess picks at most one
 * follow-up guide in a fixed priority order and starts it inside that host, or ends the activity.
 * Every finishing path except the plain back press goes through finishWithTrackPath, which returns
 * RESULT_OK with the track path under "arg_from_path".
 */
package com.zenrimex.cyvabex.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.fragment.findNavController
import app.databinding.InsetsFrameBinding
import app.vip.VipGate
import com.zenrimex.cyvabex.base.BaseNavHostFragment
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.zenrimex.cyvabex.guide.ThemeGuideFragment
import com.zenrimex.cyvabex.settings.appicon.JTAppIconGuideSupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import notification.NotificationGuideFragment

class JTLoginSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {
    override fun getLayoutResId(): Int = app.R.layout.inset_frame
    override fun getTrackFrom(): String? = "login"
    override fun getTrackFromPath(): String = ""
    override fun getPageName(): String = "JTLoginSupportActivity"

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Skips adding a second root when the fragment manager has already restored one after
        // recreation.
        if (this.findFragment(JTLoginNavHostSupportFragment::class.java) == null) {
            this.loadRootFragment(app.R.id.fragment_container_view, JTLoginNavHostSupportFragment())
        }
    }

    override fun onCreateFragmentAnimator(): DefaultHorizontalAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onBackPressed() {
        // More than one back-stack entry means a fragment above the host can be popped first.
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            val navHostFragment = topFragment as? BaseNavHostFragment
            if (navHostFragment != null) {
                val navController = navHostFragment.findNavController()
                // Back is handed on only past the navigation start destination; at the start, or
                // when the top fragment is no nav host, the activity finishes. The !! throws if no
                // destination is set.
                if (navController.currentDestination!!.id != navController.graph.startDestinationId) {
                    super.onBackPressed()
                    return
                }
            }
            finish()
        }
    }

    fun onLoginSuccess(trackFromPath: String) {
        // The cast throws if the top fragment is of any other type.
        val navHost = topFragment as JTLoginNavHostSupportFragment
        if (ThemeGuideFragment.shouldShowGuide()) {
            navHost.start(ThemeGuideFragment.newInstance(from = "login"))
            return
        }
        if (JTAppIconGuideSupportFragment.shouldShowGuide()) {
            navHost.start(JTAppIconGuideSupportFragment.newInstance(from = "login"))
            return
        }
        // Non-VIP users due a promo finish at once, skipping the notification check.
        if (!VipGate.isVip() && VipGate.shouldShowPromo()) {
            finishWithTrackPath(trackFromPath)
            return
        }
        // Example: with no guide or promo pending and notifications off, the notification guide
        // opens; with them on, the activity finishes.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            navHost.start(NotificationGuideFragment.newInstance())
            return
        }
        finishWithTrackPath(trackFromPath)
    }

    /**
     * Finishes with RESULT_OK, passing the track path back to the caller.
     */
    fun finishWithTrackPath(trackFromPath: String) {
        setResult(RESULT_OK, Intent().putExtra("arg_from_path", trackFromPath))
        finish()
    }

    /** The guides that follow a login end here: the login finishes with its track path. */
    fun loginAndPop(trackFromPath: String) = finishWithTrackPath(trackFromPath)

    /**
     * Like loginAndPop and goHome, this only forwards to finishWithTrackPath.
     */
    fun setResultAndFinish(trackFromPath: String) = finishWithTrackPath(trackFromPath)

    /** The last guide after a login is done: back to the home screen that started the login. */
    fun goHome(trackFromPath: String) = finishWithTrackPath(trackFromPath)
}
