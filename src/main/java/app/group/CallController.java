package app.group;

import android.content.Context;
import android.os.SystemClock;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.CallIncomingInfo;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.session.SessionActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import account.TripleHolder;
import app.calllog2.CallLogManager;
import app.friend2.FriendOps;
import app.message.RealmHelper;
import app.util2.LogUtil;
import io.reactivex.rxjava3.core.Observable;
import io.realm.Realm;
import notification.CallNotifier;

/**
 * Keeps the 1:1 calls of this device and drives them through the SDK: it places and answers
 * calls, ends them, and moves each call's state as the SDK's call notifications arrive (MtcNotify
 * hands them on as JSON with MtcCallIdKey, MtcCallPeerUidKey, ...).
 * <p>
 * Call states: 0 new (an incoming call's screen then rings it: 5), 1 calling, 2 trying,
 * 3 alerted (ringing out), 6 answering, 7 connecting, 8 talking, 10 ended. At talking and at the
 * end the call log is written. An incoming call is shown while its state is 5 or lower.
 */
public class CallController {
    public static final int STATE_CALLING = 1;
    public static final int STATE_TRYING = 2;
    public static final int STATE_ALERTED = 3;
    public static final int STATE_ANSWERING = 6;
    public static final int STATE_CONNECTING = 7;
    public static final int STATE_TALKING = 8;
    public static final int STATE_ENDED = 10;

    private static final String TAG = "CallController";
    private static final CallController INSTANCE = new CallController();

    private final List<JTCall> calls = new CopyOnWriteArrayList<>();
    /** Server call ids of incoming calls rejected before the SDK announced them (rejectPending). */
    private final Set<String> rejectedServerIds = new HashSet<>();

    public static CallController getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------ lookups

