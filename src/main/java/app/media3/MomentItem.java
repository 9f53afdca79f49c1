/*
 * Holds one feed moment as a Realm object and tells a multi-type list adapter which layout it
 * needs, with getItemType mapping the type string to a view type number. Each stored field has a
 * realmGet$/realmSet$ pair from the proxy interface, and every public accessor calls that pair, so
 * a proxy subclass can override it. A second set of accessors reaches the same fields under the
 * column names that @RealmField gives them. As a result, two names can reach one value: getId
 * reads the sequence field, which is stored as column id.
 */
package app.media3;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.moment.db.MomentLink;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.app_media3_MomentItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

import collections.ArrayUtils;

/**
 * Realm model for one moment in the feed. The public getters and setters go through the app_media3_MomentItemRealmProxyInterface
 * accessor methods rather than the fields, so that on a managed object the proxy's overrides reach
 * the stored row. Reading or writing a field directly would bypass that.
 */
public class MomentItem extends RealmObject implements MultiItemEntity, app_media3_MomentItemRealmProxyInterface {

    /**
     * Holds the photo, movie and text type strings in that order; getItemType also handles
     * Moment.Link, which this list does not contain.
     */
    public static final List<String> ITEM_TYPES = ArrayUtils.asList(new String[]{
            "Moment.Photo",
            "Moment.Movie",
            "Moment.Text"});

    @RealmField("momentUuid")
    public String uuid;

    public String momentId;
    /**
     * Stored as column id, and this is the value behind getId and setId.
     */
    @RealmField("id")
    public long sequence;
    /**
     * Stored as serverFriend; getFromUser, getServerFriend and getFriend all return this one
     * reference.
     */
    @RealmField("serverFriend")
    public ServerFriend fromUser;

    /**
     * getServerUpdateTime returns this value, not updateTime.
     */
    public long sortTime;
    public long updateTime;
    public long createTime;

    /**
     * Chooses the view type in getItemType, where it must be non-null, since a switch on a null
     * String throws NullPointerException.
     */
    public String type;
    @RealmField("fileList")
    public RealmList<MomentMedia> photos;
    /**
     * getNickName, setNickName and getDisplayName all read or write this field as well.
     */
    public String thumbnailUrl;
    /**
     * Stored as likeList and returned by getLikeList.
     */
    @RealmField("likeList")
    public RealmList<MomentUser> movies;

    /**
     * Stored as uid; getUrl and getUid return the same string.
     */
    @RealmField("uid")
    public String url;
    /**
     * Stored as status; getWidth and getStatus return the same int, so setting either one changes
     * both.
     */
    @RealmField("status")
    public int width;
    /**
     * Stored as userStatus; getHeight and getUserStatus share it in the same way.
     */
    @RealmField("userStatus")
    public int height;

    public String text;
    /**
     * Stored as commentList and returned by both getTexts and getCommentList.
     */
    @RealmField("commentList")
    public RealmList<MomentComment> texts;

    public boolean liked;
    /**
     * Also read and written through getMoreComment and setMoreComment.
     */
    public boolean hidden;

    public MomentLink link;

    public MomentItem() {
        // Managed proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Goes through the accessor so a proxy subclass receives the value; on a plain object the
        // ints already start at 0, so these calls leave them unchanged.
        realmSet$width(0);
        realmSet$height(0);
    }

    @Override
    public int getItemType() {
        // Reads through the accessor so a managed object answers from its stored row.
        String t = realmGet$type();

        // A String switch compares with equals, so case matters: moment.photo falls to 100, not 1.
        // Moment.Link gives 4 even though ITEM_TYPES does not list it.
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
                return 100;
        }
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getMomentId() {
        return realmGet$momentId();
    }

    public void setMomentId(String momentId) {
        realmSet$momentId(momentId);
    }

    /**
     * There is no public getter for sequence; it is read back through realmGet$sequence().
     */
    public void setSequence(long sequence) {
        realmSet$sequence(sequence);
    }

    public ServerFriend getFromUser() {
        return realmGet$fromUser();
    }

    public void setFromUser(ServerFriend fromUser) {
        realmSet$fromUser(fromUser);
    }

    public long getSortTime() {
        return realmGet$sortTime();
    }

    public void setSortTime(long sortTime) {
        realmSet$sortTime(sortTime);
    }

    public long getUpdateTime() {
        return realmGet$updateTime();
    }

    public void setUpdateTime(long updateTime) {
        realmSet$updateTime(updateTime);
    }

    public long getCreateTime() {
        return realmGet$createTime();
    }

