/*
 * Base for call-screen fragments: onCreate pulls a parcelable call item from the fragment
 * arguments and passes it to onCallDataLoaded before the superclass setup runs, and the lifecycle
 * callbacks log under the subclass's tag and the instance hash code. onSaveInstanceState stores
 * getCallItem() under the same key that loadCallData reads.
 */
package app.call.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrimex.cyvabex.base.BaseTrackFragment;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.JTCall;

import app.util2.LogUtil;

public abstract class BaseCallFragment extends BaseTrackFragment {

    @Override
    public String getTrackFrom() {
        return "call";
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so an override of onCallDataLoaded sees the call item before
        // the superclass's own onCreate work.
        loadCallData(getArguments());
        super.onCreate(savedInstanceState);
        LogUtil.info(getLogTag(), hashCode() + " onCreate");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info(getLogTag(), hashCode() + " onDestroyView");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        JTCall jtCall = getCallItem();
        // With the default getCallItem this stores null, which loadCallData would treat as a
        // missing item.
        outState.putParcelable("extra_call_item", jtCall);
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.info(getLogTag(), hashCode() + " onViewCreated");
    }

    @Nullable
    public JTCall getCallItem() {
        return null;
    }

    @CallSuper
    public void onCallDataLoaded(@NonNull JTCall jtCall) {
    }

    /**
     * Final; a null bundle or a bundle without the item only logs an error, so onCallDataLoaded is
     * called only with a non-null call.
     */
    public final void loadCallData(@Nullable Bundle bundle) {
        if (bundle == null) {
            LogUtil.error(getLogTag(), hashCode() + " getBundleCallData fail, bundle is null, " + this);
            return;
        }
        JTCall jtCall = bundle.getParcelable("extra_call_item");
        if (jtCall == null) {
            LogUtil.error(getLogTag(), hashCode() + " getBundleCallData fail, jtCall is null, " + this);
            return;
        }
        onCallDataLoaded(jtCall);
    }

    @NonNull
    public abstract String getLogTag();

    public void minimizeCallActivity() {
        // Does nothing when the host is not a CallActivity, including when the fragment is
        // detached and getActivity returns null.
        if (getActivity() instanceof CallActivity) {
            ((CallActivity) getActivity()).minimize(false);
        }
    }
}
