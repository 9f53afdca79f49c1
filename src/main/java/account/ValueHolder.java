/*
 * Abstract holder of one public value that implements raw Predicate, leaving its test method to
 * subclasses.
 */
package account;

import io.reactivex.rxjava3.functions.Predicate;

public abstract class ValueHolder<T> implements Predicate {
    public T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

}
