/*
 * Provides one shared AlwaysTrue instance under three static types, as itself, as a Callable and
 * as an RxJava Predicate, all pointing to the same object.
 */
package app.predicate;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.functions.Predicate;

public abstract class Predicates {
    public static final AlwaysTrue alwaysTrue = new AlwaysTrue(true);
    public static final Callable alwaysTrueCallable = alwaysTrue;
    public static final Predicate alwaysTruePredicate = (Predicate) alwaysTrueCallable;

    public static final class AlwaysTrue implements Callable, Predicate {

        public final Boolean value;

        public AlwaysTrue(Boolean bool) {
            this.value = bool;
        }


        @Override
        public Boolean call() {
            return this.value;
        }

        @Override
        public boolean test(Object t) {
            // Ignores its argument and unboxes the stored Boolean, so the shared instance, built
            // with true, accepts every item.
            return this.value;
        }
    }
}
