/*
 * Shows the pick-user dialog and exposes its results as an Observable. Builder collects options
 * with defaults, the launcher copies them into final fields, and getOrCreateFragment either reuses
 * the fragment registered under the tag or makes a new one carrying those options as arguments.
 * The provider caches that fragment, so every subscription on one launcher works with the same
 * instance: it attaches a fresh PublishSubject and shows the dialog when needed, then relays what
 * the dialog emits.
 */
package app.group3;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.ui.pick.PickUserButtonClickFunction;

import java.util.ArrayList;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class PickUserDialogLauncher {
    public static final Object LOCK = new Object();
    public final FragmentManager fragmentManager;
    public final String fragmentTag;
    public final String groupId;
    public final String confNumber;
    public final ArrayList<String> disabledUids;
    public final boolean multipleMode;
    public final PickUserButtonClickFunction buttonClickFunction;
    public final String titleText;
    public final String actionText;
    public final boolean isGroupOwner;
    public final String pickType;
    public final int actionType;
    public final FragmentProvider fragmentProvider;

    public PickUserDialogLauncher(Builder builder) {
        groupId = Builder.getGroupId(builder);
        confNumber = Builder.getConfNumber(builder);
        disabledUids = Builder.getDisabledUids(builder);
        multipleMode = Builder.isMultipleMode(builder);
        buttonClickFunction = Builder.getButtonClickFunction(builder);
        titleText = Builder.getTitleText(builder);
        actionText = Builder.getActionText(builder);
        isGroupOwner = Builder.isGroupOwner(builder);
        pickType = Builder.getPickType(builder);
        actionType = Builder.getActionType(builder);
        fragmentManager = Builder.getFragmentManager(builder);
        fragmentTag = Builder.getTag(builder);
        // The provider reads the fields above only on its first get(), so it sees them fully
        // assigned.
        fragmentProvider = createProvider();
    }

    public final PickUserDialogFragment findFragment() {
        // Returns null when nothing is registered under the tag; a fragment of another type under
        // it fails the cast.
        PickUserDialogFragment dialog = (PickUserDialogFragment) fragmentManager.findFragmentByTag(fragmentTag);
        return dialog;
    }

    public final FragmentProvider createProvider() {
        return new FragmentProvider() {
            // Set on the first get() and never cleared; synchronized makes concurrent first calls
            // share one instance, and a dismissed dialog's instance is reused and shown again on a
            // later subscription.
            public PickUserDialogFragment fragment;
            @Override
            public synchronized PickUserDialogFragment get() {
                if (fragment == null) {
                    fragment = fetchFragment(PickUserDialogLauncher.this);
                }
                return fragment;
            }
        };
    }

    public final PickUserDialogFragment getOrCreateFragment() {
        PickUserDialogFragment dialog = findFragment();
        if (dialog == null) {
            // These keys reach PickUserFragment, since the dialog passes its own arguments to
            // PickUserFragment.newInstance; a fragment found by tag keeps the arguments it was
            // created with.
            final Bundle arguments = new Bundle();
            arguments.putString("group_id", groupId);
            arguments.putString("conf_number", confNumber);
            arguments.putStringArrayList("disabled_uids", disabledUids);
            arguments.putBoolean("multiple_mode", multipleMode);
            arguments.putParcelable("button_click_function", buttonClickFunction);
            arguments.putString("title_text", titleText);
            arguments.putString("action_text", actionText);
            arguments.putBoolean("is_group_owner", isGroupOwner);
            arguments.putString("pick_type", pickType);
            arguments.putInt("action_type", actionType);
            dialog = new PickUserDialogFragment();
            dialog.setArguments(arguments);
        }
        return dialog;
    }

    public static PickUserDialogFragment fetchFragment(PickUserDialogLauncher launcher) {
        return launcher.getOrCreateFragment();
    }

    public static void attachDefaultCallback(PickUserDialogFragment fragment) {
        // A new subject each call; anything still subscribed to the replaced one gets no further
        // results.
        fragment.setCallback(io.reactivex.rxjava3.subjects.PublishSubject.create());
    }

    private void showFragment(PickUserDialogFragment fragment) {
        fragment.show(fragmentManager, fragmentTag);
    }

    private ObservableSource buildResultStream(Object lock) {
        // get() runs when this method runs, inside flatMap at subscription time, not when
        // createResultStream is called.
        return Observable.just((PickUserDialogFragment) fragmentProvider.get())
                .doOnNext(fragment -> {
                    // Not yet added: gets a new subject and is shown. Added but without a subject:
                    // gets one and is not shown again. Added with a subject: reused, so a second
                    // subscriber shares the first one's results.
                    if (!fragment.isAdded() || fragment.getCallback() == null) {
                        attachDefaultCallback(fragment);
                    }
                    if (!fragment.isAdded()) {
                        showFragment(fragment);
                    }
                })
                .flatMap(f -> f.getCallback());
    }

    public Observable createResultStream() {
        // Going through flatMap means nothing is fetched or shown until someone subscribes, and
        // each subscription repeats the checks.
        return Observable.just(LOCK)
                .flatMap(lock -> buildResultStream(lock));
    }

    /** Shows the picker and emits its result, as createResultStream. */
    public Observable<PeopleGroup> observe() {
        return createResultStream();
    }

    public interface FragmentProvider {
        /**
         * Returns Object, so buildResultStream casts the result.
         */
        Object get();
    }

    public static class Builder {
        public final FragmentManager fragmentManager;
        /**
         * Milliseconds since boot as text, e.g. 52340 becomes "52340"; builders made in the same
         * millisecond get the same tag and so find the same fragment.
         */
        public String tag = String.valueOf(SystemClock.elapsedRealtime());
        public String groupId;
        public String confNumber;
        public ArrayList<String> disabledUids;
        /**
         * Defaults: multiple selection on, empty title and action text, not owner; groupId,
         * confNumber, disabledUids and buttonClickFunction stay null unless set.
         */
        public boolean multipleMode = true;
        public PickUserButtonClickFunction buttonClickFunction;
        public String titleText = "";
        public String actionText = "";
        public boolean groupOwner = false;
        public final String pickType;
        public final int actionType;

        public Builder(FragmentManager fragmentManager, String pickType) {
            // actionType defaults to 1.
            this(fragmentManager, pickType, 1);
        }

        public Builder(FragmentManager fragmentManager, String pickType, int actionType) {
            this.fragmentManager = fragmentManager;
            this.pickType = pickType;
            this.actionType = actionType;
        }

        /**
         * Static accessors read by the launcher's constructor to copy each value.
         */
        public static FragmentManager getFragmentManager(Builder builder) {
            return builder.fragmentManager;
        }

        public static String getTag(Builder builder) {
            return builder.tag;
        }

        public static String getGroupId(Builder builder) {
            return builder.groupId;
        }

        public static String getConfNumber(Builder builder) {
            return builder.confNumber;
        }

        public static ArrayList<String> getDisabledUids(Builder builder) {
            return builder.disabledUids;
        }

        public static boolean isMultipleMode(Builder builder) {
            return builder.multipleMode;
        }

        public static PickUserButtonClickFunction getButtonClickFunction(Builder builder) {
            return builder.buttonClickFunction;
        }

        public static String getTitleText(Builder builder) {
            return builder.titleText;
        }

        public static String getActionText(Builder builder) {
            return builder.actionText;
        }

        public static boolean isGroupOwner(Builder builder) {
            return builder.groupOwner;
        }

        public static String getPickType(Builder builder) {
            return builder.pickType;
        }

        public static int getActionType(Builder builder) {
            return builder.actionType;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setConfNumber(String confNumber) {
            this.confNumber = confNumber;
            return this;
        }

        public Builder setDisabledUids(ArrayList<String> disabledUids) {
            this.disabledUids = disabledUids;
            return this;
        }

        public Builder setMultipleMode(boolean multipleMode) {
            this.multipleMode = multipleMode;
            return this;
        }

        public Builder setButtonClickFunction(PickUserButtonClickFunction buttonClickFunction) {
            this.buttonClickFunction = buttonClickFunction;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setActionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder setGroupOwner(boolean groupOwner) {
            this.groupOwner = groupOwner;
            return this;
        }

        /**
         * Each build makes a new launcher with its own provider cache, yet launchers sharing a tag
         * still find the same registered fragment.
         */
        public PickUserDialogLauncher build() {
            return new PickUserDialogLauncher(this);
        }
    }
}
