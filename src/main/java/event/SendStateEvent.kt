package event

/** A message's send state changed; state is the log's new state. */
class SendStateEvent(val imdnId: String?, val state: Int)
