/*
 * Parses the JSON argument held by the base task into group refresh info and stores it through the
 * sync manager inside an asynchronous Realm transaction. The outcome reaches the RxJava emitter as
 * one boolean followed by completion.
 */
package app.group;

import com.zenrimex.cyvabex.bean.GroupRefreshInfo;

import account.ContextArgTask;

import app.group2.ServerGroupSyncManager;
import app.message.RealmHelper;

import io.realm.Realm;

import java.util.Objects;

import json.JsonParser;

import io.reactivex.rxjava3.core.ObservableEmitter;

public class GroupRefreshTask extends ContextArgTask {

    public GroupRefreshTask(String arg) {
        super(arg);
    }

    private void refreshGroupInRealm(Realm r) {
        GroupRefreshInfo info = JsonParser.fromJson((String) getFirst(), GroupRefreshInfo.class);
        // A null parse result throws here inside the transaction, so Realm calls the error
        // callback and the emitter receives false.
        Objects.requireNonNull(info);
        ServerGroupSyncManager.INSTANCE.saveGroupRefresh(r, info);
    }

    public static void notifySuccess(ObservableEmitter emitter) {
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * A failure is reported as false followed by completion, not as onError, so subscribers never
     * see the throwable.
     */
    public static void notifyError(ObservableEmitter emitter, Throwable e) {
        emitter.onNext(false);
        emitter.onComplete();
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        RealmHelper.getRealm().executeTransactionAsync(
                this::refreshGroupInRealm,
                () -> notifySuccess(emitter),
                e -> notifyError(emitter, e)
        );
    }

}
