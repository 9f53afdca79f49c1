/*
 * Gives typed access to Glide's request managers. Each withX method calls Glide.with for a
 * context, view, fragment or activity and casts the result to ImageRequestManager, and the
 * overloaded with methods delegate to them. The cast succeeds only if Glide hands back an
 * ImageRequestManager; any other RequestManager throws ClassCastException here.
 */
package app.image;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public abstract class GlideHelper {

    public static ImageRequestManager withContext(Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

    /**
     * The view, fragment and activity forms bind requests to that owner's lifecycle, unlike an
     * application Context.
     */
    public static ImageRequestManager withView(View view) {
        return (ImageRequestManager) Glide.with(view);
    }

    public static ImageRequestManager withFragment(Fragment fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }

    public static ImageRequestManager withActivity(FragmentActivity activity) {
        return (ImageRequestManager) Glide.with(activity);
    }

    // The same entry points under Glide's own name, as the generated GlideApp has them.
    public static ImageRequestManager with(Context context) {
        return withContext(context);
    }

    public static ImageRequestManager with(View view) {
        return withView(view);
    }

    public static ImageRequestManager with(Fragment fragment) {
        return withFragment(fragment);
    }

    public static ImageRequestManager with(FragmentActivity activity) {
        return withActivity(activity);
    }

}
