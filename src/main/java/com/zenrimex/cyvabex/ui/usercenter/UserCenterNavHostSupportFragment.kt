package com.zenrimex.cyvabex.ui.usercenter

import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseNavHostFragment

/**
 * Me: the user centre's pages (UserCenterNavFragment first, then account, settings and
 * appearance) in one navigation graph.
 */
class UserCenterNavHostSupportFragment : BaseNavHostFragment() {

    override fun getNavGraphResId() = R.navigation.user_center

    override fun getClassName() = "UserCenterNavHostSupportFragment"

    override fun getTrackFrom() = "me"
}
