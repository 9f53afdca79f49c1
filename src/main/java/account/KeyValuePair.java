package account;

import wk.g_2;

/**
 * Same shape as ValuePair: both fields are final, and second may be null.
 */
public abstract class KeyValuePair implements g_2 {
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
