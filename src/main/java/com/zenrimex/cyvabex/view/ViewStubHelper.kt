package com.zenrimex.cyvabex.view

import android.view.View
import android.view.ViewStub

/** Shows a stub's layout: inflated on the first show, made visible after that. */
class ViewStubHelper(private val stub: ViewStub) {
    private var inflated: View? = null

    fun show(): View {
        val view = inflated ?: stub.inflate().also { inflated = it }
        view.visibility = View.VISIBLE
        return view
    }
}
