/*
 * A play task counts as having a local file when its uri is non-null and non-empty.
 */
package app.callback

import app.callback.TalkiePlayTask as PlayTask

val PlayTask.hasLocalUri: Boolean
    get() = !uri.isNullOrEmpty()
