package app.util2

import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import account.PreferenceObservables
import app.lifecycle.LifecycleEvent
import app.lifecycle.LifecycleFragment
import app.lifecycle.LifecycleProvider
import app.rxbinding.MenuItemClicks
import java.util.concurrent.TimeUnit

object ActivityUtil {

    /**
     * Binds to DESTROY_VIEW rather than DESTROY, so it suits menu items owned by the fragment's
     * view.
     */
    fun bindMenuItemClickOnDestroyView(fragment: LifecycleFragment, menuItem: MenuItem, clickListener: () -> Unit) {
        MenuItemClicks.clicks(menuItem).throttleFirst(1L, TimeUnit.SECONDS).doOnNext {
            clickListener()
        }.compose(fragment.bindUntilEvent<Any>(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    fun bindMenuItemClick(provider: LifecycleProvider, menuItem: MenuItem, clickListener: () -> Unit) {
        MenuItemClicks.clicks(menuItem).throttleFirst(1L, TimeUnit.SECONDS).doOnNext {
            clickListener()
        }.compose(provider.bindUntilEvent<Any>(LifecycleEvent.DESTROY)).subscribe()
    }

    fun bindPreferenceClick(provider: LifecycleProvider, preference: Preference, clickListener: () -> Unit) {
        PreferenceObservables.clicks(preference).throttleFirst(1L, TimeUnit.SECONDS).doOnNext {
            clickListener()
        }.compose(provider.bindUntilEvent<Any>(LifecycleEvent.DESTROY)).subscribe()
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached. Every
     * Fragment helper below shares that precondition.
     */
    fun Fragment.dpToPx(dp: Float) = requireContext().dpToPx(dp)

    fun Fragment.resolveAttrValue(attrRes: Int): Int = requireContext().resolveAttrValue(attrRes)

    /**
     * The JvmName matches the Context version. They live in different JVM classes, so the names do
     * not clash.
     */
    @Suppress("unused")
    @JvmName("resolveAttrDimensionDp")
    fun Fragment.resolveAttrDimension(attrRes: Int): Float = requireContext().resolveAttrDimension(attrRes)

    fun Fragment.resolveAttrResourceId(attrRes: Int): Int = requireContext().resolveAttrResourceId(attrRes)

    fun Fragment.isThemeFlagSet(): Boolean = requireContext().isThemeFlagSet()

    fun Fragment.isFlagE(): Boolean = requireContext().isFlagE()

    fun Fragment.isFlagG(): Boolean = requireContext().isFlagG()

    fun Fragment.isSw600(): Boolean = requireContext().isSw600()

    fun Fragment.pxToDp(px: Float): Int = requireContext().pxToDp(px)

}
