/*
 * Places and sizes the two video views of a call: a small floating view and a main view, inserted
 * into the call container beside two anchor views. VideoState supplies render IDs, the swap flag,
 * visibility, video size and screenshots, and VideoHost supplies the game layout and whether the
 * call screen is showing. A swap does not move views. The primary and secondary getters pick which
 * view plays which role from the swap flag, and the render IDs are then applied again. On a tablet
 * with a game playing, the views move into the game layout's surfaces, and small-view sizing and
 * margin changes are skipped. The pause hint mask and icon are always attached to whichever view
 * is secondary at the time.
 */
package com.zenrimex.cyvabex.call.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.camera.CameraManager;
import app.res.ResourceIds;
import app.res.ResourceIdsSecondary;
import app.system.AppUtils;
import app.system.BitmapDecoder;
import app.system.VideoSizeCalculator;
import app.util2.DensityUtils;
import app.util2.LogUtil;
import app.util2.RotationUtils;
import app.util2.ViewUtils;

import com.zenrimex.cyvabex.call.game.GameLayout;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;

import java.io.File;

/**
 * The touch listener on the small view receives this object as its rotation callback, so
 * shouldUseRotatedLayout answers it with a tablet check.
 */
public class CallVideoManager implements VideoSizeCalculator.TouchListener.RotationCallback {
    private static final String TAG = "CallVideoManager";
    /**
     * 小屏视频视图
     */
    public final MtcZmfVideoView smallVideoView;
    /**
     * 主屏视频视图
     */
    public final MtcZmfVideoView mainVideoView;
    /**
     * 小屏视频位置锚点视图
     */
    public final View smallVideoAnchor;
    /**
     * 主屏视频位置锚点视图
     */
    public final View mainVideoAnchor;
    /**
     * 上下文
     */
    public final Context context;
    /**
     * 通话界面容器
     */
    public final ViewGroup container;
    /**
     * 媒体暂停提示图标
     */
    public final ImageView pauseHintIcon;
    /**
     * 媒体暂停提示遮罩
     */
    public final View pauseHintMask;

    /**
     * Every role decision (swap, visibility, render IDs) is read from here on each call and never
     * cached, so results follow the provider's current state.
     */
    public final VideoState stateProvider;

    public final VideoHost hostProvider;

    /**
     * 顶部间隔变化动画
     */
    public ObjectAnimator topMarginAnimator = null;

    /**
     * 视频是否已暂停提示
     */
    public boolean videoPauseHintShown;

    /**
     * Both anchors must already be children of container, because the insert indices come from
     * indexOfChild on the anchors.
     */
    public CallVideoManager(Context context, ViewGroup container, View smallVideoAnchor,
            View mainVideoAnchor, View.OnClickListener smallVideoClickListener, VideoState stateProvider,
            VideoHost hostProvider) {
        this.context = context;
        this.container = container;
        this.smallVideoAnchor = smallVideoAnchor;
        this.mainVideoAnchor = mainVideoAnchor;
        this.stateProvider = stateProvider;
        this.hostProvider = hostProvider;
        smallVideoView = new MtcZmfVideoView(context);
        smallVideoView.setZOrderMediaOverlay(true);
        // The same object is passed to the touch listener, so the listener can call back into
        // shouldUseRotatedLayout.
        smallVideoView.setOnTouchListener(new VideoSizeCalculator.TouchListener(context, this, 0));
        smallVideoView.setOnClickListener(smallVideoClickListener);
        // Render size changes on the small view come back through onVideoRenderChanged.
        smallVideoView.setSizeListener(this::onVideoRenderChanged);
        // Both views start hidden; updateVisibility shows them once the layout is ready.
        smallVideoView.setVisibility(View.GONE);
        ProHelper.getInstance().setSmallVideoStroke(context, smallVideoView);
        mainVideoView = new MtcZmfVideoView(context);
        mainVideoView.setVisibility(View.GONE);
        // The small view goes in before the main index is read, so the anchor shift it causes is
        // counted. With anchors at 2 and 5, the small view takes 2 and the anchors move to 3 and
        // 6, so the main view lands at 7.
        addVideoView(smallVideoView, container, getSmallVideoIndex());
        addVideoView(mainVideoView, container, getMainVideoIndex());
        // 媒体暂停提示
        pauseHintIcon = new ImageView(context);
        pauseHintMask = new View(context);
        FrameLayout.LayoutParams iconParamsLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        iconParamsLayoutParams.gravity = Gravity.CENTER;
        pauseHintIcon.setLayoutParams(iconParamsLayoutParams);
        pauseHintIcon.setImageResource(ResourceIds.videoPauseIcon);
        pauseHintIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        pauseHintMask.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        pauseHintMask.setBackgroundColor(ContextCompat.getColor(context, ResourceIdsSecondary.videoPauseMaskColor));
    }

