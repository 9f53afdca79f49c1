/*
 * Turns a named native notification and its JSON payload into plain Java objects that callers can
 * read without touching JSON. MtcNotification.create looks at the name prefix and hands the
 * payload to either ConferenceNotification or PushNotification. Each constructor parses the whole
 * payload at once and records the outcome in an integer (eventType or type). It also fills one
 * matching info object, or none for acknowledgement-only events. Callers should switch on the
 * integer and then read only the info field that branch fills. Every other field stays null or at
 * its default.
 */
package app.conference2;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConf2Constants;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcPushConstants;
import com.cyvabex.cloud.lemon.MtcSgwConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries one notification. The outer type field picks which of conference or push to read; at
 * most one of them is non-null.
 */
public class MtcNotification {
    /**
     * id, name and payload are copied unchanged from the arguments to create, so callers can still
     * reach the raw text after parsing.
     */
    public int id;
    public String name;
    public String payload;
    /**
     * Set by create to 9 for conference or gateway names, 7 for push names, and -1 when neither
     * prefix matches.
     */
    public int type;

    public ConferenceNotification conference;
    public PushNotification push;

    // Routes a raw notification to the conference/gateway parser or the push parser.
    public static MtcNotification create(String name, int id, String payload) {
        MtcNotification result = new MtcNotification();
        result.id = id;
        result.name = name;
        result.payload = payload;
        result.type = -1;

        // name must be non-null, because startsWith on null throws. The prefix checks run before
        // any parsing, so a name matching no prefix leaves both conference and push null and type
        // -1.
        if (name.startsWith("MtcConf2") ||
                name.startsWith("MtcSgw")) {
            result.type = 9;
            result.conference = new ConferenceNotification(name, payload);
        } else if (name.startsWith("MtcPush")) {
            result.type = 7;
            result.push = new PushNotification(name, payload);
        }
        return result;
    }

    /**
     * Parses a conference or gateway notification in its constructor. The constructor sets
     * eventType and, for most names, exactly one of the info fields declared below. The same
     * eventType can come from several names, and some names set only eventType.
     */
    public static class ConferenceNotification implements MtcConf2Constants, MtcConfConstants, MtcSgwConstants {
        /**
         * Field initializers run before the constructor body in Java, even though most fields are
         * declared after it. So eventType starts at 0 and every info field starts null. A name
         * that matches no branch, or a payload that fails to parse, leaves it that way.
         */
        public int eventType = 0;
        public String name;
        public String payload;

