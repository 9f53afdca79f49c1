package holder

/** A chat row that opens its content (a photo, a movie, a card) as a tap on the content would. */
interface ClickableMessageHolder {
  fun performContentClick(fromUser: Boolean)
}
