/*
 * A progress bar, hidden at first, whose visibility follows the delivered flag of delivery events
 * for a single message id. bindImdnId must be called before the view is attached, because
 * onAttachedToWindow subscribes with the id held then. The listener hears only real changes in the
 * shown state.
 */
package com.zenrimex.cyvabex.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import app.calllog.playback.ImdnDeliveryMessage
import app.lifecycle.AutoDisposeHelper
import account.ImdnEventCache
import account.Schedulers as AppSchedulers

class IMProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    private var imdnId = ""
    /**
     * Receives true when the bar becomes visible and false when it is hidden.
     */
    var listener: VisibilityListener? = null

    init {
        visibility = View.GONE
    }

    fun bindImdnId(imdnId: String) {
        this.imdnId = imdnId
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ImdnEventCache.observeEvent(imdnId)
                .filter { imdnId == it.imdnId }
                .filter { it is ImdnDeliveryMessage }
                .map { it as ImdnDeliveryMessage }
                .observeOn(AppSchedulers.mainThread())
                .doOnNext { updateVisibility(it) }
                .compose(AutoDisposeHelper.bindToView(this))
                .subscribe()
    }

    private fun updateVisibility(delivery: ImdnDeliveryMessage) {
        val visible = delivery.delivered
        // Repeated events with the same flag change nothing and do not call the listener again.
        if ((visibility == View.VISIBLE) != visible) {
            visibility = if (visible) View.VISIBLE else View.GONE
            listener?.onVisibilityChanged(visible)
        }
    }

}
