/*
 * Keeps the list of conferences this client is in and drives each one from invite or create
 * through join, talk and end. The head of confQueue is the current conference, and the engine
 * callbacks (ConfListener) act on that head. Create, join, rejoin, answer and recreate each run a
 * single RxJava chain: add to the queue, prepare the session, check risk and network, then send
 * the request. A failure posts a delayed ConfStateTask that ends the conference and removes it
 * from the queue. Each end path sets the end reason and state before finishConf, which writes call
 * logs to Realm and stops the foreground service.
 */
package app.group;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.bean.ConfExtraInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.conf.notification.JTConfForegroundService;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.im.ImCallLogDbUtils;
import com.zenrimex.cyvabex.im.ImShareMessageSender;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.session.SessionActivity;

import dc.ScheduledConfTasks;

import selnetor.ConfMiniWindow;
import selnetor.ConfTimerWindow;

import app.conference2.ConfEngine;
import app.conference2.ConfGroup;
import app.conference2.ConfListener;
import app.conference2.ConfPair;
import app.conference2.ConfRoleChange;
import app.conference2.ConferenceInfo;
import app.conference2.ConferenceSummary;
import app.conference2.MemberInfo;

import app.message.RealmHelper;
import app.message.RealmRunnable;
import android.os.AsyncTask;

import risk.RiskControl;

import account.ConfScheduleApi;
import account.EventBus;
import account.NetworkTransformers;
import account.Schedulers;
import account.ValueConsumer;
import account.ValueOnSubscribe;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.calllog2.CallConversationDao;
import app.calllog2.ConversationManager;

import jd.TimestampSync;

import app.group2.MemberExtensionsKt;
import app.group2.ServerGroupQueries;

import app.res.R;

import app.call.info.CallInfoFormatter;

import app.audio2.AudioSystem;

import app.camera.CameraManager;

import app.analytics.events.ConfTracker;

import app.callui.util.PhoneNumberFormat;

import app.errors.ErrorCodeException;

import app.system.MtcDelegate;

import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.SystemServices;

import collections.ArrayUtils;

import confrecord.ConfRecord;

import json.JsonParser;

import notification.NotificationHelper3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

public class ConfManager implements ConfListener {
    /**
     * Reuses the queued entry when one with the same number is already there, so a rejoin never
     * puts a second entry in the queue. The end reason and state are reset on the passed object
     * either way. The foreground service is started for it, and the same object is returned so the
     * rejoin chain can carry on with it.
     */
    private ConfInfo addToQueue(ConfInfo confInfo) {
        boolean isConfInfoInQueue = false;
        for (ConfInfo queueInfo : confQueue) {
            if (TextUtils.equals(queueInfo.getNumber(), confInfo.getNumber())) {
                isConfInfoInQueue = true;
                break;
            }
        }
        // Clears any end reason left from the previous session and puts the conference into state
        // 3, which onConferenceJoin reports as a rejoin result.
        confInfo.setEndReason(0);
        confInfo.setState(3);
        if (isConfInfoInQueue) {
            logConf("rejoin, confInfo has added");
        } else {
            confQueue.offer(confInfo);
        }
        JTConfForegroundService.start(JTApp.context, confInfo);
        return confInfo;
    }
    /**
     * The member shown as speaking. Only onSpeakersChanged reads or replaces it, and it is kept
     * between callbacks so the louder-speaker threshold can compare against it.
     */
    public MemberInfo activeSpeaker;
    /**
     * FIFO of conferences. peek() is taken as the current conference by the engine callbacks and
     * the setters, and onConferenceLeave polls it. The LinkedList has no synchronisation, so
     * callers must keep access on one thread.
     */
    public final Queue<ConfInfo> confQueue = new LinkedList<>();
    /**
     * Timer windows that are showing, at most one per conference (showFloatWindow checks isForConf
     * before adding one). Entries are removed in dismissFloatWindow.
     */
    public final List<ConfTimerWindow> floatWindows = new ArrayList<>();
    /**
     * Mini windows that are showing, kept one per conference the same way as floatWindows.
     */
    public final List<ConfMiniWindow> smallWindows = new ArrayList<>();
    /**
     * Conference numbers already seen in invite messages, filled by checkAndMarkHandled. Lookups
     * are linear in the list size.
     */
    public final List<String> handledNumbers = new ArrayList<>();
    /**
     * The single engine, created in the constructor with this manager as its listener.
     */
    public final ConfEngine engine;
    public static ConfManager getInstance() {
        // The instance is built when InstanceHolder is first loaded. JVM class initialisation
        // creates it exactly once, even when several threads call this at the same time.
        return InstanceHolder.getConfManager();
    }

    private ConfManager() {
        // Registers this manager as the engine's ConfListener, then turns callbacks on so the on*
        // methods below start receiving events.
        engine = ConfEngine.getInstance(this);
        engine.setCallbackEnabled(true);
    }

    /** Hands an SDK notification (MtcConf2*, and the logouts) to the engine; MtcNotify routes them here. */
    public void addInviteMember(String name, int cookie, String info) {
        // Passes the name, cookie and info through unchanged. The engine decides what to do with
        // each event.
        engine.notifyEvent(name, cookie, info);
    }

    public static void logConf(String log) {
        // All conference logging goes through the "ConfManager" tag, so one log filter shows the
        // whole lifecycle.
        LogUtil.info("ConfManager", log);
    }

