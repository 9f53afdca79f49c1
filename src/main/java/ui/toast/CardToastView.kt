/*
 * Builds a top-anchored card toast for the Tip interface, drawing its icon from the resource id it
 * is given. Card colour, text colour and icon drawable are resolved once when the object is built.
 * Each createView call then inflates a new layout and applies those values. Before that, it sets
 * the card's width from the screen size.
 */
package ui.toast

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.res.DimenRes
import app.res.LayoutIds
import app.res.ResourceIdsPrimary
import app.res.ResourceIdsSecondary
import app.res.ViewIds
import app.system.AppUtils
import app.util2.DensityUtils
import tooltip.Tip

class CardToastView(
    context: Context,
    @DrawableRes private val iconResId: Int
) : Tip {
    /**
     * The constructor's context resolves these values, so they stay fixed even if createView later
     * gets a context with another theme.
     */
    private val cardColor: Int = DensityUtils.getThemeColor(context, ResourceIdsPrimary.cardBackgroundAttr)
    private val textColor: Int = ContextCompat.getColor(context, ResourceIdsSecondary.primaryTextColor)
    private val icon: Drawable? = ContextCompat.getDrawable(context, iconResId)

    override fun getGravity(): Int =
        Gravity.TOP

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(LayoutIds.toastLayout, null)

        // Card width is capped at the max width and never wider than the screen minus both margins
        val container = view.findViewById<View>(ViewIds.toastContainer)
        val maxWidth = context.resources.getDimensionPixelSize(DimenRes.cardMaxWidth)
        val screenWidth = AppUtils.getScreenWidth(context)
        val margin = context.resources.getDimensionPixelSize(DimenRes.screenMargin)
        val params = container.layoutParams
        // With a max width of 400 px, screen width 360 px and margin 16 px, this gives minOf(400,
        // 328) = 328 px.
        params.width = minOf(maxWidth, screenWidth - margin * 2)
        container.layoutParams = params

        // The lookup reuses the toastContainer id, so the container view must be a CardView or
        // this cast fails.
        view.findViewById<CardView>(ViewIds.toastContainer).setCardBackgroundColor(cardColor)
        // If the resource could not be loaded, icon is null and the image view shows no image.
        view.findViewById<AppCompatImageView>(ViewIds.iconView).setImageDrawable(icon)
        view.findViewById<TextView>(android.R.id.message).setTextColor(textColor)

        return view
    }
}
