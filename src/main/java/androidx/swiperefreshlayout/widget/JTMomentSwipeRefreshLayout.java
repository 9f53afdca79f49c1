package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The pull-to-refresh container of the moments list; layouts and bindings name it, and it refreshes
 * as a plain SwipeRefreshLayout does.
 */
public class JTMomentSwipeRefreshLayout extends SwipeRefreshLayout {

    public JTMomentSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public JTMomentSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
