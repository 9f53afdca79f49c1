package app.track

import android.os.Bundle
import androidx.core.os.bundleOf
import app.util2.nullToNone

/**
 * The track source arguments that a page hands to the pages it opens: "arg_from_path", which
 * BaseTrackFragment and its kin extend with their own track name, and "arg_def_from_path", which
 * BaseNavFragment prefers when it navigates.
 */
object TrackArgs {

    /** A missing track path is reported as "none". */
    @JvmStatic
    fun sourceFromPath(path: String?): String = nullToNone(path)

    @JvmStatic
    fun create(fromPath: String?, defFromPath: String?): Bundle = bundleOf(
        "arg_from_path" to fromPath,
        "arg_def_from_path" to defFromPath,
    )
}
