/*
 * Declares nine radio buttons, their radio group, a header view and a ViewPager2 as an abstract
 * data binding base. A concrete subclass resolves every view from the inflated tree and passes
 * them all to the constructor. The constructor forwards the binding component, root and local
 * field count to ViewDataBinding, then stores each view in a final field. Nothing here links the
 * checked button to the pager page; any such link must be made by the code that uses the binding.
 */
package app.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Views and variables of the layout that RadioGroupBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class RadioGroupBaseBinding extends ViewDataBinding {

    @NonNull
    public final RadioButton firstRadioButton;

    @NonNull
    public final RadioButton secondRadioButton;

    @NonNull
    public final RadioButton thirdRadioButton;

    @NonNull
    public final RadioButton fourthRadioButton;

    @NonNull
    public final RadioButton fifthRadioButton;

    @NonNull
    public final RadioButton sixthRadioButton;

    @NonNull
    public final RadioButton seventhRadioButton;

    @NonNull
    public final RadioButton eighthRadioButton;

    @NonNull
    public final RadioButton ninthRadioButton;

    /**
     * A RadioGroup keeps at most one checked RadioButton among the buttons it directly contains.
     */
    @NonNull
    public final RadioGroup radioGroup;

    /**
     * Typed as plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View headerView;

    @NonNull
    public final ViewPager2 viewPager;

    public RadioGroupBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RadioButton firstRadioButton, RadioButton secondRadioButton,
            RadioButton thirdRadioButton, RadioButton fourthRadioButton,
            RadioButton fifthRadioButton, RadioButton sixthRadioButton,
            RadioButton seventhRadioButton, RadioButton eighthRadioButton,
            RadioButton ninthRadioButton, RadioGroup radioGroup, View headerView,
            ViewPager2 viewPager) {
        // This call comes before any field is set; ViewDataBinding records the root and sizes its
        // listener store from _localFieldCount.
        super(_bindingComponent, _root, _localFieldCount);
        this.firstRadioButton = firstRadioButton;
        this.secondRadioButton = secondRadioButton;
        this.thirdRadioButton = thirdRadioButton;
        this.fourthRadioButton = fourthRadioButton;
        this.fifthRadioButton = fifthRadioButton;
        this.sixthRadioButton = sixthRadioButton;
        this.seventhRadioButton = seventhRadioButton;
        this.eighthRadioButton = eighthRadioButton;
        this.ninthRadioButton = ninthRadioButton;
        this.radioGroup = radioGroup;
        this.headerView = headerView;
        this.viewPager = viewPager;
    }
}
