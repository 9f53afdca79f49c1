/*
 * Callback taking a map, two two-argument functions and a Continuation.
 */
package interop;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface SuspendAction {
    Object invoke(Map map, Function2 first, Function2 second, Continuation continuation);
}
