/*
 * Models one row of the conversations list as a Realm object that can link to a call log, a call
 * conversation, a server friend or a server group. Every stored field is read and written through
 * realmGet$ and realmSet$ accessors. On a managed instance, Realm's generated proxy overrides
 * these to use the database; on an unmanaged one they touch the fields directly. Plain getters and
 * setters wrap the accessors, and a second set exposes the renamed fields under their stored
 * column names. getItemType makes the list adapter treat every row as a single view type.
 */
package app.calllog2;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmField;
import io.realm.app_calllog2_ConversationRealmProxyInterface;

public class Conversation extends RealmObject implements MultiItemEntity, app_calllog2_ConversationRealmProxyInterface {
    /**
     * Stored as column "uri". getUri and setUri reach it under that name, and getKey returns the
     * same value.
     */
    @RealmField("uri")
    public String key;

    public String name;

    public String content;

    public String draft;

    public String type;

    public String uid;

    /**
     * Stored as column "callConversation". getPerson and getCallConversation both return it.
     */
    @RealmField("callConversation")
    public CallConversation person;

    public CallLog callLog;

    /**
     * Stored as column "serverFriend". getFriend and getServerFriend both return it.
     */
    @RealmField("serverFriend")
    public ServerFriend friend;

    /**
     * Stored as column "serverGroup". getGroup and getServerGroup both return it.
     */
    @RealmField("serverGroup")
    public ServerGroup group;

    public String subtitle;

    public long timestamp;

    public int unreadCount;

    /**
     * Stored as column "mute". A value of 1 makes both isMuted and isRead true; any other value
     * makes both false.
     */
    @RealmField("mute")
    public int readState;

    public int sendStatus;

    /**
     * Stored as column "sticky". isNotifyStateOn is true only when the value is 1.
     */
    @RealmField("sticky")
    public int notifyState;

    /**
     * Stored as column "hidden". isPinned and setPinned read and write it.
     */
    @RealmField("hidden")
    public boolean pinned;

    /**
     * Stored as column "index". setIndex and getIndex reach it under that name.
     */
    @RealmField("index")
    public int kind;

    public int missedCount;

    /**
     * Stored as column "category". getCategory and setCategory are its stored-name accessors.
     */
    @RealmField("category")
    public String extra;

    /** The avatar of a row that is only shown (an invitation), never stored. */
    @Ignore
    public String avatarUrl;

    /**
     * Name, type, content, subtitle and extra start as empty strings, so an unmanaged row copied
     * into Realm holds "" rather than null in those columns. key, uid, draft and every link start
     * as null.
     */
    public Conversation() {
        realmSet$name("");
        realmSet$type("");
        realmSet$content("");
        realmSet$subtitle("");
        extra = "";
    }