        public ConferenceNotification(String name, String payload) {
            this.name = name;
            this.payload = payload;

            // One catch covers the whole dispatch. A JSONException stops parsing at once but keeps
            // whatever was already set, so eventType may be set while its info object is only
            // partly filled.
            try {
                JSONObject json = null;
                // A null or empty payload becomes an empty object, so every opt lookup below
                // returns its default (0, "" or the given fallback) instead of failing.
                if (!TextUtils.isEmpty(payload)) {
                    json = new JSONObject(payload);
                } else {
                    json = new JSONObject("{}");
                }

                // Generic message notifications are dispatched a second time on the messageType
                // field inside the payload, not on the notification name.
                if (TextUtils.equals(name, "MtcConf2MessageReceivedNotification")) {
                    String ackId = json.optString("ackId");
                    // The acknowledgement is sent before dispatch, so it happens for every
                    // messageType, including unknown ones. When ackId is absent optString yields
                    // "" and that empty id is passed on.
                    ConfService.getInstance().ackConf(ackId);
                    String messageType = json.optString("messageType");

                    // Each parse helper returns early without touching eventType when MtcConfIdKey
                    // is missing. A message without it therefore ends with eventType 0 and no info
                    // object.
                    if (TextUtils.equals(messageType, "joinOk")) {
                        parseJoinOk(json);
                    } else if (TextUtils.equals(messageType, "join")) {
                        parseJoin(json);
                    } else if (TextUtils.equals(messageType, "leave")) {
                        parseLeave(json);
                    } else if (TextUtils.equals(messageType, "roleStateChange")) {
                        parseRoleStateChange(json);
                    } else if (TextUtils.equals(messageType, "memberExpand")) {
                        parseMemberExpand(json);
                    } else if (TextUtils.equals(messageType, "updateMember")) {
                        // Unlike the parse helpers, updateMember, invite and reserveConfStart need
                        // no MtcConfIdKey; missing keys just become 0 or "".
                        eventType = 42;
                        updateMemberInfo = new MemberUpdateInfo();
                        updateMemberInfo.confId = json.optInt("MtcConfIdKey");
                        updateMemberInfo.memberList = json.optString("memberList");
                    } else if (TextUtils.equals(messageType, "invite")) {
                        eventType = 43;
                        inviteInfo = new InviteInfo();
                        inviteInfo.changeUser = json.optString("changeUser");
                        inviteInfo.conference = json.optString("conference");
                        inviteInfo.memberList = json.optString("memberList");
                    } else if (TextUtils.equals(messageType, "reserveConfStart")) {
                        eventType = 44;
                        reserveStartInfo = new ReserveStartInfo();
                        reserveStartInfo.conference = json.optString("conference");
                    } else {
                        // Catch-all for any other messageType. It keeps ackId and messageType so
                        // the caller can still act on the message.
                        eventType = 30;
                        unknownEvent = new UnknownConfEvent();
                        unknownEvent.confId = json.optInt("MtcConfIdKey");
                        unknownEvent.ackId = ackId;
                        unknownEvent.messageType = messageType;
                        unknownEvent.changeUser = json.optString("changeUser");
                        // The has checks keep conference and memberList null when the keys are
                        // absent, so callers can tell absent from present-but-empty "", which
                        // optString alone would merge.
                        if (json.has("conference")) {
                            unknownEvent.conference = json.optString("conference");
                        }
                        if (json.has("memberList")) {
                            unknownEvent.memberList = json.optString("memberList");
                        }
                    }
                } else if (TextUtils.equals(name, "MtcConf2JoinOkNotification")) {
                    // This name-based join path reads fewer keys than parseJoinOk: viewMode,
                    // qualityGrade, videoSquare, capacity, deliveryUri and selfPresent stay at
                    // their defaults.
                    eventType = 1;
                    joinOkInfo = new ConferenceInfo();
                    joinOkInfo.confId = json.optInt("MtcConfIdKey");
                    joinOkInfo.number = json.optLong("MtcConfNumberKey");
                    joinOkInfo.data = json.optString("MtcConfDataKey");
                    joinOkInfo.screenUser = json.optString("MtcConfScreenUserKey");
                    // The screen URI is looked up from the conference property only when a screen
                    // user is named; otherwise screenUserName keeps its "" default and screenUri
                    // stays null.
                    if (!TextUtils.isEmpty(joinOkInfo.screenUser)) {
                        joinOkInfo.screenUserName = joinOkInfo.screenUser;
                        joinOkInfo.screenUri = MtcConf.Mtc_ConfGetProp(joinOkInfo.confId, "ScreenURI");
                    }
                } else if (TextUtils.equals(name, "MtcConf2JoinDidFailNotification")) {
                    eventType = 2;
                    joinFailInfo = new JoinFailInfo();
                    joinFailInfo.confId = json.optInt("MtcConfIdKey");
                    joinFailInfo.number = json.optLong("MtcConfNumberKey");
                    joinFailInfo.event = json.optInt("MtcConfEventKey");
                    joinFailInfo.reason = json.optInt("MtcConfReasonKey");
                    joinFailInfo.detailReason = json.optString("MtcZalvoVoReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2DidLeaveNotification")) {
                    // DidLeave, Error and TerminateOk all produce eventType 3 with a
                    // ConferenceLeaveInfo, so callers tell them apart only by the reason and event
                    // values.
                    eventType = 3;
                    leaveInfo = new ConferenceLeaveInfo();
                    leaveInfo.confId = json.optInt("MtcConfIdKey");
                    leaveInfo.number = json.optLong("MtcConfNumberKey");
                    leaveInfo.event = json.optInt("MtcConfEventKey");
                    leaveInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2ErrorNotification")) {
                    eventType = 3;
                    leaveInfo = new ConferenceLeaveInfo();
                    leaveInfo.confId = json.optInt("MtcConfIdKey");
                    leaveInfo.number = json.optLong("MtcConfNumberKey");
                    leaveInfo.event = json.optInt("MtcConfEventKey");
                    leaveInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2TerminateOkNotification")) {
                    eventType = 3;
                    leaveInfo = new ConferenceLeaveInfo();
                    leaveInfo.confId = json.optInt("MtcConfIdKey");
                    // TerminateOk reads only the conference id and fixes the reason at 2005;
                    // number and event stay 0.
                    leaveInfo.reason = 2005;
                } else if (TextUtils.equals(name, "MtcConf2JoinedNotification")) {
                    String participant = json.optString("MtcConfUserUriKey");
                    int confId = json.optInt("MtcConfIdKey");
                    // Whether the joining participant is the chairman is decided by comparing its
                    // URI with the conference DeliveryURI property. Example: property "a@x" and
                    // participant "a@x" give chairman true; "b@x" gives false.
                    String chairman = MtcConf.Mtc_ConfGetProp(confId, "DeliveryURI");
                    eventType = 16;
                    memberJoinInfo = new MemberJoinInfo();
                    memberJoinInfo.joined = true;
                    memberJoinInfo.confId = confId;
                    memberJoinInfo.chairman = TextUtils.equals(chairman, participant);
                    memberJoinInfo.uri = participant;
                } else if (TextUtils.equals(name, "MtcConf2VolumeChangedNotification")) {
                    eventType = 19;
                    volumeInfo = new VolumeInfo();
                    volumeInfo.confId = json.optInt("MtcConfIdKey");
                    volumeInfo.number = json.optLong("MtcConfNumberKey");
                    volumeInfo.volumeMap = new HashMap<String, Integer>();
                    // An absent or non-array value makes the loop run zero times, leaving an empty
                    // map. A duplicate URI keeps the last volume, so entries {u1,5} then {u1,9}
                    // give u1→9. An element that is not an object throws and keeps the entries
                    // read so far.
                    JSONArray volumeArray = json.optJSONArray("MtcConfPartpVolumeLstKey");
                    for (int i = 0; volumeArray != null && i < volumeArray.length(); ++i) {
                        JSONObject jsonItem = volumeArray.getJSONObject(i);
                        String uri = jsonItem.optString("MtcConfUserUriKey");
                        int volume = jsonItem.optInt("MtcConfVolumeKey");
                        volumeInfo.volumeMap.put(uri, volume);
                    }
                } else if (TextUtils.equals(name, "MtcConf2ChangeRoleOkNotification")) {
                    // Nothing to parse for a successful role change.
                } else if (TextUtils.equals(name, "MtcConf2ChangeRoleDidFailNotification")) {
                    eventType = 48;
                    changeRoleFailInfo = new ChangeRoleFailInfo();
                    changeRoleFailInfo.detailReason = json.optString("MtcZalvoVoReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2MuteUserOkNotification")) {
                    // Mute and unmute share 40 for success and 41 for failure, and no info object
                    // is made, so the eventType alone does not say which operation finished.
                    eventType = 40;
                } else if (TextUtils.equals(name, "MtcConf2MuteUserDidFailNotification")) {
                    eventType = 41;
                } else if (TextUtils.equals(name, "MtcConf2UnmuteUserOkNotification")) {
                    eventType = 40;
                } else if (TextUtils.equals(name, "MtcConf2UnmuteUserDidFailNotification")) {
                    eventType = 41;
                } else if (TextUtils.equals(name, "MtcConf2LockOkNotification")) {
                    eventType = 12;
                } else if (TextUtils.equals(name, "MtcConf2LockDidFailNotification")) {
                    eventType = 13;
                } else if (TextUtils.equals(name, "MtcConf2UnlockOkNotification")) {
                    eventType = 33;
                } else if (TextUtils.equals(name, "MtcConf2UnlockDidFailNotification")) {
                    eventType = 34;
                } else if (TextUtils.equals(name, "MtcConf2DelayOkNotification")) {
                    eventType = 14;
                } else if (TextUtils.equals(name, "MtcConf2DelayDidFailNotification")) {
                    eventType = 15;
                } else if (name.equals("MtcConf2ReserveOkNotification")) {
                    // Reserve success and failure share eventType 4; the success flag decides
                    // whether to read confId and uuid or reason and detailReason. confId is read
                    // as a string here, unlike the integer ids elsewhere.
                    eventType = 4;
                    reserveResult = new ReserveResultInfo();
                    reserveResult.success = true;
                    reserveResult.confId = json.optString("confId");
                    reserveResult.uuid = json.optString("confUuid", "");
                } else if (name.equals("MtcConf2ReserveDidFailNotification")) {
                    eventType = 4;
                    reserveResult = new ReserveResultInfo();
                    reserveResult.success = false;
                    reserveResult.reason = json.optInt("MtcConfReasonKey");
                    reserveResult.detailReason = json.optString("MtcZalvoVoReasonKey");
                } else if (name.equals("MtcConf2CancelReservationOkNotification")) {
                    eventType = 6;
                    cancelReserveInfo = new CancelReserveInfo();
                    // -1 marks an absent conference number, so a real 0 can be told apart from a
                    // missing key.
                    cancelReserveInfo.number = json.optLong("MtcConfNumberKey", -1);
                } else if (name.equals("MtcConf2CancelReservationDidFailNotification")) {
                    eventType = 7;
                    cancelReserveFailInfo = new CancelReserveFailInfo();
                    cancelReserveFailInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (name.equals("MtcConf2EditReserveOkNotification")) {
                    eventType = 8;
                    editReserveInfo = new EditReserveInfo();
                    editReserveInfo.number = json.optLong("MtcConfNumberKey", -1);
                    editReserveInfo.uuid = json.optString("confUuid", "");
                } else if (name.equals("MtcConf2EditReserveDidFailNotification")) {
                    eventType = 9;
                } else if (name.equals("MtcConf2RefreshOkNotification")) {
                    // Each list key holds a JSON array as text, and optString returns it as a
                    // string, so it is parsed again here. An empty value skips the block;
                    // malformed text throws and stops the refresh parse.
                    eventType = 10;
                    refreshInfo = new RefreshInfo();
                    refreshInfo.updateTime = json.optLong("MtcConfUpdateTimeKey");
                    {
                        String list = json.optString("MtcConfListKey");
                        if (!TextUtils.isEmpty(list)) {
                            JSONArray listArray = new JSONArray(list);
                            for (int i = 0; i < listArray.length(); ++i) {
                                // Each entry is stored as its re-serialized JSON text rather than
                                // as a JSONObject, so the lists hold strings.
                                refreshInfo.list.add(listArray.getJSONObject(i).toString());
                            }
                        }
                    }
                    {
                        String addedList = json.optString("MtcConfAddedListKey");
                        if (!TextUtils.isEmpty(addedList)) {
                            JSONArray listArray = new JSONArray(addedList);
                            for (int i = 0; i < listArray.length(); ++i) {
                                // Entries from the added-list key are appended to the same list,
                                // after the ones from the full-list key. Two arrays of 2 and 1
                                // objects give list size 3.
                                refreshInfo.list.add(listArray.getJSONObject(i).toString());
                            }
                        }
                    }
                    {
                        String updatedList = json.optString("MtcConfUpdatedListKey");
                        if (!TextUtils.isEmpty(updatedList)) {
                            JSONArray listArray = new JSONArray(updatedList);
                            for (int i = 0; i < listArray.length(); ++i) {
                                refreshInfo.updatedList.add(listArray.getJSONObject(i).toString());
                            }
                        }
                    }
                    {
                        String removedList = json.optString("MtcConfRemovedListKey");
                        if (!TextUtils.isEmpty(removedList)) {
                            JSONArray listArray = new JSONArray(removedList);
                            for (int i = 0; i < listArray.length(); ++i) {
                                // Removed entries are kept as plain strings; getString also turns
                                // numeric elements into their text.
                                refreshInfo.removedList.add(listArray.getString(i));
                            }
                        }
                    }
                } else if (name.equals("MtcConf2RefreshDidFailNotification")) {
                    eventType = 11;
                } else if (name.equals("MtcConf2InviteOkNotification")) {
                    eventType = 20;
                } else if (name.equals("MtcConf2InviteDidFailNotification")) {
                    eventType = 21;
                } else if (name.equals("MtcConf2ChangeChairmanOkNotification")) {
                    eventType = 22;
                } else if (name.equals("MtcConf2ChangeChairmanDidFailNotification")) {
                    eventType = 23;
                } else if (name.equals("MtcConf2ChangeDisplayNameOkNotification")) {
                    eventType = 49;
                } else if (name.equals("MtcConf2ChangeDisplayNameDidFailNotification")) {
                    eventType = 50;
                } else if (name.equals("MtcConf2SetExCfgOkNotification")) {
                    eventType = 24;
                } else if (name.equals("MtcConf2SetExCfgDidFailNotification")) {
                    eventType = 25;
                } else if (TextUtils.equals(name, "MtcConf2PropertyChangedNotfication")) {
                    eventType = 29;
                    propertyChangedInfo = new PropertyChangedInfo();
                    propertyChangedInfo.confId = json.optInt("MtcConfIdKey");
                    propertyChangedInfo.number = json.optLong("MtcConfNumberKey");
                    propertyChangedInfo.title = json.optString("MtcConfTitleKey");
                    propertyChangedInfo.screenUser = json.optString("MtcConfScreenUserKey");
                    // The screen user and URI are handled the same way as in the join path.
                    if (!TextUtils.isEmpty(propertyChangedInfo.screenUser)) {
                        propertyChangedInfo.screenUserName = propertyChangedInfo.screenUser;
                        propertyChangedInfo.screenUri = MtcConf.Mtc_ConfGetProp(propertyChangedInfo.confId, "ScreenURI");
                    }
                    propertyChangedInfo.data = json.optString("MtcConfDataKey");
                } else if (name.equals("MtcConf2ValidChatPermissionOkNotification")) {
                    eventType = 51;
                } else if (name.equals("MtcConf2ValidChatPermissionFailedNotification")) {
                    eventType = 52;
                    // The failure reason is kept in its own int field, not in an info object; it
                    // stays 0 for every other event.
                    validChatReason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2DataReceivedNotification") ||
                        TextUtils.equals(name, "MtcConfBypassDataReceivedNotification") ||
                        TextUtils.equals(name, "MtcConf2TextReceivedNotification")) {
                    // Three names share eventType 26. Text messages get the fixed type "text" plus
                    // the sender URI, while data messages take their type from the payload and
                    // leave userUri null.
                    eventType = 26;
                    chatDataInfo = new ChatDataInfo();
                    chatDataInfo.confId = json.optInt("MtcConfIdKey");
                    if (TextUtils.equals(name, "MtcConf2TextReceivedNotification")) {
                        chatDataInfo.type = "text";
                        chatDataInfo.userUri = json.optString("MtcConfUserUriKey");
                        chatDataInfo.content = json.optString("MtcConfTextKey");
                    } else {
                        chatDataInfo.type = json.optString("MtcConfDataTypeKey");
                        chatDataInfo.content = json.optString("MtcConfDataContentKey");
                    }
                } else if (TextUtils.equals(name, "MtcSgwDeliInviteOkNotification")) {
                    eventType = 27;
                } else if (TextUtils.equals(name, "MtcSgwDeliInviteDidFailNotification")) {
                    eventType = 28;
                } else if (TextUtils.equals(name, "MtcConf2QueryOkNotification")) {
                    // The list and count are passed on as raw strings, including JSON text, for
                    // the caller to parse.
                    eventType = 31;
                    queryInfo = new QueryInfo();
                    queryInfo.list = json.optString("MtcConfListKey");
                    queryInfo.count = json.optString("MtcConfCountKey");
                } else if (TextUtils.equals(name, "MtcConf2QueryDidFailNotification")) {
                    eventType = 32;
                } else if (TextUtils.equals(name, "MtcConf2QueryReservedOkNotification")) {
                    eventType = 35;
                    queryReservedInfo = new QueryReservedInfo();
                    queryReservedInfo.detail = json.optString("MtcZalvoVoKey");
                } else if (TextUtils.equals(name, "MtcConf2QueryReservedDidFailNotification")) {
                    eventType = 36;
                } else if (TextUtils.equals(name, "MtcConf2QueryGoingOkNotification")) {
                    eventType = 37;
                    queryGoingInfo = new QueryGoingInfo();
                    queryGoingInfo.success = true;

                    {
                        // MtcZalvoVoKey is required. If it is absent or not a JSON object,
                        // parsing ends with success already true and conference null. When the
                        // detail holds both conference and memberList they are split out;
                        // otherwise the whole detail text goes into conference.
                        String jsonstr = json.getString("MtcZalvoVoKey");
                        JSONObject jsonObject = new JSONObject(jsonstr);
                        boolean hasPlaceholder = jsonObject.has("conference") && jsonObject.has("memberList");
                        if (hasPlaceholder) {
                            queryGoingInfo.conference = jsonObject.getString("conference");
                            queryGoingInfo.memberList = jsonObject.getString("memberList");
                        } else {
                            queryGoingInfo.conference = json.getString("MtcZalvoVoKey");
                        }
                    }
                } else if (TextUtils.equals(name, "MtcConf2QueryGoingDidFailNotification")) {
                    // Both query-going and query-by-id, whether they succeed or fail, produce
                    // eventType 37 with a QueryGoingInfo; success says whether conference or
                    // reason is meaningful.
                    eventType = 37;
                    queryGoingInfo = new QueryGoingInfo();
                    queryGoingInfo.success = false;
                    queryGoingInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2QueryByIdOkNotification")) {
                    // Unlike the query-going path, this one requires both conference and
                    // memberList in the detail object. If either is missing, parsing stops with
                    // success true and conference null.
                    eventType = 37;
                    queryGoingInfo = new QueryGoingInfo();
                    queryGoingInfo.success = true;
                    {
                        String jsonstr = json.getString("MtcZalvoVoKey");
                        System.out.print("JCNotify MtcConf2QueryByIdOkNotification" + jsonstr);
                        JSONObject jsonObject= new JSONObject(jsonstr);
                        queryGoingInfo.conference = jsonObject.getString("conference");
                        queryGoingInfo.memberList = jsonObject.getString("memberList");
                    }
                } else if (TextUtils.equals(name, "MtcConf2QueryByIdDidFailNotification")) {
                    eventType = 37;
                    queryGoingInfo = new QueryGoingInfo();
                    queryGoingInfo.success = false;
                    queryGoingInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2TerminateDidFailNotification")) {
                    eventType = 39;
                    terminateFailInfo = new TerminateFailInfo();
                    // getString returns the value as text whether the key holds a number or a
                    // string, so both forms reach parseInt; a missing key throws a JSONException
                    // and ends parsing.
                    terminateFailInfo.confId = Integer.parseInt(json.getString("MtcConfIdKey"));
                    terminateFailInfo.reason = Integer.parseInt(json.getString("MtcConfReasonKey"));
                } else if (TextUtils.equals(name, "MtcConf2NetworkStatusChangedNotification")) {
                    eventType = 46;
                    networkStatusInfo = new NetworkStatusInfo();
                    networkStatusInfo.list = new ArrayList<>();
                    networkStatusInfo.confId = json.optInt("MtcConfIdKey");
                    networkStatusInfo.number = json.optInt("MtcConfNumberKey");
                    // The status list is required: a missing key throws and ends parsing with
                    // eventType 46 set and an empty list. Each element becomes one
                    // ParticipantNetworkStatus in array order.
                    JSONArray array = json.getJSONArray("MtcConfPartpNetworkStatusListKey");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject jsonItem = array.getJSONObject(i);
                        ParticipantNetworkStatus item = new ParticipantNetworkStatus();
                        item.uri = jsonItem.optString("MtcConfUserUriKey");
                        item.status = jsonItem.optInt("MtcConfNetworkStatusKey");
                        item.upstream = jsonItem.optBoolean("MtcConfIsUpstreamKey");
                        networkStatusInfo.list.add(item);
                    }
                }
            } catch (JSONException e) {
            }
        }

