package contacts

/** Posted on the EventBus when a sync of the address book with the server has ended. */
class ContactRefreshEvent