    /**
     * 视频渲染变化，更新小屏大小
     */
    private void onVideoRenderChanged(int width, int height, int rotation) {
        // Only in the unswapped arrangement does a render change on the small view trigger a
        // resize.
        if (!isSwapped()) {
            updateSmallVideoSize();
        }
    }

    public final void applyRemoteVideoMute(boolean mute) {
        // Mirroring changes only when video is on, the views are not swapped and the camera
        // rotation reads 0; otherwise the call does nothing.
        if (stateProvider.isVideoEnabled() && !stateProvider.isSwapped()
                && CameraManager.INSTANCE.getCameraRotation() == 0) {
            mainVideoView.setMirror(mute);
        }
    }

    /**
     * 更新小屏顶部往下偏移
     */
    public void updateSmallVideoTopMargin(int distance, boolean animated) {
        GameLayout gameLayout = hostProvider.getGameLayout();
        // 游戏界面是否在进行
        boolean gameLayoutPlaying = gameLayout != null && gameLayout.isPlaying();
        // 是否要重新修改小屏位置
        boolean shouldReLayout = gameLayoutPlaying && shouldUseRotatedLayout();
        // With a game playing on a tablet, the views live in the game surfaces, so the margin is
        // left alone.
        if (shouldReLayout) {
            return;
        }
        if (!hostProvider.isInCallScreen()) {
            return;
        }
        // The target margin adds the top inset to the requested distance, e.g. 100 + 48 = 148.
        int topMargin = distance + VideoSizeCalculator.getTopInset(context);
        // A running animation is cancelled first so that two animators never write the same
        // margin.
        cancelTopMarginAnimation();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) smallVideoView.getLayoutParams();
        // The view only moves down. If the current margin is already at or below the target's
        // position (e.g. 200 against 148), nothing changes. From 60 it goes to 148, over 500 ms
        // when animated.
        if (params.topMargin < topMargin) {
            if (animated) {
                // ObjectAnimator finds setTopMargin on the wrapper by reflection from the
                // "topMargin" property name.
                topMarginAnimator = ObjectAnimator.ofInt(new SmallVideoWrapper(smallVideoView),
                        "topMargin", topMargin).setDuration(500);
                topMarginAnimator.start();
            } else {
                params.topMargin = topMargin;
                smallVideoView.setLayoutParams(params);
            }
        }
    }

    /**
     * 显示视频暂停提示
     */
    public void showVideoPauseHint() {
        LogUtil.debug(TAG, "showVideoPauseHint, isVideoPauseHintShown = " + videoPauseHintShown);
        // The flag makes repeated calls add the views only once.
        if (!videoPauseHintShown) {
            videoPauseHintShown = true;
            // The mask is added before the icon so the icon draws above it. detachFromParent runs
            // first because Android throws if a view that already has a parent is added again.
            getSecondaryVideoView().addView(ViewUtils.detachFromParent(pauseHintMask));
            getSecondaryVideoView().addView(ViewUtils.detachFromParent(pauseHintIcon));
        }
    }

    public final boolean swapVideoViews() {
        boolean alreadySwapped = isSwapped();
        boolean didSwap = (alreadySwapped && getPrimaryVideoView() == smallVideoView)
                || (!alreadySwapped && getPrimaryVideoView() == mainVideoView);
        // The views are chosen from the current swap flag: swapped makes the small view primary
        // and the main view secondary.
        MtcZmfVideoView primaryVideoView = alreadySwapped ? smallVideoView : mainVideoView;
        MtcZmfVideoView secondaryVideoView = alreadySwapped ? mainVideoView : smallVideoView;
        // updateRender receives the same arguments for each role as in applyPrimaryRenderId and
        // applySecondaryRenderId.
        primaryVideoView.updateRender(getPrimaryRenderId(), 0, -2);
        secondaryVideoView.updateRender(getSecondaryRenderId(), getSecondaryVideoIndex(), -1);
        updateSmallVideoSize();
        // 视频暂停提示
        if (videoPauseHintShown) {
            primaryVideoView.removeView(pauseHintIcon);
            secondaryVideoView.addView(ViewUtils.detachFromParent(pauseHintMask));
            secondaryVideoView.addView(ViewUtils.detachFromParent(pauseHintIcon));
        }
        return didSwap;
    }

    /**
     * 刷新布局
     *
     * @param newContext       新上下文
     * @param newVideoViewRoot 视频显示根容器
     * @param layoutChanged    布局是否已改变
     */
    public void refreshLayout(Context newContext, ViewGroup newVideoViewRoot, boolean layoutChanged) {
        GameLayout gameLayout = hostProvider.getGameLayout();
        // 处理媒体显示
        if (stateProvider.isVideoEnabled() && gameLayout != null) {
            boolean gameLayoutPlaying = gameLayout.isPlaying();
            boolean shouldReLayout = gameLayoutPlaying && DensityUtils.isTablet(newContext);
            if (shouldReLayout) {
                // In game mode on a tablet, the small view loses its stroke and its touch input,
                // and each role's view is placed at index 0 in the game's peer or own surface, but
                // only when layoutChanged.
                ProHelper.getInstance().clearSmallVideoStroke(smallVideoView);
                // 重新布局视频视图
                if (smallVideoView != null) {
                    // 禁止触摸到小屏
                    smallVideoView.setEnabled(false);
                }
                if (stateProvider.isSecondaryVisible()) {
                    getSecondaryVideoView().updateRender(getSecondaryRenderId(),
                            getSecondaryVideoIndex(), -1);
                    if (layoutChanged) {
                        addVideoView(getSecondaryVideoView(), gameLayout.getPeerSurfaceView(), 0);
                    }
                }
                if (stateProvider.isPrimaryVisible()) {
                    if (layoutChanged) {
                        addVideoView(getPrimaryVideoView(), gameLayout.getMySurfaceView(), 0);
                    }
                    getPrimaryVideoView().setRenderRotation(-2);
                }
            } else {
                // 重新布局视频视图
                if (smallVideoView != null) {
                    // 允许触摸到小屏
                    smallVideoView.setEnabled(true);
                }
                // The view headed for the small-anchor slot is always inserted first. When
                // swapped, the primary view is the small view, so layoutMainVideo goes first. The
                // main-anchor index is then read after that insert has shifted the anchors.
                if (isSwapped()) {
                    layoutMainVideo(layoutChanged, newVideoViewRoot);
                    layoutSmallVideo(layoutChanged, newVideoViewRoot);
                } else {
                    layoutSmallVideo(layoutChanged, newVideoViewRoot);
                    layoutMainVideo(layoutChanged, newVideoViewRoot);
                }
                // 刷新视频窗口
                updateSmallVideoSize();
                // The stroke removed in game mode is restored whenever the normal layout is used.
                ProHelper.getInstance().setSmallVideoStroke(newContext, smallVideoView);
            }
        }
    }

    /**
     * 更新视频可见性
     */
    public void updateVisibility() {
        // Both guards must pass; before the layout is ready, or away from the call screen,
        // visibility is left as is.
        if (!stateProvider.isLayoutReady()) {
            return;
        }
        if (!hostProvider.isInCallScreen()) {
            return;
        }
        boolean showPrimary = stateProvider.isPrimaryVisible();
        boolean showSecondary = stateProvider.isSecondaryVisible();
        getPrimaryVideoView().setVisibility(showPrimary ? View.VISIBLE : View.GONE);
        getSecondaryVideoView().setVisibility(showSecondary ? View.VISIBLE : View.GONE);
        // Resizing is skipped while the small view is hidden.
        if (smallVideoView.getVisibility() == View.VISIBLE) {
            updateSmallVideoSize();
        }
    }

    /**
     * 使用旋转布局
     */
    @Override
    public boolean shouldUseRotatedLayout() {
        // This reads the manager's own context, not a context passed to refreshLayout.
        return DensityUtils.isTablet(context);
    }

    /**
     * 将主屏加入容器视图
     *
     * @param layoutChanged    布局是否改变
     * @param newVideoViewRoot 视频显示根容器
     */
    public final void layoutMainVideo(boolean layoutChanged, ViewGroup newVideoViewRoot) {
        if (stateProvider.isPrimaryVisible()) {
            if (layoutChanged) {
                // When swapped, the primary view is the small view, so it takes the small-anchor
                // slot.
                addVideoView(getPrimaryVideoView(), newVideoViewRoot,
                        isSwapped() ? getSmallVideoIndex() : getMainVideoIndex());
            }
            // The render rotation is set even when the view is not reinserted.
            getPrimaryVideoView().setRenderRotation(-2);
        }
    }

    /**
     * 将小屏加入容器视图
     *
     * @param layoutChanged    布局是否改变
     * @param newVideoViewRoot 视频显示根容器
     */
    public final void layoutSmallVideo(boolean layoutChanged, ViewGroup newVideoViewRoot) {
        if (stateProvider.isSecondaryVisible()) {
            // The render is refreshed on every call; only the reinsertion depends on
            // layoutChanged.
            getSecondaryVideoView().updateRender(getSecondaryRenderId(), getSecondaryVideoIndex(), -1);
            if (layoutChanged) {
                // This mirrors layoutMainVideo, so the two roles always take opposite anchor
                // slots.
                int index = isSwapped() ? getMainVideoIndex() : getSmallVideoIndex();
                addVideoView(getSecondaryVideoView(), newVideoViewRoot, index);
            }
        }
    }

    public final void addVideoView(View videoView, ViewGroup videoContainerView, int index) {
        // An index of -1, as returned when an anchor is missing, makes addView append the view at
        // the end.
        videoContainerView.addView(ViewUtils.detachFromParent(videoView), index);
        // Any earlier params, including margins, are replaced by MATCH_PARENT RelativeLayout
        // params, which is the type SmallVideoWrapper casts to.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 刷新视频
     */
    public void refreshVideos() {
        // Render IDs are applied before visibility, so views become visible with their render
        // already set.
        applyPrimaryRenderId();
        applySecondaryRenderId();
        updateVisibility();
    }

    /**
     * 取消顶部间隔动画
     */
    public void cancelTopMarginAnimation() {
        if (topMarginAnimator != null) {
            topMarginAnimator.cancel();
            topMarginAnimator = null;
        }
    }

    /**
     * 截取屏幕截图
     */
    public Bitmap captureScreenshot(Context context, boolean isFront, int cameraRotation, int width) {
        if (stateProvider.isVideoEnabled()) {
            // The file lives in the manager's own cache dir, while display rotation below uses the
            // context argument.
            String path = this.context.getCacheDir().getAbsolutePath() + File.separator + "shootScreen.png";
            boolean success = stateProvider.saveScreenshot(path);
            File screenFile = new File(path);
            // A missing or zero-length file is treated as a failed save, even if saveScreenshot
            // reported success.
            boolean fileExists = screenFile.exists() && screenFile.length() > 0;
            if (success && fileExists) {
                Bitmap bmp = BitmapDecoder.decodeFile(path);
                // A mutable ARGB_8888 copy is made of the decoded image.
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                if (bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
                    return null;
                }
                int rotation = cameraRotation;
                if (RotationUtils.isAutoRotateEnabled(context)) {
                    // With auto-rotate on, display rotation replaces the camera rotation: 0 stays
                    // 0, 1 becomes 3 and 3 becomes 1.
                    rotation = (4 - ContextCompat.getDisplayOrDefault(context).getRotation()) % 4;
                }
                Matrix matrix = AppUtils.createOrientationMatrix(rotation, bmp.getWidth(), bmp.getHeight());
                // Quarter turns (1 or 3) swap width and height.
                boolean swap = rotation == 1 || rotation == 3;
                // In the unswapped arrangement, with a non-front camera and a quarter turn, the
                // image gets an extra half turn about its center.
                if (!isSwapped() && swap && !isFront) {
                    matrix.postRotate(180, bmp.getWidth() / 2, bmp.getHeight() / 2);
                }
                // Division against the side that becomes the width: 1440 over a 720 side
                // gives 2, and 360 gives 0.5.
                float scale = (float) width / (swap ? bmp.getHeight() : bmp.getWidth());
                if (!isSwapped() && !isFront) {
                    // A negative x scale flips the image horizontally in the unswapped, non-front
                    // case. createBitmap shifts the result back into positive coordinates.
                    matrix.postScale(-scale, scale);
                } else {
                    matrix.postScale(scale, scale);
                }
                // Any failure while building the bitmap is swallowed and falls through to return
                // null.
                try {
                    return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * 释放视频视图
     */
    public void releaseVideos() {
        // Both render IDs are cleared before the views are hidden.
        smallVideoView.setRenderId(null);
        mainVideoView.setRenderId(null);
        // 隐藏视频视图
        hideVideoViews();
    }

    /**
     * 获取主屏视频在容器视图中的索引
     *
     * @return 视频在容器视图中的索引
     */
    public final int getMainVideoIndex() {
        // The +1 puts the main view right after its anchor, e.g. anchor at 6 gives 7. A missing
        // anchor gives 0.
        return container.indexOfChild(mainVideoAnchor) + 1;
    }

    /**
     * 获取主屏渲染 ID
     */
    public final String getPrimaryRenderId() {
        return stateProvider.getPrimaryRenderId();
    }

    /**
     * 获取主屏视频视图
     */
    public final MtcZmfVideoView getPrimaryVideoView() {
        // Swapped means the small view shows the primary stream.
        return isSwapped() ? smallVideoView : mainVideoView;
    }

    /**
     * 获取副屏渲染 ID
     */
    public final String getSecondaryRenderId() {
        return stateProvider.getSecondaryRenderId();
    }

    /**
     * 获取副屏视频视图
     */
    public final MtcZmfVideoView getSecondaryVideoView() {
        // The small view is secondary only when the primary is visible and not swapped. If the
        // primary is hidden, the secondary stream takes the main view, so both getters can return
        // the main view.
        return stateProvider.isPrimaryVisible() && !isSwapped() ? smallVideoView : mainVideoView;
    }

    /**
     * 获取视频在容器视图中的索引
     *
     * @return 视频在容器视图中的索引
     */
    public final int getSecondaryVideoIndex() {
        GameLayout gameLayout = hostProvider.getGameLayout();
        boolean useRotatedLayout = gameLayout != null && gameLayout.isPlaying() && shouldUseRotatedLayout();
        // The result is 0 on a tablet with a game playing, 0 when the secondary is enabled and
        // swapped, and -1 otherwise. It is passed straight to updateRender.
        return useRotatedLayout ? 0 : (stateProvider.isSecondaryEnabled() && stateProvider.isSwapped()) ? 0 : -1;
    }

    /**
     * 获取小屏视频在容器视图中的索引
     *
     * @return 小屏在容器视图中的索引
     */
    public final int getSmallVideoIndex() {
        // The small view takes the anchor's own index, which places it before the anchor and
        // pushes the anchor down by one.
        return container.indexOfChild(smallVideoAnchor);
    }

    /**
     * 应用静音状态
     *
     * @param mute 是否静音
     */
    public void setMuteState(boolean mute) {
        // Mute is passed as true only in the unswapped arrangement.
        applyRemoteVideoMute(mute && !isSwapped());
    }

    /**
     * 隐藏视频视图
     */
    public void hideVideoViews() {
        smallVideoView.setVisibility(View.GONE);
        mainVideoView.setVisibility(View.GONE);
    }

    /**
     * 隐藏视频暂停提示
     */
    public void hideVideoPauseHint() {
        LogUtil.debug(TAG, "hideVideoPauseHint, isVideoPauseHintShown = " + videoPauseHintShown);
        // The flag is cleared without checking it, and removal targets whichever view is secondary
        // now.
        videoPauseHintShown = false;
        getSecondaryVideoView().removeView(pauseHintMask);
        getSecondaryVideoView().removeView(pauseHintIcon);
    }

    public final boolean isSwapped() {
        return stateProvider.isSwapped();
    }

    /**
     * 交换两个视频位置，交换完成后更新可见性
     *
     * @return 是否交换了两个视频位置
     */
    public boolean swapVideoViewsAndUpdate() {
        // Visibility is updated after the swap because the view holding each role has changed.
        boolean didSwap = swapVideoViews();
        updateVisibility();
        return didSwap;
    }

    /**
     * 更新小屏大小
     */
    public void updateSmallVideoSize() {
        // Nothing happens unless the primary is visible or the small view is marked shown.
        if (!stateProvider.isPrimaryVisible() && !stateProvider.isSmallVideoShown()) {
            return;
        }
        // 如果当前界面不是通话界面，不修改视频大小
        if (!hostProvider.isInCallScreen()) {
            return;
        }
        GameLayout gameLayout = hostProvider.getGameLayout();
        // 游戏界面是否在进行
        boolean gameLayoutPlaying = gameLayout != null && gameLayout.isPlaying();
        // 是否要重新修改小屏位置
        boolean shouldReLayout = gameLayoutPlaying && shouldUseRotatedLayout();
        if (shouldReLayout) {
            return;
        }
        boolean isReverseDimensions;
        // When swapped, the dimensions are reversed unless on a tablet. Otherwise they follow the
        // small view's rotation angle: 90 or 270 reverses them.
        if (stateProvider.isSwapped()) {
            isReverseDimensions = !shouldUseRotatedLayout();
        } else {
            isReverseDimensions = smallVideoView.getRotationAngle() == 90
                    || smallVideoView.getRotationAngle() == 270;
        }
        // getVideoSize must return at least two entries: width, then height.
        int[] videoSize = stateProvider.getVideoSize();
        int videoWidth = videoSize[0];
        int videoHeight = videoSize[1];
        // The whole display, not the container's size, is used as the bounds for the rectangle.
        DisplayMetrics sDisplayMetrics = AppUtils.getDisplayMetrics(context);
        int containerWidth = sDisplayMetrics.widthPixels;
        int containerHeight = sDisplayMetrics.heightPixels;
        ST_MTC_RECT rect = VideoSizeCalculator
                .calculateVideoRect(context, videoWidth, videoHeight, containerWidth, containerHeight,
                        isReverseDimensions);
        // A new rectangle is applied only when it differs from the current size; otherwise the
        // size is reset.
        if (smallVideoView.getWidth() != rect.getIWidth() || smallVideoView.getHeight() != rect.getIHeight()) {
            VideoSizeCalculator.applyVideoRect(smallVideoView, rect);
        } else {
            VideoSizeCalculator.resetVideoSize(smallVideoView);
        }
    }

    /**
     * 设置主屏高度
     *
     * @param isLobby 是否使用指定高度
     * @param height  指定高度
     */
    public void setSmallVideoHeight(boolean isLobby, int height) {
        // This changes the main view's height, not the small view's.
        ViewGroup.LayoutParams params = mainVideoView.getLayoutParams();

        if (isLobby) {
            // In lobby mode the height is fixed; otherwise it fills the parent.
            params.height = height;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mainVideoView.setLayoutParams(params);

        // The render is reapplied with the same ID and a type of 0, or the secondary index when
        // swapped.
        int type = isSwapped() ? getSecondaryVideoIndex() : 0;
        mainVideoView.setRenderIdAndType(mainVideoView.getRenderId(), type);
        // 更新小屏大小
        updateSmallVideoSize();
    }

    /**
     * 应用主屏渲染 ID
     */
    public void applyPrimaryRenderId() {
        String renderId = getPrimaryRenderId();
        // TextUtils.isEmpty covers null, so an absent ID leaves the current render in place.
        if (!TextUtils.isEmpty(renderId)) {
            getPrimaryVideoView().updateRender(renderId, 0, -2);
        }
    }

    /**
     * 应用副屏渲染 ID
     */
    public void applySecondaryRenderId() {
        String renderId = getSecondaryRenderId();
        if (!TextUtils.isEmpty(renderId)) {
            // As with the primary, an empty ID skips the update.
            getSecondaryVideoView().updateRender(renderId, getSecondaryVideoIndex(), -1);
        }
    }

    /**
     * The call-state source this manager reads on every decision; nothing from it is stored.
     */
    public interface VideoState {
        String getPrimaryRenderId();

        String getSecondaryRenderId();

        boolean isSecondaryEnabled();

        boolean isVideoEnabled();

        boolean isSwapped();

        boolean isPrimaryVisible();

        boolean isSecondaryVisible();

        boolean isSmallVideoShown();

        boolean isLayoutReady();

        int[] getVideoSize();

        boolean saveScreenshot(String path);
    }

    /**
     * The host screen's state that decides between game mode and whether the call screen is
     * active.
     */
    public interface VideoHost {
        GameLayout getGameLayout();

        boolean isInCallScreen();
    }

    /**
     * 小屏间隔包装类
     */
    @Keep
    public static class SmallVideoWrapper {
        private final View view;

        public SmallVideoWrapper(View view) {
            this.view = view;
        }

        public int getTopMargin() {
            return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
        }

        public void setTopMargin(int value) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // 底部间隔需要根据顶部间隔的变化而改变
            if (params.bottomMargin != 0) {
                params.bottomMargin += params.topMargin;
                params.bottomMargin -= value;
            }
            params.topMargin = value;
            view.setLayoutParams(params);
        }
    }
}
