/*
 * Abstract binding pairing an icon image with a vector text label; both are final and assigned
 * once after ViewDataBinding receives the component, root and local field count.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class IconTextBinding extends ViewDataBinding {
    public final AppCompatImageView icon;
    public final VectorCompatTextView label;

    public IconTextBinding(Object object, View view, int i, AppCompatImageView appCompatImageView, VectorCompatTextView vectorCompatTextView) {
        super(object, view, i);
        this.icon = appCompatImageView;
        this.label = vectorCompatTextView;
    }
}
