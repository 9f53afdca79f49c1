/*
 * Supplies the base navigation host with a fixed class name, an empty tracking source and the
 * sign-up navigation graph resource id read from the helper's shared instance.
 */
package app.account;

import com.zenrimex.cyvabex.base.BaseNavHostFragment;
import com.zenrimex.cyvabex.helpers.ProHelper;

public final class SignUpNavHostFragment extends BaseNavHostFragment {

    @Override
    public String getClassName() {
        return "JTSignUpNavHostSupportFragment";
    }

    @Override
    public String getTrackFrom() {
        return "";
    }

    @Override
    public int getNavGraphResId() {
        return ProHelper.getInstance().getSignUpGraphResId();
    }
}
