package account;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * An error handler that carries the value it was made for, read back through getValue().
 */
public abstract class ValueConsumer<T> implements Consumer<Throwable> {
    public final T value;

    public ValueConsumer(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
