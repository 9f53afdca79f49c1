package com.zenrimex.cyvabex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import app.lifecycle.LifecycleEvent;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.subjects.PublishSubject;
import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/** The hooks that the app's fragment screens build on, in a host as the support activities hold them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentTest {

    private Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class Page extends BaseFragment {
        static final int CHILD_CONTAINER = 0x7f0a7f02;
        final List<String> calls = new ArrayList<>();
        final PublishSubject<Integer> viewStream = PublishSubject.create();
        TestObserver<Integer> boundToView;
        Toolbar toolbar;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            root.setId(CHILD_CONTAINER);
            toolbar = new Toolbar(inflater.getContext());
            toolbar.setNavigationIcon(new ColorDrawable());
            root.addView(toolbar);
            return root;
        }

        @Override
        public void onViewCreatedSupport(View view, Bundle savedInstanceState) {
            calls.add("view");
            boundToView = viewStream.compose(this.<Integer>bindToLifecycle()).test();
        }

        @Override
        public void onCreateOptionsMenuSupport(Menu menu) {
            super.onCreateOptionsMenuSupport(menu);
            menu.add("search");
            calls.add("createMenu");
        }

        @Override
        public void onPrepareOptionsMenuSupport(Menu menu) {
            calls.add("prepareMenu:" + menu.size());
        }

        @Override
        public void onHomeUpPressedSupport() {
            calls.add("up");
        }

        @Override
        public Toolbar getSupportToolbar() {
            return toolbar;
        }

        @Override
        public String getClassName() {
            return "Page";
        }

        @Override
        public boolean getSupportHideSoftInput() {
            return false;
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public String getTrackFrom() {
            return "page";
        }

        void clickUp() {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
        }
    }

    public static class Other extends Page {
    }

    private Page load(Page page) {
        host.delegate.loadRootFragment(Host.CONTAINER, page);
        idle();
        return page;
    }

    @Test
    public void theToolbarMenuIsBuiltAfterTheViewAndUpIsTakenOncePerSecond() {
        Page page = load(new Page());
        assertEquals(Arrays.asList("view", "createMenu", "prepareMenu:1"), page.calls);

        page.clickUp();
        page.clickUp();
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        page.clickUp();
        assertEquals(1, page.calls.stream().filter("up"::equals).count());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        page.clickUp();
        assertEquals(2, page.calls.stream().filter("up"::equals).count());
    }

    @Test
    public void aStreamBoundWithTheViewEndsWithTheViewAndAnItemWaitsForTheAskedEvent() {
        Page root = load(new Page());
        Page top = new Other();
        root.start(top);
        idle();

        top.viewStream.onNext(1);
        TestObserver<String> waiting = io.reactivex.rxjava3.core.Observable.just("shown")
                .compose(top.<String>waitForLifecycle(LifecycleEvent.DESTROY_VIEW)).test();
        waiting.assertNoValues();
        top.pop();
        idle();

        top.boundToView.assertValue(1).assertComplete();
        assertFalse(top.viewStream.hasObservers());
        waiting.assertValue("shown");
        assertTrue(root.boundToView.hasSubscription() && !root.boundToView.isDisposed());
    }

    @Test
    public void aScreenStartedOnTopOfOneOfItsKindIsPushedOverIt() {
        Page root = load(new Page());
        Page first = new Other();
        root.start(first);
        idle();
        Page second = new Other();
        first.start(second);
        idle();

        assertTrue(second.isAdded());
        assertTrue(first.isAdded());
        second.pop();
        idle();
        assertTrue(first.isAdded() && !second.isAdded());
    }

    @Test
    public void theTrackPathGoesFromTheScreenIntoTheActivitiesItStarts() {
        Page page = new Page();
        Bundle args = new Bundle();
        args.putString("arg_from_path", "home");
        page.setArguments(args);
        load(page);
        assertEquals("home.page", page.getTrackFromPath());

        Intent intent = new Intent(host, Activity.class);
        page.startActivity(intent);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("home.page", started.getStringExtra("arg_from_path"));
    }

    public static class Host extends FragmentActivity implements ISupportActivity {
        static final int CONTAINER = 0x7f0a7f01;
        final SupportActivityDelegate delegate = new SupportActivityDelegate(this);

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            delegate.onCreateSupport(savedInstanceState);
        }

        @Override
        public SupportActivityDelegate getSupportDelegate() {
            return delegate;
        }

        @Override
        public FragmentAnimator getFragmentAnimator() {
            return delegate.getFragmentAnimator();
        }

        @Override
        public FragmentAnimator onCreateFragmentAnimator() {
            return delegate.onCreateFragmentAnimator();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onBackPressed() {
            delegate.onBackPressed();
        }

        @Override
        public void onBackPressedSupport() {
            delegate.onBackPressedSupport();
        }
    }
}
