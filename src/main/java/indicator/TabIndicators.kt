package indicator

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import com.google.android.material.tabs.TabLayout

/**
 * The selected-tab indicator of a [TabLayout], set up with its builder's values when [build]
 * runs.
 */
abstract class TabIndicator(protected val tabLayout: TabLayout) {
    abstract fun build()
}

/**
 * A line under the selected tab's title: [setWidth] wide (the title's width when not set),
 * [setHeight] high, [setOffset] above the tab's bottom edge, in [setColor]; sizes in pixels.
 */
class LineTabIndicator(tabLayout: TabLayout) : TabIndicator(tabLayout) {
    private var width = 0
    private var height = 0
    private var offset = 0
    private var color = 0

    fun setWidth(width: Int) = apply { this.width = width }

    fun setHeight(height: Int) = apply { this.height = height }

    fun setOffset(offset: Int) = apply { this.offset = offset }

    fun setColor(color: Int) = apply { this.color = color }

    override fun build() {
        val line = GradientDrawable().apply {
            setColor(color)
            setSize(width, height)
        }
        tabLayout.setSelectedTabIndicator(InsetDrawable(line, 0, 0, 0, offset))
        tabLayout.setSelectedTabIndicatorColor(color)
        tabLayout.isTabIndicatorFullWidth = false
    }
}

/** A builder of the indicator kind [T] for this tab layout. */
inline fun <reified T : TabIndicator> TabLayout.buildIndicator(): T =
    T::class.java.getConstructor(TabLayout::class.java).newInstance(this)
