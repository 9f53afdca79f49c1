/*
 * Reports conference analytics through EventTracker.trackWithPairs, passing an event name followed
 * by alternating key and value strings. Start events such as confJoin carry an action of accept,
 * start, join, retry or rejoin. Each has a matching confJoinResult with the same action, a result
 * of ok or fail, the failure reason and the join time computed by joinDuration from the ConfInfo.
 * Incoming invites end in confReceivedResult with accept, missed or error, while confEnd and the
 * screen share stop event turn elapsed time into coarse minute buckets. The class keeps no state
 * of its own.
 */
package app.analytics.events;

import android.os.SystemClock;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

public abstract class ConfTracker {

    /**
     * Records both the join attempt and the outcome of the incoming invite, so one answer yields a
     * confJoin with action accept and a confReceivedResult with result accept.
     */
    public static void trackAnswer() {
        EventTracker.trackWithPairs("confJoin", "action", "accept");

        EventTracker.trackWithPairs("confReceivedResult", "result", "accept");
    }

    /**
     * Unlike the other result methods this one sends no type key. ok selects the ok or fail
     * variant, and only the fail variant carries reason as the error value; the duration is
     * measured from the ConfInfo join base time.
     */
    public static void joinAcceptResult(ConfInfo ci, boolean ok, int reason) {
        if (ok) {
            EventTracker.trackWithPairs("confJoinResult", "action", "accept",
                    "duration", joinDuration(ci), "result", "ok");
        } else {
            EventTracker.trackWithPairs("confJoinResult", "action", "accept",
                    "result", "fail", "duration", joinDuration(ci), "error", String.valueOf(reason));
        }
    }

    /**
     * The type is group when ci.isSpecialUid() is true and discover otherwise. Count is the
     * participant list size minus one, so a list of 4 reports "3" and an empty list reports "-1".
     */
    public static void trackCreate(ConfInfo ci) {
        EventTracker.trackWithPairs("confJoin", "action", "start",
                "type", ci.isSpecialUid() ? "group" : "discover",
                "count", String.valueOf(ci.getParticipants().size() - 1));
    }

    public static void trackCreateResult(ConfInfo ci, boolean ok, int reason) {
        if (ok) {
            EventTracker.trackWithPairs("confJoinResult", "action", "start",
                    "type", ci.isSpecialUid() ? "group" : "discover",
                    "duration", joinDuration(ci),
                    "result", "ok");
        } else {
            EventTracker.trackWithPairs("confJoinResult", "action", "start",
                    "type", ci.isSpecialUid() ? "group" : "discover",
                    "duration", joinDuration(ci),
                    "result", "fail", "error", String.valueOf(reason));
        }
    }

    /**
     * Returns whole seconds since getJoinBaseTime, rounded up, and is meaningful only when that
     * base time was taken from SystemClock.elapsedRealtime, the clock it is subtracted from.
     * Example: 2,500 ms elapsed gives 2.5, ceil gives 3, result "3"; a base time of 0 or less
     * gives "0".
     */
    public static String joinDuration(ConfInfo ci) {
        long baseTime = ci.getJoinBaseTime();
        return String.valueOf((int) (baseTime > 0 ?
                Math.ceil(((SystemClock.elapsedRealtime() - baseTime) / 1000d)) : 0));
    }

    public static void invite(int count) {
        EventTracker.trackWithPairs("confInvite", "count", String.valueOf(count));
    }

    public static void inviteResult(boolean ok, int reason) {
        if (ok) {
            EventTracker.trackWithPairs("confInviteResult", "result", "ok");
        } else {
            EventTracker.trackWithPairs("confInviteResult", "result", "fail", "error",
                    String.valueOf(reason));
        }
    }

    public static void join(boolean isSpecial) {
        EventTracker.trackWithPairs("confJoin", "action", "join", "type",
                isSpecial ? "group" : "discover");
    }

    /**
     * ok picks between the two events, and only the fail event adds error as the decimal reason.
     * trackCreateResult, trackRecreateResult and trackRejoinResult follow the same shape and
     * differ only in the action value.
     */
    public static void trackJoinResult(ConfInfo ci, boolean ok, int reason) {
        if (ok) {
            EventTracker.trackWithPairs("confJoinResult", "action", "join",
                    "type", ci.isSpecialUid() ? "group" : "discover",
                    "duration", joinDuration(ci), "result", "ok");
        } else {
            EventTracker.trackWithPairs("confJoinResult", "action", "join",
                    "type", ci.isSpecialUid() ? "group" : "discover",
                    "duration", joinDuration(ci), "result", "fail", "error", String.valueOf(reason));
        }
    }

