/*
 * Abstract RxJava Action that holds one or two fixed values for subclasses, which supply run();
 * the one-argument constructor sets second to null.
 */
package account;

import io.reactivex.rxjava3.functions.Action;

public abstract class TwoValueHolder implements Action {

    public final Object first;
    public final Object second;

    public TwoValueHolder(Object first) {
        this(first, null);
    }

    public TwoValueHolder(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

}
