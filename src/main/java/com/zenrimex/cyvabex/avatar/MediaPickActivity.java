/*
 * Lets the user pick images and/or videos from a Realm-backed media index, optionally through a
 * camera screen, a preview screen and a crop screen, and returns the choice to the caller. The
 * static launchers pack every option into intent extras, which onThemeReady reads back before
 * asking for storage permission; only after a grant are the folder list, the selection query and
 * the media grid wired up. The current selection is a Realm query (selectedMedia) whose change
 * listener keeps the bottom bar's buttons in step, while a folder switch re-queries the grid.
 * Child screens started with request codes 1, 2 and 3 report back through onActivityResult. Each
 * successful finish path records a tracking event and writes the chosen MediaFile, or list of
 * them, into the launching intent, which then becomes the result.
 */
package com.zenrimex.cyvabex.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.mediafolder.MediaFolderAdapter;
import com.zenrimex.cyvabex.realm.media.MediaFile;
import com.zenrimex.cyvabex.ui.camera.JTCameraActivity;
import com.zenrimex.cyvabex.ui.media.MediaPreviewActivity;

import app.message.MainRealmHolder;
import app.message.RealmAdapterListener;

import app.group.MediaStoreObserverManager;
import app.group.SessionManager;

import account.TripleHolder;

import io.realm.OrderedCollectionChangeSet;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.mediafolder.MediaFolder;
import app.mediafolder.MediaFolderPopup;
import app.mediafolder.OnFolderSelectListener;

import app.dialog.LongVideoLimitDialog;

import app.dialog2.ConfirmDialog;

import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.system.MtcDelegate;

import app.util2.MessageUtils;
import util.PermissionHelper;
import app.util2.ViewExtKt;

import app.media.MediaQueries;

import app.errors.ErrorCodeException;

import app.lifecycle.LifecycleEvent;

import app.analytics.events.PhotoPickerTracker;

import recyclerview.insets.WindowInsetsHelper;

public class MediaPickActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnFolderSelectListener, View.OnClickListener {

    private static final String KEY_IN_MEDIA_TYPES = "media_types";
    private static final String KEY_IN_SHOW_CAMERA = "show_camera";
    private static final String KEY_IN_FRONT_CAMERA = "front_camera";
    private static final String KEY_IN_PREVIEW = "preview";
    private static final String KEY_IN_CROP = "crop";
    private static final String KEY_IN_CROP_PARAMS = "crop_params";
    private static final String KEY_IN_PICK_MODE = "mode";
    private static final String KEY_IN_CLEAR_DATA_WHEN_FINISH = "clear_data_when_finish";
    private static final String KEY_IN_MAX_DURATION = "max_duration";
    private static final String KEY_IN_MAX_PICK_IMAGE_COUNT = "max_pick_image_num";

    private static final String KEY_OUT_MEDIA = "out_media";
    private static final String KEY_OUT_MEDIA_LIST = "out_media_list";

    private static final String SOURCE_TAKE_PHOTO = "takePhoto";
    private static final String SOURCE_SELECT_PHOTO = "selectPhoto";

    /**
     * Unique id from SessionManager, used as the key when registering and unregistering this
     * screen with MediaStoreObserverManager, so the same value must be passed to both calls.
     */
    public final int requestCode = SessionManager.generateId();

    /**
     * Bit flags read with & 1 and & 2; getTitleText names the value 1 as an image picker, 2 as a
     * video picker and anything else as a mixed media picker.
     */
    public int mediaTypes;
    public boolean showCamera;
    public boolean frontCamera;
    public boolean preview;
    public boolean crop;
    public ImageCropActivity.CropParams cropParams;
    /**
     * Pick mode. Modes 2 and 3 show the bottom bar, mode 3 switches to the pick_done strings and
     * adds the video rules in onItemClick, and mode 1 lets a single previewed item go through
     * finishWithMedia.
     */
    public int mode;
    public boolean clearDataWhenFinish;

    /**
     * Default used when the intent carries no max-duration extra; it is handed on to MediaAdapter.
     */
    public long maxDuration = 300000L;

    public AppBarLayout appBarLayout;
    public RecyclerView mediaRecyclerView;
    public ViewGroup emptyContainer;
    public TextView hintView;
    public TextView settingsButton;
    public ViewGroup bottomBar;
    public TextView previewButton;
    public TextView doneButton;

    public TextView folderNameView;
    public ImageView folderArrowView;
    public RecyclerView folderRecyclerView;

    public MediaAdapter mediaAdapter;
    public RealmAdapterListener scrollListener;

    public MediaFolder currentFolder;
    public MediaFolderPopup folderPopup;

    /**
     * Live Realm query of the currently selected media; its size is cached in selectedCount by
     * updateSelectionUi.
     */
    public RealmResults selectedMedia;
    public int selectedCount;

    /**
     * Absolute paths of the public DCIM and Pictures directories, or null when unavailable;
     * isCameraFile and isScreenshotFile match paths against them.
     */
    public String cameraDirPath;
    public String screenshotsDirPath;
    public int maxPickNum;

    /**
     * Reported as the action source in tracking events; starts as selectPhoto and becomes
     * takePhoto once a camera result arrives.
     */
    public String actionSource = SOURCE_SELECT_PHOTO;

