/*
 * Static coordination of call and conference sessions. Incoming sessions wait in a queue where
 * only the head is shown. A new session is handled at once only if the queue was empty. When the
 * head is removed, the next one is shown on the main handler after 3 seconds. prepareSession ends
 * any other call or conference before answering a chosen one, adding a delay when something was
 * ended. Registered SessionActivity instances are kept in order, so the mode getters can report
 * which activity variant was registered most recently.
 */
package app.group;

import android.app.Activity;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.OutCallActivity;
import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.CallActivityB;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.conf.ConfActivityA;
import com.zenrimex.cyvabex.conf.ConfActivityB;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.im.ImCallLogDbUtils;
import com.zenrimex.cyvabex.outcall.OutCallInfo;
import com.zenrimex.cyvabex.session.JTSession;
import com.zenrimex.cyvabex.session.SessionActivity;
import com.zenrimex.cyvabex.talkie.TalkieHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import notification.NotificationHelper2;

import app.system.AppUtils;
import app.system.MtcDelegate;

import app.util2.LogUtil;

public abstract class SessionManager {

    /**
     * getAndIncrement is atomic, so concurrent callers get distinct ids 1, 2, 3 and so on.
     */
    public static final AtomicInteger nextId = new AtomicInteger(1);
    public static final List<JTSession> incomingSessions = new CopyOnWriteArrayList<>();
    public static final List<SessionActivity> activities = new CopyOnWriteArrayList<>();

    public static int generateId() {
        return nextId.getAndIncrement();
    }

    /**
     * Scans from the most recently registered activity backwards and stops at the first call
     * activity. For [CallActivityB, ConfActivityA, CallActivityA] it returns 0. With no call
     * activity registered it also returns 0.
     */
    public static int getCallActivityMode() {
        int mode = 0;
        for (int i = activities.size() - 1; i >= 0; --i) {
            SessionActivity a = activities.get(i);
            if (a instanceof CallActivityA) {
                mode = 0;
                break;
            } else if (a instanceof CallActivityB) {
                mode = 1;
                break;
            }
        }
        return mode;
    }

    /**
     * Uses the same backward scan as getCallActivityMode, but over the two conference activity
     * types.
     */
    public static int getConfActivityMode() {
        int mode = 0;
        for (int i = activities.size() - 1; i >= 0; --i) {
            SessionActivity a = activities.get(i);
            if (a instanceof ConfActivityA) {
                mode = 0;
                break;
            } else if (a instanceof ConfActivityB) {
                mode = 1;
                break;
            }
        }
        return mode;
    }

    public static void handleIncomingSession(final JTSession session) {
        // 启动界面来展示状态
        if (session instanceof ConfInfo) {
            ConfInfo conf = (ConfInfo) session;
            // A conference whose state is not a closed state is taken off the queue without any
            // UI. Only one in a closed state is shown.
            if (!ConfInfo.isClosedState(conf.getInfoState())) {
                removeIncomingSession(session);
            } else {
                // When the app is not ready and notification channel 2 is enabled, a notification
                // is posted instead of starting an activity. Otherwise the activity is started
                // even before the app is ready.
                if (!AppUtils.isJtAppReady() && NotificationHelper2.isChannelEnabled(JTApp.context, 2)) {
                    conf.postNotification();
                } else {
                    SessionActivity.start(JTApp.context, conf);
                }
                LogUtil.d(TAG, "handle incoming conf session, launch view:" + session);
            }
        } else if (session instanceof JTCall) {
            JTCall jtCall = (JTCall) session;
            // A call for which isVideoSession is false is dropped from the queue without being
            // shown.
            if (!jtCall.isVideoSession()) {
                LogUtil.d(TAG, "handle incoming call session, but the call is ended:" + session);
                removeIncomingSession(session);
            } else {
                if (!AppUtils.isJtAppReady() && NotificationHelper2.isChannelEnabled(JTApp.context, 2)) {
                    jtCall.postNotification();
                } else {
                    SessionActivity.start(JTApp.context, jtCall);
                }
                LogUtil.d(TAG, "handle incoming call session, launch view:" + session);
                // The controller is told only after the notification or the activity has been
                // launched.
                CallController.getInstance().onIncomingCallShown(jtCall);
            }
        }
    }

    public static void relaunchSession(JTSession session) {
        handleIncomingSession(session);
    }

