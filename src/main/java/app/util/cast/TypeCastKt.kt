/*
 * Casts through KClass.isInstance and throws ClassCastException otherwise; null always throws.
 */
package app.util.cast

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.castTo(value: Any?): T {
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to ${this.simpleName}")
    }
    @Suppress("UNCHECKED_CAST")
    return value as T
}
