/*
 * A guide screen for adding other members to a family. It is built on the base layout fragment
 * with a bound toolbar, keeps the soft keyboard as it is, and reports the tracking source
 * "family".
 */
package com.zenrimex.cyvabex.guide

import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import app.binding2.ViewBindingDelegate
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyAddOthersGuideBinding
import ids.BrIds

class JTFamilyAddOthersGuideSupportFragment : BaseLayoutFragment2(BrIds.fragment_support_family_add_others_guide) {
    val binding: FragmentSupportFamilyAddOthersGuideBinding by ViewBindingDelegate()

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getClassName(): String = "JTFamilyAddOthersGuideSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String? = "family"
}
