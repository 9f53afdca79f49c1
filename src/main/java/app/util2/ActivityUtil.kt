/*
 * Gathers helpers that screens call with a fragment or activity instead of a context. Menu and
 * preference clicks go through an RxJava one-second throttleFirst and are bound to a lifecycle
 * event through bindUntilEvent. Most fragment helpers call requireContext() and forward to the
 * Context extensions and DensityUtils in DensityUtils.kt, so they throw IllegalStateException
 * while the fragment is detached. Many methods are aliases of one lookup under other names. lock
 * and unlock set and clear one window flag, and a single unlock clears it however many locks came
 * before.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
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
     * throttleFirst drops every click that comes within one second of a click that ran, so taps at
     * 0, 400 and 1200 ms run the listener at 0 and 1200 ms. This differs from bindMenuItemClick
     * only in ending at DESTROY_VIEW rather than DESTROY.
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

    /**
     * The same throttled chain for a preference's clicks, bound until the provider's DESTROY.
     */
    fun bindPreferenceClick(provider: LifecycleProvider, preference: Preference, clickListener: () -> Unit) {
        PreferenceObservables.clicks(preference).throttleFirst(1L, TimeUnit.SECONDS).doOnNext {
            clickListener()
        }.compose(provider.bindUntilEvent<Any>(LifecycleEvent.DESTROY)).subscribe()
    }

    /**
     * These extensions are members of the object, so Kotlin callers need ActivityUtil in scope,
     * for example inside with(ActivityUtil). Each one calls requireContext() and forwards to the
     * Context extension of the same name.
     */
    fun Fragment.dpToPx(dp: Float) = requireContext().dpToPx(dp)

    fun Fragment.resolveAttrValue(attrRes: Int): Int = requireContext().resolveAttrValue(attrRes)

    /**
     * Java sees this as resolveAttrDimensionDp. The value comes from TypedValue.getDimension, in
     * pixels.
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


    // Theme, size and state lookups for screens that pass themselves (a fragment or a context).
    // Colour lookups take a theme attribute or a colour resource; see DensityUtils.getColor.
    private fun ctx(fragment: Fragment): Context = fragment.requireContext()

    /**
     * The fragment colour getters below that call getColor share this path. DensityUtils.getColor
     * checks the id's resource type, so a theme attribute is resolved in the context's theme and a
     * colour resource id is read directly.
     */
    @JvmStatic fun getColor(context: Context, id: Int): Int = DensityUtils.getColor(context, id)
    @JvmStatic fun getColor(fragment: Fragment, id: Int): Int = getColor(ctx(fragment), id)
    @JvmStatic fun getColorCompat(fragment: Fragment, id: Int): Int = getColor(ctx(fragment), id)
    @JvmStatic fun attrColor(fragment: Fragment, attr: Int): Int = getColor(ctx(fragment), attr)
    @JvmStatic fun getAttrColor(fragment: Fragment, attr: Int): Int = getColor(ctx(fragment), attr)
    @JvmStatic fun getAttrColor(context: Context, attr: Int): Int = getColor(context, attr)
    @JvmStatic fun getThemeColor(fragment: Fragment, attr: Int): Int = getColor(ctx(fragment), attr)
    @JvmStatic fun resolveThemeColor(fragment: Fragment, attr: Int): Int = getColor(ctx(fragment), attr)
    @JvmStatic fun resolveAttrColor(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)
    @JvmStatic fun resolveColor(fragment: Fragment, attr: Int): Int = getColor(ctx(fragment), attr)

    /** The resource that a theme attribute points at (drawable, colour, style). */
    @JvmStatic fun getAttrResId(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    /**
     * Fragment aliases of getAttrResId. Each returns the id the attribute references, which is 0
     * when the theme holds a literal value.
     */
    @JvmStatic fun getAttrResId(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)
    @JvmStatic fun getAttrResourceId(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)
    @JvmStatic fun resolveAttr(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)
    @JvmStatic fun resolveAttr(context: Context, attr: Int): Int = getAttrResId(context, attr)
    @JvmStatic fun resolveAttrResId(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)
    @JvmStatic fun resolveAttribute(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)
    @JvmStatic fun resolveResourceId(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)
    @JvmStatic fun resolveThemeResource(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)
    @JvmStatic fun getTopIconRes(fragment: Fragment, attr: Int): Int = getAttrResId(ctx(fragment), attr)

    @JvmStatic fun attrDimen(fragment: Fragment, attr: Int): Float = ctx(fragment).attrDimension(attr)
    @JvmStatic fun getDimension(fragment: Fragment, attr: Int): Float = ctx(fragment).attrDimension(attr)

    /**
     * AppCompatResources.getDrawable also inflates vector drawables on older API levels. The
     * result is nullable, so callers must handle null.
     */
    @JvmStatic fun drawable(fragment: Fragment, resId: Int): Drawable? = AppCompatResources.getDrawable(ctx(fragment), resId)
    @JvmStatic fun getDrawable(fragment: Fragment, resId: Int): Drawable? = drawable(fragment, resId)
    @JvmStatic fun getDrawableCompat(fragment: Fragment, resId: Int): Drawable? = drawable(fragment, resId)
    @JvmStatic fun getIconDrawable(fragment: Fragment, attr: Int): Drawable? = ctx(fragment).attrDrawable(attr)

    /**
     * All of these round to the nearest pixel through Context.dpToPx: 10 dp at density 2.625 gives
     * 26.25 + 0.5 = 26.75, which truncates to 26. The Int overloads only widen to Float.
     */
    @JvmStatic fun dp(fragment: Fragment, dp: Float): Int = ctx(fragment).dpToPx(dp)
    @JvmStatic fun dp2px(fragment: Fragment, dp: Float): Int = ctx(fragment).dpToPx(dp)
    @JvmStatic fun toPx(fragment: Fragment, dp: Float): Int = ctx(fragment).dpToPx(dp)
    @JvmStatic fun toPx(fragment: Fragment, dp: Int): Int = ctx(fragment).dpToPx(dp.toFloat())
    /**
     * The member extension Fragment.dpToPx above already compiles to a JVM method dpToPx(Fragment,
     * float), so this function needs another JVM name. Java calls it dpToPxOf, and pxToDpOf avoids
     * the same clash with Fragment.pxToDp.
     */
    @JvmStatic @JvmName("dpToPxOf") fun dpToPx(fragment: Fragment, dp: Float): Int = ctx(fragment).dpToPx(dp)
    @JvmStatic fun dpToPx(context: Context, dp: Float): Int = context.dpToPx(dp)
    @JvmStatic @JvmName("pxToDpOf") fun pxToDp(fragment: Fragment, px: Float): Int = ctx(fragment).pxToDp(px)
    @JvmStatic fun pxToDp(fragment: Fragment, px: Int): Int = ctx(fragment).pxToDp(px.toFloat())

    @JvmStatic fun isNightMode(fragment: Fragment): Boolean = ctx(fragment).isNightMode
    @JvmStatic fun isDarkMode(fragment: Fragment): Boolean = ctx(fragment).isNightMode
    @JvmStatic fun isDarkTheme(fragment: Fragment): Boolean = ctx(fragment).isNightMode
    /**
     * DensityUtils.isTablet compares a screen-width integer resource with 600 rather than reading
     * the live Configuration.
     */
    @JvmStatic fun isTablet(fragment: Fragment): Boolean = DensityUtils.isTablet(ctx(fragment))
    @JvmStatic fun isLargeScreen(fragment: Fragment): Boolean = DensityUtils.isTablet(ctx(fragment))
    @JvmStatic fun isLandscape(fragment: Fragment): Boolean = DensityUtils.isLandscape(ctx(fragment))
    /**
     * This is plain negation, so an undefined orientation also counts as portrait.
     */
    @JvmStatic fun isPortrait(fragment: Fragment): Boolean = !DensityUtils.isLandscape(ctx(fragment))
    /**
     * fragment.resources goes through requireContext(), so this also throws while the fragment is
     * detached.
     */
    @JvmStatic fun isRtl(fragment: Fragment): Boolean =
        fragment.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    @JvmStatic fun isFamilyMode(fragment: Fragment): Boolean = StoreChannel.isFamilyMode()
    /** The product's resource flags: a build whose home shows no tab bar, and one whose list items are flat. */
    @JvmStatic fun hidesNavigationBar(fragment: Fragment): Boolean = fragment.isFlagE()
    @JvmStatic fun useFlatStyle(fragment: Fragment): Boolean = fragment.isFlagG()
    @JvmStatic fun isKidsMode(fragment: Fragment): Boolean = StoreChannel.isKidsMode()

    /** The fragment has no activity, or its activity is going away. */
    @JvmStatic
    fun isActivityFinishing(fragment: Fragment): Boolean {
        // activity is null before attach and after detach. isFinishing turns true once finish() is
        // called, and isDestroyed only after onDestroy, so checking both covers the whole
        // teardown.
        val activity = fragment.activity
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    /** The fragment can no longer show anything. */
    @JvmStatic fun isInvalid(fragment: Fragment): Boolean = !fragment.isAdded || isActivityFinishing(fragment)

    /** While locked (a purchase in progress) the window takes no touches. */
    @JvmStatic
    fun lock(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @JvmStatic
    fun unlock(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /** The item's clicks run action while the fragment is added; the click counts as handled. */
    @JvmStatic
    fun setOnMenuItemClick(fragment: Fragment, item: MenuItem, action: () -> Unit) {
        // This replaces any earlier listener on the item. isAdded is read at click time. The
        // lambda returns true even when nothing runs, so the framework never passes the click on
        // to onOptionsItemSelected.
        item.setOnMenuItemClickListener {
            if (fragment.isAdded) action()
            true
        }
    }

    @JvmStatic fun bindMenuAction(fragment: Fragment, item: MenuItem, action: () -> Unit) = setOnMenuItemClick(fragment, item, action)
    @JvmStatic fun setupCreateAction(fragment: Fragment, item: MenuItem, action: () -> Unit) = setOnMenuItemClick(fragment, item, action)
    /**
     * This wraps the Java Runnable in the Kotlin function type that setOnMenuItemClick expects.
     */
    @JvmStatic fun bindMenuItem(fragment: Fragment, item: MenuItem, action: Runnable) = setOnMenuItemClick(fragment, item) { action.run() }
}
