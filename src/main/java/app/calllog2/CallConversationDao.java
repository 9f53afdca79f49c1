package app.calllog2;

import com.zenrimex.cyvabex.calllog.CallLog;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The calls list's rows: one CallConversation per peer uid, kept on its latest call log. Writes
 * run inside the caller's transaction.
 */
public final class CallConversationDao {

    private CallConversationDao() {
    }

    public static CallConversation findByUid(Realm realm, String uid) {
        return realm.where(CallConversation.class).equalTo("uid", uid).findFirst();
    }

    public static CallConversation findByLog(Realm realm, CallLog log) {
        return findByUid(realm, log.getUid());
    }

    public static CallConversation saveCallLog(Realm realm, CallLog log) {
        CallConversation conversation = findByLog(realm, log);
        if (conversation == null) {
            CallConversation created = new CallConversation();
            created.uri = log.getDisplayName() != null ? log.getDisplayName() : log.getUid();
            conversation = realm.copyToRealm(created);
        }
        conversation.applyCallLog(realm, log);
        return conversation;
    }

    public static CallConversation saveCallLogInTransaction(Realm realm, CallLog log) {
        return saveCallLog(realm, log);
    }

    public static void incrementUnread(Realm realm, CallLog log) {
        CallConversation conversation = findByLog(realm, log);
        if (conversation != null) {
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
        }
    }

    /**
     * Unread conversations for read false, the others for read true.
     */
    public static RealmResults<CallConversation> queryRead(Realm realm, boolean read) {
        return read
                ? realm.where(CallConversation.class).equalTo("unreadCount", 0).findAll()
                : realm.where(CallConversation.class).greaterThan("unreadCount", 0).findAll();
    }
}
