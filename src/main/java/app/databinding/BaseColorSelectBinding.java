/*
 * Holds final references to seven views of one layout: an AppCompatImageView, an EditText, a
 * TextView, a ConstraintLayout and three custom layout types from the doodle view package. The
 * subclass passes each view once through the constructor, and the fields never change afterwards.
 * The component, root and observed-field count go on to ViewDataBinding, which carries out any
 * rebinding.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.doodle.ColorSelectCustomLayout;
import com.zenrimex.cyvabex.view.doodle.ColorSelectRelativeLayout;
import com.zenrimex.cyvabex.view.doodle.ColorSelectViewPagerLayout;

/**
 * Views and variables of the layout that ColorSelectBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BaseColorSelectBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView colorPan;

    @NonNull
    public final ColorSelectCustomLayout colorSelectCustom;

    @NonNull
    public final ConstraintLayout colorSelectCustomLabel;

    /**
     * This class reads no text from the field and attaches no listener to it.
     */
    @NonNull
    public final EditText colorSelectInput;

    @NonNull
    public final ColorSelectRelativeLayout colorSelectLabel;

    @NonNull
    public final TextView colorSelectLabelEdit;

    @NonNull
    public final ColorSelectViewPagerLayout colorSelectViewPager;

    /**
     * The parameters are positional. colorSelectInput is an EditText and therefore also a
     * TextView, so it would also compile in the colorSelectLabelEdit slot. The order here must
     * match what the subclass passes.
     */
    public BaseColorSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView colorPan, ColorSelectCustomLayout colorSelectCustom,
            ConstraintLayout colorSelectCustomLabel, EditText colorSelectInput,
            ColorSelectRelativeLayout colorSelectLabel, TextView colorSelectLabelEdit,
            ColorSelectViewPagerLayout colorSelectViewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.colorPan = colorPan;
        this.colorSelectCustom = colorSelectCustom;
        this.colorSelectCustomLabel = colorSelectCustomLabel;
        this.colorSelectInput = colorSelectInput;
        this.colorSelectLabel = colorSelectLabel;
        this.colorSelectLabelEdit = colorSelectLabelEdit;
        this.colorSelectViewPager = colorSelectViewPager;
    }
}
