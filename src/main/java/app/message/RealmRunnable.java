/*
 * Runnable that names its thread, opens a Realm from RealmHelper, hands it with the stored data to
 * execute, and closes it afterwards.
 */
package app.message;

import io.realm.Realm;

public abstract class RealmRunnable<T> implements Runnable {

    public T data;

    public RealmRunnable(T data) {
        this.data = data;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("JT.Realm");
        try (Realm realm = RealmHelper.getRealm()) {
            execute(realm, data);
        }
    }

    public abstract void execute(Realm realm, T data);
}