    /**
     * Query over all media of mediaTypes; it is kept only so its change listener can rebuild the
     * folder list and can be removed in onDestroy.
     */
    public RealmResults folderResults;

    /** Where the picker was opened from (the screen's track path); a result's own path replaces it. */
    public String mTrackFrom;

    /**
     * Launches with a maximum duration of 300000 and at most 9 picks; the other options are passed
     * straight through.
     */
    public static void startPickActivityForResult(Activity activity, int requestCode, int types, boolean showCamera, boolean frontCamera,
                                                  boolean preview, boolean crop, ImageCropActivity.CropParams cropParams, int mode,
                                                  boolean clearDataWhenFinish) {
        activity.startActivityForResult(createIntentFull(activity, types, showCamera, frontCamera, preview, crop, cropParams, mode,
                clearDataWhenFinish, 300000L, 9), requestCode);
    }

    public static void startPickFragment(Fragment fragment, int requestCode, int types, boolean showCamera, boolean frontCamera,
                                         boolean preview, boolean crop, ImageCropActivity.CropParams cropParams, int mode,
                                         boolean clearDataWhenFinish) {
        startPickFragmentFull(fragment, requestCode, types, showCamera, frontCamera, preview, crop,
                cropParams, mode, clearDataWhenFinish, 300000L, 9);
    }

    public static void startPickFragmentFull(Fragment fragment, int requestCode, int types, boolean showCamera, boolean frontCamera,
                                             boolean preview, boolean crop, ImageCropActivity.CropParams cropParams, int mode,
                                             boolean clearDataWhenFinish, long maxDuration, int maxPickNum) {
        fragment.startActivityForResult(createIntentFull(fragment.getContext(), types, showCamera, frontCamera, preview, crop,
                cropParams, mode, clearDataWhenFinish, maxDuration, maxPickNum), requestCode);
    }

    /**
     * Image-only, single-pick shortcut (types 1, mode 1) with no preview, a rear camera and no
     * data clearing on finish.
     */
    public static void startPickActivity(Activity activity, int requestCode, boolean showCamera, boolean crop, ImageCropActivity.CropParams cropParams) {
        startPickActivityForResult(activity, requestCode, 1, showCamera, false, false, crop, cropParams, 1, false);
    }

    /**
     * Image-only, single-pick shortcut from a fragment that always shows the camera entry and asks
     * for the front camera.
     */
    public static void startPickFragmentSimple(Fragment fragment, int requestCode, boolean crop, ImageCropActivity.CropParams cropParams) {
        startPickFragment(fragment, requestCode, 1, true, true, false, crop, cropParams, 1, false);
    }

    /**
     * Multi-pick shortcut (mode 3) with the camera entry, preview enabled, no crop, and selection
     * data cleared on finish; the caller only sets the types and the pick limit.
     */
    public static void startPickFragmentForResult(Fragment fragment, int requestCode, int types, int maxPickNum) {
        startPickFragmentFull(fragment, requestCode, types, true, false, true, false, null, 3, true, 300000L, maxPickNum);
    }

    public static Intent getLaunchIntent(Context context, int types, boolean showCamera, boolean frontCamera, boolean preview, boolean crop,
                                         ImageCropActivity.CropParams cropParams, int mode, boolean clearDataWhenFinish) {
        return createIntentFull(context, types, showCamera, frontCamera, preview, crop, cropParams, mode, clearDataWhenFinish, 300000L, 9);
    }

    public static Intent getLaunchIntent(Context context, int types, boolean showCamera, boolean frontCamera, boolean preview, boolean crop,
                                         ImageCropActivity.CropParams cropParams, int mode, boolean clearDataWhenFinish, long maxDuration, int maxPickNum) {
        return createIntentFull(context, types, showCamera, frontCamera, preview, crop, cropParams, mode, clearDataWhenFinish, maxDuration, maxPickNum);
    }

    /**
     * Every launcher ends here. Each option becomes one extra, and onThemeReady reads them back
     * with matching keys, so a new option needs both a putExtra here and a read there.
     */
    public static Intent createIntentFull(Context context, int types, boolean showCamera, boolean frontCamera, boolean preview, boolean crop,
                                          ImageCropActivity.CropParams cropParams, int mode, boolean clearDataWhenFinish, long maxDuration, int maxPickNum) {
        Intent intent = new Intent();
        intent.setClass(context, MediaPickActivity.class);
        intent.putExtra(KEY_IN_MEDIA_TYPES, types);
        intent.putExtra(KEY_IN_SHOW_CAMERA, showCamera);
        intent.putExtra(KEY_IN_PICK_MODE, mode);
        intent.putExtra(KEY_IN_CROP, crop);
        intent.putExtra(KEY_IN_CROP_PARAMS, cropParams);
        intent.putExtra(KEY_IN_FRONT_CAMERA, frontCamera);
        intent.putExtra(KEY_IN_PREVIEW, preview);
        intent.putExtra(KEY_IN_CLEAR_DATA_WHEN_FINISH, clearDataWhenFinish);
        intent.putExtra(KEY_IN_MAX_DURATION, maxDuration);
        intent.putExtra(KEY_IN_MAX_PICK_IMAGE_COUNT, maxPickNum);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.activity_media_pick;
    }

    @Override
    public String getLogTag() {
        return "MediaPickActivity";
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);

