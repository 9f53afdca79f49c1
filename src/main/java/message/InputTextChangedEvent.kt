package message

/** Posted by the chat input panel after each change of its text. */
class InputTextChangedEvent(val text: String?)
