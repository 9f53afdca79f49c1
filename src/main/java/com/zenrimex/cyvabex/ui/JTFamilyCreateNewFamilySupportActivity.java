/*
 * Hosts the family-creation flow in one fragment container. On first creation it loads
 * FamilyNameFragment as the root, but it leaves a restored FamilyIdShowFragment or
 * FamilyNameFragment in place instead of adding another. Fragment changes slide horizontally, and
 * back pops the fragment stack until only the root is left, then closes the activity.
 */
package com.zenrimex.cyvabex.ui;

import android.os.Bundle;

import com.zenrimex.cyvabex.base.BaseLayoutFragment2;
import com.zenrimex.cyvabex.base.BaseSupportActivity;

import app.consent.FamilyIdShowFragment;
import app.consent.FamilyNameFragment;

import app.databinding.InsetsFrameBinding;

import ids.BrIds;
import ids.ResourceIds;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

public final class JTFamilyCreateNewFamilySupportActivity extends BaseSupportActivity<InsetsFrameBinding> {

    @Override
    public String getPageName() {
        return "JTFamilyCreateNewFamilySupportActivity";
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
        // Checking both fragment types stops a recreated activity from putting a fresh root on top
        // of whichever step the fragment manager restored.
        BaseLayoutFragment2 familyIdShowFragment = findFragment(FamilyIdShowFragment.class);
        if (familyIdShowFragment == null) {
            familyIdShowFragment = findFragment(FamilyNameFragment.class);
        }
        if (familyIdShowFragment == null) {
            loadRootFragment(ResourceIds.fragmentContainer, new FamilyNameFragment());
        }
    }

    @Override
    public DefaultHorizontalAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void onBackPressed() {
        // With one entry left, popping would leave the container empty, so the activity finishes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
