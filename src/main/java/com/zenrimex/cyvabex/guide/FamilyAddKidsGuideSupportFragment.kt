/*
 * A guide screen for adding kids to a family. The base fragment inflates the layout, the bound
 * toolbar becomes its support toolbar, the soft keyboard is not hidden for it, and "family" is
 * reported as its tracking source.
 */
package com.zenrimex.cyvabex.guide

import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import app.binding2.ViewBindingDelegate
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyAddKidsGuideBinding
import ids.BrIds

class JTFamilyAddKidsGuideSupportFragment : BaseLayoutFragment2(BrIds.fragment_support_family_add_kids_guide) {
    val binding: FragmentSupportFamilyAddKidsGuideBinding by ViewBindingDelegate()
    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getClassName(): String = "JTFamilyAddKidsGuideSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String? = "family"
}