        // The base class supplies the incoming track path; a copy is kept because later results
        // may replace it.
        mTrackFrom = mTrackFromPath;
        PhotoPickerTracker.trackPhotoPickerPage(mTrackFrom);

        appBarLayout = findViewById(ViewIds.appbar);
        mediaRecyclerView = findViewById(ViewIds.media_recycler_view);
        emptyContainer = findViewById(ViewIds.empty_container);
        hintView = findViewById(ViewIds.mediaPickHintView);
        settingsButton = findViewById(ViewIds.mediaPickSettingsView);
        settingsButton.setOnClickListener(this::openSettings);
        bottomBar = findViewById(ViewIds.bottomBar);
        previewButton = findViewById(ViewIds.mediaPickPreviewView);
        previewButton.setOnClickListener(this::previewFirst);
        doneButton = findViewById(ViewIds.mediaPickDoneView);
        doneButton.setOnClickListener(this::confirmSelection);

        folderNameView = findViewById(ViewIds.mediaPickFolderNameView);
        folderArrowView = findViewById(ViewIds.mediaPickFolderArrowView);
        folderRecyclerView = findViewById(ViewIds.folder_recycler_view);

        WindowInsetsHelper.addTopPaddingForStatusBar(appBarLayout, true, true, true, false);
        WindowInsetsHelper.addBottomPaddingForDefaultNav(bottomBar, true, false, true, true, false);

        // The defaults mirror what an intent built without these extras should mean: images only,
        // mode 1, a max duration of 300000 and 9 picks.
        mediaTypes = getIntent().getIntExtra(KEY_IN_MEDIA_TYPES, 1);
        showCamera = getIntent().getBooleanExtra(KEY_IN_SHOW_CAMERA, false);
        frontCamera = getIntent().getBooleanExtra(KEY_IN_FRONT_CAMERA, false);
        preview = getIntent().getBooleanExtra(KEY_IN_PREVIEW, false);
        crop = getIntent().getBooleanExtra(KEY_IN_CROP, false);
        cropParams = (ImageCropActivity.CropParams) getIntent().getParcelableExtra(KEY_IN_CROP_PARAMS);
        mode = getIntent().getIntExtra(KEY_IN_PICK_MODE, 1);
        clearDataWhenFinish = getIntent().getBooleanExtra(KEY_IN_CLEAR_DATA_WHEN_FINISH, false);
        maxDuration = getIntent().getLongExtra(KEY_IN_MAX_DURATION, 300000L);
        maxPickNum = getIntent().getIntExtra(KEY_IN_MAX_PICK_IMAGE_COUNT, 9);

        // Starting folder is the synthetic all-media bucket -1; it matches the first entry built
        // by buildFolderList, so switchFolder ignores a tap on that entry at startup.
        currentFolder = new MediaFolder().setBucketId(-1).setName(getTitleText()).setSelected(showCamera);

        // getExternalStoragePublicDirectory may yield null, which leaves the path null and makes
        // the folder-name checks fall back to substring matching.
        File dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        cameraDirPath = dirPath == null ? null : dirPath.getAbsolutePath();

        dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        screenshotsDirPath = dirPath == null ? null : dirPath.getAbsolutePath();

        showFolderName(currentFolder);

        ViewExtKt.setDefaultPositiveFillButtonBackground(doneButton);
        doneButton.setText(mode == 3 ? StringIds.pick_done : StringIds.common_done);
        ViewExtKt.setDefaultPositiveFillButtonBackground(settingsButton);
        // In mode 1 the bar stays hidden, and tapping an item either previews it or finishes at
        // once.
        bottomBar.setVisibility(mode == 2 || mode == 3 ? View.VISIBLE : View.GONE);
        mediaRecyclerView.setHasFixedSize(true);
        //防止itemview精灵动画
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mediaRecyclerView.setItemAnimator(itemAnimator);
        hintView.setText(getString(StringIds.media_pick_hint, MtcDelegate.getAppName(this), getString(StringIds.app_name)));

        // Three steps are chained on each permission state. A grant registers the media-store
        // observer. The visibility of the empty container and the grid is set for both a grant and
        // a denial. The filter then lets only a grant reach the setup steps, so on a denial the
        // folder list, selection query and grid are never created. The subscription ends at
        // DESTROY.
        PermissionHelper.Companion.requestStoragePermission(this)
                .doOnNext((state) -> {
                    if (state.granted) {
                        MediaStoreObserverManager.getInstance().registerObserver(this, requestCode);
                    }
                })
                .doOnNext((state) -> updateEmptyState(state.granted))
                .filter((state) -> state.granted)
                .doOnNext((state) -> {
                    bindClickListeners();
                    setupFolderList();
                    loadSelectedMedia();
                })
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    /**
     * Returns true when a visible popup was closed, which lets onBackPressed use a back press to
     * close the popup instead of leaving the screen.
     */
    public final boolean dismissFolderPopup() {
        if (!isFolderPopupShowing()) {
            return false;
        } else {
            folderPopup.dismiss();
            return true;
        }
    }

    public final boolean isFolderPopupShowing() {
        return folderPopup != null && folderPopup.isShowing();
    }

    /**
     * The album header click opens or closes the folder popup through onClick. It is wired only
     * when the arrow view exists, so layouts without it get no popup.
     */
    public final void bindClickListeners() {
        if (folderArrowView == null) {
            return;
        }
        findViewById(ViewIds.llAlbum).setOnClickListener(this);
    }