    public String getKey() {
        return realmGet$key();
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getType() {
        return realmGet$type();
    }

    public String getContent() {
        return realmGet$content();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public String getDraft() {
        return realmGet$draft();
    }

    public int getMissedCount() {
        return realmGet$missedCount();
    }

    public int getUnreadCount() {
        return realmGet$unreadCount();
    }

    public int getSendStatus() {
        return realmGet$sendStatus();
    }

    /**
     * Compares against exactly 1, so 0 and any other value both mean not muted.
     */
    public boolean isMuted() {
        return realmGet$readState() == 1;
    }

    /** readState holds the mute flag (a friend's status, a group's "mute"); the notifier and the chats list read it as isRead and isMuted. */
    public boolean isRead() {
        return isMuted();
    }

    public boolean isNotifyStateOn() {
        return realmGet$notifyState() == 1;
    }

    public boolean isPinned() {
        return realmGet$pinned();
    }

    public CallConversation getPerson() {
        return realmGet$person();
    }

    public CallLog getCallLog() {
        return realmGet$callLog();
    }

    public String getExtra() {
        return realmGet$extra();
    }

    public String realmGet$extra() {
        return extra;
    }

    public void realmSet$extra(String extra) {
        this.extra = extra;
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public ServerFriend getFriend() {
        return realmGet$friend();
    }

    public ServerGroup getGroup() {
        return realmGet$group();
    }

    /**
     * These accessors read and write the Java fields directly; only Realm's proxy subclass
     * redirects them to stored columns.
     */
    @Override
    public int realmGet$unreadCount() {
        return unreadCount;
    }

    @Override
    public int realmGet$missedCount() {
        return missedCount;
    }

    @Override
    public int realmGet$readState() {
        return readState;
    }

    @Override
    public int realmGet$notifyState() {
        return notifyState;
    }

    @Override
    public int realmGet$kind() {
        return kind;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public ServerFriend realmGet$friend() {
        return friend;
    }

    @Override
    public ServerGroup realmGet$group() {
        return group;
    }

    @Override
    public String realmGet$draft() {
        return draft;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public CallLog realmGet$callLog() {
        return callLog;
    }

    @Override
    public CallConversation realmGet$person() {
        return person;
    }

    @Override
    public boolean realmGet$pinned() {
        return pinned;
    }

    @Override
    public int realmGet$sendStatus() {
        return sendStatus;
    }

    @Override
    public void realmSet$unreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void realmSet$missedCount(int missedCount) {
        this.missedCount = missedCount;
    }

    @Override
    public void realmSet$readState(int readState) {
        this.readState = readState;
    }

    @Override
    public void realmSet$notifyState(int notifyState) {
        this.notifyState = notifyState;
    }

    @Override
    public void realmSet$person(CallConversation person) {
        this.person = person;
    }

    @Override
    public void realmSet$kind(int kind) {
        this.kind = kind;
    }

    @Override
    public void realmSet$pinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public void realmSet$sendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    @Override
    public void realmSet$group(ServerGroup group) {
        this.group = group;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$friend(ServerFriend friend) {
        this.friend = friend;
    }

    @Override
    public void realmSet$draft(String draft) {
        this.draft = draft;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$callLog(CallLog callLog) {
        this.callLog = callLog;
    }

    /**
     * Always 0, so an adapter built on MultiItemEntity gives every conversation the same layout.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Every setter goes through realmSet$, so on a managed row the write reaches the database and
     * needs an open write transaction.
     */
    public void setType(String p) {
        realmSet$type(p);
    }

    public void setSubtitle(String p) {
        realmSet$subtitle(p);
    }

    public void setUid(String p) {
        realmSet$uid(p);
    }

    public void setUnreadCount(int p) {
        realmSet$unreadCount(p);
    }

    public void setDraft(String p) {
        realmSet$draft(p);
    }

    public void setName(String p) {
        realmSet$name(p);
    }

    public void setFriend(ServerFriend p) {
        realmSet$friend(p);
    }

    public void setGroup(ServerGroup p) {
        realmSet$group(p);
    }

    public void setSendStatus(int p) {
        realmSet$sendStatus(p);
    }

    public void setMissedCount(int p) {
        realmSet$missedCount(p);
    }

    public void setReadState(int p) {
        realmSet$readState(p);
    }

    public void setNotifyState(int p) {
        realmSet$notifyState(p);
    }

    public void setPerson(CallConversation p) {
        realmSet$person(p);
    }

    public void setCallLog(CallLog p) {
        realmSet$callLog(p);
    }

    public void setTimestamp(long p) {
        realmSet$timestamp(p);
    }

    public void setPinned(boolean p) {
        realmSet$pinned(p);
    }

    public void setContent(String p) {
        realmSet$content(p);
    }

    /**
     * Writes kind, the field stored as "index".
     */
    public void setIndex(int p) {
        realmSet$kind(p);
    }

    /**
     * Writes key, the field stored as "uri".
     */
    public void setUri(String p) {
        realmSet$key(p);
    }

    public void setExtra(String p) {
        realmSet$extra(p);
    }

    @Override
    public String toString() {
        // The callLog part uses CallLog's own toString, or prints "null" when no log is linked.
        return "Conversation{" +
                "uid='" + realmGet$uid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", timestamp=" + realmGet$timestamp() +
                ", type='" + realmGet$type() + '\'' +
                ", content='" + realmGet$content() + '\'' +
                ", callLog=" + realmGet$callLog() +
                '}';
    }

    // The stored names (RealmHelper's schema) that the conversation's Kotlin callers use: uri is
    // key, serverFriend is friend, serverGroup is group, callConversation is person, index is kind
    // and category is extra.
    public String getUri() {
        // Same value as getKey; setUri is the matching writer.
        return realmGet$key();
    }

    public ServerFriend getServerFriend() {
        return getFriend();
    }

    public void setServerFriend(ServerFriend friend) {
        setFriend(friend);
    }

    public ServerGroup getServerGroup() {
        return getGroup();
    }

    public void setServerGroup(ServerGroup group) {
        setGroup(group);
    }

    public CallConversation getCallConversation() {
        return getPerson();
    }

    public void setCallConversation(CallConversation conversation) {
        setPerson(conversation);
    }

    /**
     * Reads kind; the setter for this name is setIndex.
     */
    public int getIndex() {
        return realmGet$kind();
    }

    public String getCategory() {
        return getExtra();
    }

    public void setCategory(String category) {
        setExtra(category);
    }

    /**
     * Returns the linked callLog as it is; nothing here checks that it is the newest log.
     */
    public CallLog getLastCallLog() {
        return getCallLog();
    }

    public String getAvatarUrl() {
        // avatarUrl is @Ignore, so it is read directly rather than through realmGet$, and its
        // value lives only on this Java object and is never stored.
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        // Changing it needs no transaction and does not survive reloading the row from Realm.
        this.avatarUrl = avatarUrl;
    }
}
