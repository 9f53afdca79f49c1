/*
 * Shows a TextDetailDialogFragment in a parent fragment's child FragmentManager and exposes what
 * it emits as an Observable. A Builder captures the manager, a string set through setTag and a
 * timestamp. observeFragment gets the fragment from a lazily caching Supplier, which reuses a
 * fragment already registered under the tag or creates one carrying the content as the
 * "extra_content" argument. The fragment is shown only if it is not yet added, and the stream then
 * switches to the fragment's subject.
 */
package app.fragment;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class FragmentHolder {
    public static final Object LOCK = new Object();

    public final FragmentManager fragmentManager;
    public final Supplier fragmentSupplier;
    public final String tag;
    public final String content;

    public FragmentHolder(Builder builder) {
        fragmentManager = Builder.fragmentManagerOf(builder);
        // The supplier is built before tag and content are assigned below; this works only because
        // its get runs lazily, after the constructor has finished.
        fragmentSupplier = createSupplier();
        // The manager tag is the builder's timestamp, while content takes the builder's tag value,
        // so setTag sets the dialog text rather than the lookup key.
        tag = Builder.timestampOf(builder);
        content = Builder.tagOf(builder);
    }

    public final Supplier createSupplier() {
        return new Supplier() {
            // Cached after the first get, so later calls return the same instance even if the
            // manager no longer holds it.
            public TextDetailDialogFragment fragment;

            @Override
            public synchronized TextDetailDialogFragment get() {
                if (fragment == null) {
                    fragment = fragmentOf(FragmentHolder.this);
                }
                return fragment;
            }
        };
    }

    public Observable observeFragment() {
        return Observable.just(LOCK).flatMap(o -> requestFragment(o));
    }

    private ObservableSource requestFragment(Object o) {
        return Observable.just((TextDetailDialogFragment) fragmentSupplier.get())
                .doOnNext(fragment -> {
                    // A fresh subject is attached only to a fragment that is not yet added, so a
                    // fragment that is already showing keeps its existing subject and subscribers.
                    if (!fragment.isAdded()) {
                        attachDefault(fragment);
                        showFragment(fragment);
                    }
                })
                .flatMap(fragment -> fragment.getSubject());
    }

    public static TextDetailDialogFragment fragmentOf(FragmentHolder holder) {
        return holder.getOrNewFragment();
    }

    public final TextDetailDialogFragment findFragment() {
        return (TextDetailDialogFragment) fragmentManager.findFragmentByTag(tag);
    }

    public static void attachDefault(TextDetailDialogFragment fragment) {
        fragment.setSubject(PublishSubject.create());
    }

    private void showFragment(TextDetailDialogFragment fragment) {
        fragment.show(fragmentManager, tag);
    }

    public final TextDetailDialogFragment getOrNewFragment() {
        TextDetailDialogFragment fragment = findFragment();
        boolean needsNew = fragment == null;
        TextDetailDialogFragment result;
        if (needsNew) {
            Bundle args = new Bundle();
            // If setTag was never called, content is null and the argument is stored as null.
            args.putString("extra_content", content);
            result = new TextDetailDialogFragment();
            result.setArguments(args);
        } else {
            result = fragment;
        }
        return result;
    }

    public interface Supplier {
        Object get();
    }

    public static class Builder {
        public final FragmentManager fragmentManager;
        public String tag;
        public String timestamp;
        {
            // Runs before the constructor body, so each Builder gets its own elapsedRealtime
            // string, which the holder uses as the fragment tag.
            timestamp = String.valueOf(SystemClock.elapsedRealtime());
        }

        public Builder(Fragment parent) {
            fragmentManager = parent.getChildFragmentManager();
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public FragmentHolder build() {
            return new FragmentHolder(Builder.this);
        }

        public static String tagOf(Builder builder) {
            return builder.tag;
        }

        public static FragmentManager fragmentManagerOf(Builder builder) {
            return builder.fragmentManager;
        }

        public static String timestampOf(Builder builder) {
            return builder.timestamp;
        }
    }
}
