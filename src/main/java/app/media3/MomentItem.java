package app.media3;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.moment.db.MomentLink;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.f3_2;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

import util.ArrayUtils;

/**
 * Realm model for one moment in the feed. The public getters and setters go through the f3_2
 * accessor methods rather than the fields, so that on a managed object the proxy's overrides reach
 * the stored row. Reading or writing a field directly would bypass that.
 */
public class MomentItem extends RealmObject implements MultiItemEntity, f3_2 {

    /**
     * Lists only three type strings. getItemType also maps "Moment.Link", so code that checks
     * membership here treats link moments as unlisted.
     */
    public static final List ITEM_TYPES = ArrayUtils.asList(new String[]{
            "Moment.Photo",
            "Moment.Movie",
            "Moment.Text"});

    public String uuid;

    public String momentId;
    public long sequence;
    public ServerFriend fromUser;

    public long sortTime;
    public long updateTime;
    public long createTime;

    public String type;
    public RealmList photos;
    public String thumbnailUrl;
    public RealmList movies;

    public String url;
    public int width;
    public int height;

    public String text;
    public RealmList texts;

    public boolean liked;
    public boolean hidden;

    public MomentLink link;

    public MomentItem() {
        // Managed proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Width and height start at 0 through the accessors, so on a managed proxy the defaults
        // are written to the row and not just to the Java fields.
        W(0);
        m0(0);
    }

    @Override
    public int getItemType() {
        // Switching on a String throws NullPointerException when the value is null, so type must
        // be set before the adapter asks for the item type.
        String t = h();

        switch (t) {
            case "Moment.Photo":
                return 1;
            case "Moment.Movie":
                return 2;
            case "Moment.Text":
                return 3;
            case "Moment.Link":
                return 4;
            default:
                // Any type outside the four known strings, including differences in case, falls
                // into this one bucket, 100.
                return 100;
        }
    }

    public String getUuid() {
        return a4();
    }

    public void setUuid(String uuid) {
        A4(uuid);
    }

    public String getMomentId() {
        return G();
    }

    public void setMomentId(String momentId) {
        H(momentId);
    }

    /**
     * There is no public getter for sequence; it is read back through k().
     */
    public void setSequence(long sequence) {
        B(sequence);
    }

    public ServerFriend getFromUser() {
        return e();
    }

    public void setFromUser(ServerFriend fromUser) {
        f(fromUser);
    }

    public long getSortTime() {
        return u4();
    }

    public void setSortTime(long sortTime) {
        l2(sortTime);
    }

    public long getUpdateTime() {
        return m5();
    }

    public void setUpdateTime(long updateTime) {
        I2(updateTime);
    }

    public long getCreateTime() {
        return Q();
    }

    public void setCreateTime(long createTime) {
        D(createTime);
    }

    public String getType() {
        return h();
    }

    public void setType(String type) {
        j(type);
    }

    /**
     * Photos, movies and texts have public getters only. The lists are assigned through Y0, E2 and
     * q2, and the caller mutates the returned list.
     */
    public RealmList getPhotos() {
        return p4();
    }

    public String getThumbnailUrl() {
        return a();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        b(thumbnailUrl);
    }

    public RealmList getMovies() {
        return Z1();
    }

    public String getUrl() {
        return d();
    }

    public void setUrl(String url) {
        c(url);
    }

    public int getWidth() {
        return C();
    }

    public void setWidth(int width) {
        W(width);
    }

    public int getHeight() {
        return F0();
    }

    public void setHeight(int height) {
        m0(height);
    }

    public String getText() {
        return H0();
    }

    public void setText(String text) {
        z0(text);
    }

    public RealmList getTexts() {
        return z1();
    }

    public boolean isLiked() {
        return v3();
    }

    public void setLiked(boolean liked) {
        e2(liked);
    }

    public boolean isHidden() {
        return w5();
    }

    public void setHidden(boolean hidden) {
        S4(hidden);
    }

    public MomentLink getLink() {
        return g0();
    }

    public void setLink(MomentLink link) {
        n3(link);
    }

    @Override
    public void A4(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String a4() {
        return uuid;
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
    public void b(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String a() {
        return thumbnailUrl;
    }

    @Override
    public void c(String url) {
        this.url = url;
    }

    @Override
    public String d() {
        return url;
    }

    @Override
    public void f(ServerFriend fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public ServerFriend e() {
        return fromUser;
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
    public void l2(long sortTime) {
        this.sortTime = sortTime;
    }

    @Override
    public long u4() {
        return sortTime;
    }

    @Override
    public void I2(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public long m5() {
        return updateTime;
    }

    @Override
    public void B(long sequence) {
        this.sequence = sequence;
    }

    @Override
    public long k() {
        return sequence;
    }

    @Override
    public void z0(String text) {
        this.text = text;
    }

    @Override
    public String H0() {
        return text;
    }

    @Override
    public void j(String type) {
        this.type = type;
    }

    @Override
    public String h() {
        return type;
    }

    @Override
    public void W(int width) {
        this.width = width;
    }

    @Override
    public int C() {
        return width;
    }

    @Override
    public void m0(int height) {
        this.height = height;
    }

    @Override
    public int F0() {
        return height;
    }

    @Override
    public void Y0(RealmList photos) {
        this.photos = photos;
    }

    @Override
    public RealmList p4() {
        return photos;
    }

    @Override
    public void E2(RealmList movies) {
        this.movies = movies;
    }

    @Override
    public RealmList Z1() {
        return movies;
    }

    @Override
    public void q2(RealmList texts) {
        this.texts = texts;
    }

    @Override
    public RealmList z1() {
        return texts;
    }

    @Override
    public void n3(MomentLink link) {
        this.link = link;
    }

    @Override
    public MomentLink g0() {
        return link;
    }

    @Override
    public void e2(boolean liked) {
        this.liked = liked;
    }

    @Override
    public boolean v3() {
        return liked;
    }

    @Override
    public void S4(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean w5() {
        return hidden;
    }
}
