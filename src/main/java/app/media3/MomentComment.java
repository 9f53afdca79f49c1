package app.media3;

import android.text.TextUtils;

import app.group2.GroupRelation;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.x2_2;

/**
 * Realm model for one comment on a moment, with accessors routed through x2_2 like the other
 * moment models. The parent moment is reached through parentRef, not through a stored field.
 */
public class MomentComment extends RealmObject implements x2_2 {

    public String commentUuid;
    public String momentId;
    public long commentId;

    public String commentInfo;
    public long createTime;

    public GroupRelation fromUser;
    public GroupRelation toUser;

    public int status;

    public MomentComment() {
        // Managed proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // commentId starts at -1, not at Java's default of 0, and status starts at 0. parentRef is
        // cleared, so an unmanaged comment has no parent to look up.
        C4(-1L);
        m0(0);
        setParentRef(null);
    }

    public String getCommentUuid() {
        return j4();
    }

    public void setCommentUuid(String commentUuid) {
        b5(commentUuid);
    }

    public String getMomentId() {
        return G();
    }

    public void setMomentId(String momentId) {
        H(momentId);
    }

    public long getCommentId() {
        return C1();
    }

    public void setCommentId(long commentId) {
        C4(commentId);
    }

    public String getCommentInfo() {
        return v2();
    }

    public void setCommentInfo(String commentInfo) {
        X0(commentInfo);
    }

    public long getCreateTime() {
        return Q();
    }

    public void setCreateTime(long createTime) {
        D(createTime);
    }

    public GroupRelation getFromUser() {
        return h3();
    }

    public void setFromUser(GroupRelation fromUser) {
        p5(fromUser);
    }

    public GroupRelation getToUser() {
        return f2();
    }

    public void setToUser(GroupRelation toUser) {
        m4(toUser);
    }

    public int getStatus() {
        return F0();
    }

    public void setStatus(int status) {
        m0(status);
    }

    @Override
    public String toString() {
        return "MomentComment{" +
                "commentUuid='" + j4() + '\'' +
                ", momentId='" + G() + '\'' +
                ", commentId=" + C1() +
                ", commentInfo='" + v2() + '\'' +
                ", createTime=" + Q() +
                ", fromUser=" + h3() +
                ", toUser=" + f2() +
                '}';
    }

    /**
     * Identity is commentUuid alone: two comments with the same uuid are equal whatever their
     * text, time or users. TextUtils.equals also counts two null uuids as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MomentComment)) return false;

        return TextUtils.equals(j4(), ((MomentComment) obj).j4());
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when commentUuid is null, even though equals accepts null,
        // so the uuid must be set before a comment goes into a hash-based collection.
        return j4().hashCode();
    }

    public RealmResults parentRef;

    public MomentItem getMoment() {
        // first(null) yields null when no moment links to this comment, where first() would throw.
        // A null parentRef, as on an unmanaged object, still throws here.
        return (MomentItem) getParentRef().first((Object) null);
    }

    public RealmResults getParentRef() {
        return parentRef;
    }

    public void setParentRef(RealmResults refs) {
        this.parentRef = refs;
    }

    @Override
    public void b5(String commentUuid) {
        this.commentUuid = commentUuid;
    }

    @Override
    public String j4() {
        return commentUuid;
    }

    @Override
    public void H(String momentId) {
        this.momentId = momentId;
    }

    @Override
    public String G() {
        return momentId;
    }

    @Override
    public void C4(long commentId) {
        this.commentId = commentId;
    }

    @Override
    public long C1() {
        return commentId;
    }

    @Override
    public void X0(String commentInfo) {
        this.commentInfo = commentInfo;
    }

    @Override
    public String v2() {
        return commentInfo;
    }

    @Override
    public void D(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long Q() {
        return createTime;
    }

    @Override
    public void p5(GroupRelation fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public GroupRelation h3() {
        return fromUser;
    }

    @Override
    public void m4(GroupRelation toUser) {
        this.toUser = toUser;
    }

    @Override
    public GroupRelation f2() {
        return toUser;
    }

    @Override
    public void m0(int status) {
        this.status = status;
    }

    @Override
    public int F0() {
        return status;
    }
}
