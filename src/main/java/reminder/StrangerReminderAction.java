/*
 * The stranger reminder: named StrangerReminder, its texts come from string resources, and
 * starting it opens PrivacyNavHostFragment through the navigator.
 */
package reminder;

import android.content.Context;

import app.res.StringIds;
import app.settings.PrivacyNavHostFragment;

import com.zenrimex.cyvabex.base.FragmentNavigator;

public class StrangerReminderAction extends ReminderAction {

    @Override
    public String getName() {
        return "StrangerReminder";
    }

    @Override
    public int getOrder() {
        // Integer.MAX_VALUE - 1 is 2147483646, one below the largest int.
        return Integer.MAX_VALUE - 1;
    }

    @Override
    public void start(FragmentNavigator activity) {
        activity.start(new PrivacyNavHostFragment());
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(StringIds.stranger_reminder_title);
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(StringIds.stranger_reminder_description);
    }

    @Override
    public String getButtonText(Context context) {
        return context.getString(StringIds.stranger_reminder_button);
    }
}
