/*
 * Reacts to conference info state changes for ConfActivity and acts only when the new state is 7.
 * With reason 4 it shows a non-cancelable single-line name dialog and, on confirm, rejoins the
 * conference with that subject, or finishes the activity if the text is empty. With reason 2 it
 * shows a non-cancelable account warning and finishes the activity once the dialog completes.
 * Other reasons do nothing.
 */
package com.zenrimex.cyvabex.conf;

import android.text.TextUtils;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import app.group.ConfManager;

import app.dialog2.ConfirmDialog;
import app.dialog2.EditTextDialog;

import app.res.StringRes;

public class ConferenceEventListener extends ConfInfo.ConfStateListener {

    private final ConfActivity activity;

    public ConferenceEventListener(ConfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfoStateChanged(int oldState, int infoState) {
        if (infoState != 7) {
            return;
        }
        int reason = getConfInfo(activity).getReason();
        if (reason == 4) {
            new EditTextDialog.Builder(activity)
                    .setTitle(TextUtils.isEmpty(getConfInfo(activity).getSubject()) ? activity.getString(StringRes.enterNameTitle)
                            : activity.getString(StringRes.enterNameTitleWithName))
                    .setHint(activity.getString(StringRes.enterNameTitle))
                    .setPositiveText(activity.getString(StringRes.confirmLabel))
                    .setNegativeText(activity.getString(StringRes.cancelLabel))
                    .notCancelable()
                    .singleLine()
                    .setText("")
                    .show()
                    .doOnNext(subject -> this.onNameEntered(subject))
                    .subscribe();
        } else if (reason == 2) {
            // Picks one of two type labels by isSpecialUid(), and the label appears twice in the
            // warning text.
            String typeName = getConfInfo(activity).isSpecialUid() ? "群组通话" : "会议";
            new ConfirmDialog.Builder(activity)
                    .setMessage(typeName + "参与者账号异常，无法进行" + typeName + "。请注意保护您的财产和个人信息安全，谨防诈骗。")
                    .setPositiveText(activity.getString(StringRes.confirmLabel))
                    .notCancelable()
                    .show()
                    .doFinally(() -> finishConference())
                    .subscribe();
        }
    }

    private static ConfInfo getConfInfo(ConfActivity activity) {
        return activity.getConfInfo();
    }

    private void onNameEntered(String subject) {
        // Empty input, such as confirming the empty preset text, ends the activity instead of
        // rejoining.
        if (TextUtils.isEmpty(subject)) {
            activity.finish();
            return;
        }
        // The rejoin uses the ConfInfo returned by withSubject, which carries the entered name.
        ConfManager.getInstance().rejoinConf(getConfInfo(activity).withSubject(subject));
    }

    private void finishConference() {
        activity.finish();
    }
}
