/*
 * Shows media files from Realm queries in a full-screen pager, where the user can page through
 * them, play videos, open images in an editor, change which files are picked, and hand the result
 * back to the caller. `start` and `createIntent` record each source view's window rectangle as
 * JSON, along with the matching media ids. `onThemeReady` reads those back, chooses a query from
 * `previewMode`, and wires two adapters: the snapping preview pager and a strip of thumbnails for
 * the selected files. Realm change listeners, the scroll listener and the click handlers all route
 * through `selectItem` and `updateBottomBar`, which share `currentPosition` as the highlighted
 * thumbnail. Each page's `DragRelativeLayout` plays enter and exit animations from its stored
 * rectangle and finishes the activity once it has exited.
 */
package com.zenrimex.cyvabex.ui.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import player.DisplayHelper;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.realm.media.MediaFile;
import com.zenrimex.cyvabex.view.NoScrollRecyclerView;
import com.zenrimex.cyvabex.view.SuperVideoView;
import com.zenrimex.cyvabex.view.drag.DragRelativeLayout;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import app.message.MainRealmHolder;
import app.message.RealmAdapterListener;

import app.media.MediaQueries;

import account.Pair;

import io.realm.OrderedCollectionChangeSet;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.LongVideoLimitDialog;

import res.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.exceptions.Exceptions;

import app.util2.DrawableUtils;
import app.util2.DensityUtils;
import app.util2.ViewExtKt;
import app.util2.MediaUtils;
import app.util2.DurationFormatter;

import app.errors.ErrorCodeException;

import app.image.ImageLoader;
import app.image.GlideHelper;

import app.dialog2.ConfirmDialog;

import app.window.ActivityWindowKt;

import recyclerview.insets.WindowInsetsHelper;

import task.queue.ThemeManager;

import drag.DragListener;