    public void setCreateTime(long createTime) {
        realmSet$createTime(createTime);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    /**
     * No public setter exists for this list; it is filled through realmSet$photos or by changing
     * the list returned here.
     */
    public RealmList<MomentMedia> getFileList() {
        return realmGet$photos();
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        realmSet$thumbnailUrl(thumbnailUrl);
    }

    public RealmList<MomentUser> getLikeList() {
        return realmGet$movies();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public int getWidth() {
        return realmGet$width();
    }

    public void setWidth(int width) {
        realmSet$width(width);
    }

    public int getHeight() {
        return realmGet$height();
    }

    public void setHeight(int height) {
        realmSet$height(height);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    /**
     * Returns the raw RealmList; getCommentList returns the same list typed as MomentComment.
     */
    public RealmList getTexts() {
        return realmGet$texts();
    }

    public boolean isLiked() {
        return realmGet$liked();
    }

    public void setLiked(boolean liked) {
        realmSet$liked(liked);
    }

    public boolean isHidden() {
        return realmGet$hidden();
    }

    public void setHidden(boolean hidden) {
        realmSet$hidden(hidden);
    }

    public MomentLink getLink() {
        return realmGet$link();
    }

    public void setLink(MomentLink link) {
        realmSet$link(link);
    }

    // The names that the moment code and the stored schema give the fields above.
    public String getMomentUuid() {
        return realmGet$uuid();
    }

    public void setMomentUuid(String momentUuid) {
        realmSet$uuid(momentUuid);
    }

    /**
     * Reads sequence, whose stored column is id.
     */
    public long getId() {
        return realmGet$sequence();
    }

    public void setId(long id) {
        realmSet$sequence(id);
    }

    public String getUid() {
        return realmGet$url();
    }

    public void setUid(String uid) {
        realmSet$url(uid);
    }

    /**
     * Reads thumbnailUrl, the same field that getThumbnailUrl and getDisplayName return, so
     * setNickName also replaces the thumbnail url.
     */
    public String getNickName() {
        return realmGet$thumbnailUrl();
    }

    public void setNickName(String nickName) {
        realmSet$thumbnailUrl(nickName);
    }

    public ServerFriend getServerFriend() {
        return realmGet$fromUser();
    }

    public ServerFriend getFriend() {
        return realmGet$fromUser();
    }

    public String getDisplayName() {
        return realmGet$thumbnailUrl();
    }

    public void setServerFriend(ServerFriend serverFriend) {
        realmSet$fromUser(serverFriend);
    }

    /**
     * Aliases width: after setStatus(2), getWidth() returns 2.
     */
    public int getStatus() {
        return realmGet$width();
    }

    public void setStatus(int status) {
        realmSet$width(status);
    }

    public int getUserStatus() {
        return realmGet$height();
    }

    public void setUserStatus(int userStatus) {
        realmSet$height(userStatus);
    }

    /**
     * Returns sortTime; updateTime is a separate field, read by getUpdateTime.
     */
    public long getServerUpdateTime() {
        return realmGet$sortTime();
    }

    /**
     * The unchecked warning comes from returning the raw RealmList as RealmList<MomentComment>.
     */
    @SuppressWarnings("unchecked")
    public RealmList<MomentComment> getCommentList() {
        return realmGet$texts();
    }

    /**
     * Shares the hidden field: after setHidden(true), this returns true.
     */
    public boolean getMoreComment() {
        return realmGet$hidden();
    }

    public void setMoreComment(boolean moreComment) {
        realmSet$hidden(moreComment);
    }

    /**
     * On a plain object each realmGet$/realmSet$ pair below only reads or writes its field.
     */
    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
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
    public void realmSet$thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String realmGet$thumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$fromUser(ServerFriend fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public ServerFriend realmGet$fromUser() {
        return fromUser;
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
    public void realmSet$sortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    @Override
    public long realmGet$sortTime() {
        return sortTime;
    }

    @Override
    public void realmSet$updateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public void realmSet$sequence(long sequence) {
        this.sequence = sequence;
    }

    @Override
    public long realmGet$sequence() {
        return sequence;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    /**
     * Takes a raw RealmList, so the compiler does not check that the elements are MomentMedia; the
     * same holds for movies and texts.
     */
    @Override
    public void realmSet$photos(RealmList photos) {
        this.photos = photos;
    }

    @Override
    public RealmList realmGet$photos() {
        return photos;
    }

    @Override
    public void realmSet$movies(RealmList movies) {
        this.movies = movies;
    }

    @Override
    public RealmList realmGet$movies() {
        return movies;
    }

    @Override
    public void realmSet$texts(RealmList texts) {
        this.texts = texts;
    }

    @Override
    public RealmList realmGet$texts() {
        return texts;
    }

    @Override
    public void realmSet$link(MomentLink link) {
        this.link = link;
    }

    @Override
    public MomentLink realmGet$link() {
        return link;
    }

    @Override
    public void realmSet$liked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public boolean realmGet$liked() {
        return liked;
    }

    /**
     * Backs both setHidden and setMoreComment.
     */
    @Override
    public void realmSet$hidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean realmGet$hidden() {
        return hidden;
    }
}
