/*
 * Fills the family tab shell with the live location page; the base class loads createPage's
 * fragment into this tab's root only when there is no saved state, and the overrides below give
 * its layout, tab key, title and tracking name.
 */
package com.zenrimex.cyvabex.tab

import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment

/**
 * The family mode's live location tab.
 */
class JTFamilyTabLiveLocationSupportFragment : JTFamilyPageTabSupportFragment() {

    override fun createPage() = JTLiveLocationSupportFragment()

    override fun getLayoutId() = R.layout.fragment_support_family_tab_livelocation

    override fun getTab() = MainSupportActivity.tabLiveLocation

    override fun getTitleText(): String = getString(R.string.live_location)

    override fun getClassName() = "JTFamilyTabLiveLocationSupportFragment"

    override fun getTrackFrom() = "familyLiveLocation"
}
