/*
 * Holds one conference's settings, member list and notices, filled from the server's conference
 * JSON and then kept current by incremental changes. parse or parseJson sets the settings from a
 * JSON object. addMember merges members by uri, and applyChange patches either a conference-wide
 * flag or fields of matching members, chosen by a role-change type code. The members and events
 * lists are raw Lists of MemberInfo and ConfNotice objects that the lookups, merges and cascades
 * share, so members are updated in place rather than replaced.
 */
package app.conference2;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceInfo implements MtcConf2Constants {
  public String uuid;
  public String confId;
  public String password;
  public String title;
  public String confExpand;
  public String createUserIdentity;
  public String creatorName;

  public boolean openVideo;
  public boolean locked;
  public boolean allMute;
  /**
   * Defaults to true; parseJson writes it only when isAllVideo is present, so a payload without
   * that key keeps the current value.
   */
  public boolean allVideo = true;
  public boolean allowMemberUnmute;
  /**
   * Defaults to true and, like allVideo, is overwritten only when the payload carries
   * isAllowMemberOpenVideo.
   */
  public boolean allowMemberOpenVideo = true;
  public boolean muteOnJoin;
  public boolean joinCloseVideo;
  /**
   * Defaults to true and is overwritten only when the payload carries
   * isJoinConferenceBeforeChairman.
   */
  public boolean joinBeforeChairman = true;
  public boolean chairmanVideoOpened;
  public int type;
  public MemberInfo chairman;

  public long startTime;
  public long createTime;
  public long endTime;
  public int keepDuration;
  /**
   * Stays 0 until a payload carries maxsender, because parseJson reads it only under a has check.
   */
  public int maxSender;

  public int priority;
  public int retryCount = 0;
  public boolean autoMute = true;
  public boolean autoStart;

  public boolean recording;
  /**
   * Holds MemberInfo objects. findMember, addMember and applyChange cast each element to
   * MemberInfo, so any other element type makes those loops throw ClassCastException.
   */
  public List members = new ArrayList();
  public String extraA = "";
  public String extraB = "";
  public boolean dirty = false;
  public int sortOrder = 0;
  public int mediaState = 0;

  public int chatPermissionType = 0;

	public String nickname;
	public String location;
  public String pin;

	public boolean allowScreenShare;
	public boolean allowRecord;
	public boolean allowChat;
	public boolean allowHandsUp;

  public String lastError = "";
  /**
   * Holds ConfNotice objects; findEvent casts each element to ConfNotice.
   */
  public List events = new ArrayList();

  /** The local media switches, as last set. */
  public boolean audioEnabled;
  public boolean videoEnabled;
  public boolean volumeNotify;
  /** Record and CDN parameters of the start; notifyConferenceStatus turns them into startFlag and lockFlag. */
  public String startType;
  public String lockState;
  public int startFlag;
  public int lockFlag;
  /** Host, screen sharer and the share's extra data, as the join and property notifications report them. */
  public String hostId;
  public String screenUserId;
  public String screenShareExtra;
  /** The conference's delivery URI from the join. */
  public String propInfo;
  /** The conference's more info (confMoreInfo) as its start sent it. */
  public String moreInfo;

  public ConferenceInfo() {
  }

  public ConferenceInfo(int type) {
    this.type = type;
  }

  /**
   * Null or blank text yields null. Text that is not a JSON object still yields an instance,
   * because parseJson catches the error and leaves every field at its default.
   */
  public static ConferenceInfo parse(String infoJson) {
    if (infoJson == null || infoJson.trim().isEmpty()) {
      return null;
    }
    ConferenceInfo info = new ConferenceInfo();
    info.parseJson(infoJson);
    return info;
  }

  public void addEvent(ConfNotice event) {
    if (event == null) {
      return;
    }
    events.add(event);
  }

  /**
   * A member whose uri matches an existing entry is copied into that entry with copyFrom, so the
   * list keeps one object per uri and references already handed out stay current. A member with a
   * null or empty uri never matches, because findMember returns null for it, so each such member
   * is appended as a new entry.
   */
  public void addMember(MemberInfo member) {
    if (member == null) {
      return;
    }
    MemberInfo existing = findMember(member.uri);
    if (existing != null) {
      existing.copyFrom(member);
    } else {
      members.add(member);
    }
  }

  public boolean isAllMute() {
    return allMute;
  }

  public boolean isJoinBeforeChairman() {
    return joinBeforeChairman;
  }

  public int getType() {
    return type;
  }

  // ConfManager's names: the chairman's uid and a member by uri.

  public String getChairmanUid() {
    // Null until a chairman member has been set.
    return chairman != null ? chairman.getUid() : null;
  }

  public MemberInfo getMember(String uri) {
    return findMember(uri);
  }

  /** The session is the conference id; empty until the server gives one. */
  public String getSessionId() {
    return confId;
  }

  public String getConfId() {
    return confId;
  }

  /** The conference number, as ConfManager reads it. */
  public String getNumber() {
    return confId;
  }

  /** The session's uri and the room's uri are its number; ConfInfo keeps it as the number. */
  public String getSessionUri() {
    return confId;
  }

  public String getConfUri() {
    return confId;
  }

  /** The room id is the conference's uuid. */
  public String getRoomId() {
    return uuid;
  }

  /** The key that joins the room is its password. */
  public String getConfKey() {
    return password;
  }

  /** An unlocked room is open to join. */
  public boolean isOpen() {
    return !locked;
  }

  /** Self's uid in this room; null before self is known. */
  public String getUid() {
    MemberInfo self = getSelf();
    return self != null ? self.getUid() : null;
  }

  public String getNickname() {
    return nickname;
  }

  /** A reserved (scheduled) conference is known by its uuid; empty for an instant one. */
  public String getScheduledConfId() {
    return uuid;
  }

  /** The host's uid. */
  public String getHost() {
    return hostId;
  }

  /**
   * The group of a group conference: ConfManager starts one with MtcConfGroupIdKey in its more
   * info (ConfMoreInfo, sent as confMoreInfo). Empty for any other conference.
   */
  public String getGroupUid() {
    // A missing, empty or malformed moreInfo gives the empty string, and so does an object without
    // the key, because optString returns an empty string for a missing key.
    if (TextUtils.isEmpty(moreInfo)) {
      return "";
    }
    try {
      return new JSONObject(moreInfo).optString("MtcConfGroupIdKey");
    } catch (JSONException e) {
      return "";
    }
  }

  public ConfNotice findEvent(int type) {
    // A linear scan that returns the first notice with a matching code, or null. Later notices
    // with the same code are never returned here.
    for (int i = 0; i < events.size(); i ++) {
      if (((ConfNotice) events.get(i)).getCode() == type) {
        return (ConfNotice) events.get(i);
      }
    }
    return null;
  }

  public long getCreateTime() {
    return this.createTime;
  }

  public String getCreateUserIdentity() {
    return this.createUserIdentity;
  }

  public String getCreatorName() {
    return this.creatorName;
  }

  public String getConfExpand() {
    return confExpand;
  }

  public boolean isLocked() {
    return locked;
  }

  public MemberInfo findMember(String uri) {
    // Matches on getUserIdentity(), which returns the member's uri field. A null or empty key
    // returns null at once, so members without a uri can't be found here.
    if (TextUtils.isEmpty(uri)) {
      return null;
    }
    for (MemberInfo member : (List<MemberInfo>) members) {
      if (TextUtils.equals(member.getUserIdentity(), uri)) {
        return member;
      }
    }
    return null;
  }

  /**
   * Compares the userIdentity field instead of uri and has no empty-key check, so a null argument
   * matches the first member whose userIdentity is null. Members built by parseList or
   * MemberInfo(String) hold the same value in both fields.
   */
  public MemberInfo findMemberByUri(String uri) {
    for (MemberInfo member : (List<MemberInfo>) members) {
      if (TextUtils.equals(member.userIdentity, uri)) {
        return member;
      }
    }
    return null;
  }

  /**
   * Returns the live list, so callers that add or remove entries change this conference's members
   * directly.
   */
  public List<MemberInfo> getMembers() {
    return members;
  }

  public String getExtraA() {
    return extraA;
  }

  public String getExtraB() {
    return extraB;
  }

  public MemberInfo getChairman() {
    return chairman;
  }

  /** The local member: ConferenceImpl keeps it in chairman once the join lists it. */
  public MemberInfo getSelf() {
    return chairman;
  }

  public long getStartTime() {
    return startTime;
  }

  public String getTitle() {
    return title;
  }

  public String getUuid() {
    return uuid;
  }

  public boolean isOpenVideo() {
    return openVideo;
  }

  public void removeEvent(ConfNotice event) {
    if (event == null) {
      return;
    }
    if (events.contains(event)) {
      // List.remove(Object) drops only the first equal element, so a notice that was added twice
      // leaves one copy behind.
      events.remove(event);
    }
  }

  /**
   * Keys read with a plain opt call are overwritten on every parse: a missing string key becomes
   * the empty string and a missing number key becomes 0 or false. Keys guarded by has keep their
   * previous value when absent, which is why the field defaults survive a partial payload. Only
   * the constructor can throw JSONException here, so malformed text changes no field.
   */
  public void parseJson(String infoJson) {
    try {
      JSONObject json = new JSONObject(infoJson);
      uuid = json.optString("confUuid");
      confId = json.optString("confId");
      password = json.optString("password");
      title = json.optString("title");
      confExpand = json.optString("confExpand");
      moreInfo = json.optString("confMoreInfo");
      createUserIdentity = json.optString("createUserIdentity");
      creatorName = json.optString("creatorName","");
      // Each of these flags is true only for the integer 1; 0, 2 or a missing key all give false.
      openVideo = json.optInt("isConfOpenVideo") == 1;
      locked = json.optInt("isConfLock") == 1;
      allMute = json.optInt("isAllMute") == 1;
      createTime = json.optLong("createTime");
      startTime = json.optLong("startTime");
      endTime = json.optLong("endTime");
      keepDuration = json.optInt("keepDuration");

      // optInt reads both 8 and "8", and "8.0" as 8. Text that is not a number keeps the current
      // value.
      if (json.has("maxsender")) {
        maxSender = json.optInt("maxsender", maxSender);
      }
      if (json.has("isJoinConferenceBeforeChairman")) {
        joinBeforeChairman = json.optInt("isJoinConferenceBeforeChairman") == 1;
      }
      if (json.has("isOpenedChairmanVideo")) {
        chairmanVideoOpened = json.optInt("isOpenedChairmanVideo") == 1;
      }
      if (json.has("isAllVideo")) {
        allVideo = json.optInt("isAllVideo") == 1;
      }
      if (json.has("isJoinCloseVideo")) {
        joinCloseVideo = json.optInt("isJoinCloseVideo") == 1;
      }
      if (json.has("isAllowMemberOpenVideo")) {
        allowMemberOpenVideo = json.optInt("isAllowMemberOpenVideo") == 1;
      }


      chatPermissionType = json.optInt("chatPermissionType");

      allowMemberUnmute = json.optInt("isAllowMemberUnMute") == 1;
      muteOnJoin = json.optInt("isMuteJoin") == 1;

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Dispatches on the change's type code. Some codes copy one conference-wide value from
   * roleChange.user, and others copy one field onto each listed member that is found by uri. A
   * code not named in the switch changes nothing.
   */
  public void applyChange(ConfRoleChange roleChange) {
    switch (roleChange.type) {
      case 1:
        locked = roleChange.user.locked;
        break;
      case 2:
        // A member change without a member list returns at once. Listed members that this
        // conference doesn't hold are skipped, so a change never adds members.
        if (roleChange.members == null) {
          return;
        }
        for (MemberInfo member : (List<MemberInfo>) roleChange.members) {
          MemberInfo existing = findMember(member.uri);
          if (existing != null) {
            existing.isMuted = member.isMuted;
          }
        }
        break;
      case 3:
        // Cascades the all-mute value onto every member except chairmen. With allMute true, a
        // plain member's isMuted becomes true, while a member with isChairman set keeps its own
        // value.
        allMute = roleChange.user.allMute;
        for (MemberInfo member : (List<MemberInfo>) members) {
          if (!member.isChairman) {
            member.isMuted = roleChange.user.allMute;
          }
        }
        break;
      case 4:
        if (roleChange.members == null) {
          return;
        }
        for (MemberInfo member : (List<MemberInfo>) roleChange.members) {
          MemberInfo existing = findMember(member.uri);
          if (existing != null) {
            existing.isChairman = member.isChairman;
          }
        }
        break;
      case 14:
        if (roleChange.members == null) {
          return;
        }
        for (MemberInfo member : (List<MemberInfo>) roleChange.members) {
          MemberInfo existing = findMember(member.uri);
          if (existing != null) {
            existing.memberName = member.memberName;
          }
        }
        break;
      case 12:
        if (roleChange.members == null) {
          return;
        }
        for (MemberInfo member : (List<MemberInfo>) roleChange.members) {
          MemberInfo existing = findMember(member.uri);
          if (existing != null) {
            existing.handsUp = member.handsUp;
          }
        }
        break;
      case 24:
        title = roleChange.user.title;
        break;
      case 22:
        if (roleChange.members == null) {
          return;
        }
        for (MemberInfo member : (List<MemberInfo>) roleChange.members) {
          MemberInfo existing = findMember(member.uri);
          if (existing != null) {
            existing.memberVideo = member.memberVideo;
          }
        }
        break;
      case 10:
        keepDuration = roleChange.user.keepDuration;
        break;
      case 11:
        if (roleChange.members == null) {
          return;
        }
        for (MemberInfo member : (List<MemberInfo>) roleChange.members) {
          MemberInfo existing = findMember(member.uri);
          if (existing != null) {
            existing.focus = member.focus;
          }
        }
        break;
      case 23:
        // Cascades allVideo onto memberVideo of every non-chairman member, in the same way that
        // code 3 cascades mute.
        allVideo = roleChange.user.allVideo;
        for (MemberInfo member : (List<MemberInfo>) members) {
          if (!member.isChairman) {
            member.memberVideo = roleChange.user.allVideo;
          }
        }
        break;
      case 18:
        allowMemberUnmute = roleChange.user.allowMemberUnmute;
        break;
      case 19:
        muteOnJoin = roleChange.user.muteOnJoin;
        break;
      case 20:
        allowMemberOpenVideo = roleChange.user.allowMemberOpenVideo;
        break;
      case 21:
        joinCloseVideo = roleChange.user.joinCloseVideo;
        break;
      case 17:
        chatPermissionType = roleChange.user.chatPermissionType;
        break;
    }
  }
}
