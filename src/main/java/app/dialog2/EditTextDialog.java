/*
 * Collects settings for a text-input dialog in a builder, turns them into an
 * EditTextDialogFragment and returns the entered text as an Observable of String. Unlike the
 * confirm dialog, show() acts at once rather than on subscription. Its first call to the lazy
 * provider builds the Bundle of arguments and hands it, with the activity's support
 * FragmentManager and the tag, to FragmentDialogs.showDialogByTag. The provider caches the
 * fragment that comes back, and show() then installs a fresh PublishSubject on it and returns its
 * getListener().
 */
package app.dialog2;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.dialog.rx.EditTextDialogConfirmClickFunction;

import app.dialog.EditTextDialogFragment;

import app.dialog3.FragmentDialogs;

import io.reactivex.rxjava3.core.Observable;

public class EditTextDialog {

    public interface DialogProvider {
        Object get();
    }

    public static class Builder {
        public String tag;
        public String title;
        public String summary;
        public String hint;
        public boolean cancelable = true;
        public String confirmText;
        public String cancelText;
        public String defaultText;
        /**
         * The largest int by default; it is always written to the arguments.
         */
        public int maxLength = Integer.MAX_VALUE;
        /**
         * Plain text input by default; singleLine() removes the multi-line flag from whatever
         * value is set here.
         */
        public int inputType = InputType.TYPE_CLASS_TEXT;
        public EditTextDialogConfirmClickFunction confirmClickFunction;
        /**
         * No builder setter assigns this, so it stays null unless the public field is set
         * directly.
         */
        public EditTextDialogConfirmClickFunction cancelClickFunction;
        /**
         * 0 by default, and always written to the arguments.
         */
        public int drawableTopRes;
        public final FragmentActivity activity;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
            // Milliseconds since boot as the default tag; builders made within the same
            // millisecond share a tag.
            this.tag = String.valueOf(SystemClock.elapsedRealtime());
        }

        public EditTextDialog build() {
            return new EditTextDialog(this);
        }

        public Builder setConfirmClickFunction(
                EditTextDialogConfirmClickFunction confirmClickFunction
        ) {
            this.confirmClickFunction = confirmClickFunction;
            return this;
        }

        public Builder setText(String text) {
            return setDefaultText(text);
        }

        public Builder setDefaultText(String defaultText) {
            this.defaultText = defaultText;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /** The button texts, the cancel flag, one line of input and showing, under the names the conference screen calls. */
        public Builder setPositiveText(String text) {
            return setConfirmText(text);
        }

        public Builder setNegativeText(String text) {
            return setCancelText(text);
        }

        public Builder notCancelable() {
            this.cancelable = false;
            return this;
        }

        public Builder singleLine() {
            // Clears only TYPE_TEXT_FLAG_MULTI_LINE and keeps the other bits; with the default
            // TYPE_CLASS_TEXT, which lacks that flag, the value stays the same. A later
            // setInputType call replaces the result.
            return setInputType(inputType & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        public Observable<String> show() {
            // Builds and shows the dialog immediately, before anything subscribes.
            return build().show();
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    public final DialogProvider dialogProvider;

    public final String title;
    public final String summary;
    public final String hint;
    public final boolean cancelable;
    public final String confirmText;
    public final String cancelText;
    public final int maxLength;
    public final int inputType;
    public final String tag;
    public final String defaultText;
    public final EditTextDialogConfirmClickFunction confirmClickFunction;
    public final EditTextDialogConfirmClickFunction cancelClickFunction;
    public final int drawableTopRes;

    public EditTextDialog(Builder builder) {
        // Captures the builder's activity, so the fragment is later created against that activity.
        this.dialogProvider = lazyDialog(builder.activity);

        this.title = builder.title;
        this.summary = builder.summary;
        this.hint = builder.hint;
        this.cancelable = builder.cancelable;
        this.confirmText = builder.confirmText;
        this.cancelText = builder.cancelText;
        this.maxLength = builder.maxLength;
        this.inputType = builder.inputType;
        this.tag = builder.tag;
        this.defaultText = builder.defaultText;
        this.confirmClickFunction = builder.confirmClickFunction;
        this.cancelClickFunction = builder.cancelClickFunction;
        this.drawableTopRes = builder.drawableTopRes;
    }

    public Observable<String> show() {
        ((EditTextDialogFragment) dialogProvider.get()).setListener(io.reactivex.rxjava3.subjects.PublishSubject.create());
        // The same cached fragment; calling show() again reuses it and replaces its subject.
        return ((EditTextDialogFragment) dialogProvider.get()).getListener();
    }

    public static EditTextDialogFragment resolveDialog(
            EditTextDialog self,
            FragmentActivity activity
    ) {
        return self.createDialog(activity);
    }

    public final DialogProvider lazyDialog(final FragmentActivity activity) {
        return new DialogProvider() {
            public EditTextDialogFragment dialog;

            @Override
            public synchronized EditTextDialogFragment get() {
                if (dialog == null) {
                    dialog = resolveDialog(EditTextDialog.this, activity);
                }
                return dialog;
            }
        };
    }

    public final EditTextDialogFragment createDialog(FragmentActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_summary", summary);
        bundle.putString("extra_hint", hint);
        bundle.putBoolean("extra_cancelable", cancelable);
        bundle.putString("extra_confirm", confirmText);
        bundle.putString("extra_cancel", cancelText);
        bundle.putInt("extra_max_length", maxLength);
        bundle.putInt("extra_input_type", inputType);
        bundle.putString("extra_text_default", defaultText);
        bundle.putParcelable(
                "button_confirm_click_function",
                confirmClickFunction
        );
        bundle.putParcelable(
                "button_cancel_click_function",
                cancelClickFunction
        );
        bundle.putInt("extra_drawable_top_res", drawableTopRes);
        // Uses the activity's support FragmentManager, not a child manager, and casts the returned
        // fragment to EditTextDialogFragment.
        return (EditTextDialogFragment) FragmentDialogs.showDialogByTag(
                activity,
                EditTextDialogFragment.class,
                activity.getSupportFragmentManager(),
                tag,
                bundle
        );
    }
}
