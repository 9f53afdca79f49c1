package app.conference2;

import static com.cyvabex.cloud.lemon.MtcConf2.*;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCallConstants;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcConf2Constants;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroupConstants;
import com.cyvabex.cloud.lemon.MtcImConstants;
import com.cyvabex.cloud.lemon.MtcUeConstants;
import com.cyvabex.cloud.lemon.MtcUserConstants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.LogUtil;

/**
 * 会议服务类
 * <p>
 * 该类是音视频会议功能的核心服务类，提供会议管理功能：
 * - 会议创建、加入、离开和终止
 * - 成员邀请、踢出、禁言和权限管理
 * - 事件通知
 * - 多媒体控制（音频、视频、屏幕共享等）
 * - 会议预约管理
 * - 会议消息发送
 */
public class ConfService implements MtcConstants,
        MtcCliConstants,
        MtcCallConstants,
        MtcConfConstants,
        MtcUserConstants,
        MtcImConstants,
        MtcUeConstants,
        MtcGroupConstants,
        MtcConf2Constants {

    /**
     * 请求序列号，用于标识异步操作的请求
     */
    public int requestSeq = 0;
    
    /**
     * 监听器集合
     */
    public Set listeners;


    /**
     * 单例实例持有者
     */
    public abstract static class InstanceHolder {
        /**
         * The JVM initializes INSTANCE once, on the first access to this holder class.
         */
        public static final ConfService INSTANCE = new ConfService();

        public static ConfService getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取会议服务单例实例
     * 
     * @return ConfService 会议服务实例
     */
    public static ConfService getInstance() {
        return InstanceHolder.getInstance();
    }


    //--------------------------------------------------
    // MARK: - Listener
    //--------------------------------------------------

    /**
     * 事件通知接口
     */
    public interface Listener {
        /**
         * 事件回调方法
         * 
         * @param notification 会议通知对象
         */
        void onEvent(MtcNotification notification);
    }

    /**
     * 添加事件监听器
     * 
     * @param listener 监听器对象
     */
    public void addListener(Listener listener) {
        // The set is created lazily. Being a HashSet, it keeps a listener added twice only once
        // and calls listeners in no fixed order.
        if (listeners == null) {
            listeners = new HashSet();
        }
        listeners.add(listener);
    }

    /**
     * 通知所有监听器
     * 
     * @param sessionId 会话ID
     * @param distry 分发ID
     * @param data 数据
     */
    public void notifyListeners(String sessionId, int distry, String data) {
        // With no listener registered, no notification is built.
        if (listeners == null) {
            return;
        }

        MtcNotification notification = MtcNotification.create(sessionId, distry, data);
        ConfService service = ConfService.getInstance();
        // This iterates the singleton's set. A listener that adds another listener during onEvent
        // changes the HashSet mid-iteration, which makes the iterator throw
        // ConcurrentModificationException.
        for (Listener l : (Set<Listener>) service.listeners) {
            l.onEvent(notification);
        }
    }

    //--------------------------------------------------
    // 会议控制方法
    //--------------------------------------------------

    /**
     * 确认会议事件
     * 
     * @param result 结果
     * @return CallResult 调用结果
     */
    public CallResult ackConf(String result) {
        // The ack uses 0 in place of a sequence number, so the result carries no request id.
        int ret = Mtc_Conf2Ack(0L, result);
        return new CallResult(ret == ZOK);
    }

    /**
     * 更改主持人
     * 
     * @param record 会议记录
     * @return CallResult 调用结果
     */
    public CallResult changeChairman(ConferenceMeta record) {
        // nextSeq runs as an argument before the native call returns. requestSeq therefore already
        // holds this request's id when the CallResult is built.
        int ret = Mtc_Conf2ChangeChairman(nextSeq(),(int)record.a, record.b);
        return new CallResult(ret == ZOK, requestSeq, 0);
    }

    /**
     * 邀请或拒绝邀请
     * 
     * @param record 会议记录
     * @return CallResult 调用结果
     */
    public CallResult invite(ConferenceRecord record) {
        int ret = ZFAILED;

        // For any other value no call is made and requestSeq is not advanced. The result then has
        // success false and carries the previous request's id.
        switch (record.a) {
            case 0:
                ret = Mtc_Conf2InviteX(nextSeq(),(int)record.b, record.c);
                break;
            case 1:
                ret = Mtc_ConfDeclineInviteX(nextSeq(), record.d);
                break;
        }
        return new CallResult(ret == ZOK, requestSeq, 0);
    }

    /**
     * 延长会议时间
     * 
     * @param stamp 会议时间戳
     * @return CallResult 调用结果
     */
    public CallResult delay(ConferenceStamp stamp) {
        int ret = Mtc_Conf2Delay(nextSeq(), (int)stamp.a, stamp.b);
        return new CallResult(ret == ZOK, requestSeq, 0);
    }

    /**
     * 开始或加入会议
     * 
     * @param settings 会议设置
     * @return CallResult 调用结果
     */
    public CallResult startOrJoin(ConfSettings settings) {
        long ret = 0;
        // The state starts at 3, becomes 11 when i is set, and gains 4 when j is set. The possible
        // values are 3, 7, 11 and 15.
        int state = 3;
        if (settings.i) {
            state = 11;
        }
        if (settings.j) {
            state += 4;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("MtcConfStateKey", state);
            json.put("MtcConfPasswordKey", settings.p);
            // Only roles 0 to 2 are sent. Any other value, for example -1, leaves the key out.
            if (settings.k >= 0 && settings.k <= 2) {
                json.put("defaultMemberRole", settings.k);
            }
            if (!TextUtils.isEmpty(settings.c)) {
                json.put("confUuid", settings.c);
            }

            if (!TextUtils.isEmpty(settings.d)) {
                json.put("memberExpand", settings.d);
            }
            if (!TextUtils.isEmpty(settings.e)) {
                json.put("confExpand", settings.e);
            }

            if (settings.s >0) {
                json.put("MtcConfMaxSenderKey", settings.s);
            }
            json.put("MtcConfCanJoinTerminatedKey",settings.B);
            // These flags go out as 1 or 0, while B and v are put as JSON booleans. y maps to 2 or
            // 0.
            json.put("isJoinConferenceBeforeChairman",settings.C?1:0);
            json.put("isAllMute",settings.z?1:0);
            json.put("isAllVideo",settings.A?1:0);
            json.put("MtcConfVideoSquareKey",settings.w);
            json.put("MtcConfSmoothModeKey",settings.x);
            json.put("MtcConfMediaEncodeTypeKey",settings.y?2:0);
            json.put("MtcConfQualityGradeKey",settings.q);
            json.put("MtcConfCapacityKey",settings.o);
            if (!TextUtils.isEmpty(settings.n)) {
                json.put("MtcConfWebCastingUriKey",settings.n);
            }
            JSONObject moreInfo = null;
            // u must be JSON object text. If it is malformed, JSONException is thrown and caught
            // below, and the method returns failure before any native call and without advancing
            // requestSeq.
            if (!TextUtils.isEmpty(settings.u)) {
                moreInfo = new JSONObject(settings.u);
            }else{
                moreInfo = new JSONObject();
            }
            if (!TextUtils.isEmpty(settings.t)) {
                moreInfo.put("title", settings.t);
            }
            // confMoreInfo is sent as a string, and only when it is non-empty. With u and t both
            // empty the key is omitted.
            if (moreInfo.length() > 0) {
                json.put("confMoreInfo", moreInfo.toString());
            }
            // The close-when-alone key is added only when it is true. false is never sent.
            if (settings.v) {
                json.put("MtcConfCloseWhenAloneKey",settings.v);
            }
            // a == 0 starts a conference and any other value joins. A join always passes true
            // where a start passes settings.g.
            if (settings.a == 0) {
                ret = Mtc_Conf2Start(settings.f, settings.b,
                        ++requestSeq, settings.h, settings.g, json.toString());
            } else {
                ret = Mtc_Conf2Join(settings.f, settings.b, ++requestSeq,
                        settings.h, true, json.toString());
            }
            // ZMAXUINT and 1000 count as failure, and any other value is kept as the conference
            // id. The request id consumed above is not placed in the result.
            if (ret != ZMAXUINT && ret != 1000) {
                return new CallResult(true, ret);
            }

            return new CallResult(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new CallResult(false);
    }

    /**
     * 离开、终止或退出会议
     * 
     * @param record 日志记录
     * @return CallResult 调用结果
     */
    public CallResult leave(LogEntry record) {
        int ret = ZFAILED;

        // Cases 0 to 2 return only success. Only case 3 uses a sequence number and record.c, and
        // returns its id.
        switch (record.a) {
            case 0:
                ret = Mtc_Conf2Leave((int)record.b);
                break;
            case 1:
                ret = Mtc_Conf2Terminate((int)record.b, null);
                break;
            case 2:
                ret = Mtc_Conf2Leave2((int)record.b);
                break;
            case 3:
                int requestId = nextSeq();
                ret = Mtc_Conf2Term(requestId,record.c);
                return new CallResult(ret == ZOK, requestId, 0);
        }
        return new CallResult(ret == ZOK);
    }

    /**
     * 锁定会议
     * 
     * @param state 会话状态
     * @return CallResult 调用结果
     */
    public CallResult lock(SessionState2 state) {
        int ret = Mtc_Conf2Lock(nextSeq(),(int)state.a, state.b);
        return new CallResult(ret == ZOK, requestSeq, 0);
    }

    //--------------------------------------------------
    // 会议媒体控制方法
    //--------------------------------------------------

    /**
     * 控制会议媒体
     * 
     * @param detail 会议详情
     * @return CallResult 调用结果
     */
    public CallResult controlMedia(ZalvoVo detail) {
        // Action 8, and any action above 11, makes no call and leaves ret at ZFALSE.
        int ret = ZFALSE;

        switch (detail.a) {
            case 0:
                if (detail.c) {
                    ret = Mtc_Conf2StartSend(detail.b, 1L);
                } else {
                    ret = Mtc_Conf2StopSend(detail.b, 1L);
                }
                break;
            case 1:
                if (detail.c) {
                    ret = Mtc_Conf2StartSend(detail.b, 2L);
                } else {
                    ret = Mtc_Conf2StopSend(detail.b, 2L);
                }
                break;
            case 2:
                if (detail.c) {
                    ret = Mtc_Conf2StartSend(detail.b, 3L);
                } else {
                    ret = Mtc_Conf2StopSend(detail.b, 3L);
                }
                break;
            case 3:
                try {
                    JSONObject json = new JSONObject();
                    json.put("MtcConfUserUriKey", detail.d);
                    json.put("MtcConfPictureSizeKey", detail.e);
                    json.put("MtcConfFrameRateKey", detail.f);
                    ret = Mtc_Conf2Command(detail.b, "MtcConfCmdRequestVideo", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                ret = Mtc_Conf2SetVideoCapture(detail.b, detail.g);
                break;
            case 5:
                // Speaker mute is the inverse of c: c true unmutes.
                ret = Mtc_Conf2SetSpkMute(detail.b, !detail.c);
                break;
            case 6:
                if (detail.c) {
                    ret = Mtc_Conf2StartCdn(detail.b);
                } else {
                    ret = Mtc_Conf2StopCdn(detail.b);
                }
                break;
            case 7:
                if (detail.c) {
                    ret = Mtc_Conf2Command(detail.b, "MtcConfCmdReplayStartRecord", detail.h);
                } else {
                    ret = Mtc_Conf2Command(detail.b, "MtcConfCmdReplayStopRecord", detail.h);
                }
                break;
            case 9:
                if (detail.c) {
                    ret = Mtc_Conf2Command(detail.b, "Mtc_ConfStartMediaRecord", detail.h);
                } else {
                    // Stopping the media record passes null parameters, whereas stopping the
                    // replay record passes h.
                    ret = Mtc_Conf2Command(detail.b, "Mtc_ConfStopMediaRecord", null);
                }
                break;
            case 10:
                ret = Mtc_Conf2SubscribeUserAudio(detail.b, detail.d, detail.c);
                break;
            case 11:
                if (detail.c) {
                    ret = Mtc_Conf2SetScreenCapture(detail.b, detail.g);
                    // The screen user is set only after screen capture succeeds, so a failed
                    // capture skips it and reports false. Stopping clears the user with null and
                    // "" and leaves capture untouched.
                    if (ret == ZOK) {
                        ret = Mtc_Conf2SetScreenUser(detail.b, detail.d, detail.i);
                    }
                } else {
                    ret = Mtc_Conf2SetScreenUser(detail.b, null, "");
                }
                break;
        }

        return new CallResult(ret == ZOK);
    }

    //--------------------------------------------------
    // 会议查询方法
    //--------------------------------------------------

    /**
     * 查询会议信息
     * 
     * @param record 成员记录
     * @return CallResult 调用结果
     */
    public CallResult query(MemberRecord record) {
        int ret = ZFAILED;

        switch (record.a) {
            case 0:
                ret = Mtc_Conf2QueryGoing(nextSeq(), record.b);
                break;
            case 1:
                ret = Mtc_ConfQueryById(nextSeq(),0, record.c);
                break;
        }
        return new CallResult(ret == ZOK, requestSeq, 0);
    }

    //--------------------------------------------------
    // 会议预约方法
    //--------------------------------------------------

    /**
     * 预约会议
     * 
     * @param entry 成员条目
     * @return CallResult 调用结果
     */
    public CallResult reserve(MemberEntry2 entry) {
        int ret = ZFAILED;

        // Cancel and remove-self use b, reserve and delete use c, and edit and add-member use
        // both. Unknown actions make no call and do not advance requestSeq.
        switch (entry.a) {
            case 0:
                ret = Mtc_Conf2Reserve(nextSeq(), entry.c);
                break;
            case 1:
                ret = Mtc_Conf2CancelReserve(nextSeq(), entry.b);
                break;
            case 2:
                ret = Mtc_Conf2EditReserve(nextSeq(), entry.b, entry.c);
                break;
            case 3:
                ret = Mtc_Conf2DeleteReserve(nextSeq(), entry.c);
                break;
            case 4:
                ret = Mtc_Conf2ReserveAddMember(nextSeq(), entry.b, entry.c);
                break;
            case 5:
                ret = Mtc_Conf2ReserveRemoveSelf(nextSeq(), entry.b);
                break;
        }
        return new CallResult(ret == ZOK, requestSeq, 0);
    }

    /**
     * 查询预约信息
     * 
     * @param holder 令牌持有者
     * @return CallResult 调用结果
     */
    public CallResult queryReserve(TokenHolder holder) {
        int ret = Mtc_Conf2QueryReserve(nextSeq(),holder.a);
        return new CallResult(ret == ZOK, requestSeq, 0);
    }

    //--------------------------------------------------
    // 会议消息方法
    //--------------------------------------------------

    /**
     * 发送会议消息
     * 
     * @param info 参与者信息
     * @return CallResult 调用结果
     */
    public CallResult sendMessage(ParticipantInfo info) {
        int ret = ZFAILED;

        // Without a target c, a payload longer than 4096 chars goes through the bypass call
        // whatever its type. With a target, no size check applies. d, and b on the paths that read
        // it, must be non-null.
        if (TextUtils.isEmpty(info.c)) {
            if (info.d.length() > 4096) {
                ret = Mtc_Conf2SendBypassData(info.a, info.b, info.d);
            } else if (info.b.contains("\"text\"")) {
                ret = Mtc_Conf2SendText(info.a, null, info.d);
            } else {
                ret = Mtc_Conf2SendData(info.a, null, info.b, info.d);
            }
        } else {
            if (info.b.contains("\"text\"")) {
                ret = Mtc_Conf2SendText(info.a, info.c, info.d);
            } else {
                ret = Mtc_Conf2SendData(info.a, info.c, info.b, info.d);
            }
        }
        return new CallResult(ret == ZOK);
    }

    //--------------------------------------------------
    // 会议角色管理方法
    //--------------------------------------------------

    /**
     * 设置用户角色
     * 
     * @param task 上传任务
     * @return CallResult 调用结果
     */
    public CallResult setRole(UploadTask task) {
        int ret = Mtc_Conf2SetRoleX((int)task.a, task.b, task.c, task.d);
        return new CallResult(ret == ZOK);
    }

    //--------------------------------------------------
    // 会议统计方法
    //--------------------------------------------------

    /**
     * 获取会议统计信息
     * 
     * @param roster 花名册列表
     * @return CallResult 调用结果
     */
    public CallResult getStatistics(RosterList roster) {
        // This always reports success. Missing statistics become "", and a JSONException yields ""
        // as the whole result.
        try {
            JSONObject json = new JSONObject();
            String ret = Mtc_Conf2GetStatistics(roster.a, "MtcConfStsConfig", null);
            json.put("Config", TextUtils.isEmpty(ret) ? "" : ret);
            ret = Mtc_Conf2GetStatistics(roster.a, "MtcConfStsNetwork", null);
            json.put("Network", TextUtils.isEmpty(ret) ? "" : ret);
            ret = Mtc_Conf2GetStatistics(roster.a, "MtcConfStsTransport", null);
            json.put("Transport", TextUtils.isEmpty(ret) ? "" : ret);

            JSONArray array = new JSONArray();
            for (String id : (List<String>) roster.b) {
                ret = Mtc_Conf2GetStatistics(roster.a, "MtcConfStsParticipant", id);

                // Participants without statistics are skipped, so the array can be shorter than
                // roster.b. Each entry is a one-key object of the form {id: stats}.
                if (TextUtils.isEmpty(ret)) {
                    continue;
                }

                JSONObject j = new JSONObject();
                j.put(id, ret);
                array.put(j);
            }
            json.put("Participants", array);

            return new CallResult(true, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CallResult(true, "");
    }

    //--------------------------------------------------
    // 会议成员管理方法
    //--------------------------------------------------

    /**
     * 管理会议成员
     * 
     * @param request 成员请求
     * @return CallResult 调用结果
     */
    public CallResult manageMembers(MemberRequest request) {
        int ret = ZFAILED;

        switch (request.action) {
            case 0:
                JSONArray array = new JSONArray();
                // pendingUris is consulted only when uris is null or empty. With both empty, the
                // invite is sent with "[]".
                if (request.uris != null && request.uris.size() > 0) {
                    for (String uri : (List<String>) request.uris) {
                        array.put(uri);
                    }
                } else {
                    Iterator iterator = request.pendingUris.iterator();
                    if (iterator.hasNext()) {
                        android.support.v4.media.a_2.a(iterator.next());
                        throw null;
                    }
                }

                ret = Mtc_Conf2Invite(nextSeq(), (int)request.confId, array.toString());
                break;
            case 1:
                array = new JSONArray();
                // Actions 1, 2 and 5 iterate uris without a null check, so uris must be non-null
                // for them.
                for (String uri : (List<String>) request.uris) {
                    array.put(uri);
                }
                ConfLog.logInfo("MtcEngine", "kick uri json:%s", array.toString());

                // Kicking does not consume a sequence number, so the returned requestId is the
                // previous request's id.
                ret = Mtc_Conf2KickUsers((int)request.confId,array.toString());
                break;
            case 2:
                array = new JSONArray();
                for (String uri : (List<String>) request.uris) {
                    array.put(uri);
                }

                ret = Mtc_Conf2MuteUsers(nextSeq(),(int)request.confId,
                        request.mute, array.toString());
                break;
            case 3:
                // Actions 3 and 6, the whole-conference variants in the action list, pass "-1"
                // instead of a JSON array of URIs.
                ret = Mtc_Conf2MuteUsers(nextSeq(),(int)request.confId,
                        request.mute, "-1");
                break;
            case 4:
                ret = Mtc_Conf2ChangeDisplayName(nextSeq(), (int)request.confId,
                        request.displayName, request.displayNick);
                break;
            case 5:
                array = new JSONArray();
                for (String uri : (List<String>) request.uris) {
                    array.put(uri);
                }
                ret = Mtc_Conf2CtrlVideo(nextSeq(), (int)request.confId,
                        request.videoOn, array.toString());
                break;
            case 6:
                ret = Mtc_Conf2CtrlVideo(nextSeq(), (int)request.confId,
                        request.videoOn, "-1");
                break;
        }
        return new CallResult(ret == ZOK, requestSeq, 0);
    }


    /**
     * requestSeq starts at 0, so the first id is 1. Past 2147483647 the increment wraps to a
     * negative value.
     */
    public int nextSeq() {
        return ++requestSeq;
    }

    public void log(LogRequest request) {
        // Levels other than 0 and 1 are dropped without logging.
        if (request.level == 0) {
            LogUtil.debug("JCSDK", request.message);
        } else if (request.level == 1) {
            LogUtil.error("JCSDK", request.message);
        }
    }

    /**
     * Instances made here do not share requestSeq or listeners with the singleton.
     */
    public ConfService() {
    }
}
