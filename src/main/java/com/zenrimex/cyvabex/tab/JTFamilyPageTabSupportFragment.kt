package com.zenrimex.cyvabex.tab

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.zenrimex.cyvabex.base.TabSupportFragment
import me.yokeyword.fragmentation.ISupportFragment

/**
 * A family mode tab that shows one page of the app (live location, moments) as its content.
 */
abstract class JTFamilyPageTabSupportFragment : TabSupportFragment<Any>() {

    abstract fun createPage(): ISupportFragment

    override fun getSupportToolbar(): Toolbar? = null

    override fun getAdShowEventType() = 0

    override fun getAdBackEventType() = 0

    override fun getAdCloseEventType() = 0

    override fun getAdReplacedEventType() = 0

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // The page fills this tab's root, which holds nothing else.
        if (view.id == View.NO_ID) view.id = View.generateViewId()
        if (savedInstanceState == null) {
            loadRootFragment(view.id, createPage())
        }
    }
}
