package app.conference2;

import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract engine. getInstance always builds the ConferenceImpl variant.
 */
public abstract class ConfEngine {
    public static final String TAG = "a";

    /**
     * This field is public and mutable. Setting it to null makes the next getInstance build a
     * fresh implementation with that call's listener.
     */
    public static ConfEngine instance;

    // 单例，首次调用时创建实现类
    public static ConfEngine getInstance(ConfListener confListener) {
        // Only the first call's listener reaches the implementation. Later calls return the
        // existing instance and ignore their argument.
        if (instance != null) {
            return instance;
        }
        instance = new ConferenceImpl(confListener);
        return instance;
    }

    public abstract boolean hasItems(List list);

    public abstract boolean applyOption(boolean isRole, String uri);

    public abstract int getErrorCode(String result);

    public abstract void setEnabled(boolean enabled);

    public abstract boolean shouldRetry(boolean isRole);

    public abstract int sendCommand(ConferenceSummary record);

    public abstract int setOption(String command, ConferenceSummary.MemberEntry detail);

    public abstract int countItems(List list);

    public abstract boolean verifyFlag(boolean isRole);

    public abstract int findIndex(List list, String uri);

    public abstract boolean resolveFlag(boolean isRole);

    public abstract boolean isConnected();

    public abstract int parseResult(String result);

    public abstract boolean setFlagFor(String key, int flag);

    public abstract int getNumber(String key);

    public abstract int getCount(String key);

    public abstract int handleCode(int code);

    public abstract int getCode(String tag);

    public abstract boolean applyFlag(boolean isRole);

    public abstract boolean setIntValue(String key, int value);

    public abstract boolean isRegistered(String tag);

    public abstract String getName();

    public abstract void notifyEvent(String eventType, int resultCode, String jsonParam);

    public abstract boolean isRunning();

    public abstract int submitRequest(ConferenceSummary record);

    public abstract boolean mergeFlag(boolean isRole);

    public abstract boolean putValue(String key, boolean one, Map port);

    public abstract ConferenceInfo getSession();

    public abstract boolean isReady();

    public abstract boolean updateMap(String key, boolean one, Map port);

    public abstract int getItemInfo(String tag);

    // The names ConfManager calls the engine by.

    public void setCallbackEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public ConferenceInfo getRoom() {
        return getSession();
    }

    /** The room as it concerns this user: self's uid and nickname, the start and the reservation. */
    public ConferenceInfo getSelfInfo() {
        return getSession();
    }

    public boolean enableScreenShare(boolean enable) {
        return resolveFlag(enable);
    }

    public boolean enableAudio(boolean enable) {
        return verifyFlag(enable);
    }

    public boolean enableVideo(boolean enable) {
        return mergeFlag(enable);
    }

    public boolean enableSpeaker(boolean enable) {
        return applyFlag(enable);
    }

    public boolean leave() {
        return isConnected();
    }

    public boolean stop() {
        return isReady();
    }

    public int transferChairman(String uid) {
        return getNumber(uid);
    }

    public int handleCommand(int delayMinutes) {
        return handleCode(delayMinutes);
    }

    public boolean removeMembers(List uids) {
        return hasItems(uids);
    }

    public boolean requestVideo(String uid, int pictureSize) {
        return setFlagFor(uid, pictureSize);
    }

    /** Declines the invite to the conference of this number. */
    public int cancel(String number) {
        return parseResult(number);
    }

    /** The capture the conference sends video from, as last set. */
    private String cameraId;

    /** Sets the capture the conference sends video from (the engine's video stream). */
    public boolean setCameraId(String cameraId) {
        this.cameraId = cameraId;
        return isRegistered(cameraId);
    }

    /** Moves the video capture to the other camera, front or back as the media engine names them. */
    public boolean switchCamera() {
        String front = ZmfVideo.CaptureFront();
        return setCameraId(front.equals(cameraId) ? ZmfVideo.CaptureBack() : front);
    }

    /** Sends video from the named capture, or stops sending video. */
    public boolean setCamera(boolean enable, String cameraName) {
        if (enable && !setCameraId(cameraName)) {
            return false;
        }
        return enableVideo(enable);
    }

    /**
     * A call carried by a conference: starts one titled with the caller's uid (with video when the
     * media type is 2, the video stream) and invites the peer to it. False when either is refused.
     */
    public boolean call(String peerUid, int confMediaType, String myUid) {
        Map<String, String> config = new HashMap<>();
        config.put("title", myUid);
        if (!updateMap(null, confMediaType == 2, config)) {
            return false;
        }
        MemberRequest invite = new MemberRequest();
        invite.action = 0;
        invite.confId = getSession().getType();
        invite.uris.add(peerUid);
        return ConfService.getInstance().manageMembers(invite).success;
    }

    /** Turns the conference's live (CDN) stream on (1) or off; the uri names its session. */
    public boolean setLiveState(String sessionUri, int onOff) {
        ConferenceInfo room = getSession();
        if (room == null || sessionUri == null) {
            return false;
        }
        ZalvoVo op = new ZalvoVo();
        op.op = 6;
        op.confId = room.getType();
        op.enable = onOff == 1;
        return ConfService.getInstance().controlMedia(op).success;
    }
}
