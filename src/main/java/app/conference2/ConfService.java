/*
 * Turns conference requests carried in small request objects into calls on the native Mtc_Conf2
 * API, and wraps each native return in a CallResult. Methods that start asynchronous work take the
 * next value of the shared requestSeq counter through nextSeq and hand it back in the result, so a
 * caller can match it against later notifications. Most methods pick their native call by
 * switching on an integer field of the request (op, type, action or mode), and a value no case
 * matches makes no native call and reports failure. Listeners added through addListener each
 * receive the notification that notifyListeners builds from a session id, a distribution value and
 * data.
 */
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
         * Built once when the holder class is first initialized, which happens on the first
         * getInstance call, so the JVM's class initialization gives a single instance without
         * explicit locking.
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
        // Every caller gets the same object, so requestSeq and the listener set are shared across
        // the whole app; ConfEngine.call and setLiveState reach the service this way.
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
        // The set is created lazily on the first registration. As a HashSet it drops a listener
        // added twice and keeps no order of delivery.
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
        // With no listener ever registered, no notification object is built at all.
        if (listeners == null) {
            return;
        }

        // One notification object is built and the same instance is passed to every listener.
        MtcNotification notification = MtcNotification.create(sessionId, distry, data);
        ConfService service = ConfService.getInstance();
        // The loop reads the singleton's set, which is this object's set when the method is called
        // on the singleton; an instance made through the public constructor still notifies the
        // singleton's listeners.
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
        // The acknowledgement passes 0 as its sequence and does not advance requestSeq, so the
        // result carries only success.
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
        // nextSeq runs before the native call, so requestSeq read afterwards is the id that call
        // used: with requestSeq at 5, the call gets 6 and the result reports 6.
        int ret = Mtc_Conf2ChangeChairman(nextSeq(),record.confId, record.uri);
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

        // op 0 invites with the record's json and op 1 declines by code. Any other op makes no
        // call, and the result then reports the previous request id because requestSeq was not
        // advanced.
        switch (record.op) {
            case 0:
                ret = Mtc_Conf2InviteX(nextSeq(),record.confId, record.json);
                break;
            case 1:
                ret = Mtc_ConfDeclineInviteX(nextSeq(), record.code);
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
        // The minutes value goes to the native call unchanged, with no range check here.
        int ret = Mtc_Conf2Delay(nextSeq(), stamp.confId, stamp.minutes);
        return new CallResult(ret == ZOK, requestSeq, 0);
    }

    /**
     * 开始或加入会议
     * 
     * @param settings 会议设置
     * @return CallResult 调用结果
     */
    public CallResult startOrJoin(ConfSettings settings) {
        // Kept as long because start and join return a value the result carries on success, not
        // just a status code.
        long ret = 0;
        // The state starts at 3, becomes 11 when partUploadAudio is set, and gains 4 when partUploadVideo is set. The possible
        // values are 3, 7, 11 and 15.
        int state = 3;
        if (settings.partUploadAudio) {
            state = 11;
        }
        if (settings.partUploadVideo) {
            state += 4;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("MtcConfStateKey", state);
            json.put("MtcConfPasswordKey", settings.password);
            // Only roles 0, 1 and 2 are sent; any other value leaves the key out so the server
            // default applies.
            if (settings.defaultMemberRole >= 0 && settings.defaultMemberRole <= 2) {
                json.put("defaultMemberRole", settings.defaultMemberRole);
            }
            // Each optional text field is added only when non-empty, so a null and an empty string
            // both omit their key.
            if (!TextUtils.isEmpty(settings.label)) {
                json.put("confUuid", settings.label);
            }

            if (!TextUtils.isEmpty(settings.partExpand)) {
                json.put("memberExpand", settings.partExpand);
            }
            if (!TextUtils.isEmpty(settings.confExpand)) {
                json.put("confExpand", settings.confExpand);
            }

            // A maxSender of zero or below omits the key rather than sending a limit.
            if (settings.maxSender >0) {
                json.put("MtcConfMaxSenderKey", settings.maxSender);
            }
            json.put("MtcConfCanJoinTerminatedKey",settings.canJoinTerminatedConf);
            // These flags go out as 1 or 0, while canJoinTerminatedConf and confCloseWhenAlone are
            // put as JSON booleans. av1Encode maps to 2 or 0.
            json.put("isJoinConferenceBeforeChairman",settings.canJoinConfBeforeChairman?1:0);
            json.put("isAllMute",settings.allMute?1:0);
            json.put("isAllVideo",settings.allVideo?1:0);
            json.put("MtcConfVideoSquareKey",settings.videoSquare);
            json.put("MtcConfSmoothModeKey",settings.smoothMode);
            json.put("MtcConfMediaEncodeTypeKey",settings.av1Encode?2:0);
            json.put("MtcConfQualityGradeKey",settings.maxResolution);
            json.put("MtcConfCapacityKey",settings.capacity);
            if (!TextUtils.isEmpty(settings.webCastingUri)) {
                json.put("MtcConfWebCastingUriKey",settings.webCastingUri);
            }
            JSONObject moreInfo = null;
            // confMoreInfo must be JSON object text. If it is malformed, JSONException is thrown and caught
            // below, and the method returns failure before any native call and without advancing
            // requestSeq.
            if (!TextUtils.isEmpty(settings.confMoreInfo)) {
                moreInfo = new JSONObject(settings.confMoreInfo);
            }else{
                moreInfo = new JSONObject();
            }
            // A non-empty title is written into moreInfo and replaces any title already present in
            // confMoreInfo.
            if (!TextUtils.isEmpty(settings.title)) {
                moreInfo.put("title", settings.title);
            }
            // confMoreInfo is sent as a string, and only when it is non-empty. With confMoreInfo and
            // title both empty the key is omitted.
            if (moreInfo.length() > 0) {
                json.put("confMoreInfo", moreInfo.toString());
            }
            // The close-when-alone key appears only when the flag is true; false is never sent
            // explicitly.
            if (settings.confCloseWhenAlone) {
                json.put("MtcConfCloseWhenAloneKey",settings.confCloseWhenAlone);
            }
            // mode 0 starts a conference and any other value joins. A join always passes true
            // where a start passes settings.requestVideo.
            if (settings.mode == 0) {
                // Start and join advance requestSeq inline, but the result carries the native
                // return value instead of the sequence number.
                ret = Mtc_Conf2Start(settings.confNumber, settings.partDisplayName,
                        ++requestSeq, settings.name, settings.requestVideo, json.toString());
            } else {
                ret = Mtc_Conf2Join(settings.confNumber, settings.partDisplayName, ++requestSeq,
                        settings.name, true, json.toString());
            }
            // Success means the return is neither ZMAXUINT nor 1000, and that returned value is
            // what the CallResult carries.
            if (ret != ZMAXUINT && ret != 1000) {
                return new CallResult(true, ret);
            }

            return new CallResult(false);
        } catch (JSONException e) {
            // A JSON error is only printed; the method then falls through to a failed result.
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

        // Cases 0 to 2 return only success. Only case 3 uses a sequence number and record.message, and
        // returns its id.
        switch (record.type) {
            case 0:
                // For cases 0 to 2 record.timestamp is narrowed to int before it is passed, so
                // values outside the int range wrap.
                ret = Mtc_Conf2Leave((int)record.timestamp);
                break;
            case 1:
                ret = Mtc_Conf2Terminate((int)record.timestamp, null);
                break;
            case 2:
                ret = Mtc_Conf2Leave2((int)record.timestamp);
                break;
            case 3:
                // The id is taken before the call so the result can report it even though
                // requestSeq could change afterwards.
                int requestId = nextSeq();
                ret = Mtc_Conf2Term(requestId,record.message);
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
        // startTime is narrowed to int and passed along with the running flag; the sequence comes
        // from nextSeq first, so the result reports the id this call used.
        int ret = Mtc_Conf2Lock(nextSeq(),(int)state.startTime, state.running);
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
        // Ops with no case, 8 among them, make no native call and leave this starting value.
        int ret = ZFALSE;

        switch (detail.op) {
            // Ops 0, 1 and 2 share one start/stop pattern and differ only in the value passed, 1,
            // 2 and 3 respectively.
            case 0:
                if (detail.enable) {
                    ret = Mtc_Conf2StartSend(detail.confId, 1L);
                } else {
                    ret = Mtc_Conf2StopSend(detail.confId, 1L);
                }
                break;
            case 1:
                if (detail.enable) {
                    ret = Mtc_Conf2StartSend(detail.confId, 2L);
                } else {
                    ret = Mtc_Conf2StopSend(detail.confId, 2L);
                }
                break;
            case 2:
                if (detail.enable) {
                    ret = Mtc_Conf2StartSend(detail.confId, 3L);
                } else {
                    ret = Mtc_Conf2StopSend(detail.confId, 3L);
                }
                break;
            case 3:
                // If building the request-video parameters throws, the command is never sent and
                // ret keeps its starting value.
                try {
                    JSONObject json = new JSONObject();
                    json.put("MtcConfUserUriKey", detail.uri);
                    json.put("MtcConfPictureSizeKey", detail.pictureSize);
                    json.put("MtcConfFrameRateKey", detail.fps);
                    ret = Mtc_Conf2Command(detail.confId, "MtcConfCmdRequestVideo", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // streamUri names the capture the conference takes video from; ConfEngine's camera
                // methods reach the engine rather than this op.
                ret = Mtc_Conf2SetVideoCapture(detail.confId, detail.streamUri);
                break;
            case 5:
                // Speaker mute is the inverse of enable: enable true unmutes.
                ret = Mtc_Conf2SetSpkMute(detail.confId, !detail.enable);
                break;
            // ConfEngine.setLiveState uses this op, with enable set from its onOff value.
            case 6:
                if (detail.enable) {
                    ret = Mtc_Conf2StartCdn(detail.confId);
                } else {
                    ret = Mtc_Conf2StopCdn(detail.confId);
                }
                break;
            case 7:
                if (detail.enable) {
                    ret = Mtc_Conf2Command(detail.confId, "MtcConfCmdReplayStartRecord", detail.json);
                } else {
                    ret = Mtc_Conf2Command(detail.confId, "MtcConfCmdReplayStopRecord", detail.json);
                }
                break;
            case 9:
                if (detail.enable) {
                    // Op 9 starts the media record with json, while op 7 uses the replay record
                    // commands.
                    ret = Mtc_Conf2Command(detail.confId, "Mtc_ConfStartMediaRecord", detail.json);
                } else {
                    // Stopping the media record passes null parameters, whereas stopping the
                    // replay record passes json.
                    ret = Mtc_Conf2Command(detail.confId, "Mtc_ConfStopMediaRecord", null);
                }
                break;
            case 10:
                // enable subscribes to or unsubscribes from the named user's audio.
                ret = Mtc_Conf2SubscribeUserAudio(detail.confId, detail.uri, detail.enable);
                break;
            case 11:
                if (detail.enable) {
                    // Screen sharing takes two native calls; the screen user is set only when the
                    // capture call returned ZOK, so a failed capture skips it.
                    ret = Mtc_Conf2SetScreenCapture(detail.confId, detail.streamUri);
                    if (ret == ZOK) {
                        ret = Mtc_Conf2SetScreenUser(detail.confId, detail.uri, detail.streamUri);
                    }
                } else {
                    // Turning sharing off clears the screen user with a null uri and an empty
                    // stream.
                    ret = Mtc_Conf2SetScreenUser(detail.confId, null, "");
                }
                break;
        }

        // Only ZOK counts as success; this result carries no sequence number even though ops
        // change conference state.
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

        // Type 0 queries by groupId and type 1 by uri, with 0 as the second argument. Other types
        // make no call and report the previous request id.
        switch (record.type) {
            case 0:
                ret = Mtc_Conf2QueryGoing(nextSeq(), record.groupId);
                break;
            case 1:
                ret = Mtc_ConfQueryById(nextSeq(),0, record.uri);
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

        // Cancel and remove-self use uuid, reserve and delete use json, and edit and add-member
        // use both. Unknown actions make no call and do not advance requestSeq.
        switch (entry.action) {
            case 0:
                // Each case calls nextSeq, so only a matched action advances requestSeq.
                ret = Mtc_Conf2Reserve(nextSeq(), entry.json);
                break;
            case 1:
                ret = Mtc_Conf2CancelReserve(nextSeq(), entry.uuid);
                break;
            case 2:
                ret = Mtc_Conf2EditReserve(nextSeq(), entry.uuid, entry.json);
                break;
            case 3:
                ret = Mtc_Conf2DeleteReserve(nextSeq(), entry.json);
                break;
            case 4:
                ret = Mtc_Conf2ReserveAddMember(nextSeq(), entry.uuid, entry.json);
                break;
            case 5:
                ret = Mtc_Conf2ReserveRemoveSelf(nextSeq(), entry.uuid);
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
        // Always advances requestSeq, and passes the holder's token as it stands.
        int ret = Mtc_Conf2QueryReserve(nextSeq(),holder.token);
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

        // Without a target toUri, a payload longer than 4096 chars goes through the bypass call
        // whatever its type. With a target, no size check applies. content, and json on the paths
        // that read it, must be non-null.
        if (TextUtils.isEmpty(info.toUri)) {
            if (info.content.length() > 4096) {
                ret = Mtc_Conf2SendBypassData(info.confId, info.json, info.content);
            } else if (info.json.contains("\"text\"")) {
                ret = Mtc_Conf2SendText(info.confId, null, info.content);
            } else {
                ret = Mtc_Conf2SendData(info.confId, null, info.json, info.content);
            }
        } else {
            if (info.json.contains("\"text\"")) {
                ret = Mtc_Conf2SendText(info.confId, info.toUri, info.content);
            } else {
                ret = Mtc_Conf2SendData(info.confId, info.toUri, info.json, info.content);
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
        // The role change is synchronous here: no sequence is used and the result carries only
        // success.
        int ret = Mtc_Conf2SetRoleX(task.confId, task.uri, task.type, task.mode);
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
        try {
            JSONObject json = new JSONObject();
            // Config, Network and Transport statistics are read first; an empty or null return is
            // stored as an empty string so every key is always present.
            String ret = Mtc_Conf2GetStatistics(roster.confId, "MtcConfStsConfig", null);
            json.put("Config", TextUtils.isEmpty(ret) ? "" : ret);
            ret = Mtc_Conf2GetStatistics(roster.confId, "MtcConfStsNetwork", null);
            json.put("Network", TextUtils.isEmpty(ret) ? "" : ret);
            ret = Mtc_Conf2GetStatistics(roster.confId, "MtcConfStsTransport", null);
            json.put("Transport", TextUtils.isEmpty(ret) ? "" : ret);

            JSONArray array = new JSONArray();
            // roster.members must be a non-null list of strings; each id is queried separately.
            for (String id : (List<String>) roster.members) {
                ret = Mtc_Conf2GetStatistics(roster.confId, "MtcConfStsParticipant", id);

                // Participants without statistics are skipped, so the array can be shorter than
                // roster.members. Each entry is a one-key object of the form {id: stats}.
                if (TextUtils.isEmpty(ret)) {
                    continue;
                }

                JSONObject j = new JSONObject();
                j.put(id, ret);
                array.put(j);
            }
            json.put("Participants", array);

            // The result carries the whole statistics object serialized as one JSON string.
            return new CallResult(true, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Even after a JSON error the result reports success, with an empty string as its value.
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
                // Action 0 invites from uris when it has entries; otherwise it falls back to
                // pendingUris, which must then be non-null.
                if (request.uris != null && request.uris.size() > 0) {
                    for (String uri : (List<String>) request.uris) {
                        array.put(uri);
                    }
                } else {
                    Iterator iterator = request.pendingUris.iterator();
                    while (iterator.hasNext()) {
                        array.put(iterator.next());
                    }
                }

                ret = Mtc_Conf2Invite(nextSeq(), (int)request.confId, array.toString());
                break;
            case 1:
                array = new JSONArray();
                for (String uri : (List<String>) request.uris) {
                    array.put(uri);
                }
                // Kicking logs the uri list and uses no sequence, yet the final result still
                // reports requestSeq, which is then the previous request's id.
                ConfLog.logInfo("MtcEngine", "kick uri json:%s", array.toString());

                ret = Mtc_Conf2KickUsers((int)request.confId,array.toString());
                break;
            case 2:
                array = new JSONArray();
                for (String uri : (List<String>) request.uris) {
                    array.put(uri);
                }

                // Action 2 mutes or unmutes the listed uris; action 3 passes "-1" in place of a
                // list to apply to everyone.
                ret = Mtc_Conf2MuteUsers(nextSeq(),(int)request.confId,
                        request.mute, array.toString());
                break;
            case 3:
                ret = Mtc_Conf2MuteUsers(nextSeq(),(int)request.confId,
                        request.mute, "-1");
                break;
            case 4:
                // Changes the display name and nickname passed in the request.
                ret = Mtc_Conf2ChangeDisplayName(nextSeq(), (int)request.confId,
                        request.displayName, request.displayNick);
                break;
            case 5:
                array = new JSONArray();
                for (String uri : (List<String>) request.uris) {
                    array.put(uri);
                }
                // Actions 5 and 6 mirror 2 and 3 for video: a uri list, or "-1" for everyone.
                ret = Mtc_Conf2CtrlVideo(nextSeq(), (int)request.confId,
                        request.videoOn, array.toString());
                break;
            case 6:
                ret = Mtc_Conf2CtrlVideo(nextSeq(), (int)request.confId,
                        request.videoOn, "-1");
                break;
        }
        // For actions 1 and unmatched ones requestSeq was not advanced, so the id reported belongs
        // to an earlier request.
        return new CallResult(ret == ZOK, requestSeq, 0);
    }


    public int nextSeq() {
        // Pre-increment makes the first id 1. Past Integer.MAX_VALUE the counter wraps to negative
        // values.
        return ++requestSeq;
    }

    public void log(LogRequest request) {
        // Level 0 logs as debug and level 1 as error; any other level is dropped without output.
        if (request.level == 0) {
            LogUtil.debug("JCSDK", request.message);
        } else if (request.level == 1) {
            LogUtil.error("JCSDK", request.message);
        }
    }

    /**
     * Being public, this constructor allows instances apart from the singleton, each with its own
     * counter and listener set.
     */
    public ConfService() {
    }
}
