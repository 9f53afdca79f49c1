package account;

import io.reactivex.rxjava3.core.ObservableTransformer;

/**
 * A stream transformer that carries a function and an argument bound when it is built (a group
 * request's result mapper and the group id), read back through getFirst and getSecond.
 */
public abstract class FunctionArgTransformer implements ObservableTransformer {
    public final Object first;
    public final Object second;

    public FunctionArgTransformer(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }
}
