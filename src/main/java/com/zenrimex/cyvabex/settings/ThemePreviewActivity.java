/*
 * Lets the user browse a list of themes, preview the chosen one, switch the preview between light
 * and dark mode, and apply it after an ownership check or a purchase flow. onPreCreate styles the
 * screen with the active theme. onInitView restores or reads the selection, builds the theme list,
 * and then fills either a ViewPager2 of preview pages or fixed preview views, before choosing the
 * initial item through onItemClick. Each selection replaces currentTheme and selectedPosition,
 * rebinds the previews and refreshes the menu, so the apply item is enabled only when the choice
 * differs from originalThemeId. Applying runs an RxJava chain whose only true results reach
 * applyThemeAndExit.
 */
package com.zenrimex.cyvabex.settings;

import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;

import app.analytics.events.NewThemeTracker;
import app.analytics.events.PayTracker;

import app.util2.DrawableUtils;
import app.util2.ResourceUtils;
import app.util2.LogUtil;

import java.util.List;

import app.vip.BenefitGuideLauncher;
import app.vip.ResultCode;
import app.vip.VipGate;

import resources.DrawableIds;
import resources.BoolIds;
import resources.DimenIds;
import resources.AnimIds;
import resources.LayoutIds;
import resources.MenuIds;
import resources.ViewIds;

import kotlin.collections.CollectionsKt;

import task.queue.ThemeManager;
import task.queue.ThemeStyle;

/**
 * Acts as the list's click listener, so taps on theme rows and the synthetic first selection in
 * onInitView both run through onItemClick.
 */
