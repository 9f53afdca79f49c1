/*
 * Abstract reminder: a name key, an order value, localized title, description and button text, and
 * a start action that navigates somewhere.
 */
package reminder;

import android.content.Context;

import com.zenrimex.cyvabex.base.FragmentNavigator;

public abstract class ReminderAction {

    public abstract String getName();

    public abstract int getOrder();

    public abstract void start(FragmentNavigator activity);

    public abstract String getTitle(Context context);

    public abstract String getDescription(Context context);

    public abstract String getButtonText(Context context);

}
