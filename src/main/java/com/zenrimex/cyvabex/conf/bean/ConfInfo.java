/*
 * Models one conference session: its identity fields, an int state from 1 to 7, an ordered
 * participant list, and three listener lists that hear about state, screen-share and participant
 * changes. setInfoState is the hub for the session lifecycle: each real state change requests or
 * abandons audio focus, starts or stops ring tones, hooks or unhooks phone-call tracking, and
 * cancels the invite timeout that onIncoming posted. The member methods (addMember, removeMember,
 * setMembers, updateCandidates, onChairmanChanged) edit participants and then report the exact
 * positions they touched, so listeners can mirror the list index for index. Each of them also
 * keeps activeParticipantIds in step through updateActiveParticipants. The object is Parcelable,
 * and the Parcel constructor must read fields in the same order that writeToParcel writes them.
 */
package com.zenrimex.cyvabex.conf.bean;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.session.JTSession;
import com.zenrimex.cyvabex.session.SessionActivity;

import app.analytics.events.ConfTracker;

import audio.AudioController;
import app.audio2.RingManager;
import app.audio2.SessionLifecycle;

import app.group.CallStateReceiver;
import app.group.ConfManager;
import app.group.PhoneCallManager;

import app.camera.CameraManager;

import collections.ArrayUtils;

import app.conference2.ConferenceInfo;
import app.conference2.MemberInfo;

import app.lifecycle2.ConfEvent;

import app.call.info.CallInfoFormatter;

import io.realm.Realm;

import audio.AudioFocusHelper;

import app.NotificationInfo;

import notification.NotificationExtensions;
import notification.NotificationHelper;
import notification.NotificationThread;

import app.res.StringIds;

import account.EventBus;

import dc.ScheduledConfTasks;

import screencapture.ScreenCaptureManager;

import app.message.RealmHelper;

import thread.MainThread;

