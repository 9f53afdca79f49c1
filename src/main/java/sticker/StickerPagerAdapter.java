/*
 * Builds the sticker picker's top-level pages from the StickerTabs loaded by StickerUtils. The tab
 * titled "Recent" shows recently used stickers read from the main Realm, the tab titled "Emoji"
 * hosts a nested ViewPager of EmojiPagerAdapter, and every other tab shows its own StickerItem
 * grid. Clicks on all three page kinds become a StickerItem delivered to one
 * OnStickerSelectedListener. setCurrentPage and the emoji page share currentItem and viewPager: a
 * page chosen before the emoji page exists is applied when that page is instantiated, and later
 * calls move the nested pager directly.
 */
package sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerListRecyclerAdapter;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerRecentRecyclerAdapter;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerUtils;

import app.group2.RecentDoodleSticker;
import app.group2.RecentDoodleStore;
import app.message.MainRealmHolder;
import app.res.IntegerIds;
import app.res.ResourceIds2;
import app.res.ViewIds;

import java.util.List;
import java.util.Objects;

public class StickerPagerAdapter extends PagerAdapter{

    public interface OnStickerSelectedListener {
        void onStickerSelected(StickerItem sticker);
    }

    public interface PageSelectedListener {
        void onPageSelected(int pos);
    }

    public final List<StickerTab> tabs;
    /**
     * These are detached copies of the recent stickers, taken once at construction, so the Recent
     * grid does not show stickers used after that.
     */
    public final List<RecentDoodleSticker> recentStickers;
    public final OnStickerSelectedListener listener;
    /**
     * This is the page index for the nested emoji pager, not for this adapter's own pages.
     */
    public int currentItem;
    /**
     * It is set only when the Emoji page is instantiated and is null until then.
     */
    public ViewPager viewPager;
    /**
     * This is notified with the nested emoji pager's position each time its page changes.
     */
    public PageSelectedListener emojiAdapter;

    public StickerPagerAdapter(Context context, OnStickerSelectedListener listener) {
        tabs = StickerUtils.loadStickers(context);
        recentStickers = MainRealmHolder.obtainMainRealm().copyFromRealm(RecentDoodleStore.queryRecentStickers());
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    public void setCurrentPage(int position) {
        currentItem = position;
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }


    public void setEmojiAdapter(PageSelectedListener emojiAdapter) {
        this.emojiAdapter = emojiAdapter;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view;
        final StickerTab tab = tabs.get(position);
        // The page kind is chosen by an exact, case-sensitive title match; any other title,
        // including null, falls through to the plain sticker grid.
        final boolean isRecent = "Recent".equals(tab.getTitle());
        final boolean isEmoji = "Emoji".equals(tab.getTitle());
        if (isRecent) {
            view = LayoutInflater.from(container.getContext()).inflate(ResourceIds2.stickerListLayout, container, false);
            RecyclerView rv = view.findViewById(ViewIds.stickerRecyclerView);
            // The inflated layout must give the RecyclerView a GridLayoutManager, or this cast
            // throws.
            GridLayoutManager glm = (GridLayoutManager) rv.getLayoutManager();
            glm.setSpanCount(container.getContext().getResources().getInteger(IntegerIds.recentStickerSpanCount));
            BaseQuickAdapter adapter = new StickerRecentRecyclerAdapter(recentStickers);
            adapter.setOnItemClickListener(this::onRecentClicked);
            // This view is shown when there are no recent stickers.
            adapter.setEmptyView(View.inflate(container.getContext(), ResourceIds2.stickerEmptyLayout, null));
            adapter.bindToRecyclerView(rv);
        } else if (isEmoji) {
            view = LayoutInflater.from(container.getContext()).inflate(ResourceIds2.emojiPagerLayout, container, false);
            // The pager is kept so setCurrentPage can move it after the page has been created.
            viewPager = ((ViewPager) view.findViewById(ViewIds.emojiViewPager));
            EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(this::onEmojiSelected);
            viewPager.setAdapter(emojiPagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
                @Override
                public void onPageSelected(int position) {
                    if (emojiAdapter != null) {
                        emojiAdapter.onPageSelected(position);
                    }
                }
            });
            // This restores any page chosen through setCurrentPage before this view existed.
            viewPager.setCurrentItem(currentItem);
        } else {
            view = LayoutInflater.from(container.getContext()).inflate(ResourceIds2.stickerListLayout, container, false);
            RecyclerView rv = view.findViewById(ViewIds.stickerRecyclerView);
            GridLayoutManager glm = (GridLayoutManager) rv.getLayoutManager();
            glm.setSpanCount(container.getContext().getResources().getInteger(IntegerIds.stickerSpanCount));
            BaseQuickAdapter adapter = new StickerListRecyclerAdapter(tab.getItems());
            adapter.setOnItemClickListener(this::onStickerClicked);
            adapter.bindToRecyclerView(rv);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    private void onStickerClicked(BaseQuickAdapter adapter, View view, int position) {
        if (listener != null) {
            listener.onStickerSelected((StickerItem) adapter.getItem(position));
        }
    }

    private void onRecentClicked(BaseQuickAdapter adapter, View view, int position) {
        if (listener != null) {
            RecentDoodleSticker recentSticker = (RecentDoodleSticker) adapter.getItem(position);
            // A StickerItem is rebuilt from the stored entry: the category becomes the id, the
            // emoji the label, the sticker name the content, the sticker resource id the position,
            // and the category's premium status the selected flag. requireNonNull throws a
            // NullPointerException if the adapter has no item at that position.
            StickerItem item = new StickerItem(Objects.requireNonNull(recentSticker).getCategory());
            item.setLabel(recentSticker.getEmoji());
            item.setContent(recentSticker.getStickerName());
            item.setPosition(recentSticker.getStickerResId(view.getContext()));
            item.setSelected(StickerUtils.isStickerPremium(view.getContext(), recentSticker.getCategory()));
            listener.onStickerSelected(item);
        }
    }

    private void onEmojiSelected(CharSequence emoji) {
        if (listener != null) {
            // An emoji pick is reported with the id "Emoji" and the emoji text as its label, while
            // content stays null and position stays 0.
            StickerItem item = new StickerItem("Emoji");
            item.setLabel(String.valueOf(emoji));
            listener.onStickerSelected(item);
        }
    }



}
