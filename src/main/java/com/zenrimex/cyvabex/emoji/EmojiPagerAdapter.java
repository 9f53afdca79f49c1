/*
 * Builds the pages of a ViewPager: an optional empty GIF page at index 0, then one emoji page,
 * then one page per sticker group. The emoji page is a sectioned grid over the shared sections
 * list, whose front holds a "Recent" block tracked by recentSections so it can be swapped without
 * touching the category entries. Sticker pages are grids where a tap selects a sticker and a long
 * press shows a preview in a popup held in a shared field. Emoji and sticker choices are passed on
 * to the EmojiPagerListener.
 */
package com.zenrimex.cyvabex.emoji;

import popup.StickerPopup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.core.view.ViewKt;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.im.sticker.StickerRecyclerAdapter;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.view.StickerTouchCallback;
import com.zenrimex.cyvabex.view.StickerTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.analytics.events.ImEvents;
import app.group2.RecentEmoji;
import app.res.ResourceIds2;
import app.res.ResourceIdsPrimary;
import res.StringRes;
import app.res.StyleIds;
import app.res.ViewIds;
import app.state.EmojiSection;
import app.util2.DensityUtils;
import app.util2.ViewUtils;
import sticker.catalog.Sticker;

public class EmojiPagerAdapter extends PagerAdapter {
    /**
     * Flat list of header and emoji entries in display order; the emoji page's adapter is built
     * over it.
     */
    public final List<EmojiSection> sections = new ArrayList<>();
    /**
     * The entries that currently make up the recent block at the start of sections; replaceRecent
     * uses it to find and remove them.
     */
    public final List<EmojiSection> recentSections = new ArrayList<>();
    /**
     * Adds one leading GIF page and shifts the emoji and sticker page indexes up by one.
     */
    public final boolean hasGif;
    public final int bottomPadding;
    public final List<List<Sticker>> stickerGroups;
    public final EmojiPagerListener listener;
    public int emojiSpanCount;
    public int stickerSpanCount;
    /**
     * Set only when the emoji page is instantiated, so updateRecent (animated addRecent) needs
     * that page to exist first.
     */
    public EmojiRecyclerAdapter emojiAdapter;
    /**
     * Holds the sticker preview between a long press and the end of the touch, then it is reset to
     * null.
     */
    public StickerPopup popup;

    public EmojiPagerAdapter(Context context, boolean hasGif, List<RecentEmoji> recent,
                             List<EmojiData.EmojiCategory> emojiGroups, List<List<Sticker>> stickerGroups,
                             int bottomPadding, EmojiPagerListener listener) {
        // buildSections touches only sections and recentSections, which are already initialised by
        // their field declarations, so it can run before the other fields are assigned.
        buildSections(context, emojiGroups, recent);
        this.hasGif = hasGif;
        this.bottomPadding = bottomPadding;
        this.stickerGroups = stickerGroups;
        this.listener = listener;

        emojiSpanCount = DensityUtils.getInteger(context, ResourceIdsPrimary.emojiSpanCount);
        stickerSpanCount = DensityUtils.getInteger(context, ResourceIdsPrimary.stickerSpanCount);
    }

    /**
     * Header rows are ignored, so only emoji cells reach the listener.
     */
    private void onEmojiClick(BaseQuickAdapter adapter, View view, int position) {
        EmojiSection emoji = (EmojiSection) adapter.getItem(position);
        Objects.requireNonNull(emoji);
        if (!emoji.isHeader) {
            listener.onEmojiSelected(emoji.t, emoji.getCategoryKey());
        }
    }