    /**
     * The selection query must exist before loadMediaGrid runs, because the adapter's item clicks
     * read selectedMedia; its listener then refreshes the bottom bar on every selection change.
     */
    public final void loadSelectedMedia() {
        selectedMedia = MediaQueries.queryPreviewSelectedMedia(MainRealmHolder.obtainMainRealm());
        selectedMedia.addChangeListener((results) -> onMediaChanged((RealmResults) results));
        loadMediaGrid(currentFolder);
    }

    private void onMediaChanged(RealmResults media) {
        updateSelectionUi();
    }

    /**
     * Example: 3 items selected in mode 3 enables both buttons and formats pick_done_format with
     * 3; with 0 selected both are disabled and the plain label returns.
     */
    public final void updateSelectionUi() {
        selectedCount = selectedMedia == null ? 0 : selectedMedia.size();
        previewButton.setEnabled(selectedCount > 0);
        doneButton.setEnabled(selectedCount > 0);
        if (selectedCount > 0) {
            doneButton.setText(getString(mode == 3 ? StringIds.pick_done_format : StringIds.common_done_format, selectedCount));
        } else {
            doneButton.setText(mode == 3 ? StringIds.pick_done : StringIds.common_done);
        }
    }

    /**
     * Fills the inline folder list once from buildFolderList, then watches all media of the
     * picker's types so that later inserts or deletes rebuild it.
     */
    public final void setupFolderList() {
        if (folderRecyclerView == null) {
            return;
        }
        MediaFolderAdapter folderAdapter = new MediaFolderAdapter();
        folderAdapter.setOnItemClickListener(this::onFolderItemClick);
        folderRecyclerView.setItemAnimator(null);
        folderRecyclerView.setAdapter(folderAdapter);
        folderAdapter.setNewData(buildFolderList());

        folderResults = MediaQueries.queryMediaFiles(MainRealmHolder.obtainMainRealm(), mediaTypes, false, -1, true);
        folderResults.addChangeListener((results, changeSet) -> onFolderResultChanged((RealmResults) results, changeSet));
    }

    private void openSettings(View view) {
        DeviceInfoKt.openAppSettings(this);
    }

    /**
     * Starts the preview at the first selected item; the button is disabled while nothing is
     * selected, so get(0) has an element whenever the button can be pressed.
     */
    private void previewFirst(View view) {
        previewMedia((MediaFile) selectedMedia.get(0), true);
    }

    /**
     * Each selected object is copied out of the Realm first, so the returned list holds standalone
     * objects. The edit data is cleared after finish() is requested, which still lets this method
     * run to its end.
     */
    private void confirmSelection(View view) {
        ArrayList<MediaFile> uris = new ArrayList<>();
        for (Object mediaFile : selectedMedia) {
            uris.add(MainRealmHolder.obtainMainRealm().copyFromRealm((MediaFile) mediaFile));
        }
        finishWithMediaList(uris, null);
        MediaQueries.clearEditUrisInTransaction(MainRealmHolder.obtainMainRealm());
    }

    @Override
    public void onClick(View v) {
        boolean showing = isFolderPopupShowing();
        if (!showing) {
            showFolderPopup();
        } else {
            dismissFolderPopup();
        }
    }

    /**
     * Preview opens at the index of the tapped item among the visible cells. If the item is not on
     * screen, the index stays 0. With lastSelected true, the selected indexes are first reset by a
     * Realm task and the preview opens once it emits. With false, the preview opens directly.
     */
    public final void previewMedia(MediaFile media, boolean lastSelected) {
        if (media == null) {
            return;
        }
        List<MediaPreviewActivity.ViewInfo> itemViews = collectVisibleItems();

        // When several visible entries share the id, the last match wins.
        int correctUri = 0;
        for (int i = 0; i < itemViews.size(); i++) {
            if (itemViews.get(i).getId() == media.getId()) {
                correctUri = i;
            }
        }
        if (lastSelected) {
            MediaQueries.createResetSelectedIndexesTask()
                    .zipWith(Observable.just(new TripleHolder(itemViews, correctUri, media.getId())), (b, result) -> result)
                    .zipWith(Observable.just(mode), (tripleHolder, integer) -> new TripleHolder(tripleHolder, integer))
                    .doOnNext(holder -> openPreview((TripleHolder) holder))
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .subscribe();
        } else {
            // The fourth-from-last argument is 1 here and 2 in openPreview. In mode 3 the type
            // filter is narrowed to 1 instead of mediaTypes. The final 3 is the request code
            // handled as case 3 in onActivityResult.
            MediaPreviewActivity.startPreview(
                    this, itemViews, correctUri, media.getId(),
                    MediaAdapter.THUMBNAIL_SIZE, MediaAdapter.THUMBNAIL_SIZE,
                    mode, 1,
                    mode == 3 ? 1 : mediaTypes, currentFolder.getBucketId(),
                    3
            );
        }
    }

