package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The pull-to-refresh container of a moment's detail page; layouts and bindings name it, and it refreshes
 * as a plain SwipeRefreshLayout does.
 */
public class JTMomentDetailSwipeRefreshLayout extends SwipeRefreshLayout {

    public JTMomentDetailSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public JTMomentDetailSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
