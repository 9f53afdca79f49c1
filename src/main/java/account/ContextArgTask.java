package account;

import android.content.Context;

import com.zenrimex.cyvabex.JTApp;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * The fields are public and not final, so callers can replace them after construction.
 * A: the first argument's type, B: the second's, R: the type that the task emits. A task either
 * overrides subscribe or, typed, execute.
 */
public abstract class ContextArgTask<A, B, R> implements ObservableOnSubscribe<R> {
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

    @SuppressWarnings("unchecked")
    public A getFirst() {
        return (A) first;
    }

    @SuppressWarnings("unchecked")
    public B getSecond() {
        return (B) second;
    }

    @Override
    public void subscribe(ObservableEmitter<R> emitter) throws Throwable {
        execute(emitter);
    }

    /** The task's work, for the tasks that don't override subscribe. */
    public void execute(ObservableEmitter<R> emitter) throws Throwable {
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
