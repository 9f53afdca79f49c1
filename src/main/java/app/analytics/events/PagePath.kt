/*
 * Holds the fromPage and previousPage pair reported by add-friend events.
 */
package app.analytics.events

class PagePath(val fromPage: String, val previousPage: String)
