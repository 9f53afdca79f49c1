/*
 * Base activity for call and conference screens, each started by an intent built from a JTSession
 * and tied to that session's id. prepareActivity reads the id from the intent, and onNewIntent
 * compares an incoming id with it. onKeyDown uses the id to find the session through
 * CallController or ConfManager, depending on which subclass is running. The screen rotation is
 * passed to CameraManager on creation and again on every configuration change.
 */
package com.zenrimex.cyvabex.session;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.base.BaseFullScreenActivity;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.conf.ConfActivity;

import app.audio2.RingManager;
import app.camera.CameraManager;
import app.group.CallController;
import app.group.ConfManager;
import app.util2.IntentUtils;
import app.util2.LogUtil;
import app.util2.RotationUtils;

/**
 * CallActivity, ConfActivity的基类
 */
public abstract class SessionActivity extends BaseFullScreenActivity {

    public int sessionId;

    /**
     * 创建CallActivity, ConfActivity的Intent
     */
    public static Intent createIntent(Context context, JTSession session) {
        // The target class comes from the session's activity index, so two sessions can be shown
        // by different activity classes at the same time.
        Intent intent = new Intent(context, session.getActivityClass());
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP together with
        // SINGLE_TOP reuses a running instance of the same class and delivers the intent to
        // onNewIntent instead of creating a second instance.
        int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(intentFlags);
        intent.putExtra("extra_info_id", session.getSessionId());
        return intent;
    }

    /**
     * 启动CallActivity, ConfActivity
     */
    public static void start(Context context, JTSession session) {
        Intent intent = createIntent(context, session);
        context.startActivity(intent);
    }

    public static void startWithOptions(Context context, JTSession session) {
        Intent intent = createIntent(context, session);
        // Builds the same intent as start but launches it through IntentUtils.launchIntent instead
        // of context.startActivity.
        IntentUtils.launchIntent(context, intent);
    }

    @Override
    public boolean prepareActivity(Bundle savedInstanceState) {
        super.prepareActivity(savedInstanceState);
        CameraManager.INSTANCE.setScreenRotation(ContextCompat.getDisplayOrDefault(this).getRotation());
        // The id is -1 when the extra is absent. onKeyDown then finds no session for it.
        sessionId = getIntent().getIntExtra("extra_info_id", -1);
        logMessage("onPrepareCreate:" + sessionId);
        return true;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CameraManager.INSTANCE.setScreenRotation(ContextCompat.getDisplayOrDefault(this).getRotation());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截音量，停止铃声
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            JTSession session = null;
            if (this instanceof CallActivity) {
                session = CallController.getInstance().getCallBySessionId(sessionId);
            } else if (this instanceof ConfActivity) {
                session = ConfManager.getInstance().findConfById(sessionId);
            }
            // Only video sessions consume the key. Ringing stops, and returning true keeps the
            // volume unchanged. Every other case falls through to the default volume handling.
            if (session != null && session.isVideoSession()) {
                RingManager.getInstance().stopRinging(session);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int newSessionId = intent.getIntExtra("extra_info_id", -1);
        // An absent extra gives -1 and is ignored. An intent for the session already shown is
        // ignored as well.
        if (newSessionId <= 0 || newSessionId == sessionId) {
            LogUtil.debug("JTApp", "onActivityNewIntent:" + getLogTag() + ", save sessionId");
            return;
        }
        LogUtil.debug("JTApp", "onActivityNewIntent:" + getLogTag() + ", newSessionId=" + newSessionId);
        // 重新装载Activity
        setIntent(intent);
        // setIntent above must run first, so that prepareActivity in the recreated instance reads
        // the new session id from getIntent.
        recreate();
    }

    @Override
    public boolean isWindowLayoutTracked() {
        return RotationUtils.isRotationAllowed();
    }

    public final int getSessionId() {
        return sessionId;
    }

}
