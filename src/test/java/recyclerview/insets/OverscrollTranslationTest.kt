/*
 * Checks OverscrollTranslation on a RecyclerView laid out at 400 by 1000. Pulling at the top or
 * bottom slides the whole list towards the finger, releasing springs it back, and side edges keep
 * the plain EdgeEffect.
 */
package recyclerview.insets

import android.app.Application
import android.view.View
import android.widget.EdgeEffect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OverscrollTranslationTest {

    private fun list(): RecyclerView = RecyclerView(RuntimeEnvironment.getApplication()).apply {
        layoutManager = LinearLayoutManager(context)
        // The 1000 px height scales a pull: 0.1 of it is 100 px, and a fifth of that is the 20 px
        // expected.
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 1000)
        OverscrollTranslation.applyVerticalTranslation(this)
    }

    // The list asks its factory for an edge effect when a drag passes an edge; the call is protected.
    private fun RecyclerView.edge(direction: Int): EdgeEffect {
        // The method is looked up on the base class, but invoking it on the installed factory
        // still runs that factory's override.
        val create = RecyclerView.EdgeEffectFactory::class.java
            .getDeclaredMethod("createEdgeEffect", RecyclerView::class.java, Int::class.javaPrimitiveType)
        create.isAccessible = true
        return create.invoke(edgeEffectFactory, this, direction) as EdgeEffect
    }

    @Test
    fun pullsMoveTheListTowardsTheFingerByAFifthAndReleaseSpringsBack() {
        val top = list()
        val topEdge = top.edge(RecyclerView.EdgeEffectFactory.DIRECTION_TOP)
        topEdge.onPull(0.1f)
        assertEquals(20f, top.translationY, 0.01f)

        val bottom = list()
        // The bottom edge moves the list the other way, so the same pull gives -20.
        bottom.edge(RecyclerView.EdgeEffectFactory.DIRECTION_BOTTOM).onPull(0.1f, 0.5f)
        assertEquals(-20f, bottom.translationY, 0.01f)

        topEdge.onRelease()
        // idleFor moves the main looper's clock on by a second, so the spring-back animation can
        // finish before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(0f, top.translationY, 0.01f)
    }

    @Test
    fun sideEdgesKeepThePlatformGlow() {
        val view = list()
        val side = view.edge(RecyclerView.EdgeEffectFactory.DIRECTION_LEFT)
        side.onPull(0.1f)
        assertEquals(0f, view.translationY, 0.01f)
        // This is an exact class match, so a subclass coming from the factory would fail it.
        assertTrue(side.javaClass == EdgeEffect::class.java)
    }
}
