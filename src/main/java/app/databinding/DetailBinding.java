/*
 * Abstract binding for a detail screen that holds final references to its toolbar, content layout,
 * start and end groups and icons, loading button, progress wheel and a set of text views. The
 * constructor hands the component, root and local field count to ViewDataBinding and assigns every
 * view once.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class DetailBinding extends ViewDataBinding {
    public final ProgressLoadingButton actionButton;
    public final LinearLayout contentLayout;
    public final Group endGroup;
    public final AppCompatImageView iconEnd;
    public final AppCompatImageView iconStart;
    public final ProgressWheel progressWheel;
    public final Group startGroup;
    public final TextView textFour;
    public final AppCompatTextView textFive;
    public final TextView textOne;
    public final TextView textSeven;
    public final TextView textSix;
    public final TextView textThree;
    public final TextView textTwo;
    public final Toolbar toolbar;
    public final VectorCompatTextView vectorOne;
    public final VectorCompatTextView vectorTwo;

    /**
     * Arguments are positional and several share a type, so order matters. The first Group is
     * startGroup and the first image is iconStart. The four TextViews after the toolbar become
     * textOne to textFour, the AppCompatTextView is textFive, the last two TextViews are textSix
     * and textSeven, and the two vector views are vectorOne then vectorTwo.
     */
    public DetailBinding(Object object, View view, int i, Group group, Group group2, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, LinearLayout linearLayout, ProgressLoadingButton progressLoadingButton, ProgressWheel progressWheel, Toolbar toolbar, TextView textView, TextView textView2, TextView textView3, TextView textView4, AppCompatTextView appCompatTextView, TextView textView5, TextView textView6, VectorCompatTextView vectorCompatTextView, VectorCompatTextView vectorCompatTextView2) {
        super(object, view, i);
        this.startGroup = group;
        this.endGroup = group2;
        this.iconStart = appCompatImageView;
        this.iconEnd = appCompatImageView2;
        this.contentLayout = linearLayout;
        this.actionButton = progressLoadingButton;
        this.progressWheel = progressWheel;
        this.toolbar = toolbar;
        this.textOne = textView;
        this.textTwo = textView2;
        this.textThree = textView3;
        this.textFour = textView4;
        this.textFive = appCompatTextView;
        this.textSix = textView5;
        this.textSeven = textView6;
        this.vectorOne = vectorCompatTextView;
        this.vectorTwo = vectorCompatTextView2;
    }
}