public class ThemePreviewActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Holds MODE_NIGHT_NO or MODE_NIGHT_YES; it is restored from saved state or extras and changed
     * only by selectDarkMode and selectLightMode.
     */
    public int darkMode;
    /**
     * Starts as the manager's active theme and is replaced by onItemClick whenever a row with a
     * different id is picked; the previews and the apply step always use this value.
     */
    public ThemeStyle currentTheme;
    public RecyclerView themeList;
    public ViewPager2 previewPager;
    /**
     * These three views are used only when the layout has no preview pager.
     */
    public View singlePreview;
    public View leftPreview;
    public View rightPreview;
    public VectorCompatTextView lightButton;
    public VectorCompatTextView darkButton;

    /**
     * Index of the highlighted row; it stays -1 until onInitView resolves it, and ThemeListAdapter
     * reads it through getSelectedPosition to place the mask.
     */
    public int selectedPosition = -1;
    /**
     * Id of the theme that was active when the screen opened; it decides whether the apply item is
     * enabled and whether a change is tracked.
     */
    public int originalThemeId;

    @Override
    public boolean onPreCreate(Bundle savedInstanceState) {
        // The style set here comes from the theme active at open time; later selections change
        // only the previews and never call setTheme again.
        super.onPreCreate(savedInstanceState);
        currentTheme = ThemeManager.getInstance().getCurrentTheme(this);
        setTheme(currentTheme.getStyleRes());
        return true;
    }

    @Override
    public String getPageName() {
        return "ThemePreviewActivity";
    }

    @Override
    public String getTrackFrom() {
        return "themePreview";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_theme_preview;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    /**
     * type 2 lists the extra themes, 3 lists ProHelper's cute themes, and any other value lists
     * the standard themes; position is the row the caller prefers.
     */
    public static void launch(Context context, int type, int position) {
        Intent intent = new Intent();
        intent.setClass(context, ThemePreviewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static int getSelectedPosition(ThemePreviewActivity activity) {
        return activity.selectedPosition;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        themeList = findViewById(ViewIds.theme_list);
        previewPager = findViewById(ViewIds.preview_pager);
        singlePreview = findViewById(ViewIds.single_preview);
        leftPreview = findViewById(ViewIds.left_preview);
        rightPreview = findViewById(ViewIds.right_preview);
        lightButton = findViewById(ViewIds.preview_light_button);
        lightButton.setOnClickListener(this::onLightButtonClick);
        darkButton = findViewById(ViewIds.preview_dark_button);
        darkButton.setOnClickListener(this::onDarkButtonClick);

        int position;
        int type;
        int viewPagerItem;
        // Saved state wins over the intent, so a recreate triggered by applyNightMode keeps the
        // row, pager page and chosen mode. viewPagerItem reads 0 when the layout had no pager and
        // the value was never saved.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
            type = savedInstanceState.getInt("type");
            viewPagerItem = savedInstanceState.getInt("viewPagerItem");
            darkMode = savedInstanceState.getInt("darkMode");
        } else {
            position = getIntent().getIntExtra("position", -1);
            type = getIntent().getIntExtra("type", 1);
            viewPagerItem = getIntent().getIntExtra("viewPagerItem", 0);
            // With no saved state or extra, the preview starts in the mode the resources currently
            // use: a light UI opens in MODE_NIGHT_NO, a night UI in
            // MODE_NIGHT_YES.
            darkMode = getIntent().getIntExtra("darkMode", getResources().getBoolean(BoolIds.night_mode) ? MODE_NIGHT_YES : MODE_NIGHT_NO);
        }

        List<ThemeStyle> list;
        // The type only picks the source list; whatever the source, each list is copied into a
        // fixed list before it goes to the adapter.
        if (type == 2) {
            list = CollectionsKt.listOf(ThemeManager.getExtraThemes(this).toArray(new ThemeStyle[0]));
        } else if (type == 3) {
            list = CollectionsKt.listOf(ProHelper.getInstance().getCuteThemeResBeans(this).toArray(new ThemeStyle[0]));
        } else {
            list = CollectionsKt.listOf(ThemeManager.getThemes(this).toArray(new ThemeStyle[0]));
        }

        ThemeListAdapter adapter = new ThemeListAdapter(list);
        adapter.setOnItemClickListener(this);
        // Change animations are off, so the two notifyItemChanged calls on each selection swap the
        // mask without a crossfade.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        themeList.setItemAnimator(itemAnimator);
        themeList.setAdapter(adapter);

        // findViewById returns null when the layout has no preview_pager, and that null chooses
        // the fixed-view branch below.
        if (previewPager != null) {
            // Pad the pager's inner RecyclerView so neighbouring pages stay visible.
            final View child = previewPager.getChildAt(0);
            if (child instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) child;
                int padding = getResources().getDimensionPixelSize(DimenIds.theme_card_width);
                recyclerView.setPadding(padding, 0, padding, 0);
                recyclerView.setClipToPadding(false);
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            ThemePreviewPagerAdapter pagerAdapter = new ThemePreviewPagerAdapter(buildPreviewPages(currentTheme));
            previewPager.setAdapter(pagerAdapter);
            // A theme yields at most two preview pages, so a limit of 2 keeps all of them bound.
            previewPager.setOffscreenPageLimit(2);
            previewPager.setCurrentItem(viewPagerItem, false);
        } else {
            // A non-zero tint resource means a single icon-style preview; otherwise the header,
            // description and footer images appear beside the fill drawable, just as
            // buildPreviewPages splits the pages.
            if (currentTheme.getTintRes() != 0) {
                leftPreview.setVisibility(View.GONE);
                rightPreview.setVisibility(View.GONE);
                singlePreview.setVisibility(View.VISIBLE);
                ThemePreviewPagerAdapter.bindSinglePreview(this, currentTheme, singlePreview);
            } else {
                singlePreview.setVisibility(View.GONE);
                leftPreview.setVisibility(View.VISIBLE);
                rightPreview.setVisibility(View.VISIBLE);
                ThemePreviewPagerAdapter.bindMultiPreview(this, currentTheme, leftPreview);
                ThemePreviewPagerAdapter.bindFillPreview(this, currentTheme, rightPreview);
            }
        }

        // The row of the active theme is the default, a valid caller position overrides it, and 0
        // is the last resort. With the original id at row 3: a position extra of 5 whose id is
        // positive gives 5, a position of -1 gives 3, and if the id is absent with a position of
        // -1 the result falls to 0.
        originalThemeId = currentTheme.getId();
        selectedPosition = adapter.findPositionOfTheme(originalThemeId, position);
        if (position >= 0 && adapter.getThemeIdAt(position) > 0) {
            selectedPosition = position;
        }
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }

        // The view is null because no row was tapped. If the resolved row holds the original
        // theme, onItemClick does nothing, because the previews above were already bound to it.
        onItemClick(adapter, null, selectedPosition);
        // Only called here, so the button state reflects darkMode as it was at creation or restore
        // time.
        updateDarkModeButtons();
    }

    @java.lang.Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item is ignored. Picking the same id again is a no-op, so previews are not
        // rebound on repeated taps.
        ThemeStyle theme = (ThemeStyle) adapter.getItem(position);
        if (theme == null) {
            return;
        }

        int themeId = theme.getId();
        if (currentTheme.getId() != themeId) {
            currentTheme = theme;

            int oldPosition = selectedPosition;
            selectedPosition = position;
            // Both the old and the new rows are notified so that bindTheme hides the mask on one
            // and shows it on the other.
            adapter.notifyItemChanged(oldPosition);
            adapter.notifyItemChanged(position);

            if (previewPager != null) {
                ((ThemePreviewPagerAdapter) previewPager.getAdapter()).setNewData(buildPreviewPages(currentTheme));
            } else {
                if (currentTheme.getTintRes() != 0) {
                    leftPreview.setVisibility(View.GONE);
                    rightPreview.setVisibility(View.GONE);
                    singlePreview.setVisibility(View.VISIBLE);
                    ThemePreviewPagerAdapter.bindSinglePreview(this, currentTheme, singlePreview);
                } else {
                    singlePreview.setVisibility(View.GONE);
                    leftPreview.setVisibility(View.VISIBLE);
                    rightPreview.setVisibility(View.VISIBLE);
                    ThemePreviewPagerAdapter.bindMultiPreview(this, currentTheme, leftPreview);
                    ThemePreviewPagerAdapter.bindFillPreview(this, currentTheme, rightPreview);
                }
            }

            // Invalidating the menu makes onPrepareOptionsMenu recompute whether applying is
            // allowed.
            invalidateOptionsMenu();
        }
    }

    @java.lang.Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.apply_theme) {
            applyThemeWithPurchase();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @java.lang.Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(ViewIds.apply_theme);
        // The flag is true only when the previewed theme differs from the one active at open time.
        ProHelper.getInstance().enableMenuItem(this, menuItem, currentTheme.getId() != originalThemeId);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The type is always copied from the launching intent; the position saved is the resolved
        // selection, not the original extra.
        outState.putInt("type", getIntent().getIntExtra("type", 1));
        outState.putInt("position", selectedPosition);
        outState.putInt("darkMode", darkMode);

        if (previewPager != null) {
            outState.putInt("viewPagerItem", previewPager.getCurrentItem());
        }

        super.onSaveInstanceState(outState);
    }

    private void onLightButtonClick(View view) {
        selectLightMode();
    }

    private void onDarkButtonClick(View view) {
        selectDarkMode();
    }

    /**
     * Returns one icon page for tinted themes, or two pages (multi then fill) otherwise, and these
     * map to the pager adapter's three item types.
     */
    public final List<PreviewItem> buildPreviewPages(ThemeStyle theme) {
        if (theme.getTintRes() != 0) {
            return CollectionsKt.listOf(
                new PreviewItem[]{new PreviewItem(PreviewItem.ITEM_TYPE_ICON_PREVIEW, theme)}
            );
        }
        return CollectionsKt.listOf(
            new PreviewItem[]{new PreviewItem(PreviewItem.ITEM_TYPE_MULTI, theme),
            new PreviewItem(PreviewItem.ITEM_TYPE_FILL, theme)}
        );
    }

    /**
     * Each button is selected and shows its "on" icon exactly when darkMode matches its mode, so
     * at most one is selected.
     */
    public final void updateDarkModeButtons() {
        lightButton.setSelected(darkMode == MODE_NIGHT_NO);
        lightButton.setVectorDrawableStart(ResourceUtils.getVectorDrawable(this, darkMode == MODE_NIGHT_NO ? DrawableIds.vd_theme_light_on : DrawableIds.vd_theme_light_off));
        darkButton.setSelected(darkMode == MODE_NIGHT_YES);
        darkButton.setVectorDrawableStart(ResourceUtils.getVectorDrawable(this, darkMode == MODE_NIGHT_YES ? DrawableIds.vd_theme_dark_on : DrawableIds.vd_theme_dark_off));
    }

    /**
     * Nothing happens when this mode is already set, so there is no needless recreate.
     */
    public final void selectDarkMode() {
        if (darkMode != MODE_NIGHT_YES) {
            darkMode = MODE_NIGHT_YES;
            applyNightMode();
        }
    }

    public final void selectLightMode() {
        if (darkMode != MODE_NIGHT_NO) {
            darkMode = MODE_NIGHT_NO;
            applyNightMode();
        }
    }

    /**
     * The activity is recreated only when the requested mode disagrees with the night_mode
     * resource the current configuration loaded. For example, night_mode false with MODE_NIGHT_YES
     * recreates, but night_mode false with MODE_NIGHT_NO does not.
     */
    public final void applyNightMode() {
        getDelegate().setLocalNightMode(darkMode);
        if (!getResources().getBoolean(BoolIds.night_mode) && darkMode != MODE_NIGHT_NO
                || getResources().getBoolean(BoolIds.night_mode) && darkMode != MODE_NIGHT_YES) {
            recreate();
        }
    }

    public final void applyThemeWithPurchase() {
        LogUtil.debug("JTTheme", "changing theme to " + currentTheme.getName());
        NewThemeTracker.INSTANCE.trackApplyClick(currentTheme.getName(), PayTracker.formatFrom("theme", "me"));

        // The ownership flag is turned into a source by createPurchaseObservable; only true values
        // pass the filter, so a cancelled purchase ends the chain without applying.
        Observable.just(VipGate.canUseTheme(currentTheme))
            .flatMap(this::createPurchaseObservable)
            .filter(ThemePreviewActivity::isTrue)
            .doOnNext(this::onPurchaseComplete)
            .subscribe();
    }

    // Owned themes apply directly; others go through the purchase flow first.
    private ObservableSource<Boolean> createPurchaseObservable(Boolean owned) {
        // An owned theme emits true at once and records the "ok" result when subscribed. Otherwise
        // the benefit flow's result code is mapped to a boolean and recorded as "purchase" or
        // "cancel".
        if (owned) {
            return Observable.just(true)
                .doOnSubscribe(this::trackPurchaseOk);
        }
        return new BenefitGuideLauncher(this)
            .createFlowWithPurchaseOptions(PayTracker.formatFrom("themes", "me"), VipGate.isGranting())
            .map(ThemePreviewActivity::isResultOk)
            .doOnNext(this::trackPurchaseResult);
    }

    /**
     * Reached only for a true value, because the filter drops false first.
     */
    private void onPurchaseComplete(Boolean result) {
        applyThemeAndExit();
    }

    private void trackPurchaseOk(Disposable result) {
        NewThemeTracker.INSTANCE.trackApplyResult(currentTheme.getName(), PayTracker.formatFrom("theme", "me"), "ok");
    }

    private void trackPurchaseResult(Boolean result) {
        NewThemeTracker.INSTANCE.trackApplyResult(currentTheme.getName(), PayTracker.formatFrom("theme", "me"), result ? "purchase" : "cancel");
    }

    public static Boolean isResultOk(ResultCode it) {
        // -1 is the value of Activity.RESULT_OK, so any other code, such as a cancel (0), maps to
        // false.
        return it.getResultCode() == -1;
    }

    public static boolean isTrue(Boolean result) {
        return result;
    }

    /**
     * The change event is recorded only when the id differs from the original. The theme is stored
     * and applied before the main screen is started with a fade-out transition.
     */
    public final void applyThemeAndExit() {
        if (currentTheme.getId() != originalThemeId) {
            NewThemeTracker.INSTANCE.trackThemeChanged(currentTheme.getName());
        }
        ThemeManager.getInstance().setCurrentTheme(currentTheme);
        ThemeManager.getInstance().apply();
        startActivity(MainSupportActivity.createIntent(this));
        overridePendingTransition(0, AnimIds.fade_out);
    }

    /**
     * Maps each PreviewItem type to its layout and binds it through the static helpers, which the
     * fixed-view path also calls directly.
     */
    public static class ThemePreviewPagerAdapter extends BaseMultiItemQuickAdapter<PreviewItem, BaseViewHolder> {

        public ThemePreviewPagerAdapter(List<PreviewItem> data) {
            super(data);
            addItemType(PreviewItem.ITEM_TYPE_MULTI, LayoutIds.item_theme_preview_multi);
            addItemType(PreviewItem.ITEM_TYPE_FILL, LayoutIds.item_theme_preview_fill);
            addItemType(PreviewItem.ITEM_TYPE_ICON_PREVIEW, LayoutIds.item_theme_preview_cute);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item's own itemType, so it always matches a layout
            // registered in the constructor.
            return PreviewItem.typeOf(mData.get(position));
        }

        @Override
        public void convert(BaseViewHolder helper, PreviewItem item) {
            convertItem(helper, item);
        }

        public void convertItem(BaseViewHolder helper, PreviewItem item) {
            // Types without a case bind nothing; the three registered types each have one.
            switch (PreviewItem.typeOf(item)) {
                case PreviewItem.ITEM_TYPE_FILL -> bindFillDrawable(mContext, PreviewItem.getTheme(item), helper.itemView);
                case PreviewItem.ITEM_TYPE_MULTI -> bindMultiImages(mContext, PreviewItem.getTheme(item), helper.itemView);
                case PreviewItem.ITEM_TYPE_ICON_PREVIEW -> bindIconPreview(mContext, PreviewItem.getTheme(item), helper.itemView);
            }
        }

        /**
         * These wrappers let the activity bind its fixed preview views with the same code the
         * pager uses.
         */
        public static void bindMultiPreview(Context context, ThemeStyle theme, View convertView) {
            bindMultiImages(context, theme, convertView);
        }

        public static void bindFillPreview(Context context, ThemeStyle theme, View convertView) {
            bindFillDrawable(context, theme, convertView);
        }

        public static void bindSinglePreview(Context context, ThemeStyle theme, View convertView) {
            bindIconPreview(context, theme, convertView);
        }

        public static void bindIconPreview(Context context, ThemeStyle theme, View convertView) {
            ((ImageView) convertView.findViewById(ViewIds.cute_preview_image)).setImageResource(theme.getTintRes());
        }

        public static void bindFillDrawable(Context context, ThemeStyle theme, View convertView) {
            ((ImageView) convertView.findViewById(ViewIds.fill_preview_drawable)).setImageDrawable(theme.getBackgroundDrawable(context));
        }

        public static void bindMultiImages(Context context, ThemeStyle theme, View convertView) {
            ((ImageView) convertView.findViewById(ViewIds.multi_preview_top)).setImageResource(theme.getHeaderRes());
            ((ImageView) convertView.findViewById(ViewIds.multi_preview_middle)).setImageDrawable(DrawableUtils.tint(AppCompatResources.getDrawable(context, theme.getDescRes()), theme.getColor()));
            ((ImageView) convertView.findViewById(ViewIds.multi_preview_bottom)).setImageResource(theme.getFooterRes());
        }
    }

    /**
     * An inner class, so bindTheme can read the activity's selectedPosition.
     */
    public class ThemeListAdapter extends BaseQuickAdapter<ThemeStyle, BaseViewHolder> {

        public ThemeListAdapter(List<ThemeStyle> data) {
            super(LayoutIds.list_item_theme, data);
        }

        public int getThemeIdAt(int position) {
            // Out-of-range positions yield -1. With four items, position 4 returns -1, so the
            // caller's id > 0 check rejects it.
            if (position < 0 || position > getItemCount() - 1) {
                return -1;
            }
            return getItem(position).getId();
        }

        /**
         * Returns the first row whose id matches; if none matches it returns defaultPosition
         * unchanged, even when that is -1.
         */
        public int findPositionOfTheme(int themeId, int defaultPosition) {
            int position = defaultPosition;
            for (int i = 0; i < getItemCount(); i++) {
                ThemeStyle theme = getItem(i);
                if (theme.getId() == themeId) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        @Override
        public void convert(final BaseViewHolder helper, ThemeStyle item) {
            bindTheme(helper, item);
        }

        public void bindTheme(BaseViewHolder helper, ThemeStyle item) {
            // Themes without a primary drawable show a plain swatch of their colour.
            if (item.primaryDrawableRes != 0) {
                helper.setImageResource(ViewIds.list_item_theme_picture, item.primaryDrawableRes);
            } else {
                helper.setImageDrawable(ViewIds.list_item_theme_picture, new ColorDrawable(item.getColor()));
            }
            // The mask is coloured and shown only on the selected row. The cute badge follows
            // isHighlighted, and the row's content description comes from the icon resource
            // string.
            if (helper.getLayoutPosition() == getSelectedPosition(ThemePreviewActivity.this)) {
                helper.setImageDrawable(ViewIds.list_item_theme_mask, new ColorDrawable(item.getColor()));
            }
            helper.setVisible(ViewIds.list_item_theme_mask, helper.getLayoutPosition() == getSelectedPosition(ThemePreviewActivity.this))
                    .setVisible(ViewIds.list_item_theme_cute, item.isHighlighted());
            helper.itemView.setContentDescription(mContext.getString(item.getIconRes()));
        }
    }

    /**
     * Pairs a preview layout type with its theme; getItemType lets the multi-item adapter choose
     * the layout.
     */
    public static class PreviewItem implements MultiItemEntity {

        static final int ITEM_TYPE_MULTI = 0x01;
        static final int ITEM_TYPE_FILL = 0x02;
        static final int ITEM_TYPE_ICON_PREVIEW = 0x03;

        public final ThemeStyle theme;

        public final int itemType;

        public PreviewItem(int itemType, ThemeStyle theme) {
            this.itemType = itemType;
            this.theme = theme;
        }

        public static int typeOf(PreviewItem item) {
            return item.itemType;
        }

        public static ThemeStyle getTheme(PreviewItem item) {
            return item.theme;
        }

        @java.lang.Override
        public int getItemType() {
            return itemType;
        }
    }
}
