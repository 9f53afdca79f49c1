/*
 * Drives the Fragmentation library's delegates through a small host activity and page fragments
 * under Robolectric. The tests check start, pop, back handling, results, singleTask reuse, popTo
 * and nested child stacks. Host passes back presses to its SupportActivityDelegate. Page passes
 * its lifecycle callbacks to its own SupportFragmentDelegate and records lazy inits, fragment
 * results and new bundles in fields the tests read. Navigation work is posted to the main looper,
 * so the tests call idle() after each step before asserting. Other is an empty subclass of Page,
 * which lets lookups by class (SINGLETASK, popTo) tell the pages apart.
 */
package com.zenrimex.cyvabex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ExtraTransaction;
import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Navigation between support fragments as the app's bases drive it: the host hands its back
 * press to the delegate the way BaseSupportActivity does, and each page hands its calls to its
 * delegate the way BaseLayoutFragment2 does (its back press pops it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportFragmentStackTest {

    /**
     * A fresh activity per test, so no back stack carries over between tests.
     */
    private Host host;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so Host.onCreate has built the container and
        // called onCreateSupport before any fragment loads.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Runs the tasks waiting on the main looper, where the posted fragment transactions and
     * visibility updates are carried out.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startPushesAboveTheRootAndBackPopsIt() {
        Page root = new Page();
        // The root fragment counts as one back-stack entry, which is why starting one page above
        // it gives a count of 2.
        host.delegate.loadRootFragment(Host.CONTAINER, root);
        idle();
        assertTrue(root.isSupportVisible());
        // onLazyInitView runs the first time the root becomes visible.
        assertEquals(1, root.lazyInits);

        Other detail = new Other();
        // The one-argument start uses SINGLETOP. The detail is added above the root, and the root
        // is hidden instead of removed.
        root.start(detail);
        idle();
        assertEquals(2, host.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(root.isHidden());
        assertFalse(root.isSupportVisible());
        assertTrue(detail.isSupportVisible());
        assertSame(detail, SupportHelper.getTopFragment(host.getSupportFragmentManager()));
        assertSame(root, SupportHelper.getPreFragment(detail));

        // Back goes from Host to its delegate, then to the top fragment's onBackPressedSupport,
        // which pops the detail.
        host.onBackPressed();
        idle();
        assertFalse(detail.isAdded());
        assertTrue(root.isSupportVisible());
        // The root is shown again without another lazy init, because its view was kept while it
        // was hidden.
        assertEquals("lazy init only once", 1, root.lazyInits);
        assertFalse(host.isFinishing());

        // The root consumes back without popping itself, so it stays.
        host.onBackPressed();
        idle();
        assertTrue(root.isAdded());
        assertFalse(host.isFinishing());
    }

    @Test
    public void backThatNoFragmentConsumesFinishesTheActivityAtTheLastEntry() {
        Page root = new Page();
        root.consumeBack = false;
        host.delegate.loadRootFragment(Host.CONTAINER, root);
        idle();
        Other detail = new Other();
        detail.consumeBack = false;
        root.start(detail);
        idle();

        host.onBackPressed();
        idle();
        assertFalse(detail.isAdded());
        assertFalse(host.isFinishing());

        host.onBackPressed();
        idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void startForResultDeliversTheResultOfThePoppedFragmentToItsStarter() {
        Page root = new Page();
        host.delegate.loadRootFragment(Host.CONTAINER, root);
        idle();

        Other picker = new Other();
        // Request code 7 comes back with the result when the picker is popped.
        root.delegate.startForResult(picker, 7);
        idle();
        Bundle data = new Bundle();
        data.putString("picked", "a");
        // The result is set on the picker before it pops; the delegate delivers it to the
        // starter's onFragmentResult.
        picker.delegate.setFragmentResult(Activity.RESULT_OK, data);
        picker.pop();
        idle();

        assertEquals(1, root.results.size());
        assertEquals(7, root.results.get(0).requestCode);
        assertEquals(Activity.RESULT_OK, root.results.get(0).resultCode);
        assertEquals("a", root.results.get(0).data.getString("picked"));

        // Left with back and no result, the starter hears RESULT_CANCELED.
        root.delegate.startForResult(new Other(), 8);
        idle();
        host.onBackPressed();
        idle();
        assertEquals(2, root.results.size());
        assertEquals(8, root.results.get(1).requestCode);
        assertEquals(Activity.RESULT_CANCELED, root.results.get(1).resultCode);
        assertNull(root.results.get(1).data);

        // A plain start hands no result back.
        Other plain = new Other();
        // start rather than startForResult, so popping the page calls no onFragmentResult, and the
        // results list stays at 2.
        root.start(plain);
        idle();
        plain.pop();
        idle();
        assertEquals(2, root.results.size());
    }

    @Test
    public void singleTaskReusesTheFragmentInTheStackAndPopsWhatIsAboveIt() {
        Page root = new Page();
        host.delegate.loadRootFragment(Host.CONTAINER, root);
        idle();
        Other middle = new Other();
        root.start(middle);
        idle();
        Page top = new Page();
        middle.start(top);
        idle();
        // The stack is root, middle (an Other), top (a Page), one entry each.
        assertEquals(3, host.getSupportFragmentManager().getBackStackEntryCount());

        Other again = new Other();
        Bundle args = new Bundle();
        args.putString("k", "v");
        // The bundle rides on the new fragment; with SINGLETASK it is handed to the reused
        // instance's onNewBundle.
        again.putNewBundle(args);
        // SINGLETASK finds middle as the Other already in the stack. It never adds again, pops top
        // above middle, and passes again's bundle to middle.
        top.start(again, ISupportFragment.SINGLETASK);
        idle();

        assertFalse(again.isAdded());
        assertFalse(top.isAdded());
        assertTrue(middle.isSupportVisible());
        assertEquals("v", middle.newBundle.getString("k"));
        assertEquals(2, host.getSupportFragmentManager().getBackStackEntryCount());

        // popTo with the target included leaves the root alone on top.
        middle.start(new Page());
        idle();
        // With the target included, middle (the Other) and the Page above it are both popped,
        // going from 3 entries to 1.
        root.delegate.popTo(Other.class, true);
        idle();
        assertEquals(1, host.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(root.isSupportVisible());
    }

    @Test
    public void backGoesToTheDeepestVisibleChildFirst() {
        Page root = new Page();
        host.delegate.loadRootFragment(Host.CONTAINER, root);
        idle();
        Page first = new Page();
        // The child container lives in the root's own view, so first becomes the root of the
        // root's child fragment manager.
        root.delegate.loadRootFragment(Page.CHILD_CONTAINER, first);
        idle();
        Other second = new Other();
        // first starts second inside the same child manager, so the child count becomes 2 while
        // the activity's count stays 1.
        first.start(second);
        idle();
        assertEquals(2, root.getChildFragmentManager().getBackStackEntryCount());

        // The delegate passes back to the deepest visible child first, so only second is popped
        // and the activity stack is untouched.
        host.onBackPressed();
        idle();
        assertFalse(second.isAdded());
        assertTrue(first.isSupportVisible());
        assertEquals(1, host.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(host.isFinishing());
    }

    /**
     * A minimal ISupportActivity whose every call is handed to the delegate it owns.
     */
    public static class Host extends FragmentActivity implements ISupportActivity {
        /**
         * Id of the FrameLayout set as content view; root fragments load into it.
         */
        static final int CONTAINER = 0x7f0a7f01;
        final SupportActivityDelegate delegate = new SupportActivityDelegate(this);

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            // onCreateSupport is called after setContentView, so the container already exists when
            // fragments are loaded.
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
            // Routed through the delegate, so fragments get the back press first; if none consumes
            // it, onBackPressedSupport runs.
            delegate.onBackPressed();
        }

        @Override
        public void onBackPressedSupport() {
            // The delegate's default: it pops while more than one entry is left and finishes the
            // activity at the last entry, as the second test shows.
            delegate.onBackPressedSupport();
        }
    }

    /**
     * Holds the arguments of one onFragmentResult call, in the order they arrived.
     */
    static final class Result {
        final int requestCode;
        final int resultCode;
        final Bundle data;

        Result(int requestCode, int resultCode, Bundle data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * A support fragment that passes its lifecycle and navigation calls to its delegate and
     * records what the tests assert on.
     */
    public static class Page extends Fragment implements ISupportFragment {
        static final int CHILD_CONTAINER = 0x7f0a7f02;
        final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);
        final List<Result> results = new ArrayList<>();
        /**
         * Stays null until SINGLETASK reuses this instance and onNewBundle hands it the new
         * fragment's bundle.
         */
        Bundle newBundle;
        /**
         * Counts onLazyInitView calls; the first test checks that reshowing a page does not raise
         * it again.
         */
        int lazyInits;
        /**
         * True makes back pop this page. False lets the press fall through to the activity
         * delegate.
         */
        boolean consumeBack = true;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            view.setId(CHILD_CONTAINER);
            return view;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            delegate.onCreate(savedInstanceState);
        }

        @Override
        public void onStart() {
            // The delegate's resume and pause are fed from onStart and onStop here; its visibility
            // state follows these calls.
            super.onStart();
            delegate.onResume();
        }

        @Override
        public void onStop() {
            super.onStop();
            delegate.onPause();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            delegate.onHiddenChanged(hidden);
        }

        @Override
        public void onDestroyView() {
            // The delegate is told before super tears the view down.
            delegate.onDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            // The delegate is notified before super.onDestroy, like the view teardown above.
            delegate.onDestroy();
            super.onDestroy();
        }

        /**
         * Plain navigation uses SINGLETOP; only the singleTask test passes a launch mode.
         */
        void start(ISupportFragment to) {
            start(to, ISupportFragment.SINGLETOP);
        }

        void start(ISupportFragment to, int launchMode) {
            delegate.start(to, launchMode);
        }

        void pop() {
            delegate.pop();
        }

        @Override
        public SupportFragmentDelegate getSupportDelegate() {
            return delegate;
        }

        @Override
        public ExtraTransaction extraTransaction() {
            return delegate.extraTransaction();
        }

        @Override
        public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onLazyInitView(@Nullable Bundle savedInstanceState) {
            lazyInits++;
        }

        @Override
        public void onSupportVisible() {
        }

        @Override
        public void onSupportInvisible() {
        }

        @Override
        public boolean isSupportVisible() {
            return delegate.isSupportVisible();
        }

        @Override
        public FragmentAnimator onCreateFragmentAnimator() {
            return delegate.onCreateFragmentAnimator();
        }

        @Override
        public FragmentAnimator getFragmentAnimator() {
            return delegate.getFragmentAnimator();
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
            results.add(new Result(requestCode, resultCode, data));
        }

        @Override
        public void onNewBundle(@Nullable Bundle args) {
            newBundle = args;
        }

        @Override
        public void putNewBundle(@Nullable Bundle newBundle) {
            delegate.putNewBundle(newBundle);
        }

        /**
         * Returning true consumes the press. On the root, the pop leaves it in place, as the first
         * test shows.
         */
        @Override
        public boolean onBackPressedSupport() {
            if (!consumeBack) return false;
            pop();
            return true;
        }
    }

    /**
     * A separate class so that SINGLETASK and popTo(Other.class) can find these pages by type and
     * tell them from Page.
     */
    public static class Other extends Page {
    }
}