        /**
         * Fills joinOkInfo from a joinOk message with the full set of join keys. It also decides
         * whether the local user already appears in the participant list.
         */
        public final void parseJoinOk(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            eventType = 47;
            joinOkInfo = new ConferenceInfo();
            joinOkInfo.confId = json.optInt("MtcConfIdKey");
            joinOkInfo.number = json.optLong("MtcConfNumberKey");
            joinOkInfo.viewMode = json.optInt("MtcConfViewModeKey");
            joinOkInfo.qualityGrade = json.optInt("MtcConfQualityGradeKey");
            joinOkInfo.videoSquare = json.optBoolean("MtcConfVideoSquareKey");
            joinOkInfo.capacity = json.optInt("MtcConfCapacityKey");
            // The data field keeps its "" default unless the payload has a non-empty value.
            if (!TextUtils.isEmpty(json.optString("MtcConfDataKey"))) {
                joinOkInfo.data = json.optString("MtcConfDataKey");
            }
            joinOkInfo.screenUser = json.optString("MtcConfScreenUserKey");
            if (!TextUtils.isEmpty(joinOkInfo.screenUser)) {
                joinOkInfo.screenUserName = joinOkInfo.screenUser;
                joinOkInfo.screenUri = MtcConf.Mtc_ConfGetProp(joinOkInfo.confId, "ScreenURI");
            }

            // selfPresent becomes true when any participant URI equals the conference DeliveryURI
            // property, and the loop stops at the first match. Example: list [b, a] with
            // DeliveryURI a matches at index 1.
            joinOkInfo.deliveryUri = MtcConf.Mtc_ConfGetProp(joinOkInfo.confId, "DeliveryURI");
            try {
                // A missing or malformed participant list is caught here, so selfPresent stays
                // false and the conference and memberList fields below are still read.
                JSONArray jsonArray = json.getJSONArray("MtcConfPartpLstKey");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String participant = jsonObject.optString("MtcConfUserUriKey");
                    if (TextUtils.equals(joinOkInfo.deliveryUri, participant)) {
                        joinOkInfo.selfPresent = true;
                        break;
                    }
                }
            } catch (JSONException e) {
            }

