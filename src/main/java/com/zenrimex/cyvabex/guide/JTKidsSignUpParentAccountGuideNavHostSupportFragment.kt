package com.zenrimex.cyvabex.guide

import androidx.annotation.Keep
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseNavHostFragment

/**
 * Hosts the kids app's parent-account guide in a graph, which the VIP benefits page loads by name for a kids
 * sign-up that chooses Family; the guide takes this host's arguments.
 */
@Keep
class JTKidsSignUpParentAccountGuideNavHostSupportFragment : BaseNavHostFragment() {

    override fun getNavGraphResId(): Int = R.navigation.kids_sign_up_parent_account_guide

    override fun getClassName(): String = "JTKidsSignUpParentAccountGuideNavHostSupportFragment"

    override fun getTrackFrom(): String? = ""
}
