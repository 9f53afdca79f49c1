/*
 * Binds RecyclerView items the way BaseQuickAdapter does, but runs the base class's own
 * addAnimation, autoUpFetch, autoLoadMore and load-more view through reflection handles. Each
 * handle is resolved once and cached in a field. onBindViewHolder triggers the up-fetch and
 * load-more checks for every position, then routes by view type: header, empty and footer rows get
 * no binding, the loading row is converted by the load-more view, and any other row is converted
 * with its data item. A reflection failure is logged and that step is skipped, so binding
 * continues. Subclasses supply convert and, for partial updates, convertPayloads.
 */
package com.zenrimex.cyvabex.view;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.util2.LogUtil;

/** Reaches BaseQuickAdapter's private members through reflection. */
public abstract class JTConcatBaseQuickAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    private static final String TAG = "JTConcatBaseQuickAdapter";
    /**
     * Lookup target for every getter below; members are resolved on BaseQuickAdapter itself,
     * because getDeclaredMethod only sees members declared by that exact class, not by the
     * subclass.
     */
    public Class baseClass;
    public Method addAnimationMethod;
    public Method autoUpFetchMethod;
    public Method autoLoadMoreMethod;
    public LoadMoreView loadMoreView;

    public JTConcatBaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public final Class getBaseClass() {
        if (baseClass == null) {
            baseClass = BaseQuickAdapter.class;
        }
        return baseClass;
    }

    /**
     * Resolves the method on the first call and caches it; setAccessible lets invoke reach it
     * whatever its access modifier. A missing method throws NoSuchMethodException here, and the
     * run methods catch it.
     */
    public final Method getAddAnimationMethod() throws NoSuchMethodException {
        if (addAnimationMethod == null) {
            addAnimationMethod = getBaseClass().getDeclaredMethod("addAnimation", RecyclerView.ViewHolder.class);
            addAnimationMethod.setAccessible(true);
        }
        return addAnimationMethod;
    }

    public final Method getAutoLoadMoreMethod() throws NoSuchMethodException {
        if (autoLoadMoreMethod == null) {
            autoLoadMoreMethod = getBaseClass().getDeclaredMethod("autoLoadMore", int.class);
            autoLoadMoreMethod.setAccessible(true);
        }
        return autoLoadMoreMethod;
    }

    public final Method getAutoUpFetchMethod() throws NoSuchMethodException {
        if (autoUpFetchMethod == null) {
            autoUpFetchMethod = getBaseClass().getDeclaredMethod("autoUpFetch", int.class);
            autoUpFetchMethod.setAccessible(true);
        }
        return autoUpFetchMethod;
    }

    /**
     * Reads the base class's field from this instance once; if the value was null, the lookup
     * repeats on the next call.
     */
    public final LoadMoreView getLoadMoreView() throws IllegalAccessException, NoSuchFieldException {
        if (loadMoreView == null) {
            Field field = getBaseClass().getDeclaredField("mLoadMoreView");
            field.setAccessible(true);
            loadMoreView = (LoadMoreView) field.get(this);
        }
        return loadMoreView;
    }

    /**
     * Any failure, including a missing method or an exception thrown inside the invoked method, is
     * logged with its message and swallowed.
     */
    public final void runAddAnimation(BaseViewHolder holder) {
        try {
            getAddAnimationMethod().invoke(this, holder);
        } catch (Exception e) {
            LogUtil.error(TAG, "addAnimation fail:" + e.getMessage());
        }
    }

    public final void runAutoLoadMore(int position) {
        try {
            getAutoLoadMoreMethod().invoke(this, position);
        } catch (Exception e) {
            LogUtil.error(TAG, "autoLoadMore fail:" + e.getMessage());
        }
    }

    public final void runAutoUpFetch(int position) {
        try {
            getAutoUpFetchMethod().invoke(this, position);
        } catch (Exception e) {
            LogUtil.error(TAG, "autoUpFetch fail:" + e.getMessage());
        }
    }

    public final void convertLoadMore(BaseViewHolder holder) {
        try {
            getLoadMoreView().convert(holder);
        } catch (Exception e) {
            LogUtil.error(TAG, "autoLoadMore fail:" + e.getMessage());
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // Special rows are stretched across all columns with setFullSpan instead of being
        // animated; only data rows get the add animation.
        int type = getItemViewType(holder.getLayoutPosition());
        if (type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW || type == LOADING_VIEW) {
            setFullSpan(holder);
        } else {
            runAddAnimation(holder);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // These run before the type switch, so header, footer, empty and loading rows also trigger
        // the fetch checks.
        runAutoUpFetch(position);
        runAutoLoadMore(position);
        switch (getItemViewType(position)) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
            case FOOTER_VIEW:
                break;
            case LOADING_VIEW:
                convertLoadMore(holder);
                break;
            case 0:
            default:
                // Adapter positions include the headers, so the data index subtracts the header
                // count; with one header, position 3 binds getItem(2).
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, which is handed to the two-argument overload.
        // Otherwise the same routing repeats, but data rows receive the payloads through
        // convertPayloads.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            runAutoUpFetch(position);
            runAutoLoadMore(position);
            switch (getItemViewType(position)) {
                case HEADER_VIEW:
                case EMPTY_VIEW:
                case FOOTER_VIEW:
                    break;
                case LOADING_VIEW:
                    convertLoadMore(holder);
                    break;
                case 0:
                default:
                    convertPayloads(holder, getItem(position - getHeaderLayoutCount()), payloads);
                    break;
            }

        }
    }
}