            // conference and memberList are stored as raw strings; optString returns "" when
            // absent.
            joinOkInfo.conference = json.optString("conference");
            joinOkInfo.memberList = json.optString("memberList");
        }

        /**
         * Stores the expanded member list as raw text with eventType 45. It uses the same
         * memberList field as parseRoleStateChange, so eventType tells the two apart.
         */
        public final void parseMemberExpand(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            eventType = 45;
            memberList = new MemberListInfo();
            memberList.confId = json.optInt("MtcConfIdKey");
            memberList.memberList = json.optString("memberList");
        }

        /**
         * Records a member joining from a message. Here uri holds the raw memberList text, not a
         * single URI, and joined and chairman stay false, unlike the name-based join path.
         */
        public final void parseJoin(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            eventType = 16;
            memberJoinInfo = new MemberJoinInfo();
            memberJoinInfo.confId = json.optInt("MtcConfIdKey");
            memberJoinInfo.uri = json.optString("memberList");
        }

        /**
         * Records a member leaving. The user identity is taken from the first entry of the
         * memberList JSON array.
         */
        public final void parseLeave(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }

            eventType = 17;
            leaveInfo2 = new MemberLeaveInfo();
            leaveInfo2.confId = json.optInt("MtcConfIdKey");
            leaveInfo2.reason = json.optInt("MtcConfReasonKey");

