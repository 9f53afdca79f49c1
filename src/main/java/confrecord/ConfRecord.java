package confrecord;

import app.conf2.DiscoverConfLog;

import io.realm.RealmObject;

/**
 * A one-to-one conference as its call log carries it (JSON in the log's extra) and as it is stored:
 * the peer, the number, who sent the invite, the invite message, and the status (10 once it has
 * ended).
 */
public class ConfRecord extends RealmObject {

    private String uid;
    private String confNumber;
    private String senderUid;
    private String senderName;
    private String groupName;
    private int msgId;
    private String msgImdnId;
    private int status;

    /** The uid of a conference joined by its room: its conf log id built on the room id. */
    public static String uidFromRoom(String number, String roomId) {
        return DiscoverConfLog.buildLogIdWithNumber(roomId, number);
    }

    /** The uid of a group's conference: its conf log id built on the group uid. */
    public static String uidFromGroup(String number, String groupUid) {
        return DiscoverConfLog.buildLogIdWithNumber(groupUid, number);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getMsgImdnId() {
        return msgImdnId;
    }

    public void setMsgImdnId(String msgImdnId) {
        this.msgImdnId = msgImdnId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
