/*
 * Abstract RxJava Function that carries two final values, the second null with the one-argument
 * constructor, for a subclass's apply to read.
 */
package account;

import io.reactivex.rxjava3.functions.Function;

public abstract class KeyValuePair implements Function {
    public final Object first;
    public final Object second;

    public KeyValuePair(Object first) {
        this(first, null);
    }

    public KeyValuePair(Object first, Object second) {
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
