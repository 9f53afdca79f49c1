package app.util2

/**
 * This is not a data class, so equality is by reference. The list elements are untyped; T is the
 * owner's type.
 */
class PathNodeResult<out T>(val pathOwner: T, val pathNodeList: List<*>)
