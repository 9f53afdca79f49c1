package app.contact2

/**
 * The search text posted on the app's event bus each time the tab search query changes (or is
 * re-posted after a friend-list change); TabSearchFragment debounces these and runs the search.
 */
class SearchKeywordEvent(val keyword: String)
