/*
 * Abstract base for a search screen. A subclass passes eleven views, which are stored as final
 * fields, and implements setCurrentIndex. This class only exposes mCurrentIndex through
 * getCurrentIndex. Three parameters are stored under field names that differ from their own.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SearchBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.EditText editText;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconLeft;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivCleanInput;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconRight;
    @NonNull
    public final android.widget.TextView titleView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    @NonNull
    public final android.widget.LinearLayout llSearchAction;
    @NonNull
    public final com.zenrimex.cyvabex.view.loadingbtn.JTProgressBar progressBar;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull
    public final android.widget.TextView subtitleView;
    /**
     * Read by getCurrentIndex. It is 0 until a setCurrentIndex implementation or any other code
     * writes it, since the field is public.
     */
    public int mCurrentIndex;

    public SearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.EditText editText, androidx.appcompat.widget.AppCompatImageView iconLeft,
        androidx.appcompat.widget.AppCompatImageView iconCenter,
        androidx.appcompat.widget.AppCompatImageView iconRight, android.widget.TextView titleView,
        androidx.constraintlayout.widget.ConstraintLayout contentLayout,
        android.widget.LinearLayout containerLayout,
        com.zenrimex.cyvabex.view.loadingbtn.JTProgressBar progressBar,
        androidx.recyclerview.widget.RecyclerView recyclerView,
        androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView subtitleView) {
        // Field names differ from some parameter names: iconCenter goes into ivCleanInput and
        // containerLayout into llSearchAction, so callers must follow the argument order rather
        // than the field names.
        super(_bindingComponent, _root, _localFieldCount);
        this.editText = editText;
        this.iconLeft = iconLeft;
        this.ivCleanInput = iconCenter;
        this.iconRight = iconRight;
        this.titleView = titleView;
        this.contentLayout = contentLayout;
        this.llSearchAction = containerLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.subtitleView = subtitleView;
    }
    /**
     * Implemented by subclasses. getCurrentIndex returns mCurrentIndex, so an implementation that
     * does not write that field leaves the getter's result unchanged.
     */
    public abstract void setCurrentIndex(int CurrentIndex);
    public int getCurrentIndex() {
        return mCurrentIndex;
    }
}
