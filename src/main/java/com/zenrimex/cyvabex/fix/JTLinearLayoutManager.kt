/*
 * A LinearLayoutManager that wraps each layout pass in a catch. Known RecyclerView consistency
 * failures, found by message text, are logged with the exception and the pass ends quietly; every
 * other failure is rethrown.
 */
package com.zenrimex.cyvabex.fix

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.LogUtil

class JTLinearLayoutManager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Throwable) {
            val errorMessage = e.message
            // Known RecyclerView inconsistency crashes are logged; anything else is rethrown
            if (errorMessage?.contains("ViewHolder views must not be attached when created") == true
                || errorMessage?.contains("Inconsistency detected") == true
            ) {
                LogUtil.errorWithThrowable("JTError", "catch JTLinearLayoutManager exception", e)
            } else {
                // This branch is taken for any failure without a matching message, including one
                // whose message is null, and the same object is rethrown unchanged.
                throw e
            }
        }
    }
}
