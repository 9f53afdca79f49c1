/*
 * Callback contract through which conference events reach the app; ConfEngine.getInstance hands
 * one implementation to ConferenceImpl. Most methods report the outcome of a request as a
 * requestId, a success flag and an int reason, and some add the queried data such as a
 * ConferenceSummary, ConfGroup or member list. The others push state the app did not ask for:
 * joins, leaves, member updates, speaker and candidate changes, messages and conference state
 * transitions. Several lists are raw types, so their element types are not checked by the
 * compiler.
 */
package app.conference2;

import java.util.List;

/**
 * 会议事件监听接口
 * <p>
 * 用于处理会议室内的事件和成员状态变化。
 */
public interface ConfListener {

    /**
     * Delivers the conference, one member and a ConfPair together in a single update.
     */
    void onConferenceUpdated(ConferenceInfo conferenceInfo, MemberInfo memberInfo, ConfPair pair);

    void onMessageReceived(String type, String content, String userId);

    /**
     * confId arrives as an int here, while CallResult.confId is a long.
     */
    void onConferenceLeave(int reason, int confId);

    void onTransferChairmanResult(int requestId, boolean success, int reason);

    void onReserveResult(int requestId, boolean success, int reason, ConferenceSummary summary);

    void onSpeakersChanged(List<MemberInfo> result);

    void onReservedConfChanged(ConferenceSummary summary);

    void onQueryGoingConfResult(int requestId, boolean success, int reason, ConferenceInfo conference, List<MemberInfo> members);

    void onKickMemberResult(int requestId, boolean success, int reason);

    void onInviteStateChanged(String message, String userId, boolean isBroadcast);

    void onDelayResult(int requestId, boolean success, int reason);

    /**
     * Receives a ConfRoleChange, whose type field says which kind of change the notification
     * carried.
     */
    void onCommandReceivedResult(ConfRoleChange change);

    void onLockResult(int requestId, boolean success, int reason);

    void onConferenceParticipantJoin(MemberInfo member);

    void onConferenceParticipantLeft(MemberInfo member);

    void onImportCandidatesResult(int requestId, boolean success, int reason);

    void onUnlockResult(int requestId, boolean success, int reason);

    /**
     * Both lists are raw, so callers must cast their elements themselves.
     */
    void onConferenceCandidatesChanged(List added, List removed);

    void onMuteAllResult(int requestId, boolean success, int reason);

    void onEditReserveResult(int requestId, boolean success, int reason);

    /**
     * Passes both the new state and the state it left, so transitions can be checked without
     * storing the old value.
     */
    void onConferenceStateChange(int state, int preState);

    void onSendChatInfoResult(int requestId, boolean success, int reason);

    /**
     * Reports one count plus three separate raw lists in a single call.
     */
    void onRefreshReservedConfResult(int requestId, boolean success, int reason, long count, List reserved, List going, List finished);

    void onQuerySingleConfResult(int requestId, boolean success, int reason, ConferenceSummary summary);

    void onQueryReservedConfResult(int requestId, boolean success, int reason, ConfGroup info);

    void onConferenceTerm(int requestId, boolean success, int reason);

    void onCancelReserveResult(int requestId, boolean success, int reason);

    void onConferenceJoin(boolean success, int reason, int confId);

    void onDeleteReserveResult(int requestId, boolean success, int reason);

    /**
     * Carries a MemberInfo.ChangeFlags value together with the member it applies to.
     */
    void onConferenceParticipantUpdate(MemberInfo member, MemberInfo.ChangeFlags change);

    void onReserveRemoveSelfResult(int requestId, boolean success, int reason);

    void onReserveAddMemberResult(int requestId, boolean success, int reason);
}
