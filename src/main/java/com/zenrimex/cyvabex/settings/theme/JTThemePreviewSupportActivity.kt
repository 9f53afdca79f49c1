/*
 * Hosts the theme preview screen as a single root fragment inside a frame layout. It starts from
 * an intent carrying a theme type and theme id, hands every intent extra to the fragment as its
 * arguments, and closes itself instead of leaving an empty frame when the back stack reaches the
 * root.
 */
package com.zenrimex.cyvabex.settings.theme

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.cyvabex.R
import app.databinding.InsetsFrameBinding

class JTThemePreviewSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {

    override fun getClassName(): String = "JTFamilyJoinFamilySupportActivity"
    override fun getTrackFrom(): String = "themePreview"

    override fun onCreateSupport(savedInstanceState: Bundle?) {
        super.onCreateSupport(savedInstanceState)
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is loaded only when none exists yet.
        if (findFragment(ThemePreviewSupportFragment::class.java) == null) {
            loadRootFragment(
                R.id.frame,
                ThemePreviewSupportFragment.newInstance(
                    intent.getIntExtra("arg_theme_type", -1),
                    intent.getIntExtra("arg_theme_id", -1)
                ).apply { arguments = intent.extras }
            )
        }
    }

    override fun getLayoutId() = R.layout.insets_frame

    override fun getToolbarTitle() = ""

    override fun onBackPressed() {
        // Pops only while more than the root entry remains, so the root fragment is never popped
        // off and the activity finishes instead.
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    companion object {
        fun start(context: Context, themeType: Int, themeId: Int) {
            context.startActivity(Intent(context, JTThemePreviewSupportActivity::class.java)
                .putExtra("arg_theme_type", themeType)
                .putExtra("arg_theme_id", themeId))
        }
    }
}
