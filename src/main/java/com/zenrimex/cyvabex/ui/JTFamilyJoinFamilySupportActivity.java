/*
 * Hosts the join-family screen: it loads a FamilyJoinFragment as the root of the fragment
 * container and hands it the launching intent's extras as arguments, unless a restored instance
 * already exists. Transitions animate vertically, and back pops stacked fragments or, at the root,
 * finishes the activity.
 */
package com.zenrimex.cyvabex.ui;

import android.os.Bundle;

import com.zenrimex.cyvabex.base.BaseSupportActivity;

import app.consent.FamilyJoinFragment;

import app.databinding.InsetsFrameBinding;

import ids.BrIds;
import ids.ResourceIds;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;

public final class JTFamilyJoinFamilySupportActivity extends BaseSupportActivity<InsetsFrameBinding> {

    @Override
    public String getPageName() {
        return "JTFamilyJoinFamilySupportActivity";
    }

    @Override
    public String getTrackFrom() {
        return "";
    }

    @Override
    public int getContentLayoutId() {
        return BrIds.insetsFrame;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // This is skipped after recreation, because a restored fragment keeps the arguments it was
        // first given.
        if (findFragment(FamilyJoinFragment.class) == null) {
            FamilyJoinFragment familyJoinFragment = new FamilyJoinFragment();
            familyJoinFragment.setArguments(getIntent().getExtras());
            loadRootFragment(ResourceIds.fragmentContainer, familyJoinFragment);
        }
    }

    @Override
    public DefaultVerticalAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    @Override
    public void onBackPressed() {
        // One entry means only the root fragment is left, so back closes the activity rather than
        // emptying the container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
