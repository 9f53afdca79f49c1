/*
 * Holds typed references to the views of a row with an avatar, a name, a status line and a time,
 * so callers can reach them without lookups. A subclass finds the views and passes them in, and
 * this class binds no data.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.AvatarView;

public abstract class AvatarRowBinding2 extends ViewDataBinding {
    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final ConstraintLayout topLevelRow;

    public AvatarRowBinding2(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, LinearLayout contentLayout, TextView nameText, TextView statusText, TextView timeText, ConstraintLayout topLevelRow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.contentLayout = contentLayout;
        this.nameText = nameText;
        this.statusText = statusText;
        this.timeText = timeText;
        this.topLevelRow = topLevelRow;
    }

}
