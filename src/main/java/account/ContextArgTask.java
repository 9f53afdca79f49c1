package account;

import android.content.Context;

import com.zenrimex.cyvabex.JTApp;

import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * The fields are public and not final, so callers can replace them after construction.
 */
public abstract class ContextArgTask implements ObservableOnSubscribe {
    public Context context;
    public Object first;
    public Object second;

    /**
     * The shorter constructors take the context from JTApp.context when they run.
     */
    public ContextArgTask(Object first) {
        this(JTApp.context, first, null);
    }

    public ContextArgTask(Object first, Object second) {
        this(JTApp.context, first, second);
    }

    public ContextArgTask(Context context, Object first, Object second) {
        this.context = context;
        this.first = first;
        this.second = second;
    }

    public Context getContext() {
        return context;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    /** The single argument of a one-argument task (first). */
    public Object getArg() {
        return first;
    }

    public Object getFirstArg() {
        return first;
    }

    public Object getSecondArg() {
        return second;
    }
}
