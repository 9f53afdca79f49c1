/*
 * Watches the device contacts provider and turns bursts of change notifications into a single
 * contact sync. registerObserver installs a ContentObserver whose onChange posts an ActionThrottle
 * event onto the shared EventBus. A subscription set up in the same call debounces those events
 * and calls ContactSyncManager.startSync. The observer field doubles as the registered flag, so
 * repeated register or unregister calls are no-ops until the other one runs.
 */
package app.contact;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import account.EventBus;
import account.Schedulers;
import account.ValuePair;

import app.group.RefCountedManager;
import app.group.SessionManager;

import app.util2.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * 联系人数据库变化 Observer
 * <p>
 */

public class ContactObserverManager extends RefCountedManager {

    /**
     * Id handed to acquire and release, so the base class's count rises once per successful
     * registration and falls once per unregistration.
     */
    public final int observerId = SessionManager.generateId();

    public ContentObserver observer;

    public static ContactObserverManager getInstance() {
        return ContactObserverManager.InstanceHolder.getInstance();
    }

    public void registerObserver(Context context) {
        if (observer == null) {
            // new Handler() binds to the calling thread's Looper, so registration must run on a
            // thread that has one; onChange callbacks are delivered on that thread.
            observer = new ContactChangeObserver(new Handler());
            try {
                // notifyForDescendants is true, so changes under any child URI of the contacts
                // table also trigger onChange.
                context.getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
            } catch (Throwable e) {
                // Resetting the field lets a later call retry; acquire and the event subscription
                // are skipped, so nothing is left half set up.
                observer = null;
                LogUtil.errorWithThrowable("JTError", "register", e);
                return;
            }
            acquire(observerId);

            // Debounce waits for 3000 ms of quiet: changes posted at 0 s, 1 s and 2.5 s produce
            // one sync at about 5.5 s. The handler then runs on the scheduler from
            // Schedulers.factory, not on the Handler thread.
            EventBus.INSTANCE.toObservable(ActionThrottle.class)
                    .debounce(3000L, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.factory.scheduler())
                    .doOnNext(new ValuePair(context.getApplicationContext()) {
                        @Override
                        public void accept(Object o) {
                            handleEvent((ActionThrottle) o);
                        }

                        public void handleEvent(ActionThrottle event) {
                            // getFirst is cast back to Context, here the application context taken
                            // when registerObserver ran, and that is the context startSync
                            // receives.
                            ContactSyncManager.startSync((Context) getFirst());
                        }
                    })
                    .compose(stopSignal())
                    .subscribe();
        }
    }

    public void unregisterObserver(Context context) {
        if (observer != null) {
            // Must be the same ContentObserver instance that was registered; clearing the field
            // afterwards allows a fresh registerObserver.
            context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
            release(observerId);
            this.observer = null;
        }
    }

    public static class ContactChangeObserver extends ContentObserver {

        public ContactChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // Every change, self changes included, only posts an event; the sync work is left to
            // the debounced subscriber.
            EventBus.INSTANCE.post(new ActionThrottle());
        }
    }

    public static abstract class InstanceHolder {

        public static final ContactObserverManager INSTANCE = new ContactObserverManager();

        public static ContactObserverManager getInstance() {
            return INSTANCE;
        }
    }

}
