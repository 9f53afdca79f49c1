/*
 * Builds a confirm dialog from a fluent builder, turns it into a ConfirmDialogFragment and exposes
 * the user's answers as an Observable of Boolean. The builder gathers texts, colour, icon and
 * parcelable click and panel functions. The constructor copies them into final fields and sets up
 * a lazy provider that creates the fragment once, from a Bundle of arguments, on first request.
 * When observe() or one of its aliases is subscribed, nothing is shown if a fragment with the same
 * tag is already in the FragmentManager. Otherwise it installs a fresh PublishSubject as the
 * fragment's listener, shows it under the tag and relays what the fragment's getListener() emits,
 * passing each answer to the optional listener as well.
 */
package app.dialog2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction;
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogCustomPanelFunction;

import app.dialog.ConfirmDialogFragment;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class ConfirmDialog {

    /**
     * A placeholder item that starts the chain in observe(); showDialog ignores its value, so only
     * the fact that it is emitted matters.
     */
    public static final Object TRIGGER = new Object();

    public final FragmentManager fragmentManager;
    public final FragmentProvider fragmentProvider;

    public final String tag;
    public final String title;
    public final float titleTextSize;
    public final CharSequence message;
    public final int gravity;
    public final String confirmText;
    public final boolean cancelable;
    public final String cancelText;
    public final int buttonColor;
    /**
     * Lets an explicitly chosen colour of -1 reach the arguments: opaque white, 0xFFFFFFFF, is -1
     * as an int, so without this flag setConfirmTextColor(Color.WHITE) would be dropped by
     * createFragment().
     */
    private final boolean buttonColorSet;
    public final int topIconRes;
    public final Drawable topIcon;
    public final ConfirmDialogButtonClickFunction buttonClickFunction;
    public final ConfirmDialogCustomPanelFunction customPanelFunction;
    public final io.reactivex.rxjava3.functions.Consumer<Boolean> listener;

    /**
     * Returns the dialog fragment as Object; this class casts it to ConfirmDialogFragment.
     */
    public interface FragmentProvider {
        Object get();
    }

    /**
     * Mutable settings in public fields; every setter returns the builder so calls chain, and many
     * setters are aliases that forward to one another.
     */
    public static class Builder {
        public final FragmentManager fragmentManager;
        public String tag;
        public String title;
        /**
         * Passed through as it is: createFragment() always writes this value, -1 included.
         */
        public float titleTextSize = -1;
        public CharSequence message;
        public int gravity = Gravity.CENTER;
        public String confirmText;
        public boolean cancelable = true;
        public String cancelText;
        public ConfirmDialogButtonClickFunction buttonClickFunction;
        public ConfirmDialogCustomPanelFunction customPanelFunction;
        /**
         * -1 (unless given through a setter) and 0 mean "unset"; createFragment() leaves those keys
         * out of the arguments.
         */
        public int buttonColor = -1;
        private boolean buttonColorSet;
        public int topIconRes = 0;
        /** A top icon made at run time; it can't go in the arguments, so the fragment keeps it. */
        public Drawable topIcon;
        public io.reactivex.rxjava3.functions.Consumer<Boolean> listener;

        public Builder(FragmentActivity activity) {
            this.fragmentManager = activity.getSupportFragmentManager();
            // The default tag is the milliseconds since boot, so builders made at different
            // moments get different tags; two made within the same millisecond share one, and the
            // second dialog is then skipped while the first is still in the FragmentManager.
            this.tag = String.valueOf(SystemClock.elapsedRealtime());
        }

        public Builder(Fragment fragment) {
            // Inside a fragment the dialog is added to its child FragmentManager, so it belongs to
            // that fragment rather than to the activity.
            this.fragmentManager = fragment.getChildFragmentManager();
            this.tag = String.valueOf(SystemClock.elapsedRealtime());
        }

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            this.tag = String.valueOf(SystemClock.elapsedRealtime());
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }

        /**
         * Marks the colour as chosen, so createFragment() writes it even when it is -1.
         */
        public Builder setConfirmTextColor(int buttonColor) {
            this.buttonColor = buttonColor;
            this.buttonColorSet = true;
            return this;
        }

        public Builder setButtonClickFunction(ConfirmDialogButtonClickFunction buttonClickFunction) {
            this.buttonClickFunction = buttonClickFunction;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCustomPanelFunction(ConfirmDialogCustomPanelFunction customPanelFunction) {
            this.customPanelFunction = customPanelFunction;
            return this;
        }

        public Builder setTopIconRes(int topIconRes) {
            this.topIconRes = topIconRes;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String confirmText) {
            return setConfirmText(confirmText);
        }

        public Builder setNegativeButton(String cancelText) {
            return setCancelText(cancelText);
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /** The button texts and colour under the names that the chat screen calls. */
        public Builder setPositiveText(String text) {
            return setConfirmText(text);
        }

        public Builder setNegativeText(String text) {
            return setCancelText(text);
        }

        /** A dialog that back and outside taps leave open, under the name the conference screen calls. */
        public Builder notCancelable() {
            return setCancelable(false);
        }

        /**
         * Shortcut for build().show(); the dialog appears only when the returned Observable is
         * subscribed.
         */
        public Observable<Boolean> show() {
            return build().show();
        }

        public Builder setPositiveButtonColor(int color) {
            return setConfirmTextColor(color);
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        // The confirm button's colour and the top icon under the names that the second-phone and
        // purchase screens use.
        public Builder setPositiveTextColor(int buttonColor) {
            return setConfirmTextColor(buttonColor);
        }

        /** A theme colour list: its default colour; null keeps the button's own colour. */
        public Builder setPositiveColor(ColorStateList colors) {
            return colors == null ? this : setConfirmTextColor(colors.getDefaultColor());
        }

        public Builder setIcon(int topIconRes) {
            return setTopIconRes(topIconRes);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        // The setters under the names that Kotlin callers chain.
        public Builder title(String title) { return setTitle(title); }
        public Builder message(CharSequence message) { return setMessage(message); }
        public Builder confirmText(String confirmText) { return setConfirmText(confirmText); }
        public Builder cancelText(String cancelText) { return setCancelText(cancelText); }
        public Builder confirmTextColor(int color) { return setConfirmTextColor(color); }
        public Builder positiveButton(String text) { return setConfirmText(text); }
        public Builder negativeButton(String text) { return setCancelText(text); }
        public Builder buttonClickFunction(ConfirmDialogButtonClickFunction function) { return setButtonClickFunction(function); }
        public Builder icon(Drawable topIcon) { this.topIcon = topIcon; return this; }
        public Builder setIcon(Drawable topIcon) { return icon(topIcon); }

        /** Receives each answer of the dialog, besides the observers of observe(). */
        public Builder setListener(io.reactivex.rxjava3.functions.Consumer<Boolean> listener) {
            this.listener = listener;
            return this;
        }
    }

    public ConfirmDialog(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        // Bound to this instance, so repeated subscriptions reuse one fragment instead of creating
        // a new one each time.
        this.fragmentProvider = lazyFragment();

        this.tag = builder.tag;
        this.title = builder.title;
        this.titleTextSize = builder.titleTextSize;
        this.message = builder.message;
        this.gravity = builder.gravity;
        this.confirmText = builder.confirmText;
        this.cancelable = builder.cancelable;
        this.cancelText = builder.cancelText;
        this.buttonColor = builder.buttonColor;
        this.buttonColorSet = builder.buttonColorSet;
        this.topIconRes = builder.topIconRes;
        this.topIcon = builder.topIcon;
        this.buttonClickFunction = builder.buttonClickFunction;
        this.customPanelFunction = builder.customPanelFunction;
        this.listener = builder.listener;
    }

    public final FragmentProvider lazyFragment() {
        return new FragmentProvider() {

            public ConfirmDialogFragment fragment;

            @Override
            public synchronized ConfirmDialogFragment get() {
                if (fragment == null) {
                    fragment = resolveFragment(ConfirmDialog.this);
                }
                return fragment;
            }
        };
    }

    /** The same as observe(). */
    public Observable<Boolean> request() {
        return observe();
    }

    /** observe under the name that most screens call. */
    public Observable<Boolean> show() {
        return observe();
    }

    // Shows the dialog unless one with the same tag is already present, then emits its results.
    public Observable<Boolean> observe() {
        // Nothing runs until subscription: flatMap calls showDialog for the single TRIGGER item
        // when an observer subscribes, and again for each later subscription.
        Observable<Boolean> answers = Observable.just(TRIGGER).flatMap(this::showDialog);
        // doOnNext calls the listener before each answer reaches downstream observers, and an
        // exception it throws becomes an error of the stream.
        return listener == null ? answers : answers.doOnNext(listener);
    }

    /** observe under the name that the permission dialogs use. */
    public Observable<Boolean> showForResult() {
        return observe();
    }

    public Observable<Boolean> rxShow() {
        return observe();
    }

    private ObservableSource<Boolean> showDialog(Object trigger) {
        // The steps run in order for one subscription: find or create the fragment, give it a
        // fresh PublishSubject, show it under the tag, then relay the fragment's answers. If
        // showIfAbsent yields nothing, none of the later steps run and the result completes
        // without an answer.
        return Observable.just(true)
                .flatMap(this::showIfAbsent)
                .doOnNext(ConfirmDialog::sendDefaultResult)
                .doOnNext(this::showFragment)
                .flatMap(ConfirmDialogFragment::getListener);
    }

    private ObservableSource<ConfirmDialogFragment> showIfAbsent(Boolean aBoolean) {
        // A fragment already present under this tag, such as one still open from an earlier
        // subscription, means the dialog is not shown a second time.
        if (findFragment() != null) {
            return Observable.empty();
        }
        return Observable.just((ConfirmDialogFragment) fragmentProvider.get());
    }

    public static void sendDefaultResult(ConfirmDialogFragment dialogFragment) {
        // Each showing gets its own new subject, replacing any earlier one on a reused fragment; a
        // PublishSubject emits only to observers subscribed at that moment.
        dialogFragment.setListener(io.reactivex.rxjava3.subjects.PublishSubject.create());
    }

    private void showFragment(ConfirmDialogFragment fragment) {
        fragment.show(fragmentManager, tag);
    }

    public final ConfirmDialogFragment findFragment() {
        // Looks up by the tag alone, so whatever fragment holds that tag is cast to
        // ConfirmDialogFragment; a fragment of another type there would throw ClassCastException.
        return (ConfirmDialogFragment) fragmentManager.findFragmentByTag(tag);
    }

    public final ConfirmDialogFragment createFragment() {
        // An existing fragment under the tag is returned as it is, without new arguments, so the
        // settings of this instance don't reach it.
        ConfirmDialogFragment fragment = findFragment();
        if (fragment == null) {
            Bundle bundle = new Bundle();

            bundle.putString("extra_title", title);
            // Title size, gravity and cancelable are always written, including the builder
            // defaults -1, Gravity.CENTER and true; the texts and functions may be null.
            bundle.putFloat("extra_title_text_size", titleTextSize);
            bundle.putCharSequence("extra_message", message);
            bundle.putInt("extra_gravity", gravity);
            bundle.putBoolean("extra_cancelable", cancelable);
            bundle.putString("extra_confirm", confirmText);
            bundle.putString("extra_cancel", cancelText);
            bundle.putParcelable("button_click_function", buttonClickFunction);
            bundle.putParcelable("custom_panel_function", customPanelFunction);
            // Unset values are skipped so the keys stay absent rather than carrying -1 or 0.
            if (buttonColor!=-1 || buttonColorSet){
                bundle.putInt("arg_btn_color", buttonColor);
            }
            if (topIconRes!=0) {
                bundle.putInt("extra_cute_top_icon", topIconRes);
            }

            fragment = new ConfirmDialogFragment();
            fragment.setArguments(bundle);
            // Set on the fragment object itself, so it is lost if the system recreates the
            // fragment from its arguments.
            fragment.topIcon = topIcon;
        }
        return fragment;
    }

    public static ConfirmDialogFragment resolveFragment(ConfirmDialog self) {
        // Static entry that the lazy provider calls to create the fragment.
        return self.createFragment();
    }
}