    private void onStickerClick(BaseQuickAdapter adapter, View view, int position) {
        listener.onStickerSelected((Sticker) adapter.getItem(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page get rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The diff is computed against the current recentSections before replaceRecent changes them.
     * Because the recent block starts at index 0 of sections, the diff positions match the adapter
     * positions.
     */
    public final void updateRecent(List<EmojiSection> newRecent) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new EmojiDiffCallback(recentSections, newRecent), true);
        result.dispatchUpdatesTo(emojiAdapter);
        replaceRecent(newRecent);
    }

    /**
     * Each category adds a header followed by its emojis, then the recent block is put in front.
     * For example, categories with 3 and 2 emojis give 7 entries, and 2 recent emojis add 3 more
     * at the start, for 10 in all.
     */
    public final void buildSections(Context context, List<EmojiData.EmojiCategory> emojiGroups, List<RecentEmoji> recent) {
        for (EmojiData.EmojiCategory emojiGroup : emojiGroups) {
            sections.add(new EmojiSection(true, context.getString(emojiGroup.getTitleRes()), emojiGroup.getKey()));
            for (CharSequence emojiDelegate : emojiGroup.getEmojis()) {
                sections.add(new EmojiSection(emojiDelegate, emojiGroup.getKey()));
            }
        }
        addRecent(context, recent, false);
    }

    @Override
    public int getCount() {
        // For example, with a GIF page and 4 sticker groups: 4 + 2 = 6 pages.
        return stickerGroups.size() + (this.hasGif ? 2 : 1);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        if (position == 0 && hasGif) {
            // The GIF page is a bare Space that is never added to the container.
            return new Space(container.getContext());
        }
        View view;
        // True for sticker pages, which means position 1 and up without a GIF page, or 2 and up
        // with one.
        if (position != 0 && (position != 1 || !hasGif)) {
            // Removes the leading pages from the index; with a GIF page, position 2 maps to
            // sticker group 0.
            List<Sticker> group = stickerGroups.get(position - (hasGif ? 2 : 1));
            final GridLayoutManager glm = new GridLayoutManager(container.getContext(), stickerSpanCount);
            final StickerRecyclerAdapter stickerAdapter = new StickerRecyclerAdapter(group);
            stickerAdapter.setOnItemClickListener((a, v, p) -> onStickerClick(a, v, p));
            RecyclerView rv = (RecyclerView) LayoutInflater.from(container.getContext()).inflate(ResourceIds2.stickerPage, container, false);
            rv.setLayoutManager(glm);
            // A long press starts a preview and stops the parent from intercepting touches, so the
            // pager does not swipe while it is shown. The end of the touch gives interception back
            // and dismisses and clears the popup.
            final StickerTouchListener touchListener = new StickerTouchListener(new StickerTouchCallback() {
                @Override
                public boolean shouldHandleTouch(View itemView, MotionEvent e) {
                    // Only touches inside the sticker image take part in the preview handling.
                    View removeView = itemView.findViewById(ViewIds.stickerImage);
                    return ViewUtils.isTouchInside(removeView, e);
                }

                @Override
                public void onTouchEnd() {
                    rv.getParent().requestDisallowInterceptTouchEvent(false);
                    getPopup(EmojiPagerAdapter.this).dismiss();
                    setPopup(EmojiPagerAdapter.this, null);
                }

                @Override
                public void onItemLongPress(RecyclerView.Adapter adapter, View itemView, int position) {
                    startPreview((StickerRecyclerAdapter) adapter, itemView, position);
                }

                @Override
                public void onPreviewItem(RecyclerView recyclerView, View itemView, int position) {
                    // Reuses the open popup and changes it to the sticker under itemView, anchored
                    // at that view.
                    StickerPopup current = getPopup(EmojiPagerAdapter.this);
                    current.showSticker(Objects.requireNonNull(stickerAdapter.getItem(position))).showAt(itemView);
                }

                public void startPreview(StickerRecyclerAdapter adapter, View itemView, int position) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                    StickerPopup popup = (new StickerPopup(itemView.getContext())
                            .setStyle(StyleIds.stickerPreview)).attachTo(itemView, 0, 1, 0, 0);
                    setPopup(EmojiPagerAdapter.this, popup.showSticker(Objects.requireNonNull(adapter.getItem(position))));
                }
            });
            // Long clicks go through the touch listener so that the preview starts there.
            stickerAdapter.setOnItemLongClickListener((a, v, p) -> dispatchStickerLongClick(touchListener, a, v, p));
            rv.addOnItemTouchListener(touchListener);
            rv.setAdapter(stickerAdapter);
            view = rv;
            container.addView(view);
        } else {
            // Emoji page
            emojiAdapter = new EmojiRecyclerAdapter(ResourceIds2.emojiSectionHeader, ResourceIds2.emojiSectionItem, sections);
            emojiAdapter.setOnItemClickListener((a, v, p) -> onEmojiClick(a, v, p));
            RecyclerView rv = (RecyclerView) LayoutInflater.from(container.getContext()).inflate(ResourceIds2.emojiPage, container, false);
            rv.setItemAnimator(null); // Disable item animator.
            rv.setAdapter(emojiAdapter);
            // Depends on the inflated emoji page layout already having a GridLayoutManager; the
            // span count is set again on every build.
            final GridLayoutManager glm = (GridLayoutManager) rv.getLayoutManager();
            glm.setSpanCount(emojiSpanCount);
            view = rv;
            container.addView(view);
        }
        // Only the bottom padding changes; the other sides keep the inflated values.
        if (bottomPadding > 0) {
            ViewKt.updatePadding(view, view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomPadding);
        }
        return view;
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds each page, and
     * the rebuilt pages use the new span counts.
     */
    public void reloadDimensions(Context context) {
        emojiSpanCount = DensityUtils.getInteger(context, ResourceIdsPrimary.emojiSpanCount);
        stickerSpanCount = DensityUtils.getInteger(context, ResourceIdsPrimary.stickerSpanCount);
        notifyDataSetChanged();
    }

    /**
     * Maps a page index to its analytics type and name. For example, with a GIF page, position 3
     * is sticker group 1, named by its first sticker's group, so an empty group would throw here.
     */
    public void logClick(String source, Person person, int position) {
        String itemName;
        String type;
        if (hasGif && position == 0) {
            type = itemName = "gif";
        } else if (!hasGif && position == 0) {
            type = itemName = "emoji";
        } else if (hasGif && position == 1) {
            type = itemName = "emoji";
        } else {
            List<Sticker> group = stickerGroups.get(position - (hasGif ? 2 : 1));
            type = "sticker";
            itemName = group.get(0).getGroup();
        }
        ImEvents.trackImExpressionPage(source, person, type, itemName);
    }

    public void addRecent(Context context, List<RecentEmoji> recentData, boolean animate) {
        // An empty list leaves any existing recent block in place.
        if (recentData.isEmpty()) {
            return;
        }
        final List<EmojiSection> list = new ArrayList<>();
        list.add(new EmojiSection(true, context.getString(StringRes.emojiRecent), "Recent"));
        for (RecentEmoji emoji : recentData) {
            list.add(new EmojiSection(emoji.getEmoji(), "Recent"));
        }
        if (!animate) {
            replaceRecent(list);
        } else {
            updateRecent(list);
        }
    }

    /**
     * Removes the old recent entries from sections by equality, then puts the new ones at index 0,
     * so the recent block always stays first.
     */
    public final void replaceRecent(List<EmojiSection> newRecent) {
        sections.removeAll(recentSections);
        recentSections.clear();
        recentSections.addAll(newRecent);
        sections.addAll(0, newRecent);
    }

    public static boolean dispatchStickerLongClick(StickerTouchListener touchListener, BaseQuickAdapter a, View v, int p) {
        return touchListener.handleLongClick((StickerRecyclerAdapter) a, v, p);
    }

    public interface EmojiPagerListener {
        void onStickerSelected(Sticker sticker);

        void onEmojiSelected(CharSequence emojiDelegate, String category);
    }

    /**
     * Static accessors that the anonymous touch callback uses to read and write the shared popup.
     */
    public static StickerPopup getPopup(EmojiPagerAdapter adapter) {
        return adapter.popup;
    }

    public static void setPopup(EmojiPagerAdapter adapter, StickerPopup popup) {
        adapter.popup = popup;
    }

    /**
     * Diffs two recent blocks by identity only; contents are treated as unchanged.
     */
    public static class EmojiDiffCallback extends DiffUtil.Callback {
        public final List<EmojiSection> oldList;
        public final List<EmojiSection> newList;

        public EmojiDiffCallback(List<EmojiSection> oldList, List<EmojiSection> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            EmojiSection oldItem = oldList.get(oldItemPosition);
            EmojiSection newItem = newList.get(newItemPosition);
            if (oldItem == newItem) {
                return true;
            }
            if (oldItem == null || newItem == null) {
                return false;
            }
            return (oldItem.t != null && TextUtils.equals(oldItem.t, newItem.t))
                    || (oldItem.header != null && TextUtils.equals(oldItem.header, newItem.header));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Always true, so the diff produces only inserts, removals and moves, and never change
            // updates.
            return true;
        }
    }
}
