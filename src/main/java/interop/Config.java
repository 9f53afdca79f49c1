package interop;

import kotlinx.coroutines.flow.Flow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface Config {

    abstract class DefaultImpls {
        /**
         * The default load does nothing and returns Unit.INSTANCE straight away.
         */
        public static Object load(Config config, Continuation continuation) {
            return Unit.INSTANCE;
        }
    }

    Flow getFlow();

    Double getTimeout();

    Boolean isEnabled();

    Object load(Continuation continuation);
}
