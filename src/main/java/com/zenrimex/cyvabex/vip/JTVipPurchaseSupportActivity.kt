package com.zenrimex.cyvabex.vip

import android.os.Bundle
import app.databinding.InsetsFrameBinding
import app.res.ResourceIds2
import app.res.ViewIds
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator

/**
 * Hosts the VIP benefits guide and the purchase screen, opened for a result by the benefit guide
 * launcher with its arguments as extras. The screens set the result themselves; the host finishes
 * once the purchase and the guides after it are done.
 */
class JTVipPurchaseSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {

    override fun getClassName(): String = "JTVipPurchaseSupportActivity"

    override fun getTrackFrom(): String = intent.getStringExtra("arg_from").orEmpty()

    override fun getToolbarTitle(): String = ""

    override fun getContentLayoutId(): Int = ResourceIds2.insets_frame

    override fun onCreateFragmentAnimator(): DefaultVerticalAnimator = DefaultVerticalAnimator()

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        val args = intent.extras ?: Bundle()
        if (args.getBoolean("arg_skip_benefit_guide")) {
            loadRootFragment(ViewIds.fragment_container, VipPurchaseSupportFragment.newInstance(args, args.getString("arg_type")))
        } else {
            loadRootFragment(ViewIds.fragment_container, VipBenefitsFragment.newInstance(args))
        }
    }

    /** Bought without an account: the account is made next, and this screen closes. */
    fun startSignUpLogin() {
        JTSignUpSupportActivity.start(this, REQUEST_SIGN_UP)
        finish()
    }

    /** The purchase and the guides after it are done. */
    fun finishPurchase() = finish()

    fun onPurchaseFinished() = finishPurchase()

    fun onSignUpFinished() = finishPurchase()

    fun showAfterPurchaseGuide() = finishPurchase()

    fun onThemeGuideFinished() = finishPurchase()

    fun goVipHome() = finishPurchase()

    companion object {
        private const val REQUEST_SIGN_UP = 1001
    }
}
