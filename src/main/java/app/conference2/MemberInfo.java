/*
 * Models one conference participant: identity fields, role and state bits parsed from the server's
 * member JSON, plus a running volume baseline that decides whether the member is speaking.
 * parseList builds members from a JSON array, copyFrom moves a fresh copy's fields onto an
 * existing entry, and diffFrom compares state bits with another copy. Equality and hashing use
 * only the uri field, so lists and sets treat two objects with the same uri as one member.
 * updateVolume drives silentCount, which isSpeaking and updateSpeaking read.
 */
package app.conference2;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfo implements Cloneable, MtcConf2Constants {

  public String userIdentity;
  public String uri;
  public String memberName;
  public String memberExpand;
  public String identity;
  public boolean isChairman;
  public boolean isMuted;
  public boolean isJoined;
  public int role;
  public int state;
  public boolean mediaCapVideo;
  public boolean mediaCapAudio;
  public boolean mediaQuality;
  public boolean pinned;
  public boolean memberVideo;
  public boolean focus;
  public boolean handsUp;
  public int memberRole;
	public int memberRoleFlags;
  public boolean enabled = true;

  public int sampleCount = 3;
  /**
   * A value of -1 means no baseline yet. volumeMax starts at 100, and silentCount is the number of
   * remaining updates that still count as speaking.
   */
  public double volumeEstimate = -1.0;
  public int silentCount = 0;
  public int volumeMax = 100;
  public int volume = 0;
  /** Set by the member's own joined notification (stateReady) and by its info message (infoReady). */
  public boolean stateReady;
  public boolean infoReady;
  public boolean hidden;

  public String getName() {
    return this.memberName;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final MemberInfo other = (MemberInfo) obj;
    if (other.getUserIdentity() == null) {
      return false;
    }
    if (this.uri.equals(other.uri)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.uri == null ? 0 : this.uri.hashCode();
  }

  /**
   * Returns identity, while getUserIdentity returns uri and getUid returns userIdentity.
   */
  public String getUri() {
    return this.identity;
  }

  public int getRole() {
    return this.role;
  }

  public int getMemberRole() {
    return this.memberRole;
  }

  public boolean hasMediaQuality() {
    return ((this.role & 0x700) != 0);
  }

  public boolean isRaisedHand() {
    return this.handsUp;
  }

  public String getUserIdentity() {
    return this.uri;
  }

  public boolean isJoined() {
    return isJoined;
  }

  public final boolean isFocus() {
    // Reads bit 8 of state, which is separate from the focus field that parseList sets from
    // isFocus and applyChange updates.
    return (this.state & 8) > 0;
  }

  public boolean allowVideo() {
    return this.mediaCapVideo;
  }

  public boolean isMuted() {
    return this.isMuted;
  }

  /**
   * Reads bit 2 of state. The other state bits read here are 1 for audio muted, 4 for hands up and
   * 8 for focus.
   */
  public final boolean isVideoMuted() {
    return (this.state & 2) > 0;
  }

  public boolean isChairman() {
    return this.isChairman;
  }

  /** Whether this member may run the conference: the chairman. */
  public boolean isAdmin() {
    return this.isChairman;
  }

  /** Identities are uids (MtcConfDbSetUseUid), so the uid is the user identity. */
  public String getUid() {
    return userIdentity;
  }

  public String getDisplayName() {
    return memberName;
  }

  public boolean isOwner() {
    return isChairman;
  }

  /** Mic and video follow the state bits that diffFrom compares. */
  public boolean isMicOn() {
    return !isAudioMuted();
  }

  public boolean isVideoOn() {
    return !isVideoMuted();
  }

  // ConfParticipant's and ConfManager's names for mic and video.

  public boolean isAudio() {
    return isMicOn();
  }

  public boolean isAudioOn() {
    return isMicOn();
  }

  public boolean isVideo() {
    return isVideoOn();
  }

  public boolean isSpeaking() {
    return silentCount > 0;
  }

  public int getStatus() {
    return state;
  }

  /** Screen-share access as the conference grants it; ConfInfo copies it to its participants. */
  public boolean scAccessOn;

  public boolean isScAccessOn() {
    return scAccessOn;
  }

  /** Members that the server lists but the app does not show. */
  public boolean isHidden() {
    return hidden;
  }

  public static class ChangeFlags {
    public boolean changedRaisedHand;
    public boolean changedUri;
    public boolean videoChanged;
    public boolean changedVideo;
    public boolean changedAudio;
    public boolean micChanged;
    public boolean changedFocus;
    public boolean expandChanged;
    public boolean volumeChanged;
    public boolean networkChanged;
    public boolean scAccessChanged;
    public boolean roleChanged;
  }

  /**
   * Only the four state-bit comparisons set flags (videoChanged, changedFocus, changedRaisedHand,
   * micChanged), and every other flag stays false. Nothing is compared unless this uri ends with
   * the other's uri, which equal uris satisfy. For example, state 1 here and 3 there differ only
   * in bit 2, so only videoChanged is set.
   */
  public ChangeFlags diffFrom(MemberInfo other) {
    ChangeFlags diff = new ChangeFlags();
    if (this.uri.endsWith(other.getUserIdentity())) {
      if (isVideoMuted() != other.isVideoMuted()) {
        diff.videoChanged = true;
      }
      if (isFocus() != other.isFocus()) {
        diff.changedFocus = true;
      }
      if (isHandsUp() != other.isHandsUp()) {
        diff.changedRaisedHand = true;
      }
      if (isAudioMuted() != other.isAudioMuted()) {
        diff.micChanged = true;
      }
    }
    return diff;
  }

  public MemberInfo() {}

  public MemberInfo(String user) {
    userIdentity = user;
    uri = user;
    identity = user;
  }

  /**
   * Empty text gives null, and so does any JSON error, so one bad entry drops the whole list.
   * userIdentity, uri and identity all receive the same userIdentity value.
   */
  public static List parseList(String members) {
    if (TextUtils.isEmpty(members)) {
      return null;
    }
    try {
      JSONArray array = new JSONArray(members);
      List list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        JSONObject member = array.getJSONObject(i);
        MemberInfo info = new MemberInfo();
        info.userIdentity = member.optString("userIdentity");
        info.uri = info.userIdentity;
        info.memberName = member.optString("memberName");

        info.memberExpand = member.optString("memberExpand");
        info.identity = member.optString("userIdentity");
        info.isJoined = member.optInt("isJoined") == 1;
        info.isChairman = member.optInt("isChairman") == 1;
        info.isMuted = member.optInt("isMemberMute") == 1;
        info.memberVideo = member.optInt("isMemberVideo") == 1;
        info.focus = member.optInt("isFocus") == 1;
        info.handsUp = member.optInt("isHandsUp") == 1;
        info.role = member.optInt("role");
        info.state = member.optInt("state");
        // These two are taken from state bits 8 and 4 that were just read, not from keys of their
        // own.
        info.mediaCapVideo = info.isFocus();
        info.mediaCapAudio = info.isHandsUp();

        info.memberRole = member.optInt("memberRole");
        info.hidden = member.optInt("isHidden") == 1;

        list.add(info);
      }
      return list;
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Leaves uri, userIdentity, the volume-tracking fields, hidden and the readiness flags of this
   * entry unchanged, so the merged entry keeps its lookup key and speaking state.
   */
  public void copyFrom(MemberInfo info) {
    this.memberName = info.memberName;
    this.memberExpand = info.memberExpand;
    this.identity = info.identity;
    this.isChairman = info.isChairman;
    this.isMuted = info.isMuted;
    this.isJoined = info.isJoined;
    this.role = info.role;
    this.state = info.state;
    this.mediaCapVideo = info.mediaCapVideo;
    this.mediaCapAudio = info.mediaCapAudio;
    this.memberVideo = info.memberVideo;
    this.focus = info.focus;
    this.handsUp = info.handsUp;
    this.memberRole = info.getMemberRole();
  }

  //音量分档：0为0档，1为1档，2-30为2档，31-60为3档，其余为4档
  public int volumeLevel(int vol) {
    if (vol == 0) {
      return 0;
    } else if (vol == 1) {
      return 1;
    } else if (vol <= 1 || vol > 30) {
      if (vol <= 30 || vol > 60) {
        return 4;
      }
      return 3;
    } else {
      return 2;
    }
  }

  /**
   * Smooths the level as ceil(0.7 × old + 0.3 × new), so an old level of 20 and an input of 50
   * give 14 + 15 = 29. A smoothed level above 1.5 times the baseline and more than 10 over it sets
   * silentCount to 5. With a baseline of 20, a level of 35 qualifies. The member then counts as
   * speaking until five later updates pass without such a rise.
   */
  public void updateVolume(int vol) {
    if (isEnabled() && !isMuted()) {
      if (volume == 0) {
        volume = vol;
      } else {
        volume = (int) Math.ceil(volume * 0.7 + vol * 0.3);
      }
      if (volumeEstimate < 0) {
        if (vol != 0) {
          volumeEstimate = vol;
        }
      } else {
        if (volume > volumeEstimate * 1.5 && volume - volumeEstimate > 10) {
          silentCount = 5;
        } else if (silentCount > 0) {
          silentCount--;
        }
        if (vol != 0) {
          // Spike samples don't move the baseline. volumeMax holds the lowest non-spike sample so
          // far, starting from 100. A lower sample resets both volumeMax and the baseline to it,
          // and any other sample moves the baseline 5% toward itself.
          if (!(vol > volumeEstimate * 1.5 && vol - volumeEstimate > 10)) {
            if (vol < volumeMax) {
              volumeMax = vol;
              volumeEstimate = vol;
            } else {
              volumeEstimate = volumeEstimate * 0.95 + vol * 0.05;
            }
          }
        }
      }
      // The clamp to 15..40 also runs on the first call, so a first sample of 0 still leaves a
      // baseline of 15, and the -1 branch is not taken again until a reset.
      if (volumeEstimate > 40) {
        volumeEstimate = 40;
      }
      if (volumeEstimate < 15) {
        volumeEstimate = 15;
      }
    } else {
      // A muted or disabled member has all tracking reset to its starting values, so a new
      // baseline is built after unmuting.
      volume = 0;
      volumeEstimate = -1.0;
      silentCount = 0;
      volumeMax = 100;
    }
  }

  public int getVolumeLevel() {
    return volumeLevel(volume);
  }

  public boolean updateSpeaking() {
    // Applies the same reset as updateVolume for a muted or disabled member; otherwise it reports
    // whether the countdown is still running.
    if (!isEnabled() || isMuted()) {
      volume = 0;
      volumeEstimate = -1.0;
      silentCount = 0;
      volumeMax = 100;
      return false;
    }
    return silentCount > 0;
  }

  public int getVolume() {
    return this.volume;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public final boolean isAudioMuted() {
    return (this.state & 1) > 0;
  }

  public final boolean isHandsUp() {
    return (this.state & 4) > 0;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return (MemberInfo)super.clone();
  }
}
