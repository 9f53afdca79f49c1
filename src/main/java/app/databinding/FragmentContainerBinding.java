/*
 * Holds the FragmentContainerView of a layout, set once through the constructor so that callers
 * can reach the view that hosts fragments.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

public abstract class FragmentContainerBinding extends ViewDataBinding {

    public final FragmentContainerView fragmentContainer;

    public FragmentContainerBinding(Object _bindingComponent, View _root, int _localFieldCount, FragmentContainerView fragmentContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.fragmentContainer = fragmentContainer;

    }

}
