/*
 * Holds seven views of a screen with a toolbar, a background image, a coordinator layout and a
 * menu made of two floating action buttons over a backdrop. All seven are public final fields. The
 * constructor assigns each one once from views that a subclass passes in.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Views and variables of the layout that FabBinding binds; the concrete binding passes every view
 * to this constructor.
 */
public abstract class FabBindingBase extends ViewDataBinding {

    @NonNull
    public final FloatingActionButton fabMenu;

    @NonNull
    public final FloatingActionButton fabDialPad;

    @NonNull
    public final AppCompatImageView backgroundImage;

    @NonNull
    public final View menuBackground;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final ConstraintLayout menuRoot;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * fabMenu and fabDialPad share a type and are positional. A subclass that swaps them still
     * compiles, but each field then points at the other button.
     */
    public FabBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            FloatingActionButton fabMenu, FloatingActionButton fabDialPad,
            AppCompatImageView backgroundImage, View menuBackground,
            CoordinatorLayout coordinatorLayout, ConstraintLayout menuRoot,
            MaterialToolbar toolbar) {
        // Superclass first, then the fields. The local field count passes through unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.fabMenu = fabMenu;
        this.fabDialPad = fabDialPad;
        this.backgroundImage = backgroundImage;
        this.menuBackground = menuBackground;
        this.coordinatorLayout = coordinatorLayout;
        this.menuRoot = menuRoot;
        this.toolbar = toolbar;
    }
}