import app.util2.DeviceChecker;
import app.util2.OverlayPermissionUtils;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class ConfInfo extends JTSession implements CallStateReceiver {

    public String confNumber;

    public String uid;

    public String name;

    public boolean video;

    public long createTime;

    public boolean discoverable;

    public String chairmanUid;

    public String chairmanName;

    public String creatorUid;

    public String creatorName;

    /**
     * The session state tested by the static predicates below. Only values 1 to 6 count as
     * ongoing; the default 0 and any value from 7 up do not.
     */
    public int infoState;

    /**
     * The state before the latest real change. setInfoState updates it only when the new value
     * differs from the old one.
     */
    public int preInfoState;

    public int msgId;

    public String fullScreenUserId;

    /**
     * The highest count of joined participants seen so far. It starts at 1 and only grows, through
     * updateMaxParticipantNumber.
     */
    public int maxParticipantNumber = 1;

    public long joinBaseTime;

    public String screenShareUid;

    public long screenShareStartTime;

    /**
     * The order is meaningful. Listeners receive indexes into this list, so every insert or
     * removal here must be followed by the matching listener call at the same position. The member
     * constructor puts self first, and chairman changes move the new chairman to index 0.
     */
    public List<ConfParticipant> participants = new ArrayList<>();

    public ConfParticipant selfParticipant;

    /**
     * Posted by onIncoming, and removed from the main handler by cancelTimeout on every real state
     * change.
     */
    public Runnable timeoutTask;

    public boolean autoJoin;

    public String uuid;

    public String subject;

    public boolean sharing;

    public boolean selfJoined;

    public boolean joinable = true;

    public boolean alive;

    public boolean tempHidden;

    /**
     * The size of activeParticipantIds taken before the most recent updateActiveParticipants call,
     * not after it.
     */
    public int activeCount;

    /**
     * Uids of participants that are joined and have video on, in the order they became active.
     * Only updateActiveParticipants changes it.
     */
    public List<String> activeParticipantIds = new ArrayList<>();

    public boolean fullScreen;

    public int reason;

    public boolean started;

    /**
     * A single Runnable instance, so every postNotification posts the same object that calls the
     * private showNotification.
     */
    public final Runnable refreshTask = this::showNotification;

    /**
     * Builds a conference from server members. Only self is marked chairman and only self can have
     * video on, and self goes to index 0 whatever its place in the input. With null members the
     * list holds self alone.
     */
    public ConfInfo(boolean video, List<ServerMember> members) {
        String selfUid = JTProfileManager.getInstance().getUid();

        if (members != null) {
            for (ServerMember member : members) {
                boolean isSelf = TextUtils.equals(member.getUid(), selfUid);
                ConfParticipant p = ConfParticipant.of(Person.fromServerMember(member)).setSelf(isSelf)
                        .setChairman(isSelf)
                        .setVideoOn(video && isSelf);
                // Inserting self at 0 while the others are appended keeps self first even when the
                // server lists it later, for example members [B, self, C] give [self, B, C].
                if (isSelf) {
                    participants.add(0, p);
                    setSelfParticipant(p);
                } else {
                    participants.add(p);
                }
            }
        } else {
            ConfParticipant p = ConfParticipant.createSelf().setChairman(true).setVideoOn(video);
            participants.add(p);
            setSelfParticipant(p);
        }

        // The listener lists are field initializers, so they exist but are still empty here; this
        // call only fills activeParticipantIds and fires no callbacks.
        updateActiveParticipants(participants, false);
        this.video = video;
    }

    /**
     * States 1 to 4. For example, 3 is connecting, incoming and ongoing, but not outgoing.
     */
    public static boolean isConnectingState(int st) {
        return st > 0 && st <= 4;
    }

    public static boolean isOngoingState(int st) {
        return st > 0 && st < 7;
    }

    /**
     * Ongoing minus invite, so the states 1, 2, 3, 4 and 6.
     */
    public static boolean isActiveState(int st) {
        return isOngoingState(st) && !isInviteState(st);
    }

    /**
     * States 1 and 2, the ones that play ringback in setInfoState.
     */
    public static boolean isOutgoingState(int st) {
        return st > 0 && st <= 2;
    }

    public static boolean isIncomingState(int st) {
        return st >= 3 && st <= 4;
    }

    public static boolean isInviteState(int st) {
        return st == 5;
    }

    public static boolean isSuspendedState(int st) {
        return st == 6;
    }

    // ConfManager's names for the state tests above: creating is outgoing, alive is ongoing.

    public static boolean isCreatingState(int st) {
        return isOutgoingState(st);
    }

    public static boolean isAliveState(int st) {
        return isOngoingState(st);
    }

    // The screens' names: waiting is a conf still being created (1, 2), in progress is connecting
    // (1 to 4), finished is talking (6, set once someone joins), closed is an invite (5, shown on
    // the answer screen), joined is an active state.

    public static boolean isWaitingState(int st) {
        return isCreatingState(st);
    }

    public static boolean isInProgressState(int st) {
        return isConnectingState(st);
    }

    public static boolean isFinishedState(int st) {
        return st == 6;
    }

    public static boolean isClosedState(int st) {
        return isInviteState(st);
    }

    public static boolean isJoinedState(int st) {
        return isActiveState(st);
    }

    // The conference as ConfManager creates it: the candidates (user id and display name maps)
    // follow self, and schedule and password go into the create request again on a recreate.

    public boolean schedule;
    public String password;

    /**
     * Every candidate is appended after self as a plain participant. A candidate map missing
     * either key passes null for that field to Person.create. Schedule and password are kept so
     * that a later recreate can send them again.
     */
    public static ConfInfo forCreate(String uid, String title, boolean video, java.util.List<java.util.Map<String, String>> candidates,
                                     boolean schedule, String password) {
        ConfInfo info = new ConfInfo(video, null);
        if (candidates != null) {
            for (java.util.Map<String, String> candidate : candidates) {
                info.participants.add(ConfParticipant.of(Person.create(null,
                        candidate.get("MtcConfInfoUserIdKey"), candidate.get("MtcConfDisplayNameKey"))));
            }
        }
        info.schedule = schedule;
        info.password = password;
        // setInfoState(1) runs on a fresh object whose state is 0, so it takes the full change
        // path: audio focus is requested, ringback starts and phone-call tracking is acquired.
        // This happens before the uuid is set, and a new random uuid is made on each call.
        return info.setUid(uid)
                .setName(title)
                .setInfoState(1)
                .setUuid(UUID.randomUUID().toString());
    }

    public boolean isSchedule() {
        return schedule;
    }

    public String getPassword() {
        return password;
    }

    // The other screens' names: the id is the session id, my participant is self, the owner is
    // the chairman, and a group conference's group is its uid and name.

    public int getId() {
        return getSessionId();
    }

    public int getConfId() {
        return getSessionId();
    }

    public ConfParticipant getMyParticipant() {
        return getSelf();
    }

    public ConfParticipant getSelfMember() {
        return getSelf();
    }

    /** The host is the chairman participant; null before the members are known. */
    public ConfParticipant getHost() {
        for (ConfParticipant participant : participants) {
            if (participant.isChairman()) {
                return participant;
            }
        }
        return null;
    }

    public ConfInfo withSubject(String subject) {
        return setSubject(subject);
    }

    /** The room's title is the conference name. */
    public ConfInfo setTitle(String title) {
        return setName(title);
    }

    public String getMsgImdnId() {
        return getImdnId();
    }

    public long getBaseTime() {
        return getJoinBaseTime();
    }

    /** How the conf ended: ConfManager reads the end reason as its origin (8 stop, 10 cancel). */
    public int getOrigin() {
        return getEndReason();
    }

    public String getDescription() {
        return toString();
    }

    public ConfInfo setOwnerUid(String ownerUid) {
        return setChairmanUid(ownerUid);
    }

    public ConfInfo setOwnerName(String ownerName) {
        return setChairmanName(ownerName);
    }

    public String getGroupUid() {
        return uid;
    }

    public String getGroupName() {
        return name;
    }

    /** The audio system prefers the speaker for video conferences, as JTCall's inCall does. */
    public boolean isInCall() {
        return video;
    }

    /**
     * The server-members counterpart of forCreate. setInfoState(1) runs with all its side effects
     * before autoJoin, subject and uuid are set.
     */
    public static ConfInfo createOutgoing(String uid, String name, boolean video, List<ServerMember> members,
                                          boolean autoJoin, String subject) {
        return new ConfInfo(video, members)
                .setUid(uid)
                .setName(name)
                .setInfoState(1)
                .setAutoJoin(autoJoin)
                .setSubject(subject)
                .setUuid(UUID.randomUUID().toString());
    }

    /**
     * Participants and chairman come from the query through the ConfQuery constructor. Entering
     * state 3 counts as incoming and connecting, so focus is requested and phone-call tracking is
     * acquired, but no ringback starts.
     */
    public static ConfInfo forJoin(ConfQuery query) {
        return new ConfInfo(query)
                .setUid(query.getUid())
                .setName(query.getName())
                .setConfNumber(query.getConfNumber())
                .setChairmanUid(query.getChairmanUid())
                .setVideo(query.isVideo())
                .setInfoState(3);
    }

    /**
     * Builds a record from a message. The participant list stays empty, selfParticipant stays null
     * and the state stays 0, so no lifecycle side effects run.
     */
    public static ConfInfo fromMessage(String uid, String name, String chairmanUid, String chairmanName, ConfContentInfo content, int msgId) {
        return new ConfInfo(chairmanUid, chairmanName)
                .setUid(uid)
                .setName(name)
                .setConfNumber(content.getMtcConfNumberKey())
                .setChairmanUid(chairmanUid)
                .setChairmanName(chairmanName)
                .setMsgId(msgId);
    }

    /**
     * Like fromMessage, but it also takes the video flag from the message content and marks the
     * record as an invite.
     */
    public static ConfInfo forInvite(String uid, String name, String chairmanUid, String chairmanName, ConfContentInfo content, int msgId) {
        ConfInfo info = new ConfInfo(chairmanUid, chairmanName)
                .setUid(uid)
                .setName(name)
                .setConfNumber(content.getMtcConfNumberKey())
                .setVideo(content.isConfVideo())
                .setMsgId(msgId);
        // Set directly so that no state change side effects run
        info.infoState = 5;
        return info;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public String getFullScreenUserId() {
        return fullScreenUserId;
    }

    public String getUuid() {
        return uuid;
    }

    public int getInfoState() {
        return infoState;
    }

    public long getJoinBaseTime() {
        return joinBaseTime;
    }

    public int getMaxParticipantNumber() {
        return maxParticipantNumber;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public String getSubject() {
        return subject;
    }

    public int getPreInfoState() {
        return preInfoState;
    }

    public int getReason() {
        return reason;
    }

    public long getScreenShareStartTime() {
        return screenShareStartTime;
    }

    public String getScreenShareUid() {
        return screenShareUid;
    }

    public ConfParticipant getSelfParticipant() {
        return selfParticipant;
    }

    public String getUid() {
        return uid;
    }

    public List<String> getActiveParticipantIds() {
        return activeParticipantIds;
    }

    public boolean isSelfJoined() {
        return selfJoined;
    }

    public ConfInfo setChairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
        return this;
    }

    public ConfInfo setChairmanUid(String chairmanUid) {
        this.chairmanUid = chairmanUid;
        return this;
    }

    public ConfInfo setConfNumber(String confNumber) {
        this.confNumber = confNumber;
        return this;
    }

    public ConfInfo setParticipants(List<ConfParticipant> participants) {
        this.participants = participants;
        updateActiveParticipants(participants, false);
        return this;
    }

    public ConfInfo setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public ConfInfo setCreatorName(String creatorName) {
        this.creatorName = creatorName;
        return this;
    }

    public ConfInfo setCreatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
        return this;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Notifies the state listeners on every call, even when the value does not change.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        for (ConfStateListener listener : stateListeners) {
            listener.onFullScreenChanged(fullScreen);
        }
    }

    public boolean isSpecialUid() {
        return MtcUserUtils.isReservedDashId(uid);
    }

    public void setFullScreenUserId(String fullScreenUserId) {
        this.fullScreenUserId = fullScreenUserId;
    }

    public ConfInfo setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Returns without side effects when the state does not change. Otherwise, in order, it records
     * preInfoState, syncs a suspend, notifies listeners, holds or gives back audio focus, ring tones and
     * phone-call hooks, then cancels any pending invite timeout.
     */
    public ConfInfo setInfoState(int infoState) {
        int oldInfoState = this.infoState;
        if (oldInfoState == infoState) {
            return this;
        }
        preInfoState = this.infoState;
        this.infoState = infoState;

        // From here on the state has really changed. Every step below assumes that, which is why a
        // repeated call with the same value returns early above.
        log("setInfoState:" + infoState + ", " + oldInfoState);

        // A session that goes straight from 0 to 6 skips this block. For example, a change from 4
        // to 6 syncs the state in the background.
        if (isSuspendedState(infoState) && oldInfoState != 0) {
            ScheduledConfTasks.syncState(this, 0L, false, false)
                    .subscribeOn(account.Schedulers.background()).subscribe();
            // When self has not joined and is not chairman, its speaker and local audio are
            // switched off on suspend.
            if (!selfJoined && !selfParticipant.isChairman()) {
                ConfManager.getInstance().setSpeakerEnabled(false);
                ConfManager.getInstance().setLocalAudioEnabled(false);
            }
        }

        for (ConfStateListener listener : stateListeners) {
            listener.onInfoStateChanged(oldInfoState, infoState);
        }

        // Focus is keyed by session id: it is held for states 1 to 6 and given back for 0 and for
        // 7 up.
        if (isOngoingState(infoState)) {
            AudioFocusHelper.getInstance().requestFocus(getSessionId());
        } else {
            AudioFocusHelper.getInstance().abandonFocus(getSessionId());
        }

        // The branches are exclusive and leaving an invite wins. So a change from 5 to 1 stops
        // ringing but starts no ringback, while 0 to 1 starts ringback and 1 to 3 stops it.
        if (isInviteState(oldInfoState)) {
            RingManager.getInstance().stopRinging(this);
        } else if (isOutgoingState(infoState)) {
            RingManager.getInstance().startRingback(this);
        } else if (isOutgoingState(oldInfoState)) {
            RingManager.getInstance().stopRingback(this);
        }

        // Entering 1 to 4 activates the session and hooks phone-call tracking. States 5 and 6
        // match neither branch, so a change from 2 to 6 keeps what was acquired. Only 0 or 7 up
        // releases the hooks, stops the session and stops the camera.
        if (isConnectingState(infoState)) {
            SessionLifecycle.activateSession(this);
            PhoneCallManager phoneCallManager = PhoneCallManager.INSTANCE;
            phoneCallManager.acquire(getSessionId());
            phoneCallManager.addCallback(this);
        } else if (!isOngoingState(infoState)) {
            PhoneCallManager phoneCallManager = PhoneCallManager.INSTANCE;
            phoneCallManager.removeCallback(this);
            phoneCallManager.release(getSessionId());
            SessionLifecycle.stopSession(this);
            CameraManager.INSTANCE.stop(getSessionId());
        }

        // Runs on every real change, so the 5-minute invite timeout from onIncoming never fires
        // once the state has moved.
        cancelTimeout();

        return this;
    }

    @Override
    public boolean isVideoSession() {
        return infoState == 5;
    }

    /**
     * Removes the posted runnable by identity. The field is left set, so repeated calls only
     * repeat the removal.
     */
    public final void cancelTimeout() {
        Runnable timeoutTask = this.timeoutTask;
        if (timeoutTask != null) {
            MainThread.handler.removeCallbacks(timeoutTask);
        }
    }

    public boolean isAutoJoin() {
        return autoJoin;
    }

    public void setJoinTime(long joinBaseTime) {
        this.joinBaseTime = joinBaseTime;
    }

    /**
     * Two records are equal when their session ids match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfInfo)) return false;
        return getSessionId() == ((ConfInfo) o).getSessionId();
    }

    public boolean isSharing() {
        return sharing;
    }

    public ConfInfo setAutoJoin(boolean autoJoin) {
        this.autoJoin = autoJoin;
        return this;
    }

    public ConfInfo setSharing(boolean sharing) {
        // Listeners hear only real changes: setting true twice notifies once.
        if (this.sharing != sharing) {
            this.sharing = sharing;
            for (ConfNotifyListener listener : notifyListeners) {
                listener.onScreenShareChanged();
            }
        }
        return this;
    }

    /**
     * For example, with a max of 3, passing 2 keeps 3 and passing 5 gives 5.
     */
    public void updateMaxParticipantNumber(int participantNumber) {
        maxParticipantNumber = Math.max(maxParticipantNumber, participantNumber);
    }

    public boolean isScreenShareBySelf() {
        return TextUtils.equals(getScreenShareUid(), JTProfileManager.getInstance().getUid());
    }

    public ConfInfo setMsgId(int msgId) {
        this.msgId = msgId;
        return this;
    }

    public boolean isJoinable() {
        return joinable;
    }

    public ConfInfo setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isTempHidden() {
        return tempHidden;
    }

    public ConfInfo setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Duplicates are rejected through equals, so adding the same listener twice registers it once.
     */
    public void addStateListener(ConfStateListener confStateListener) {
        if (stateListeners.contains(confStateListener)) {
            return;
        }
        stateListeners.add(confStateListener);
    }

    public boolean isAlive() {
        return alive;
    }

    public void addNotifyListener(ConfNotifyListener confNotifyListener) {
        if (!notifyListeners.contains(confNotifyListener)) {
            notifyListeners.add(confNotifyListener);
        }
    }

    public boolean isVideo() {
        return video;
    }

    // The end of a conf's name for postCancelNotification: it clears the invite notification of that number.

    public static void clearByNumber(Context context, String confNumber) {
        postCancelNotification(context, confNumber);
    }

    /**
     * The tag and id pair matches the one showNotification posts with, so this removes that invite
     * notification. It also gives back the audio focus that showNotification requested.
     */
    public static void doCancelNotification(Context context, String confNumber) {
        AudioController.INSTANCE.abandonAudioFocus(context);
        NotificationManagerCompat.from(context).cancel(confNumber, 190728);
    }

    /**
     * Posting to the notification thread orders this cancel after any showNotification already
     * queued on that handler for the same number.
     */
    public static void postCancelNotification(final Context context, final String confNumber) {
        NotificationThread.INSTANCE.getHandler().post(() -> doCancelNotification(context, confNumber));
    }

    public void setEndReason(int reason) {
        this.reason = reason;
    }

    public void addParticipantListener(ConfParticipantListener confParticipantListener) {
        if (!participantListeners.contains(confParticipantListener)) {
            participantListeners.add(confParticipantListener);
        }
    }

    public void setScreenShareStartTime(long screenShareStartTime) {
        this.screenShareStartTime = screenShareStartTime;
    }

    /**
     * Runs on the notification thread through postNotification. It requests audio focus, then
     * posts an ongoing call-category notification with a full-screen intent, tagged with the
     * conference number. The text chooses the video or voice invite string by the video flag and
     * names the chairman.
     */
    private void showNotification() {
        Context context = JTApp.context;
        AudioController.INSTANCE.requestAudioFocus(context);

        NotificationInfo notificationInfo = new NotificationInfo(this);
        String contentTitle = notificationInfo.getTitle();
        String contentText = video ?
                context.getString(StringIds.confVideoInvite, chairmanName) : context.getString(StringIds.confVoiceInvite, chairmanName);

        PendingIntent notifyIntent = notificationInfo.createContentIntent(context);

        NotificationCompat.Builder builder = NotificationHelper.baseBuilder(context,
                2, contentTitle, contentText, System.currentTimeMillis())
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setTicker(contentText)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(notifyIntent)
                .setFullScreenIntent(notifyIntent, true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Person person = Person.fromCallLog(notificationInfo.getCallLog());
        builder.setLargeIcon(
                NotificationHelper.avatarIcon(context, person).toIcon(context)
        );
        Notification notification = builder.build();
        // FLAG_INSISTENT makes the notification sound repeat until the notification is cancelled,
        // which doCancelNotification does.
        notification.flags |= Notification.FLAG_INSISTENT;
        NotificationExtensions.notifySafely(NotificationManagerCompat.from(context), confNumber, 190728, notification);
        LogUtil.debug("ConfManager", "notify " + confNumber + " ok");
    }

    public void setScreenShareUid(String screenShareUid) {
        this.screenShareUid = screenShareUid;
    }

    /**
     * Returns true when nobody is full screen or when the given participant was the full-screen
     * one, and in that case clears it. For example, with fullScreenUserId "a", passing "b" or null
     * returns false and leaves "a" set.
     */
    public final boolean releaseFullScreenUser(ConfParticipant participant) {
        if (fullScreenUserId == null) {
            return true;
        }

        if (participant == null) return false;

        if (TextUtils.equals(fullScreenUserId, participant.getPerson().getUid())) {
            fullScreenUserId = null;
            return true;
        }
        return false;
    }

    private void notifySystemCallStarted() {
        ConfManager.getInstance().onSystemCallStarted(this);
    }

    public void setSelfParticipant(ConfParticipant selfParticipant) {
        this.selfParticipant = selfParticipant;
    }

    /**
     * The share is tracked with its start time before capture stops and ConfManager is asked to
     * stop sharing. The session screen reopens only while the state is still 1 to 6.
     */
    public final void onSelfScreenShareEnded() {
        ConfTracker.trackScreenShareEnd(getScreenShareStartTime());
        ScreenCaptureManager.getInstance().stop(getSessionId());
        releaseScreenShare();

        if (isOngoingState(infoState)) {
            SessionActivity.startWithOptions(JTApp.context, this);
        }
    }

    public void setJoinable(boolean joinable) {
        this.joinable = joinable;
    }

    public final void releaseScreenShare() {
        ConfManager.getInstance().stopScreenShare(this);
    }

    /**
     * Runs after a system call goes idle. It resumes only a session that is still suspended (6);
     * one ended meanwhile stays ended.
     */
    private void resumeAfterSystemCall() {
        if (isSuspendedState(infoState)) {
            SessionLifecycle.beginSession(this);
        }
    }

    public String getChairmanName() {
        return chairmanName;
    }

    /**
     * Runs 5 minutes after onIncoming unless a state change cancelled it first.
     */
    private void onInviteTimeout() {
        ConfManager.getInstance().onInviteTimeout(this);
        ConfTracker.trackInviteTimeout();
    }

    public void setTempHidden(boolean tempHidden) {
        this.tempHidden = tempHidden;
    }

    @Override
    public String toString() {
        // Used by getDescription. It omits the participant lists, uuid and subject.
        return "ConfInfo{" +
                "confNumber='" + confNumber + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", isVideo=" + video +
                ", createTime=" + createTime +
                ", chairmanUid='" + chairmanUid + '\'' +
                ", chairmanName='" + chairmanName + '\'' +
                ", creatorUid='" + creatorUid + '\'' +
                ", creatorName='" + creatorName + '\'' +
                ", infoState=" + infoState +
                ", preInfoState=" + preInfoState +
                ", msgId=" + msgId +
                ", fullScreenUserId='" + fullScreenUserId + '\'' +
                ", maxParticipantNumber=" + maxParticipantNumber +
                ", joinBaseTime=" + joinBaseTime +
                ", isDiscoverConf=" + discoverable +
                ", screenShareUid=" + screenShareUid +
                ", screenShareStartTime=" + screenShareStartTime +
                ", fullScreen='" + fullScreen + '\'' +
                ", reason=" + reason +
                '}';
    }

    public String getChairmanUid() {
        return chairmanUid;
    }

    public final void log(String s) {
        LogUtil.debug("ConfInfo", s);
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public ConfInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    /**
     * Returns the first match. TextUtils.equals treats two nulls as equal, so a null uid matches a
     * participant whose uid is null.
     */
    public ConfParticipant findParticipant(String uid) {
        for (ConfParticipant participant : participants) {
            if (TextUtils.equals(uid, participant.getPerson().getUid())) {
                return participant;
            }
        }

        return null;
    }

    public ConfInfo setVideo(boolean video) {
        this.video = video;
        return this;
    }

    /**
     * Returns -1 when the uid is absent, a value that callers such as updateCandidates check
     * before removing.
     */
    public int indexOfParticipant(String uid) {
        for (int i = 0; i < participants.size(); i++) {
            if (TextUtils.equals(uid, participants.get(i).getPerson().getUid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The floating window is shown only with overlay permission, but the home screen is opened
     * either way. NEW_TASK is needed because the start comes from the application context, not an
     * activity.
     */
    public final void minimizeToHome() {
        Context context = JTApp.context;
        if (OverlayPermissionUtils.canDrawOverlays(context)) {
            ConfManager.getInstance().showFloatingWindow(context, this);
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    /**
     * A new list each call, in participant order, so callers may change it freely.
     */
    public ArrayList<String> getParticipantUids() {
        ArrayList<String> allParticipants = new ArrayList<>();
        for (ConfParticipant participant : participants) {
            allParticipants.add(participant.getPerson().getUid());
        }
        return allParticipants;
    }

    /**
     * Arms the invite timeout for 5 minutes, which is 300000 ms, on the main thread.
     */
    public ConfInfo onIncoming() {
        timeoutTask = this::onInviteTimeout;
        MainThread.handler.postDelayed(timeoutTask, TimeUnit.MINUTES.toMillis(5));
        return this;
    }

    /**
     * An abstract class with empty bodies, so each listener overrides only the callbacks it needs.
     */
    public static abstract class ConfStateListener {
        public void onChairmanChanged(String oldChairmanUid, String newChairmanUid) {
        }

        public void onScreenShareStateChanged(boolean selfAlive) {
        }

        public void onActiveParticipantsChanged() {
        }

        public void onSelfScAccessChanged(boolean selfEnable) {
        }

        public void onMicChanged(boolean micEnable) {
        }

        /** The chairman muted or unmuted everyone. */
        public void onMuteAllChanged(boolean isMute) {
        }

        /** Self may talk again, or no longer. */
        public void onFlagChanged(boolean canTalk) {
        }

        public void onFullScreenChanged(boolean isFullScreen) {
        }

        public void onInfoStateChanged(int oldInfoState, int newInfoState) {
        }

        public void onSelfJoinedChanged(boolean isSelfJoined) {
        }
    }

    public interface ConfNotifyListener {
        void onScreenShareChanged();
    }

    /**
     * Positions are indexes into participants at the moment of the call: the index before a
     * removal, and the index after an insertion.
     */
    public interface ConfParticipantListener {
        void onParticipantsAdded(int position, List<ConfParticipant> confParticipants);

        void onParticipantAdded(int position, ConfParticipant confParticipant, boolean hasBindSurface);

        void onParticipantsRemoved(int position, List<ConfParticipant> confParticipants);

        void onParticipantRemoved(int position, ConfParticipant confParticipant, boolean keepBindSurface);

        // The listeners implement these two under the names below; ConfInfo calls the others.
        void onParticipantsRangeUpdated(int position, int count, int flag);

        void onParticipantUpdated(int position, ConfParticipant confParticipant, int typeChanged);

        default void onParticipantRangeChanged(int position, int count, int flag) {
            onParticipantsRangeUpdated(position, count, flag);
        }

        default void onParticipantChanged(int position, ConfParticipant confParticipant, int typeChanged) {
            onParticipantUpdated(position, confParticipant, typeChanged);
        }
    }

    /**
     * Copy-on-write, so a state listener may add or remove listeners inside a callback without
     * disturbing the loop that is calling it.
     */
    public final List<ConfStateListener> stateListeners = new CopyOnWriteArrayList<>();
    public final List<ConfNotifyListener> notifyListeners = new ArrayList<>();
    public final List<ConfParticipantListener> participantListeners = new ArrayList<>();

    public static final Parcelable.Creator<ConfInfo> CREATOR = new Parcelable.Creator<ConfInfo>() {
        @Override
        public ConfInfo createFromParcel(Parcel in) {
            return new ConfInfo(in);
        }

        @Override
        public ConfInfo[] newArray(int size) {
            return new ConfInfo[size];
        }
    };

    /**
     * Copies the query's participants in order. The last chairman seen supplies chairmanUid and
     * chairmanName. If the list does not already contain self by ConfParticipant equality, a new
     * self is appended and becomes selfParticipant.
     */
    public ConfInfo(ConfQuery query) {

        for (int i = 0; query.getParticipants() != null && i < query.getParticipants().size(); i++) {
            ConfParticipant participant = query.getParticipants().get(i);
            participants.add(participant);
            if (participant.isChairman()) {
                chairmanUid = participant.getPerson().getUid();
                chairmanName = participant.getPerson().getName();
            }

            if (participant.isSelf()) {
                setSelfParticipant(participant);
            }
        }

        ConfParticipant selfParticipant = ConfParticipant.createSelf();
        if (!participants.contains(selfParticipant)) {
            participants.add(selfParticipant);
            setSelfParticipant(selfParticipant);
        }

        updateActiveParticipants(participants, false);
    }

    /**
     * Keeps only the chairman. Participants stay empty and selfParticipant stays null until they
     * are set later.
     */
    public ConfInfo(String chairmanUid, String chairmanName) {
        this.chairmanUid = chairmanUid;
        this.chairmanName = chairmanName;
    }

    /**
     * Reads after the JTSession part, in exactly the order writeToParcel writes. Reordering either
     * side shifts every later field.
     */
    public ConfInfo(Parcel in) {
        super(in);
        confNumber = in.readString();
        uid = in.readString();
        name = in.readString();
        video = in.readByte() != 0;
        createTime = in.readLong();
        chairmanUid = in.readString();
        chairmanName = in.readString();
        creatorUid = in.readString();
        creatorName = in.readString();
        participants = in.createTypedArrayList(ConfParticipant.CREATOR);
        selfParticipant = in.readParcelable(ConfParticipant.class.getClassLoader());
        infoState = in.readInt();
        preInfoState = in.readInt();
        msgId = in.readInt();
        fullScreenUserId = in.readString();
        maxParticipantNumber = in.readInt();
        joinBaseTime = in.readLong();
        discoverable = in.readByte() != 0;
        screenShareUid = in.readString();
        screenShareStartTime = in.readLong();
        autoJoin = in.readByte() != 0;
        subject = in.readString();
        sharing = in.readByte() != 0;
        selfJoined = in.readByte() != 0;
        joinable = in.readByte() != 0;
        alive = in.readByte() != 0;
        tempHidden = in.readByte() != 0;
        activeCount = in.readInt();
        activeParticipantIds = in.createStringArrayList();
        fullScreen = in.readByte() != 0;
        reason = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is a contract with the Parcel constructor. A new field must be added at the
     * same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(confNumber);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeString(chairmanUid);
        dest.writeString(chairmanName);
        dest.writeString(creatorUid);
        dest.writeString(creatorName);
        dest.writeTypedList(participants);
        dest.writeParcelable(selfParticipant, flags);
        dest.writeInt(infoState);
        dest.writeInt(preInfoState);
        dest.writeInt(msgId);
        dest.writeString(fullScreenUserId);
        dest.writeInt(maxParticipantNumber);
        dest.writeLong(joinBaseTime);
        dest.writeByte((byte) (discoverable ? 1 : 0));
        dest.writeString(screenShareUid);
        dest.writeLong(screenShareStartTime);
        dest.writeByte((byte) (autoJoin ? 1 : 0));
        dest.writeString(subject);
        dest.writeByte((byte) (sharing ? 1 : 0));
        dest.writeByte((byte) (selfJoined ? 1 : 0));
        dest.writeByte((byte) (joinable ? 1 : 0));
        dest.writeByte((byte) (alive ? 1 : 0));
        dest.writeByte((byte) (tempHidden ? 1 : 0));
        dest.writeInt(activeCount);
        dest.writeStringList(activeParticipantIds);
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeInt(reason);
    }

    /**
     * Returns the live list, not a copy.
     */
    // ConfManager's names for the state, number, end reason, self, join time and members kept here.

    public int getState() {
        return infoState;
    }

    public ConfInfo setState(int state) {
        return setInfoState(state);
    }

    public String getNumber() {
        return confNumber;
    }

    public ConfInfo setNumber(String number) {
        return setConfNumber(number);
    }

    public int getEndReason() {
        return getReason();
    }

    public ConfParticipant getSelf() {
        return selfParticipant;
    }

    public void setSelf(ConfParticipant self) {
        setSelfParticipant(self);
    }

    /** The invite message's id: the conference's uuid. */
    public String getImdnId() {
        return uuid;
    }

    public ConfInfo setImdnId(String imdnId) {
        return setUuid(imdnId);
    }

    public boolean isGroupConf() {
        return MtcUserUtils.isGroup(uid);
    }

    // ConfManager's names for what it learns of the room it joined and of the conference's changes.

    /** End reasons 4 and 5 leave the invite unanswered; getCallState stores them as unread (3). */
    public static boolean isMissedReason(int reason) {
        return reason == 4 || reason == 5;
    }

    /** The room id is the conference's uuid. */
    public ConfInfo setRoomId(String roomId) {
        return setUuid(roomId);
    }

    /** The room's uri is its number. */
    public ConfInfo setConfUri(String confUri) {
        return setConfNumber(confUri);
    }

    /** The room's key is the password that joins it. */
    public ConfInfo setConfKey(String confKey) {
        this.password = confKey;
        return this;
    }

    /** An open room is one that others find and join (a discoverable conference). */
    public ConfInfo setOpen(boolean open) {
        this.discoverable = open;
        return this;
    }

    /** The host is the chairman. */
    public ConfInfo setHost(String hostUid) {
        return setChairmanUid(hostUid);
    }

    /** Moves the chairman mark to the participant with this uid and tells the listeners. */
    public void onHostChanged(String hostUid) {
        String oldHostUid = null;
        for (ConfParticipant participant : participants) {
            if (participant.isChairman()) {
                oldHostUid = participant.getPerson().getUid();
            }
            participant.setChairman(TextUtils.equals(participant.getPerson().getUid(), hostUid));
        }
        notifyChairmanChanged(oldHostUid, hostUid);
    }

    /** The participant with this uid turned video on. */
    public void addVideoMember(String uid) {
        setParticipantVideo(uid, true);
    }

    /** The participant with this uid turned video off. */
    public void removeVideoMember(String uid) {
        setParticipantVideo(uid, false);
    }

    /**
     * An unknown uid does nothing. Otherwise only this participant's entry in activeParticipantIds
     * is rechecked.
     */
    private void setParticipantVideo(String uid, boolean videoOn) {
        ConfParticipant participant = findParticipant(uid);
        if (participant != null) {
            participant.setVideoOn(videoOn);
            updateActiveParticipants(java.util.Collections.singletonList(participant), false);
        }
    }

    /** Takes the title and chairman of the ongoing conference a query found. */
    public ConfInfo withConference(ConferenceInfo conference) {
        if (conference != null) {
            setTitle(conference.getTitle());
            setChairmanUid(conference.getChairmanUid());
        }
        return this;
    }

    /** Takes the members of the ongoing conference a query found as the participants. */
    public ConfInfo withMembers(List<MemberInfo> members) {
        if (members != null) {
            setMembers(members);
        }
        return this;
    }

    public List<ConfParticipant> getParticipants() {
        return participants;
    }

    /**
     * Posts to the notification thread, so the notification is built off the caller's thread.
     */
    public void postNotification() {
        NotificationThread.INSTANCE.getHandler().post(refreshTask);
    }

    public void notifyMicChanged(boolean selfMicEnable) {
        for (ConfStateListener listener : stateListeners) {
            listener.onMicChanged(selfMicEnable);
        }
    }

    public void notifyChairmanChanged(String oldChairmanUid, String newChairmanUid) {
        for (ConfStateListener listener : stateListeners) {
            listener.onChairmanChanged(oldChairmanUid, newChairmanUid);
        }
    }

    // Keeps the ids of joined participants with video on
    public final void updateActiveParticipants(List<ConfParticipant> participants, boolean remove) {
        // Taken before the loop, so activeCount holds the old size. For example, with ids [a],
        // activating b leaves activeCount at 1 and the ids at [a, b].
        activeCount = activeParticipantIds.size();
        for (ConfParticipant participant : participants) {
            // With remove set, each given participant is dropped whatever its flags. Otherwise a
            // participant stays active only while it is both joined and has video on.
            if (remove || !participant.isJoined() || !participant.isVideoOn()) {
                activeParticipantIds.remove(participant.getPerson().getUid());
            } else {
                if (!activeParticipantIds.contains(participant.getPerson().getUid())) {
                    activeParticipantIds.add(participant.getPerson().getUid());
                }
            }
        }
        // Listeners are told after every call, even when no id changed.
        for (ConfStateListener listener : stateListeners) {
            listener.onActiveParticipantsChanged();
        }
    }

    /**
     * Sets screen-share access for everyone but the chairman and reports each run of changed
     * participants as one range with flag 1. For example, for [chair, A off, B off, C on, D off]
     * with true, the calls are (1, 2) when C ends the run and (4, 1) after the loop.
     */
    public void updateScAccessForAll(boolean scAccessOn) {
        int begin = -1;
        int range = 0;

        for (int index = 0; index < participants.size(); index++) {
            ConfParticipant participant = participants.get(index);

            if (participant.isChairman()) continue;

            if (participant.isScAccessOn() == scAccessOn) {
                if (begin != -1) {
                    for (ConfParticipantListener listener : participantListeners) {
                        listener.onParticipantRangeChanged(begin, range, 1);
                    }
                }
                begin = -1;
                range = 0;
                continue;
            }

            participant.setScAccessOn(scAccessOn);
            if (begin == -1) begin = index;
            range++;
        }

        if (begin != -1) {
            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantRangeChanged(begin, range, 1);
            }
        }
    }

    /**
     * Removals come first, each reported at its index at the moment of removal. Joined members
     * that are not already present (by ConfParticipant equality) are then appended as one batch,
     * reported once from the old size. The Realm is closed before any listener runs.
     */
    public void updateCandidates(List<MemberInfo> joinedMembers, List<String> leftUids) {
        for (int i = 0; leftUids != null && i < leftUids.size(); i++) {
            int index = indexOfParticipant(leftUids.get(i));
            if (index != -1) {
                ConfParticipant participant = participants.remove(index);
                // Clears the full-screen user if it was the one that left.
                releaseFullScreenUser(participant);
                updateActiveParticipants(ArrayUtils.asList(new ConfParticipant[]{participant}), true);
                for (ConfParticipantListener listener : participantListeners) {
                    listener.onParticipantsRemoved(index, ArrayUtils.asList(new ConfParticipant[]{participant}));
                }
            }
        }

        if (joinedMembers != null && !joinedMembers.isEmpty()) {
            List<ConfParticipant> addedList = null;
            try (Realm realm = RealmHelper.getRealm()) {
                for (MemberInfo memberInfo : joinedMembers) {
                    ConfParticipant participant = ConfParticipant.from(realm, uid, memberInfo);
                    if (participants.contains(participant)) {
                        continue;
                    }
                    if (addedList == null) addedList = new ArrayList<>();
                    addedList.add(participant);
                }
            }

            if (addedList != null && !addedList.isEmpty()) {
                int size = participants.size();
                participants.addAll(addedList);
                updateActiveParticipants(addedList, false);
                for (ConfParticipantListener listener : participantListeners) {
                    listener.onParticipantsAdded(size, addedList);
                }
            }
        }
    }

    /**
     * From the given members, the one marked chairman is taken as the new chairman, and the last
     * one not marked as the old chairman. The flags are swapped in participants, listeners are
     * told, and the chairman fields are stored. The new chairman then moves to index 0, and the
     * old chairman takes the new chairman's former slot, and the change is saved in the
     * background.
     */
    public void onChairmanChanged(List<MemberInfo> participants) {
        String oldChairmanUid = "";
        String newChairmanUid = "";

        for (int index = 0; participants != null && index < participants.size(); index++) {
            MemberInfo memberInfo = participants.get(index);

            if (memberInfo.isChairman()) {
                newChairmanUid = memberInfo.getUid();
            } else {
                oldChairmanUid = memberInfo.getUid();
            }
        }

        ConfParticipant oldChairmanParticipant = null;
        ConfParticipant newChairmanParticipant = null;

        for (int index = 0; index < this.participants.size(); index++) {
            ConfParticipant participant = this.participants.get(index);

            if (TextUtils.equals(participant.getPerson().getUid(), oldChairmanUid)) {
                oldChairmanParticipant = participant.setChairman(false);
            } else if (TextUtils.equals(participant.getPerson().getUid(), newChairmanUid)) {
                newChairmanParticipant = participant.setChairman(true);
            }

            // Stops scanning once both are found, so later participants are not visited.
            if (oldChairmanParticipant != null && newChairmanParticipant != null) {
                break;
            }
        }

        ConfInfo.this.notifyChairmanChanged(oldChairmanUid, newChairmanUid);

        ConfInfo.this.chairmanUid = newChairmanParticipant.getPerson().getUid();
        ConfInfo.this.chairmanName = newChairmanParticipant.getPerson().getName();

        // For example, [A old, B, C new] gives originNewPos 2, and after the move the list is [C,
        // A, B].
        int originNewPos = this.participants.indexOf(newChairmanParticipant);
        if (originNewPos != -1) {
            this.participants.remove(newChairmanParticipant);

            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantRemoved(originNewPos, newChairmanParticipant, false);
            }

            this.participants.add(0, newChairmanParticipant);

            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantAdded(0, newChairmanParticipant, false);
            }
        }

        // Continuing the example, A is at 1, which differs from 2, so A is removed and re-added at
        // 2, giving [C, B, A]. With [A old, C new], both positions are 1, so only a change with
        // flag 16 is reported.
        int originOldPos = this.participants.indexOf(oldChairmanParticipant);
        if (originOldPos == originNewPos) {
            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantChanged(originNewPos, oldChairmanParticipant, 16);
            }
        } else if (oldChairmanParticipant != null) {
            this.participants.remove(oldChairmanParticipant);

            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantRemoved(originOldPos, oldChairmanParticipant, false);
            }

            this.participants.add(originNewPos, oldChairmanParticipant);

            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantAdded(originNewPos, oldChairmanParticipant, false);
            }
        }

        ScheduledConfTasks.updateChairman(confNumber, ConfInfo.this.chairmanUid, ConfInfo.this.chairmanName)
                .subscribeOn(account.Schedulers.background()).subscribe();
    }

    /**
     * Applies only the fields that changeFlags marks and that really differ. The bits are 1 for
     * screen-share access, 2 for mic, 4 for video and 8 for audio sender. For example, a mic and
     * video change sends flag 6 in one callback. An unknown uid, or no real difference, sends
     * nothing.
     */
    public void updateMember(MemberInfo memberInfo, MemberInfo.ChangeFlags changeFlags) {
        ConfParticipant participant = null;
        int index = -1;

        for (int i = 0; i < ConfInfo.this.participants.size(); i++) {
            ConfParticipant temp = ConfInfo.this.participants.get(i);

            if (TextUtils.equals(temp.getPerson().getUid(), memberInfo.getUid())) {
                participant = temp;
                index = i;
                break;
            }
        }

        if (index == -1) return;

        int flag = 0;

        if (changeFlags.scAccessChanged) {
            if (participant.isScAccessOn() != memberInfo.isScAccessOn()) {
                flag |= 1;
                participant.setScAccessOn(memberInfo.isScAccessOn());
            }
        }

        if (changeFlags.micChanged) {
            if (participant.isMicOn() != memberInfo.isMicOn()) {
                flag |= 2;
                participant.setMicOn(memberInfo.isMicOn());
            }
        }

        if (changeFlags.videoChanged) {
            if (participant.isVideoOn() != memberInfo.isVideoOn()) {
                flag |= 4;
                participant.setVideoOn(memberInfo.isVideoOn());
                // Only a video change can alter activeParticipantIds, so only it rechecks this
                // participant.
                updateActiveParticipants(ArrayUtils.asList(new ConfParticipant[]{participant}), false);
            }
        }

        if (changeFlags.roleChanged) {
            if (participant.isAudioSender() != ConfParticipant.isAudioSenderRole(memberInfo.getRole())) {
                flag |= 8;
                participant.setAudioSender(ConfParticipant.isAudioSenderRole(memberInfo.getRole()));
            }
        }

        if (flag == 0) return;

        for (ConfParticipantListener listener : participantListeners) {
            listener.onParticipantChanged(index, participant, flag);
        }
    }

    /**
     * The active list is refreshed only when flag is exactly 4; a combined flag such as 6 does not
     * refresh it. The index passed is -1 if the participant is not in the list.
     */
    public void notifyParticipantChanged(ConfParticipant participant, int flag) {

        if (flag == 4) {
            updateActiveParticipants(ArrayUtils.asList(new ConfParticipant[]{participant}), false);
        }

        for (ConfParticipantListener listener : participantListeners) {
            listener.onParticipantChanged(participants.indexOf(participant), participant, flag);
        }
    }

    /**
     * A member already present by ConfParticipant equality is updated in place and reported with
     * flag 32. A new member is inserted at 0 if chairman, else at the end, and reported as added
     * with hasBindSurface true. ConfParticipant.from gets the conference uid.
     */
    public ConfParticipant addMember(MemberInfo memberInfo) {
        int index;
        boolean replaceItem;
        ConfParticipant newItem;

        try (Realm realm = RealmHelper.getRealm()) {
            newItem = ConfParticipant.from(realm, uid, memberInfo);

            int oldPos = participants.indexOf(newItem);
            if (oldPos != -1) {
                ConfParticipant oldItem = participants.get(oldPos);

                oldItem.setMember(memberInfo)
                        .setChairman(memberInfo.isChairman())
                        .setJoined(memberInfo.isJoined())
                        .setVideoOn(memberInfo.isVideoOn())
                        .setMicOn(memberInfo.isMicOn())
                        .setScAccessOn(memberInfo.isScAccessOn())
                        .setAudioSender(ConfParticipant.isAudioSenderRole(memberInfo.getRole()))
                        .setStatus(memberInfo.getStatus());

                newItem = oldItem;
                replaceItem = true;
                index = oldPos;
            } else {
                index = !newItem.isChairman() ? participants.size() : 0;
                participants.add(index, newItem);
                replaceItem = false;
            }
        }

        updateActiveParticipants(ArrayUtils.asList(new ConfParticipant[]{newItem}), false);

        if (replaceItem) {
            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantChanged(index, newItem, 32);
            }
        } else {
            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantAdded(index, newItem, true);
            }
        }

        // Counts joined participants across the whole list, so the max reflects everyone present,
        // not only this member.
        int participantNumber = 0;
        for (ConfParticipant participant : participants) {
            if (participant.isJoined()) {
                participantNumber++;
            }
        }
        updateMaxParticipantNumber(participantNumber);

        // The first chairman arrival while self has not joined switches on audio, camera and
        // timing. setSelfJoined fires onSelfJoinedChanged before the ConfEvent is posted, and
        // afterwards selfJoined keeps this block from running again.
        if (memberInfo.isChairman() && !selfJoined) {
            ConfManager.getInstance().setSpeakerEnabled(true);
            ConfManager.getInstance().setLocalAudioEnabled(joinable);
            AudioController.INSTANCE.selectDefaultDevice(alive);
            ConfManager.getInstance().setCameraEnabled(this, tempHidden);
            setStartTime(SystemClock.elapsedRealtime());
            setSelfJoined(true);
            EventBus.INSTANCE.post(new ConfEvent());
        }
        return newItem;
    }

    /**
     * For CALL_STATE_OFFHOOK, ConfManager is told on the main thread when not suspended; when
     * already suspended, the session is ended. For CALL_STATE_IDLE, a resume is tried after 1 s, or
     * after 5 s on slow devices. Other values are ignored.
     */
    @Override
    public void onCallState(int callState) {
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (!isSuspendedState(infoState)) {
                MainThread.handler.post(this::notifySystemCallStarted);
            } else {
                SessionLifecycle.endSession(ConfInfo.this);
            }
        } else if (callState == TelephonyManager.CALL_STATE_IDLE) {
            // The delay gives the system call time to release audio before resuming.
            MainThread.handler.postDelayed(this::resumeAfterSystemCall, DeviceChecker.isSlowDevice() ? 5000L : 1000L);
        }
    }

    /**
     * Matches by uid. The index reported is the one the participant held before removal, with
     * keepBindSurface true. If no uid matches, the loop ends with index equal to the size and
     * nothing is reported.
     */
    public void removeMember(MemberInfo memberInfo) {
        int index = 0;
        ConfParticipant participant = null;

        for (; index < participants.size(); index++) {
            ConfParticipant temp = participants.get(index);
            if (TextUtils.equals(temp.getPerson().getUid(), memberInfo.getUid())) {
                participant = temp;
                participants.remove(index);
                releaseFullScreenUser(participant);
                break;
            }
        }

        if (participant != null) {
            updateActiveParticipants(ArrayUtils.asList(new ConfParticipant[]{participant}), true);
            for (ConfParticipantListener listener : participantListeners) {
                listener.onParticipantRemoved(index, participant, true);
            }
        }
    }

    /**
     * For each member, finds the participant with its uid. A non-chairman self is told its own
     * access even when the value is unchanged. Participant listeners hear flag 1 only on a real
     * change. Members with no matching participant are skipped.
     */
    public void onScAccessChanged(List<MemberInfo> participants) {
        for (int index = 0; participants != null && index < participants.size(); index++) {
            MemberInfo memberInfo = participants.get(index);

            for (int i = 0; i < this.participants.size(); i++) {
                ConfParticipant confParticipant = this.participants.get(i);
                if (!TextUtils.equals(memberInfo.getUid(), confParticipant.getPerson().getUid())) {
                    continue;
                }

                if (!getSelfParticipant().isChairman()
                        && TextUtils.equals(getSelfParticipant().getPerson().getUid(), memberInfo.getUid())) {
                    notifySelfScAccessChanged(memberInfo.isScAccessOn());
                }

                if (confParticipant.isScAccessOn() != memberInfo.isScAccessOn()) {
                    confParticipant.setScAccessOn(memberInfo.isScAccessOn());
                    for (ConfParticipantListener listener : participantListeners) {
                        listener.onParticipantChanged(i, confParticipant, 1);
                    }
                }

                break;
            }
        }
    }

    /**
     * Syncs participants with a full member list in four passes. Matched participants are updated
     * in place, and self keeps its own video and mic. One range refresh with flag -1 covers the
     * whole list. Unmatched participants are then removed one by one, and leftover members are
     * added. The argument must be non-null, which withMembers checks.
     */
    public void setMembers(List<MemberInfo> participants) {
        // Works on a copy, so removing matched members never alters the caller's list. What
        // remains afterwards is the set of members that are new.
        List<MemberInfo> newList = new ArrayList<>(participants);

        List<ConfParticipant> deletedList = null;

        for (ConfParticipant participant : this.participants) {
            boolean matched = false;

            for (MemberInfo memberInfo : newList) {
                if (!TextUtils.equals(participant.getPerson().getUid(), memberInfo.getUid())) {
                    continue;
                }

                participant
                        .setMember(memberInfo)
                        .setChairman(memberInfo.isChairman())
                        .setScAccessOn(memberInfo.isScAccessOn())
                        .setAudioSender(ConfParticipant.isAudioSenderRole(memberInfo.getRole()))
                        .setStatus(memberInfo.getStatus());

                if (!participant.isSelf()) {
                    participant
                            .setVideoOn(memberInfo.isVideoOn())
                            .setMicOn(memberInfo.isMicOn());
                }

                matched = true;
                newList.remove(memberInfo);

                break;
            }

            // A participant that matched no member in this pass is queued for removal.
            if (!matched) {
                if (deletedList == null) deletedList = new ArrayList<>();
                deletedList.add(participant);
            }
        }

        updateActiveParticipants(this.participants, false);
        for (ConfParticipantListener listener : participantListeners) {
            listener.onParticipantRangeChanged(0, this.participants.size(), -1);
        }

        // Each index is looked up just before removal, so earlier removals are taken into account.
        // For example, [self, A, B] with members [self, B, C] removes A at 1.
        for (int i = 0; deletedList != null && i < deletedList.size(); i++) {
            ConfParticipant deletedParticipant = deletedList.get(i);
            int index = this.participants.indexOf(deletedParticipant);
            if (index >= 0) {
                LogUtil.debug("ConfManager", "onConfParticipantsNotifyRefresh, remove:" + deletedParticipant.toString());
                this.participants.remove(deletedParticipant);
                updateActiveParticipants(ArrayUtils.asList(new ConfParticipant[]{deletedParticipant}), true);
                for (ConfParticipantListener listener : participantListeners) {
                    listener.onParticipantRemoved(index, deletedParticipant, false);
                }
            }
        }

        if (newList.size() > 0) {
            try (Realm realm = RealmHelper.getRealm()) {
                for (MemberInfo memberInfo : newList) {
                    ConfParticipant participant = ConfParticipant.from(realm, uid, memberInfo);
                    // Continuing the example, C is not chairman, so it is appended at index 2 of
                    // [self, B].
                    int index = participant.isChairman() ? 0 : this.participants.size();
                    this.participants.add(index, participant);
                    updateActiveParticipants(ArrayUtils.asList(new ConfParticipant[]{participant}), false);
                    for (ConfParticipantListener listener : participantListeners) {
                        listener.onParticipantAdded(index, participant, false);
                    }
                }
            }
        }

        int participantNumber = 0;
        for (ConfParticipant participant : this.participants) {
            if (participant.isJoined()) participantNumber++;
        }
        updateMaxParticipantNumber(participantNumber);
    }

    /**
     * Marks whether this member is the current audio sender and reports flag 256. If no
     * participant matches, index ends equal to the size, and the call is logged and ignored.
     */
    public void setSpeaking(MemberInfo memberInfo, boolean typingAudioSender) {
        ConfParticipant participant = null;
        int index = 0;
        for (; index < participants.size(); index++) {
            participant = participants.get(index);

            if (TextUtils.equals(participant.getPerson().getUid(), memberInfo.getUid())) {
                break;
            }
        }

        if (index == participants.size()) {
            LogUtil.debug("ConfManager", "onConfParticipantNotifyChange, not join participant:" +
                    CallInfoFormatter.formatParticipants(memberInfo));
            return;
        }

        participant.setAudioSender(typingAudioSender);

        for (ConfParticipantListener listener : participantListeners) {
            listener.onParticipantChanged(index, participant, 256);
        }
    }

    public void notifySelfScAccessChanged(boolean scAccessOn) {
        for (ConfStateListener listener : stateListeners) {
            listener.onSelfScAccessChanged(scAccessOn);
        }
    }

    /**
     * With selfAlive set, ConfManager's current sharer is compared with self: if self is now
     * sharing, the start is recorded, capture starts and the app goes home. If self was the
     * previous sharer, its share is ended, and then the new sharer is stored. Without selfAlive,
     * it returns early with no listener call when nobody was sharing; otherwise it ends self's
     * share if self was sharing and clears the sharer.
     */
    public void onScreenShareStateChanged(boolean selfAlive) {
        if (selfAlive) {
            if (TextUtils.equals(ConfManager.getInstance().getScreenShareUid(), JTProfileManager.getInstance().getUid())) {
                setScreenShareStartTime(SystemClock.elapsedRealtime());
                ConfTracker.trackScreenShareStart();
                ScreenCaptureManager.getInstance().start(getSessionId());
                minimizeToHome();
            } else if (TextUtils.equals(getScreenShareUid(), JTProfileManager.getInstance().getUid())) {
                // Runs before the uid is overwritten, so onSelfScreenShareEnded still reads the
                // old start time for tracking.
                onSelfScreenShareEnded();
            }
            setScreenShareUid(ConfManager.getInstance().getScreenShareUid());
        } else {
            if (TextUtils.isEmpty(getScreenShareUid())) {
                return;
            }

            if (TextUtils.equals(getScreenShareUid(), JTProfileManager.getInstance().getUid())) {
                onSelfScreenShareEnded();
            }
            setScreenShareUid(null);
        }

        for (ConfStateListener listener : stateListeners) {
            listener.onScreenShareStateChanged(selfAlive);
        }
    }

    public void removeStateListener(ConfStateListener confStateListener) {
        stateListeners.remove(confStateListener);
    }

    public void removeNotifyListener(ConfNotifyListener confNotifyListener) {
        notifyListeners.remove(confNotifyListener);
    }

    public void removeParticipantListener(ConfParticipantListener confParticipantListener) {
        participantListeners.remove(confParticipantListener);
    }

    public void setSelfJoined(boolean selfJoined) {
        // Listeners hear only real changes, so setting true twice notifies once.
        boolean changed = this.selfJoined != selfJoined;
        this.selfJoined = selfJoined;
        // The screens follow the self-joined flag through their state listeners.
        if (changed) {
            for (ConfStateListener listener : stateListeners) {
                listener.onSelfJoinedChanged(selfJoined);
            }
        }
    }

}
