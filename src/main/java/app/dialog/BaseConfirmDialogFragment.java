package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.RxLifecycle;

import app.analytics.events.TrackSource;
import app.lifecycle.LifecycleEvent;
import app.util2.CountryCodes;
import app.webview.SafeDialogFragment;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Base of the app's dialogs: shows the layout of {@link #getLayoutId()} in a centred dialog, or in
 * a bottom sheet when {@link #isBottomSheet()}; streams can be bound to end at one of its
 * lifecycle events.
 */
public abstract class BaseConfirmDialogFragment extends SafeDialogFragment implements TrackSource {

    private final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    protected String trackFromPath;

    @LayoutRes
    public abstract int getLayoutId();

    public boolean isBottomSheet() {
        return false;
    }

    /**
     * Whether the bottom sheet opens at {@link #getPeekHeight()} instead of its default height.
     */
    public boolean usesPeekHeight() {
        return false;
    }

    public int getPeekHeight() {
        return 0;
    }

    /**
     * Ends the stream when the dialog reaches the event.
     */
    @NonNull
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull LifecycleEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /** RxLifecycle's fragment events, which Kotlin callers pass, are this dialog's events of the same name. */
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull com.trello.rxlifecycle4.android.FragmentEvent event) {
        return bindUntilEvent(LifecycleEvent.valueOf(event.name()));
    }

    @Override
    public String getTrackFromPath() {
        return trackFromPath;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (!isBottomSheet()) {
            return super.onCreateDialog(savedInstanceState);
        }
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), getTheme());
        if (usesPeekHeight()) {
            dialog.getBehavior().setPeekHeight(getPeekHeight());
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(LifecycleEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackFromPath = CountryCodes.readTrackFromPath(getArguments(), this);
        lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(LifecycleEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Sent before super, as the rest of the teardown events, so bound streams end first.
        lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(LifecycleEvent.DETACH);
        super.onDetach();
    }
}
