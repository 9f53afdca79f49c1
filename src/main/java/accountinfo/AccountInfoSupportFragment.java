package accountinfo;

import androidx.annotation.NonNull;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseNavHostFragment;

/**
 * The account page (its ids, phone, email and linked accounts) on its own, in the user centre's
 * graph from the account screen on.
 */
public final class AccountInfoSupportFragment extends BaseNavHostFragment {

    @NonNull
    @Override
    public String getClassName() {
        return "AccountInfoSupportFragment";
    }

    @NonNull
    @Override
    public String getTrackFrom() {
        return "accountInfo";
    }

    @Override
    public int getNavGraphResId() {
        return R.navigation.user_center;
    }

    @Override
    public int getStartDestination() {
        return R.id.accountFragment;
    }
}
