/*
 * A sign-up guide that offers to create or to join a family, and records each time it is shown.
 * Its two buttons push the naming or joining fragment. Back presses are consumed and the up icon
 * is removed, so the only ways out are those buttons and the Skip menu item. Skip hands control to
 * the sign-up activity when hosted there and pops this fragment otherwise.
 */
package com.zenrimex.cyvabex.guide

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.Keep
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import account.ViewClickObservables
import app.binding2.ViewBindingDelegate
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilySignupCreateOrJoinGuideBinding
import app.consent.FamilyJoinFragment
import app.consent.FamilyNameFragment
import app.lifecycle.LifecycleEvent
import app.util2.ActivityUtil
import ids.BrIds
import ids.StringIdConstants

@Keep
class JTFamilySignUpCreateOrJoinGuideSupportFragment : BaseLayoutFragment2(BrIds.fragment_support_family_signup_create_or_join_guide) {
    private val binding: FragmentSupportFamilySignupCreateOrJoinGuideBinding by ViewBindingDelegate()

    /**
     * onCreate also runs when the fragment is recreated, so the shown count can go up more than
     * once for one visit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JTProfileManager.getInstance().markVipGuideShown()
        JTProfileManager.getInstance().incrementVipGuideShowCount()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Removing the navigation icon takes away the up arrow, in line with back being blocked.
        binding.toolbar.navigationIcon = null

        // Throttled clicks ignore rapid repeat taps, so one tap cannot push two fragments.
        ViewClickObservables.throttledClicks(binding.tvCreate)
            .doOnNext { this.start(FamilyNameFragment()) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()

        ViewClickObservables.throttledClicks(binding.tvJoin)
            .doOnNext { this.start(FamilyJoinFragment()) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    // Back is disabled on this guide; the user has to create, join or skip
    override fun onBackPressedSupport(): Boolean {
        return true
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        // MENU_SKIP identifies the item, and SHOW_AS_ACTION_ALWAYS keeps Skip on the toolbar
        // instead of in the overflow menu.
        menu.add(Menu.NONE, MENU_SKIP, Menu.NONE,  StringIdConstants.skip).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            ActivityUtil.setOnMenuItemClick(this@JTFamilySignUpCreateOrJoinGuideSupportFragment, this) { onSkip() }
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    private fun onSkip() {
        // Within sign-up, the activity decides where to go after skipping; anywhere else, skipping
        // is just a pop.
        if (activity is JTSignUpSupportActivity) {
            JTSignUpSupportActivity.Companion.skipGuide(this)
        } else {
            pop()
        }
    }

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getClassName(): String = "JTFamilySignUpCreateOrJoinGuideSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String? = ""

    companion object {
        const val MENU_SKIP = 1
    }
}
