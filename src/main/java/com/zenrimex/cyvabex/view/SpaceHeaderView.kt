/*
 * An invisible spacer view that reserves layout space while drawing nothing, measuring each
 * collapsed dimension as a single pixel. Both dimensions start collapsed. Only the width can be
 * toggled, and each toggle triggers a new layout pass.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SpaceHeaderView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var collapseWidth = false
    private var collapseHeight = false

    init {
        // INVISIBLE still takes part in layout but draws nothing.
        visibility = INVISIBLE
        this.collapseWidth = true
        this.collapseHeight = true
    }

    /**
     * requestLayout is needed so the new width takes effect in the next measure pass.
     */
    fun setMeasuredWidth1(collapse: Boolean) {
        this.collapseWidth = collapse
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A collapsed dimension is measured as 1px.
        setMeasuredDimension(
            if (collapseWidth) 1 else View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            if (collapseHeight) 1 else heightMeasureSpec
        )
    }
}
