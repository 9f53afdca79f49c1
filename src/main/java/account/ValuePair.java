/*
 * Abstract RxJava Consumer that carries two final values, the second null with the one-argument
 * constructor, for a subclass's accept to read.
 */
package account;

import io.reactivex.rxjava3.functions.Consumer;

public abstract class ValuePair implements Consumer {
    public final Object first;
    public final Object second;

    public ValuePair(Object first) {
        this(first, null);
    }

    public ValuePair(Object first, Object second) {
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
