package app.lifecycle

import com.trello.rxlifecycle4.LifecycleTransformer

/**
 * An owner whose streams can be bound to end at one of its lifecycle events.
 */
interface LifecycleProvider {
    fun <T> bindUntilEvent(event: LifecycleEvent): LifecycleTransformer<T>
}
