/*
 * Styles the SearchView held in a menu item's action view, and tints menu items to match the
 * current theme. setupSearchView removes the search plate background, tints the search icon and
 * recolors the text field from theme and color resources. When a toolbar is given, it also drops
 * the toolbar's navigation content inset while the search is expanded and restores the saved inset
 * on collapse. tintMenuItem colors a menu item's title through a span and, outside dark theme,
 * also tints its icon.
 */
@file:JvmName("MenuSearchUtils")

package app.util2

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import app.res.ResourceIdsPrimary
import app.res.ResourceIdsSecondary
import app.res.ViewIds

fun MenuItem.setupSearchView(
    context: Context,
    queryTextListener: SearchView.OnQueryTextListener,
    queryHintRes: Int,
    toolbar: Toolbar?,
) {
    // The menu item's action view must be an androidx SearchView; any other view makes this cast
    // throw.
    val searchView = actionView as SearchView
    searchView.setOnQueryTextListener(queryTextListener)
    // 搜索框不要背景
    val vSearchPlate = searchView.findViewById<View>(ViewIds.searchPlate)
    vSearchPlate.background = null

    val ivSearch: ImageView = searchView.findViewById(ViewIds.searchIcon)
    // Resolves the theme attribute to a color and tints the icon's existing drawable with it, then
    // sets the tinted drawable back on the same ImageView.
    val futureSearchIcon = DensityUtils.resolveColor(context, ResourceIdsPrimary.searchIconColor).let { color ->
        ivSearch.drawable.let {
            DrawableUtils.tintDrawable(it, color)
        }
    }
    ivSearch.setImageDrawable(futureSearchIcon)

    // searchText
    val etSearch: AutoCompleteTextView = searchView.findViewById(ViewIds.searchText)
    etSearch.setTextColor(ContextCompat.getColor(context, ResourceIdsSecondary.searchTextColor))
    etSearch.setHintTextColor(ContextCompat.getColor(context, ResourceIdsSecondary.searchHintColor))
    etSearch.setHint(queryHintRes)
    etSearch.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)

    if (toolbar != null) {
        // Saved before any expansion, so collapse can restore the toolbar's original inset after
        // expand has set it to 0.
        val contentInsetStartWithNavigation = toolbar.contentInsetStartWithNavigation
        setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                toolbar.setContentInsetStartWithNavigation(0)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                toolbar.setContentInsetStartWithNavigation(contentInsetStartWithNavigation)
                return true
            }
        })
    }
}

@MainThread
fun MenuItem.tintMenuItem(context: Context, @ColorInt color: Int) {
    // The icon tint applies only in light themes; the title span below is applied in every theme.
    if (!DensityUtils.isDarkTheme(context)) {
        MenuItemCompat.setIconTintList(this, ColorStateList.valueOf(color))
    }
    // 菜单文字颜色
    val spanString = SpannableString(title)
    // The span runs from 0 to the title's length, so every character takes the color.
    spanString.setSpan(ForegroundColorSpan(color), 0, spanString.length, 0)
    title = spanString
}