    /**
     * Unpacks the nested holder built in previewMedia: the outer first is the inner triple of
     * visible views, start position and media id, and the outer second is the pick mode.
     */
    private void openPreview(TripleHolder holder) {
        TripleHolder previewInfo = (TripleHolder) holder.getFirst();
        List itemViews = (List) previewInfo.getFirst();
        int position = (Integer) previewInfo.getSecond();
        long mediaId = (Long) previewInfo.getThird();
        int thumbnailSize = MediaAdapter.THUMBNAIL_SIZE;
        MediaPreviewActivity.startPreview(
                this, itemViews, position, mediaId,
                thumbnailSize, thumbnailSize,
                (Integer) holder.getSecond(), 2,
                mediaTypes, currentFolder.getBucketId(),
                3
        );
    }

    /**
     * Paired with onStop so the observer is registered only while the screen is started; both use
     * the same requestCode key.
     */
    @Override
    public void onStart() {
        super.onStart();
        MediaStoreObserverManager.getInstance().registerObserver(this, requestCode);
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaStoreObserverManager.getInstance().unregisterObserver(this, requestCode);
    }

    /**
     * Realm change listeners are removed before the screen goes away so no callback reaches
     * destroyed views. When clearDataWhenFinish is set, the shared edit data is cleared no matter
     * how the screen was closed.
     */
    @Override
    public void onDestroy() {
        if (selectedMedia != null) {
            selectedMedia.removeAllChangeListeners();
        }
        if (mediaAdapter != null && mediaAdapter.getData() instanceof RealmResults) {
            ((RealmResults) mediaAdapter.getData()).removeAllChangeListeners();
        }
        if (folderResults != null) {
            folderResults.removeAllChangeListeners();
        }
        if (clearDataWhenFinish) {
            MediaQueries.clearEditUrisInTransaction(MainRealmHolder.obtainMainRealm());
        }
        dismissFolderPopup();
        super.onDestroy();
    }

    /**
     * Builds the list of on-screen items that the preview screen receives. Layout positions
     * include the adapter's header rows, so they are shifted by the header count. Example: with 1
     * header and visible positions 0 to 11, data indices run from -1 to 10; -1 is skipped, and the
     * view for index i is found at layout position i + 1.
     */
    public final List<MediaPreviewActivity.ViewInfo> collectVisibleItems() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mediaRecyclerView.getLayoutManager();
        int offset = mediaAdapter.getHeaderLayoutCount();
        int first = layoutManager.findFirstVisibleItemPosition() - offset;
        int last = layoutManager.findLastVisibleItemPosition() - offset;

