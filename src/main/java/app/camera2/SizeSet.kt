package app.camera2

import com.google.android.cameraview.AspectRatio
import com.google.android.cameraview.Size
import java.util.SortedSet
import java.util.TreeSet

/**
 * Camera sizes grouped by aspect ratio, each group sorted from the smallest size up.
 */
class SizeSet {

    private val groups = LinkedHashMap<AspectRatio, SortedSet<Size>>()

    fun add(size: Size) {
        groups.getOrPut(AspectRatio.of(size.width, size.height)) { TreeSet() }.add(size)
    }

    /** The sizes of this ratio, or null when none was added. */
    fun sizesFor(ratio: AspectRatio): SortedSet<Size>? = groups[ratio]
}
