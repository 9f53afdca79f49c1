/*
 * Reports photo picker page, result and warning events. The page and result events get their from
 * field by matching trackFromPath against photoPickerPaths, and the @JvmStatic methods can be
 * called from Java as static methods.
 */
package app.analytics.events

import app.util2.CountryCodes
import app.util2.PathNodeResult
import app.util2.PrePageKey

object PhotoPickerTracker {
    // Maps the page history to the "from" value reported for photo picker events.
    val photoPickerPaths: List<PathNodeResult<String?>> = listOf(
        PathNodeResult(
            "moments.post",
            listOf(PrePageKey(2, "momentList"), PrePageKey(1, "momentPublish"))
        ),
        PathNodeResult(
            "im",
            listOf(PrePageKey(1, "im"))
        ),
        PathNodeResult(
            "account",
            listOf(PrePageKey(1, "account"))
        ),
        PathNodeResult(
            "backgroundCategory",
            listOf(PrePageKey(1, "backgroundCategory"))
        ),
        PathNodeResult(
            "call",
            listOf(PrePageKey(1, "call"))
        )
    )

    /**
     * The moments.post rule needs two keys, momentList at 2 and momentPublish at 1, whereas each
     * of the other rules needs one key at 1.
     */
    @JvmStatic
    fun trackPhotoPickerPage(trackFromPath: String) {
        EventTracker.trackWithPairs(
            "newPhotoPicker_page",
            "from", CountryCodes.asNonNull(CountryCodes.findPathOwner(trackFromPath, photoPickerPaths))
        )
    }

    /**
     * count is sent as a decimal string after result.
     */
    @JvmStatic
    fun trackPhotoPickerResult(trackFromPath: String, result: String, count: Int) {
        EventTracker.trackWithPairs(
            "newPhotoPicker_result",
            "from", CountryCodes.asNonNull(CountryCodes.findPathOwner(trackFromPath, photoPickerPaths)),
            "result", result,
            "count", count.toString()
        )
    }

    /**
     * Unlike the other two events, this one does no path lookup.
     */
    @JvmStatic
    fun trackPhotoPickerWarningPage(type: String) {
        EventTracker.trackWithPairs("newPhotoPickerWarning_page", "type", type)
    }
}
