package util

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cyvabex.R

/** The done mark that a toolbar's submit item shows, tinted with the colour resource [colorRes]. */
fun getMenuIcon(fragment: Fragment, @ColorRes colorRes: Int): Drawable? {
    val context = fragment.requireContext()
    return AppCompatResources.getDrawable(context, R.drawable.ic_done_white_24dp)?.mutate()?.apply {
        setTint(ContextCompat.getColor(context, colorRes))
    }
}
