/*
 * EventBus message carrying a key that PendingKeyTracker reports as overdue or later clears.
 */
package app.group

class UrlKeyEvent(val key: String)
