package com.cyvabex.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.R;

/**
 * View binding of the chat screen's conference notice: the row that is shown while a meeting of
 * the group is going on, and its text.
 */
public final class LayoutConfNotificationBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final LinearLayout llNotificationContent;

    @NonNull
    public final TextView tvNotification;

    private LayoutConfNotificationBinding(@NonNull View rootView, @NonNull LinearLayout llNotificationContent,
            @NonNull TextView tvNotification) {
        this.rootView = rootView;
        this.llNotificationContent = llNotificationContent;
        this.tvNotification = tvNotification;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutConfNotificationBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.llNotificationContent;
            LinearLayout llNotificationContent = ViewBindings.findChildViewById(rootView, id);
            if (llNotificationContent == null) {
                break missingId;
            }
            id = R.id.tvNotification;
            TextView tvNotification = ViewBindings.findChildViewById(rootView, id);
            if (tvNotification == null) {
                break missingId;
            }
            return new LayoutConfNotificationBinding(rootView, llNotificationContent, tvNotification);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
