package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zenrimex.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Layouts hold the views that the code finds in them, by id or by id name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LookedUpViewsTest {

    /** A player on JTGSYVideoView's default layout: the player finds its views by their id names. */
    static class Player extends StandardGSYVideoPlayer {
        Player(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return ResourceIds2.resourceIdZ3;
        }

        void assertViewsFound() {
            for (Object view : new Object[]{mStartButton, mTopContainer, mTitleTextView, mBottomContainer, mProgressBar,
                    mCurrentTimeTextView, mTotalTimeTextView, mLoadingProgressBar, mBottomProgressBar, mLockScreen}) {
                assertNotNull(view);
            }
            assertEquals(R.id.surface_container, mTextureViewContainer.getId());
            // JTGSYVideoView's gesture detector takes the touches of the view with id thumb.
            assertEquals(ViewIds.thumb, mThumbImageViewLayout.getId());
        }
    }

    @Test
    public void videoPlayerFindsItsViewsInTheVideoViewLayout() {
        Player p = new Player(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        p.assertViewsFound();
        for (int id : new int[]{ViewIds.H7, ViewIds.y8, ViewIds.D7, ViewIds.t5}) {
            assertNotNull(p.findViewById(id));
        }
    }

    /** BaseNavActivity reads its NavController from the fragment with id nav_host_fragment. */
    @Test
    public void navLayoutHostsTheNavHostFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.nav);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                instanceof NavHostFragment);
    }
}
