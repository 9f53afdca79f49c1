package com.zenrimex.cyvabex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;

import com.zenrimex.cyvabex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The start, back and fold hooks that the app's activities build on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity<ViewDataBinding> {
        static boolean admit = true;
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean onPreCreate(@Nullable Bundle savedState) {
            calls.add("preCreate");
            return admit;
        }

        @Override
        public void onCreateContent(@Nullable Bundle savedState) {
            calls.add("content:" + ((ViewGroup) findViewById(android.R.id.content)).getChildCount());
        }

        @Override
        public void onFoldChanged(boolean halfOpened, int offset, int orientation) {
            calls.add("fold:" + halfOpened + "," + offset + "," + orientation);
        }

        @Override
        public int getLayoutId() {
            return R.layout.base_content;
        }

        @Override
        public String getTrackFrom() {
            return "screen";
        }
    }

    private static Screen start(Intent intent) {
        return Robolectric.buildActivity(Screen.class, intent).setup().get();
    }

    @Test
    public void theContentComesAfterTheEntryCheckWhichCanStopItAndUpGoesBack() {
        Screen.admit = false;
        Screen stopped = start(null);
        assertEquals(Collections.singletonList("preCreate"), stopped.calls);
        assertEquals(0, ((ViewGroup) stopped.findViewById(android.R.id.content)).getChildCount());

        Screen.admit = true;
        Screen screen = start(null);
        assertEquals(List.of("preCreate", "content:1"), screen.calls);
        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(screen.onOptionsItemSelected(up));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTrackPathGrowsByEachScreenAndGoesWithItsStartsAndResults() {
        Screen screen = start(new Intent().putExtra("arg_from_path", "home.chat"));
        assertEquals("home.chat.screen", screen.getTrackFromPath());

        screen.startActivity(new Intent(screen, Activity.class));
        assertEquals("home.chat.screen", shadowOf(screen).getNextStartedActivity().getStringExtra("arg_from_path"));

        screen.setResultWithTrack(Activity.RESULT_OK, new Intent());
        assertEquals("home.chat.screen", shadowOf(screen).getResultIntent().getStringExtra("arg_from_path"));

        assertEquals("screen", start(null).getTrackFromPath());
    }

    private static FoldingFeature fold(Rect bounds, FoldingFeature.State state) {
        return new FoldingFeature() {
            @NotNull
            @Override
            public Rect getBounds() {
                return bounds;
            }

            @Override
            public boolean isSeparating() {
                return true;
            }

            @NotNull
            @Override
            public OcclusionType getOcclusionType() {
                return OcclusionType.NONE;
            }

            @NotNull
            @Override
            public Orientation getOrientation() {
                return bounds.top > 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL;
            }

            @NotNull
            @Override
            public State getState() {
                return state;
            }
        };
    }

    @Test
    public void aFoldIsReportedByItsOffsetFromTheTopOrElseFromTheLeft() {
        Screen screen = start(null);
        screen.calls.clear();
        screen.accept(new WindowLayoutInfo(List.of(fold(new Rect(0, 1200, 1080, 1200), FoldingFeature.State.HALF_OPENED))));
        screen.accept(new WindowLayoutInfo(List.of(fold(new Rect(900, 0, 900, 2000), FoldingFeature.State.FLAT))));
        screen.accept(new WindowLayoutInfo(Collections.emptyList()));
        assertEquals(List.of("fold:true,1200,1", "fold:false,900,2", "fold:false,900,2"), screen.calls);
    }
}
