/*
 * Fills the family tab shell with the moments list; its base class loads createPage's fragment
 * into the root only without saved state, while these overrides give layout, tab key, title and
 * tracking name.
 */
package com.zenrimex.cyvabex.tab

import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.moment.ui.MomentListSupportFragment

/**
 * The family mode's moments tab.
 */
class JTFamilyTabMomentsSupportFragment : JTFamilyPageTabSupportFragment() {

    override fun createPage() = MomentListSupportFragment()

    override fun getLayoutId() = R.layout.fragment_support_family_tab_moments

    override fun getTab() = MainSupportActivity.tabMoments

    override fun getTitleText(): String = getString(R.string.moments)

    override fun getClassName() = "JTFamilyTabMomentsSupportFragment"

    override fun getTrackFrom() = "familyMoments"
}
