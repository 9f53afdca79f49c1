/*
 * Sends the app to specific screens and brings a page back to the home screen. Each open* function
 * puts the target fragment class under "arg_nav_class" and its argument Bundle under
 * "arg_nav_data". That intent is built by SplashActivity when the caller asks for splash and
 * SplashActivity.isNewLaunchFlow() is true; otherwise launchMainFragment builds it for
 * MainSupportActivity. Either way, the receiving activity reads the same two extras.
 * popFragmentWithResult goes the other way, popping inside MainSupportActivity and selecting a
 * home tab, and NavigationUtils exposes all of this as @JvmStatic calls under several names.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.context.findActivity
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.im.ChatPublicAccountFragment
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.moment.db.MomentLink
import com.zenrimex.cyvabex.moment.ui.MomentPickerFragment
import com.zenrimex.cyvabex.ui.friends.NewFriendsSupportFragment
import com.zenrimex.cyvabex.ui.splash.SplashActivity
import moment.publish.MomentPublishSupportFragment

/**
 * With useSplash defaulting to false, this always takes the direct launchMainFragment path and
 * never uses a trackPath.
 */
fun Context.openChat(relation: Person) {
    openChatScreen(relation)
}

/**
 * The target depends only on relation.uid. A special system id opens ChatPublicAccountFragment,
 * and any other uid opens ChatSupportFragment. trackPath reaches only buildSplashIntent and is
 * dropped on the direct path.
 */
