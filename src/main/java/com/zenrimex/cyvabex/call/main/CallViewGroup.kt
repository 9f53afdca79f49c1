package com.zenrimex.cyvabex.call.main

import android.view.View

/**
 * The element type of viewList is not fixed, so callers must cast entries.
 */
class CallViewGroup(val type: Int, val viewList: MutableList<*>) {

    /** The page's views, in order; entries that are not views are skipped. */
    fun getViews(): List<View> = viewList.filterIsInstance<View>()
}
