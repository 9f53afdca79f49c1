/*
 * Checks getDisplayMessage on ROFriendRequestInfo. A request's own message comes back unchanged,
 * while null, empty or whitespace-only text gives the friend_request_default_message string from
 * the application's resources.
 */
package app.group2

import android.app.Application
import app.res.StringIds
import com.zenrimex.cyvabex.db.ROFriendRequestInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The text that the new-friends list and the request card show for a friend request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FriendRequestMessageTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun request(message: String?) = ROFriendRequestInfo().apply { this.message = message }

    @Test
    fun theSendersOwnTextIsShown() {
        // Text with punctuation and an apostrophe is returned exactly as written.
        assertEquals("Hi, it's Ann", request("Hi, it's Ann").getDisplayMessage(context))
    }

    @Test
    fun aRequestWithoutTextShowsTheDefaultText() {
        val default = context.getString(StringIds.friend_request_default_message)
        assertEquals(default, request(null).getDisplayMessage(context))
        assertEquals(default, request("").getDisplayMessage(context))
        // Spaces plus a newline count as blank, the same as null or "".
        assertEquals(default, request("  \n").getDisplayMessage(context))
    }
}
