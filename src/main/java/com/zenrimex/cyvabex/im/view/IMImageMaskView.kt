/*
 * Dims an image while the status message for one imdn id reports valid. On attach it subscribes to
 * ImdnEventCache, keeps ImStatusMessage events with a matching id, switches to the main thread and
 * passes each to setMask.
 */
package com.zenrimex.cyvabex.im.view

import android.content.Context
import android.util.AttributeSet
import app.calllog.playback.ImStatusMessage
import app.lifecycle.AutoDisposeHelper
import account.ImdnEventCache
import account.Schedulers as AppSchedulers

class IMImageMaskView(context: Context, attrs: AttributeSet) : IMMaskView(context, attrs) {

    /**
     * The id is read twice: observeEvent takes it once at attach, but the filter compares against
     * the field's current value on every event.
     */
    private var imdnId = ""

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The id is read here at attach time, so setImdnId has to run before the view is
        // attached.
        ImdnEventCache.observeEvent(imdnId)
                .filter { imdnId == it.imdnId }
                .filter { it is ImStatusMessage }
                .map { it as ImStatusMessage }
                .observeOn(AppSchedulers.mainThread())
                .doOnNext {
                    applyMask(it)
                }
                .compose(AutoDisposeHelper.bindToView(this))
                .subscribe()
    }

    fun setImdnId(imdnId: String) {
        this.imdnId = imdnId
    }

    private fun applyMask(status: ImStatusMessage) {
        // A valid status draws the overlay and an invalid one removes it.
        setMask(status.isValid())
    }

}
