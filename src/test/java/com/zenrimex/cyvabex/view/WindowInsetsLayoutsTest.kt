package com.zenrimex.cyvabex.view

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import recyclerview.insets.WindowInsetsHelper

/**
 * The splash and full-screen layouts hand the system bars to each of their children: a child
 * that takes the bars (a toolbar padding itself) does not hide them from its siblings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WindowInsetsLayoutsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun everyChildGetsTheBarsEvenAfterASiblingConsumedThem() {
        val bars = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 48, 0, 24)).build()
        for (layout in listOf<ViewGroup>(JTWindowInsetsFrameLayout(context), JTWindowInsetsConstraintLayout(context),
                JTWindowInsetsRelativeLayout(context))) {
            val top = View(context).also { WindowInsetsHelper.applyPadding(it, false, true, false, false, true) }
            val bottom = View(context).also { WindowInsetsHelper.applyPadding(it, false, false, false, true, true) }
            layout.addView(top)
            layout.addView(bottom)

            val result = ViewCompat.dispatchApplyWindowInsets(layout, bars)

            assertEquals(listOf(48, 24), listOf(top.paddingTop, bottom.paddingBottom))
            assertEquals(Insets.of(0, 48, 0, 24), result.getInsets(WindowInsetsCompat.Type.systemBars()))
        }
    }
}
