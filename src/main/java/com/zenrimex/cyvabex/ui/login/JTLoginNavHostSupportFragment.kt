package com.zenrimex.cyvabex.ui.login

import com.zenrimex.cyvabex.base.BaseNavHostFragment
import com.zenrimex.cyvabex.helpers.ProHelper

/**
 * The login flow's pages (ID and password, SMS code) in the navigation graph that ProHelper picks
 * for the store channel.
 */
class JTLoginNavHostSupportFragment : BaseNavHostFragment() {

    override fun getClassName() = "JTLoginNavHostSupportFragment"

    override fun getTrackFrom() = ""

    override fun getNavGraphResId() = ProHelper.getInstance().loginGraphResId
}
