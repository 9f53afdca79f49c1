/*
 * A base class for preference fragments with options menus; it tints the menu's icons as the menu
 * is created.
 */
package app.menu

import android.view.Menu
import android.view.MenuInflater
import com.trello.rxlifecycle4.components.preference.RxPreferenceFragmentCompat as LifecycleFragment
import app.system.AppUtils

/**
 * 支持菜单选项
 */
abstract class OptionsMenuFragment : LifecycleFragment() {

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Tinting happens before the superclass call, so only items already in the menu are
        // tinted.
        AppUtils.tintMenuIcons(context, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

}
