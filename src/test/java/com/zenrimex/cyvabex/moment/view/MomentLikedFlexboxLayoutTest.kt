package com.zenrimex.cyvabex.moment.view

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import app.media3.MomentUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MomentLikedFlexboxLayoutTest {

    @Test
    fun totalCountIsDrawnWhenNotAllLikesFit() {
        val context = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(context)
        val likes = MomentLikedFlexboxLayout(context)
        parent.addView(likes, FrameLayout.LayoutParams(10, 50))
        parent.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 10, 50)
        // A 10px row fits no avatar, so only the count of the three likes is shown.
        likes.setMomentLikes(List(3) { MomentUser() })

        val drawn = mutableListOf<String>()
        parent.draw(object : Canvas(Bitmap.createBitmap(10, 50, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn.add(text)
            }
        })

        assertEquals(listOf("3"), drawn)
    }
}