    // Marks the scheduled log and the conf record of this number as ended; emits whether anything changed.
    public static Observable endScheduledConfLogs(String number) {
        // The number is captured in the ValueOnSubscribe, and getValue() returns it inside
        // subscribe, so no outer variable is captured. Realm is opened on the thread that
        // subscribes and closed by try-with-resources before the method returns.
        return Observable.create(new ValueOnSubscribe<String>(number) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    ConfScheduledLog scheduledLog = realm.where(ConfScheduledLog.class)
                            .equalTo("confNumber", getValue()).findFirst();
                    ConfRecord record = realm.where(ConfRecord.class).equalTo("confNumber", getValue()).findFirst();
                    // A scheduled log counts only if it is not finished yet, and a record only if
                    // its status is not already 10. When neither holds, nothing is written and
                    // FALSE is emitted.
                    boolean updateScheduledLog = scheduledLog != null && !scheduledLog.isFinished();
                    boolean updateRecord = record != null && record.getStatus() != 10;
                    if (!updateScheduledLog && !updateRecord) {
                        emitter.onNext(Boolean.FALSE);
                        emitter.onComplete();
                        return;
                    }
                    // Both updates share one transaction, so the log and the record are committed
                    // together or not at all.
                    realm.beginTransaction();
                    try {
                        if (updateScheduledLog) {
                            // Status 100 on the scheduled log and status 10 on the record are the
                            // values the checks above treat as already ended, so a second call on
                            // the same number emits FALSE.
                            scheduledLog.setStatus(100);
                        }
                        if (updateRecord) {
                            record.setStatus(10);
                        }
                        realm.commitTransaction();
                    } catch (Throwable throwable) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        emitter.onNext(Boolean.TRUE);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Maps origin to the sequence stored on the end call log. Origin 3 gives 3, origin 10 gives 2,
     * and any other origin gives 0.
     */
    public static int getEndType(ConfInfo confInfo) {
        if (confInfo.getOrigin() == 3) {
            return 3;
        }
        if (confInfo.getOrigin() == 10) {
            return 2;
        }
        return 0;
    }

    /**
     * Derives the call-log state from state and end reason. A state below 6 gives 0, state 6 gives
     * 4, end reason 6 gives 1, end reason 4 or 5 gives 3, and anything else gives 2. For example,
     * leave() sets state 7 and end reason 9, which gives 2. onInviteTimeout sets end reason 4,
     * which gives 3.
     */
    public static int getCallState(ConfInfo confInfo) {
        if (confInfo.getState() < 6) {
            return 0;
        }
        if (confInfo.getState() == 6) {
            return 4;
        }
        if (confInfo.getEndReason() == 6) {
            return 1;
        }
        if (confInfo.getEndReason() != 4 && confInfo.getEndReason() != 5) {
            return 2;
        }
        return 3;
    }

    /**
     * Runs on a background thread (see saveConfEndLog). The log is built and saved in one Realm
     * transaction. If anything throws, the transaction is cancelled and the error is only logged,
     * so a failed write never reaches the caller.
     */
    private static void writeConfEndLog(ConfInfo confInfo) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                CallLog callLog = createCallLog(confInfo, realm);
                // The end log alone records the origin-based end type as its sequence. The start
                // log keeps the default value.
                callLog.setSequence(getEndType(confInfo));
                // Group conferences are always saved to the conversation. A one-to-one conference
                // is saved only when ImCallLogDbUtils.addMessage returns a stored message, so a
                // null result leaves no conversation entry.
                if (confInfo.isGroupConf() || ImCallLogDbUtils.addMessage(realm, callLog) != null) {
                    CallConversationDao.saveCallLog(realm, callLog);
                    // createCallLog leaves a log unread only when getCallState is 3 (for example
                    // end reason 4). Only then is the unread counter of the conversation raised.
                    if (!callLog.isRead()) {
                        CallConversationDao.incrementUnread(realm, callLog);
                    }
                }
                realm.commitTransaction();
            } catch (Throwable throwable) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                LogUtil.error("ConfManager", "onConfEnd.commit fail", throwable);
            }
        }
    }

    /**
     * Same transaction pattern as writeConfEndLog, but there is no sequence and no unread count.
     * It is used for the start of a conference.
     */
    private static void writeConfStartLog(ConfInfo confInfo) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                CallLog callLog = createCallLog(confInfo, realm);
                if (confInfo.isGroupConf() || ImCallLogDbUtils.addMessage(realm, callLog) != null) {
                    CallConversationDao.saveCallLog(realm, callLog);
                }
                realm.commitTransaction();
            } catch (Throwable throwable) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                LogUtil.error("ConfManager", "onConfStart.commit fail", throwable);
            }
        }
    }

    /**
     * Builds the content map of an invite message. The video flag becomes "1" or "0", and the IMDN
     * id lets receivers match it to the stored log.
     */
    public static Map buildInviteContent(boolean video, String imdnId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("MtcConfInfoContentKey", "confInvite");
        map.put("confVideo", video ? "1" : "0");
        map.put("confImdnId", imdnId);
        return map;
    }

    /**
     * Stores a conference message from another member as a call log. The Realm passed in is used
     * only to create the object, and the write happens in an AsyncTask through RealmRunnable.
     */
    public static void saveConfInviteLog(
            Realm realm,
            String groupId,
            String groupName,
            String senderUid,
            String senderName,
            boolean isInvite,
            String content,
            long timestamp,
            int msgId,
            String imdnId,
            boolean includeMyself
    ) {
        CallLog callLog = CallLog.create(realm, msgId, groupId, null, groupName, "Conf", content, null,
                timestamp, senderUid, senderName, imdnId, false);
        // Read state 0 (unread) only when the message is an invite or start that includes this
        // user and the group is not the support chat. Every other case is stored as read state 2.
        callLog.setReadState(includeMyself && isInvite
                && !TextUtils.equals(ChatSupportFragment.Companion.getSupportUid(), groupId) ? 0 : 2);
        AsyncTask.execute(new RealmRunnable<CallLog>(callLog) {
            @Override
            public void execute(Realm db, CallLog log) {
                // A null return from addMessage ends the task without touching the conversation.
                // The conversation is updated only with the log that was actually stored.
                CallLog savedLog = ImCallLogDbUtils.addMessage(db, log);
                if (savedLog == null) {
                    return;
                }
                ConversationManager.INSTANCE.saveCallLog(db, savedLog);
            }
        });
    }

    /**
     * Used when the message came from this user's own uid. It is stored with state 104 and has no
     * sender or timestamp arguments, unlike saveConfInviteLog.
     */
    public static void saveMissedInviteLog(String groupId, String groupName, int msgId, String imdnId, String content) {
        CallLog callLog = CallLog.create(Person.create(null, groupId, groupName), "Conf", content);
        callLog.setMsgId(msgId);
        callLog.setImdnId(imdnId);
        callLog.setState(104);
        AsyncTask.execute(new RealmRunnable<CallLog>(callLog) {
            @Override
            public void execute(Realm db, CallLog log) {
                CallLog savedLog = ImCallLogDbUtils.addMessage(db, log);
                if (savedLog == null) {
                    return;
                }
                ConversationManager.INSTANCE.saveCallLog(db, savedLog);
            }
        });
    }

    /**
     * Display name for answering an invite: the user's member name in the group when the group and
     * membership exist, otherwise the profile name. The Realm is closed before the join request is
     * built, so only the plain string leaves the try block.
     */
    private ObservableSource<Boolean> joinWithGroupName(ConfInfo confInfo) {
        String memberName;
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup group = ServerGroupQueries.INSTANCE.findById(realm, confInfo.getUid());
            ServerMember member;
            if (group != null
                    && (member = group.getMembers().where().equalTo("uid", JTProfileManager.getInstance().getUid()).findFirst()) != null) {
                memberName = MemberExtensionsKt.getMemberDisplayName(member);
            } else {
                memberName = null;
            }
        }
        // An empty or null member name falls back to the profile name, so the join request always
        // carries the profile name at least.
        String displayName = TextUtils.isEmpty(memberName) ? JTProfileManager.getInstance().getName() : memberName;
        return ConfScheduleApi.join(confInfo.getNumber(), buildReserveParams(displayName, null));
    }

    /**
     * Rejoin uses the name and password of the existing self participant. The conference must
     * already have a self set, or getSelf() would be null here.
     */
    private ObservableSource<Boolean> joinWithSelfName(ConfInfo confInfo) {
        return ConfScheduleApi.join(confInfo.getNumber(),
                buildReserveParams(confInfo.getSelf().getPerson().getName(), confInfo.getPassword()));
    }

    /**
     * A plain join by number sends the profile name and no password.
     */
    private ObservableSource<Boolean> joinWithProfileName(ConfInfo confInfo) {
        return ConfScheduleApi.join(confInfo.getNumber(), buildReserveParams(JTProfileManager.getInstance().getName(), null));
    }

    /**
     * Only event type 1 (posted by onConferenceJoin on success) sends the share text. Types 2 and
     * 3 leave the chain without a message.
     */
    private void sendShareMessage(Person person, ConfMediaEvent event) {
        if (event.getType() == 1) {
            String number = engine.getRoom().getNumber();
            String title = JTApp.context.getString(R.string.conf_share_title);
            Context context = JTApp.context;
            // The message has three lines: the title, the app name with the formatted number, and
            // a link line built from the raw number.
            ImShareMessageSender.sendTextMessage(title + "\n" + context.getString(R.string.conf_share_number,
                    context.getString(R.string.conf_share_app), PhoneNumberFormat.format(number)) + "\n"
                    + JTApp.context.getString(R.string.conf_share_link, number), person);
        }
    }

    /**
     * Turns the operation id returned by ConfScheduleApi.create into the rest of the create chain.
     * An id of -1 becomes ErrorCodeException -102, which the create chain's doOnError turns into a
     * ConfStateTask with action 11.
     */
    private ObservableSource shareAfterJoin(Person person, Integer operationId) {
        if (operationId.intValue() == -1) {
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException(-102));
        }
        // Without someone to share with, the chain completes at once with TRUE.
        if (person == null) {
            return Observable.just(Boolean.TRUE);
        }
        // Waits on the EventBus for the first ConfMediaEvent whose session id equals the operation
        // id. firstElement makes the wait end after that one event, whether or not it is a
        // success.
        return EventBus.INSTANCE.toObservable(ConfMediaEvent.class)
                .filter(event -> event.getSessionId() == operationId.intValue())
                .firstElement()
                .toObservable()
                .doOnNext(event -> sendShareMessage(person, event));
    }

    /**
     * Asks the server for the running conference of this uid and keeps only results accepted by
     * ConfNumberFilter. zipWith pairs the single query result with the same ConfInfo, which gets
     * the conference and member list copied in. If the filter drops the result, the chain
     * completes empty and no incoming session is added.
     */
    private ObservableSource<ConfInfo> queryActiveConf(ConfInfo confInfo) {
        return ConfScheduleApi.queryGoingConf(confInfo.getUid())
                .filter(new ConfNumberFilter(this, confInfo))
                .zipWith(
                        Observable.just(confInfo),
                        (query, info) -> ((ConfInfo) info).withConference(((ConfQuery) query).getConference()).withMembers(((ConfQuery) query).getMembers())
                );
    }

    /**
     * Picks the first participant marked isSelf. If there is none, self stays as it was, and in
     * the invite chain a null self is dropped by the filter that follows.
     */
    private static void findSelf(ConfInfo confInfo) {
        for (int i = 0; i < confInfo.getParticipants().size(); i++) {
            ConfParticipant participant = confInfo.getParticipants().get(i);
            if (participant.isSelf()) {
                confInfo.setSelf(participant);
                break;
            }
        }
    }

    /**
     * Builds an unmanaged CallLog that the callers save inside their own transaction. The
     * timestamp comes from TimestampSync, and every log gets a fresh random IMDN id.
     */
    public static CallLog createCallLog(ConfInfo confInfo, Realm realm) {
        int callState = getCallState(confInfo);
        CallLog callLog = new CallLog();
        callLog.setUid(confInfo.getUid());
        callLog.setName(confInfo.getName());
        callLog.setType(confInfo.isVideo() ? "VideoCall" : "AudioCall");
        callLog.setTimestamp(TimestampSync.INSTANCE.currentTime());
        callLog.setImdnId(UUID.randomUUID().toString());
        callLog.setState(callState);
        // Only call state 3 is stored unread (read state 0). Every other state is stored as read
        // (2).
        callLog.setReadState(callState == 3 ? 0 : 2);
        callLog.setSenderUid(JTProfileManager.getInstance().getUid());
        callLog.setSenderName(JTProfileManager.getInstance().getName());
        // startTime is set from elapsedRealtime when the conference starts talking, so both values
        // share the same clock. A conference that never started has startTime 0 and gets no
        // duration.
        if (confInfo.getStartTime() > 0L) {
            callLog.setDuration(SystemClock.elapsedRealtime() - confInfo.getStartTime());
        }
        // A one-to-one conference stores a ConfRecord as JSON in the extra field. Its status is 10
        // when origin is 8 and 0 otherwise, which is the status endScheduledConfLogs checks and
        // sets.
        if (!confInfo.isGroupConf()) {
            ConfRecord record = new ConfRecord();
            record.setUid(confInfo.getUid());
            record.setConfNumber(confInfo.getNumber());
            record.setSenderUid(confInfo.getChairmanUid());
            record.setSenderName(confInfo.getChairmanName());
            record.setGroupName(confInfo.getGroupName());
            record.setMsgId(confInfo.getMsgId());
            record.setMsgImdnId(confInfo.getMsgImdnId());
            record.setStatus(confInfo.getOrigin() == 8 ? 10 : 0);
            callLog.setExtra(JsonParser.toJson(record));
        } else if (realm != null) {
            ServerMember member = realm.where(ServerMember.class)
                    .equalTo("id", ServerMember.joinKey(confInfo.getUid(), JTProfileManager.getInstance().getUid())).findFirst();
            if (member != null) {
                callLog.setSenderName(member.getName());
            }
        }
        return callLog;
    }

    /**
     * Starts a new conference. The candidates go into ConfInfo.forCreate, and their participants
     * are split into this user (whose name becomes the display name) and everyone else. The others
     * become participant maps for buildCreateParams.
     */
    public void create(
            final boolean video,
            final String uid,
            final String title,
            final List<Map<String, String>> candidates,
            final boolean schedule,
            final String password,
            final Person self
    ) {
        logConf("create, uid=" + uid);
        final ConfInfo confInfo = ConfInfo.forCreate(
                uid,
                title,
                video,
                candidates,
                schedule,
                password
        );
        final List<Map<String, String>> participants = new ArrayList<>();
        String selfUid = JTProfileManager.getInstance().getUid();
        String selfName = JTProfileManager.getInstance().getName();
        // The self entry is left out of the participant list. Its name replaces the profile name,
        // so the conference shows the name used in the candidate list.
        for (ConfParticipant participant : confInfo.getParticipants()) {
            if (TextUtils.equals(selfUid, participant.getPerson().getUid())) {
                selfName = participant.getPerson().getName();
            } else {
                Map<String, String> map = buildParticipantMap(
                        participant.getPerson().getUid(),
                        participant.getPerson().getName()
                );
                participants.add(map);
            }
        }
        // Order matters here. The conference is queued and the session screen started before the
        // risk and network checks, so a failure still has a queued entry for ConfStateTask to
        // remove. The create parameters are built at assembly time because Observable.just takes
        // its argument eagerly.
        Observable.just(confInfo)
                .doOnNext(ctx -> ConfTracker.trackCreate(ctx))
                .doOnNext(ctx -> confQueue.offer(ctx))
                .doOnNext(ctx -> SessionActivity.start(JTApp.context, ctx))
                .doOnNext(ctx -> prepareSession(ctx))
                .compose(RiskControl.checkTransformer())
                .compose(NetworkTransformers.requireNetwork())
                .map(ctx -> {
                    // prepareSession and the checks may let the state change in the meantime (for
                    // example, the user ended it). A state that is no longer active stops the
                    // chain with an error instead of sending the request.
                    if (!ConfInfo.isActiveState(ctx.getState())) {
                        throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException("Conf is not active"));
                    }
                    return ctx;
                })
                .zipWith(
                        Observable.just(
                                buildCreateParams(
                                        video,
                                        uid,
                                        title,
                                        selfName,
                                        participants,
                                        schedule,
                                        password,
                                        confInfo.getImdnId()
                                )
                        ),
                        (ctx, createParams) -> createParams
                )
                .flatMap(createParams -> ConfScheduleApi.create(createParams))
                .flatMap(operationId -> shareAfterJoin(self, operationId))
                .doOnError(new ValueConsumer<ConfInfo>(confInfo) {
                    @Override
                    public void accept(Throwable throwable) {
                        // Error code -140 ends the conference with action 2 and every other error
                        // with action 11. Each runs after 500 ms on the main handler, and
                        // onErrorResumeWith then swallows the error so subscribe() gets no
                        // onError.
                        if (throwable instanceof ErrorCodeException
                                && ((ErrorCodeException) throwable).getCode() == -140) {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    2
                            ), 500L);
                        } else {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    11
                            ), 500L);
                        }
                    }
                })
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    /**
     * Walks backwards so that removing an entry does not shift the index of one not yet visited.
     * Every window for this conference is dismissed, not just the first.
     */
    public void dismissFloatWindow(ConfInfo confInfo) {
        if (confInfo == null) {
            return;
        }
        for (int i = floatWindows.size() - 1; i >= 0; i--) {
            ConfTimerWindow floatWindow = floatWindows.get(i);
            if (floatWindow.isForConf(confInfo)) {
                floatWindow.dismiss();
                floatWindows.remove(floatWindow);
            }
        }
    }

    /**
     * Same backward walk as dismissFloatWindow, for the mini windows.
     */
    public void dismissSmallWindow(ConfInfo confInfo) {
        if (confInfo == null) {
            return;
        }
        for (int i = smallWindows.size() - 1; i >= 0; i--) {
            ConfMiniWindow smallWindow = smallWindows.get(i);
            if (smallWindow.isForConf(confInfo)) {
                smallWindow.dismiss();
                smallWindows.remove(smallWindow);
            }
        }
    }

    /**
     * The camera is started or stopped for this conference's session id. The participant flag and
     * engine video are then set through setVideoEnabled, which acts on the queue head, not on the
     * ConfInfo passed in.
     */
    public void setCameraEnabled(ConfInfo confInfo, boolean isCamera) {
        if (isCamera) {
            CameraManager.INSTANCE.start(confInfo.getSessionId());
        } else {
            CameraManager.INSTANCE.stop(confInfo.getSessionId());
        }
        getInstance().setVideoEnabled(isCamera);
    }

    /**
     * With no current conference nothing is sent and false is returned. Turning sharing off clears
     * the local flag at once. The flag is set to true only when command type 6 arrives in
     * onCommandReceivedResult.
     */
    public boolean setScreenShareEnabled(boolean enable) {
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null) {
            return false;
        }
        if (!enable) {
            confInfo.setSharing(false);
        }
        return engine.enableScreenShare(enable);
    }

    /**
     * The self participant is updated and observers are told with change flag 2 before the engine
     * call. The return value of enableAudio is not checked.
     */
    public void setMicEnabled(boolean enable) {
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null) {
            return;
        }
        ConfParticipant participant = confInfo.getSelf();
        participant.setAudioOn(enable);
        confInfo.notifyParticipantChanged(participant, 2);
        engine.enableAudio(enable);
    }

    /**
     * Same as setMicEnabled but for video, with change flag 4.
     */
    public void setVideoEnabled(boolean isCamera) {
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null) {
            return;
        }
        ConfParticipant participant = confInfo.getSelf();
        participant.setVideoOn(isCamera);
        confInfo.notifyParticipantChanged(participant, 4);
        engine.enableVideo(isCamera);
    }

    public ConfEngine getEngine() {
        return engine;
    }

    /**
     * Linear search of the queue by session id. Returns null when no queued conference has that
     * id.
     */
    public ConfInfo findConfById(int viewingPortId) {
        for (ConfInfo confInfo : confQueue) {
            if (confInfo.getSessionId() == viewingPortId) {
                return confInfo;
            }
        }
        return null;
    }

    /**
     * Builds the create request map. Capacity and max sender are both 50 for a scheduled
     * conference and 16 otherwise. The password is added only when it is non-empty. For a group
     * uid, ConfCloseWhenAlone is "1" and ConfMoreInfo carries the group id plus the start and end
     * message payloads, so group members get a conference message when it starts and ends.
     */
    public final Map buildCreateParams(
            boolean video,
            final String mtcConfGroupIdKey,
            String title,
            String displayName,
            final List<Map<String, String>> participants,
            boolean schedule,
            String password,
            String imdnId
    ) {
        boolean isCcw = MtcUserUtils.isGroupUid(mtcConfGroupIdKey);
        Map<String, String> map = new HashMap<>();
        map.put("ConfCloseWhenAlone", isCcw ? "1" : "0");
        map.put("maxResolution", String.valueOf(0));
        map.put("VideoSquare", "1");
        map.put("title", title);
        String c = schedule ? "50" : "16";
        map.put("capacity", c);
        map.put("maxSender", c);
        ConfExtraInfo extra = new ConfExtraInfo(video);
        map.put("confExpand", JsonParser.toJson(extra));
        map.put("partDisplayName", displayName);
        map.put("partUploadAudio", "1");
        map.put("partUploadVideo", video ? "1" : "0");
        map.put("SmoothMode", "1");
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
        }
        if (isCcw) {
            // Each participant map becomes a JSON object with the same keys. A JSONException on a
            // single key is ignored, so that key is left out and the rest are kept.
            JSONArray pl = new JSONArray();
            for (Map<String, String> pm : participants) {
                JSONObject jo = new JSONObject();
                for (String key : pm.keySet()) {
                    try {
                        jo.put(key, pm.get(key));
                    } catch (JSONException ignored) {}
                }
                pl.put(jo);
            }
            Map<String, Object> confStartInfo = new HashMap<>();
            confStartInfo.put("MtcConfInfoContentKey", "confStart");
            confStartInfo.put("MtcConfCandListKey", pl);
            confStartInfo.put("MtcConfDisplayNameKey", title);
            confStartInfo.put("confVideo", video ? "1" : "0");
            // The start payload reuses the conference's own IMDN id. The end payload gets a new
            // random one, so the two messages have different ids.
            confStartInfo.put("confImdnId", imdnId);
            Map<String, Object> confEndInfo = new HashMap<>();
            confEndInfo.put("MtcConfInfoContentKey", "confEnd");
            confEndInfo.put("confImdnId", UUID.randomUUID().toString());
            Map<String, String> more = new HashMap<>();
            more.put("MtcConfInfoTypeKey", "Conf");
            more.put("MtcConfGroupIdKey", mtcConfGroupIdKey);
            // The start and end payloads are stored as JSON strings inside the JSON map, so the
            // whole ConfMoreInfo value is one nested string.
            more.put("MtcConfStartInfoKey", new JSONObject(confStartInfo).toString());
            more.put("MtcConfEndInfoKey", new JSONObject(confEndInfo).toString());
            more.put("MtcImDisplayNameKey", displayName);
            map.put("ConfMoreInfo", new JSONObject(more).toString());
        }
        return map;
    }

    /**
     * Leaving uses end reason 9, which getCallState turns into call-log state 2.
     */
    public void leave(ConfInfo confInfo) {
        logConf("leave, uid=" + confInfo.getUid()
                + ", name=" + confInfo.getName()
                + ", number=" + confInfo.getNumber());
        leaveWithReason(confInfo, 9);
    }

    /**
     * The end reason and state are set before the engine call, so callbacks that follow read state
     * 7 and this reason. The conference is not removed from the queue here, and onConferenceLeave
     * is the path that polls it.
     */
    public void leaveWithReason(ConfInfo confInfo, int policy) {
        confInfo.setEndReason(policy);
        confInfo.setState(7);
        engine.leave();
    }

    /**
     * Join parameters: audio upload on, video upload off, capacity and max sender 16, joining
     * allowed before the chairman and not after the conference ended. As with create, the password
     * is added only when it is non-empty.
     */
    public final Map buildReserveParams(String displayName, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("partDisplayName", displayName);
        map.put("partUploadAudio", "1");
        map.put("partUploadVideo", "0");
        map.put("CanJoinTerminatedConf", "0");
        map.put("CanJoinConfBeforeChairman", "1");
        map.put("capacity", "16");
        map.put("maxSender", "16");
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
        }
        return map;
    }

    public boolean switchCamera() {
        return engine.switchCamera();
    }

    /**
     * Builds one candidate entry with the two keys the create request and buildCreateParams read.
     */
    public final Map buildParticipantMap(String mtcConfInfoUserIdKey, String mtcConfDisplayNameKey) {
        Map<String, String> map = new HashMap<>();
        map.put("MtcConfInfoUserIdKey", mtcConfInfoUserIdKey);
        map.put("MtcConfDisplayNameKey", mtcConfDisplayNameKey);
        return map;
    }

    public boolean setCamera(boolean enable, String cameraName) {
        return engine.setCamera(enable, cameraName);
    }

    public ConfEngine getConfEngine() {
        return engine;
    }

    public void setSpeakerEnabled(boolean enable) {
        engine.enableSpeaker(enable);
    }

    /**
     * Null when the engine has no room.
     */
    public String getSessionUri() {
        if (engine.getRoom() != null) {
            return engine.getRoom().getSessionUri();
        }
        return null;
    }

    /**
     * Handles a conference message from a group chat. The content must parse and carry confStart,
     * confEnd or confInvite, or the message is ignored. Start and invite messages may raise an
     * incoming conference. An end message finishes the matching queued conference.
     */
    public final void onConfInviteReceived(
            String groupId,
            String groupName,
            String uid,
            String name,
            String content,
            long timestamp,
            int nid,
            String msgid
    ) {
        ConfContentInfo confContentInfo = JsonParser.fromJson(content, ConfContentInfo.class);
        if (confContentInfo == null) {
            return;
        }
        logConf("onConfInviteReceived:"
                + " serverGroupId=" + groupId
                + ", serverGroupName=" + groupName
                + ", senderUid=" + uid
                + ", senderName=" + name
                + ", timestamp=" + timestamp
                + ", msgId=" + nid
                + ", imdnId=" + msgid);
        if (!"confStart".equals(confContentInfo.getMtcConfInfoContentKey())
                && !"confEnd".equals(confContentInfo.getMtcConfInfoContentKey())
                && !"confInvite".equals(confContentInfo.getMtcConfInfoContentKey())) {
            return;
        }
        // Every accepted message marks its number as seen, including invites that do not include
        // this user. The return value is not used here.
        getInstance().checkAndMarkHandled(confContentInfo.getMtcConfNumberKey());
        // An invite that leaves this user out is not logged and starts nothing. A start message
        // without this user is still logged.
        if ("confInvite".equals(confContentInfo.getMtcConfInfoContentKey())
                && !confContentInfo.includeMyself()) {
            return;
        }

        boolean isInvite = "confStart".equals(confContentInfo.getMtcConfInfoContentKey())
                || "confInvite".equals(confContentInfo.getMtcConfInfoContentKey());
        // A message sent from this user's own uid is stored through saveMissedInviteLog. Any other
        // sender is stored as an invite log with its timestamp and sender.
        if (TextUtils.equals(uid, JTProfileManager.getInstance().getUid())) {
            saveMissedInviteLog(groupId, groupName, nid, msgid, content);
        } else {
            try (Realm realm = RealmHelper.getRealm()) {
                saveConfInviteLog(
                        realm,
                        groupId,
                        groupName,
                        uid,
                        name,
                        isInvite,
                        content,
                        timestamp,
                        nid,
                        msgid,
                        confContentInfo.includeMyself()
                );
            }
        }

        boolean isAlreadyInConf = false;
        // An end message finishes every queued conference with that number, using end reason 12
        // and state 7. It removes them through the iterator, so the queue is not modified during
        // iteration by anything else. Without a match, only the foreground service for the number
        // is stopped.
        if (!isInvite) {
            Iterator<ConfInfo> iterator = confQueue.iterator();
            while (iterator.hasNext()) {
                ConfInfo confInfo = iterator.next();
                if (TextUtils.equals(
                        confInfo.getNumber(),
                        confContentInfo.getMtcConfNumberKey()
                )) {
                    isAlreadyInConf = true;
                    confInfo.setEndReason(12);
                    confInfo.setState(7);
                    finishConf(confInfo);
                    iterator.remove();
                }
            }
            if (!isAlreadyInConf) {
                JTConfForegroundService.stop(JTApp.context, confContentInfo.getMtcConfNumberKey());
            }
            return;
        }
        // The incoming chain needs a network, the running conference from the server, and a self
        // participant in its member list. Each step that fails or filters out ends the chain
        // quietly, and the five-minute timeout turns a wait with no result into an error that is
        // only tracked.
        if (confContentInfo.includeMyself()) {
            Observable.just(true)
                    .compose(NetworkTransformers.requireNetwork())
                    .zipWith(
                            Observable.just(
                                    ConfInfo.forInvite(
                                            groupId,
                                            groupName,
                                            uid,
                                            name,
                                            confContentInfo,
                                            nid
                                    )
                            ),
                            (ignored, confInfo) -> confInfo
                    )
                    .flatMap(ctx -> queryActiveConf(ctx))
                    .doOnNext(ctx -> findSelf(ctx))
                    .filter(ctx -> ctx.getSelf() != null)
                    .timeout(5L, TimeUnit.MINUTES)
                    .doOnNext(ctx -> ctx.setState(5))
                    .doOnNext(ctx -> ctx.onIncoming())
                    .doOnNext(ctx -> confQueue.offer(ctx))
                    .doOnNext(ctx -> JTConfForegroundService.start(JTApp.context, ctx))
                    .doOnNext(ctx -> SessionManager.addIncomingSession(ctx))
                    .doOnNext(ctx -> saveConfStartLog(ctx))
                    .doOnSubscribe(ctx -> ConfTracker.trackInviteStart())
                    .doOnError(ctx -> ConfTracker.trackInviteError())
                    .onErrorResumeWith(Observable.empty())
                    .subscribe();
        }
    }

    public String getChairmanUid() {
        if (engine.getRoom() != null) {
            return engine.getRoom().getChairmanUid();
        }
        return null;
    }

    /**
     * Does not remove the conference from the queue. Callers do that first (cancel,
     * onInviteTimeout, the end-message iterator and onConferenceLeave's poll). It must run after
     * the end reason and state are set, because the missed check and the end log read them.
     */
    public final void finishConf(ConfInfo confInfo) {
        JTApp.setCallEnded(true);
        SessionManager.removeIncomingSession(confInfo);
        ConfInfo.clearByNumber(JTApp.context, confInfo.getNumber());
        JTConfForegroundService.stop(JTApp.context, confInfo.getNumber());

        // doInBackground only passes the conference through, so onPostExecute does the Realm query
        // on the main thread after the background step.
        new AsyncTask<ConfInfo, Object, ConfInfo>() {
            @Override
            public ConfInfo doInBackground(ConfInfo... confInfos) {
                return confInfos[0];
            }

            @Override
            public void onPostExecute(ConfInfo info) {
                // For a missed end reason, the newest unread conference log of this uid is found.
                // A copy is taken with copyFromRealm so it stays usable after the Realm closes at
                // the end of the try block.
                if (ConfInfo.isMissedReason(info.getEndReason())) {
                    try (final Realm realm = RealmHelper.getRealm()) {
                        final CallLog callLog = realm.where(CallLog.class)
                                .equalTo("uid", info.getUid())
                                .equalTo("type", "Conf")
                                .lessThan("readState", 2)
                                .sort("timestamp", Sort.DESCENDING)
                                .findFirst();
                        if (callLog != null) {
                            NotificationHelper3.instance.postCallLog(realm.copyFromRealm(callLog));
                        }
                    }
                }
            }
        }.execute(confInfo);

        if (confInfo.isSharing()) {
            confInfo.setSharing(false);
        }
        // Only a conference that started talking gets a scheduled log, with its talk time measured
        // on the elapsedRealtime clock. Origin 8 is passed as a separate flag.
        if (confInfo.getStartTime() > 0L) {
            ScheduledConfTasks.createScheduledLogAsync(
                    confInfo,
                    SystemClock.elapsedRealtime() - confInfo.getStartTime(),
                    confInfo.getOrigin() == 8,
                    true
            ).subscribeOn(Schedulers.factory.background()).subscribe();
        }
        // The end log is saved last, after sharing is cleared, and runs on a background scheduler.
        saveConfEndLog(confInfo);
    }

    public ConfInfo getCurrentConf() {
        return confQueue.peek();
    }

    /**
     * On any successful join the start log is written.
     */
    public final void onJoinSuccess(ConfInfo confInfo) {
        saveConfStartLog(confInfo);
    }

    /**
     * Removes the conference from incoming sessions so the incoming screen does not show next to
     * the call, and stamps the join time.
     */
    public final void prepareSession(ConfInfo confInfo) {
        SessionManager.removeIncomingSession(confInfo);
        confInfo.setJoinTime(SystemClock.elapsedRealtime());
    }

    /**
     * Writes the start log when a group conference starts talking.
     */
    public final void onTalkStarted(ConfInfo confInfo) {
        if (confInfo.isGroupConf()) {
            saveConfStartLog(confInfo);
        }
    }

    /**
     * Passes null as the conference to skip. ConfInfo.equals(null) is false for every queued
     * entry, so none is skipped.
     */
    public boolean hasConf(final boolean isActiveConf) {
        return hasOtherConf(isActiveConf, null);
    }

    /**
     * Goes to the one-argument hasConf, which then calls the two-argument overload, so these calls
     * do not loop.
     */
    public boolean hasOtherConf(final boolean isActiveConf) {
        return hasConf(isActiveConf);
    }

    // The screens' names for the operations above.

    public boolean hasOtherActiveConf(boolean isActiveConf, ConfInfo expectConfInfo) {
        return hasOtherConf(isActiveConf, expectConfInfo);
    }

    public void leaveConf(ConfInfo confInfo) {
        leave(confInfo);
    }

    /** Leaves the current conf, if there is one. */
    public void leaveConf() {
        ConfInfo confInfo = confQueue.peek();
        if (confInfo != null) {
            leave(confInfo);
        }
    }

    /** The uid of whoever shares a screen in the engine's room, or null. */
    public String getScreenShareUid() {
        ConferenceInfo room = engine.getRoom();
        return room != null ? room.screenUserId : null;
    }

    public String getCurrentUid() {
        return getScreenShareUid();
    }

    /** Ends the screen share of the current conf. */
    public void stopScreenShare(ConfInfo confInfo) {
        setScreenShareEnabled(false);
    }

    /** Mutes or unmutes a member (chairman only; the engine refuses otherwise). */
    public boolean switchRoute(boolean mute, String uid) {
        return engine.applyOption(mute, uid);
    }

    /** Removes the member with this uid after the kick-out confirm. */
    public boolean setUserName(String uid) {
        return engine.removeMembers(ArrayUtils.toList(uid));
    }

    /** The video a participant's view asks for: 0 none, 1 video, 2 or 3 the speaker layout. */
    public void setParticipantState(ConfParticipant participant, int state) {
        // Goes through setViewMode, so self and unchanged view modes are ignored.
        setViewMode(participant, state);
    }

    public String getCurrentMemberId() {
        return JTProfileManager.getInstance().getUid();
    }

    public ConfEngine getCallEngine() {
        return getEngine();
    }

    public void endConf(ConfInfo confInfo) {
        stop(confInfo);
    }

    /** Ends the current conf for everyone (the chairman's end). */
    public void endConference() {
        ConfInfo confInfo = confQueue.peek();
        if (confInfo != null) {
            stop(confInfo);
        }
    }

    /** An invite that is not taken is dropped: cancelled and removed from the queue. */
    public void dropConf(ConfInfo confInfo) {
        cancel(confInfo);
    }

    /** An invite left unanswered for five minutes is missed (end reason 4) and declined. */
    public void onInviteTimeout(ConfInfo confInfo) {
        confInfo.setEndReason(4);
        confInfo.setState(7);
        confQueue.remove(confInfo);
        finishConf(confInfo);
        engine.cancel(confInfo.getNumber());
    }

    /**
     * A phone call began before this conf was talking, so it can't go on: an invite is declined,
     * any other conf is left.
     */
    public void onSystemCallStarted(ConfInfo confInfo) {
        if (ConfInfo.isInviteState(confInfo.getState())) {
            cancel(confInfo);
        } else {
            leave(confInfo);
        }
    }

    /** Asks for the screen sharer's video at this picture size (1 to 4); nothing without a sharer. */
    public void setMemberRole(int role) {
        String sharerUid = getScreenShareUid();
        if (!TextUtils.isEmpty(sharerUid)) {
            engine.setIntValue(sharerUid, role);
        }
    }

    public void showFloatingWindow(Context context, ConfInfo confInfo) {
        showFloatWindow(context, confInfo);
    }

    public boolean markNumberHandled(String number) {
        return checkAndMarkHandled(number);
    }

    /** The current conf's camera. */
    public void setCameraEnabled(boolean isCamera) {
        // Does nothing without a current conference.
        ConfInfo confInfo = confQueue.peek();
        if (confInfo != null) {
            setCameraEnabled(confInfo, isCamera);
        }
    }

    public void setMicOn(boolean enable) {
        setMicEnabled(enable);
    }

    public void setLocalAudioEnabled(boolean enable) {
        setMicEnabled(enable);
    }

    /** CallHelper's form of create: the persons become the candidate maps. */
    public void createConf(boolean video, String uid, String title, List<Person> persons, boolean schedule, String password, Person self) {
        // A null person list gives an empty candidate list, not an error.
        List<Map<String, String>> candidates = new ArrayList<>();
        if (persons != null) {
            for (Person person : persons) {
                candidates.add(buildParticipantMap(person.getUid(), person.getName()));
            }
        }
        create(video, uid, title, candidates, schedule, password, self);
    }

    public void joinConf(ConfQuery query) {
        join(query);
    }

    public void recreateConf(ConfInfo confInfo) {
        recreate(confInfo);
    }

    public void stopConf(ConfInfo confInfo) {
        stop(confInfo);
    }

    public void call(String peerUid, int confMediaType, String myUid) {
        engine.call(peerUid, confMediaType, myUid);
    }

    /**
     * With isActiveConf true, a conference counts when it is in an active state. With false it
     * counts when it is in any alive state. The first match ends the search.
     */
    public boolean hasOtherConf(final boolean isActiveConf, ConfInfo expectConfInfo) {
        for (ConfInfo confInfo : confQueue) {
            if (confInfo.equals(expectConfInfo)) {
                continue;
            }
            if (isActiveConf ? ConfInfo.isActiveState(confInfo.getState()) : ConfInfo.isAliveState(confInfo.getState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a new conference for an existing ConfInfo. The number is cleared so onConferenceJoin
     * fills it from the new room, the IMDN id is replaced, and state 2 marks it as a recreate for
     * the join tracking. It does not start SessionActivity, unlike create.
     */
    public void recreate(ConfInfo confInfo) {
        logConf("recreate, uid=" + confInfo.getUid()
                + ", name=" + confInfo.getName());
        confInfo.setNumber(null);
        confInfo.setImdnId(UUID.randomUUID().toString());
        confInfo.setState(2);
        final List<Map<String, String>> participants = new ArrayList<>();
        String selfUid = JTProfileManager.getInstance().getUid();
        String selfName = JTProfileManager.getInstance().getName();
        for (ConfParticipant participant : confInfo.getParticipants()) {
            if (TextUtils.equals(selfUid, participant.getPerson().getUid())) {
                selfName = participant.getPerson().getName();
            } else {
                Map<String, String> map = buildParticipantMap(
                        participant.getPerson().getUid(),
                        participant.getPerson().getName()
                );
                participants.add(map);
            }
        }
        // Offers the conference to the queue again without checking for an entry with the same
        // number. Error handling is the same as in create, with -140 giving action 2 and other
        // errors action 11, both after 500 ms.
        Observable.just(confInfo)
                .doOnNext(ctx -> ConfTracker.trackRecreate(ctx))
                .doOnNext(ctx -> confQueue.offer(ctx))
                .doOnNext(ctx -> prepareSession(ctx))
                .compose(RiskControl.checkTransformer())
                .compose(NetworkTransformers.requireNetwork())
                .map(ctx -> {
                    if (!ConfInfo.isActiveState(ctx.getState())) {
                        throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException("Conf is not active"));
                    }
                    return ctx;
                })
                .zipWith(
                        Observable.just(buildCreateParams(
                                confInfo.isVideo(),
                                confInfo.isGroupConf() ? confInfo.getUid() : null,
                                confInfo.getName(),
                                selfName,
                                participants,
                                confInfo.isSchedule(),
                                confInfo.getPassword(),
                                confInfo.getImdnId()
                        )),
                        (ctx, createParams) -> createParams
                )
                .flatMap(createParams -> ConfScheduleApi.create(createParams))
                .doOnError(new ValueConsumer<ConfInfo>(confInfo) {
                    @Override
                    public void accept(Throwable throwable) {
                        if (throwable instanceof ErrorCodeException
                                && ((ErrorCodeException) throwable).getCode() == -140) {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    2
                            ), 500L);
                        } else {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    11
                            ), 500L);
                        }
                    }
                })
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    /**
     * Joins by number. A queued conference with that number is reused and moved to state 4.
     * Otherwise a new ConfInfo from the query is queued. The foreground service starts before the
     * request, so it runs during the network and risk checks.
     */
    public void join(ConfQuery query) {
        logConf("join, uid=" + query.getUid() + ", number=" + query.getNumber());
        boolean isNeedCreate = true;
        ConfInfo confInfo = null;
        for (ConfInfo info : confQueue) {
            if (TextUtils.equals(info.getNumber(), query.getNumber())) {
                confInfo = info;
                isNeedCreate = false;
                break;
            }
        }
        if (!isNeedCreate) {
            confInfo.setState(4);
        } else {
            confInfo = ConfInfo.forJoin(query);
            confQueue.offer(confInfo);
        }
        JTConfForegroundService.start(JTApp.context, confInfo);
        // Unlike create, the network check runs before the risk check here. After the join call,
        // the reminder for the number is turned on, with its errors handled by
        // NetworkTransformers.handleError.
        Observable.just(confInfo)
                .doOnNext(ctx -> ConfTracker.trackJoin(ctx.isGroupConf()))
                .doOnNext(ctx -> SessionActivity.start(JTApp.context, ctx))
                .doOnNext(ctx -> prepareSession(ctx))
                .compose(NetworkTransformers.requireNetwork())
                .compose(RiskControl.checkTransformer())
                .map(ctx -> {
                    if (!ConfInfo.isActiveState(ctx.getState())) {
                        throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException("Conf is not active"));
                    }
                    return ctx;
                })
                .flatMap(ctx -> joinWithProfileName(ctx))
                .zipWith(
                        Observable.just(confInfo.getNumber()),
                        (joined, number) -> number
                )
                .flatMap(number -> ScheduledConfTasks.setReminderEnabled(number, true).compose(NetworkTransformers.handleError()))
                .doOnError(new ValueConsumer<ConfInfo>(confInfo) {
                    @Override
                    public void accept(Throwable throwable) {
                        if (throwable instanceof ErrorCodeException
                                && ((ErrorCodeException) throwable).getCode() == -140) {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    2
                            ), 500L);
                        } else {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    11
                            ), 500L);
                        }
                    }
                })
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    /**
     * A declined or dropped invite: end reason 10 and state 7, removed from the queue and
     * finished, then the engine is told to cancel that number.
     */
    public void cancel(ConfInfo confInfo) {
        confInfo.setEndReason(10);
        confInfo.setState(7);
        confQueue.remove(confInfo);
        finishConf(confInfo);
        engine.cancel(confInfo.getNumber());
    }

    public boolean removeParticipant(ConfParticipant participant) {
        String uid = participant.getPerson().getUid();
        return engine.removeMembers(ArrayUtils.toList(uid));
    }

    /**
     * addToQueue runs inside the chain, so the conference is queued and reset only when the chain
     * is subscribed. The join sends the self name and the stored password.
     */
    public void rejoinConf(ConfInfo confInfo) {
        logConf("rejoin, uid=" + confInfo.getUid() + ", number=" + confInfo.getNumber());
        Observable.just(confInfo)
                .map(ctx -> addToQueue(ctx))
                .doOnNext(ctx -> ConfTracker.trackRejoin(ctx.isGroupConf()))
                .doOnNext(ctx -> prepareSession(ctx))
                .compose(RiskControl.checkTransformer())
                .compose(NetworkTransformers.requireNetwork())
                .map(ctx -> {
                    if (!ConfInfo.isActiveState(ctx.getState())) {
                        throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException("Conf is not active"));
                    }
                    return ctx;
                })
                .flatMap(ctx -> joinWithSelfName(ctx))
                .zipWith(
                        Observable.just(confInfo.getNumber()),
                        (joined, confNumber) -> confNumber
                )
                .flatMap(number -> ScheduledConfTasks.setReminderEnabled(number, true).compose(NetworkTransformers.handleError()))
                .doOnError(new ValueConsumer<ConfInfo>(confInfo) {
                    @Override
                    public void accept(Throwable throwable) {
                        if (throwable instanceof ErrorCodeException
                                && ((ErrorCodeException) throwable).getCode() == -140) {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    2
                            ), 500L);
                        } else {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    11
                            ), 500L);
                        }
                    }
                })
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    public void setLiveState(int onOff) {
        engine.setLiveState(getSessionUri(), onOff);
    }

    /**
     * Self and unchanged modes are skipped so no request goes to the engine. The stored mode
     * changes only when requestVideo returns true, so a refused request can be tried again.
     */
    public void setViewMode(ConfParticipant participant, int viewingCtrl) {
        if (participant.isSelf()) {
            return;
        }
        if (participant.getViewMode() == viewingCtrl) {
            return;
        }
        String viewingObj = participant.getPerson().getUid();
        if (engine.requestVideo(viewingObj, viewingCtrl)) {
            participant.setViewMode(viewingCtrl);
        }
    }

    /**
     * Not shown for a null or inactive conference, while the screen is shared, or when a window
     * for this conference is already showing. The third argument is true when the device is not a
     * tablet.
     */
    public void showFloatWindow(Context context, ConfInfo confInfo) {
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getState())) {
            return;
        }
        if (confInfo.isSharing()) {
            return;
        }
        for (ConfTimerWindow floatWindow : floatWindows) {
            if (floatWindow.isForConf(confInfo)) {
                return;
            }
        }
        ConfTimerWindow floatWindow = new ConfTimerWindow(
                context,
                confInfo,
                !context.getResources().getBoolean(R.bool.is_tablet)
        );
        floatWindow.show();
        floatWindows.add(floatWindow);
    }

    /**
     * Same checks as showFloatWindow except for the sharing check, so the mini window can show
     * during a screen share.
     */
    public void showSmallWindow(Context context, ConfInfo confInfo) {
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getState())) {
            return;
        }
        for (ConfMiniWindow smallWindow : smallWindows) {
            if (smallWindow.isForConf(confInfo)) {
                return;
            }
        }
        ConfMiniWindow smallWindow = new ConfMiniWindow(context, confInfo);
        smallWindow.show();
        smallWindows.add(smallWindow);
    }

    /**
     * End reason 8 and state 7 before engine.stop. Reason 8 is the same value onConferenceLeave
     * sets for leave reason 9.
     */
    public void stop(ConfInfo confInfo) {
        logConf("stop, uid=" + confInfo.getUid()
                + ", name=" + confInfo.getName()
                + ", " + confInfo.getNumber());
        confInfo.setEndReason(8);
        confInfo.setState(7);
        engine.stop();
    }

    /**
     * A conference without a uid gets no end log. onConferenceJoin fills the uid on success, so
     * this check drops conferences that never joined and had none.
     */
    public final void saveConfEndLog(ConfInfo info) {
        if (TextUtils.isEmpty(info.getUid())) {
            return;
        }
        Observable.just(info)
                .doOnNext(ctx -> writeConfEndLog(ctx))
                .subscribeOn(Schedulers.factory.background())
                .subscribe();
    }

    /**
     * No uid check here, unlike saveConfEndLog.
     */
    public final void saveConfStartLog(ConfInfo info) {
        Observable.just(info)
                .doOnNext(ctx -> writeConfStartLog(ctx))
                .subscribeOn(Schedulers.factory.background())
                .subscribe();
    }

    @Override
    public void onConferenceJoin(boolean isSuccess, int reason, int confSessionId) {
        // Room members are described only on success.
        logConf("onConferenceJoin: result=" + isSuccess
                + ", reason=" + reason
                + (isSuccess ? CallInfoFormatter.describeMembers(engine.getRoom().getMembers().toArray(new MemberInfo[0])) : ""));
        // The event lets shareAfterJoin in create go on. Type 1 means joined and 2 means failed,
        // and the session id is what it matches.
        if (isSuccess) {
            EventBus.INSTANCE.post(new ConfMediaEvent(confSessionId, 1));
        } else {
            EventBus.INSTANCE.post(new ConfMediaEvent(confSessionId, 2));
        }
        // Only the queue head is handled, and only in an active state.
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getState())) {
            return;
        }
        // States 1 to 4 are set by create, recreate, rejoin and join/answer, so each gets its own
        // result tracking.
        if (confInfo.getState() == 1) {
            ConfTracker.trackCreateResult(confInfo, isSuccess, reason);
        } else if (confInfo.getState() == 2) {
            ConfTracker.trackRecreateResult(confInfo, isSuccess, reason);
        } else if (confInfo.getState() == 3) {
            ConfTracker.trackRejoinResult(confInfo, isSuccess, reason);
        } else if (confInfo.getState() == 4) {
            ConfTracker.trackJoinResult(confInfo, isSuccess, reason);
        }
        if (!isSuccess) {
            // A failure while creating ends with action 1 for reason 13 and 11 otherwise. Any
            // other failure maps reason 11 to 4, 12 to 5, 15 or 17 to 8, and the rest to 11. For
            // example, join reason 11 gives action 4, so ConfStateTask also writes the end log.
            // Reason 15 gives action 8, so the scheduled log and record are marked ended first.
            if (ConfInfo.isCreatingState(confInfo.getState())) {
                MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                        confQueue,
                        confInfo,
                        reason != 13 ? 11 : 1
                ), 2000L);
            } else {
                if (reason == 11) {
                    MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                            confQueue,
                            confInfo,
                            4
                    ), 2000L);
                } else if (reason == 12) {
                    MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                            confQueue,
                            confInfo,
                            5
                    ), 2000L);
                } else {
                    if (reason == 15
                            || reason == 17) {
                        MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                confQueue,
                                confInfo,
                                8
                        ), 2000L);
                    } else {
                        MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                confQueue,
                                confInfo,
                                11
                        ), 2000L);
                    }
                }
            }
            return;
        } else {
            // A conference without a uid gets one built from the room number plus the group uid
            // when the room has one, or plus the room id otherwise.
            if (TextUtils.isEmpty(confInfo.getUid())) {
                String groupUid = engine.getRoom().getGroupUid();
                if (TextUtils.isEmpty(groupUid)) {
                    confInfo.setUid(ConfRecord.uidFromRoom(
                            engine.getRoom().getNumber(),
                            engine.getRoom().getRoomId()
                    ));
                } else {
                    confInfo.setUid(ConfRecord.uidFromGroup(
                            engine.getRoom().getNumber(),
                            groupUid
                    ));
                }
            }
            confInfo.setRoomId(engine.getRoom().getRoomId());
            confInfo.setConfUri(engine.getRoom().getConfUri());
            confInfo.setConfKey(engine.getRoom().getConfKey());
            MemberInfo self = engine.getRoom().getSelf();
            // The owner is this user when the room's self is owner. Otherwise it is the first
            // member marked owner. If there is none, the owner fields stay as they were.
            confInfo.getSelf().setOwner(self != null && self.isOwner());
            if (self != null && self.isOwner()) {
                confInfo.setOwnerUid(self.getUid());
                confInfo.setOwnerName(self.getDisplayName());
            } else {
                for (MemberInfo member : engine.getRoom().getMembers()) {
                    if (member.isOwner()) {
                        confInfo.setOwnerUid(member.getUid());
                        confInfo.setOwnerName(member.getDisplayName());
                        break;
                    }
                }
            }
            // A conference outside a group is always open. A group conference is open only when
            // the room says so.
            confInfo.setOpen(TextUtils.isEmpty(engine.getRoom().getGroupUid())
                    || engine.getRoom().isOpen()
            );
            confInfo.setChairmanUid(engine.getRoom().getChairmanUid());
            confInfo.setNumber(engine.getRoom().getNumber());
            confInfo.setTitle(engine.getRoom().getTitle());
            confInfo.setMembers(engine.getRoom().getMembers());

            // A group conf that is still being created only starts talking once another member joins.
            boolean isFirstTime = !(ConfInfo.isCreatingState(confInfo.getState()) && confInfo.isGroupConf());
            if (isFirstTime) {
                confInfo.setStartTime(SystemClock.elapsedRealtime());
                confInfo.setState(6);
                AudioSystem.INSTANCE.setAudioMode(SystemServices.getAudioManager(JTApp.context), AudioManager.MODE_IN_COMMUNICATION);
            }
            engine.setCameraId("JTCamera@");
            ConfParticipant confSelf = confInfo.getSelf();

            // Brings the engine in line with what the user chose before joining. Each setting is
            // sent only when the room's self value differs from the participant flag.
            boolean isVideoOn = engine.getRoom().getSelf().isVideoOn();
            if (confSelf.isVideoOn() != isVideoOn) {
                engine.enableVideo(confSelf.isVideoOn());
            }
            boolean isAudioOn = engine.getRoom().getSelf().isAudioOn();
            if (confSelf.isAudioOn() != isAudioOn) {
                engine.enableAudio(confSelf.isAudioOn());
            }

            // When this user is the chairman, screen sharing is turned off in the engine after
            // joining.
            String chairman = engine.getRoom().getChairmanUid();
            if (!TextUtils.isEmpty(chairman) && TextUtils.equals(chairman, JTProfileManager.getInstance().getUid())) {
                engine.enableScreenShare(false);
            }

            // Only the group member who started the conference sends the invite messages.
            if (confInfo.isGroupConf() && confInfo.getSelf().isInviter()) {
                MessageSender.sendConfInvites(confInfo);
            }

            onJoinSuccess(confInfo);
            if (isFirstTime) {
                onTalkStarted(confInfo);
            }

            // One restricted participant is enough to leave with end reason 2, and the loop stops
            // there.
            for (ConfParticipant participant : confInfo.getParticipants()) {
                boolean isOverdue = RiskControl.isRestricted(participant);
                if (isOverdue) {
                    getInstance().leaveWithReason(confInfo, 2);
                    break;
                }
            }

            // Restarted with the updated conference so the service shows the filled-in details.
            JTConfForegroundService.start(JTApp.context, confInfo);
        }
    }

    @Override
    public void onTransferChairmanResult(int operationId, boolean result, int attachId) {

    }

    /**
     * Accepts an incoming invite. The state moves to 4 before the checks, which onConferenceJoin
     * then tracks as a join result. The join sends the user's group member name through
     * joinWithGroupName and then turns the reminder on.
     */
    public void answerConf(ConfInfo confInfo) {
        logConf("answer, uid=" + confInfo.getUid()
                + ", name=" + confInfo.getName()
                + ", number=" + confInfo.getNumber());
        Observable.just(confInfo)
                .doOnNext(ctx -> ctx.setState(4))
                .doOnNext(ctx -> ConfTracker.trackAnswer())
                .doOnNext(ctx -> prepareSession(ctx))
                .compose(RiskControl.checkTransformer())
                .compose(NetworkTransformers.requireNetwork())
                .map(ctx -> {
                    if (!ConfInfo.isActiveState(ctx.getState())) {
                        throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException("Conf is not active"));
                    }
                    return ctx;
                })
                .flatMap(ctx -> joinWithGroupName(ctx))
                .zipWith(
                        Observable.just(confInfo.getNumber()),
                        (joined, number) -> number
                )
                .flatMap(number -> ScheduledConfTasks.setReminderEnabled(number, true).compose(NetworkTransformers.handleError()))
                .doOnError(new ValueConsumer<ConfInfo>(confInfo) {
                    @Override
                    public void accept(Throwable throwable) {
                        if (throwable instanceof ErrorCodeException
                                && ((ErrorCodeException) throwable).getCode() == -140) {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    2
                            ), 500L);
                        } else {
                            MtcDelegate.mainHandler.postDelayed(new ConfStateTask(
                                    confQueue,
                                    getValue(),
                                    11
                            ), 500L);
                        }
                    }
                })
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    @Override
    public void onConferenceParticipantUpdate(MemberInfo member, MemberInfo.ChangeFlags changes) {
        logConf("onConferenceParticipantUpdate: " + CallInfoFormatter.describeMember(member)
                + ", volumeStatusChanged=" + changes.volumeChanged
                + ", netStatusChanged=" + changes.networkChanged
                + ", isVideoChanged=" + changes.videoChanged
                + ", isAudioChanged=" + changes.changedAudio
                + ", isMuteChanged=" + changes.micChanged);
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getState())) {
            return;
        }
        // Member changes are applied only to the current conference while it is active.
        confInfo.updateMember(member, changes);
    }

    public void transferChairman(String chairman) {
        engine.transferChairman(chairman);
    }

    /**
     * Holder class. Its static field is created on first access to getConfManager, which gives a
     * lazily built single instance without locking.
     */
    public static abstract class InstanceHolder {
        public static final ConfManager instance = new ConfManager();

        public static ConfManager getConfManager() {
            return instance;
        }
    }

    @Override
    public void onConferenceUpdated(
            ConferenceInfo conferenceInfo,
            MemberInfo memberInfo,
            ConfPair confPair
    ) {}

    @Override
    public void onMessageReceived(String uid, String type, String content) {}

    @Override
    public void onConferenceStateChange(int mediaDelay, int scActivationDelay) {
        logConf("onConferenceStateChange: state=" + mediaDelay + ", oldState=" + scActivationDelay);
    }

    @Override
    public void onDelayResult(int mediaDelay, boolean isComplete, int scActivationDelay) {
        logConf("onDelayResult: operationId=" + mediaDelay
                + ", result=" + isComplete
                + ", reason=" + scActivationDelay);
    }

    @Override
    public void onReserveResult(
            int mediaDelay,
            boolean isComplete,
            int scActivationDelay,
            ConferenceSummary conferenceSummary
    ) {
        logConf("onReserveResult: operationId=" + mediaDelay
                + ", result=" + isComplete
                + ", reason=" + scActivationDelay);
        // Each request result is matched to its waiting observable by operation id. takeEmitter
        // returning null means no request is waiting, so the result is dropped.
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(mediaDelay);
        if (emitter == null) {
            return;
        }
        if (isComplete) {
            emitter.onNext(conferenceSummary);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(scActivationDelay));
        }
    }

    // Highlights the loudest speaking member; switches only when the new one is clearly louder.
    @Override
    public void onSpeakersChanged(List<MemberInfo> speakers) {
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getState())) {
            return;
        }
        MemberInfo newSpeaker = null;
        int volume = 0;
        // Picks the speaking member with the highest volume. A member with volume 0 or below is
        // never picked, because the running maximum starts at 0.
        for (MemberInfo speaker : speakers) {
            if (speaker.isSpeaking() && speaker.getVolume() > volume) {
                newSpeaker = speaker;
                volume = newSpeaker.getVolume();
            }
        }
        if (newSpeaker != null) {
            // Switches when nobody is highlighted, or when a different member is louder by more
            // than 10. For example, with the active speaker at 30, a new speaker at 45 takes over
            // (15 > 10), but one at 38 does not. When nobody is speaking, the highlight is
            // cleared.
            if (activeSpeaker == null || !TextUtils.equals(newSpeaker.getUid(), activeSpeaker.getUid())
                    && (newSpeaker.getVolume() - activeSpeaker.getVolume() > 10)) {
                if (activeSpeaker != null) {
                    confInfo.setSpeaking(activeSpeaker, false);
                }
                activeSpeaker = newSpeaker;
                confInfo.setSpeaking(activeSpeaker, true);
            }
        } else if (activeSpeaker != null) {
            confInfo.setSpeaking(activeSpeaker, false);
            activeSpeaker = null;
        }
    }

    @Override
    public void onReservedConfChanged(ConferenceSummary conferenceSummary) {}

    @Override
    public void onQueryGoingConfResult(
            int conferenceId,
            boolean b,
            int scic,
            ConferenceInfo conferenceInfo,
            List<MemberInfo> memberList
    ) {
        logConf("onQueryGoingConfResult:"
                + " operationId=" + conferenceId
                + ", result=" + b
                + ", reason=" + scic
                + ", conferenceInfo="
                + CallInfoFormatter.describeConference(conferenceInfo)
                + ", memberList="
                + (memberList == null ? "null" : memberList.size()));
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(conferenceId);
        if (emitter == null) {
            return;
        }
        // Success needs a result flag, a conference and at least one member. An empty member list
        // is reported as an error with the given reason.
        if (b
                && conferenceInfo != null
                && memberList != null
                && memberList.size() > 0) {
            final ConfQuery query = new ConfQuery(
                    conferenceInfo,
                    memberList
            );
            emitter.onNext(query);
            emitter.onComplete();
        } else {
            emitter.onError(new ErrorCodeException(scic));
        }
    }

    @Override
    public void onConferenceTerm(int conferenceId, boolean b, int scic) {
        logConf("onConferenceTerm: operationId=" + conferenceId
                + ", result=" + b
                + ", reason=" + scic);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(conferenceId);
        if (emitter == null) {
            return;
        }
        if (b) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(scic));
        }
    }

    @Override
    public void onInviteStateChanged(String uid, String confNumber, boolean cancel) {

    }

    @Override
    public void onReserveAddMemberResult(int operationId, boolean result, int scic) {
        logConf("onReserveAddMemberResult: operationId=" + operationId
                + ", result=" + result
                + ", reason=" + scic);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(operationId);
        if (emitter == null) {
            return;
        }
        if (result) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(scic));
        }
    }

    @Override
    public void onCommandReceivedResult(ConfRoleChange confRoleChange) {
        logConf("onCommandReceivedResult: JCConferenceCommandInfo.type = " + confRoleChange.type);
        // Commands change only the current conference while it is active.
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getState())) {
            return;
        }
        switch (confRoleChange.type) {
            case 1:
                confInfo.setTitle(confRoleChange.user.getTitle());
                break;
            case 2:
                confInfo.addVideoMember(confRoleChange.uri);
                break;
            case 3:
                confInfo.setHost(confRoleChange.user.getHost());
                confInfo.onHostChanged(confRoleChange.user.getHost());
                break;
            case 4:
                confInfo.removeVideoMember(confRoleChange.uri);
                break;
            // Types 6 and 7 set and clear the sharing flag, which showFloatWindow and finishConf
            // read.
            case 6:
                confInfo.setSharing(true);
                break;
            case 7:
                confInfo.setSharing(false);
                break;
            case 9:
                // Type 9 is forwarded to the engine as command 15.
                engine.handleCommand(15);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLockResult(int operationId, boolean result, int scic) {
        logConf("onLockResult: operationId=" + operationId
                + ", result=" + result
                + ", reason=" + scic);
    }

    @Override
    public void onConferenceParticipantLeft(final MemberInfo centerStageMember) {
        logConf("onConferenceParticipantLeft: " + CallInfoFormatter.describeMember(centerStageMember));
        ConfInfo confInfo = confQueue.peek();
        // A null member is ignored. The member is removed only while the conference is active, but
        // the log above is written either way.
        if (confInfo == null || centerStageMember == null) {
            return;
        }
        if (ConfInfo.isActiveState(confInfo.getState())) {
            confInfo.removeMember(centerStageMember);
        }
    }

    @Override
    public void onConferenceParticipantJoin(final MemberInfo centerStageMember) {
        logConf("onConferenceParticipantJoin: " + CallInfoFormatter.describeMember(centerStageMember));
        ConfInfo confInfo = confQueue.peek();
        if (confInfo == null || !ConfInfo.isActiveState(confInfo.getState())) {
            return;
        }
        // A conference waiting for others starts talking on the first join. The start time is set,
        // state 6, the service is updated, audio goes to communication mode and the start log is
        // written, as in the first-time branch of onConferenceJoin.
        if (ConfInfo.isWaitingState(confInfo.getState())) {
            confInfo.setStartTime(SystemClock.elapsedRealtime());
            confInfo.setState(6);
            JTConfForegroundService.start(JTApp.context, confInfo);
            AudioSystem.INSTANCE.setAudioMode(SystemServices.getAudioManager(JTApp.context), AudioManager.MODE_IN_COMMUNICATION);
            onTalkStarted(confInfo);
        }
        // addMember returns the participant that RiskControl checks. A restricted one makes this
        // user leave with end reason 2.
        if (RiskControl.isRestricted(confInfo.addMember(centerStageMember))) {
            getInstance().leaveWithReason(confInfo, 2);
        }
    }

    @Override
    public void onEditReserveResult(int operationId, boolean result, int scic) {
        logConf("onEditReserveResult: operationId=" + operationId
                + ", result=" + result
                + ", reason=" + scic);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(operationId);
        if (emitter == null) {
            return;
        }
        if (result) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(scic));
        }
    }

    @Override
    public void onDeleteReserveResult(int operationId, boolean result, int scic) {
        logConf("onDeleteReserveResult: operationId=" + operationId
                + ", result=" + result
                + ", reason=" + scic);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(operationId);
        if (emitter == null) {
            return;
        }
        if (result) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(scic));
        }
    }

    @Override
    public void onConferenceCandidatesChanged(List added, List removed) {
        logConf("onConferenceCandidatesChanged:"
                + (added != null ? "addList:" + added + ", " : "")
                + (removed != null ? "removeList:" + removed : ""));
        ConfInfo confInfo = confQueue.peek();
        // Candidate changes are applied only in a joined state.
        if (confInfo == null || !ConfInfo.isJoinedState(confInfo.getState())) {
            return;
        }
        List<MemberInfo> addList = null;
        // Added uids are looked up as room members. addList stays null when nothing was added, and
        // that null is what updateCandidates receives.
        for (int i = 0; added != null && i < added.size(); i++) {
            MemberInfo member = engine.getRoom()
                    .getMember((String) added.get(i));
            if (addList == null) {
                addList = new ArrayList<>();
            }
            addList.add(member);
        }
        confInfo.updateCandidates(addList, removed);
    }

    @Override
    public void onCancelReserveResult(int operationId, boolean result, int scic) {
        logConf("onCancelReserveResult: operationId=" + operationId
                + ", result=" + result
                + ", reason=" + scic);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(operationId);
        if (emitter == null) {
            return;
        }
        if (result) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(scic));
        }
    }

    @Override
    public void onReserveRemoveSelfResult(int callInfo, boolean isLeftConf, int confId) {
        logConf("onReserveRemoveSelfResult: operationId=" + callInfo
                + ", result=" + isLeftConf
                + ", reason=" + confId);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(callInfo);
        if (emitter == null) {
            return;
        }
        if (isLeftConf) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(confId));
        }
    }

    @Override
    public void onConferenceLeave(int scic, int conferenceId) {
        logConf("onConferenceLeave: reason=" + scic);
        // Type 3 is posted before the queue check, so listeners hear about every leave.
        EventBus.INSTANCE.post(new ConfMediaEvent(conferenceId, 3));
        // poll removes the head, so the conference is out of the queue even if it then returns
        // early.
        ConfInfo confInfo = confQueue.poll();
        if (confInfo == null) {
            return;
        }
        ConfTracker.trackLeave(confInfo, scic);
        // The finally block runs finishConf on every path after the poll, including both early
        // returns.
        try {
            // A conference left while still being created ends with reason 3. The engine's reason
            // is not used.
            if (ConfInfo.isCreatingState(confInfo.getState())) {
                confInfo.setEndReason(3);
                confInfo.setState(7);
                return;
            }
            if (!ConfInfo.isActiveState(confInfo.getState())) {
                return;
            }
            // Engine reason 6 stays 6 and 7 stays 7, 9 becomes 8 (the stop reason), and anything
            // else becomes 12. For example, reason 9 gives end reason 8, which getCallState turns
            // into call-log state 2.
            if (scic == 6) {
                confInfo.setEndReason(6);
            } else if (scic == 7) {
                confInfo.setEndReason(7);
            } else if (scic == 9) {
                confInfo.setEndReason(8);
            } else {
                confInfo.setEndReason(12);
            }
            confInfo.setState(7);
        } finally {
            finishConf(confInfo);
        }
    }

    @Override
    public void onUnlockResult(int operationId, boolean result, int attachId) {

    }

    @Override
    public void onRefreshReservedConfResult(
            int conferenceId,
            boolean b,
            int scic,
            long modifiedTime,
            List added,
            List modifiedList,
            List removeList
    ) {
        logConf("onRefreshReservedConfResult: operationId=" + conferenceId
                + ", result=" + b
                + ", reason=" + scic);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(conferenceId);
        if (emitter == null) {
            return;
        }
        if (b) {
            // The result is emitted as one map with keys add, update, remove and lastUpdateTime,
            // so subscribers read the changes by these keys.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("add", added);
            hashMap.put("update", modifiedList);
            hashMap.put("remove", removeList);
            hashMap.put("lastUpdateTime", modifiedTime);
            emitter.onNext(hashMap);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(scic));
        }
    }

    @Override
    public void onQuerySingleConfResult(
            int att,
            boolean added,
            int modifiedTime,
            ConferenceSummary conferenceSummary
    ) {
        logConf("onQuerySingleConfResult: operationId=" + att
                + ", result=" + added
                + ", reason=" + modifiedTime);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(att);
        if (emitter == null) {
            return;
        }
        if (added) {
            emitter.onNext(conferenceSummary);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(modifiedTime));
        }
    }

    @Override
    public void onQueryReservedConfResult(
            int cancelReserved,
            boolean remindChanged,
            int attachId,
            ConfGroup confGroup
    ) {
        logConf("onQueryReservedConfResult: operationId=" + cancelReserved
                + ", result=" + remindChanged
                + ", reason=" + attachId);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(cancelReserved);
        if (emitter == null) {
            return;
        }
        if (remindChanged) {
            emitter.onNext(confGroup);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(attachId));
        }
    }

    @Override
    public void onSendChatInfoResult(int uuId, boolean changeResult, int s) {
        logConf("onSendChatInfoResult: operationId=" + uuId
                + ", result=" + changeResult
                + ", reason=" + s);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(uuId);
        if (emitter == null) {
            return;
        }
        if (changeResult) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(s));
        }
    }

    @Override
    public void onMuteAllResult(int notifyReservedConfStart, boolean result, int scic) {

    }

    @Override
    public void onImportCandidatesResult(int operationId, boolean result, int scic) {
        logConf("onImportCandidatesResult: operationId=" + operationId
                + ", result=" + result
                + ", reason=" + scic);
        final ObservableEmitter emitter = ConfScheduleApi.takeEmitter(operationId);
        if (emitter == null) {
            return;
        }
        if (result) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(new ErrorCodeException(scic));
        }
    }

    @Override
    public void onKickMemberResult(int operationId, boolean result, int attachId) {

    }

    // Returns whether the number was seen before, and remembers it otherwise.
    public boolean checkAndMarkHandled(String number) {
        if (handledNumbers.contains(number)) {
            return true;
        }
        handledNumbers.add(number);
        return false;
    }

    /**
     * Posted on the EventBus for a conf session: type 1 joined, 2 join failed, 3 left.
     */
    public static class ConfMediaEvent {
        /**
         * For join results this is the engine's session id. shareAfterJoin compares it with the
         * create operation id.
         */
        public final int sessionId;
        public final int type;

        public ConfMediaEvent(int sessionId, int type) {
            this.sessionId = sessionId;
            this.type = type;
        }

        public int getSessionId() {
            return sessionId;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Ends a conference after a failure. It is built with the queue, the conference and an action
     * that becomes the end reason, and is posted to the main handler with a delay by the create,
     * join and error paths.
     */
    public static class ConfStateTask implements Runnable {

        public final Queue<ConfInfo> queue;
        public final ConfInfo info;
        public final int action;

        public ConfStateTask(Queue<ConfInfo> queue, ConfInfo info, int action) {
            this.queue = queue;
            this.info = info;
            this.action = action;
        }

        /**
         * Only action 8 marks the scheduled log and the record as ended. Every other action goes
         * on with FALSE.
         */
        private ObservableSource<Boolean> markEnded(Boolean shouldEnd) {
            if (shouldEnd) {
                return endScheduledConfLogs(info.getNumber());
            } else {
                return Observable.just(Boolean.FALSE);
            }
        }

        /**
         * The argument is not used. The reminder for the number is turned off after the marking
         * step, whatever it returned.
         */
        private ObservableSource<Boolean> disableReminder(Boolean ended) {
            return ScheduledConfTasks.setReminderEnabled(info.getNumber(), false);
        }

        /**
         * The action becomes the end reason, the state becomes 7 and the conference leaves the
         * queue. Only action 4 writes an end log here, because finishConf is not called on this
         * path.
         */
        private void applyLeave(Boolean result) {
            info.setEndReason(action);
            info.setState(7);
            queue.remove(info);
            if (info.getEndReason() == 4) {
                ConfManager.getInstance().saveConfEndLog(info);
            }
        }

        private void stopService(Boolean result) {
            JTConfForegroundService.stop(JTApp.context, info.getNumber());
        }

        @Override
        public void run() {
            // Steps run in order: mark ended (for action 8), turn the reminder off, handle network
            // errors, then update the conference and stop the service. applyLeave and stopService
            // run only when an item reaches them, so they depend on what handleError lets through.
            Observable.just(action == 8)
                    .flatMap(variable -> markEnded(variable))
                    .flatMap(variable -> disableReminder(variable))
                    .compose(NetworkTransformers.handleError())
                    .doOnNext(variable -> applyLeave(variable))
                    .doOnNext(variable -> stopService(variable))
                    .subscribe();
        }

    }

    /**
     * Holds the fields of one received conference message so its handling can be posted as a
     * Runnable.
     */
    public static class ConfInviteTask implements Runnable {

        public final String groupId;
        public final String groupName;
        public final String senderUid;
        public final String senderName;
        public final String contentJson;
        public final long timestamp;
        public final int msgId;
        public final String imdnId;

        public ConfInviteTask(
                String groupId,
                String groupName,
                String senderUid,
                String senderName,
                String contentJson,
                long timestamp,
                int msgId,
                String imdnId
        ) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.senderUid = senderUid;
            this.senderName = senderName;
            this.contentJson = contentJson;
            this.timestamp = timestamp;
            this.msgId = msgId;
            this.imdnId = imdnId;
        }


        @Override
        public void run() {
            // Goes through the singleton, so the message is handled by the shared queue whichever
            // thread runs this task.
            getInstance().onConfInviteReceived(groupId, groupName, senderUid, senderName, contentJson, timestamp, msgId, imdnId);
        }
    }
}
