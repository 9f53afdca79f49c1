/*
 * Lets the user pick a chat background for one person from a fixed list and saves it when Done is
 * tapped. Entry 0 is the default background from ProHelper. Kids-mode builds add three entries
 * after it, then seven more entries follow. selectedPosition starts at the entry matching the name
 * passed in the arguments, is overridden by saved state and changed by adapter clicks. That
 * position drives the adapter highlight and whether Done is enabled. Done tracks the choice, saves
 * it through MessageChatUtil and navigates back.
 */
package app.ui.wallpaper

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.BundleCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.wallpaper.ChooseWallpaperAdapter
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportChooseWallpaperBinding
import app.analytics.events.ImTracker
import app.analytics.events.ImEvents
import app.binding2.ViewBindingDelegate
import app.group2.MessageChatUtil
import app.util2.ActivityUtil
import app.util2.StoreChannel

class ChooseWallpaperSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_choose_wallpaper), BaseQuickAdapter.OnItemClickListener {

    companion object {
        const val EXTRA_CURRENT_RESOURCE_LARGE_NAME = "extra_current_resource_large_name"
        const val EXTRA_CHECKED_ADAPTER_POSITION = "extra_checked_adapter_position"

        /**
         * Both constructor arguments of each item are the same name, and the order is fixed
         * because stored positions index into this list.
         */
        private fun buildWallpapers(context: Context): List<WallpaperItem> {
            return mutableListOf<WallpaperItem>().apply {
                add(WallpaperItem(ProHelper.getInstance().getIMDefaultBackgroundName(context), ProHelper.getInstance().getIMDefaultBackgroundName(context)))
                // Kids mode shifts every entry below the default down by three positions.
                if (StoreChannel.isKidsMode()) {
                    this.addAll(arrayOf(
                        WallpaperItem("theme_background_cute_dinosaur", "theme_background_cute_dinosaur"),
                        WallpaperItem("theme_background_cute_fairy_forest", "theme_background_cute_fairy_forest"),
                        WallpaperItem("theme_background_cute_christmas", "theme_background_cute_christmas")
                    ))
                }
                this.addAll(arrayOf(
                    WallpaperItem("theme_background_personality_christmas_special", "theme_background_personality_christmas_special"),
                    WallpaperItem("theme_background_personality_christmas_rat", "theme_background_personality_christmas_rat"),
                    WallpaperItem("theme_background_personality_christmas", "theme_background_personality_christmas"),
                    WallpaperItem("theme_background_personality_rats_im", "theme_background_personality_rats_im"),
                    WallpaperItem("theme_background_personality_material", "theme_background_personality_material"),
                    WallpaperItem("theme_background_personality_sea", "theme_background_personality_sea"),
                    WallpaperItem("theme_background_personality_happiness", "theme_background_personality_happiness")
                ))
            }
        }
    }

    private val binding: FragmentSupportChooseWallpaperBinding by ViewBindingDelegate()

    /**
     * Lazy because requireContext() needs an attached fragment, and the list is first read in
     * onCreate.
     */
    private val wallpapers by lazy {
        buildWallpapers(requireContext())
    }

    /**
     * Name this screen opened with, read from the arguments; it is null when the argument is
     * missing.
     */
    private var currentResourceName: String? = null
    /**
     * Index into wallpapers; it stays 0, the default, when no entry matches the opening name.
     */
    private var selectedPosition = 0

    override fun getClassName(): String {
        return "ChooseWallpaperSupportFragment"
    }

    override fun getTrackFrom(): String {
        return "chooseWallpaper"
    }

    override fun getSupportToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        currentResourceName = requireArguments().getString(EXTRA_CURRENT_RESOURCE_LARGE_NAME)
        // The first entry whose name matches wins. For example, with kids mode off,
        // theme_background_personality_sea gives 6, and with kids mode on it gives 9.
        for (i in wallpapers.indices) {
            if (currentResourceName == wallpapers[i].largeResourceName) {
                selectedPosition = i
                break
            }
        }
        // A restored position overrides the searched one, so a pick made before recreation
        // survives.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(EXTRA_CHECKED_ADAPTER_POSITION, selectedPosition)
        }
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        binding.toolbar.inflateMenu(R.menu.done)
        val itemDone = menu.findItem(R.id.action_done)!!
        ActivityUtil.setOnMenuItemClick(this, itemDone) {
            // arg_person must be present in the arguments, or the !! throws.
            val person = BundleCompat.getParcelable(requireArguments(), "arg_person", Person::class.java)!!
            // Position 0 becomes an empty name even though its item carries the default
            // background's name.
            val checkedName = (if (selectedPosition == 0) "" else wallpapers[selectedPosition].largeResourceName)!!
            // A blank name is stored as "" and tracked as "wallpaper"
            val savedName = if (checkedName.isBlank()) "" else checkedName
            // For example, the default entry is saved as "" and tracked as "wallpaper", while the
            // sea entry is saved and tracked as theme_background_personality_sea.
            val resourceName = if (checkedName.isBlank()) {
                "wallpaper"
            } else {
                checkedName
            }
            ImEvents.trackImBackgroundResult(ImTracker.person2value(person), "wallpaper", resourceName, "ok")
            MessageChatUtil.saveMessageChat(requireContext(), person.uid, savedName)
            // The false flag keeps the chat screen itself on the stack and pops only what is above
            // it.
            if (findFragment(ChatSupportFragment::class.java) != null) {
                // 聊天主页面已存在，设置的是壁纸
                popTo(ChatSupportFragment::class.java, false)
            } else {
                // 聊天主页面不存在
                pop()
            }
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onPrepareOptionsMenuSupport(menu: Menu) {
        val itemDone = menu.findItem(R.id.action_done)
        // Done is enabled only when the selected name differs from the name this screen opened
        // with; an empty opening name counts as the default at position 0.
        val isEnabled = wallpapers[selectedPosition].largeResourceName != currentResourceName &&
            !(selectedPosition == 0 && currentResourceName.isNullOrEmpty())
        // Runs again after every invalidateOptionsMenuSupport call from onItemClick.
        ProHelper.getInstance().enableMenuItem(requireContext(), itemDone, isEnabled)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_CURRENT_RESOURCE_LARGE_NAME, currentResourceName)
        // onCreate reads this position back, so the user's pick survives recreation.
        outState.putInt(EXTRA_CHECKED_ADAPTER_POSITION, selectedPosition)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // The adapter gets the current position so the highlight matches the restored selection.
        val adapter = ChooseWallpaperAdapter(wallpapers, selectedPosition)
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(binding.recyclerView)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A repeated tap on the selected item is ignored, which skips a redundant adapter update
        // and menu refresh.
        if (selectedPosition == position) {
            return
        }
        selectedPosition = position

        // The listener is attached only to a ChooseWallpaperAdapter in onViewCreatedSupport, so
        // this cast holds.
        val chooseWallpaperAdapter = adapter as ChooseWallpaperAdapter
        chooseWallpaperAdapter.setSelectedPosition(selectedPosition)

        // Rebuilds the menu so onPrepareOptionsMenuSupport recomputes whether Done is enabled.
        invalidateOptionsMenuSupport()
    }

}