    /**
     * Duration is reported in minutes rounded up to a multiple of ten. The milliseconds since
     * getStartTime are divided by 600,000 (ten minutes), rounded up and multiplied by 10, so 23
     * minutes gives 2.3, then 3, then "30", and a start time of 0 or less reports "0". Role comes
     * from the self member's host flag, and count comes from the maximum participant number rather
     * than the current list size.
     */
    public static void trackLeave(ConfInfo ci, int reason) {
        EventTracker.trackWithPairs("confEnd", "type", ci.isSpecialUid() ? "group" : "discover",
                "role", ci.getSelfMember().isHost() ? "host" : "participant",
                "count", String.valueOf(ci.getMaxParticipantNumber()),
                "duration", String.valueOf(ci.getStartTime() > 0 ?
                        (int) Math.ceil((SystemClock.elapsedRealtime() - ci.getStartTime()) / (1000 * 60d * 10)) * 10 : 0),
                "reason", String.valueOf(reason)
        );
    }

    /**
     * Also reached through trackInviteTimeout, so a timeout and a missed invite produce the same
     * event.
     */
    public static void receivedMissed() {
        EventTracker.trackWithPairs("confReceivedResult", "result", "missed");
    }

    public static void trackInviteStart() {
        EventTracker.trackWithPairs("confReceived");
    }

    public static void trackRecreate(ConfInfo ci) {
        // Same "count" rule as trackCreate: participant list size minus one.
        EventTracker.trackWithPairs("confJoin", "action", "retry",
                "type", ci.isSpecialUid() ? "group" : "discover",
                "count", String.valueOf(ci.getParticipants().size() - 1));
    }

    public static void trackRecreateResult(ConfInfo ci, boolean ok, int reason) {
        if (ok) {
            EventTracker.trackWithPairs("confJoinResult", "action", "retry",
                    "type", ci.isSpecialUid() ? "group" : "discover",
                    "duration", joinDuration(ci),
                    "result", "ok");
        } else {
            EventTracker.trackWithPairs("confJoinResult", "action", "retry",
                    "type", ci.isSpecialUid() ? "group" : "discover",
                    "duration", joinDuration(ci),
                    "result", "fail", "error", String.valueOf(reason));
        }
    }

    public static void trackRejoin(boolean isSpecial) {
        EventTracker.trackWithPairs("confJoin", "action", "rejoin", "type",
                isSpecial ? "group" : "discover");
    }

    public static void trackScreenShareStart() {
        EventTracker.trackWithPairs("confScreenShareStart");
    }

    /**
     * firstFrame is an elapsedRealtime timestamp, and the duration is minutes rounded up to a
     * multiple of five. Example: 7 minutes gives 420,000 / 300,000 = 1.4, ceil 2, times 5,
     * reported as "10"; a firstFrame of 0 or less reports "0".
     */
    public static void trackScreenShareEnd(long firstFrame) {
        EventTracker.trackWithPairs("confScreenShareStop",
                "duration", String.valueOf(firstFrame > 0 ?
                        (int) Math.ceil((SystemClock.elapsedRealtime() - firstFrame) /
                                (1000 * 60d * 5)) * 5 : 0));
    }

    public static void trackRejoinResult(ConfInfo ci, boolean ok, int reason) {
        if (ok) {
            EventTracker.trackWithPairs("confJoinResult", "action", "rejoin",
                    "type", ci.isSpecialUid() ? "group" : "discover",
                    "duration", joinDuration(ci), "result", "ok");
        } else {
            EventTracker.trackWithPairs("confJoinResult", "action", "rejoin",
                    "type", ci.isSpecialUid() ? "group" : "discover",
                    "duration", joinDuration(ci), "result", "fail", "error", String.valueOf(reason));
        }
    }

    /**
     * Delegates to join, so both names emit the identical confJoin event with action join.
     */
    public static void trackJoin(boolean isSpecial) {
        join(isSpecial);
    }

    public static void trackInviteTimeout() {
        receivedMissed();
    }

    /** An incoming invite that could not be handled. */
    public static void trackInviteError() {
        EventTracker.trackWithPairs("confReceivedResult", "result", "error");
    }
}
