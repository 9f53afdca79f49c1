/*
 * Abstract holder of a bottom navigation view, a content frame and a toolbar, set once by a
 * concrete binding through the constructor. It holds no binding logic.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Views and variables of the layout that MainNavBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class MainNavBindingBase extends ViewDataBinding {

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final Toolbar toolbar;

    public MainNavBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            BottomNavigationView bottomNavigation, FrameLayout contentFrame, Toolbar toolbar) {
        // The local field count goes to ViewDataBinding, and then each view is stored in its final
        // field.
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomNavigation = bottomNavigation;
        this.contentFrame = contentFrame;
        this.toolbar = toolbar;
    }
}
