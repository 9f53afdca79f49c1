package com.zenrimex.cyvabex.guide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import account.ViewClickObservables
import app.lifecycle.LifecycleEvent
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.BaseNavHostFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity

/**
 * The kids app's parent-account guide after a sign-up, which the VIP pages load by name: it asks for the parent
 * account through ProHelper and goes on to the app once one is added. Skip (and back) is offered only where
 * "arg_can_go_back" allows it (allowed unless given). Started on its own, or as the start of
 * [JTKidsSignUpParentAccountGuideNavHostSupportFragment], whose arguments it takes.
 */
@Keep
class JTKidsSignUpParentAccountGuideSupportFragment :
    BaseLayoutFragment2(R.layout.fragment_support_kids_sign_up_parent_account_guide) {

    private val args by lazy { arguments ?: Bundle() }

    private val canGoBack by lazy { args.getBoolean("arg_can_go_back", true) }

    /** The fragment that goes on: the nav host when this guide is its destination, else this guide. */
    private val starter: BaseLayoutFragment2
        get() = parentFragment?.parentFragment as? BaseNavHostFragment ?: this

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitle).setText(args.getInt("arg_title_res_id", R.string.parentAccountTitle))
        view.findViewById<TextView>(R.id.tvSubTitle).setText(args.getInt("arg_sub_title_res_id", R.string.parentAccountSummary))
        val skip = view.findViewById<View>(R.id.tvSkip)
        skip.isVisible = canGoBack

        ViewClickObservables.throttledClicks(view.findViewById(R.id.tvAdd))
            .flatMap {
                ProHelper.getInstance().requestParentAccount(
                    childFragmentManager,
                    args.getString("arg_type", "parentAccountAdd"),
                    args.get("arg_require_family_vip") as Boolean?,
                    args.getInt("arg_title_res_id", -1),
                    args.getInt("arg_sub_title_res_id", -1)
                )
            }
            .filter { added -> added }
            .doOnNext { JTSignUpSupportActivity.finishSignUp(starter) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()

        ViewClickObservables.throttledClicks(skip)
            .doOnNext { JTSignUpSupportActivity.skipGuide(starter) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    // Without a parent account where one is required, back stays on this guide.
    override fun onBackPressedSupport(): Boolean = !canGoBack || super.onBackPressedSupport()

    override fun getSupportToolbar(): Toolbar? = null

    override fun getClassName(): String = "JTKidsSignUpParentAccountGuideSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String? = ""
}
