/*
 * Navigation host for the second-phone graph that chooses its start screen from VIP state.
 */
package app.secondphone;

import app.res.GraphRes;
import app.res.ViewIds;
import app.vip.VipPurchaseHelper;

public final class SecondPhoneNavFragment extends SecondPhoneNavHostSupportFragment {

    @Override
    public int getNavGraphResId() {
        return GraphRes.second_phone_nav;
    }

    @Override
    public int getStartDestination() {
        // Checked on each call: with an active second phone the main screen opens, otherwise the
        // intro screen.
        return VipPurchaseHelper.hasActiveSecondPhone() ? ViewIds.second_phone_main : ViewIds.second_phone_intro;
    }

    @Override
    public String getClassName() {
        return "OutPhoneNavHostSupportFragment";
    }

    @Override
    public String getTrackFrom() {
        return "secondPhoneMain";
    }

}
