package app.event

/** A feature was switched for one chat uid, or for all chats when uid is null. */
class FeatureEvent(val uid: String?, val enabled: Boolean)
