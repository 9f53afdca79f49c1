package errors;

import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * Rethrows a checked or unchecked error from inside a stream operator: callers write
 * {@code throw ErrorPropagator.propagate(e)}.
 */
public final class ErrorPropagator {

    private ErrorPropagator() {
    }

    public static RuntimeException propagate(Throwable t) {
        return Exceptions.propagate(t);
    }

    /** propagate under the name that the discount message worker calls. */
    public static RuntimeException wrap(Throwable t) {
        return propagate(t);
    }
}
