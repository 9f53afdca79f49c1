/*
 * Abstract binding for an avatar row that keeps final references to its AvatarView, name TextView
 * and LinearLayout container, each assigned once after ViewDataBinding receives the component,
 * root view and local field count.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.AvatarView;

public abstract class AvatarRowBinding extends ViewDataBinding {
    public final AvatarView avatar;
    public final TextView nameText;
    public final LinearLayout row;

    public AvatarRowBinding(Object object, View view, int i, AvatarView avatarView, LinearLayout linearLayout, TextView textView) {
        super(object, view, i);
        this.avatar = avatarView;
        this.row = linearLayout;
        this.nameText = textView;
    }
}
