package app.calllog2;

import android.text.TextUtils;

import app.message.PrimaryKeyCache;

import com.zenrimex.cyvabex.calllog.CallLog;

import io.realm.Realm;
import io.realm.RealmResults;

public abstract class FeatureGate {
    public static int nextLogId(Realm realm) {
        return (int) PrimaryKeyCache.nextPrimaryKey(realm, CallLog.class, "logId", 0L);
    }

    public static int nextLogIdFallback(Realm realm) {
        return (int) PrimaryKeyCache.loadPrimaryKey(realm, CallLog.class, "logId", 0L);
    }

    public static int countPlaceholderCalls(Realm realm) {
        RealmResults<CallLog> results = realm.where(CallLog.class)
                .like("uid", "9999-*")
                .equalTo("incoming", Boolean.FALSE)
                .findAll();
        return results.size();
    }

    public static CallLog findCallLogByServerId(Realm realm, String serverCallId) {
        if (TextUtils.isEmpty(serverCallId)) {
            return null;
        }
        return realm.where(CallLog.class)
                .equalTo("serverCallId", serverCallId)
                .findFirst();
    }
}
