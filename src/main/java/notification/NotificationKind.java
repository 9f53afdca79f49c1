package notification;

import android.content.Context;

/**
 * A notification kind with an id, a priority and a label that needs a Context.
 */
public abstract class NotificationKind {

    public abstract int getId();

    public abstract int getPriority();

    public abstract int getLabel(Context ctx);

    /** The guide's names for the three drawables: the icon, the preview and the settings guide. */
    public int iconRes() {
        return getId();
    }

    public int imageRes(Context ctx) {
        return getLabel(ctx);
    }

    public int guideImageRes() {
        return getPriority();
    }
}
