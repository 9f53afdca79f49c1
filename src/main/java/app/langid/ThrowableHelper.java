/*
 * Adds a suppressed exception by looking up Throwable.addSuppressed through reflection, ignoring
 * any Exception from the lookup or the call.
 */
package app.langid;

import java.lang.reflect.Method;

public abstract class ThrowableHelper {

    public static void addSuppressedSafely(final Throwable receiver, final Throwable throwable) {
        try {
            final Method method = Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class);
            method.invoke(receiver, throwable);
        } catch (final Exception e) {
        }
    }

}
