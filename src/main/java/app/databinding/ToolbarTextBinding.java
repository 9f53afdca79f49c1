/*
 * Abstract binding for a toolbar with a vector title and left and right text views, each stored
 * once after ViewDataBinding receives the component, root and local field count.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class ToolbarTextBinding extends ViewDataBinding {
    public final VectorCompatTextView titleText;
    public final AppCompatTextView leftText;
    public final AppCompatTextView rightText;
    public final Toolbar toolbar;

    /**
     * The two AppCompatTextViews are positional: the first becomes leftText and the second
     * rightText.
     */
    public ToolbarTextBinding(Object object, View view, int i, Toolbar toolbar, VectorCompatTextView vectorCompatTextView, AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2) {
        super(object, view, i);
        this.toolbar = toolbar;
        this.titleText = vectorCompatTextView;
        this.leftText = appCompatTextView;
        this.rightText = appCompatTextView2;
    }
}