public class MediaPreviewActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Cap on the size of `selectedMediaList`, checked by `checkSelectable` and `checkSelectLimit`
     * and also formatted into the limit dialog's message.
     */
    private static final int MAX_SELECTED = 9;

    /**
     * Request code passed to `EditImageActivity`; `onActivityResult` ignores results carrying any
     * other code.
     */
    private static final int REQ_CODE_EDIT_IMAGE = 1;

    /**
     * Builds the launch intent from the scalar arguments plus two parallel extras: a JSON array of
     * source-view rectangles and a long array of ids, where JSON entry i and `viewIds[i]` describe
     * the same item. Rectangles are read from the views at call time, so the views should already
     * be laid out or they report zero size.
     */
    public static Intent createIntent(Context context,
                                      List<ViewInfo> viewInfoList,
                                      int viewIndex,
                                      long selectedId,
                                      int selectedWidth,
                                      int selectedHeight,
                                      int pickMode,
                                      int previewMode,
                                      int mediaTypes,
                                      int bucketId) {
        Intent intent = new Intent();
        intent.setClass(context, MediaPreviewActivity.class);
        intent.putExtra("extra_index", selectedId);
        intent.putExtra("extra_index_in_views", viewIndex);
        intent.putExtra("extra_media_pick_mode", pickMode);
        intent.putExtra("extra_preview_mode", previewMode);
        intent.putExtra("extra_media_types", mediaTypes);
        intent.putExtra("extra_bucket_id", bucketId);
        intent.putExtra("extra_select_width", selectedWidth);
        intent.putExtra("extra_select_height", selectedHeight);
        JSONArray jsonArray = new JSONArray();
        try {
            long[] viewIds = new long[viewInfoList.size()];
            for (int i = 0; i < viewInfoList.size(); i++) {
                ViewInfo viewInfo = viewInfoList.get(i);
                View view = viewInfo.view();
                JSONObject jsonObject = new JSONObject();
                int[] arr = new int[2];
                // Window coordinates, not screen coordinates; the preview page's `setOriginRect`
                // receives them unchanged.
                view.getLocationInWindow(arr);
                jsonObject.put("left", arr[0]);
                jsonObject.put("top", arr[1]);
                jsonObject.put("width", view.getWidth());
                jsonObject.put("height", view.getHeight());
                jsonArray.put(jsonObject);
                viewIds[i] = viewInfo.id();
            }
            // If any `put` throws a `JSONException`, neither this extra nor the id array is added
            // to the intent.
            intent.putExtra("mediaViewInfo", jsonArray.toString());
            intent.putExtra("extra_view_id_list", viewIds);
        } catch (JSONException e) {
            // ignored
        }
        return intent;
    }

    /** The picker's name for start. */
    public static void startPreview(Object host, List<ViewInfo> viewInfoList, int viewIndex, long selectedId,
                                    int selectedWidth, int selectedHeight, int pickMode, int previewMode,
                                    int mediaTypes, int bucketId, int requestCode) {
        start(host, viewInfoList, viewIndex, selectedId, selectedWidth, selectedHeight, pickMode, previewMode,
                mediaTypes, bucketId, requestCode);
    }

    /**
     * The host must be an `Activity` or a `Fragment`; any other object fails the cast in the else
     * branch. The system transition is set to none because the preview page plays its own enter
     * animation from the source rectangle.
     */
    public static void start(Object host,
                             List<ViewInfo> viewInfoList,
                             int viewIndex,
                             long selectedId,
                             int selectedWidth,
                             int selectedHeight,
                             int pickMode,
                             int previewMode,
                             int mediaTypes,
                             int bucketId,
                             int requestCode) {
        if (host instanceof Activity) {
            Activity activity = (Activity) host;
            activity.startActivityForResult(createIntent(activity, viewInfoList, viewIndex, selectedId,
                    selectedWidth, selectedHeight, pickMode, previewMode, mediaTypes, bucketId), requestCode);
            // Zero resources suppress the default window animation so the first frame does not
            // slide over the drag-in animation.
            activity.overridePendingTransition(0, 0);
        } else {
            Fragment fragment = (Fragment) host;
            fragment.startActivityForResult(createIntent(fragment.requireContext(), viewInfoList, viewIndex,
                    selectedId, selectedWidth, selectedHeight, pickMode, previewMode, mediaTypes, bucketId),
                    requestCode);
            fragment.requireActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public String getLogTag() {
        return "MediaPreviewActivity";
    }

    @Override
    public String getTrackFrom() {
        return "mediaPreview";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_preview;
    }

    @Override
    public int getPreferredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    public NoScrollRecyclerView previewList;
    public RecyclerView selectedList;
    public TextView indexText;
    public TextView editButton;
    public TextView sendButton;
    public ViewGroup operationLayout;
    public ViewGroup selectedCountLayout;
    public ViewGroup bottomBar;
    public ViewGroup titleBar;
    public int pickMode;
    public int previewMode;
    public long selectedId;
    public long[] viewIds;
    public int viewIndex;
    public int selectWidth;
    public int selectHeight;
    public int bucketId;
    /**
     * Thumbnail-strip position that is drawn with a border, or -1 when none is. `selectItem` is
     * the only method that changes it, and `bindThumbnail` reads it.
     */
    public int currentPosition = -1;

    public MediaPreviewAdapter previewAdapter;
    public ThumbnailAdapter thumbnailAdapter;

    /**
     * Path of the temporary file handed to the image editor. It is set in `editCurrentImage`, read
     * back in `onActivityResult`, and kept through `onSaveInstanceState` so the path survives
     * recreation while the editor is open.
     */
    public String outputFilePath;

    public RealmResults<MediaFile> mediaList;
    public RealmResults<MediaFile> selectedMediaList;
    /**
     * File last sent to the editor. It is restored by id from Realm after recreation, because
     * managed objects cannot be stored in a Bundle.
     */
    public MediaFile currentFile;

    /**
     * Four parallel lists hold the source rectangles in the same order as `viewIds`, so
     * `indexInViews` yields an index valid for all four lists.
     */
    public final List<Integer> leftList = new ArrayList<>();
    public final List<Integer> topList = new ArrayList<>();
    public final List<Integer> widthList = new ArrayList<>();
    public final List<Integer> heightList = new ArrayList<>();

    /**
     * Sets up the views, reads the launch extras, restores editor state, builds the Realm queries
     * and adapters, and queues the enter animation. The first `mediaList` result set decides the
     * starting page, so the selection and bottom bar stay unset until that listener fires.
     */
    @Override
    public void onThemeReady(@Nullable Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);

        ActivityWindowKt.setLightStatusBars(this, false);
        previewList = findViewById(R.id.list_preview);
        editButton = findViewById(R.id.text_image_edit);
        editButton.setOnClickListener(this::onEditClick);
        sendButton = findViewById(R.id.text_image_send);
        sendButton.setOnClickListener(this::onSendClick);
        indexText = findViewById(R.id.index_text);
        operationLayout = findViewById(R.id.image_operation_layout);
        operationLayout.setOnClickListener(this::onDeleteClick);
        selectedCountLayout = findViewById(R.id.selected_count_layout);
        selectedList = findViewById(R.id.image_select_list);
        bottomBar = findViewById(R.id.image_bottom_bar);
        titleBar = findViewById(R.id.image_title_bar);

        // Every default below applies only when the extra is absent, for example an intent not
        // built by `createIntent`.
        viewIds = getIntent().getLongArrayExtra("extra_view_id_list");
        selectedId = getIntent().getLongExtra("extra_index", 0L);
        viewIndex = getIntent().getIntExtra("extra_index_in_views", 0);
        pickMode = getIntent().getIntExtra("extra_media_pick_mode", 1);
        previewMode = getIntent().getIntExtra("extra_preview_mode", 1);
        int mediaTypes = getIntent().getIntExtra("extra_media_types", 1);
        bucketId = getIntent().getIntExtra("extra_bucket_id", -1);
        selectWidth = getIntent().getIntExtra("extra_select_width", -1);
        selectHeight = getIntent().getIntExtra("extra_select_height", -1);

        // Restoring before the queries are built means `currentFile` is already set if the editor
        // result arrives right after recreation.
        if (savedInstanceState != null) {
            outputFilePath = savedInstanceState.getString("extra_output_file_path");
            if (savedInstanceState.containsKey("extra_current_file_id")) {
                currentFile = MainRealmHolder.obtainMainRealm()
                        .where(MediaFile.class)
                        .equalTo("id", savedInstanceState.getLong("extra_current_file_id"))
                        .findFirst();
            }
        }

        ViewExtKt.setDefaultPositiveFillButtonBackground(sendButton);
        indexText.setBackground(ProHelper.getInstance().getSelectIndexBackground(this));

        WindowInsetsHelper.applyPadding(bottomBar, true, true, true, false);
        WindowInsetsHelper.applyVerticalPadding(titleBar, true, false);

        // `previewMode` picks the data source: 2 uses `queryPreviewSelection`, 1 uses the filtered
        // file query, and 3 loads only the file whose id is `selectedId`.
        if (previewMode == 2) {
            mediaList = MediaQueries.queryPreviewSelection(MainRealmHolder.obtainMainRealm());
        } else if (previewMode == 1) {
            // A bucket id of -2 overrides the requested media types with 2 before querying.
            if (bucketId == -2) {
                mediaTypes = 2;
            }
            mediaList = MediaQueries.queryMediaFiles(MainRealmHolder.obtainMainRealm(),
                    mediaTypes, false, bucketId, true);
        } else if (previewMode == 3) {
            // Asynchronous query, so the pager stays empty until the change listener's INITIAL
            // state delivers the single match.
            mediaList = MainRealmHolder.obtainMainRealm()
                    .where(MediaFile.class)
                    .equalTo("id", selectedId)
                    .findAllAsync();
        }
        // Change animations are turned off so that `notifyItemChanged` on a page redraws it in
        // place instead of cross-fading.
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        previewList.setItemAnimator(defaultItemAnimator);
        previewList.addOnScrollListener(scrollListener);
        // Snapping leaves one page filling the list, which is what `getCenterPosition` relies on
        // when it takes the layout manager's first child as the current page.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(previewList);
        previewAdapter = new MediaPreviewAdapter(mediaList);
        previewAdapter.setOnItemChildClickListener(this);
        previewAdapter.bindToRecyclerView(previewList);
        // Besides forwarding Realm changes to the pager, closes the screen as soon as the query
        // holds no files, for example after the only previewed file is removed.
        mediaList.addChangeListener(new RealmAdapterListener(previewAdapter) {
            @Override
            public void onItemCountChanged(int itemCount, boolean isEmpty) {
                if (mediaList.isEmpty()) {
                    finish();
                }
            }

            @Override
            public void applyChangeSet(RealmResults collection, OrderedCollectionChangeSet changeSet) {
                // Runs once, for the first result set. It finds the page to open on: the file
                // matching `selectedId`, or, in `previewMode` 2 or when no id matches, the first
                // file. A file with select index 3 highlights thumbnail 2, and an unselected file
                // (index 0) passes -1.
                if (changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                    previewAdapter.notifyDataSetChanged();
                    MediaFile firstMedia = null;
                    if (previewMode != 2) {
                        for (int i = 0; i < mediaList.size(); i++) {
                            MediaFile media = mediaList.get(i);
                            if (selectedId == media.getId()) {
                                firstMedia = mediaList.get(i);
                                break;
                            }
                        }
                    } else {
                        firstMedia = mediaList.get(0);
                    }
                    if (firstMedia == null) {
                        firstMedia = mediaList.get(0);
                    }
                    selectItem(firstMedia, firstMedia.getSelectIndex() - 1);
                    updateBottomBar(firstMedia);
                    scrollToMedia(firstMedia);
                }
                // Called after the custom INITIAL handling so the base listener still forwards the
                // change set to the adapter.
                super.applyChangeSet(collection, changeSet);
            }
        });

        DefaultItemAnimator thumbnailItemAnimator = new DefaultItemAnimator();
        thumbnailItemAnimator.setSupportsChangeAnimations(false);
        selectedList.setItemAnimator(thumbnailItemAnimator);
        selectedMediaList = MediaQueries.querySelectedMedia(MainRealmHolder.obtainMainRealm());
        thumbnailAdapter = new ThumbnailAdapter(this, selectedMediaList);
        thumbnailAdapter.setOnItemClickListener(this);
        selectedList.setAdapter(thumbnailAdapter);
        // When the selected set changes, the bottom bar for the page now on screen is refreshed so
        // its index badge and send count stay current; a missing or out-of-range page is skipped.
        selectedMediaList.addChangeListener(new RealmAdapterListener(thumbnailAdapter) {
            @Override
            public void onAfterUpdate(RealmResults collection) {
                int centerPosition = getCenterPosition();
                if (centerPosition < 0 || centerPosition >= mediaList.size()) {
                    return;
                }
                updateBottomBar(mediaList.get(centerPosition));
            }
        });
        // Rebuilds the rectangle lists from the JSON written by `createIntent`. A parse error
        // stops at the entry that failed, and any missing field reads as 0.
        String mediaViewInfo = getIntent().getStringExtra("mediaViewInfo");
        try {
            JSONArray jsonArray = new JSONArray(mediaViewInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                int left = jsonObject.optInt("left", 0);
                int top = jsonObject.optInt("top", 0);
                int width = jsonObject.optInt("width", 0);
                int height = jsonObject.optInt("height", 0);
                leftList.add(left);
                topList.add(top);
                widthList.add(width);
                heightList.add(height);
            }
        } catch (JSONException ignored) {
            // ignore
        }
        // Waits until the first page is attached, then removes itself so the enter animation plays
        // only once. It animates from the rectangle at the launch `viewIndex`, not one looked up
        // by file id.
        previewList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = previewList.getLayoutManager().getChildAt(0);
                if (view == null) {
                    return;
                }
                previewList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DragRelativeLayout dragRelativeLayout = (DragRelativeLayout) view;
                dragRelativeLayout.setOriginRect(
                        leftList.get(viewIndex),
                        topList.get(viewIndex),
                        widthList.get(viewIndex),
                        heightList.get(viewIndex)
                );
                dragRelativeLayout.playEnterAnimation();
            }
        });
    }

    /**
     * Only a successful editor result is handled. The saved output path is turned into a `file:`
     * URI string and stored against `currentFile`.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode != REQ_CODE_EDIT_IMAGE) {
            return;
        }
        String outputFile = Uri.fromFile(new File(outputFilePath)).toString();
        saveEditedImage(currentFile, outputFile);
    }

    /**
     * Runs in order: fail unless the file is still in `mediaList`, save the edit URI, fail if the
     * file already has a select index or the cap is reached, otherwise pass it to `moveToFront`,
     * then refresh the highlight. Any error ends the chain silently, and the subscription is
     * dropped on DESTROY.
     */
    public final void saveEditedImage(MediaFile mediaFile, String editUri) {
        Observable.just(new Pair(mediaFile, editUri))
                .map(pair -> checkMediaExists(pair))
                .flatMap(pair -> saveEditedMedia(pair))
                .flatMap(mediaFile1 -> checkSelectable((MediaFile) mediaFile1))
                .doOnNext(mediaFile1 -> deselectMedia((MediaFile) mediaFile1))
                .onErrorResumeWith(Observable.empty())
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY))
                .subscribe();
    }

    /**
     * Linear id comparison against the current query. A file the query no longer contains raises
     * `ErrorCodeException`, which stops the save chain.
     */
    private Pair checkMediaExists(Pair arg) {
        boolean found = false;
        for (int i = 0; i < mediaList.size(); i++) {
            MediaFile file = mediaList.get(i);
            if (file.getId() == ((MediaFile) arg.first()).getId()) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw Exceptions.propagate(new ErrorCodeException());
        }
        return arg;
    }

    /**
     * Static bridge so the Rx chain can call `MediaQueries.updateEditUri` with the pair's file and
     * URI string.
     */
    public static ObservableSource saveEditedMedia(Pair arg) {
        return MediaQueries.updateEditUri((MediaFile) arg.first(), (String) arg.second());
    }

    /**
     * Continues only for a file with select index 0 while fewer than `MAX_SELECTED` files are
     * selected. With 9 already selected, the chain ends here even though the edit URI was already
     * saved.
     */
    private ObservableSource checkSelectable(MediaFile file) {
        if (file.getSelectIndex() > 0 || selectedMediaList.size() >= MAX_SELECTED) {
            throw Exceptions.propagate(new ErrorCodeException());
        }
        return MediaQueries.moveToFront(file);
    }

    /**
     * Highlights the thumbnail at the file's select index minus one, the same mapping used
     * everywhere `selectItem` is called from a file.
     */
    private void deselectMedia(MediaFile file) {
        selectItem(file, file.getSelectIndex() - 1);
    }

    /**
     * With a page attached, back plays the exit animation, whose `onExited` callback calls
     * `finish`; with none attached, the activity closes at once.
     */
    @Override
    public void onBackPressed() {
        View view = previewList.getLayoutManager().getChildAt(0);
        if (view != null) {
            ((DragRelativeLayout) view).playExitAnimation();
        } else {
            finish();
        }
    }

    /**
     * The transition is overridden after `super.finish()` so the closing activity shows no system
     * exit animation on top of the drag-out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Detaches the Realm listeners and the scroll listener so their callbacks, which touch views
     * and adapters, do not fire on a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaList.removeAllChangeListeners();
        selectedMediaList.removeAllChangeListeners();
        previewList.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the editor's output path and edited file across recreation.
        outState.putString("extra_output_file_path", outputFilePath);
        if (currentFile != null) {
            outState.putLong("extra_current_file_id", currentFile.getId());
        }
    }

    /**
     * Multi-type pager adapter keyed by `MediaFile.getItemType()`: type 1 inflates the image page
     * and type 2 the video page.
     */
    public class MediaPreviewAdapter extends BaseMultiItemQuickAdapter<MediaFile, BaseViewHolder> {

        public MediaPreviewAdapter(@Nullable List<MediaFile> data) {
            super(data);
            addItemType(1, R.layout.item_media_preview_image);
            addItemType(2, R.layout.item_media_preview_video);
        }

        @Override
        public void convert(BaseViewHolder helper, MediaFile item) {
            bindMedia(helper, item);
        }

        /**
         * Binds one page and gives it the source rectangle of its own file through `indexInViews`,
         * so dragging out returns to that file's thumbnail. Files not among the launch views fall
         * back to the launch rectangle.
         */
        public void bindMedia(BaseViewHolder holder, MediaFile mediaFile) {
            int viewIndex = indexInViews(mediaFile);
            if (mediaFile.getItemType() == 2) {
                // Registers the play button as a child click, which reaches `onItemChildClick` on
                // the activity.
                holder.addOnClickListener(R.id.action_play);
                final SuperVideoView videoView = (SuperVideoView) holder.getView(R.id.surface);
                videoView.setControllerVisible(false);
                videoView.setVideoUri(mediaFile.getUri());
                // Video pages use `SuperVideoView` with its controller hidden; the thumbnail is
                // loaded at the caller's requested size while playback is not running.
                final DisplayHelper displayHelper = new DisplayHelper(mContext, videoView);
                ImageLoader.loadThumbnail(mediaFile.getUri(), selectWidth, selectHeight, videoView.getThumbnailView());
                // 视频
                final DragRelativeLayout rlParent = (DragRelativeLayout) holder.getView(R.id.rl_parent);
                rlParent.setOriginRect(leftList.get(viewIndex), topList.get(viewIndex), widthList.get(viewIndex), heightList.get(viewIndex));
                // During a drag or exit, playback stops, the bars and play button are disabled,
                // and paging is locked so the drag cannot also scroll the pager. `onRestored`
                // re-enables all of these.
                rlParent.setOnDragListener(new DragListener() {
                    @Override
                    public void onDragStarted() {
                        super.onDragStarted();
                        setBarsVisible(false);
                        previewList.setScrollEnabled(false);
                        holder.setEnabled(R.id.action_play, false);
                        if (videoView.isPlaying2()) {
                            videoView.stopPlayback();
                        }
                        displayHelper.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAlphaChanged(float fraction) {
                        super.onAlphaChanged(fraction);
                        // Fades the window background with the drag: a fraction of 0.5 gives alpha
                        // (int) 127.5 = 127 over black, and 1.0 gives an opaque 255.
                        getWindow().getDecorView().setBackgroundColor(Color.argb((int) (255 * fraction), 0, 0, 0));
                    }

                    @Override
                    public void onRestored() {
                        super.onRestored();
                        setBarsVisible(true);
                        previewList.setScrollEnabled(true);
                        holder.setEnabled(R.id.action_play, true);
                        displayHelper.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onExitStarted() {
                        super.onExitStarted();
                        setBarsVisible(false);
                        previewList.setScrollEnabled(false);
                        holder.setEnabled(R.id.action_play, false);
                        if (videoView.isPlaying2()) {
                            videoView.stopPlayback();
                        }
                        displayHelper.setVisibility(View.GONE);
                    }

                    @Override
                    public void onExited() {
                        super.onExited();
                        // The outer `finish` is called so the transition override in this
                        // activity's `finish` applies.
                        MediaPreviewActivity.this.finish();
                    }
                });
            } else {
                // 图片
                PhotoView photoView = (PhotoView) holder.getView(R.id.photo_view);
                final DragRelativeLayout rlParent = (DragRelativeLayout) holder.getView(R.id.rl_image_parent);
                // Image pages load a scaled thumbnail into a `PhotoView`, so pinch zoom is handled
                // by that library view.
                ImageLoader.loadThumbnail(mediaFile.getUri(), MediaPreviewActivity.this.selectWidth, MediaPreviewActivity.this.selectHeight, photoView);
                photoView.setOnClickListener(this::onPhotoClick);
                // Each zoom change re-evaluates whether the drag-to-dismiss gesture may start.
                photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
                    updateDragEnabled(rlParent, photoView, scaleFactor, focusX, focusY);
                });
                rlParent.setOriginRect(leftList.get(viewIndex), topList.get(viewIndex), widthList.get(viewIndex), heightList.get(viewIndex));
                // Same drag flow as for videos, except that zoom is locked instead of playback
                // being stopped.
                rlParent.setOnDragListener(new DragListener() {
                    @Override
                    public void onDragStarted() {
                        super.onDragStarted();
                        setBarsVisible(false);
                        previewList.setScrollEnabled(false);
                        photoView.setZoomable(false);
                    }

                    @Override
                    public void onAlphaChanged(float fraction) {
                        super.onAlphaChanged(fraction);
                        getWindow().getDecorView().setBackgroundColor(Color.argb((int) (255 * fraction), 0, 0, 0));
                    }

                    @Override
                    public void onRestored() {
                        super.onRestored();
                        setBarsVisible(true);
                        previewList.setScrollEnabled(true);
                        photoView.setZoomable(true);
                    }

                    @Override
                    public void onExitStarted() {
                        super.onExitStarted();
                        setBarsVisible(false);
                        previewList.setScrollEnabled(false);
                        photoView.setZoomable(false);
                    }

                    @Override
                    public void onExited() {
                        super.onExited();
                        MediaPreviewActivity.this.finish();
                    }
                });
            }
        }

        // Dragging is only allowed while the photo is not zoomed in
        public static void updateDragEnabled(DragRelativeLayout rlParent, PhotoView photoView,
                                             float scaleFactor, float focusX, float focusY) {
            // The scale is multiplied by 10 and truncated. A scale of 1.0 gives 10 and 1.09 gives
            // 10, so dragging stays enabled; 1.5 gives 15, which disables it.
            int scale = (int) (photoView.getScale() * 10);
            rlParent.setDragEnable(scale <= 10);
        }

        /**
         * A tap on the photo shows or hides both bars.
         */
        private void onPhotoClick(View v) {
            toggleBars();
        }

    }

    /**
     * Adapter for the strip of selected files. Its list is the live `selectedMediaList`, so Realm
     * updates change it directly.
     */
    public class ThumbnailAdapter extends BaseQuickAdapter<MediaFile, BaseViewHolder> {

        public final Drawable placeholder;

        public ThumbnailAdapter(Context context, @Nullable List<MediaFile> data) {
            super(R.layout.fragment_gallery_list_item_thumbnail, data);
            // The placeholder is resolved from a theme attribute once and shared by every row.
            placeholder = AppCompatResources.getDrawable(context, DensityUtils.resolveResourceId(context, R.attr.placeholderImageMedium));
        }

        @Override
        public void convert(BaseViewHolder helper, MediaFile item) {
            bindThumbnail(helper, item);
        }

        public void bindThumbnail(BaseViewHolder holder, MediaFile mediaFile) {
            // Thumbnails are decoded at a 60 dp square and center-cropped, so strip rows load
            // small bitmaps.
            int size = DensityUtils.dpToPx(mContext, 60);
            ImageView imageView = holder.getView(R.id.image_view);
            GlideHelper.withContext(mContext)
                    .load(mediaFile.getUri())
                    .override(size, size)
                    .centerCrop()
                    .placeholder(placeholder)
                    .into(imageView);
            // The duration text is always set, and its visibility is then tied to `isVideo()`
            // through `setGone`.
            holder.setText(R.id.duration_text_view, DurationFormatter.format(mContext, mediaFile.getDuration()))
                    .setGone(R.id.duration_text_view, mediaFile.isVideo());
            View borderView = holder.getView(R.id.border_layout);
            // The border appears only on the row whose layout position equals `currentPosition`;
            // `selectItem` notifies the old and new rows so both rebind.
            borderView.setVisibility(holder.getLayoutPosition() == currentPosition ? View.VISIBLE : View.GONE);
            Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.shape_thumbnail_vin);
            // The border shape is tinted with the theme color resolved from the `vin` attribute on
            // each bind.
            borderView.setBackground(DrawableUtils.tint(drawable, DensityUtils.resolveColor(mContext, R.attr.vin)));
        }

    }

    /**
     * Tracks page changes. When scrolling settles, it highlights and updates the bar for the page
     * now shown. When a drag starts on a video page, it stops playback so audio does not keep
     * playing offscreen.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int position = getCenterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Highlights thumbnail select index minus one; for an unselected page this is -1,
                // which clears the highlight.
                selectItem(mediaList.get(position), mediaList.get(position).getSelectIndex() - 1);
                updateBottomBar(mediaList.get(position));
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (mediaList.get(position).isVideo()) {
                    View view = recyclerView.getLayoutManager().getChildAt(0);
                    if (view != null && ((SuperVideoView) view.findViewById(R.id.surface)).isPlaying2()) {
                        ((SuperVideoView) view.findViewById(R.id.surface)).stopPlayback();
                    }
                }
            }
        }

    };

    /**
     * Returns the adapter position of the layout manager's first attached child, relying on the
     * snap helper keeping a single page on screen. Callers check for `NO_POSITION`.
     */
    public final int getCenterPosition() {
        View centerView = previewList.getLayoutManager().getChildAt(0);
        return previewList.getChildAdapterPosition(centerView);
    }

    /**
     * Maps a file to its slot in the launch view arrays by id, or falls back to the launch
     * `viewIndex` when the file was not among the source views.
     */
    public final int indexInViews(MediaFile file) {
        long selectedId = file.getId();
        for (int i = 0; i < viewIds.length; i++) {
            if (viewIds[i] == selectedId) {
                return i;
            }
        }
        return viewIndex;
    }

    /**
     * A tap on the thumbnail strip uses the row position directly as the new `currentPosition`.
     * Tapping the row that is already highlighted returns early without scrolling.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MediaFile file = (MediaFile) adapter.getItem(position);
        boolean handled = selectItem(file, position);
        if (!handled) {
            return;
        }
        updateBottomBar(file);
        scrollToMedia(file);
    }

    /**
     * `position` comes from the pager adapter. The page view is found in the layout manager, and a
     * video surface toggles playback while any other page toggles the bars.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) previewList.getLayoutManager();
        View item = layoutManager.findViewByPosition(position);
        SuperVideoView videoView = item.findViewById(R.id.surface);
        if (videoView != null) {
            toggleVideoPlayback(videoView);
        } else {
            toggleBars();
        }
    }

    public final void toggleBars() {
        setBarsVisible(bottomBar.getVisibility() == View.GONE);
    }

    /**
     * Starting playback hides the bars and stopping it shows them again.
     */
    public final void toggleVideoPlayback(SuperVideoView superVideoView) {
        boolean showBar = true;
        if (superVideoView.isPlaying2()) {
            superVideoView.stopPlayback();
        } else {
            superVideoView.prepareAndPlay();
            showBar = false;
        }
        setBarsVisible(showBar);
    }

    /**
     * The selected-count strip is managed here only when `pickMode` is 2 or 3. It stays hidden
     * whenever the bars are hidden or nothing is selected.
     */
    public final void setBarsVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (pickMode == 2 || pickMode == 3) {
            selectedCountLayout.setVisibility(
                    (!visible || selectedMediaList.isEmpty()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns false, changing nothing, when the position is already current, or when a bucket
     * filter is active and the file is outside `mediaList`. Otherwise it moves the highlight and
     * rebinds both the old and the new thumbnail rows.
     */
    public final boolean selectItem(MediaFile item, int position) {
        if (currentPosition == position) {
            return false;
        }
        if (bucketId != -1 && !mediaList.contains(item)) {
            return false;
        }
        int lastPosition = currentPosition;
        currentPosition = position;
        thumbnailAdapter.notifyItemChanged(lastPosition);
        thumbnailAdapter.notifyItemChanged(currentPosition);
        return true;
    }

    /**
     * Shows or hides the controls for one file. With `pickMode` 1 or `previewMode` 3, the
     * selection controls are hidden and the send button gets the fixed multi-select label.
     * Otherwise it sets the index badge, and, only while the bottom bar is visible, the send label
     * and the count strip.
     */
    public final void updateBottomBar(MediaFile item) {
        if (item == null) {
            return;
        }
        if (bucketId != -1 && !mediaList.contains(item)) {
            return;
        }
        // Editing is not offered for videos
        editButton.setVisibility(item.isVideo() ? View.INVISIBLE : View.VISIBLE);
        // Update the 'selected' index and hide the buttons if required.
        if (pickMode == 1 || previewMode == 3) {
            operationLayout.setVisibility(View.GONE);
            selectedCountLayout.setVisibility(View.GONE);
            sendButton.setText(R.string.action_select_multi);
        } else {
            if (item.getSelectIndex() > 0) {
                indexText.setText(String.valueOf(item.getSelectIndex()));
                indexText.setSelected(true);
            } else {
                indexText.setText("");
                indexText.setSelected(false);
            }
            if (bottomBar.getVisibility() == View.VISIBLE) {
                int count = selectedMediaList.size();
                if (count > 0) {
                    // With `pickMode` 3 and 4 files selected, the select string is formatted with
                    // 4; other modes use the send-count string with the same count.
                    sendButton.setText(getString(
                            pickMode == 3 ? R.string.action_select : R.string.action_send_count,
                            count));
                    selectedCountLayout.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setText(pickMode == 3 ? R.string.action_select_multi : R.string.action_send_multi);
                    // INVISIBLE rather than GONE, so the strip keeps its space when the count
                    // drops to zero.
                    selectedCountLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void onEditClick(View view) {
        editCurrentImage();
    }

    private void onSendClick(View view) {
        sendSelected();
    }

    private void onDeleteClick(View view) {
        deleteCurrent();
    }

    /**
     * Acts on the page currently on screen; nothing happens while no page is attached.
     */
    public final void deleteCurrent() {
        int position = getCenterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        deleteMediaAt(position);
    }

    /**
     * Sends the current page's file to `EditImageActivity`. The editor is locked to landscape when
     * this screen is landscape and left unspecified otherwise. A fresh temporary output path is
     * created and stored in `outputFilePath` within the same call.
     */
    public final void editCurrentImage() {
        int position = getCenterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        currentFile = mediaList.get(position);
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (DensityUtils.isLandscape(this)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        EditImageActivity.start(this,
                ThemeManager.getInstance().getTheme(this).getThemeResId(),
                orientation, currentFile.getUri(),
                outputFilePath = MediaUtils.createTempImageFile().getAbsolutePath(),
                REQ_CODE_EDIT_IMAGE);
    }

    /**
     * First runs the long-video check, which may show its dialog and stop the action. It then
     * enforces the selection cap, passes the file to `moveToFront`, and refreshes the highlight
     * and bottom bar, scrolling only in `previewMode` 2.
     */
    public final void deleteMediaAt(int position) {
        MediaFile file = mediaList.get(position);
        if (!LongVideoLimitDialog.Companion.checkAndShow(file, getSupportFragmentManager())) {
            return;
        }
        Observable.just(file)
                .map(mediaFile -> checkSelectLimit(mediaFile))
                .flatMap(mediaFile -> MediaQueries.moveToFront(mediaFile))
                .doOnNext(mediaFile -> removeSelectedMedia((MediaFile) mediaFile))
                .doOnNext(mediaFile -> updateBottomBar((MediaFile) mediaFile))
                .doOnNext(mediaFile -> scrollIfSingle((MediaFile) mediaFile))
                .onErrorResumeNext(throwable -> handleLimitError((Throwable) throwable))
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY))
                .subscribe();
    }

    /**
     * Passes a file that already has a select index, or any file while fewer than `MAX_SELECTED`
     * are selected. With 9 selected, a file with index 4 passes and one with index 0 throws.
     */
    private MediaFile checkSelectLimit(MediaFile file) {
        if (selectedMediaList.size() < MAX_SELECTED || file.getSelectIndex() != 0) {
            return file;
        }
        // -128 marks the selection limit being reached
        throw Exceptions.propagate(new ErrorCodeException(-128));
    }

    /**
     * Only reason -128 produces the dialog, and the result it emits is mapped to an empty stream,
     * so confirming the dialog ends the chain.
     */
    private ObservableSource handleLimitError(Throwable throwable) {
        if (throwable instanceof ErrorCodeException && ((ErrorCodeException) throwable).getReason() == -128) {
            return new ConfirmDialog.Builder(this)
                    .setMessage(getString(R.string.max_select_media, MAX_SELECTED))
                    .setConfirmText(getString(R.string.confirm))
                    .build()
                    .observe().flatMap(o -> completeEmpty(o));
        }
        return Observable.empty();
    }

    /**
     * Discards the dialog's boolean result.
     */
    public static ObservableSource completeEmpty(Boolean result) {
        return Observable.empty();
    }

    private void removeSelectedMedia(MediaFile file) {
        selectItem(file, file.getSelectIndex() - 1);
    }

    /**
     * In `previewMode` 2 the list comes from `queryPreviewSelection`, so the pager is moved back
     * to the file after the change.
     */
    private void scrollIfSingle(MediaFile file) {
        if (previewMode == 2) {
            scrollToMedia(file);
        }
    }

    /**
     * `indexOf` returns -1 for a missing file, which equals `NO_POSITION`, so an absent file
     * causes no scroll.
     */
    public final void scrollToMedia(MediaFile item) {
        int position = mediaList.indexOf(item);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        previewList.scrollToPosition(position);
    }

    /**
     * Returns detached copies from `copyFromRealm` so they can be parceled into the result.
     * Selected files are used only when `pickMode` is not 1 and `previewMode` is not 3. When that
     * yields nothing, only the page on screen is sent, and the long-video check may block the
     * send.
     */
    public final void sendSelected() {
        ArrayList<MediaFile> selectedFiles = new ArrayList<>();
        int position = getCenterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (pickMode != 1 &&
                previewMode != 3) {
            for (MediaFile file : selectedMediaList) {
                selectedFiles.add(MainRealmHolder.obtainMainRealm().copyFromRealm(file));
            }
        }
        if (selectedFiles.isEmpty()) {
            MediaFile centerFile = mediaList.get(position);
            if (!LongVideoLimitDialog.Companion.checkAndShow(centerFile, getSupportFragmentManager())) {
                return;
            }
            selectedFiles.add(MainRealmHolder.obtainMainRealm().copyFromRealm(centerFile));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("out_media_list", selectedFiles);
        setResultWithTrack(RESULT_OK, data);
        finish();
        // The edit URIs are cleared after the result has been set, so the copies sent back still
        // carry any edit URI they had.
        MediaQueries.clearEditUrisInTransaction(MainRealmHolder.obtainMainRealm());
    }

    // Source view of a media item, used for the enter and exit animation
    public record ViewInfo(long id, View view) {
        /** The id under the getter name the picker reads. */
        public long getId() {
            return id;
        }
    }
}
