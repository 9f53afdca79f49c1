/*
 * Stores one entry of a moment's like list (MomentItem's likeList) as a Realm row: an id, a name,
 * an avatar string, a remark and an optional link to a ServerFriend. Each value can be reached by
 * two names, one set of accessors named for a user profile and another named for the like. Both
 * sets go through realmGet$/realmSet$, so a managed proxy reaches the stored row.
 */
package app.media3;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.app_media3_MomentUserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a moment participant, with accessors routed through app_media3_MomentUserRealmProxyInterface. The name, avatar and
 * remark are stored beside the linked ServerFriend, not read from it.
 */
public class MomentUser extends RealmObject implements app_media3_MomentUserRealmProxyInterface {

    /**
     * Stored as likeId; getUserId and getLikeId read the same value.
     */
    @RealmField("likeId")
    public String userId;
    /**
     * Stored as uid and returned by both getName and getUid.
     */
    @RealmField("uid")
    public String name;
    /**
     * Also used as the nickname: getNickName, setNickName and getDisplayName all use this field.
     */
    public String avatarUrl;
    public ServerFriend friend;
    /**
     * getEmoji and setEmoji read and write this same field.
     */
    public String remark;

    /**
     * No defaults are set, so every field of a new object starts null.
     */
    public MomentUser() {
        // Managed proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    public ServerFriend getFriend() {
        return realmGet$friend();
    }

    public void setFriend(ServerFriend friend) {
        realmSet$friend(friend);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getRemark() {
        return realmGet$remark();
    }

    public void setRemark(String remark) {
        realmSet$remark(remark);
    }

    // A moment's like: the names that the moment code and the stored schema give the fields above.
    public String getLikeId() {
        return realmGet$userId();
    }

    public void setLikeId(String likeId) {
        realmSet$userId(likeId);
    }

    public String getUid() {
        return realmGet$name();
    }

    public void setUid(String uid) {
        realmSet$name(uid);
    }

    public String getNickName() {
        return realmGet$avatarUrl();
    }

    public void setNickName(String nickName) {
        realmSet$avatarUrl(nickName);
    }

    public String getDisplayName() {
        return realmGet$avatarUrl();
    }

    public String getEmoji() {
        return realmGet$remark();
    }

    public void setEmoji(String emoji) {
        realmSet$remark(emoji);
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public String realmGet$remark() {
        return remark;
    }

    @Override
    public void realmSet$friend(ServerFriend friend) {
        this.friend = friend;
    }

    @Override
    public ServerFriend realmGet$friend() {
        return friend;
    }
}
