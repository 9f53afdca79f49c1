package com.zenrimex.cyvabex.tab

import com.zenrimex.cyvabex.MainSupportActivity
import contacts.TabContactsSupportFragment

/**
 * The family mode's list tab: the family's friends and groups.
 */
class JTFamilyTabListSupportFragment : TabContactsSupportFragment() {

    override fun getClassName() = "JTFamilyTabListSupportFragment"

    override fun getTab() = MainSupportActivity.tabFamilyList
}
