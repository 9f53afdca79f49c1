package accountinfo;

import androidx.annotation.NonNull;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseNavHostFragment;

/**
 * Picking the user's id on its own, in the user centre's graph from the id screen on.
 */
public final class AccountIdSupportFragment extends BaseNavHostFragment {

    @NonNull
    @Override
    public String getClassName() {
        return "AccountIdSupportFragment";
    }

    @NonNull
    @Override
    public String getTrackFrom() {
        return "accountId";
    }

    @Override
    public int getNavGraphResId() {
        return R.navigation.user_center;
    }

    @Override
    public int getStartDestination() {
        return R.id.bindCyvabexId;
    }
}
