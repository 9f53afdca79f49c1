/*
 * Shows the items of one recollection group, looked up in the main Realm by its "uri" argument, as
 * pages in a ViewPager under a toolbar whose bars toggle on tap. onViewCreated loads the group,
 * keeps the start index in range, builds the toolbar and the inner adapter, and once the view is
 * laid out clicks the current page's play button. Each page view is tagged with its item's file
 * path, so findDoodleLayout and findCircleButton can find that page's views. The play button
 * either starts video playback or builds a DoodleLayout that replays a doodle's moves, hiding the
 * bars while it plays. Menu actions (share, delete after confirmation, stop) all act on
 * currentIndex, which onPageSelected keeps equal to the shown page, and a Realm change listener
 * rebuilds the pages or finishes when the group is gone.
 */
package com.zenrimex.cyvabex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewKt;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrimex.cyvabex.base.BaseTrackFragment;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleManager;
import com.zenrimex.cyvabex.ui.media.RecollectionVideoPlaybackActivity;
import com.cyvabex.view.CircleButton;

import app.dialog2.ConfirmDialog;
import app.dialog2.DialogLauncher;

import kotlin.Unit;

import app.image.GlideHelper;

import recyclerview.insets.WindowInsetsHelper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

import app.system.LocaleUtils;

import app.message.MainRealmHolder;
import app.message.RecollectionGroup;
import app.message.RecollectionItem;

import io.reactivex.rxjava3.core.Observable;

import app.config3.Action;
import app.config3.Caption;
import app.config3.Description;
import app.config3.Icon2;
import app.config3.Notice;

import share.ShareUtils;

import app.call.ladder.DoodleDelegateData;
import app.call.ladder.DoodleListenerAdapter;
import app.call.ladder.MediaFiles;
import app.call.ladder.SequenceStep;

import app.util2.SystemServices;
import app.util2.ThemeUtils;

import app.window.ActivityWindowKt;

public class RecollectionPagerFragment extends BaseTrackFragment implements ViewPager.OnPageChangeListener {

    /**
     * Query results for the requested uri; every use reads only the first element.
     */
    public RealmResults<RecollectionGroup> recollections;
    /**
     * Items of the first matching group; stays null when no group matched, which is why the
     * adapter count and several methods check it for null.
     */
    public RealmList<RecollectionItem> items;
    /**
     * Index of the shown page, read by the title, the menu actions and the stop logic; it is kept
     * in range in onViewCreated and then set by onPageSelected.
     */
    public int currentIndex;
    /**
     * Resolved once in onViewCreated, before setupToolbar and showBars need it, and used for the
     * toolbar and the status and navigation bars.
     */
    public int toolbarColor;
    // true while the action bar and the system bars are hidden
    public boolean barsHidden = true;
    public DateFormat dateFormat;
    public ViewPager pager;
    /**
     * One listener shared by every page's touch interceptor, so a tap anywhere on a page flips the
     * bars.
     */
    public final View.OnClickListener barToggleListener = view -> toggleBars(view);
    public RecollectionPagerAdapter pagerAdapter;

    /**
     * The keys "uri" and "index" must match the ones onViewCreated reads.
     */
    public static Bundle createArguments(String uri, int index) {
        Bundle arguments = new Bundle();
        arguments.putString("uri", uri);
        arguments.putInt("index", index);
        return arguments;
    }

