package exceptions;

/**
 * The same rethrow as {@link errors.ErrorPropagator}, under the name these callers use.
 */
public final class ExceptionPropagator {

    private ExceptionPropagator() {
    }

    public static RuntimeException propagate(Throwable t) {
        return errors.ErrorPropagator.propagate(t);
    }
}
