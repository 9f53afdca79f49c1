/*
 * Shows available themes as a grid split into titled sections and opens a preview for the tapped
 * theme. onViewCreatedSupport builds parallel lists of sections and title ids: an optional cute
 * section on the kids channel, the standard themes, and a fixed pro section of two previews.
 * ThemeAdapter flattens these sections into one run of positions with a header before each
 * section, and the span lookup makes headers fill a whole row. Each card carries its ThemeStyle as
 * a tag, and onClick maps that theme to a section code and position for ThemePreviewActivity.
 * selectedThemeId decides which card shows the check icon.
 */
package com.zenrimex.cyvabex.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.helpers.ProHelper;

import app.util2.DensityUtils;
import app.util2.StoreChannel;

import app.image.GlideHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import task.queue.ThemeManager;
import task.queue.ThemeStyle;

public class ThemeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept so onClick can tell which list a tapped theme came from. cuteThemeList stays null
     * unless the kids channel is present.
     */
    public List<ThemeStyle> themeList;
    public List<ThemeStyle> cuteThemeList;
    /**
     * Compared against each theme id in bindItem. It can hold 10000 instead of the real id, as set
     * at the end of onViewCreatedSupport.
     */
    public int selectedThemeId;

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_theme;
    }

    @Override
    public String getTrackFrom() {
        return "themes";
    }

    /** The picker sits under its activity's toolbar and has none of its own. */
    @Override
    public androidx.appcompat.widget.Toolbar getSupportToolbar() {
        return null;
    }

    @Override
    public String getClassName() {
        return "ThemeFragment";
    }

    @Override
    public boolean getSupportHideSoftInput() {
        return false;
    }

    @Override
    public void onViewCreatedSupport(View view, Bundle savedInstanceState) {
        super.onViewCreatedSupport(view, savedInstanceState);

        // Entry i of titles is the header for entry i of sections, so the two lists must be added
        // to together.
        List<List<ThemeStyle>> sections = new ArrayList<>();
        List<Integer> titles = new ArrayList<>();

        if (StoreChannel.hasKidsChannel()) {
            cuteThemeList = ProHelper.getInstance().getCuteThemeResBeans(getContext());
            sections.add(cuteThemeList);
            titles.add(StringIds.setting_cute_theme_header);
        }

        themeList = ThemeManager.getThemes(getContext());
        sections.add(themeList);
        titles.add(StringIds.setting_theme_header);

        // The pro section is always last and holds two preview themes built from drawables.
        sections.add(kotlin.collections.CollectionsKt.listOf(new ThemeStyle[]{
                new ThemeStyle(requireContext(), DrawableIds.theme_preview1),
                new ThemeStyle(requireContext(), DrawableIds.theme_preview2)
        }));
        titles.add(StringIds.setting_pro_theme);

        ThemeAdapter adapter = new ThemeAdapter(sections, titles);
        // The fragment's root view is the RecyclerView itself, and its layout manager must be a
        // GridLayoutManager, or the cast or requireNonNull fails.
        RecyclerView recyclerView = (RecyclerView) view;
        GridLayoutManager layoutManager = Objects.requireNonNull((GridLayoutManager) recyclerView.getLayoutManager());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers, view type 1, take every span so each section starts on a new row, and
                // cards take one span.
                int viewType = adapter.getItemViewType(position);
                if (viewType == 1) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setAdapter(adapter);

        // Available themes other than 1013 are all shown as the 10000 entry
        ThemeStyle config = ThemeManager.getInstance().getTheme(requireContext());
        int configId = config.getId();
        // contains relies on ThemeStyle equality to find the current theme among the extra themes.
        if (ThemeManager.getExtraThemes(requireContext()).contains(config)&&configId!=1013) {
            selectedThemeId = 10000;
        } else {
            selectedThemeId = configId;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter before the view is torn down, so the RecyclerView drops its
        // holders.
        RecyclerView recyclerView = (RecyclerView) requireView();
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only card clicks are handled, and the card's tag, set in bindItem, holds the theme.
        if (v.getId() != ViewIds.cardView) {
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof ThemeStyle) {
            int section;
            int position;
            ThemeStyle item = (ThemeStyle) tag;
            // The standard list is checked first, so a theme found there gets code 2 even if it is
            // also in the cute list. Cute themes get 3. Anything else gets 1, and there only id
            // 1013 maps to position 0 while every other theme maps to -1.
            if (themeList.contains(item)) {
                section = 2;
                position = themeList.indexOf(item);
            } else if (cuteThemeList != null && cuteThemeList.contains(item)) {
                section = 3;
                position = cuteThemeList.indexOf(item);
            } else {
                section = 1;
                position = item.getId() == 1013 ? 0 : -1;
            }
            ThemePreviewActivity.launch(getContext(), section, position);
        }
    }

    public class ThemeAdapter extends RecyclerView.Adapter {

        public final List<List<ThemeStyle>> sections;
        public final List<Integer> sectionTitles;

        public ThemeAdapter(List<List<ThemeStyle>> sections, List<Integer> sectionTitles) {
            this.sections = sections;
            this.sectionTitles = sectionTitles;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type inflates its own layout with no parent, and both share ThemeViewHolder.
            return new ThemeViewHolder(View.inflate(parent.getContext(), viewType == 1 ? LayoutIds.item_theme_header : LayoutIds.item_theme, null));
        }

        @Override
        public int getItemCount() {
            // Each section counts its items plus one header. For example, sections of 3 and 2 give
            // 3+1+2+1 = 7 rows.
            int count = 0;
            for (int i = 0; i < sections.size(); i++) {
                count += sections.get(i).size() + 1;
            }
            return count;
        }

        /**
         * Headers sit at 0 and at each running total of section size plus one. With sizes 3 and 2,
         * headers fall at 0 and 4. The last total, 7, equals the count and is never asked for, and
         * every other position gets the default type, 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            int start = 0;
            for (int i = 0; i < sections.size(); i++) {
                start += sections.get(i).size() + 1;
                if (position == start) {
                    return 1;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ThemeViewHolder) holder, position);
        }

        public void bindItem(ThemeViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                holder.titleView.setText(sectionTitles.get(getSectionIndex(position)));
            } else {
                ThemeStyle item = sections.get(getSectionIndex(position)).get(getPositionInSection(position));
                // A nonzero drawable is decoded here and loaded at 160x286 dp, center-cropped. If
                // that eager decode runs out of memory, Glide retries from the resource id. A
                // theme with no drawable shows its solid color instead.
                if (item.primaryDrawableRes != 0) {
                    try {
                        GlideHelper.with(requireContext()).load(AppCompatResources.getDrawable(requireContext(), item.primaryDrawableRes)).override(DensityUtils.dpToPx(requireContext(), 160.0f), DensityUtils.dpToPx(requireContext(), 286.0f)).centerCrop().into(holder.thumbnailView);
                    } catch (OutOfMemoryError e) {
                        GlideHelper.with(holder.thumbnailView).load(item.primaryDrawableRes).override(DensityUtils.dpToPx(requireContext(), 160.0f), DensityUtils.dpToPx(requireContext(), 286.0f)).centerCrop().into(holder.thumbnailView);
                    }
                } else {
                    GlideHelper.with(requireContext()).load(new ColorDrawable(item.getColor())).into(holder.thumbnailView);
                }
                holder.nameView.setText(item.getName());
                if (item.isHighlighted()) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }
                // Shows the check only on the card whose id equals selectedThemeId.
                holder.selectedIcon.setVisibility(selectedThemeId == item.getId() ? View.VISIBLE : View.GONE);
                holder.cardView.setOnClickListener(ThemeFragment.this);
                holder.cardView.setTag(item);
                holder.proBadge.setVisibility(item.isAnimated() ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Adds up the sizes of the earlier sections plus their headers, then subtracts that start
         * and one for this section's header. With sizes 3 and 2, position 6 is in section 1, start
         * is 4, and the result is 6 - 5 = 1. A header position would give -1, so this is only
         * called for cards.
         */
        public final int getPositionInSection(int position) {
            int start = 0;
            for (int i = 0; i < getSectionIndex(position); i++) {
                start += sections.get(i).size() + 1;
            }
            int headerIndex = position - (start + 1);
            return headerIndex;
        }

        /**
         * Returns the first section whose running end is past the position. With sizes 3 and 2,
         * position 4 checks 4 < 4 (false) and then 4 < 7, giving section 1. Positions at or past
         * the count return -1.
         */
        public final int getSectionIndex(int position) {
            int start = 0;
            for (int i = 0; i < sections.size(); i++) {
                start += sections.get(i).size() + 1;
                if (position < start) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * The same holder serves both layouts. findViewById returns null for views a layout lacks, so
     * header holders use only titleView.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView thumbnailView;
        public TextView nameView;
        public RelativeLayout cardView;
        public ImageView selectedIcon;
        public ImageView badgeView;
        public ImageView proBadge;

        public ThemeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.titleView);
            thumbnailView = view.findViewById(ViewIds.thumbnailView);
            nameView = view.findViewById(ViewIds.nameView);
            cardView = view.findViewById(ViewIds.cardView);
            selectedIcon = view.findViewById(ViewIds.selectedIcon);
            badgeView = view.findViewById(ViewIds.badgeView);
            proBadge = view.findViewById(ViewIds.proBadge);
        }
    }
}
