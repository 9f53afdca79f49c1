package androidx.swiperefreshlayout.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The pull-to-refresh container of the moment detail page (moment_detail_fragment.xml); its
 * colour is set through the layout's refreshColor binding.
 */
class JTMomentDetailSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    /** The refresh listener as the moment detail page implements it. */
    interface OnRefreshListener : SwipeRefreshLayout.OnRefreshListener
}
