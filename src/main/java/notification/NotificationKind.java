package notification;

import android.content.Context;

/**
 * A notification kind with an id, a priority and a label that needs a Context.
 */
public abstract class NotificationKind {

    public abstract int getId();

    public abstract int getPriority();

    public abstract int getLabel(Context ctx);
}
