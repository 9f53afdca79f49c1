package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.cyvabex.cloud.lemon.MtcConf2;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.zenrimex.cyvabex.base.BaseFullScreenActivity;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.outcall.OutCallInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio2.AudioSystem;
import app.calllog2.CallLogManager2;
import app.util2.IntentUtils;
import app.util2.LogUtil;
import outcall.OutCallPanel;
import res.LayoutIds;

/**
 * The screen of a call to a phone number. The SDK carries the call in a conference that invites the
 * number (its ScreenURI is the call's id in the call log); the screen shows OutCallPanel, keeps
 * the call log and the foreground notification, and ends the conference on hang up. One such call
 * runs at a time; it stays current until its screen ends it.
 */
public class OutCallActivity extends BaseFullScreenActivity implements OutCallPanel.ActionListener {

    private static final String TAG = "JTOutCallActivity";
    /** Local hang up, as the call log records it. */
    private static final int RESULT_HANGUP = 1001;

    @Nullable
    private static OutCallInfo current;

    private OutCallInfo info;
    private OutCallPanel panel;

    public static void start(Context context, Person person, String from, String fromPage, String suffix, String fromPhone) {
        if (current == null) {
            current = new OutCallInfo(person, from, fromPage, suffix, fromPhone);
        }
        IntentUtils.launchIntent(context, new Intent(context, OutCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A call to a phone number is in progress. */
    public static boolean isActive() {
        return current != null;
    }

    /** Brings back the screen of the call in progress unless that call is except; true if shown. */
    public static boolean showIfOngoing(@Nullable OutCallInfo except) {
        if (current == null || current == except) {
            return false;
        }
        Context context = JTApp.context;
        IntentUtils.launchIntent(context, new Intent(context, OutCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_out_call;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getTrackFrom() {
        return info != null ? info.getFrom() : "outcall";
    }

    @Override
    public void onThemeReady(@Nullable Bundle savedState) {
        super.onThemeReady(savedState);
        info = current;
        if (info == null) {
            finish();
            return;
        }
        panel = ProHelper.getInstance().getOutCallOperationLayer(this, info);
        ViewGroup content = findViewById(android.R.id.content);
        panel.inflate2((ViewGroup) content.getChildAt(0));
        panel.setListener(this);
        panel.setTitle(info.getName());
        panel.show();
        if (info.getState() == 0) {
            dial();
        } else {
            panel.applyCallState(info);
            panel.mMute.setSelected(info.isMuted());
        }
    }

    /** Starts the conference that carries the call and invites the number. */
    private void dial() {
        panel.setCallState(1);
        JSONObject json = new JSONObject();
        try {
            json.put("ScreenURI", info.getPhone());
        } catch (JSONException ignored) {
        }
        int confId = MtcConf2.Mtc_Conf2Start(null, info.getName(), info.getSessionId(), null, false, json.toString());
        if (confId == MtcConstants.ZMAXUINT) {
            LogUtil.error(TAG, "dial fail:" + info);
            panel.setCallState(8);
            return;
        }
        info.setConfId(confId);
        MtcConf2.Mtc_Conf2InviteX(info.getSessionId(), confId, new JSONArray().put(info.getPhone()).toString());
        CallLogManager2.saveOutgoingCallLogAsync(info);
        JTOutCallForegroundService.startIfPermitted(this, info);
        info.setStartTime(SystemClock.elapsedRealtime());
        CallLogManager2.markCallLogMissedAsync(info);
        panel.setCallState(2);
        panel.startTimer(info.getStartTime());
    }

    private void hangUp(int result) {
        if (info.getConfId() != MtcConstants.ZMAXUINT) {
            MtcConf2.Mtc_Conf2Leave(info.getConfId());
            CallLogManager2.setCallLogResultAsync(info, result);
            JTOutCallForegroundService.stopAsync(this);
        }
        current = null;
        finish();
    }

    @Override
    public void onAction(String event, String... args) {
        switch (event) {
            case "end":
                hangUp(RESULT_HANGUP);
                break;
            case "redial":
                info.setConfId(MtcConstants.ZMAXUINT);
                dial();
                break;
            case "mute":
                if (info.getConfId() != MtcConstants.ZMAXUINT) {
                    if (info.isMuted()) {
                        MtcConf2.Mtc_Conf2StopSend(info.getConfId(), 1L);
                    } else {
                        MtcConf2.Mtc_Conf2StartSend(info.getConfId(), 1L);
                    }
                }
                break;
            case "audio":
                panel.mAudio.setSelected(!panel.mAudio.isSelected());
                AudioSystem.INSTANCE.selectDefaultDevice(panel.mAudio.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
