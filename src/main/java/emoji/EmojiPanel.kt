package emoji

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import app.gif.GifData
import app.gif.GiphyRequests
import app.group2.RecentEmojiHelper
import app.message.MainRealmHolder
import app.state.CounterState
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.emoji.EmojiData
import com.zenrimex.cyvabex.emoji.EmojiIndicatorAdapter
import com.zenrimex.cyvabex.emoji.EmojiPagerAdapter
import com.zenrimex.cyvabex.im.gif.ImGifAdapter
import io.reactivex.rxjava3.disposables.Disposable
import sticker.StickerItem
import sticker.catalog.Sticker
import sticker.catalog.StickerLoader

/**
 * The chat's expression panel under the input field: the pages of [EmojiPagerAdapter] (GIFs, emoji,
 * one page per sticker group) with a tab per page. An emoji goes into [input] at the cursor; a
 * sticker goes to the [EmojiPagerListener] and a GIF, from the trending list or a search
 * ([GiphyRequests]), to the [EmojiGridListener], which send them. It starts hidden; the chat shows
 * and hides it through its InputPanelController.
 */
class EmojiPanel(
    context: Context,
    private val input: EditText,
    private val pagerListener: EmojiPagerListener,
    private val gridListener: EmojiGridListener
) : LinearLayout(context) {

    /** Told of a picked sticker. */
    interface EmojiPagerListener {
        fun onStickerSelected(sticker: StickerItem)
    }

    /** Told of a picked GIF. */
    interface EmojiGridListener {
        fun onGifSelected(gifData: GifData)
    }

    private val pager: ViewPager
    private val gifPage: View
    private val gifSearch: EditText
    private val gifAdapter = ImGifAdapter(context)
    private val tabs: EmojiIndicatorAdapter
    private var gifLoad: Disposable? = null

    init {
        orientation = VERTICAL
        visibility = GONE
        LayoutInflater.from(context).inflate(R.layout.view_emoji_panel, this, true)
        pager = findViewById(R.id.emojiViewPager)
        gifPage = findViewById(R.id.gifPage)
        gifSearch = findViewById(R.id.gifSearch)

        @Suppress("UNCHECKED_CAST")
        val stickerGroups = (StickerLoader.parseStickers(context) ?: emptyList<List<Sticker>>()) as List<List<Sticker>>
        val recent = RecentEmojiHelper.queryRecentEmojisWithLimit(MainRealmHolder.obtainMainRealm(), "im", 8)
        val pages = EmojiPagerAdapter(context, true, recent, EmojiData.getCategories(), stickerGroups, 0,
            object : EmojiPagerAdapter.EmojiPagerListener {
                override fun onEmojiSelected(emojiDelegate: CharSequence, category: String) = insertEmoji(emojiDelegate)
                override fun onStickerSelected(sticker: Sticker) = pagerListener.onStickerSelected(toStickerItem(sticker))
            })
        pager.adapter = pages

        // One tab per page, in the pager's order: GIF, emoji, then the sticker groups.
        val tabItems = mutableListOf(
            CounterState(R.drawable.ic_expression_gif, false, false, R.string.gif),
            CounterState(R.drawable.ic_emoji_smileys_people, true, false, R.string.chat_action_expression))
        for (i in stickerGroups.indices) {
            tabItems.add(CounterState(StickerLoader.groupIds[i] as Int, false, false, R.string.stickersTitle))
        }
        tabs = EmojiIndicatorAdapter(tabItems)
        tabs.selectedPosition = 1
        tabs.setOnItemClickListener { _, _, position -> pager.currentItem = position }
        tabs.bindToRecyclerView(findViewById(R.id.emojiTabList))

        val gifList = findViewById<RecyclerView>(R.id.gifList)
        gifList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        gifAdapter.setOnItemClickListener { _, _, position -> gridListener.onGifSelected(gifAdapter.getItem(position)!!) }
        gifList.adapter = gifAdapter
        gifSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) loadGifs()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position)
        })
        pager.currentItem = 1
    }

    /** Page 0 is the GIF slot, which the pager leaves empty: the GIF list shows over it. */
    private fun showPage(position: Int) {
        tabs.setSelectedPosition(position)
        gifPage.visibility = if (position == 0) VISIBLE else GONE
        if (position == 0 && gifAdapter.data.isEmpty()) {
            loadGifs()
        }
    }

    /** The first page of the search in the field, or of the trending GIFs when it is empty. */
    private fun loadGifs() {
        gifLoad?.dispose()
        gifAdapter.clear()
        val query = gifSearch.text.toString().trim()
        val request = if (query.isEmpty()) GiphyRequests.getTrendingGifs(0) else GiphyRequests.searchGifs(query, 0)
        @Suppress("UNCHECKED_CAST")
        gifLoad = request.subscribe({ gifs -> gifAdapter.addData(gifs as List<GifData>) }, { })
    }

    /** As the moment keyboard does: the emoji goes in at the cursor, which moves past it. */
    private fun insertEmoji(emoji: CharSequence) {
        val cursorPosition = input.selectionStart.coerceAtLeast(0)
        input.text.insert(cursorPosition, emoji)
        input.setSelection((cursorPosition + emoji.length).coerceAtMost(input.length()))
        RecentEmojiHelper.addRecentEmoji("im", emoji)
    }

    /** The chat's sticker: its file name as id, its text as content; a sticker that needs premium is a VIP one. */
    private fun toStickerItem(sticker: Sticker): StickerItem {
        val item = StickerItem(sticker.fileName)
        item.content = sticker.text
        item.label = if (sticker.isNeedPremium) "vip" else null
        return item
    }

    override fun onDetachedFromWindow() {
        gifLoad?.dispose()
        super.onDetachedFromWindow()
    }
}
