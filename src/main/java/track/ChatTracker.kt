package track

import app.analytics.events.ImEvents
import com.zenrimex.cyvabex.model.Person

/**
 * The chat screen's analytics calls, under the names that it uses; the events are ImEvents'.
 */
object ChatTracker {

    /** The chat page was opened. */
    fun trackOpen(path: String, person: Person) = ImEvents.trackOpen(path, person)

    /** A message of the given type was sent. */
    fun trackSend(path: String, person: Person, type: String) = ImEvents.trackImSendAction(path, person, type)

    /** A call was started from the chat ("voiceCall"). */
    fun trackCall(path: String, person: Person, action: String) = ImEvents.trackClick(path, person, action)

    /** A control of the chat was clicked ("videoCall", "avatar"). */
    fun trackClick(path: String, person: Person, action: String) = ImEvents.trackClick(path, person, action)
}
