/*
 * Holds references to the views of a battery status screen: a toolbar, a seek bar, two icon views,
 * two text views, a guideline and a divider. A subclass finds these views and passes them in. No
 * logic runs here; the constructor hands the binding component, root and local field count to
 * ViewDataBinding and stores each view as given.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.bt.JTBatteryView;

public abstract class BatteryStatusBinding extends ViewDataBinding {

    public final JTBatteryView batteryView;
    public final Guideline guideline;
    public final AppCompatImageView firstIcon;
    public final AppCompatImageView secondIcon;
    public final AppCompatSeekBar progressBar;
    public final MaterialToolbar toolbar;
    public final AppCompatTextView firstText;
    public final AppCompatTextView secondText;
    public final View divider;

    /**
     * Every view argument is stored unchanged, and nothing here checks it for null.
     */
    public BatteryStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
        JTBatteryView batteryView, Guideline guideline, AppCompatImageView firstIcon,
        AppCompatImageView secondIcon, AppCompatSeekBar progressBar, MaterialToolbar toolbar,
        AppCompatTextView firstText, AppCompatTextView secondText, View divider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.batteryView = batteryView;
        this.guideline = guideline;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.firstText = firstText;
        this.secondText = secondText;
        this.divider = divider;
    }
}
