package events

import app.event.ServerIdEvent

/**
 * A recalled text goes back into the input to be edited again. It is the event that the recalled
 * row's link posts (CallLogTextHolder), one event under two names.
 */
typealias ReEditTextEvent = ServerIdEvent

/** The recalled text, which the event carries as its one string. */
val ReEditTextEvent.text: String get() = serverId