fun Context.openChatScreen(
    relation: Person,
    useSplash: Boolean = false,
    trackPath: String? = null,
) {
    // Both conditions must hold for the splash route. For example, useSplash = true while
    // isNewLaunchFlow() returns false falls through to the direct launch.
    if (useSplash && SplashActivity.isNewLaunchFlow()) {
        val intent = SplashActivity.buildSplashIntent(this, trackPath)
        if (relation.uid.isSpecialSystemId()) {
            intent.putExtra("arg_nav_class", ChatPublicAccountFragment::class.java)
            intent.putExtra("arg_nav_data", ChatPublicAccountFragment.createArgs(relation))
        } else {
            intent.putExtra("arg_nav_class", ChatSupportFragment::class.java)
            intent.putExtra("arg_nav_data", ChatSupportFragment.createArgs(relation))
        }

        if (this.findActivity() == null) {
            // 非 Activity 的 context 需要 NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    } else {
        if (relation.uid.isSpecialSystemId()) {
            launchMainFragment(
                this, ChatPublicAccountFragment::class.java,
                ChatPublicAccountFragment.createArgs(relation),
            )
        } else {
            launchMainFragment(
                this, ChatSupportFragment::class.java,
                ChatSupportFragment.createArgs(relation),
            )
        }
    }
}

/**
 * This uses the same two-route pattern as openChatScreen, with MomentPickerFragment as the target
 * and its arguments built from momentId alone.
 */
fun Context.openMomentScreen(
    momentId: String,
    useSplash: Boolean, trackPath: String?
) {
    if (useSplash && SplashActivity.isNewLaunchFlow()) {
        val intent = SplashActivity.buildSplashIntent(this, trackPath)
        intent.putExtra("arg_nav_class", MomentPickerFragment::class.java)
        intent.putExtra("arg_nav_data", MomentPickerFragment.createArgs(momentId))

        if (this.findActivity() == null) {
            // 非 Activity 的 context 需要 NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    } else {
        launchMainFragment(
            this, MomentPickerFragment::class.java,
            MomentPickerFragment.createArgs(momentId)
        )
    }
}

/**
 * All three nullable inputs go unchanged into MomentPublishSupportFragment.createArgs on both
 * routes, so any null handling happens there.
 */
fun Context.openMomentLinkScreen(
    momentType: String?,
    commentTypeUids: List<String>?,
    link: MomentLink?,
    useSplash: Boolean,
    trackPath: String?
) {
    if (useSplash && SplashActivity.isNewLaunchFlow()) {
        val intent = SplashActivity.buildSplashIntent(this, trackPath)
        intent.putExtra("arg_nav_class", MomentPublishSupportFragment::class.java)
        intent.putExtra(
            "arg_nav_data", MomentPublishSupportFragment.createArgs(
                momentType, commentTypeUids,
                link
            )
        )

        if (this.findActivity() == null) {
            // 非 Activity 的 context 需要 NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    } else {
        launchMainFragment(
            this, MomentPublishSupportFragment::class.java,
            MomentPublishSupportFragment.createArgs(momentType, commentTypeUids, link)
        )
    }
}

/**
 * The splash route puts no "arg_nav_data" extra. The direct route passes args as null, which still
 * stores the key with a null value.
 */
fun Context.openNewFriendsScreen(useSplash: Boolean, trackPath: String?) {
    if (useSplash && SplashActivity.isNewLaunchFlow()) {
        val intent = SplashActivity.buildSplashIntent(this, trackPath)
        intent.putExtra("arg_nav_class", NewFriendsSupportFragment::class.java)

        if (this.findActivity() == null) {
            // 非 Activity 的 context 需要 NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    } else {
        launchMainFragment(this, NewFriendsSupportFragment::class.java)
    }
}

/**
 * The class goes in as a Serializable extra, since java.lang.Class implements Serializable. The
 * Bundle is stored even when null, so the key is always present on this route.
 */
fun launchMainFragment(
    context: Context, toFragmentClass: Class<*>,
    args: Bundle? = null,
) {
    // The NEW_TASK check below is repeated here because this function is also called directly
    // through NavigationUtils, not only from the open* functions.
    val intent = MainSupportActivity.createIntent(context)
    intent.putExtra("arg_nav_class", toFragmentClass)
    intent.putExtra("arg_nav_data", args)
    if (context.findActivity() == null) {
        // 非 Activity 的 context 需要 NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

/**
 * The receiver must actually be a Fragment, or the cast throws. When the fragment is detached or
 * hosted outside MainSupportActivity, the function returns without popping or selecting a tab.
 */
fun FragmentNavigator.popFragmentWithResult(result: Int) {
    val fragment = this as Fragment
    val activity = fragment.activity
    if (activity == null || activity !is MainSupportActivity) return

    // Tab selection is skipped only when the pad layout is enabled and the device is a tablet. For
    // example, a phone selects tab `result` and then pops, while a tablet with the pad layout only
    // pops. A null primaryFragment also skips the selection through the safe call.
    if (!(JTApp.padLayoutEnabled && DensityUtils.isTablet(activity))) {
        activity.homeFragment.primaryFragment?.selectTab(result)
    }
    // The home container, below the pages started from home (its own top fragment is this page).
    val topFragment = activity.homeFragment
    if (topFragment != null) {
        // If the previous fragment is already the home container, a single pop reaches it.
        // Otherwise this pops back to it.
        if (preFragment == topFragment) {
            pop()
        } else {
            popTo(topFragment.javaClass, false)
        }
    } else {
        // With no home container to aim for, one plain pop is all this can do.
        pop()
    }
}

/**
 * The functions above as static calls, with the names that the screens use for them.
 */
object NavigationUtils {
    @JvmStatic fun openChat(context: Context, relation: Person) = context.openChat(relation)
    /**
     * Same call as openChat under a second name.
     */
    @JvmStatic fun startChat(context: Context, relation: Person) = context.openChat(relation)

    @JvmStatic
    @JvmOverloads
    fun openChatScreen(context: Context, relation: Person, useSplash: Boolean = false, trackPath: String? = null) =
        context.openChatScreen(relation, useSplash, trackPath)

    @JvmStatic
    fun openMomentScreen(context: Context, momentId: String, useSplash: Boolean, trackPath: String?) =
        context.openMomentScreen(momentId, useSplash, trackPath)

    @JvmStatic
    fun openMomentLinkScreen(
        context: Context, momentType: String?, commentTypeUids: List<String>?, link: MomentLink?,
        useSplash: Boolean, trackPath: String?
    ) = context.openMomentLinkScreen(momentType, commentTypeUids, link, useSplash, trackPath)

    @JvmStatic
    fun openNewFriendsScreen(context: Context, useSplash: Boolean, trackPath: String?) =
        context.openNewFriendsScreen(useSplash, trackPath)

    @JvmStatic
    @JvmOverloads
    fun launchMainFragment(context: Context, toFragmentClass: Class<*>, args: Bundle? = null) =
        app.util2.launchMainFragment(context, toFragmentClass, args)

    /**
     * Same as launchMainFragment, except that Java callers must pass args explicitly because no
     * overload is generated.
     */
    @JvmStatic
    fun navigate(context: Context, toFragmentClass: Class<*>, args: Bundle?) =
        app.util2.launchMainFragment(context, toFragmentClass, args)

    /** Back to the home screen on the given tab. */
    @JvmStatic fun popFragmentWithResult(navigator: FragmentNavigator, tab: Int) = navigator.popFragmentWithResult(tab)
    /**
     * Same call as popFragmentWithResult. The tab value is handed to selectTab only on the
     * non-tablet layout described above.
     */
    @JvmStatic fun backToMain(navigator: FragmentNavigator, tab: Int) = navigator.popFragmentWithResult(tab)
    @JvmStatic fun switchToMainTab(navigator: FragmentNavigator, tab: Int) = navigator.popFragmentWithResult(tab)
}
