/*
 * Shows a live camera preview in a dialog for the camera id passed in the arguments, and returns
 * the camera's rotation when the user confirms. If the arguments hold the screen location and size
 * of an anchor icon, the window is placed at the bottom of the screen with an arrow that points at
 * that icon. Otherwise the arrow is hidden and the dialog keeps its default placement. The camera
 * starts in onStart and stops in onStop. While the device is half folded, the preview container is
 * narrowed and given a bottom margin. The fold state comes first from the arguments and then, when
 * rotation is allowed, from window layout updates.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.zenrimex.cyvabex.view.MtcZmfVideoView;

import account.ViewClickObservables;

import app.camera.CameraAvailability;
import app.camera.CameraManager;
import app.dialog.BaseConfirmDialogFragment;
import app.lifecycle.LifecycleEvent;
import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.system.AppUtils;
import app.system.MtcDelegate;
import app.util2.ActivityUtil;
import app.util2.DensityUtils;
import app.util2.IntentUtils;
import app.util2.NotchUtils;
import app.util2.RotationUtils;
import app.util2.ViewExtKt;

import kotlin.Unit;

import io.reactivex.rxjava3.subjects.PublishSubject;

import recyclerview.insets.WindowInsetsHelper;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public class CameraPreviewDialog extends BaseConfirmDialogFragment implements Consumer<WindowLayoutInfo> {

    /**
     * Receives the confirmed rotation through completeWith. It may stay null, in which case
     * confirming only dismisses the dialog.
     */
    public PublishSubject callback;

    public TextView titleView;
    public TextView subtitleView;
    public ImageView closeButton;
    public MtcZmfVideoView cameraView;
    public ViewGroup container;
    public ImageView hintIcon;
    public ImageView arrowView;

    public int camId;
    /**
     * Screen x and y of the anchor icon, read from the arguments. It is null when no anchor was
     * given.
     */
    public int[] iconLocation;
    /**
     * Width and height of the anchor icon. Together with iconLocation, it decides between anchored
     * and centered mode through hasNoIconInfo.
     */
    public int[] iconSize;
    public int iconTopHeight;
    public boolean isHalfOpened;
    /**
     * Upper limit that updateLayoutForFold compares the container's measured height against while
     * the device is half folded.
     */
    public int maxWidth;
    public int bottomMargin;
    public WindowInfoTrackerCallbackAdapter windowInfoAdapter;
    public Executor executor;
    {
        // Window layout callbacks are posted to the main handler, so accept and
        // updateLayoutForFold always touch views on the UI thread.
        executor = runnable -> postToMain(runnable);
    }

    public static void postToMain(Runnable runnable) {
        MtcDelegate.mainHandler.post(runnable);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.dialog_camera_preview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is only created when rotation is allowed, so the listener is removed under
        // the same check; otherwise windowInfoAdapter is null.
        if (RotationUtils.isRotationAllowed()) {
            windowInfoAdapter.removeWindowLayoutInfoListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // camId is read from the arguments in onViewCreated, which runs before onStart.
        CameraManager.INSTANCE.start(camId);
    }

    @Override
    public void onStop() {
        super.onStop();
        CameraManager.INSTANCE.stop(camId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(ViewIds.title);
        subtitleView = view.findViewById(ViewIds.confirm);
        closeButton = view.findViewById(ViewIds.close);
        closeButton.setOnClickListener(this::onCloseClicked);
        hintIcon = view.findViewById(ViewIds.hint_icon);

        cameraView = view.findViewById(ViewIds.camera_view);
        container = view.findViewById(ViewIds.container);
        arrowView = view.findViewById(ViewIds.arrow);
        cameraView.updateRender("JTCamera@", 0, -2);
        Bundle bundle = requireArguments();
        camId = bundle.getInt("extra_cam_id");
        iconLocation = bundle.getIntArray("extra_icon_view_loc");
        iconSize = bundle.getIntArray("extra_icon_view_size");
        iconTopHeight = bundle.getInt("extra_icon_view_top_height");
        isHalfOpened = bundle.getBoolean("extra_is_half");
        int halfScreenHeight = bundle.getInt("extra_half_screen_height");
        int statusBarHeight = NotchUtils.getStatusBarOrNotchHeight(requireActivity());
        // Height available for the preview in half-folded mode. For example, with halfScreenHeight
        // 1200, a status bar of 80 px, portrait orientation and 3 px per dp, the subtraction is
        // 66+60+10 = 136 dp = 408 px, so maxWidth = 1200 - 80 - 408 = 712. In landscape, 12 dp
        // replaces the 66 dp.
        maxWidth = halfScreenHeight - statusBarHeight - DensityUtils.dpToPx(requireContext(),
                (DensityUtils.isLandscape(requireContext()) ? 12 : 66) + 60 + 10);
        int screenHeight = AppUtils.getScreenHeight(requireContext());
        if (hasNoIconInfo()) {
            // Vertical middle of the area between the status bar and the bottom system bar. For
            // example, (2400 - 100 + 80) / 2 = 1190, which gives bottomMargin = 712 - (1200 -
            // 1190) * 2 = 692.
            int containerCenterOnScreen = (screenHeight - WindowInsetsHelper.getSystemBarInsets(view).bottom + statusBarHeight) / 2;
            bottomMargin = maxWidth - (halfScreenHeight - containerCenterOnScreen) * 2;
        } else {
            // Places the container relative to the icon's top edge. For example, an icon y of
            // 1500, a halfScreenHeight of 1200 and 87 dp at 3 px per dp (261 px) give 39.
            bottomMargin = iconLocation[1] - halfScreenHeight - DensityUtils.dpToPx(requireContext(), 87.0F);
        }
        titleView.setText(StringIds.camera_preview_title);
        ViewExtKt.setDefaultPositiveFillButtonBackground(subtitleView);
        if (!DensityUtils.isDarkTheme(requireContext())) {
            int resId = ActivityUtil.getAttrResId(this, android.R.attr.textColorPrimary);
            closeButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), resId)));
        }
        // The subscription is bound to DESTROY_VIEW, and doOnSubscribe sets the hint icon's
        // visibility once, when the subscription starts.
        ViewClickObservables.factory.throttledClicks(hintIcon)
                .doOnNext((v) -> onCameraClicked(v))
                .doOnSubscribe((d) -> updateHintVisibility(d))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
        ViewClickObservables.factory.throttledClicks(subtitleView)
                .doOnNext((v) -> onConfirmClicked(v))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
        if (hasNoIconInfo()){
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            // Anchored mode: with BOTTOM gravity, params.y is measured up from the bottom edge, so
            // the window sits 8 dp above iconTopHeight. Dimming is turned off so the icon stays
            // visible.
            Window window = Objects.requireNonNull(this.getDialog()).getWindow();
            Objects.requireNonNull(window);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(StyleIds.popup_animation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = iconTopHeight + DensityUtils.dpToPx(view.getContext(), 8.0F);
            window.setAttributes(params);
            // The arrow's screen position and width are only known after layout, so alignment
            // waits for a global layout pass.
            WindowInsetsHelper.doOnGlobalLayout(arrowView, arrow -> alignArrowToIcon(arrow));
        }
        // Posted so that the container has been measured before updateLayoutForFold reads its
        // height.
        container.post(() -> updateLayoutForFold());
        if (RotationUtils.isRotationAllowed()) {
            windowInfoAdapter = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(requireActivity()));
            windowInfoAdapter.addWindowLayoutInfoListener(requireActivity(), executor, this);
        }
    }

    // Moves the arrow so that it points at the center of the icon the dialog was opened from.
    private Unit alignArrowToIcon(View view) {
        int[] arrowLoc = new int[]{0, 0};
        view.getLocationOnScreen(arrowLoc);
        // For example, an icon at x 500 with width 100 and an arrow at x 40 with width 30 give 500
        // - 40 + 50 - 15 = 495. In RTL layouts the value is negated, because margin start counts
        // from the other side.
        int arrowOffsetStart = iconLocation[0] - arrowLoc[0] + iconSize[0] / 2 - view.getWidth() / 2;
        if (IntentUtils.isRtlLayout(view.getContext())) {
            arrowOffsetStart = arrowLoc[0] - iconLocation[0] - iconSize[0] / 2 + view.getWidth() / 2;
        }
        // The cast requires the arrow's parent to be a LinearLayout. The method returns null
        // because the Kotlin callback expects a Unit result.
        ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMarginStart(arrowOffsetStart);
        view.setLayoutParams(params);
        return null;
    }

    // Only shown when both cameras are available.
    private void updateHintVisibility(Disposable handle) {
        // Camera facings 0 and 1 must both be available; if either is missing, the icon is hidden.
        hintIcon.setVisibility(
                !CameraAvailability.isFacingAvailable(0) || !CameraAvailability.isFacingAvailable(1) ? View.GONE : View.VISIBLE);
    }

    private void onCameraClicked(View v) {
        // A hint icon click releases the camera manager, and the dialog stays open.
        CameraManager.INSTANCE.release();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onConfirmClicked(View v) {
        // The rotation is read at the moment of the click and emitted before the dialog closes.
        completeWith(CameraManager.INSTANCE.getCameraRotation());
        dismiss();
    }

    /**
     * Emits one value and then completes the subject, so subscribers get a single result; nothing
     * happens when no callback was set.
     */
    public final void completeWith(Integer result) {
        if (callback != null) {
            callback.onNext(result);
            callback.onComplete();
        }
    }

    // Limits the preview size while the device is half folded.
    public final void updateLayoutForFold() {
        ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        if (isHalfOpened) {
            // The width is capped only when the measured height is larger than maxWidth; otherwise
            // the current width is kept. Leaving half-folded mode restores MATCH_PARENT and
            // removes the margin.
            if (container.getHeight() > maxWidth) {
                params.width = maxWidth;
            }
            params.bottomMargin = bottomMargin;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.bottomMargin = 0;
        }
        container.setLayoutParams(params);
    }

    @Override
    public String getTrackFrom() {
        return "cameraPreview";
    }

    public void setCallback(PublishSubject callback) {
        this.callback = callback;
    }

    public PublishSubject getCallback() {
        return callback;
    }

    @Override
    public void accept(WindowLayoutInfo windowLayoutInfo) {
        List<DisplayFeature> displayFeatures = windowLayoutInfo.getDisplayFeatures();
        // Only the first display feature is read, and it is cast to FoldingFeature. With an empty
        // list, isHalfOpened keeps its previous value, but the layout is still refreshed.
        if (displayFeatures.size() > 0) {
            FoldingFeature feature = (FoldingFeature) displayFeatures.get(0);
            isHalfOpened = feature.getState() == FoldingFeature.State.HALF_OPENED;
        }
        updateLayoutForFold();
    }

    public final boolean hasNoIconInfo() {
        // If either array is missing, the dialog uses centered mode with no arrow.
        return iconLocation == null|| iconSize == null ;
    }
}
