package app.livelocation

/** Posted on the app's event bus whenever the user's own live location has been updated. */
class LiveLocationUpdatedEvent
