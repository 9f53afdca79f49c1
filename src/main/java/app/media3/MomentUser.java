package app.media3;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.b3_2;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a moment participant, with accessors routed through b3_2. The name, avatar and
 * remark are stored beside the linked ServerFriend, not read from it.
 */
public class MomentUser extends RealmObject implements b3_2 {

    public String userId;
    public String name;
    public String avatarUrl;
    public ServerFriend friend;
    public String remark;

    public MomentUser() {
        // Managed proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * userId has a public setter but no public getter; it is read back through p3().
     */
    public void setUserId(String userId) {
        b2(userId);
    }

    public String getAvatarUrl() {
        return d();
    }

    public void setAvatarUrl(String avatarUrl) {
        c(avatarUrl);
    }

    public ServerFriend getFriend() {
        return e();
    }

    public void setFriend(ServerFriend friend) {
        f(friend);
    }

    public String getName() {
        return a();
    }

    public void setName(String name) {
        b(name);
    }

    /**
     * remark is kept separately from name, and nothing here picks one over the other for display.
     */
    public String getRemark() {
        return p();
    }

    public void setRemark(String remark) {
        v(remark);
    }

    @Override
    public void b2(String userId) {
        this.userId = userId;
    }

    @Override
    public String p3() {
        return userId;
    }

    @Override
    public void b(String name) {
        this.name = name;
    }

    @Override
    public String a() {
        return name;
    }

    @Override
    public void c(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String d() {
        return avatarUrl;
    }

    @Override
    public void v(String remark) {
        this.remark = remark;
    }

    @Override
    public String p() {
        return remark;
    }

    @Override
    public void f(ServerFriend friend) {
        this.friend = friend;
    }

    @Override
    public ServerFriend e() {
        return friend;
    }
}
