/*
 * Decides whether a contact counts as a stranger, with kids mode treating contacts more strictly,
 * and shows the block-strangers guide message just once.
 */
package app.message;

import android.text.TextUtils;

import app.friend2.FriendOps;
import app.util2.MtcUserUtils;
import app.util2.StoreChannel;

import account.store.AppSettings;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.model.Person;

import io.realm.Realm;

import reminder.FriendSyncReminder;

/**
 * 陌生人判定（区分家长模式）。
 */
public abstract class StrangerChecks {

    public static boolean isStranger(ServerFriend friend) {
        // A null friend is a stranger; a friend never is, and outside kids mode a contact is not a
        // stranger either.
        return !(friend != null && friend.isFriend())
                && !(friend != null && !StoreChannel.isKidsMode() && friend.hasContact());
    }

    /**
     * uid 为空视为陌生人；
     * 非 reserved_ 形式的 uid 不视为陌生人；
     * 否则按好友关系判断。
     */
    public static boolean isStrangerByUri(Realm realm, String uid, String uri, String nickName) {
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        if (!MtcUserUtils.isReservedUnderscoreId(uid)) {
            return false;
        }
        ServerFriend serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(uri, uid, nickName));
        return isStranger(serverFriend);
    }

    /**
     * 仅执行一次：添加提示消息并记录已添加。
     */
    public static void refresh() {
        // The flag is set only after the guide message is added, so later calls return early and
        // the message is added once.
        if (AppSettings.isBlockStrangersTipShown()) {
            return;
        }
        MessageManager.addGuideMessage(new FriendSyncReminder());
        AppSettings.markBlockStrangersTipShown();
    }
}
