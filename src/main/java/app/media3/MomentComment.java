/*
 * Holds one comment on a moment as a Realm row: its text, creation time, an integer status and two
 * GroupRelation links, fromUser and toUser. Every public getter and setter goes through the
 * realmGet$/realmSet$ pair for its field, so the same calls work on a plain object and on a
 * Realm-managed proxy that overrides that pair. Two comments count as equal when their commentUuid
 * values match.
 */
package app.media3;

import android.text.TextUtils;

import app.group2.GroupRelation;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_media3_MomentCommentRealmProxyInterface;

/**
 * Realm model for one comment on a moment, with accessors routed through app_media3_MomentCommentRealmProxyInterface like the other
 * moment models. The parent moment is reached through parentRef, not through a stored field.
 */
public class MomentComment extends RealmObject implements app_media3_MomentCommentRealmProxyInterface {

    /**
     * Identity of the comment: equals and hashCode look only at this value, so a managed copy and
     * a detached copy with the same uuid are treated as one comment.
     */
    public String commentUuid;
    public String momentId;
    public long commentId;

    public String commentInfo;
    public long createTime;

    public GroupRelation fromUser;
    public GroupRelation toUser;

    /**
     * Realm stores this field under the column userStatus, so queries on the Realm side use that
     * name, while Java code can read it through either getStatus or getUserStatus.
     */
    @RealmField("userStatus")
    public int status;

    public MomentComment() {
        // Managed proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults are written through realmSet$ rather than the fields so that on a managed proxy
        // they reach the stored row, which is also why the context injection has to run first;
        // until a real id is set, getCommentId returns -1.
        realmSet$commentId(-1L);
        realmSet$status(0);
        // A plain object has no backlinks, so parentRef stays null until Realm manages the object,
        // and getMoment must not be called before then.
        setParentRef(null);
    }

    public String getCommentUuid() {
        return realmGet$commentUuid();
    }

    public void setCommentUuid(String commentUuid) {
        realmSet$commentUuid(commentUuid);
    }

    public String getMomentId() {
        return realmGet$momentId();
    }

    public void setMomentId(String momentId) {
        realmSet$momentId(momentId);
    }

    public long getCommentId() {
        return realmGet$commentId();
    }

    public void setCommentId(long commentId) {
        realmSet$commentId(commentId);
    }

    public String getCommentInfo() {
        return realmGet$commentInfo();
    }

    public void setCommentInfo(String commentInfo) {
        realmSet$commentInfo(commentInfo);
    }

    public long getCreateTime() {
        return realmGet$createTime();
    }

    public void setCreateTime(long createTime) {
        realmSet$createTime(createTime);
    }

    public GroupRelation getFromUser() {
        return realmGet$fromUser();
    }

    public void setFromUser(GroupRelation fromUser) {
        realmSet$fromUser(fromUser);
    }

    public GroupRelation getToUser() {
        return realmGet$toUser();
    }

    public void setToUser(GroupRelation toUser) {
        realmSet$toUser(toUser);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    // The stored schema and the moment code call the status userStatus.
    public int getUserStatus() {
        return realmGet$status();
    }

    public void setUserStatus(int userStatus) {
        realmSet$status(userStatus);
    }

    @Override
    public String toString() {
        // Reads through the accessors, so a managed comment shows its stored values; status is not
        // included in the text.
        return "MomentComment{" +
                "commentUuid='" + realmGet$commentUuid() + '\'' +
                ", momentId='" + realmGet$momentId() + '\'' +
                ", commentId=" + realmGet$commentId() +
                ", commentInfo='" + realmGet$commentInfo() + '\'' +
                ", createTime=" + realmGet$createTime() +
                ", fromUser=" + realmGet$fromUser() +
                ", toUser=" + realmGet$toUser() +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof also accepts Realm's generated proxy subclasses, so a managed comment can
        // equal an unmanaged one.
        if (!(obj instanceof MomentComment)) return false;

        // TextUtils.equals also treats two null uuids as equal.
        return TextUtils.equals(realmGet$commentUuid(), ((MomentComment) obj).realmGet$commentUuid());
    }

    @Override
    public int hashCode() {
        // Hashes the same uuid that equals compares, so equal comments always land in the same
        // hash bucket.
        return realmGet$commentUuid().hashCode();
    }

    /**
     * Backlink that Realm fills with each MomentItem whose commentList link holds this comment; in
     * MomentItem that list is the texts field. It cannot be written from this side.
     */
    @LinkingObjects("commentList")
    public RealmResults<MomentItem> parentRef;

    public MomentItem getMoment() {
        // Uses the default-value overload of first, so a comment that no moment links to gives
        // null instead of throwing; if several moments link it, the first result is returned.
        return (MomentItem) getParentRef().first((Object) null);
    }

    public RealmResults getParentRef() {
        return parentRef;
    }

    public void setParentRef(RealmResults refs) {
        this.parentRef = refs;
    }

    @Override
    public void realmSet$commentUuid(String commentUuid) {
        this.commentUuid = commentUuid;
    }

    @Override
    public String realmGet$commentUuid() {
        return commentUuid;
    }

    @Override
    public void realmSet$momentId(String momentId) {
        this.momentId = momentId;
    }

    @Override
    public String realmGet$momentId() {
        return momentId;
    }

    @Override
    public void realmSet$commentId(long commentId) {
        this.commentId = commentId;
    }

    @Override
    public long realmGet$commentId() {
        return commentId;
    }

    @Override
    public void realmSet$commentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }

    @Override
    public String realmGet$commentInfo() {
        return commentInfo;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public void realmSet$fromUser(GroupRelation fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public GroupRelation realmGet$fromUser() {
        return fromUser;
    }

    @Override
    public void realmSet$toUser(GroupRelation toUser) {
        this.toUser = toUser;
    }

    @Override
    public GroupRelation realmGet$toUser() {
        return toUser;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public int realmGet$status() {
        return status;
    }
}
