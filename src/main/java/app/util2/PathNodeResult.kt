package app.util2

/**
 * This is not a data class, so equality is by reference. The list elements are untyped.
 */
class PathNodeResult(val pathOwner: Any?, val pathNodeList: List<*>)
