package app.guide

/**
 * A permission row on a talkie guide page: which permission a tick asks for (1 microphone,
 * 2 notifications, 3 drawing over other apps), its icon and text, and whether the row shows
 * (only while the permission is missing).
 */
data class GuidePermissionItem(
    val permissionType: Int,
    val iconResId: Int,
    val descResId: Int,
    val shouldShow: Boolean,
)
