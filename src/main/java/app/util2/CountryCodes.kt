/*
 * Builds and matches dot-separated tracking paths. The two buildTrackFrom forms read an earlier
 * path stored under "arg_from_path" and append the source's trackFrom after a dot. When no path is
 * stored they return trackFrom alone. findMatchingValue splits a path into indexed nodes and
 * returns the owner of the first entry whose PrePageKey nodes all occur among them.
 */
package app.util2

import android.content.Intent
import android.os.Bundle
import app.analytics.events.TrackSource

private typealias TrackFrom = String

fun nullToNone(@Suppress("SameParameterValue") value: String?): String = value ?: "none"

/**
 * Example: a stored "home.chat" with trackFrom "profile" gives "home.chat.profile"; with no extra
 * it is just "profile".
 */
fun Intent.buildTrackFrom(pathTracker: TrackSource): String =
    getStringExtra("arg_from_path")?.let { "$it.${pathTracker.trackFrom}" }
        ?: pathTracker.trackFrom

fun Bundle?.buildTrackFromBundle(pathTracker: TrackSource): String =
    this?.getString("arg_from_path", null)?.let { "$it.${pathTracker.trackFrom}" }
        ?: pathTracker.trackFrom

/**
 * Entries are checked in list order, so when several match, the earlier one wins. An entry with no
 * PrePageKey nodes matches any path, because all on an empty list is true.
 */
fun findMatchingValue(path: String, pathNodeInfoList: List<PathNodeResult<*>>): Any? {
    for (pathNodeInfo in pathNodeInfoList) {
        if (collectionMatchCondition(path, pathNodeInfo.pathNodeList.filterIsInstance<PrePageKey>())) return pathNodeInfo.pathOwner
    }
    return null
}

fun collectionMatchCondition(
    path: String,
    pathNodeList: List<PrePageKey>
): Boolean {
    val currentPathNodeList = path.splitPathNodes()
    return pathNodeList.all { currentPathNodeList.contains(it) }
}

/**
 * Each node carries its position: "a.b" gives PrePageKey(0, "a") and PrePageKey(1, "b").
 */
private fun TrackFrom.splitPathNodes(): List<PrePageKey> =
    mutableListOf<PrePageKey>().apply {
        // An empty path still yields one node with an empty name, since split always returns at
        // least one element.
        split(".").forEachIndexed { index, name ->
            add(PrePageKey(index, name))
        }
    }

/**
 * The functions above as static calls, with the names that the trackers use for them.
 */
object CountryCodes {
    /** A missing value is reported as "none". */
    @JvmStatic fun normalize(value: String?): String = nullToNone(value)
    /**
     * The cast throws ClassCastException when value is non-null and not a String.
     */
    @JvmStatic fun asNonNull(value: Any?): String = nullToNone(value as String?)

    /** The value of the first entry whose path nodes all stand in [path]. */
    @JvmStatic fun matchPath(path: String, entries: List<PathNodeResult<*>>): Any? = findMatchingValue(path, entries)
    /**
     * The cast to T is unchecked, so a wrong T shows up later where the caller uses the result,
     * not here.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> findPathOwner(path: String, entries: List<PathNodeResult<T>>): T? = findMatchingValue(path, entries) as T?

    @JvmStatic fun buildTrackFrom(intent: Intent, source: TrackSource): String = intent.buildTrackFrom(source)
    @JvmStatic fun readTrackFromPath(arguments: Bundle?, source: TrackSource): String = arguments.buildTrackFromBundle(source)
    @JvmStatic fun resolveTrackFromPath(arguments: Bundle?, source: TrackSource): String = arguments.buildTrackFromBundle(source)
}
