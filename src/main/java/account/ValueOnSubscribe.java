package account;

import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * An Observable source that carries the value it was made for, read back through getValue().
 */
public abstract class ValueOnSubscribe<T> implements ObservableOnSubscribe {
    public final T value;

    public ValueOnSubscribe(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
