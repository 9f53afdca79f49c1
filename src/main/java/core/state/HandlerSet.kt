/*
 * Bundles a value with success, failure and optional cancel filters as a HandlerSource.
 */
package core.state

import functions.TaskFilter

class HandlerSet(
    val value: Any?,
    val onSuccess: TaskFilter,
    val onFailure: TaskFilter,
    val onCancel: TaskFilter? = null)
    : HandlerSource
