/*
 * Lets the user pin a launcher shortcut that opens a conversation with a Person.
 * requestPinShortcut first loads the avatar bitmap on the IO dispatcher inside the fragment's
 * lifecycle scope. Below Oreo it broadcasts the launcher install-shortcut intent with an icon from
 * makeLauncherIcon. On Oreo and later it builds a ShortcutInfo keyed by the uid, then either
 * updates the already pinned shortcut or asks ShortcutManager to pin it. Both paths open
 * IntermediateJumpEmptyActivity through createLaunchIntent, and isPinShortcutSupported checks
 * whichever mechanism the running release uses.
 */
package app.util2

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import androidx.core.content.getSystemService
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.res.StringIds
import app.system.BitmapUtil
import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.model.Person
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationHelper

object PinnedShortcuts {
    @JvmStatic
    @WorkerThread
    fun makeLauncherIcon(context: Context, iconBitmap: Bitmap, defBmp: Drawable): Bitmap {
        // The side length is the launcher's large icon size, so both bitmaps are square. The
        // size/2 corner radius below turns the avatar into a circle; for example, a size of 192
        // gives a radius of 96.
        val am = context.getSystemService<ActivityManager>()!!
        val size = am.launcherLargeIconSize
        val result = BitmapUtil.createArgbBitmap(size, size)
        val canvas = Canvas(result)
        val rect = Rect(0, 0, size, size)
        defBmp.bounds = rect
        defBmp.draw(canvas)
        val roundedDrawable = RoundedBitmapDrawableFactory.create(context.resources, iconBitmap)
        roundedDrawable.setAntiAlias(true)
        roundedDrawable.cornerRadius = (size / 2).toFloat()
        val bitmap = BitmapUtil.createArgbBitmap(size, size)
        canvas.setBitmap(bitmap)
        roundedDrawable.bounds = rect
        roundedDrawable.draw(canvas)
        // Detaches the canvas from the returned bitmap once drawing is done.
        canvas.setBitmap(null)
        return bitmap!!
    }

    fun requestPinShortcut(fragment: Fragment, relation: Person) {
        // The coroutine is tied to the fragment's lifecycle and is cancelled with it; each
        // requireContext call inside assumes the fragment is still attached.
        val scope = fragment.lifecycleScope
        scope.launch {
            // The avatar is loaded off the main thread. Both paths then assert it is non-null with
            // !!, so a null bitmap throws.
            val iconBmp = withContext(Dispatchers.IO) {
                NotificationHelper.avatarBitmap(fragment.requireContext(), relation)
            }
            // Below Oreo the shortcut is installed by broadcasting the legacy launcher action. The
            // confirmation message reads the name back from the extra set in
            // createLegacyShortcutIntent.
            if (!SdkVersion.isAtLeastOreo()) {
                val shortcut =
                    createLegacyShortcutIntent(fragment.requireContext(), relation, iconBmp!!)
                shortcut.action = "com.android.launcher.action.INSTALL_SHORTCUT"
                fragment.requireContext().sendBroadcast(shortcut)
                val shortcutName = shortcut.getStringExtra("android.intent.extra.shortcut.NAME")
                MessageUtils.showInfoMessage(
                    fragment.getString(
                        StringIds.shortcutCreated,
                        shortcutName
                    )
                )
            } else {
                // The ShortcutManager lookup, build and pin or update calls all run on the IO
                // dispatcher.
                withContext(Dispatchers.IO) {
                    val shortcutManager = fragment.requireContext().getSystemService<ShortcutManager>()!!
                    val shortcutInfo =
                        buildShortcutInfo(fragment.requireContext(), relation, iconBmp!!)
                    // Shortcuts match by id, which is the person's uid, so pinning the same person
                    // again refreshes the label, icon and intent instead of prompting a second
                    // time.
                    val exist = shortcutManager.pinnedShortcuts.firstOrNull {
                        TextUtils.equals(shortcutInfo.id, it.id)
                    }
                    // 已固定则只更新，否则请求固定
                    if (exist != null) {
                        shortcutManager.updateShortcuts(listOf(shortcutInfo))
                    } else {
                        shortcutManager.requestPinShortcut(shortcutInfo, null)
                    }
                }
            }
        }
    }

    /**
     * Both shortcut kinds share this intent. NEW_TASK together with CLEAR_TASK starts the jump
     * activity in a fresh task and clears any existing one.
     */
    fun createLaunchIntent(context: Context, relation: Person): Intent {
        val shortcut = Intent(context, IntermediateJumpEmptyActivity::class.java)
        shortcut.putExtra("extra_uid", relation.uid)
        shortcut.putExtra("extra_display_name", relation.displayName)
        shortcut.action = "com.zenrimex.cyvabex.shortcut.ADD_LAUNCH_SHORTCUT"
        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return shortcut
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildShortcutInfo(context: Context, relation: Person, iconBmp: Bitmap) =
        ShortcutInfo.Builder(context, relation.uid)
            .setIntent(createLaunchIntent(context, relation))
            .setIcon(Icon.createWithAdaptiveBitmap(iconBmp))
            .apply {
                // An empty or null display name becomes a single space, because ShortcutInfo
                // rejects empty labels.
                var displayName = relation.displayName
                if (TextUtils.isEmpty(displayName)) {
                    displayName = " "
                }
                setLongLabel(displayName)
                setShortLabel(displayName)
            }.build()

    private fun createLegacyShortcutIntent(
        context: Context,
        relation: Person,
        iconBmp: Bitmap,
    ): Intent {
        // Carries only extras: the rounded icon, the launch intent and the name. The caller sets
        // the install action.
        val shortcut = Intent()
        shortcut.putExtra(
            Intent.EXTRA_SHORTCUT_ICON, makeLauncherIcon(
                context, iconBmp,
                BitmapDrawable(context.resources, iconBmp)
            )
        )
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createLaunchIntent(context, relation))
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, relation.displayName)
        return shortcut
    }

    fun isPinShortcutSupported(): Boolean {
        // From Oreo on this asks ShortcutManager. Earlier releases check whether any broadcast
        // receiver handles the legacy install action, so a launcher without one reports false.
        if (SdkVersion.isAtLeastOreo()) {
            return JTApp.context.getSystemService<ShortcutManager>()!!.isRequestPinShortcutSupported
        } else {
            val shortcut = Intent().setAction("com.android.launcher.action.INSTALL_SHORTCUT")
            return JTApp.context.packageManager.queryBroadcastReceivers(shortcut, 0).isNotEmpty()
        }
    }
}
