/*
 * Clickable link inside the phone-state banner text, built by
 * CallMainFragment.updateGuideTextMode. Its mode is fixed at construction. It either opens the app
 * settings, or it records the request and asks for READ_PHONE_STATE, reporting the outcome back to
 * the fragment's banner.
 */
package com.zenrimex.cyvabex.call.main;

import android.Manifest;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenrimex.cyvabex.DeviceInfoKt;

import account.store.AppSettings;

import app.res.ResourceIdsPrimary;

import app.group.PhoneCallManager;

import app.util2.DensityUtils;

import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

public class PhoneStateGuideSpan extends ClickableSpan {
    private final CallMainFragment fragment;
    private final boolean openSettings;

    public PhoneStateGuideSpan(CallMainFragment fragment, boolean openSettings) {
        this.fragment = fragment;
        this.openSettings = openSettings;
    }

    @Override
    public void onClick(View v) {
        if (openSettings) {
            DeviceInfoKt.openAppSettings(v.getContext());
        } else {
            // The request is recorded before asking, so a later refusal without rationale reads as
            // permanent in showPhoneStateGuide.
            AppSettings.markPhoneStatePermissionRequested();
            new RxPermissions(fragment).requestEach(Manifest.permission.READ_PHONE_STATE)
                    .doOnNext(result -> handlePermissionResult(result))
                    .subscribe();
        }
    }

    private void handlePermissionResult(Permission result) {
        if (result.granted) {
            fragment.removePhoneStateGuide();
            PhoneCallManager.INSTANCE.initialize(fragment.callManager.getCall().getCallId());
        } else {
            // A refusal without rationale switches the banner to the settings link, if the banner
            // is still shown.
            if (!result.shouldShowRequestPermissionRationale) {
                if (fragment.phoneStateGuideText != null) {
                    fragment.updateGuideTextMode(true);
                }
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Colours the link with guideLinkColor and underlines it.
        ds.setColor(DensityUtils.getAttrColor(fragment.requireContext(), ResourceIdsPrimary.guideLinkColor));
        ds.setUnderlineText(true);
    }
}