            String memberList = json.optString("memberList");
            try {
                // An empty or malformed memberList, including an absent one that optString turns
                // into "", throws here. The stack trace is printed and userIdentity stays null,
                // while confId and reason keep their values.
                JSONArray memberListArray = new JSONArray(memberList);
                JSONObject jObj = memberListArray.getJSONObject(0);
                String userIdentity = jObj.optString("userIdentity");
                leaveInfo2.userIdentity = userIdentity;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same shape as parseMemberExpand but with eventType 18; the memberList text is not
         * parsed.
         */
        public final void parseRoleStateChange(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            eventType = 18;
            memberList = new MemberListInfo();
            memberList.confId = json.optInt("MtcConfIdKey");
            memberList.memberList = json.optString("memberList");
        }

        /**
         * Result slots for the constructor: only the one matching the parsed name or messageType
         * is assigned, and the rest stay null.
         */
        public ConferenceInfo joinOkInfo;
        public JoinFailInfo joinFailInfo;
        public ConferenceLeaveInfo leaveInfo;
        public ReserveResultInfo reserveResult;
        public CancelReserveInfo cancelReserveInfo;
        public CancelReserveFailInfo cancelReserveFailInfo;
        public EditReserveInfo editReserveInfo;
        public RefreshInfo refreshInfo;
        public PropertyChangedInfo propertyChangedInfo;
        /**
         * A plain int, so it reads 0 instead of null when the failure branch did not run.
         */
        public int validChatReason;
        public ChatDataInfo chatDataInfo;
        public VolumeInfo volumeInfo;
        public ChangeRoleFailInfo changeRoleFailInfo;
        public QueryInfo queryInfo;
        public QueryReservedInfo queryReservedInfo;
        public QueryGoingInfo queryGoingInfo;
        public TerminateFailInfo terminateFailInfo;
        public MemberJoinInfo memberJoinInfo;
        public MemberLeaveInfo leaveInfo2;
        public MemberListInfo memberList;
        public MemberUpdateInfo updateMemberInfo;
        public InviteInfo inviteInfo;
        public UnknownConfEvent unknownEvent;
        public ReserveStartInfo reserveStartInfo;
        public NetworkStatusInfo networkStatusInfo;

        /**
         * data and screenUserName start as "" so callers get a non-null string when the payload
         * omits them. screenUri and deliveryUri stay null unless they are looked up.
         */
        public static class ConferenceInfo {
            public int confId;
            public long number;
            public String data = "";
            public String screenUser;
            public String screenUserName = "";
            public String screenUri;
            public String deliveryUri;
            public int viewMode;
            public int qualityGrade;
            public boolean videoSquare;
            public boolean selfPresent;
            public String conference;
            public String memberList;
            public int capacity;
        }

        public static class JoinFailInfo {
            public int confId;
            public long number;
            public int event;
            public int reason;
            public String detailReason;
        }

        public static class ConferenceLeaveInfo {
            public int confId;
            public long number;
            public int event;
            public int reason;
        }

        public static class VolumeInfo {
            public int confId;
            public long number;
            /**
             * A raw Map from participant URI string to Integer volume.
             */
            public Map volumeMap;
        }

        public static class ChangeRoleFailInfo {
            public String detailReason;
        }

        public static class ReserveResultInfo {
            public boolean success;
            public int reason;
            public String confId;
            public String uuid;
            public String detailReason;
        }

        public static class CancelReserveInfo {
            public long number;
        }

        public static class CancelReserveFailInfo {
            public int reason;
        }

        public static class EditReserveInfo {
            public long number;
            public String uuid;
        }

        /**
         * The lists start empty and non-null, so a refresh without a list key still gives empty
         * lists.
         */
        public static class RefreshInfo {
            public long updateTime;
            public List list = new ArrayList();
            public List updatedList = new ArrayList();
            public List removedList = new ArrayList();
        }

        public static class PropertyChangedInfo {
            public int confId;
            public long number;
            public String title;
            public String screenUser;
            public String screenUserName = "";
            public String screenUri;
            public String data;
        }

        public static class ChatDataInfo {
            public int confId;
            public String userUri;
            public String type;
            public String content;
        }

        public static class QueryInfo {
            public String list;
            public String count;
        }

        public static class QueryReservedInfo {
            public String detail;
        }

        /**
         * Shared by four query results; reason is set only when success is false, and memberList
         * only when the detail object holds both keys.
         */
        public static class QueryGoingInfo {
            public boolean success;
            public String conference;
            public String memberList;
            public int reason;
        }

        public static class TerminateFailInfo {
            public int confId;
            public int reason;
        }

        /**
         * joined is true only on the name-based join path; the message-based path leaves it false.
         */
        public static class MemberJoinInfo {
            public boolean joined;
            public int confId;
            public boolean chairman;
            public String uri;
        }

        public static class MemberLeaveInfo {
            public int confId;
            public String userIdentity;
            public int reason;
        }

        public static class MemberListInfo {
            public int confId;
            public String memberList;
        }

        public static class MemberUpdateInfo {
            public int confId;
            public String memberList;
        }

        public static class InviteInfo {
            public String changeUser;
            public String conference;
            public String memberList;
        }

        public static class ReserveStartInfo {
            public String conference;
        }

        /**
         * Holds the fields of a message whose messageType was not recognized, with conference and
         * memberList null when their keys were absent.
         */
        public static class UnknownConfEvent {
            public int confId;
            public String ackId;
            public String messageType;
            public String changeUser;
            public String conference;
            public String memberList;
        }

        /**
         * list is created only on the network-status path, so it is null for every other event.
         */
        public static class NetworkStatusInfo {
            public int confId;
            public int number;
            public List<ParticipantNetworkStatus> list;
        }

        public static class ParticipantNetworkStatus {
            public String uri;
            public int status;
            public boolean upstream;
        }
    }

