/*
 * Base for fragments hosted in ConfActivity: when its view is created it copies the column count,
 * conference info, half-open flag, fold offset and notch height from the activity into fields that
 * subclasses read. It reports "conf" as its tracking source and by default does not consume back
 * presses.
 */
package app.conf;

import android.os.Bundle;
import android.view.View;

import com.zenrimex.cyvabex.base.BaseTrackFragment;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import app.system.AppUtils;
import app.util2.DensityUtils;
import app.util2.NotchUtils;

public abstract class ConfBaseFragment extends BaseTrackFragment {
    public boolean isFullScreen;
    public int viewMode;

    public int columnCount;
    public ConfInfo confInfo;
    public int layoutMode;

    @Override
    public String getTrackFrom() {
        return "conf";
    }

    /**
     * Keeps the result between 1 and min(6, columnCount); with columnCount 4, a request of 9 gives
     * 4 and a request of 0 gives 1. If columnCount is 0, the result is 0.
     */
    public int clampColumns(int columns) {
        return Math.min(Math.max(columns, 1), Math.min(6, columnCount));
    }

    public void setLayoutState(boolean isFullScreen, int viewMode) {
        this.isFullScreen = isFullScreen;
        this.viewMode = viewMode;
    }

    public void dismissFragment() {
        if (getActivity() instanceof ConfActivity) {
            ((ConfActivity) getActivity()).dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Here the host must be a ConfActivity, or the cast throws; dismissFragment checks the
        // type instead.
        ConfActivity confActivity = (ConfActivity) requireActivity();
        // Counts how many 80dp cells fit across the screen, using integer division; for example, a
        // width of 1080px at 3x density gives 1080 / 240 = 4.
        columnCount = AppUtils.getScreenWidth(confActivity) / DensityUtils.dpToPx(confActivity, 80.0F);
        // A confInfo set before the view is created is kept; only a null one is taken from the
        // activity.
        if (confInfo == null) {
            confInfo = confActivity.getConfInfo();
        }
        isFullScreen = confActivity.isHalfOpened();
        viewMode = confActivity.getFoldOffset();
        layoutMode = NotchUtils.getStatusBarOrNotchHeight(confActivity);
    }

    public boolean isBackHandled() {
        return false;
    }
}
