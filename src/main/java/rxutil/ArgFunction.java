package rxutil;

import io.reactivex.rxjava3.functions.Function;

/**
 * A function that carries one argument for its subclass.
 */
public abstract class ArgFunction implements Function<Object, Object> {
    public final Object arg;

    public ArgFunction(Object arg) {
        this.arg = arg;
    }

    public Object getArg() {
        return arg;
    }
}
