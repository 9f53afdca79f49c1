package events

/** A recalled text goes back into the input to be edited again. */
class ReEditTextEvent(val text: String)
