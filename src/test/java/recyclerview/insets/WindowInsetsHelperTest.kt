/*
 * Checks that the sides chosen by applyPadding's flags get the system bar insets added to the
 * view's padding from when the helper was applied, and that a true last argument consumes the
 * insets.
 */
package recyclerview.insets

import android.app.Application
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WindowInsetsHelperTest {

    private fun bars(top: Int, bottom: Int) = WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, top, 0, bottom)).build()

    @Test
    fun chosenSidesGetTheBarsAddedToTheirOwnPaddingOnEveryDispatchWithoutAddingUp() {
        val view = View(RuntimeEnvironment.getApplication())
        view.setPadding(4, 5, 6, 7)
        // From a top padding of 5, the second dispatch gives 5 + 60 = 65, not 5 + 50 + 60 = 115;
        // the bottom is not chosen, so it stays 7.
        WindowInsetsHelper.applyPadding(view, true, true, true, false)

        ViewCompat.dispatchApplyWindowInsets(view, bars(50, 30))
        ViewCompat.dispatchApplyWindowInsets(view, bars(60, 30))

        assertEquals(listOf(4, 65, 6, 7), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
    }

    @Test
    fun consumingStopsTheInsetsAtTheView() {
        val view = View(RuntimeEnvironment.getApplication())
        WindowInsetsHelper.applyPadding(view, false, false, false, true, true)
        // With no starting padding, the bottom becomes 0 + 30, and the returned insets come back
        // consumed.
        val result = ViewCompat.dispatchApplyWindowInsets(view, bars(50, 30))
        assertEquals(30, view.paddingBottom)
        assertEquals(true, result.isConsumed)
    }
}
