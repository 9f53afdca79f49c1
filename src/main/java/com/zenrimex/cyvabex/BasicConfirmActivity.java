/*
 * Shows a dark-themed confirm or decline prompt tied to one ongoing call, then reports the user's
 * choice to the call's remote side. The call id passed to start() is resolved in onThemeReady, and
 * the screen closes at once unless that call exists and JTCall.isLowCode accepts its state. While
 * the prompt is open, a call listener closes it on any remote action. Confirm sends a granted
 * value and cancel or a background tap sends a denied value, using voice or video keys chosen by
 * the launch flag.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.cyvabex.cloud.lemon.MtcCall;

import app.group.CallController;

import res.LayoutIds;
import app.res.ViewIds;

import app.util2.ViewExtKt;

@Deprecated
public class BasicConfirmActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleView;
    public TextView summaryView;
    public ProgressLoadingButton confirmButton;
    public TextView cancelView;
    public JTCall call;

    /**
     * Ignores action, reason and extra, so any remote action closes the prompt.
     */
    public final JTCall.CallListener callListener = new JTCall.CallListener() {
        @Override
        public void onRemoteAction(int action, int reason, String extra) {
            finish();
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen; the title and button
     * text travel in the standard EXTRA_TITLE and EXTRA_TEXT slots that onThemeReady reads back.
     */
    public static void start(Context context, String title, String buttonText, String cancelText, int callId, boolean isVideo) {
        Intent intent = new Intent();
        intent.setClass(context, BasicConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, buttonText);
        intent.putExtra("cancel_text", cancelText);
        intent.putExtra("extra_call_is_video", isVideo);
        intent.putExtra("extra_call_item_id", callId);
        context.startActivity(intent);
    }

    @Override
    public String getLogTag() {
        return "BasicConfirmActivity";
    }

    @Override
    public boolean useDarkTheme() {
        return true;
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        // A missing id falls back to -1; when the lookup gives null or a state isLowCode rejects,
        // the screen finishes before any view is bound or listener added.
        int callId = getIntent().getIntExtra("extra_call_item_id", -1);
        call = CallController.getInstance().getCallById(callId);
        if (call == null || !JTCall.isLowCode(call.getCallState())) {
            finish();
            return;
        }
        // Paired with removeCallListener in onDestroy; the two must stay matched so the listener
        // is not left on the call.
        call.addCallListener(callListener);

        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        String summary = getIntent().getStringExtra("summary");
        String buttonText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        String cancelText = getIntent().getStringExtra("cancel_text");
        titleView = findViewById(ViewIds.title_view);
        summaryView = findViewById(ViewIds.summary_view);
        confirmButton = findViewById(ViewIds.button);
        cancelView = findViewById(ViewIds.cancel_view);
        // Title, summary and cancel views are only filled and shown when their text is non-empty;
        // otherwise they keep the layout's default visibility, while the confirm text is always
        // set.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(summary)) {
            summaryView.setText(summary);
            summaryView.setVisibility(View.VISIBLE);
            // The scrolling movement method lets a long summary scroll inside the view's bounds.
            summaryView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        confirmButton.setText(buttonText);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
        }
        confirmButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // A tap on the background counts as a decline, the same as cancel.
        findViewById(ViewIds.background).setOnClickListener(this);
        ViewExtKt.setDefaultPositiveFillButtonBackground(confirmButton);
        ViewExtKt.setRippleCircleBackground(cancelView);
    }

    @Override
    public int getPreferredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_basic_confirm;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.cancel_view || v.getId() == ViewIds.background) {
            sendPermissionDenied();
        } else if (v.getId() == ViewIds.button) {
            sendPermissionGranted();
        }
    }

    @Override
    public void onDestroy() {
        // call stays null when onThemeReady could not resolve the id, so there is no listener to
        // remove.
        if (call != null) {
            call.removeCallListener(callListener);
        }
        super.onDestroy();
    }

    public final void sendPermissionGranted() {
        // The launch flag picks the key/value pair: true sends "video_record_key" with the video
        // granted value, false sends "voice_record_key" with the voice one.
        boolean video = getIntent().getBooleanExtra("extra_call_is_video", false);
        MtcCall.Mtc_CallSendStreamData(call.getCallId(), true, video ? "video_record_key" : "voice_record_key",
                video ? "video_record_value_permission_granted" : "voice_record_value_permission_granted");
        finish();
    }

    public final void sendPermissionDenied() {
        boolean video = getIntent().getBooleanExtra("extra_call_is_video", false);
        MtcCall.Mtc_CallSendStreamData(call.getCallId(), true, video ? "video_record_key" : "voice_record_key",
                video ? "video_record_value_permission_denied" : "voice_record_value_permission_denied");
        // The denied path leaves through onBackPressed, while the granted path calls finish
        // directly.
        onBackPressed();
    }

    @Override
    public String getTrackFrom() {
        return "basicConfirm";
    }
}
