package account;

import io.reactivex.rxjava3.functions.Function;

/**
 * A step function that carries one value bound when the step is built (a placement id, pending
 * callbacks), read back through getValue.
 */
public abstract class BoundFunction implements Function {
    public final Object value;

    public BoundFunction(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
