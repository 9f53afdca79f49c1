package app.menu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its referent (a view, say) weakly, so pending messages don't keep it alive;
 * messages that arrive after the referent is gone are dropped.
 */
public abstract class WeakReferenceHandler extends Handler {

    private final WeakReference<Object> referent;

    /** Runs on the main looper. */
    public WeakReferenceHandler(Object referent) {
        this(Looper.getMainLooper(), referent);
    }

    public WeakReferenceHandler(Looper looper, Object referent) {
        super(looper);
        this.referent = new WeakReference<>(referent);
    }

    @Override
    public final void handleMessage(@NonNull Message msg) {
        Object target = referent.get();
        if (target != null) {
            onMessageReceived(msg, target);
        }
    }

    public abstract void onMessageReceived(Message msg, Object referent);
}
