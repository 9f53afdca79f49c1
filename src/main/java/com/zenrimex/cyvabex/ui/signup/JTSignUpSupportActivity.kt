/*
 * Hosts the sign-up flow in a SignUpNavHostFragment and ends with RESULT_OK carrying a track path.
 * The "arg_can_go_back" extra controls whether back at the first screen may close the activity,
 * and it is passed on to the nav host. The companion's entry points all lead to one router, which
 * picks the next guide or way to finish.
 */
package com.zenrimex.cyvabex.ui.signup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.BaseNavHostFragment
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.zenrimex.cyvabex.guide.ThemeGuideFragment
import com.zenrimex.cyvabex.settings.appicon.JTAppIconGuideSupportFragment
import com.zenrimex.cyvabex.vip.JTVipPurchaseSupportActivity
import app.databinding.InsetsFrameBinding
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import app.account.SignUpNavHostFragment
import notification.NotificationGuideFragment
import app.res.ResourceIds2
import app.res.ViewIds
import app.vip.VipGate

class JTSignUpSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {
    override fun getClassName(): String = "JTSignUpSupportActivity"

    /**
     * A missing extra counts as true, so only an explicit false blocks leaving from the first
     * screen.
     */
    val canGoBack: Boolean by lazy {
        intent.getBooleanExtra("arg_can_go_back", true)
    }

    override fun getTrackFrom(): String = "signup"

    override fun getContentLayoutId(): Int = ResourceIds2.signUpActivityLayout

    override fun getToolbarTitle(): String = ""

    /**
     * Back first pops the fragment back stack when it has more than one entry. It next pops the
     * nav graph when that is not at its start destination. Only at the start destination does
     * canGoBack decide: false ignores the press, true finishes without setting a result.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
            return
        }
        val top = getTopSupportFragment()
        if (top is BaseNavHostFragment) {
            val controller = top.findNavController()
            if (controller.currentDestination!!.id != controller.graph.startDestinationId) {
                super.onBackPressed()
                return
            }
        }
        if (!canGoBack) {
            return
        }
        finish()
    }

    override fun onCreateFragmentAnimator(): DefaultHorizontalAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // The check keeps a recreated activity from adding a second nav host on top of the
        // restored one.
        if (findSupportFragment(SignUpNavHostFragment::class.java) == null) {
            loadRootSupportFragment(ViewIds.fragmentContainer, SignUpNavHostFragment().apply {
                arguments = bundleOf("arg_can_go_back" to canGoBack)
            })
        }
    }

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            startWithCanGoBack(
                activity = activity,
                requestCode = requestCode
            )
        }

        /**
         * The activity is started for a result, and setResultAndFinish supplies that result.
         */
        fun startWithCanGoBack(activity: Activity, requestCode: Int, canGoBack: Boolean = true) {
            val intent = Intent(activity, JTSignUpSupportActivity::class.java)
            intent.putExtra("arg_can_go_back", canGoBack)
            activity.startActivityForResult(intent, requestCode)
        }

        /** A purchase made during sign-up goes on to the guides that follow it. */
        fun start(supportFragment: BaseLayoutFragment2) = startFromSupportFragment(supportFragment)

        /** A skipped sign-up guide goes on to the guides and the finish that follow it. */
        fun skipGuide(supportFragment: BaseLayoutFragment2) = startFromSupportFragment(supportFragment)

        /** An email verified during sign-up goes on to the guides and the finish that follow it. */
        fun onEmailVerified(supportFragment: BaseLayoutFragment2) = startFromSupportFragment(supportFragment)

        /** The VIP page left during sign-up goes on to the guides and the finish that follow it. */
        fun finishSignUp(supportFragment: BaseLayoutFragment2) = startFromSupportFragment(supportFragment)

        /**
         * The order matters: the theme guide, then the app-icon guide, then the finish. Inside the
         * sign-up activity, a non-VIP user for whom a promo is due finishes at once and skips the
         * notification guide. Otherwise disabled notifications lead to the notification guide. A
         * VIP purchase host is told sign-up finished, and any other host is treated as the sign-up
         * activity.
         */
        fun startFromSupportFragment(supportFragment: BaseLayoutFragment2) {
            if (ThemeGuideFragment.shouldShowGuide()) {
                supportFragment.start(ThemeGuideFragment.newInstance())
            } else if (JTAppIconGuideSupportFragment.shouldShowGuide()) {
                supportFragment.start(JTAppIconGuideSupportFragment.newInstance())
            } else {
                val activity = supportFragment.requireActivity()
                if (activity is JTSignUpSupportActivity && !VipGate.isVip && VipGate.shouldShowPromo()) {
                    activity.setResultAndFinish(supportFragment.trackFromPath)
                } else if (!NotificationManagerCompat.from(supportFragment.requireContext()).areNotificationsEnabled()) {
                    supportFragment.start(NotificationGuideFragment.newInstance())
                } else if (activity is JTVipPurchaseSupportActivity) {
                    activity.onSignUpFinished()
                } else {
                    (activity as JTSignUpSupportActivity).setResultAndFinish(supportFragment.trackFromPath)
                }
            }
        }
    }

    /** The last guide after a sign-up is done: the sign-up ends with its track path. */
    fun goNext(trackFromPath: String) = setResultAndFinish(trackFromPath)

    /**
     * The caller reads the track path from the "arg_from_path" extra of the RESULT_OK intent.
     */
    fun setResultAndFinish(trackFromPath: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra("arg_from_path", trackFromPath))
        finish()
    }
}
