/*
 * Static Realm lookups over CallLog rows, each run on the Realm its caller passes in. Two methods
 * read the next logId through PrimaryKeyCache. One counts outgoing calls under a "9999-" uid. One
 * finds a log by its server call id. One hands a per-uid query to ConversationManager. No state is
 * kept between calls.
 */
package app.calllog2;

import android.text.TextUtils;

import app.message.PrimaryKeyCache;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.model.Person;

import io.realm.Realm;
import io.realm.RealmResults;

public abstract class CallLogQueries {
    public static int nextLogId(Realm realm) {
        // The long key from PrimaryKeyCache is narrowed to int by the cast, so callers get logId
        // as an int.
        return (int) PrimaryKeyCache.nextPrimaryKey(realm, CallLog.class, "logId", 0L);
    }

    public static int nextLogIdFallback(Realm realm) {
        return (int) PrimaryKeyCache.loadPrimaryKey(realm, CallLog.class, "logId", 0L);
    }

    public static int countPlaceholderCalls(Realm realm) {
        // Realm's like treats * as any run of characters, so this matches every uid that begins
        // with "9999-", and incoming false keeps only outgoing calls.
        RealmResults<CallLog> results = realm.where(CallLog.class)
                .like("uid", "9999-*")
                .equalTo("incoming", Boolean.FALSE)
                .findAll();
        return results.size();
    }

    public static CallLog findCallLogByServerId(Realm realm, String serverCallId) {
        // TextUtils.isEmpty is true for both null and "", so either one returns null without
        // querying.
        if (TextUtils.isEmpty(serverCallId)) {
            return null;
        }
        // findFirst gives null when no log has this id.
        return realm.where(CallLog.class)
                .equalTo("serverCallId", serverCallId)
                .findFirst();
    }

    /** The chat's call logs for one uid, as ConversationManager queries them for a person. */
    public static RealmResults<CallLog> queryByUid(Realm realm, String uid) {
        return ConversationManager.INSTANCE.queryCallLogs(realm, Person.create(null, uid, null), false);
    }
}
