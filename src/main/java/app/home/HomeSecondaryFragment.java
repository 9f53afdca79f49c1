/*
 * Fragment configured entirely through overrides: no toolbar, the homeSecondarySupportFragment
 * layout, "main" as tracking source, the soft keyboard not hidden, a fixed class name string, and
 * back presses reported as not handled.
 */
package app.home;

import androidx.appcompat.widget.Toolbar;

import com.zenrimex.cyvabex.base.BaseFragment;

import res.Layouts;

public final class HomeSecondaryFragment extends BaseFragment {

    @Override
    public Toolbar getSupportToolbar() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return Layouts.homeSecondarySupportFragment;
    }

    @Override
    public String getTrackFrom() {
        return "main";
    }

    @Override
    public boolean getSupportHideSoftInput() {
        return false;
    }

    @Override
    public String getClassName() {
        return "HomeSecondarySupportFragment";
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }


}
