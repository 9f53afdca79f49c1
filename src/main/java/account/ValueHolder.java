package account;

import wk.i_2;

/**
 * Holds one value in a public mutable field; getValue returns it as it stands.
 */
public abstract class ValueHolder<T> implements i_2 {
    public T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

}
