/*
 * Converts a conference summary to and from the server's JSON. parse reads the settings and a
 * member list into public fields, with each member becoming a MemberEntry. toJson builds a JSON
 * body from those fields. Flags travel as the integers 1 and 0. The two directions are not
 * symmetric: toJson writes keys that parse does not read, and it skips fields that parse fills.
 */
package app.conference2;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceSummary {
  public boolean chairmanVideo;
  public boolean memberVideo;
  public boolean joinBeforeChairman;
  public boolean allMute;
  public boolean allVideo = true;
  public String password;
  public String createUserIdentity;
  public String creatorName;
  public List memberList = new ArrayList();
  public long startTime;
  public int keepDuration;
  public int modifiedTime;
  public int confStatus;
  public String title;
  public int mediaType;
  public String confUuid;
  public String confId;
  public int memberCount;

  /**
   * Returns null for empty input or for malformed JSON, including a malformed member element,
   * since any JSONException abandons the whole summary.
   */
  public static ConferenceSummary parse(String summary) {
    if (TextUtils.isEmpty(summary)) {
      return null;
    }
    try {
      JSONObject json = new JSONObject(summary);
      ConferenceSummary conference = new ConferenceSummary();
      conference.chairmanVideo = json.optInt("isOpenedChairmanVideo") == 1;
      conference.memberVideo = json.optInt("isOpenedMemberVideo") == 1;
      conference.joinBeforeChairman = json.optInt("isJoinConferenceBeforeChairman") == 1;
      // Unlike the other flags, an absent isAllMute reads as false and an absent isAllVideo reads
      // as true, matching the field defaults.
      conference.allMute = json.optInt("isAllMute", 0) == 1;
      conference.allVideo = json.optInt("isAllVideo", 1) == 1;
      conference.password = json.optString("password", "");
      conference.createUserIdentity = json.optString("createUserIdentity");
        conference.creatorName = json.optString("creatorName","");
      // memberList is read as a string and then parsed again, so it works whether the value is a
      // JSON array or that array's JSON text.
      String memberList = json.optString("memberList");
      if (!TextUtils.isEmpty(memberList)) {
        JSONArray memberArray = new JSONArray(memberList);
        for (int i = 0; i < memberArray.length(); i++) {
          JSONObject member = memberArray.getJSONObject(i);
          ConferenceSummary.MemberEntry entry = new MemberEntry();
          entry.userIdentity = member.optString("userIdentity");
          entry.memberName = member.optString("memberName", "");
          entry.memberExpand = member.optString("memberExpand", "");
          entry.chairman = member.optInt("isChairman") == 1;
          conference.memberList.add(entry);
            // Fills creatorName from the first member whose identity equals createUserIdentity,
            // and only when the JSON gave no creator name; once it is set, later members do not
            // replace it.
            if (TextUtils.isEmpty(conference.creatorName) && TextUtils.equals(conference.createUserIdentity, entry.userIdentity)) {
                conference.creatorName = entry.memberName;
            }
        }
      }
      conference.startTime = json.optLong("startTime");
      conference.keepDuration = json.optInt("keepDuration");
      conference.title = json.optString("title");
      conference.mediaType = json.optInt("mediaType");
      conference.modifiedTime = json.optInt("modifiedTime");
      conference.confStatus = json.optInt("confStatus");
      conference.confUuid = json.optString("confUuid");
      conference.confId = json.optString("confId");
      conference.memberCount = json.optInt("memberCount");
      return conference;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the empty string if building the JSON fails.
   */
  public String toJson() {
    try {
      JSONObject json = new JSONObject();
      json.put("isOpenedChairmanVideo", this.chairmanVideo ? 1 : 0);
      json.put("isOpenedMemberVideo", this.memberVideo ? 1 : 0);
      json.put("isJoinConferenceBeforeChairman", this.joinBeforeChairman ? 1 : 0);
      json.put("isAllVideo", this.allVideo ? 1 : 0);
      json.put("isAllMute", this.allMute ? 1 : 0);
      // The conference id goes out under the key ownerConfId, and "0" is sent when the id is null
      // or empty.
      json.put("ownerConfId", !TextUtils.isEmpty(this.confId) ? this.confId : "0");
      json.put("title", this.title);
      json.put("password", this.password);
      // Ignores the createUserIdentity field: the value is the local uid when
      // MtcConfDb.Mtc_ConfDbGetUseUid() returns true, and the local uri otherwise.
      json.put("createUserIdentity", MtcConfDb.Mtc_ConfDbGetUseUid() ? MtcUe.Mtc_UeGetUid() : MtcUe.Mtc_UeGetUri());
      json.put("memberCount", this.memberCount);
      // The memberList key is left out entirely when there are no entries.
      if (memberList.size() > 0) {
        JSONArray array = new JSONArray();
        for (MemberEntry entry : (List<MemberEntry>) memberList) {
          JSONObject member = new JSONObject();
          String identity = entry.userIdentity;
          // Entries with uriType 1 have their identity passed through MtcUser.Mtc_UserFormUri
          // before sending. parse never sets uriType, so parsed entries go out unchanged.
          if (entry.uriType == 1) {
            identity = MtcUser.Mtc_UserFormUri(2L, identity);
          }
          member.put("userIdentity", identity);
          member.put("memberName", entry.memberName);
          member.put("memberExpand", entry.memberExpand);
          member.put("isChairman", entry.chairman ? 1 : 0);
          array.put(member);
        }
        json.put("memberList", array);
      }
      // startTime is sent as a decimal string, which parse reads back through optLong.
      json.put("startTime", String.valueOf(this.startTime));
      json.put("keepDuration", this.keepDuration);
      json.put("mediaType", this.mediaType);
      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }

  public static class MemberEntry {
    public String userIdentity;
    public String memberName;
    public String memberExpand;
    public int uriType;
    public boolean chairman;
  }
}
