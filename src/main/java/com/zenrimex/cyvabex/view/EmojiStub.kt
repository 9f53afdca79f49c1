package com.zenrimex.cyvabex.view

import android.view.View
import android.view.ViewStub

/** The keyboard's emoji panel, inflated from its ViewStub on the first call of [view]. */
class EmojiStub(private val stub: ViewStub) {

    private var inflated: View? = null

    fun isInflated(): Boolean = inflated != null

    fun view(): View = inflated ?: stub.inflate().also { inflated = it }
}