    public static RecollectionPagerFragment newInstance(Bundle arguments) {
        RecollectionPagerFragment fragment = new RecollectionPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Removes the item's file from disk and then calls MediaFiles.removeFavorite on the first
     * group. File.delete reports failure only through its return value, which is not read here, so
     * the removal from the group goes ahead either way.
     */
    private void deleteItem(RecollectionItem recollectionItem) {
        File file = new File(recollectionItem.getFilePath());
        file.delete();
        RecollectionGroup recollection = recollections.get(0);
        MediaFiles.removeFavorite(recollection, recollectionItem);
    }

    /**
     * Deletes the item file plus the two files MediaFiles derives from its path (the moves JSON
     * file and the base file), then removes the item from the first group as deleteItem does.
     */
    private void deleteItemWithFiles(RecollectionItem recollectionItem) {
        File file = new File(recollectionItem.getFilePath());
        file.delete();
        File moves = MediaFiles.toJsonFile(file);
        moves.delete();
        File base = MediaFiles.toBaseFile(file);
        base.delete();

        RecollectionGroup recollection = recollections.get(0);
        MediaFiles.removeFavorite(recollection, recollectionItem);
    }

    private void toggleBars(View view) {
        if (barsHidden) {
            showBars();
        } else {
            hideBars();
        }
    }

    /**
     * The passed results are not used; the field holds the same live query. An empty query ends
     * the screen, and otherwise notifyDataSetChanged rebuilds every page because getItemPosition
     * returns POSITION_NONE.
     */
    private void onRecollectionsChanged(RealmResults<RecollectionGroup> results) {
        if (recollections.isEmpty()) {
            finish();
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shaped as a Kotlin (View) -> Unit function so it can be passed to doOnLayout, which ignores
     * the returned value. With no items there is no page to click.
     */
    private Unit playCurrentIfShown(View v) {
        if (items != null && !items.isEmpty()) clickCurrentButton();
        return null;
    }

    /**
     * A null fallbackFile is passed on as a null path rather than causing a dereference.
     */
    public static void startVideoPlayback(Context context, File file, File fallbackFile) {
        RecollectionVideoPlaybackActivity.start(context, file.getAbsolutePath(),
                fallbackFile == null ? null : fallbackFile.getAbsolutePath(), "", 0, 0, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recollection_pager_fragment;
    }

    @Override
    public String getTrackFrom() {
        return "recollectionPager";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarColor = ContextCompat.getColor(requireContext(), R.color.recollection_bars_background);

        Bundle arguments = getArguments();
        String uri = arguments.getString("uri");
        // getInt gives 0 when the key is absent, so a bundle without "index" opens the first page.
        currentIndex = arguments.getInt("index");

        recollections = MainRealmHolder.obtainMainRealm().where(RecollectionGroup.class)
                .equalTo("uri", uri)
                .findAll();
        // The listener is registered before the first read, so later changes to the group reach
        // onRecollectionsChanged.
        recollections.addChangeListener(this::onRecollectionsChanged);

        // When no group matches, items stays null and the adapter reports zero pages.
        if (recollections.size() > 0) {
            RecollectionGroup recollection = recollections.get(0);
            items = recollection.getItems();
            // Example: index 5 with 3 items, or -1, becomes 0, so items.get(currentIndex) in
            // setupToolbar cannot go out of range.
            if (currentIndex < 0 || currentIndex >= items.size()) {
                currentIndex = 0;
            }
        }

        // Created before setupToolbar, which formats the first title with it.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleUtils.getAppLocale());
        setupToolbar(view);

        pagerAdapter = new RecollectionPagerAdapter(getContext());

        pager = view.findViewById(R.id.view_pager);
        pager.setAdapter(pagerAdapter);
        // The page is set before the listener is added, so onPageSelected does not run for the
        // first page; that is why setupToolbar sets the first title itself and why neighbours are
        // not preloaded at start.
        pager.setCurrentItem(currentIndex);
        pager.addOnPageChangeListener(this);

        // barsHidden starts true, and showBars sets it to false so the first tap hides the bars.
        showBars();
        setHasOptionsMenu(true);

        // Waiting for layout lets the pager create the current page first, so findCircleButton can
        // find its tagged view.
        ViewKt.doOnLayout(view, this::playCurrentIfShown);
    }

    @Override
    public void onDestroyView() {
        // Removing the listener first keeps Realm callbacks from reaching a fragment whose view is
        // gone.
        recollections.removeAllChangeListeners();

        // isValid guards against the Realm list having been deleted. A doodle that is still
        // playing on the current page is stopped and its edit state reset. This reads the pager's
        // own current item instead of currentIndex.
        if (items != null && items.isValid() && !items.isEmpty()) {
            RecollectionItem item = items.get(pager.getCurrentItem());
            if ("doodle".equals(item.getType())) {
                DoodleLayout doodle = findDoodleLayout(item.getFilePath());
                if (doodle != null) {
                    if (doodle.isRecording()) {
                        doodle.stopMovesPlayback();
                    }
                    doodle.resetEditState();
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cyvabex_recollection_pager_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The stop item is shown only while the current page's doodle is playing. With no items,
        // its visibility is left as inflated.
        MenuItem item = menu.findItem(R.id.stop);
        if (item != null && items != null && items.isValid() && !items.isEmpty()) {
            RecollectionItem currentItem = items.get(currentIndex);
            if ("doodle".equals(currentItem.getType())) {
                DoodleLayout doodle = findDoodleLayout(currentItem.getFilePath());
                item.setVisible(doodle != null && doodle.isRecording());
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the three handled ids return true; any other id, such as home-as-up, returns false
        // so the host can handle it.
        if (id == R.id.share) {
            shareItem(currentIndex);
        } else if (id == R.id.delete) {
            showItemDialog(currentIndex);
        } else if (id == R.id.stop) {
            stopCurrentDoodle();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only doodle, video and voice items get a delete dialog; other types do nothing.
     */
    public final void showItemDialog(int index) {
        RecollectionItem item = items.get(index);
        if ("doodle".equals(item.getType())) {
            showDoodleDialog(item);
        } else if ("video".equals(item.getType()) ||
                "voice".equals(item.getType())) {
            showMediaDialog(item);
        }
    }

    public final void showMediaDialog(RecollectionItem item) {
        // The title depends on the type: voice items get the audio title and all others get the
        // video title.
        ConfirmDialog dialog = new ConfirmDialog.Builder(this)
                .setTitle(getString("voice".equals(item.getType()) ?
                        R.string.com_dialog_audio_file_delete_title : R.string.com_dialog_video_file_delete_title))
                .setConfirmText(getString(R.string.com_dialog_positive_delete))
                .setCancelText(getString(R.string.com_dialog_cancel))
                .build();

        // filter drops cancellations. Observable.just(item) emits once, so zipWith pairs only the
        // first confirmation with the item and deletes it a single time.
        dialog.observe()
                .filter(confirmed -> confirmed)
                .zipWith(Observable.just(item), (confirmed, o) -> o)
                .doOnNext(recollectionItem -> {
                    deleteItem(recollectionItem);
                }).subscribe();
    }

    public final void showDoodleDialog(RecollectionItem item) {
        ConfirmDialog dialog = new ConfirmDialog.Builder(this)
                .setMessage(getString(R.string.com_dialog_doodle_file_delete_body))
                .setConfirmText(getString(R.string.com_dialog_positive_delete))
                .setCancelText(getString(R.string.com_dialog_cancel))
                .build();

        // The same confirm pipeline as showMediaDialog, but it calls deleteItemWithFiles so the
        // doodle's derived files are removed too.
        dialog.observe()
                .filter(confirmed -> confirmed)
                .zipWith(Observable.just(item), (confirmed, o) -> o)
                .doOnNext(recollectionItem -> {
                    deleteItemWithFiles(recollectionItem);
                }).subscribe();
    }

    /**
     * Sharing goes by type; other types are ignored.
     */
    public final void shareItem(int index) {
        RecollectionItem item = items.get(index);
        if ("doodle".equals(item.getType())) {
            shareDoodle(item);
        } else if ("video".equals(item.getType())) {
            shareVideo(item);
        } else if ("voice".equals(item.getType())) {
            shareVoice(item);
        }
    }

    public final void shareDoodle(RecollectionItem item) {
        // The file path goes in as the icon label of the notice handed to DialogLauncher, and the
        // result is composed with the launcher's transformer for this activity.
        new DialogLauncher.Builder(requireActivity(), getString(R.string.share_image),
                new Notice.NoticeBuilder(3, new Description.DescriptionBuilder(Description.defaultTitle(), Description.formatTitle("mm")).build())
                        .withIcon(new Icon2.IconBuilder().withLabel(item.getFilePath()).build())
                        .build())
                .build()
                .observeResult()
                .compose(DialogLauncher.Companion.transformer(requireActivity()))
                .subscribe();
    }

    public final void shareVideo(RecollectionItem item) {
        // The video path is passed as the action label, while shareVoice passes the voice path as
        // caption text; both go through ShareUtils.shareWithPermission.
        ShareUtils.shareWithPermission(getActivity(),
                new Notice.NoticeBuilder(1, new Description.DescriptionBuilder(Description.defaultTitle(), Description.formatTitle("mm")).build())
                        .withAction(new Action.ActionBuilder().withLabel(item.getFilePath()).build())
                        .build())
                .subscribe();
    }

    public final void shareVoice(RecollectionItem item) {
        ShareUtils.shareWithPermission(getActivity(),
                new Notice.NoticeBuilder(1, new Description.DescriptionBuilder(Description.defaultTitle(), Description.formatTitle("mm")).build())
                        .withCaption(new Caption.CaptionBuilder().withText(item.getFilePath()).build())
                        .build())
                .subscribe();
    }

    /**
     * Preloads only the neighbours that exist. Example: with 3 pages, selecting 0 preloads 1, and
     * selecting 2 preloads 1. It then refreshes the title and the menu so the stop item matches
     * the new page.
     */
    @Override
    public void onPageSelected(int i) {
        currentIndex = i;
        if (i > 0) {
            preloadItem(i - 1);
        }
        if (i + 1 < pagerAdapter.getCount()) {
            preloadItem(i + 1);
        }

        updateTitle();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Assumes items is non-empty; it is reached from onPageSelected, which runs only once pages
     * exist.
     */
    public final void updateTitle() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            RecollectionItem item = items.get(currentIndex);
            actionBar.setTitle(dateFormat.format(item.getDate()));
        }
    }

    /**
     * The toolbar becomes the activity's support action bar, so the show and hide calls in
     * showBars and hideBars act on it.
     */
    public final void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        WindowInsetsHelper.setInsetsListener(toolbar, true, true, true, false, false);

        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The first title is set here because onPageSelected does not fire for the starting
            // page.
            if (items != null && !items.isEmpty()) {
                RecollectionItem item = items.get(currentIndex);
                actionBar.setTitle(dateFormat.format(item.getDate()));
            }
        }
    }

    /**
     * A doodle is preloaded as its base file, which is the same file instantiateItem loads into
     * the page image.
     */
    public final void preloadItem(int index) {
        RecollectionItem item = items.get(index);
        File file = new File(item.getFilePath());

        File toLoad = file;
        if ("doodle".equals(item.getType())) {
            toLoad = MediaFiles.toBaseFile(file);
        }

        GlideHelper.withFragment(this).load(toLoad).preload();
    }

    /**
     * The click happens only when the button is visible, so a button hidden during doodle playback
     * is not triggered.
     */
    public final void clickCurrentButton() {
        RecollectionItem item = items.get(currentIndex);
        CircleButton button = findCircleButton(item.getFilePath());
        if (button != null && button.isShown()) {
            button.performClick();
        }
    }

    public final void stopCurrentDoodle() {
        RecollectionItem item = items.get(currentIndex);
        DoodleLayout doodle = findDoodleLayout(item.getFilePath());
        if (doodle != null && doodle.isRecording()) {
            doodle.stopMovesPlayback();
        }
    }

    /**
     * Finds the page root by the path tag set in instantiateItem. The DoodleLayout exists only
     * after a first play has created it as the touch interceptor's first child, so this returns
     * null before that or when the page is not attached.
     */
    public final DoodleLayout findDoodleLayout(String filePath) {
        @SuppressWarnings("ConstantConditions")
        View view = pager.findViewWithTag(filePath);
        if (view instanceof ViewGroup) {
            ViewGroup layout = (FrameLayout) view.findViewById(R.id.touch_interceptor);
            if (layout.getChildCount() > 0) {
                View child = layout.getChildAt(0);
                if (child instanceof DoodleLayout) {
                    return (DoodleLayout) child;
                }
            }
        }
        return null;
    }

    /**
     * Returns the page's play button, or null when no page with that tag is attached.
     */
    public final CircleButton findCircleButton(String filePath) {
        @SuppressWarnings("ConstantConditions")
        View view = pager.findViewWithTag(filePath);
        if (view instanceof ViewGroup) {
            return view.findViewById(R.id.play);
        }
        return null;
    }

    /**
     * The flag is set before the bars change so toggleBars and the playback listener see the new
     * state; the system bars are hidden through the window controller and then the action bar is
     * hidden.
     */
    public final void hideBars() {
        if (getActivity() == null) return;

        barsHidden = true;
        ActivityWindowKt.getWindowController(getActivity())
                .setLightBars(false)
                .hide();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Besides showing the bars, it recolours the status and navigation bars with toolbarColor.
     */
    public final void showBars() {
        if (getActivity() == null) return;

        barsHidden = false;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        ActivityWindowKt.getWindowController(activity)
                .setLightBars(false)
                .show();

        Window window = getActivity().getWindow();
        window.setStatusBarColor(toolbarColor);
        window.setNavigationBarColor(toolbarColor);
    }

    /**
     * Builds one page per item from items. Pages are matched by identity, and the count is 0 while
     * items is null or invalid.
     */
    public class RecollectionPagerAdapter extends PagerAdapter {

        public final Context context;
        public final LayoutInflater inflater;

        public RecollectionPagerAdapter(Context context) {
            this.context = context;
            this.inflater = SystemServices.getLayoutInflater(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and added to the container below, as
            // PagerAdapter requires.
            View rootView = inflater.inflate(R.layout.recollection_pager_fragment_content,
                    container, false);

            RecollectionItem item = items.get(position);
            FrameLayout touchInterceptor = rootView.findViewById(R.id.touch_interceptor);
            touchInterceptor.setOnClickListener(barToggleListener);

            CircleButton playButton = rootView.findViewById(R.id.play);
            styleButton(playButton, R.drawable.ic_white_play_36);

            // A doodle's listener gets the touch interceptor to host a DoodleLayout; other types
            // get the item's self path as a fallback for playback.
            if ("doodle".equals(item.getType())) {
                playButton.setOnClickListener(new ItemClickListener(
                        item.getFilePath(), touchInterceptor));
            } else {
                playButton.setOnClickListener(new ItemClickListener(
                        item.getFilePath(), item.getFilePathSelf()));
            }

            ImageView image = rootView.findViewById(R.id.image);
            ImageView album = rootView.findViewById(R.id.album);
            // Voice items have no image file to show, so they get a themed background and the
            // album view instead.
            if ("voice".equals(item.getType())) {
                image.setBackgroundColor(ThemeUtils.resolveColor(context, R.attr.recollection_voice_background));
                album.setVisibility(View.VISIBLE);
            } else {
                album.setVisibility(View.GONE);
                File file = new File(item.getFilePath());
                File toLoad = file;
                if ("doodle".equals(item.getType())) {
                    toLoad = MediaFiles.toBaseFile(file);
                }
                GlideHelper.withContext(context)
                        .load(toLoad)
                        .into(image);
            }

            container.addView(rootView);

            // The file path tag is what the find methods search for. If two pages had the same
            // path, findViewWithTag would return the first match.
            rootView.setTag(item.getFilePath());

            return rootView;
        }

        public final void styleButton(CircleButton button, int imageResource) {
            button.setNormalStroke(2, ContextCompat.getColor(requireContext(), R.color.partly_transparent_40));
            button.setPressedStroke(2, ContextCompat.getColor(requireContext(), R.color.white));
            button.setBackgroundNormalColor(ContextCompat.getColor(requireContext(), R.color.transparent));
            button.setBackgroundPressedColor(ContextCompat.getColor(requireContext(), R.color.transparent_50));
            button.setBackgroundSelectedColor(ContextCompat.getColor(requireContext(), R.color.transparent_40));
            button.setBackgroundDisabledColor(ContextCompat.getColor(requireContext(), R.color.mid_transparent));
            button.setImageResource(imageResource);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return items != null && items.isValid() ? items.size(): 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so deleted items disappear.
            return POSITION_NONE;
        }
    }

    /**
     * Works in one of two modes: with a layout it replays a doodle inside it, and without one it
     * starts video playback with an optional fallback path.
     */
    public class ItemClickListener implements View.OnClickListener {

        public final String path;
        public final String fallbackPath;
        public final FrameLayout layout;

        public ItemClickListener(String path, String fallbackPath) {
            this.path = path;
            this.fallbackPath = fallbackPath;
            this.layout = null;
        }

        public ItemClickListener(String path, FrameLayout layout) {
            this.path = path;
            this.fallbackPath = null;
            this.layout = layout;
        }

        @Override
        public void onClick(View view) {
            // Nothing happens when the file is missing.
            if (layout != null) {
                File outFile = new File(path);
                if (outFile.exists()) {
                    // An existing first child is reused as the DoodleLayout; otherwise one is
                    // created on first play.
                    DoodleLayout doodle = layout.getChildCount() > 0 ?
                            (DoodleLayout) layout.getChildAt(0) : createDoodleLayout(layout);

                    // On start it hides the play button and the bars. On finish or stop it shows
                    // them again and detaches itself. Each event refreshes the menu so the stop
                    // item follows playback.
                    doodle.setMovesPlayListener(new DoodleLayout.MovesPlayListener() {
                        @Override
                        public void onPlayStart() {
                            view.setVisibility(View.GONE);
                            if (!barsHidden) {
                                hideBars();
                            }
                            if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }
                        }

                        @Override
                        public void onPlayFinish() {
                            view.setVisibility(View.VISIBLE);
                            doodle.setMovesPlayListener(null);
                            if (barsHidden) {
                                showBars();
                            }
                            if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }
                        }

                        @Override
                        public void onPlayStop() {
                            view.setVisibility(View.VISIBLE);
                            doodle.setMovesPlayListener(null);
                            if (barsHidden) {
                                showBars();
                            }
                            if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    });

                    // The moves come from the JSON path derived from the doodle's path, and the
                    // edit state is cleared before they load.
                    String movePath = MediaFiles.toJsonPath(path);
                    doodle.resetEditState();
                    doodle.loadDoodleFile(movePath, false);
                }
            } else {
                File file = new File(path);
                if (file.exists()) {
                    try {
                        // ActivityNotFoundException is swallowed, so with no matching activity the
                        // click simply has no effect.
                        startVideoPlayback(getActivity(), file,
                                TextUtils.isEmpty(fallbackPath) ? null : new File(fallbackPath));
                    } catch (ActivityNotFoundException ignore) {}
                }
            }
        }
    }

    /**
     * Wires a new DoodleLayout to a DoodleManager in a loop. The layout's listener delegates
     * snapshots to the manager, and parsed steps are dispatched there. The manager's callbacks
     * then apply each step back to the layout, while onItemRestored and onStrokeAdded do nothing.
     */
    public final DoodleLayout createDoodleLayout(FrameLayout layout) {
        DoodleLayout doodleLayout = new DoodleLayout(getContext(), -2, 3);

        DoodleManager doodleManager = new DoodleManager(getContext(), -2);
        doodleManager.setListener(new DoodleManager.DoodleListener() {
            @Override
            public void onItemDefault(SequenceStep step) {
                doodleLayout.applyAddObjectAction(step, false);
            }

            @Override
            public void onItemRestored(SequenceStep step) {

            }

            @Override
            public void onTextChanged(SequenceStep step) {
                doodleLayout.applyDeleteObjectAction(step, false);
            }

            @Override
            public void onStickerRemoved(SequenceStep step) {
                doodleLayout.applyPeerUndo(step);
            }

            @Override
            public void onBrushAdded(SequenceStep step) {
                doodleLayout.applyStrokeStyleAction(step, false);
            }

            @Override
            public void onClear() {
                doodleLayout.applyClearAction();
            }

            @Override
            public void onStrokeAdded(SequenceStep stepInfo) {

            }
        });

        doodleLayout.setDoodleListener(new DoodleListenerAdapter() {
            @Override
            public DoodleDelegateData takeSnapshot() {
                return doodleManager.getState();
            }

            @Override
            public void restoreSnapshot(DoodleDelegateData data) {
                doodleManager.restoreState(data);
            }

            @Override
            public void addEventStep(String stepEvent, String stepText) {
                List<SequenceStep> steps = doodleManager.parseActions(stepEvent, stepText);
                doodleManager.dispatchActions(steps);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(doodleLayout, params);

        return doodleLayout;
    }
}
