/*
 * Abstract RecyclerView adapter base over generic view holders, with an empty companion object.
 */
package app.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
    }
}