        List<MediaPreviewActivity.ViewInfo> itemViews = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            if (i < 0) {
                continue;
            }
            MediaFile media = mediaAdapter.getItem(i);
            Objects.requireNonNull(media);
            // Entries whose id is -1 are left out of the list.
            if (media.getId() != -1L) {
                View view = layoutManager.findViewByPosition(i + offset);
                View imageView = view.findViewById(ViewIds.media_image_view);
                itemViews.add(new MediaPreviewActivity.ViewInfo(media.getId(), imageView));
            }
        }
        return itemViews;
    }

    @Override
    public String getTitleText() {
        if (mediaTypes == 1) {
            return getString(StringIds.image_picker_title);
        } else if (mediaTypes == 2) {
            return getString(StringIds.video_picker_title);
        } else {
            return getString(StringIds.media_picker_title);
        }
    }

    /**
     * Handles taps on a child view of a grid cell. A video that fails the long-video check is
     * rejected before anything else; otherwise the item goes through the limit check and is then
     * moved to the front by MediaQueries.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        Objects.requireNonNull(item);
        MediaFile media = (MediaFile) item;
        if (!LongVideoLimitDialog.Companion.checkCanSelect(media, getSupportFragmentManager())) {
            return;
        }
        // Any error raised upstream resumes with the limit dialog, whose confirm is mapped to an
        // empty stream, so the chain completes quietly after the dialog.
        Observable.just(media)
                .map(mediaFile -> checkLimit(mediaFile))
                .flatMap(mediaFile -> MediaQueries.moveToFront(mediaFile))
                .onErrorResumeNext(throwable -> buildLimitDialog((Throwable) throwable))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    /**
     * Example: with maxPickNum 9 and selectedCount 9, an item whose selected index is 0 is
     * rejected with error code -128, while an item with a nonzero index passes. The exception is
     * wrapped by Exceptions.propagate so it can be thrown from a map function.
     */
    private MediaFile checkLimit(MediaFile media) {
        if (selectedCount >= maxPickNum && media.getSelectedIndex() == 0) {
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(new ErrorCodeException(-128));
        }
        return media;
    }

    /**
     * Shows the limit dialog with the maximum number filled in and records a warning-page event
     * when the dialog is subscribed.
     */
    private ObservableSource buildLimitDialog(Throwable throwable) {
        return new ConfirmDialog.Builder(this)
                .setMessage(getString(StringIds.error_beyond_limit_max_select_image, maxPickNum))
                .setConfirmText(getString(StringIds.got_it))
                .build()
                .observe()
                .doOnSubscribe(__ -> PhotoPickerTracker.trackPhotoPickerWarningPage("limit9"))
                .flatMap((confirm) -> Observable.empty());
    }

    /**
     * Handles taps on a whole cell. In mode 3 a video is refused while anything is already
     * selected, or when the duration check fails. A remaining tap either opens the camera (camera
     * cell), opens a preview (preview enabled), or finishes straight away with this one item.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        Objects.requireNonNull(item);
        MediaFile media = (MediaFile) item;

        if (mode == 3 && media.isVideo()) {

            // 选择了视频
            if (!selectedMedia.isEmpty()) {
                PhotoPickerTracker.trackPhotoPickerWarningPage("videoPhoto");
                MessageUtils.showErrorMessage(getString(StringIds.album_alert_content_only_repeated_choose_one_video));
                return;
            }
            if (!LongVideoLimitDialog.Companion.checkVideoDuration(media, getSupportFragmentManager())) {
                PhotoPickerTracker.trackPhotoPickerWarningPage("over2mins");
                return;
            }
        }

        if (media.isCameraItem()) {
            onPickClicked();
        } else if (preview) {
            if (mode == 3 && media.isVideo()) {
                previewVideoInPick(media, position, view);
            } else {
                previewMedia(media, false);
            }
        } else {
            // copyFromRealm returns a copy detached from the Realm, so the result does not depend
            // on the Realm staying open.
            MediaFile managed = MainRealmHolder.obtainMainRealm().copyFromRealm(media);
            finishWithMedia(managed, null);
        }
    }

    /**
     * Previews only the tapped video: a single view entry at index 0 with type 2, started under
     * request code 3 like the other previews.
     */
    public final void previewVideoInPick(MediaFile media, int position, View view) {
        List<MediaPreviewActivity.ViewInfo> viewInfos = new ArrayList<>();
        MediaFile mediaFile = mediaAdapter.getData().get(position);
        viewInfos.add(new MediaPreviewActivity.ViewInfo(mediaFile.getId(), view));
        MediaPreviewActivity.startPreview(
                this, viewInfos, 0, media.getId(),
                MediaAdapter.THUMBNAIL_SIZE, MediaAdapter.THUMBNAIL_SIZE,
                mode, 3,
                2, currentFolder.getBucketId(),
                3
        );
    }

    /**
     * Chooses which camera permissions to request. Example: in mode 3 with mediaTypes 3 and
     * nothing selected, itemType is 3, and since 3 & 2 is nonzero both camera and audio are
     * requested; once something is selected, itemType is 1 and only the camera permission is
     * requested. Only a granted state opens the camera, with the same itemType.
     */
    public final void onPickClicked() {
        final int itemType = mode == 3 && (mediaTypes & 2) == 2 && selectedMedia.size() == 0 ? 3 : 1;
        Observable.just(itemType)
                .flatMap(
                        (type) -> {
                            if ((type & 2) != 0) {
                                return PermissionHelper.Companion.requestCameraAndAudioPermission(this);
                            }
                            return PermissionHelper.Companion.requestCameraPermission(this);
                        })
                .filter((state) -> state.granted)
                .zipWith(Observable.just(itemType), (__, integer) -> integer)
                .doOnNext((type) -> openCamera(type))
                .subscribe();
    }

    /**
     * Passes 1 as the final argument, the same value that onActivityResult handles as case 1.
     */
    private void openCamera(int itemType) {
        JTCameraActivity.Companion.start(this, itemType, true, frontCamera, 1);
    }

    /**
     * Called by the popup; the popup is closed before the grid switches folders.
     */
    @Override
    public void onFolderSelected(MediaFolder folder) {
        logMessage("folder clicked:" + folder.toString());
        dismissFolderPopup();
        switchFolder(folder);
    }

    /**
     * Marks the tapped row in the inline list before switching to its folder.
     */
    private void onFolderItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        MediaFolderAdapter adapter = (MediaFolderAdapter) quickAdapter;
        adapter.setSelectedPosition(position);
        MediaFolder clickedFolder = adapter.getData().get(position);
        switchFolder(clickedFolder);
    }

    /**
     * The popup is created lazily and reused, but its folder list is rebuilt on every show so
     * counts and covers stay current.
     */
    public final void showFolderPopup() {
        if (folderPopup == null) {
            folderPopup = new MediaFolderPopup(this);
            folderPopup.setArrowView(folderArrowView);
            folderPopup.setListener(this);
        }

        List<MediaFolder> folders = buildFolderList();
        folderPopup.setFolders(folders);
        folderPopup.showAsDropDown(appBarLayout);
    }

    /**
     * A folder with the current bucket id is ignored, so re-tapping the open folder does not
     * reload or scroll the grid.
     */
    public final void switchFolder(MediaFolder folder) {
        if (currentFolder.getBucketId() == folder.getBucketId()) {
            return;
        }

        currentFolder = folder;
        if (folderArrowView != null) {
            showFolderName(folder);
        }
        loadMediaGrid(folder);
        mediaRecyclerView.scrollToPosition(0);
    }

    /**
     * The query's third argument is the folder's selected flag; for the bucket -1 folder it
     * carries showCamera.
     */
    public final void loadMediaGrid(MediaFolder folder) {
        // the recently used folder (bucket -2) always queries type 2
        int types = folder.getBucketId() == -2 ? 2 : mediaTypes;
        RealmResults media = MediaQueries.queryMediaFiles(MainRealmHolder.obtainMainRealm(), types, folder.isSelected(), folder.getBucketId(), false);
        // On a folder switch the old results lose their listeners before the new data is set, so
        // the superseded query no longer notifies the adapter.
        if (mediaAdapter != null) {
            ((RealmResults) mediaAdapter.getData()).removeAllChangeListeners();
            mediaAdapter.setNewData(media);
        } else {
            mediaAdapter = new MediaAdapter(this, media, mode, maxDuration);
            View headerView = View.inflate(this, ResourceIds2.footer_media_pick, null);
            mediaAdapter.addHeaderView(headerView, -1, 1);
            View emptyView = View.inflate(this, ResourceIds2.view_empty_media, null);
            mediaAdapter.setEmptyView(emptyView);
            mediaAdapter.setOnItemClickListener(this);
            mediaAdapter.setOnItemChildClickListener(this);
            mediaAdapter.bindToRecyclerView(mediaRecyclerView);
            // The listener is created once, with the adapter, and then attached to every later
            // query, so the first call must take the creation branch before the line below runs.
            scrollListener = new RealmAdapterListener(mediaAdapter, 1);
        }
        media.addChangeListener(scrollListener);
    }

    /**
     * Request code 1 returns from the camera, 2 from the crop screen and 3 from the preview
     * screen, matching the codes passed when each was started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored.
        if (resultCode != Activity.RESULT_OK && resultCode != JTCameraActivity.RESULT_PICTURE && resultCode != JTCameraActivity.RESULT_VIDEO) {
            return;
        }
        switch (requestCode) {
            // The source becomes takePhoto before the path is checked, so it stays takePhoto even
            // when no path comes back. Width and height default to -1 and the type to 1 when the
            // extras are missing.
            case 1:
                actionSource = SOURCE_TAKE_PHOTO;
                String path = data.getStringExtra("taken_path");
                if (!TextUtils.isEmpty(path)) {
                    int width = data.getIntExtra("media_width", -1);
                    int height = data.getIntExtra("media_height", -1);
                    MediaFile media = new MediaFile();
                    media.setUri(Uri.fromFile(new File(path)).toString());
                    media.setWidth(width);
                    media.setHeight(height);

                    media.setType(data.getIntExtra("media_type", 1));
                    finishWithMedia(media, data.getStringExtra("arg_from_path"));
                }
                break;
            // The crop result is tracked under the picker's current path; only then is the path
            // replaced by the one the crop screen reports, and the cropped media is returned.
            case 2:
                PhotoPickerTracker.trackPhotoPickerResult(mTrackFrom, actionSource, 1);
                mTrackFrom = data.getStringExtra("arg_from_path");
                getIntent().putExtra(MediaPickActivity.KEY_OUT_MEDIA, (MediaFile) data.getParcelableExtra("media"));
                setResultWithTrack(Activity.RESULT_OK, getIntent());
                finish();
                break;
            // In mode 1 a single previewed item goes through finishWithMedia, so crop can still
            // apply; every other case returns the whole list.
            case 3:
                ArrayList<MediaFile> mediaFiles = data.getParcelableArrayListExtra("out_media_list");
                Objects.requireNonNull(mediaFiles);
                if (mode == 1 && mediaFiles.size() == 1) {
                    finishWithMedia(mediaFiles.get(0), data.getStringExtra("arg_from_path"));
                } else {
                    finishWithMediaList(mediaFiles, data.getStringExtra("arg_from_path"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first back press closes an open folder popup; only when none is open is a cancel
     * recorded and the screen closed.
     */
    @Override
    public void onBackPressed() {
        if (!dismissFolderPopup()) {
            PhotoPickerTracker.trackPhotoPickerResult(mTrackFrom, "cancel", 0);
            super.onBackPressed();
        }
    }

    /**
     * The result is tracked with the list size under the current path, before fromPath, when
     * present, replaces it. The launching intent is reused as the result data.
     */
    public final void finishWithMediaList(ArrayList<MediaFile> mediaFiles, String fromPath) {
        PhotoPickerTracker.trackPhotoPickerResult(mTrackFrom, actionSource, mediaFiles.size());
        if (!TextUtils.isEmpty(fromPath)) {
            mTrackFrom = fromPath;
        }
        getIntent().putParcelableArrayListExtra(KEY_OUT_MEDIA_LIST, mediaFiles);
        setResultWithTrack(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * With crop on, the crop screen is started with request code 2 and the picker stays open until
     * case 2 returns. Without crop, the single media is returned and the screen finishes.
     */
    public final void finishWithMedia(MediaFile media, String fromPath) {
        if (crop) {
            if (TextUtils.isEmpty(fromPath)) {
                ImageCropActivity.start(this, 2, media, cropParams);
            } else {
                // mTrackFrom holds fromPath only while the crop screen is started, and the
                // previous value is restored afterwards.
                String cache = mTrackFrom;
                mTrackFrom = fromPath;
                ImageCropActivity.start(this, 2, media, cropParams);
                mTrackFrom = cache;
            }
        } else {
            PhotoPickerTracker.trackPhotoPickerResult(mTrackFrom, actionSource, 1);
            if (!TextUtils.isEmpty(fromPath)) {
                mTrackFrom = fromPath;
            }
            getIntent().putExtra(KEY_OUT_MEDIA, media);
            setResultWithTrack(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    public final void showFolderName(MediaFolder folder) {
        folderNameView.setText(folder.getName());
    }

    /**
     * Without storage permission the grid is hidden and the empty container shown. The arrow
     * becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    public final void updateEmptyState(boolean hasPermission) {
        emptyContainer.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
        mediaRecyclerView.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        if (folderArrowView != null) {
            folderArrowView.setVisibility(hasPermission ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The first, INITIAL notification is skipped because setupFolderList has already filled the
     * list; later changes push a diff of a freshly built folder list.
     */
    private void onFolderResultChanged(RealmResults results, OrderedCollectionChangeSet changeSet) {
        if (changeSet.getState() != OrderedCollectionChangeSet.State.INITIAL) {
            RecyclerView.Adapter adapter = folderRecyclerView.getAdapter();
            Objects.requireNonNull(adapter);
            ((MediaFolderAdapter) adapter).setNewDiffData(new MediaFolderAdapter.MediaFolderDiffCallback(buildFolderList()));
        }
    }

    /**
     * Camera and screenshot buckets get localized names; any other bucket keeps the name stored on
     * the media.
     */
    public final String displayName(MediaFile mediaFile) {
        if (isCameraFile(mediaFile)) {
            return getString(StringIds.camera_bucket_display_name);
        } else if(isScreenshotFile(mediaFile)) {
            return getString(StringIds.screen_shoot_bucket_display_name);
        } else {
            return mediaFile.getBucketName();
        }
    }

    /**
     * The query is sorted by bucket, so each run of equal bucket ids forms one folder. Example:
     * buckets A, A, B give A with count 2 and B with count 1. Each folder takes its cover and
     * modified time from the first item of its run. Folders are then sorted newest first. The
     * final order is the all-media folder, then the recently-used folder when present, then the
     * buckets.
     */
    public final List<MediaFolder> buildFolderList() {
        List<MediaFolder> folders = new ArrayList<>();
        RealmResults all = MediaQueries.queryMediaSortedByBucket(MainRealmHolder.obtainMainRealm(), mediaTypes);
        MediaFolder current = null;
        for (Object bucket : all) {
            MediaFile mediaFile = (MediaFile) bucket;
            if (current == null || current.getBucketId() != mediaFile.getBucketId()) {
                current = new MediaFolder()
                        .setBucketId(mediaFile.getBucketId())
                        .setName(displayName(mediaFile))
                        .setCoverUri(mediaFile.getUri())
                        .setModifiedTime(mediaFile.getModifiedTime())
                        .setCount(1);
                folders.add(current);
            } else {
                current.setCount(current.getCount() + 1);
            }
        }
        // sort
        if (!folders.isEmpty()) {
            Collections.sort(folders, (a, b) -> Long.compare(b.getModifiedTime(), a.getModifiedTime()));
        }

        // The all-media folder counts every queried item and borrows the cover of the newest
        // bucket folder. It is built before the recent folder is inserted, so that cover always
        // comes from a real bucket.
        MediaFolder defaultFolder = new MediaFolder()
                .setSelected(showCamera)
                .setBucketId(-1)
                .setName(getTitleText())
                .setCount(all.size());
        if (!folders.isEmpty()) {
            MediaFolder lastModified = folders.get(0);
            defaultFolder.setCoverUri(lastModified.getCoverUri());
        }
        // The recently-used folder is offered only when both type bits are set, and only if its
        // query returns something.
        if ((mediaTypes & 1) == 1
                && (mediaTypes & 2) == 2) {
            RealmResults recent = MediaQueries.queryMediaFiles(MainRealmHolder.obtainMainRealm(), 2, false,
                    -2, false);
            if (!recent.isEmpty()) {
                MediaFolder recentFolder = new MediaFolder()
                        .setBucketId(-2)
                        .setName(getString(StringIds.recently_used))
                        .setCount(recent.size())
                        .setCoverUri(((MediaFile)recent.get(0)).getUri());
                folders.add(0, recentFolder);
            }
        }

        // Inserted last at index 0, so the all-media folder stays first even when the recent
        // folder was added.
        folders.add(0, defaultFolder);
        return folders;
    }

    /**
     * True only when the bucket is named Camera, ignoring case, and the file lies under the DCIM
     * path. Without a DCIM path, the path must contain a DCIM segment followed by the bucket name
     * in the file's own casing, for example /DCIM/Camera/.
     */
    public final boolean isCameraFile(MediaFile mediaFile) {
        if (!"Camera".equalsIgnoreCase(mediaFile.getBucketName())) {
            return false;
        }
        if (!TextUtils.isEmpty(cameraDirPath)) {
            return mediaFile.getPath().startsWith(cameraDirPath);
        } else {
            return mediaFile.getPath().contains(File.separator + Environment.DIRECTORY_DCIM + File.separator + mediaFile.getBucketName() + File.separator);
        }
    }

    /**
     * Same two-step test as isCameraFile, but for a Screenshots bucket under the Pictures
     * directory.
     */
    public final boolean isScreenshotFile(MediaFile mediaFile) {
        if (!"Screenshots".equalsIgnoreCase(mediaFile.getBucketName())) {
            return false;
        }
        if (!TextUtils.isEmpty(screenshotsDirPath)) {
            return mediaFile.getPath().startsWith(screenshotsDirPath);
        } else {
            return mediaFile.getPath().contains(File.separator + Environment.DIRECTORY_PICTURES + File.separator + mediaFile.getBucketName() + File.separator);
        }
    }

    /**
     * Fixed track name this screen reports for itself, separate from mTrackFrom, which records
     * where the picker was opened from.
     */
    @Override
    public String getTrackFrom() {
        return "mediaPick";
    }
}
