/*
 * Updates the readState of stored CallLog records for one uid in Realm and reports how many
 * records matched as a single-value Observable. Call records, whose types are listed in
 * CALL_TYPES, are raised to state 2, and the uid's other records to state 1. Each update runs
 * inside one transaction, which is logged and cancelled if writing fails. The rx entry points run
 * the Realm work inside flatMap, so it happens at subscription time on the subscribing thread.
 */
package account;

import com.zenrimex.cyvabex.calllog.CallLog;

import app.message.RealmHelper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.util2.LogUtil;

/**
 * 更新通话记录的 readState
 */

public abstract class CallLogMarker {

    /**
     * Types that count as calls: markCallsRead selects records inside this set, and
     * markImsNotificationInvisible selects records outside it.
     */
    public static final String[] CALL_TYPES = new String[]{"AudioCall", "VideoCall", "MinCall"};

    public static Observable<Integer> rxMarkCallsRead(String uid) {
        return Observable.just(uid).flatMap((uidValue) -> markCallsRead(uidValue));
    }

    public static ObservableSource markCallsRead(String uid) {
        int read = 0;
        final String TAG = "RxCallLog";
        try (Realm realm = RealmHelper.getRealm()) {
            // Picks only this uid's call records whose readState is below 2, so calls already
            // marked 2 are not counted again. The Realm is closed by try-with-resources after the
            // update.
            RealmResults<CallLog> callLogs = realm.where(CallLog.class)
                    .equalTo("uid", uid)
                    .lessThan("readState", 2)
                    .in("type", CALL_TYPES)
                    .findAll();
            read = callLogs.size();
            if (read > 0) {
                realm.beginTransaction();
                try {
                    for (CallLog callLog : callLogs) {
                        callLog.setReadState(2);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    LogUtil.errorWithThrowable(TAG, "mark call as read fail", t);
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        }
        return Observable.just(read);
    }

    public static Observable<Integer> rxMarkImInvisible(String uid, int msgId) {
        return Observable.just(new TripleHolder<>(uid, msgId)).flatMap((uidValue) -> markImsNotificationInvisible((TripleHolder) uidValue));
    }

    public static ObservableSource markImsNotificationInvisible(TripleHolder values) {
        final String TAG = "RxCallLog";
        int read = 0;
        try (Realm realm = RealmHelper.getRealm()) {
            String uid = (String) values.getFirst();
            int msgId = (int) values.getSecond();
            // Selects this uid's non-call records whose readState is below 1, so records already
            // at 1 or higher are left alone.
            RealmQuery<CallLog> query = realm.where(CallLog.class)
                    .equalTo("uid", uid)
                    .lessThan("readState", 1)
                    .beginGroup()
                    .not()
                    .in("type", CALL_TYPES)
                    .endGroup();
            // A negative msgId means no upper bound. For example, msgId 5 limits the update to
            // records with msgId up to 5, while -1 covers every matching record.
            if (msgId >= 0) {
                query = query.lessThanOrEqualTo("msgId", msgId);
            }
            RealmResults<CallLog> callLogs = query.sort("msgId", Sort.ASCENDING).findAll();
            read = callLogs.size();
            if (read > 0) {
                realm.beginTransaction();
                try {
                    for (CallLog callLog : callLogs) {
                        callLog.setReadState(1);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    LogUtil.errorWithThrowable(TAG, "mark im as notification invisible fail", t);
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        }
        return Observable.just(read);
    }

}