    /**
     * Does nothing for a session not in the queue. If the removed session was the head and others
     * remain, the new head is relaunched 3000 ms later. For [A, B, C], removing A shows B later,
     * but removing B schedules nothing.
     */
    public static void removeIncomingSession(JTSession session) {
        int index = incomingSessions.indexOf(session);
        if (index == -1) {
            return;
        }

        incomingSessions.remove(session);
        boolean firstRemoved = index == 0;
        if (firstRemoved && !incomingSessions.isEmpty()) {
            MtcDelegate.mainHandler
                    .postDelayed(new SessionManager.DelayedSessionHandler(incomingSessions.get(0)), 3000L);
        }
    }

    public static void addIncomingSession(final JTSession session) {
        if (incomingSessions.contains(session)) {
            return;
        }

        // A session is handled at once only when it becomes the sole entry. For example, adding A
        // to an empty queue shows A, while B added next waits until A is removed.
        boolean firstAdded = incomingSessions.add(session) && incomingSessions.size() == 1;

        if (firstAdded) {
            handleIncomingSession(session);
        }
    }

    /**
     * Stops the talkie first. It then ends another call, or, only when there is none, leaves
     * another conference. The answer is posted 800 ms later if something was ended, and with no
     * delay otherwise, so it still runs as a later main-thread message.
     */
    public static void prepareSession(JTSession session) {
        TalkieHelper.INSTANCE.stopTalkie();

        boolean toDelay = false;

        boolean hasCall = CallController.getInstance().hasOtherCall(false);
        if (hasCall) {
            toDelay = true;
            JTCall call = CallController.getInstance().getCurrentCall();
            // The current call is ended with code 1000 and reason "self".
            CallController.getInstance().endCall(call, 1000, "self");
        } else {
            boolean hasConf = ConfManager.getInstance().hasOtherConf(false);
            if (hasConf) {
                toDelay = true;
                ConfInfo currentConf = ConfManager.getInstance().getCurrentConf();
                ConfManager.getInstance().leaveConf(currentConf);
            }
        }

        if (session instanceof JTCall) {
            final JTCall call = (JTCall) session;
            MtcDelegate.mainHandler.postDelayed(() -> {
                restoreCall(call);
            }, toDelay ? 800 : 0);
        } else if (session instanceof ConfInfo) {
            final ConfInfo conf = (ConfInfo) session;
            // The conference's call-log entry is marked read at once, before the delayed answer
            // runs.
            ImCallLogDbUtils.markRead(conf.getUid(), conf.getMsgId());
            MtcDelegate.mainHandler.postDelayed(() -> {
                restoreConf(conf);
            }, toDelay ? 800 : 0);
        }
    }

    public static boolean showOngoingSession(boolean includeBard) {
        return showOngoingSessionFor(includeBard, null);
    }

    /**
     * Checks conferences, then calls, then outgoing calls, and returns true at the first check
     * that reports an ongoing session. The given session is passed to the check for its own type
     * and null to the others.
     */
    public static boolean showOngoingSessionFor(boolean includeBard, JTSession session) {
        ConfInfo conf = session instanceof ConfInfo ? ((ConfInfo) session) : null;
        if (ConfManager.getInstance().hasOtherActiveConf(includeBard, conf)) {
            return true;
        }

        JTCall call = session instanceof JTCall ? ((JTCall) session) : null;
        if (CallController.getInstance().hasOtherActiveCall(includeBard, call)) {
            return true;
        }

        OutCallInfo outCallInfo = session instanceof OutCallInfo ? ((OutCallInfo) session) : null;
        return OutCallActivity.showIfOngoing(outCallInfo);
    }

    public static void restoreCall(JTCall call) {
        // Answers only while the call's state satisfies isLowCode. A call whose state moved on
        // during the delay is left alone.
        if (JTCall.isLowCode(call.getCallState())) {
            CallController.getInstance().answerCall(call);
        }
    }

    public static void restoreConf(ConfInfo conf) {
        // Answers only while the conference is still in an active state when the delayed task
        // runs.
        if (ConfInfo.isActiveState(conf.getInfoState())) {
            ConfManager.getInstance().answerConf(conf);
        }
    }

    static public void registerActivity(Activity a) {
        if (a instanceof SessionActivity) {
            // Registration order is the order the mode getters scan, newest last.
            activities.add((SessionActivity) a);
        }
    }

    static public void unregisterActivity(Activity a) {
        if (a instanceof SessionActivity) {
            activities.remove(a);
        }
    }

    /**
     * Holds the session that was the queue head when the task was scheduled, and hands it back to
     * handleIncomingSession when it runs.
     */
    public static class DelayedSessionHandler implements Runnable {
        public final JTSession session;

        public DelayedSessionHandler(JTSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            relaunchSession(this.session);
        }
    }

    private static final String TAG = "JTGlobalManager";
}
