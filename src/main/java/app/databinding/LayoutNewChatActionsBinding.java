/*
 * Wraps a LinearLayout row of four action icons: chat, talkie, voice call and video call. bind
 * looks up each child by id in that order and stops at the first one that is null. A full set
 * builds the binding; otherwise it throws with that view's resource name.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.R;

/**
 * View binding of a group of views that a screen includes; its callers read these children.
 */
public final class LayoutNewChatActionsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView imageChat;

    @NonNull
    public final AppCompatImageView imageTalkie;

    @NonNull
    public final AppCompatImageView imageVoiceCall;

    @NonNull
    public final AppCompatImageView imageVideoCall;

    private LayoutNewChatActionsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView imageChat, @NonNull AppCompatImageView imageTalkie, @NonNull AppCompatImageView imageVoiceCall, @NonNull AppCompatImageView imageVideoCall) {
        this.rootView = rootView;
        this.imageChat = imageChat;
        this.imageTalkie = imageTalkie;
        this.imageVoiceCall = imageVoiceCall;
        this.imageVideoCall = imageVideoCall;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNewChatActionsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in field order, and each assigns id before searching, so a break always
            // leaves id on the view that failed.
            id = R.id.imageChat;
            AppCompatImageView imageChat = ViewBindings.findChildViewById(rootView, id);
            if (imageChat == null) {
                break missingId;
            }
            // Unlike imageChat, these three ids are snake_case resources mapped to camelCase
            // fields, so renaming a field does not change the resource it looks up.
            id = R.id.image_talkie;
            AppCompatImageView imageTalkie = ViewBindings.findChildViewById(rootView, id);
            if (imageTalkie == null) {
                break missingId;
            }
            id = R.id.image_voice_call;
            AppCompatImageView imageVoiceCall = ViewBindings.findChildViewById(rootView, id);
            if (imageVoiceCall == null) {
                break missingId;
            }
            id = R.id.image_video_call;
            AppCompatImageView imageVideoCall = ViewBindings.findChildViewById(rootView, id);
            if (imageVideoCall == null) {
                break missingId;
            }
            // All four icons are non-null here; they are passed positionally, and since they share
            // a type, swapping two would compile but bind the wrong icon.
            return new LayoutNewChatActionsBinding((LinearLayout) rootView, imageChat, imageTalkie, imageVoiceCall, imageVideoCall);
        }
        // Reports only the first missing view; for example, if both voice and video call icons are
        // missing, the message names image_voice_call.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