    /**
     * Parses a push service notification. type is set from the exact name, and result is filled
     * only for the two update outcomes.
     */
    public static class PushNotification implements MtcPushConstants {
        public int type;

        public PushNotification(String name, String payload) {
            JSONObject json = null;

            // A null payload skips parsing and leaves json null, and the branches below then fall
            // back to "" or 0.
            if (payload != null) {
                try {
                    json = new JSONObject(payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("MtcPushCheckInOkNotification".equals(name)) {
                type = 0;
            } else if ("MtcPushCheckInFailNotification".equals(name)) {
                type = 1;
            } else if ("MtcPushUpdateOkNotification".equals(name)) {
                type = 2;
                result = new PushResult();
                // The stub falls back to "" when there is no parsed payload; optString also gives
                // "" when the key is absent.
                String stub = json != null ? json.optString("MtcPushStubKey") : "";
                result.stub = stub;
            } else if ("MtcPushUpdateFailNotification".equals(name)) {
                type = 3;
                result = new PushResult();
                // The reason falls back to 0 when there is no parsed payload.
                int reason = json != null ? json.optInt("MtcPushReasonKey") : 0;
                result.reason = reason;
            } else if ("MtcPushCheckOutOkNotification".equals(name)) {
                type = 4;
            } else if ("MtcPushCheckOutFailNotification".equals(name)) {
                type = 5;
            }
        }

        /**
         * Non-null only for the update success and failure names; a name that matches no branch
         * leaves type 0 and result null.
         */
        public PushResult result;

        public static class PushResult {
            public String stub;
            public int reason;
        }
    }
}
