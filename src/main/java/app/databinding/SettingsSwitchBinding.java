/*
 * Stores six views of a layout with one switch row in final fields. The concrete subclass passes
 * them positionally to the constructor, which forwards the binding component, root and local field
 * count to ViewDataBinding first.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that SettingsSwitchBinding2 binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class SettingsSwitchBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout showNotificationLayout;

    @NonNull
    public final SwitchCompat showNotificationSw;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView showNotificationTitleTv;

    @NonNull
    public final AppCompatTextView showNotificationDescTv;

    /**
     * skipAmDescTv is a description view with no title or switch field of its own here.
     */
    @NonNull
    public final AppCompatTextView skipAmDescTv;

    /**
     * Three AppCompatTextView arguments come in a row (showNotificationTitleTv,
     * showNotificationDescTv, skipAmDescTv), so their order must match exactly; a swap compiles
     * but shows the wrong text.
     */
    public SettingsSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout showNotificationLayout, SwitchCompat showNotificationSw,
            MaterialToolbar toolbar, AppCompatTextView showNotificationTitleTv,
            AppCompatTextView showNotificationDescTv, AppCompatTextView skipAmDescTv) {
        // Runs before the field writes, as a super call must.
        super(_bindingComponent, _root, _localFieldCount);
        this.showNotificationLayout = showNotificationLayout;
        this.showNotificationSw = showNotificationSw;
        this.toolbar = toolbar;
        this.showNotificationTitleTv = showNotificationTitleTv;
        this.showNotificationDescTv = showNotificationDescTv;
        this.skipAmDescTv = skipAmDescTv;
    }
}
