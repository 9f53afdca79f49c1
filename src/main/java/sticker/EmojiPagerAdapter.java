/*
 * Supplies one ViewPager page per emoji category taken from EmojiData at construction. Each page
 * is a RecyclerView inflated from the sticker list layout and filled by
 * DoodleEmojiListRecyclerAdapter. A tap goes from the grid adapter's item click into
 * onItemClicked, which casts the item to a CharSequence and forwards it. The page view itself is
 * the key object returned by instantiateItem, which is why isViewFromObject compares by identity
 * and destroyItem casts it back to a View.
 */
package sticker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.doodle.stickerlist.DoodleEmojiListRecyclerAdapter;
import com.zenrimex.cyvabex.emoji.EmojiData;

import java.util.List;

import app.res.ResourceIds2;

/**
 * Pages of emoji grids; a tapped emoji is passed to the listener.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    public interface EmojiListener {
        void onEmojiSelected(CharSequence emoji);
    }


    /**
     * Page structure for emoji icons and categories
     */
    public final List<EmojiData.EmojiCategory> emojiPages;
    public final EmojiListener listener;

    public EmojiPagerAdapter(EmojiListener listener) {
        // The category list is read once here, and getCount and instantiateItem both index into
        // this same list.
        emojiPages = EmojiData.getCategories();
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return emojiPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmojiData.EmojiCategory emojiPage = emojiPages.get(position);
        RecyclerView gridView = (RecyclerView) LayoutInflater.from(container.getContext()).inflate(ResourceIds2.stickerListLayout, container, false);
        BaseQuickAdapter adapter = new DoodleEmojiListRecyclerAdapter(emojiPage.getEmojis());
        adapter.setOnItemClickListener(this::onItemClicked);
        adapter.bindToRecyclerView(gridView);
        container.addView(gridView);
        return gridView;
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        // With a null listener, taps are ignored.
        if (listener != null) {
            CharSequence emoji = (CharSequence) adapter.getItem(position);
            listener.onEmojiSelected(emoji);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
