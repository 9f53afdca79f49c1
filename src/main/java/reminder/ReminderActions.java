package reminder;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class ReminderActions {

    /**
     * Fixed registry; getByName relies on it holding at least one entry.
     */
    public static final List<ReminderAction> reminders = CollectionsKt.listOf(new ReminderAction[]{new StrangerReminderAction()});

    // Only one reminder exists, so the name is not looked at.
    public static ReminderAction getByName(String name) {
        return reminders.get(0);
    }
}
