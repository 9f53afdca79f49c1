/*
 * Picks a stable avatar look for a user id by hashing it into one of 70 background/icon pairs,
 * from 5 backgrounds and 14 icons. bindAvatar applies both choices to an ImageView.
 * backgroundResFor and iconResFor take the same hash bucket and split it: the quotient by the icon
 * count picks the background, and the remainder picks the icon.
 */
package app.avatar;

import android.text.TextUtils;
import android.widget.ImageView;

import app.res.ResourceIds;

public abstract class AvatarStyle {

    public static final int[] backgroundResIds = new int[] {
            ResourceIds.avatar_background_1,
            ResourceIds.avatar_background_2,
            ResourceIds.avatar_background_3,
            ResourceIds.avatar_background_4,
            ResourceIds.avatar_background_5
    };

    public static final int[] iconResIds = new int[] {
            ResourceIds.avatar_icon_1,
            ResourceIds.avatar_icon_2,
            ResourceIds.avatar_icon_3,
            ResourceIds.avatar_icon_4,
            ResourceIds.avatar_icon_5,
            ResourceIds.avatar_icon_6,
            ResourceIds.avatar_icon_7,
            ResourceIds.avatar_icon_8,
            ResourceIds.avatar_icon_9,
            ResourceIds.avatar_icon_10,
            ResourceIds.avatar_icon_11,
            ResourceIds.avatar_icon_12,
            ResourceIds.avatar_icon_13,
            ResourceIds.avatar_icon_14,
    };

    public static final int iconCount = iconResIds.length;
    /**
     * Number of distinct background/icon combinations (5 × 14 = 70), so every combination can be
     * reached.
     */
    public static final int pairCount = backgroundResIds.length * iconResIds.length;

    public static void bindAvatar(ImageView view, String uid) {
        // A null or empty uid leaves the view's current background and image untouched.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        view.setBackgroundResource(AvatarStyle.backgroundResFor(uid));
        view.setImageResource(AvatarStyle.iconResFor(uid));
    }

    public static int backgroundResFor(String key) {
        int hashCode = key.hashCode();
        // The remainder lies in -69..69, so Math.abs cannot overflow and the bucket is always
        // 0..69; for example, a hash of -145 gives -5, so the bucket is 5.
        int normalized = Math.abs(hashCode % pairCount);
        // The bucket divided by 14 gives a background index from 0 to 4; bucket 5 gives index 0.
        return backgroundResIds[normalized % pairCount / iconCount];
    }

    public static int iconResFor(String key) {
        int hashCode = key.hashCode();
        int normalized = Math.abs(hashCode % pairCount);
        // The bucket modulo 14 gives the icon index, so bucket 5 uses icon index 5 with background
        // 0.
        return iconResIds[normalized % pairCount % iconCount];
    }

}
