package app.calllog2;

import app.message.RealmRunnable;

import io.realm.Realm;

import notification.NotificationHelper3;

public class ClearUnreadTask extends RealmRunnable {
    public ClearUnreadTask(String uid) {
        super(uid);
    }

    @Override
    public void execute(Realm realm, Object arg) {
        clearUnread(realm, (String) arg);
    }

    public void clearUnread(Realm realm, String uid) {
        CallConversation conversation = CallConversationDao.findByUid(realm, uid);
        if (conversation == null || conversation.getUnreadCount() == 0) {
            return;
        }

        realm.beginTransaction();
        try {
            conversation.setUnreadCount(0);
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            NotificationHelper3.INSTANCE.postJoinNotice(uid);
        }
    }
}
