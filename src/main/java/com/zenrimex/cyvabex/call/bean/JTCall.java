package com.zenrimex.cyvabex.call.bean;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.CallIncomingInfo;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.doodle.DoodleManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.session.JTSession;
import com.zenrimex.cyvabex.ui.settings.SettingsCallNavFragment;
import com.zenrimex.cyvabex.ui.settings.TrafficModeNavFragment;
import com.zenrimex.cyvabex.view.doodle.ColorPagerAdapter;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcNumber;

import analytics.CallAnalytics;
import analytics.RecordAnalytics;
import app.audio2.AudioInputManager;
import app.audio2.AudioSystem;
import app.audio2.RingManager;
import app.audio2.SessionLifecycle;
import app.cache.SingleEntryCache;
import app.NetworkQualityMonitor;
import app.NotificationInfo;
import app.camera.CameraManager;
import app.event.CallIncomingEvent;
import app.event.UnreadCountEvent;
import account.EventBus;
import app.friend2.FriendNames;
import app.game.GameSyncKeys;
import app.avatar.GameEvents;
import app.group.CallController;
import app.group.CallStateReceiver;
import app.group.PhoneCallManager;
import app.call.ladder.DoodleDelegateData;
import app.call.ladder.MediaFiles;
import app.model.Item;
import notification.NotificationExtensions;
import notification.NotificationHelper;
import notification.NotificationThread;
import recording.CallRecordingState;
import recording.QueuedEvent;
import recording.RecordingQueue;
import recording.StreamEvent;
import app.res.StringIds;
import app.message.StrangerChecks;
import app.system.MtcDelegate;
import jd.TimestampSync;
import app.util2.AppPlatformKt;
import app.util2.DeviceChecker;
import app.util2.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class JTCall extends JTSession implements CallStateReceiver, MtcDelegate.StateListener, AudioInputManager.InputCallback {

    public abstract static class CallListener {

        public void onModeChanged(int callId, int callScreen, int callMode) {
        }

        public void onCallStateChanged(int old, int state) {
        }

        public void onNetworkChanged(boolean mobile) {
        }

        public void onRefreshNeeded() {
        }

        public void onVideoChanged(boolean videoCall) {
        }

        public void onRemoteAction(int code, int action, String value) {
        }

        public void onInCallChanged(boolean inCall) {
        }

        public void onSendingVideoChanged(boolean sendingVideo) {
        }

        public void onStatusUpdated(int status) {
        }

        public void onNotSupported() {
        }

        public void onPermissionRequested(boolean requestedByTarget) {
        }

        public void onRecordingStateChanged(CallRecordingState callRecState, CallRecordingState newCallRecState, boolean isVideo) {
        }

        public void onRecordingFlagsChanged(boolean recordingLocal, boolean recordingPaused) {
        }

        public void onCameraChanged(boolean send) {
        }
    }

    public interface StreamListener {

        void onDataReceived(int callId, String type, String value, boolean replay);

        void onRemoteDataRemoved(int callId, String type, String value, boolean replay);

        void onNightVisionChanged(boolean valid, boolean send, boolean result);
    }

    public int callId = -1;
    public String serverCallId;
    public int callLogId;
    public boolean incoming;
    public boolean videoCall;
    public boolean inCall;
    public boolean onHold;
    public int netQuality;
    public int statusCode;
    public final ServerFriend friend;
    public int callState = 0;
    public boolean cameraEnabled = false;
    public boolean muted;
    public int mediaFlags;
    // 1668245094 means no video, 1852992876 is the video mode
    public int callMode = 1668245094;
    public final List<CallListener> callListeners = new CopyOnWriteArrayList<>();
    public final List<StreamListener> streamListeners = new CopyOnWriteArrayList<>();
    public RecordingQueue doodleData;
    public RecordingQueue gameData;
    public RecordingQueue imageData;
    public StreamEvent pendingData;
    public boolean sendingVideo;
    public boolean notified = false;
    public boolean minimized = false;
    public boolean recordingLocal;
    public CallRecordingState recordingState = CallRecordingState.CallRecordingStateStopped;
    public boolean recordingVideo;
    public boolean recordingEnabled = true;
    public boolean recordingPaused;
    public boolean blocked = false;
    public long recordStartTime;
    public String recordPath;
    public int sequence;
    public boolean reconnecting = false;
    public boolean remoteInterrupted;
    public boolean remotePaused;
    public DoodleDelegateData stats;
    public int themeColor;
    public String localRenderId;
    public String remoteRenderId;
    public boolean localVideo = false;
    public String cameraRecordFile;
    public boolean switchPending;
    public Runnable hangupTask;
    public boolean mediaReady = false;
    public int sessionType = 0;
    public final NetworkQualityMonitor timeoutHelper = new NetworkQualityMonitor();

    public long startTime2;
    public int orientation = -1;

    public float getRemoteScale() {
        return remoteScale;
    }

    public void setRemoteScale(float remoteScale) {
        this.remoteScale = remoteScale;
    }

    public float getLocalScale() {
        return localScale;
    }

    public float remoteScale = 0.5f;

    public void setLocalScale(float localScale) {
        this.localScale = localScale;
    }

    public float localScale = 0.5f;

    public boolean lockEnabled = true;

    public boolean isMediaReady() {
        return mediaReady;
    }

    public int getSessionType() {
        return sessionType;
    }

    public JTCall(Parcel in) {
        super(in);

        callId = in.readInt();
        serverCallId = in.readString();
        callLogId = in.readInt();
        incoming = in.readByte() != 0;
        videoCall = in.readByte() != 0;
        inCall = in.readByte() != 0;
        onHold = in.readByte() != 0;
        netQuality = in.readInt();
        statusCode = in.readInt();
        callState = in.readInt();
        cameraEnabled = in.readByte() != 0;
        muted = in.readByte() != 0;
        mediaFlags = in.readInt();
        callMode = in.readInt();
        sendingVideo = in.readByte() != 0;
        recordingLocal = in.readByte() != 0;
        recordPath = in.readString();
        reconnecting = in.readByte() != 0;
        remoteInterrupted = in.readByte() != 0;
        remotePaused = in.readByte() != 0;
        sequence = in.readInt();
        themeColor = in.readInt();
        localRenderId = in.readString();
        remoteRenderId = in.readString();
        localVideo = in.readByte() != 0;
        switchPending = in.readByte() != 0;
        mediaReady = in.readByte() != 0;

        friend = in.readParcelable(ServerFriend.class.getClassLoader());
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getCallState() {
        return callState;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public DoodleDelegateData getStats() {
        return stats;
    }

    public int getCallStatus() {
        if (callState != CallController.STATE_TALKING) {
            return 0;
        }
        if (!MtcDelegate.isNetAvailable()) {
            return 1;
        } else if (remoteInterrupted) {
            return 2;
        } else if (PhoneCallManager.instance.getCallState2() == TelephonyManager.CALL_STATE_OFFHOOK) {
            return 3;
        } else if (remotePaused) {
            return 4;
        } else if (AudioInputManager.INSTANCE.isOccupiedByOther()) {
            return 7;
        } else if (statusCode <= -3) {
            return 5;
        } else if (statusCode == -2) {
            return 6;
        } else {
            return 0;
        }
    }

    public void updateStatusCode(boolean keepStatusCode, int newStatusCode) {
        if (keepStatusCode) {
            if (newStatusCode > -3) {
                cancelHangupTimer();
            }
        } else if (statusCode != newStatusCode) {
            statusCode = newStatusCode;
            if (callState != CallController.STATE_TALKING) {
                return;
            }
            refreshCallStatus();
            if (statusCode > -3) {
                cancelHangupTimer();
            }
            if (statusCode > -2) {
                reconnecting = false;
            }
        }
    }

    public QueuedEvent getStreamData(int key) {
        switch (key) {
            case 1:
                return this.doodleData != null ? this.doodleData.peek() : null;
            case 2:
                return this.gameData != null ? this.gameData.peek() : null;
            case 4:
                return this.imageData != null ? this.imageData.peek() : null;
            default:
                return null;
        }
    }

    public void notifyRemoteAction(int code, int action, String value) {
        for (CallListener callListener : callListeners) {
            callListener.onRemoteAction(code, action, value);
        }
    }

    public long getRecordStartTime() {
        return recordStartTime;
    }

    public final void replayEvent(StreamEvent streamEvent, StreamListener streamListener) {
        if (streamEvent == null || streamListener == null) {
            return;
        }
        streamListener.onRemoteDataRemoved(streamEvent.getCallId(), streamEvent.getKey(), streamEvent.getValue(), true);
    }

    public final void replayQueue(RecordingQueue doodleData, StreamListener streamListener) {
        if (doodleData == null || streamListener == null) {
            return;
        }
        int size = doodleData.size();
        for (int i = 0; i < size; i++) {
            QueuedEvent queuedEvent = doodleData.poll();
            if (queuedEvent != null) {
                streamListener.onDataReceived(queuedEvent.getCallId(), queuedEvent.getKey(), queuedEvent.getValue(), true);
            }
        }
    }

    private void hangupTimeout() {
        CallController.getInstance().hangup(this,
                MtcDelegate.isNetAvailable() ? -3 : -8,
                "auto");
        hangupTask = null;
    }

    public boolean hasFlag(int flagToCheck) {
        return (mediaFlags & flagToCheck) == flagToCheck;
    }

    private void hangupAudio() {
        CallController.getInstance().hangup(this,
                AudioInputManager.INSTANCE.isOccupiedByOther() ? -210 : -209,
                "auto");
    }

    private void hangupAuto() {
        CallController.getInstance().hangup(this,
                -210,
                "auto");
    }

    private void onResumeCheck() {
        if (callState == CallController.STATE_TALKING) {
            SessionLifecycle.beginSession(this);
        }
    }

    public final int handleStreamData(String type, String value) {
        int key = 0;
        if (DoodleManager.isDoodleType(type)) {
            key = 1;
        } else if (TextUtils.equals("doodle_state", type)) {
            key = 1;
        } else if (GameSyncKeys.isStartKey(type) && TextUtils.equals("sync_doodle", value)) {
            addFlags(1);
            key = 1;
        } else if (GameSyncKeys.isStopKey(type) && TextUtils.equals("sync_doodle", value)) {
            toggleFlags(1);
        } else if (TextUtils.equals("game_invitation", type)) {
            addFlags(2);
            key = 2;
            value = GameSyncKeys.resolveSyncValue(type, value);
            SingleEntryCache.getInstance().refresh(value, friend.getUid(), true);
        } else if (GameSyncKeys.isStartKey(type) && !TextUtils.isEmpty(GameEvents.toGameId(value))) {
            addFlags(2);
            key = 2;
            value = GameSyncKeys.resolveSyncValue(type, value);
            SingleEntryCache.getInstance().refresh(value, friend.getUid(), true);
        } else if (GameSyncKeys.isStopKey(type) && TextUtils.equals("sync_game_flappy_2015", value)) {
            toggleFlags(2);
            key = 2;
        } else if (TextUtils.equals("flappy_game_key", type)) {
            key = 8;
        } else if (GameSyncKeys.isStartKey(type) && "sync_image_share".equals(value)) {
            addFlags(4);
            key = 4;
        } else if (GameSyncKeys.isStopKey(type) && "sync_image_share".equals(value)) {
            toggleFlags(4);
            key = 4;
        } else if ("video_record_key".equals(type) || "voice_record_key".equals(type)) {
            boolean isVideo = "video_record_key".equals(type);
            if ("video_record_value_request_permission".equals(value) ||
                    "voice_record_value_request_permission".equals(value)) {
                if (TextUtils.equals(friend.getRelationship(), "parent")) {
                    MtcCall.Mtc_CallSendStreamData(getCallId(),
                            true,
                            isVideo ? "video_record_key" : "voice_record_key",
                            isVideo ?
                                    "video_record_value_permission_granted" :
                                    "voice_record_value_permission_granted");
                } else {
                    Context context = JTApp.context;
                    BasicConfirmActivity.start(context,
                            context.getString(isVideo ?
                                            StringIds.local_recording_request_video :
                                            StringIds.local_recording_request_voice,
                                    FriendNames.getDisplayName(friend)),
                            JTApp.context.getString(StringIds.app_title),
                            JTApp.context.getString(StringIds.allow_button),
                            getCallId(),
                            isVideo);
                }
            } else if ("video_record_value_permission_granted".equals(value) ||
                    "voice_record_value_permission_granted".equals(value)) {
                if (recordingState == CallRecordingState.CallRecordingStateRequesting) {
                    setRecordingState(CallRecordingState.CallRecordingStateRecording, isVideo, "peer");
                }
            } else if ("video_record_value_permission_denied".equals(value) ||
                    "voice_record_value_permission_denied".equals(value)) {
                setRecordingState(CallRecordingState.CallRecordingStateStopped, isVideo, "peer");
            } else if ("video_record_value_start".equals(value) ||
                    "voice_record_value_start".equals(value)) {
                setRecordingFlags(true, isVideo);
            } else if ("video_record_value_stop".equals(value) ||
                    "voice_record_value_stop".equals(value)) {
                setRecordingFlags(false, isVideo);
            } else {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("name", type);
                    jo.put("value", value);
                    MtcCall.Mtc_CallSendStreamData(callId, true, "not_support", jo.toString());
                } catch (Exception e) {
                    // ignore
                }
            }
        } else if ("record_key".equals(type)) {
            if ("record_value_stop".equals(value)) {
                setRecordingEnabled(false);
                setRecordingState(CallRecordingState.CallRecordingStateStopped, recordingVideo, "peer");
            }
        } else if ("not_support".equals(type)) {
            try {
                JSONObject jo = new JSONObject(value);
                String name = jo.optString("name");
                String v = jo.optString("value");
                if ("voice_record_key".equals(name) || "video_record_key".equals(name)) {
                    if ("voice_record_value_request_permission".equals(v) ||
                            "video_record_value_request_permission".equals(v)) {
                        resetRecordingState();
                        for (CallListener callListener : callListeners) {
                            callListener.onPermissionRequested(recordingVideo);
                        }
                    }
                    for (CallListener callListener : callListeners) {
                        callListener.onNotSupported();
                    }
                }
            } catch (JSONException e) {
                // ignore
            }
        } else if ("key_request_show_web_game".equals(type)) {
            CallActivity.showWebGame(JTApp.context, this, value);
        } else if ("remote_action".equals(type) && !TextUtils.isEmpty(value)) {
            String feature = null;
            String action = null;
            JSONObject jo = null;
            try {
                jo = new JSONObject(value);
                feature = jo.optString("remote_op_json_key_feature");
                action = jo.optString("remote_op_json_key_action");
            } catch (JSONException e) {
                // ignore
            }
            if ("remote_op_json_value_action_request".equals(action)) {
                JSONObject respone = new JSONObject();
                try {
                    respone.put("remote_op_json_key_feature", feature);
                    respone.put("remote_op_json_key_action",
                            "remote_action_json_value_action_respone");
                    respone.put("remote_op_json_key_result", -2);
                    MtcCall.Mtc_CallSendStreamData(callId, true, "remote_action", respone.toString());
                } catch (JSONException e) {
                    // ignore
                }
            } else if ("remote_action_json_value_action_respone".equals(action)) {
                boolean valid = false;
                boolean send = false;
                if ("remote_op_json_value_feature_night_vision_start".equals(feature)) {
                    valid = true;
                    send = true;
                } else if ("remote_op_json_value_feature_night_vision_stop".equals(feature)) {
                    valid = true;
                    send = false;
                }

                boolean result = false;
                if (valid) {
                    int ret = jo.optInt("remote_op_json_key_result", -2);
                    if (ret == 0) {
                        result = true;
                    }
                }
                for (StreamListener streamListener : streamListeners) {
                    streamListener.onNightVisionChanged(valid, send, result);
                }
            } else if ("remote_op_json_value_action_switch_to_voice".equals(action)) {
                setCameraEnabled(false);
                setCallMode(1668245094);
            }
        }
        return key;
    }

    public final void scheduleHangup() {
        if (hangupTask == null) {
            hangupTask = () -> hangupTimeout();
            MtcDelegate.mainHandler.postDelayed(hangupTask, 30000L);
        }
    }

    public final void resetRecordingState() {
        recordingState = CallRecordingState.CallRecordingStateStopped;
    }

    public final void cancelHangupTimer() {
        if (hangupTask != null) {
            MtcDelegate.mainHandler.removeCallbacks(hangupTask);
            hangupTask = null;
        }
    }

    public String getRemoteRenderId() {
        return remoteRenderId;
    }

    public String getLocalRenderId() {
        return localRenderId;
    }

    public final void startVoiceRecord() {
        recordPath = MediaFiles.newVoicePath(JTApp.context);
        MtcCall.Mtc_CallRecCallStart(callId, recordPath, (short) 7);
        MtcCall.Mtc_CallSendStreamData(callId, true, "voice_record_key", "voice_record_value_start");
    }

    public final void startVideoRecord() {
        recordPath = MediaFiles.newVideoPath(JTApp.context);
        JSONObject audioOptionJO = new JSONObject();
        try {
            audioOptionJO.put("MtcMediaFileTypeKey", 12);
            audioOptionJO.put("MtcMediaVideoRecordOptionKey", 4);
            audioOptionJO.put("MtcMediaVideoQualityKey", 2);
            audioOptionJO.put("MtcMediaVideoFillModeKey", 0);
            audioOptionJO.put("MtcMediaVideoFrameRateKey", 30);
        } catch (JSONException e) {
            // ignore
        }

        JSONObject cameraOptionJO = new JSONObject();
        try {
            cameraOptionJO.put("MtcMediaFileTypeKey", 12);
            cameraOptionJO.put("MtcMediaVideoRecordOptionKey", 0);
            cameraOptionJO.put("MtcMediaVideoQualityKey", 2);
            cameraOptionJO.put("MtcMediaVideoFillModeKey", 0);
            cameraOptionJO.put("MtcMediaVideoFrameRateKey", 30);
        } catch (JSONException e) {
            // ignore
        }

        MtcCall.Mtc_CallRecRecvVideoStart(callId, recordPath, 480L,
                640L, audioOptionJO.toString());

        if (cameraEnabled) {
            cameraRecordFile = MediaFiles.newSelfVideoPath(JTApp.context);
            MtcCall.Mtc_CallRecCameraStart(callId, cameraRecordFile, localRenderId, 480L, 640L, cameraOptionJO.toString());
        }

        MtcCall.Mtc_CallSendStreamData(callId, true, "video_record_key", "video_record_value_start");
    }

    public final void stopVoiceRecord() {
        MtcCall.Mtc_CallRecCallStop(callId);
        MtcCall.Mtc_CallSendStreamData(callId, true, "voice_record_key", "voice_record_value_stop");
        MediaFiles.enqueueFavorite(friend.getUri(), "voice", recordPath, null, FriendNames.getDisplayName(friend));
    }

    public final void stopVideoRecord() {
        MtcCall.Mtc_CallRecRecvVideoStop(callId);

        if (!TextUtils.isEmpty(localRenderId)) {
            MtcCall.Mtc_CallRecCameraStop(callId, localRenderId);
        }

        MtcCall.Mtc_CallSendStreamData(callId, true, "video_record_key", "video_record_value_stop");
        MediaFiles.enqueueFavorite(friend.getUri(), "video", recordPath, cameraRecordFile, FriendNames.getDisplayName(friend));
    }

    public final void setPendingData(int callId, String type, String value) {
        pendingData = new StreamEvent(callId, type, value);
    }

    public final void handleData(int callId, String type, String value) {
        if (TextUtils.equals("data_name_clean", type)) {
            QueuedEvent dataLink = doodleData.poll();
            doodleData.clear();

            // a queued doodle start survives the clean
            if (dataLink != null &&
                    TextUtils.equals("sync_start_key", dataLink.getKey()) &&
                    TextUtils.equals("sync_doodle", dataLink.getValue())) {
                doodleData.enqueue(dataLink);
            }
        }
        doodleData.enqueueNew(callId, type, value);
    }

    public final void handleScoreUpdate(String value) {
        JSONObject jo;
        String action;
        Item game;
        int score;
        try {
            jo = new JSONObject(value);
            if (jo.optInt("versionCode") == 0) {
                return;
            }

            action = jo.optString("action");
            if (!"update_score".equals(action)) {
                return;
            }

            score = jo.optInt("score");
            game = SingleEntryCache.getInstance().getEntry();
            if (game != null && score > game.size) {
                game.size = score;
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    public final void dispatchStreamData(int key, int callId, String type, String value) {
        switch (key) {
            case 1:
                if (doodleData == null) {
                    doodleData = new RecordingQueue();
                }
                handleData(callId, type, value);
                break;
            case 2:
                if (gameData == null) {
                    gameData = new RecordingQueue();
                }
                if (hasFlag(2)) {
                    gameData.enqueueNew(callId, type, value);
                } else {
                    gameData.clear();
                }
                break;
            case 4:
                if (imageData == null) {
                    imageData = new RecordingQueue();
                }
                if (hasFlag(4)) {
                    imageData.enqueueNew(callId, type, value);
                } else {
                    imageData.clear();
                    pendingData = null;
                }
                break;
            case 8:
                handleScoreUpdate(value);
                break;
            case 16:
                setPendingData(callId, type, value);
                break;
            default:
                break;
        }
    }

    public String getServerCallId() {
        return serverCallId;
    }

    // The call screen's names: the id is the server call id, a JTCall is always one-to-one (a
    // conference is a ConfInfo), and recorded marks a call that has made a recording.

    public boolean recorded;

    public String getId() {
        return getServerCallId();
    }

    public boolean isConference() {
        return false;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    /** The session's start time, set when the call connects. */
    public long getConnectTime() {
        return getStartTime();
    }

    public int getUniqueId() {
        return getSessionId();
    }

    public void setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    public boolean captureSnapshot(String path) {
        int ret = localVideo ? MtcCall.Mtc_CallRenderSnapshot(callId, path) :
                MtcCall.Mtc_CallCaptureSnapshot(callId, path);
        return ret == MtcConstants.ZOK;
    }

    public boolean isEncrypted() {
        return StrangerChecks.isStranger(friend);
    }

    public boolean isVerified() {
        return AppPlatformKt.isIosPlatform(friend.getVersion());
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isSendingVideo() {
        return sendingVideo;
    }

    public void setSendingVideo(boolean sendingVideo) {
        this.sendingVideo = sendingVideo;

        for (CallListener callListener : callListeners) {
            callListener.onSendingVideoChanged(sendingVideo);
        }
    }

    public void setStats(DoodleDelegateData stats) {
        this.stats = stats;
    }

    public int getNetQuality() {
        return netQuality;
    }

    public void setNetQuality(int netQuality) {
        this.netQuality = netQuality;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public boolean isLocalVideo() {
        return localVideo;
    }

    public void setLocalVideo(boolean localVideo) {
        if (this.localVideo != localVideo) {
            this.localVideo = localVideo;
            for (CallListener callListener : callListeners) {
                callListener.onVideoChanged(localVideo);
            }
        }
    }

    public ServerFriend getFriend() {
        return friend;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setInCall(boolean inCall) {
        if (this.inCall != inCall) {
            this.inCall = inCall;

            if (!inCall) {
                setSendingVideo(false);
            }

            for (CallListener callListener : callListeners) {
                callListener.onInCallChanged(inCall);
            }

            setRecordingState(CallRecordingState.CallRecordingStateStopped, recordingVideo, "auto");
        }
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setCallLogId(int callLogId) {
        this.callLogId = callLogId;
    }

    public int getCallLogId() {
        return callLogId;
    }

    public int getCallId() {
        return callId;
    }

    @Override
    public String toString() {
        return "JTCall{"
                + "callId=" + callId
                + ", serverCallId='" + serverCallId + '\''
                + ", callLogId=" + callLogId
                + ", incomingCall=" + incoming
                + ", isVideoCall=" + videoCall
                + ", serverFriend=" + friend
                + ", " + super.toString()
                + '}';
    }

    public void handleIncoming(CallIncomingInfo callIncomingInfo) {
        setCallId(callIncomingInfo.getMtcCallIdKey());
        if (isLowCode(callState)) {
            TrafficModeNavFragment.helper.applyDefaultMode(JTApp.context);
        }
        EventBus.INSTANCE.post(new CallIncomingEvent(1).setCallId(getCallId()).setServerCallId(getServerCallId()));
    }

    public static boolean isLowCode(int callState) {
        return callState < CallController.STATE_ENDED;
    }

    /** The call has ended: its state has left the low codes (below 10) of a call in progress. */
    public boolean isEnded() {
        return !isLowCode(callState);
    }

    public void setCallId(int callId) {
        this.callId = callId;
        remoteRenderId = MtcCall.Mtc_CallGetName(callId);
    }

    @Override
    public void onCallState(int state) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (callState < CallController.STATE_TALKING) {
                if (!incoming && callState >= CallController.STATE_CALLING ||
                        incoming && callState >= CallController.STATE_ANSWERING) {
                    MtcDelegate.mainHandler.post(this::hangupAuto);
                }
            } else if (callState == CallController.STATE_TALKING) {
                SessionLifecycle.endSession(this);
                MtcCall.Mtc_CallInfo(callId, "Call Interrupt");
                refreshCallStatus();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (callState == CallController.STATE_TALKING) {
                MtcCall.Mtc_CallInfo(callId, "Call Resume");
                MtcDelegate.mainHandler.postDelayed(this::onResumeCheck,
                        DeviceChecker.isSlowDevice() ? 5000L : 1000L);
                if (statusCode <= -3) {
                    scheduleHangup();
                }
                statusCode = 0;
                refreshCallStatus();
            }
        }
    }

    public final void refreshCallStatus() {
        int status = getCallStatus();
        if (status == 6 || status == 5) {
            if (!reconnecting) {
                CallAnalytics.logStatus(++sequence, statusCode);
                reconnecting = true;
            } else if (status == 6) {
                status = 0;
            }
            if (status == 5) {
                scheduleHangup();
            }
        } else if (status == 1 && statusCode <= -3) {
            scheduleHangup();
        }
        for (CallListener callListener : callListeners) {
            callListener.onStatusUpdated(status);
        }
    }

    public void onCallEvent(int callId, String name) {
        if (this.callId != callId) {
            return;
        }

        switch (name) {
            case "Call Pause":
                remotePaused = true;
                if (callState == CallController.STATE_TALKING) {
                    refreshCallStatus();
                    RingManager.getInstance().playConnectTone();
                }
                break;
            case "Call Resume":
                if (remoteInterrupted || remotePaused) {
                    remoteInterrupted = false;
                    remotePaused = false;
                    if (callState == CallController.STATE_TALKING) {
                        refreshCallStatus();
                    }
                }
                break;
            case "Call Interrupt":
                remoteInterrupted = true;
                if (callState == CallController.STATE_TALKING) {
                    refreshCallStatus();
                    RingManager.getInstance().playConnectTone();
                }
                break;
            default:
                break;
        }
    }

    public void setCallState(int state) {
        if (callState == state) {
            return;
        }

        int old = callState;
        callState = state;

        for (CallListener callListener : callListeners) {
            callListener.onCallStateChanged(old, callState);
        }

        if (callState == CallController.STATE_TALKING) {
            if (switchPending) {
                sendSwitchToVoice();
                detachCamera();
            } else if (cameraEnabled) {
                attachCamera();
            } else {
                detachCamera();
            }
            timeoutHelper.start(this.callId);
        } else if (callState == CallController.STATE_ENDED) {
            timeoutHelper.stop();
            if (cameraEnabled) {
                CameraManager.INSTANCE.stop(getSessionId());
            }
            cancelHangupTimer();
        }
    }

    @Override
    public void onNetTypeChanged(int globalId, int type) {
        boolean currentAvailable = type != -2;
        boolean previousAvailable = globalId != -2;
        if (currentAvailable && !previousAvailable && callState == CallController.STATE_TALKING) {
            RingManager.getInstance().playConnectTone();
            refreshCallStatus();
        }

        if (!previousAvailable) {
            return;
        }

        if (MtcDelegate.isNetworkMetered()) {
            if (isInCall() && SettingsCallNavFragment.Companion.isMobileNetPromptEnabled()) {
                for (CallListener callListener : callListeners) {
                    callListener.onNetworkChanged(true);
                }
            }
        } else {
            for (CallListener callListener : callListeners) {
                callListener.onNetworkChanged(false);
            }
        }
    }

    @Override
    public void onStateChanged(int i) {
    }

    public int getMode() {
        return callMode;
    }

    public void setMode(int mode) {
        if(!mediaReady && mode != 1852992876 && mode != 1668245094) {
            setCallMode(1668245094);
        } else {
            setCallMode(mode);
        }
    }

    public void resetState() {
        callId = -1;
        serverCallId = null;
        callLogId = 0;
        incoming = false;
        muted = false;
        mediaFlags = 0;
        doodleData = null;
        gameData = null;
        imageData = null;
        pendingData = null;
        cameraEnabled = false;
        sendingVideo = false;
        notified = false;
        minimized = false;
        recordingLocal = false;
        sequence = 0;
        netQuality = 0;
        switchPending = false;
        if (videoCall) {
            callMode = 1852992876;
        } else {
            callMode = 1668245094;
        }
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;

        if (cameraEnabled) {
            CameraManager.INSTANCE.start(getSessionId());
            localRenderId = "JTCamera@";
            for (CallListener callListener : callListeners) {
                callListener.onRefreshNeeded();
            }
        } else {
            CameraManager.INSTANCE.stop(getSessionId());
            localRenderId = null;
        }

        if (this.cameraEnabled) {
            attachCamera();
        } else {
            detachCamera();
        }
        updateCameraState(false);
        if (!isVideoMode()) {
            setInCall(this.cameraEnabled);
        }
        for (CallListener callListener : callListeners) {
            callListener.onCameraChanged(this.cameraEnabled);
        }
    }

    public void stopCamera() {
        cameraEnabled = false;
        CameraManager.INSTANCE.stop(getSessionId());
        localRenderId = null;
        updateCameraState(false);
        for (CallListener callListener : callListeners) {
            callListener.onCameraChanged(cameraEnabled);
        }
    }

    public final void attachCamera() {
        if (callId == -1 || TextUtils.isEmpty(localRenderId)) {
            return;
        }
        int ret = MtcCall.Mtc_CallCameraAttach(callId, localRenderId);
        if (ret != MtcConstants.ZOK) {
            LogUtil.error("JTCall", "Mtc_CallCameraAttach failed, ret = " + ret + ", localRenderId = " + localRenderId);
        }
        updateVideoSend();
    }

    public final void detachCamera() {
        if (callId == -1) {
            return;
        }
        MtcCall.Mtc_CallCameraDetach(callId);
        updateVideoSend();
    }

    public void addFlags(int key) {
        mediaFlags |= key;
    }

    public void toggleFlags(int key) {
        if (hasFlag(key)) {
            mediaFlags ^= key;
        }
    }

    public boolean isVideoMode() {
        return callMode != 1668245094;
    }

    /** Turns video mode on or off through setMode, with the two modes isVideoMode tells apart. */
    public void setVideoMode(boolean video) {
        setMode(video ? 1852992876 : 1668245094);
    }

    public void setCallMode(int mode) {
        if(!mediaReady && mode != 1852992876 && mode != 1668245094) {
            return;
        }
        int old = callMode;
        if (old != mode) {
            callMode = mode;
            if (callMode == 1668245094 || old == 1668245094) {
                if(callMode == 1668245094) {
                    mediaReady = false;
                }
                updateCameraState(true);
            }
            if (!cameraEnabled) {
                setInCall(isVideoMode());
            }
            for (CallListener callListener : callListeners) {
                callListener.onModeChanged(callId, callMode, old);
                if(isVideoMode()) {
                    callListener.onRefreshNeeded();
                }
            }
            if (callMode == 1668245094) {
                setRecordingState(CallRecordingState.CallRecordingStateStopped, recordingVideo, "auto");
            }
        }
    }

    public final void updateCameraState(boolean mode) {
        boolean video = (localVideo && cameraEnabled && (!isConnectingState(callState) || !isVideoMode())) ||
                (!cameraEnabled && !isVideoMode());

        if (video) {
            setLocalVideo(false);
        } else {
            boolean local = !localVideo && isConnectingState(callState) &&
                    isVideoMode() && mediaReady && (!cameraEnabled || mode);

            if (local) {
                setLocalVideo(true);
            }
        }
    }

    public boolean acceptRemoteRender(String renderId) {
        if (!mediaReady && TextUtils.equals(remoteRenderId, renderId)) {
            mediaReady = true;
            updateCameraState(true);
            return true;
        }
        return false;
    }

    public void addStreamListener(StreamListener streamListener) {
        if (streamListeners.contains(streamListener)) {
            return;
        }
        streamListeners.add(streamListener);
    }

    public void removeStreamListener(StreamListener streamListener) {
        streamListeners.remove(streamListener);
    }

    public void addCallListener(CallListener callListener) {
        if (callListeners.contains(callListener)) {
            return;
        }
        callListeners.add(callListener);
    }

    public void removeCallListener(CallListener callListener) {
        callListeners.remove(callListener);
    }

    public int getSequence() {
        return sequence;
    }

    public boolean hasTimedOut() {
        return startTime > 0L && SystemClock.elapsedRealtime() - startTime >= ringTimeoutMs;
    }

    public void onStreamNotify(int callId, String type, String value) {
        if (callId != this.callId) {
            return;
        }
        int key = handleStreamData(type, value);
        if (streamListeners.isEmpty()) {
            dispatchStreamData(key, callId, type, value);
        } else {
            for (StreamListener streamListener : streamListeners) {
                streamListener.onDataReceived(callId, type, value, false);
            }
        }
    }

    public void onRemoteStreamClosed(int callId, String type, String value) {
        if (callId != this.callId) {
            return;
        }
        if (streamListeners.isEmpty()) {
            dispatchStreamData(16, callId, type, value);
        } else {
            for (StreamListener streamListener : streamListeners) {
                streamListener.onRemoteDataRemoved(callId, type, value, false);
            }
        }
    }

    public CallRecordingState getRecordingState() {
        return recordingState;
    }

    public boolean isRecordingLocal() {
        return recordingLocal;
    }

    public boolean isRecordingPaused() {
        return recordingPaused;
    }

    public boolean isRecordingVideo() {
        return recordingVideo;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    public void setRecordingState(CallRecordingState state, boolean isVideo, String reason) {
        if (state == recordingState) {
            return;
        }

        CallRecordingState old = recordingState;
        recordingState = state;
        recordingVideo = isVideo;

        if (state == CallRecordingState.CallRecordingStateRequesting) {
            RecordAnalytics.logStart(isVideo ? "video" : "voice");
            String recordKey = isVideo ? "video_record_key" : "voice_record_key";
            String recordValue = isVideo ?
                    "video_record_value_request_permission" :
                    "voice_record_value_request_permission";
            int ret = MtcCall.Mtc_CallSendStreamData(getCallId(), true, recordKey, recordValue);
            if (ret != MtcConstants.ZOK) {
                recordingState = old;
                RecordAnalytics.logEvent(isVideo ? "video" : "voice",
                        "invokeFail",
                        reason);
                return;
            }
        } else if (state == CallRecordingState.CallRecordingStateRecording) {
            recordStartTime = SystemClock.elapsedRealtime();
            if (isVideo) {
                startVideoRecord();
            } else {
                startVoiceRecord();
            }
        } else if (old == CallRecordingState.CallRecordingStateRequesting) {
            RecordAnalytics.logEvent(isVideo ? "video" : "voice",
                    "peer".equals(reason) ? "deny" : "cancel",
                    reason);
        } else if (old == CallRecordingState.CallRecordingStateRecording) {
            RecordAnalytics.logStop(isVideo ? "video" : "voice",
                    SystemClock.elapsedRealtime() - recordStartTime,
                    reason);
            recordStartTime = 0L;
            if (isVideo) {
                stopVideoRecord();
            } else {
                stopVoiceRecord();
            }
        }

        for (CallListener callListener : callListeners) {
            callListener.onRecordingStateChanged(old, recordingState, recordingVideo);
        }
    }

    public void setRecordingFlags(boolean recordingLocal, boolean recordingPaused) {
        this.recordingLocal = recordingLocal;
        this.recordingPaused = recordingPaused;

        for (CallListener callListener : callListeners) {
            callListener.onRecordingFlagsChanged(this.recordingLocal, this.recordingPaused);
        }
    }

    public void replayMediaData(int keys) {
        for (StreamListener streamListener : streamListeners) {
            switch (keys) {
                case 1:
                    replayQueue(doodleData, streamListener);
                    break;
                case 2:
                    replayQueue(gameData, streamListener);
                    break;
                case 4:
                    replayQueue(imageData, streamListener);
                    replayEvent(pendingData, streamListener);
                    pendingData = null;
                    break;
                default:
                    break;
            }
        }
    }

    public static boolean isHighPriority(JTCall item) {
        return item.isIncoming() && item.getCallState() <= CallController.STATE_ANSWERING;
    }

    public static boolean isVideoCallOf(JTCall item) {
        return item.videoCall;
    }

    public static String serverCallIdOf(JTCall item) {
        return item.serverCallId;
    }

    public static long startTimeOf(JTCall item) {
        return item.startTime2;
    }

    public long getStartTime2() {
        return startTime2;
    }

    public void postNotification() {
        NotificationThread.INSTANCE.getHandler().post(notifyTask);
    }

    public static void handleIncomingCall(Context context, String callId) {
        NotificationThread.INSTANCE.getHandler().post(() -> cancelNotification(context, callId));
    }

    // The media button's name for handleIncomingCall: it clears the incoming call's notification.

    public static void hangUp(Context context, String callId) {
        handleIncomingCall(context, callId);
    }

    public static void cancelNotification(Context context, String callId) {
        AudioSystem.INSTANCE.abandonAudioFocus(context);
        NotificationManagerCompat.from(context).cancel(callId, 190739);
    }

    /** Rejects an incoming call that is not tracked here, by its server call id (see CallController.rejectPending). */
    public static void rejectCall(Context context, String serverCallId) {
        CallController.getInstance().rejectPending(serverCallId);
    }

    public static JTCall fromIncoming(CallIncomingInfo callIncomingInfo, ServerFriend serverFriend) {
        return new JTCall(serverFriend, callIncomingInfo);
    }

    public static JTCall newOutgoing(boolean videoCall, ServerFriend serverFriend) {
        return new JTCall(serverFriend, videoCall);
    }

    public JTCall(ServerFriend serverFriend, boolean incoming, boolean videoCall) {
        this.friend = serverFriend;
        this.incoming = incoming;
        this.videoCall = videoCall;
        this.inCall = videoCall;
        int index = new Random().nextInt(2);
        int i = new Random().nextInt(9);
        if (index == 0 && i < 2) {
            index = 1;
        }
        int color = ColorPagerAdapter.colorGroups[index][i];
        themeColor = ContextCompat.getColor(JTApp.context, color);
    }

    public JTCall(ServerFriend serverFriend, CallIncomingInfo callIncomingInfo) {
        this(serverFriend, true, callIncomingInfo.getUserData().getCallTypeKey() == 3);
        this.serverCallId = callIncomingInfo.getServerCallId();
        this.startTime2 = callIncomingInfo.getUserData().getCallTimeKey();
        if (videoCall) {
            callMode = 1852992876;
        }
    }

    public JTCall(ServerFriend serverFriend, boolean videoCall) {
        this(serverFriend, false, videoCall);
        this.startTime2 = TimestampSync.instance.getServerTime2();
        this.inCall = videoCall;
        this.videoCall = videoCall;
        if (videoCall) {
            callMode = 1852992876;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(callId);
        dest.writeString(serverCallId);
        dest.writeInt(callLogId);
        dest.writeByte((byte) (incoming ? 1 : 0));
        dest.writeByte((byte) (videoCall ? 1 : 0));
        dest.writeByte((byte) (inCall ? 1 : 0));
        dest.writeByte((byte) (onHold ? 1 : 0));
        dest.writeInt(netQuality);
        dest.writeInt(statusCode);
        dest.writeInt(callState);
        dest.writeByte((byte) (cameraEnabled ? 1 : 0));
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeInt(mediaFlags);
        dest.writeInt(callMode);
        dest.writeByte((byte) (sendingVideo ? 1 : 0));
        dest.writeByte((byte) (recordingLocal ? 1 : 0));
        dest.writeString(recordPath);
        dest.writeByte((byte) (reconnecting ? 1 : 0));
        dest.writeByte((byte) (remoteInterrupted ? 1 : 0));
        dest.writeByte((byte) (remotePaused ? 1 : 0));
        dest.writeInt(sequence);
        dest.writeInt(themeColor);
        dest.writeString(localRenderId);
        dest.writeString(remoteRenderId);
        dest.writeByte((byte) (localVideo ? 1 : 0));
        dest.writeByte((byte) (switchPending ? 1 : 0));
        dest.writeByte((byte) (mediaReady ? 1 : 0));

        dest.writeParcelable(friend, flags);
    }

    public static final Parcelable.Creator<JTCall> CREATOR = new Parcelable.Creator<JTCall>() {
        @Override
        public JTCall createFromParcel(Parcel in) {
            return new JTCall(in);
        }

        @Override
        public JTCall[] newArray(int size) {
            return new JTCall[size];
        }
    };

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public boolean updateVideoState() {
        if(sessionType == 1 || sessionType == 2) {
            if(cameraEnabled || isVideoMode()) {
                EventBus.INSTANCE.post(new UnreadCountEvent(sessionType));
                return true;
            } else {
                return false;
            }
        } else {
            if(!TextUtils.isEmpty(localRenderId) && cameraEnabled && (!TextUtils.isEmpty(remoteRenderId)) && isVideoMode()) {
                for (CallListener callListener : callListeners) {
                    callListener.onVideoChanged(localVideo);
                    callListener.onRefreshNeeded();
                }
            } else if(!TextUtils.isEmpty(localRenderId) && cameraEnabled) {
                localVideo = false;
                for (CallListener callListener : callListeners) {
                    callListener.onVideoChanged(localVideo);
                    callListener.onRefreshNeeded();
                }
            } else if((!TextUtils.isEmpty(remoteRenderId)) && isVideoMode()) {
                localVideo = true;
                for (CallListener callListener : callListeners) {
                    callListener.onVideoChanged(localVideo);
                    callListener.onRefreshNeeded();
                }
            } else {
                return false;
            }
            return true;
        }
    }

    public static boolean isConnectingState(int state) {
        return state >= CallController.STATE_CONNECTING && state <= CallController.STATE_TALKING;
    }

    public void sendSwitchToVoice() {
        if(!isConnectingState(callState)) {
            switchPending = true;
            return;
        } else {
            switchPending = false;
        }

        int ret = -10;
        try {
            JSONObject jo = new JSONObject();
            jo.put("remote_op_json_key_action", "remote_op_json_value_action_switch_to_voice");
            ret = MtcCall.Mtc_CallSendStreamData(callId, true, "remote_action", jo.toString());
        } catch (JSONException e) {
            // ignore
        }
        if (ret != MtcConstants.ZOK) {
            LogUtil.error("JTCall", "sendToVoiceCall failed, ret = " + ret);
        }
    }

    public final void updateVideoSend() {
        if(!isConnectingState(callState)) {
            return;
        }
        MtcCall.Mtc_CallVideoSetSend(callId, cameraEnabled ? 1852992876L : 1668245094L);
    }

    public final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            Context context = JTApp.context;
            AudioSystem.INSTANCE.requestAudioFocus(context);
            NotificationInfo info = new NotificationInfo(JTCall.this);
            String name = info.getTitle();
            String ticker = isVideoCallOf(JTCall.this) ? context.getString(StringIds.video_call_incoming) : context.getString(StringIds.voice_call_incoming);
            PendingIntent intent = info.createContentIntent(context);

            NotificationCompat.Builder builder = NotificationHelper.baseBuilder(
                    context,
                    2,
                    name,
                    ticker,
                    startTimeOf(JTCall.this))
                    .setCategory(Notification.CATEGORY_CALL)
                    .setTicker(ticker)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(intent)
                    .setFullScreenIntent(intent, true)
                    .addAction(NotificationHelper.answerAction(context, info.getCallLog()))
                    .addAction(NotificationHelper.rejectAction(context, info.getCallLog()))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setLargeIcon(NotificationHelper.avatarIcon(context, Person.fromCallLog(info.getCallLog())).toIcon(context));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_INSISTENT;

            NotificationExtensions.safeNotify(NotificationManagerCompat.from(context), serverCallIdOf(JTCall.this), 190739, notification);

            LogUtil.debug("CallManager", "notify " + serverCallIdOf(JTCall.this) + " ok");
        }
    };

    public int getOrientation() {
        return orientation;
    }

    public static long ringTimeoutMs = 15000L;

    public int[] getVideoSize() {
        MtcNumber width = new MtcNumber();
        MtcNumber height = new MtcNumber();
        if (localVideo) {
            MtcCallExt.Mtc_CallGetVideoLocalSize(callId, width, height);
        } else {
            MtcCallExt.Mtc_CallGetVideoRemoteSize(callId, width, height);
        }
        return new int[]{width.getValue(), height.getValue()};
    }

    @Override
    public boolean isVideoSession() {
        return incoming && callState <= 5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JTCall)) return false;
        JTCall item = (JTCall) o;
        return getSessionId() == item.getSessionId();
    }

    @Override
    public void onAudioResumed() {
        refreshCallStatus();
    }

    @Override
    public void onAudioError(String error) {
        if (callState < CallController.STATE_TALKING &&
                (!incoming || callState >= CallController.STATE_ANSWERING)) {
            MtcDelegate.mainHandler.post(this::hangupAudio);
        } else {
            refreshCallStatus();
        }
    }

    @Override
    public void onInputStarted() {
    }
}