    /** The latest call that has not ended, or null. */
    public JTCall getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            JTCall call = calls.get(i);
            if (call.getCallState() != STATE_ENDED) {
                return call;
            }
        }
        return null;
    }

    public JTCall getCallById(int callId) {
        for (JTCall call : calls) {
            if (call.getCallId() == callId) {
                return call;
            }
        }
        return null;
    }

    public JTCall getCallByServerId(String serverCallId) {
        for (JTCall call : calls) {
            if (serverCallId != null && serverCallId.equals(call.getServerCallId())) {
                return call;
            }
        }
        return null;
    }

    public JTCall getCall(String serverCallId) {
        return getCallByServerId(serverCallId);
    }

    public JTCall findCall(String serverCallId) {
        return getCallByServerId(serverCallId);
    }

    public JTCall getCallBySessionId(int sessionId) {
        for (JTCall call : calls) {
            if (call.getSessionId() == sessionId) {
                return call;
            }
        }
        return null;
    }

    /** Whether a call is going on; with includeRinging false, only answered or placed calls count. */
    public boolean hasActiveCall(boolean includeRinging) {
        for (JTCall call : calls) {
            int state = call.getCallState();
            if (state != STATE_ENDED && (includeRinging || !call.isIncoming() || state >= STATE_ANSWERING)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInCall(boolean includeRinging) {
        return hasActiveCall(includeRinging);
    }

    public boolean hasOtherCall(boolean includeRinging) {
        return hasActiveCall(includeRinging);
    }

    /** Whether a call other than the given one is going on. */
    public boolean hasOtherActiveCall(boolean includeRinging, JTCall except) {
        for (JTCall call : calls) {
            int state = call.getCallState();
            if (call != except && state != STATE_ENDED
                    && (includeRinging || !call.isIncoming() || state >= STATE_ANSWERING)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ actions

    /** Calls a person: the friend is found or made, the call placed and its screen opened. */
    public void startCall(Context context, Person person, boolean video, String scenario) {
        ServerFriend friend;
        try (Realm realm = RealmHelper.getRealm()) {
            friend = FriendOps.findOrCreateFriend(realm, person);
        }
        if (friend == null) {
            LogUtil.error(TAG, "startCall: no friend for " + person);
            return;
        }
        JTCall call = JTCall.newOutgoing(video, friend);
        if (startCall(call)) {
            SessionActivity.start(context, call);
        }
    }

    /** Places a prepared outgoing call; false when the SDK refuses it. */
    public boolean startCall(JTCall call) {
        JSONObject userData = new JSONObject();
        try {
            userData.put("call_type_key", call.isVideoCall() ? 3 : 2);
            userData.put("call_time_key", call.getStartTime2());
        } catch (JSONException ignored) {
        }
        int callId = MtcCall.Mtc_Call(call.getFriend().getUid(), call.isVideoCall(), userData.toString());
        if (callId == MtcConstants.ZMAXUINT) {
            LogUtil.error(TAG, "startCall refused: " + call);
            call.setCallState(STATE_ENDED);
            return false;
        }
        call.setCallId(callId);
        call.setCallState(STATE_CALLING);
        if (!calls.contains(call)) {
            calls.add(call);
        }
        return true;
    }

    public void answerCall(JTCall call) {
        if (MtcCall.Mtc_CallAnswer(call.getCallId(), call.isVideoCall()) == MtcConstants.ZOK) {
            call.setCallState(STATE_ANSWERING);
        }
    }

    /** Ends a call (hangs up, cancels or rejects it); the reason names the code and who ended it. */
    public void terminate(JTCall call, int code, String from) {
        if (call == null) {
            return;
        }
        LogUtil.debug(TAG, "terminate " + call.getCallId() + " code=" + code + " from=" + from);
        if (call.getCallState() != STATE_ENDED) {
            MtcCall.Mtc_CallTerm(call.getCallId(), "User Terminate:" + code + ":" + from);
        }
    }

    public void hangup(JTCall call, int code, String from) {
        terminate(call, code, from);
    }

    public void hangUp(JTCall call, int code, String from) {
        terminate(call, code, from);
    }

    public void endCall(JTCall call, int code, String from) {
        terminate(call, code, from);
    }

    public void terminateCall(JTCall call, int code, String from) {
        terminate(call, code, from);
    }

    public void dispatch(JTCall call, int code, String from) {
        terminate(call, code, from);
    }

    public void onCallEnded(JTCall call) {
        terminate(call, 1000, "self");
    }

    /** Ends every call, as the app shuts down. */
    public void clearCalls() {
        for (JTCall call : calls) {
            terminate(call, 1000, "auto");
        }
        calls.clear();
    }

    /** An incoming call announced by a push: it is kept and shown until the SDK's own notice. */
    public void showIncomingCall(CallIncomingInfo info) {
        if (getCallByServerId(info.getServerCallId()) != null) {
            return;
        }
        ServerFriend friend;
        try (Realm realm = RealmHelper.getRealm()) {
            friend = FriendOps.findOrCreateFriend(realm, Person.create("", info.getCallerUid(), info.getCallerName()));
        }
        if (friend == null) {
            return;
        }
        JTCall call = JTCall.fromIncoming(info, friend);
        call.setCallState(STATE_CALLING);
        calls.add(call);
        SessionManager.addIncomingSession(call);
    }

    /**
     * Rejects an incoming call known only by its server call id: when the SDK announces it, it is
     * ended at once as the user's reject (1002) instead of ringing.
     */
    public void rejectPending(String serverCallId) {
        if (serverCallId != null && !serverCallId.isEmpty()) {
            rejectedServerIds.add(serverCallId);
        }
    }

    public void onIncomingCallShown(JTCall call) {
        call.setNotified(true);
    }

    // ------------------------------------------------------------------ SDK notifications

    private JTCall callOf(JSONObject json) {
        return json == null ? null : getCallById(json.optInt("MtcCallIdKey", -1));
    }

    private static JSONObject parse(String info) {
        try {
            return new JSONObject(info);
        } catch (JSONException e) {
            LogUtil.error(TAG, "bad call info: " + info);
            return null;
        }
    }

    public void onCallIncoming(String info) {
        JSONObject json = parse(info);
        if (json == null) {
            return;
        }
        CallIncomingInfo.UserData userData = new CallIncomingInfo.UserData().setCallTypeKey(2);
        JSONObject data = parse(json.optString("MtcUserDataKey", "{}"));
        if (data != null) {
            userData.setCallTypeKey(data.optInt("call_type_key", json.optBoolean("MtcCallIsVideoKey") ? 3 : 2))
                    .setCallTimeKey(data.optLong("call_time_key"));
        }
        CallIncomingInfo incoming = new CallIncomingInfo()
                .setServerCallId(json.optString("MtcCallServerIdKey"))
                .setCallerUid(json.optString("MtcCallPeerUidKey"))
                .setCallerName(json.optString("MtcCallPeerNameKey"))
                .setUserData(userData)
                .setMtcCallIdKey(json.optInt("MtcCallIdKey", -1));
        if (rejectedServerIds.remove(incoming.getServerCallId())) {
            MtcCall.Mtc_CallTerm(incoming.getMtcCallIdKey(), "User Terminate:1002:self");
            return;
        }
        JTCall call = getCallByServerId(incoming.getServerCallId());
        if (call == null) {
            ServerFriend friend;
            try (Realm realm = RealmHelper.getRealm()) {
                friend = FriendOps.findOrCreateFriend(realm, Person.create(json.optString("MtcCallPeerUriKey"),
                        incoming.getCallerUid(), incoming.getCallerName()));
            }
            if (friend == null) {
                MtcCall.Mtc_CallTerm(incoming.getMtcCallIdKey(), "User Terminate:-1:auto");
                return;
            }
            call = JTCall.fromIncoming(incoming, friend);
            calls.add(call);
            call.handleIncoming(incoming);
            SessionManager.addIncomingSession(call);
        } else {
            call.handleIncoming(incoming);
        }
    }

    public void onCallOutgoing(String info) {
        JSONObject json = parse(info);
        JTCall call = callOf(json);
        if (call != null) {
            call.setServerCallId(json.optString("MtcCallServerIdKey"));
        }
    }

    public void onCallTrying(String info) {
        JTCall call = callOf(parse(info));
        if (call != null && call.getCallState() < STATE_TRYING) {
            call.setCallState(STATE_TRYING);
        }
    }

    public void onCallAlerted(String info) {
        JTCall call = callOf(parse(info));
        if (call != null && call.getCallState() < STATE_ALERTED) {
            call.setCallState(STATE_ALERTED);
        }
    }

    public void onCallConnecting(String info) {
        JTCall call = callOf(parse(info));
        if (call != null && call.getCallState() < STATE_CONNECTING) {
            call.setCallState(STATE_CONNECTING);
        }
    }

    public void onCallTalking(String info) {
        JTCall call = callOf(parse(info));
        if (call != null) {
            call.setStartTime(SystemClock.elapsedRealtime());
            call.setCallState(STATE_TALKING);
            CallLogManager.onCallTalking(call);
        }
    }

    public void onCallTermed(String info) {
        JTCall call = callOf(parse(info));
        if (call != null) {
            int state = call.getCallState();
            call.setCallState(STATE_ENDED);
            Observable.wrap(CallLogManager.onCallTermed(new TripleHolder<>(call, state)))
                    .subscribe(log -> CallNotifier.show(JTApp.context, log, false));
            calls.remove(call);
            SessionManager.removeIncomingSession(call);
        }
    }

    /** Text from the other side ("Call Interrupt", "Call Resume", ...). */
    public void onCallInfoReceived(String info) {
        JSONObject json = parse(info);
        JTCall call = callOf(json);
        if (call != null) {
            call.onCallEvent(call.getCallId(), json.optString("MtcCallInfoKey"));
        }
    }

    /** Typed stream data from the other side (games, doodles, remote actions). */
    public void onStreamDataReceived(String info) {
        JSONObject json = parse(info);
        JTCall call = callOf(json);
        if (call != null) {
            call.onStreamNotify(call.getCallId(), json.optString("MtcCallStreamDataTypeKey"),
                    json.optString("MtcCallStreamDataKey"));
        }
    }

    public void onStreamFileReceived(String info) {
        onStreamDataReceived(info);
    }

    public void onNetworkStatusChanged(String info) {
        JSONObject json = parse(info);
        JTCall call = callOf(json);
        if (call != null) {
            call.setNetQuality(json.optInt("MtcCallNetworkStatusKey", 5));
        }
    }

    public void onVideoReceiveStatusChanged(String info) {
        JSONObject json = parse(info);
        JTCall call = callOf(json);
        if (call != null) {
            call.refreshCallStatus();
        }
    }
}
