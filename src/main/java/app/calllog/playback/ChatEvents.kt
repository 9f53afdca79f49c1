package app.calllog.playback

import com.zenrimex.cyvabex.model.Person

/** A person's details changed; open screens show the new ones. */
class PersonUpdateEvent(val person: Person)

/** A message of the chat uid was received and stored under logId. */
class MessageReceivedEvent(val uid: String, val logId: Int)

/** A group's details or members changed. */
class GroupUpdateEvent(val groupId: String)

/** Messages of the chat uid were deleted. */
class MessageDeletedEvent(val uid: String)

/** A stored message of the chat uid changed. */
class MessageUpdatedEvent(val uid: String, val logId: Int)

/** What the chat screen's list shows now: the last state it was given, null when it was reset. */
class MessageState {
  var current: Any? = null
    private set

  fun update(state: Any?) {
    current = state
  }
}
