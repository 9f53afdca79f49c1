/*
 * Plain ViewBinding around a single view, which getRoot returns unchanged.
 */
package app.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewRootBinding implements ViewBinding {
    
    public final View root;
    
    public static ViewRootBinding bind(View view) {
        // Only bind rejects null, throwing with the message rootView; the constructor accepts any
        // view.
        if (view == null) throw new NullPointerException("rootView");
        return new ViewRootBinding(view);
    }
    
    public ViewRootBinding(View view) {
        root = view;
    }
    
    @Override
    public View getRoot() {
        return root;
    }
}
