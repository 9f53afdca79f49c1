/*
 * A static guide screen for the family shopping feature that only supplies its layout, toolbar and
 * class name to the base fragment. It reports an empty tracking source, unlike the family guides
 * that report "family".
 */
package com.zenrimex.cyvabex.guide

import androidx.annotation.Keep
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import app.binding2.ViewBindingDelegate
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyJushoppingGuideBinding
import ids.BrIds

@Keep
class JTFamilyJushoppingGuideSupportFragment : BaseLayoutFragment2(BrIds.fragment_support_family_jushopping_guide) {
    private val binding: FragmentSupportFamilyJushoppingGuideBinding by ViewBindingDelegate()

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getClassName(): String = "JTFamilyJushoppingGuideSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String? = ""
}
