/*
 * Builds a centered toast for the Tip interface from one shared layout. The constructor loads a
 * fixed background and icon drawable. Each createView call inflates the layout and sets side
 * margins on the container. It then applies the background with fixed vertical padding, sizes the
 * icon to a fixed square and colours the message text black.
 */
package ui.toast

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.res.DimenRes
import app.res.LayoutIds
import app.res.ResourceIds
import app.res.ViewIds
import app.util2.DensityUtils
import tooltip.Tip

class CenterToastView(context: Context) : Tip {
    private val background: Drawable? = ContextCompat.getDrawable(context, ResourceIds.backgroundRes)
    private val icon: Drawable? = ContextCompat.getDrawable(context, ResourceIds.iconRes)

    override fun getGravity(): Int =
        Gravity.CENTER

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(LayoutIds.toastLayout, null)

        val container = view.findViewById<View>(ViewIds.toastContainer)
        val margin = context.resources.getDimensionPixelSize(DimenRes.sideMargin)
        val params = container.layoutParams
        (params as ViewGroup.MarginLayoutParams).apply {
            leftMargin = margin
            rightMargin = margin
        }
        container.layoutParams = params

        val background = view.findViewById<View>(ViewIds.backgroundView)
        // The this qualifier picks the drawable field over the local view of the same name.
        background.setBackground(this.background)
        // Adds 8 dp of padding at top and bottom only, keeping the layout's own left and right
        // padding.
        val padding = DensityUtils.dpToPx(context, 8f)
        background.setPadding(background.paddingLeft, padding, background.paddingRight, padding)

        val iconView = view.findViewById<ImageView>(ViewIds.iconView)
        // The icon is forced to a 20 dp square, whatever size the layout or the drawable itself
        // gives.
        val iconSize = DensityUtils.dpToPx(context, 20f)
        val iconParams = iconView.layoutParams
        iconParams.width = iconSize
        iconParams.height = iconSize
        iconView.layoutParams = iconParams
        iconView.setImageDrawable(icon)

        // The colour is hard-coded rather than taken from the theme, so the text stays black in
        // every theme.
        view.findViewById<TextView>(android.R.id.message).setTextColor(Color.BLACK)

        return view
    }
}
