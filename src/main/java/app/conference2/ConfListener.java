package app.conference2;

import java.util.List;

/**
 * 会议事件监听接口
 * <p>
 * 用于处理会议室内的事件和成员状态变化。
 */
public interface ConfListener {

    void onMemberUpdate(ConferenceInfo conferenceInfo, MemberInfo memberInfo, ConfPair pair);

    void onChairmanChanged(String activeUri, String chairUri, String speechUri);

    /**
     * Conference ids here are int. ConfService narrows its long ids with (int) casts before
     * passing them to the native layer.
     */
    void onConfEvent(int confId, int event);

    /**
     * Result callbacks from here on share the argument order (requestId, success, reason).
     */
    void onChangeChairmanResult(int requestId, boolean success, int reason);

    void onRoleChanged(int requestId, boolean success, int reason, ConferenceSummary summary);

    void onMembers(List result);

    void onSummaryUpdated(ConferenceSummary summary);

    void onConfJoined(int requestId, boolean success, int reason, ConferenceInfo conference, List members);

    void onInviteResult(int requestId, boolean success, int reason);

    void onChat(String confId, String title, boolean isEnabled);

    void onDelayResult(int requestId, boolean success, int reason);

    void onConfChanged(ConfRoleChange change);

    void onLockResult(int requestId, boolean success, int reason);

    void onMemberJoined(MemberInfo member);

    void onMemberUpdated(MemberInfo member);

    void onQueryResult(int requestId, boolean success, int reason);

    void onKickResult(int requestId, boolean success, int reason);

    void onListsChanged(List oldList, List newList);

    void onMuteResult(int requestId, boolean success, int reason);

    void onChangeNameResult(int requestId, boolean success, int reason);

    void onStatusChanged(int confId, int status);

    void onVideoControlResult(int requestId, boolean success, int reason);

    /**
     * The lists are raw, so this interface does not fix their element types. Each implementation
     * has to cast them to match what the sender puts in.
     */
    void onConfStateSync(int confId, boolean isActive, int code, long beginTime, List conferenceSummary, List conferenceIds, List session);

    void onSummaryReceived(int requestId, boolean success, int reason, ConferenceSummary summary);

    void onQueryDetail(int requestId, boolean success, int reason, ConfQueryInfo info);

    void onTermResult(int requestId, boolean success, int reason);

    void onReserveResult(int requestId, boolean success, int reason);

    /**
     * This callback breaks the usual order: success comes first, then the conference id, then the
     * reason. There is no request id.
     */
    void onMemberLeft(boolean success, int confId, int reason);

    void onQueryReserveResult(int requestId, boolean success, int reason);

    void onMemberChanged(MemberInfo member, MemberInfo.ChangeInfo change);

    void onDeclineInviteResult(int requestId, boolean success, int reason);

    void onStateChanged(int requestId, boolean success, int reason);
}
