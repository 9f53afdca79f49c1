/*
 * Shows a dialog with a title, summary, one text field and confirm and cancel buttons, all
 * configured from the fragment's arguments. onViewCreated binds the views and click handlers, and
 * onActivityCreated, which runs after it, reads the arguments and fills those views. Typing
 * enables confirm only while the trimmed text is non-empty. Confirm and cancel either send a
 * result and dismiss at once, or first run a supplied function whose Observable of booleans
 * decides whether to close. Results go to a PublishSubject, which is completed when the dialog is
 * dismissed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.cyvabex.dialog.rx.EditTextDialogConfirmClickFunction;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import java.util.Objects;

import app.res.ViewIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.subjects.PublishSubject;

import app.system.EditTextUtils;

import com.trello.rxlifecycle4.android.FragmentEvent;

import app.util2.ViewExtKt;

/**
 * The floating edit text dialog window.
 */
public class EditTextDialogFragment extends BaseConfirmDialogFragment implements TextWatcher {

    /**
     * Null or empty text hides the view with GONE, so it takes no space; any other text shows it
     * and sets it.
     */
    public static void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Same rule as setTextOrHide, for the loading button type used by confirm.
     */
    public static void setButtonText(ProgressLoadingButton button, String text) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
        }
    }

    public TextView titleView;

    public TextView summaryView;

    public EditText inputField;

    public ProgressLoadingButton confirmButton;

    public TextView cancelButton;

    /**
     * Gets the trimmed input on confirm, an empty string on cancel, and onComplete on dismissal;
     * when null, results are dropped.
     */
    public PublishSubject listener;

    /**
     * Read from the arguments; null selects the direct path in performConfirm, and likewise
     * cancelFunction for performCancel.
     */
    public EditTextDialogConfirmClickFunction confirmFunction;

    public EditTextDialogConfirmClickFunction cancelFunction;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Throws NullPointerException when there is no dialog or no window, before the soft input
        // mode is set; ALWAYS_VISIBLE opens the keyboard together with the dialog.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow());
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the view fields used below are already bound.
        String title = requireArguments().getString("extra_title");
        String summary = getArguments().getString("extra_summary");
        String hint = getArguments().getString("extra_hint");
        String confirm = getArguments().getString("extra_confirm");
        String cancel = getArguments().getString("extra_cancel");
        // The default of Integer.MAX_VALUE lets the LengthFilter pass any length.
        int maxLength = getArguments().getInt("extra_max_length", Integer.MAX_VALUE);
        String defaultText = getArguments().getString("extra_text_default");

        confirmFunction = getArguments().getParcelable("button_confirm_click_function");
        cancelFunction = getArguments().getParcelable("button_cancel_click_function");
        int topRes = getArguments().getInt("extra_drawable_top_res", 0);

        setCancelable(getArguments().getBoolean("extra_cancelable", true));

        if (!TextUtils.isEmpty(hint)) {
            inputField.setHint(hint);
        }
        // Disabled before the default text is set: setText fires onTextChanged, which enables the
        // button again when that text trims to something non-empty. In the reverse order a
        // non-blank default would leave confirm disabled.
        confirmButton.setEnabled(false);
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputField.setInputType(getArguments().getInt("extra_input_type", InputType.TYPE_CLASS_TEXT));

        if (!TextUtils.isEmpty(defaultText)) {
            inputField.setText(defaultText);
            // Puts the cursor after the default text.
            inputField.setSelection(inputField.length());
        }

        setTextOrHide(titleView, title);
        setTextOrHide(summaryView, summary);
        setButtonText(confirmButton, confirm);
        setTextOrHide(cancelButton, cancel);
        ViewExtKt.setDefaultPositiveFillButtonBackground(confirmButton);

        ProHelper.getInstance().drawEditTextDialogTopDrawable(requireContext(), requireView(), topRes);
    }

    @Override
    public int getLayoutId() {
        return ProHelper.getInstance().getEditTextDialogLayoutId();
    }

    @Override
    public String getTrackFrom() {
        return "editText";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(ViewIds.dialogTitle);
        summaryView = view.findViewById(ViewIds.dialogSummary);
        inputField = view.findViewById(ViewIds.dialogEditText);
        inputField.addTextChangedListener(this);
        confirmButton = view.findViewById(ViewIds.dialogConfirm);
        confirmButton.setOnClickListener(this::onConfirmClick);

        cancelButton = view.findViewById(ViewIds.dialogCancel);
        ViewExtKt.setRippleCircleBackground(cancelButton);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String trimmedText = EditTextUtils.getTrimmedText(inputField.getText());
        // Input that trims to nothing, such as only spaces, keeps confirm disabled.
        confirmButton.setEnabled(!TextUtils.isEmpty(trimmedText));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void onConfirmClick(View v) {
        performConfirm();
    }

    /**
     * With a confirm function, the trimmed text goes to it, and each true it emits sends the
     * current trimmed text and dismisses, while false leaves the dialog open. Sending comes before
     * dismissing because onDismiss completes the listener, and a PublishSubject drops onNext after
     * completion. bindUntilEvent ends the chain when the view is destroyed.
     */
    public final void performConfirm() {
        // There is no confirm function, the handler treats it as confirm
        if (confirmFunction == null) {
            sendResult(EditTextUtils.getTrimmedText(inputField.getText()));
            dismiss();
            return;
        }

        //noinspection Convert2MethodRef
        Observable.just(EditTextUtils.getTrimmedText(inputField.getText()))
                .flatMap(s -> runConfirmFunction(s))
                .filter(b -> (Boolean) b)
                .doOnNext(b -> sendInputResult((Boolean) b))
                .doOnNext(b -> closeAfterConfirm((Boolean) b))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private ObservableSource runConfirmFunction(String inputText) {
        return confirmFunction.onConfirm(inputText, this);
    }

    @SuppressWarnings("unused")
    private void sendInputResult(Boolean b) {
        // Reads the field again rather than reusing the text handed to the confirm function.
        sendResult(EditTextUtils.getTrimmedText(inputField.getText()));

    }

    private void closeAfterConfirm(Boolean b) {
        dismiss();
    }

    private void onCancelClick(View v) {
        performCancel();
    }

    /**
     * The cancel function gets an empty string; on each true it emits, an empty result is sent and
     * the dialog is dismissed.
     */
    public final void performCancel() {
        // There is no cancel function, the handler treats it as cancel
        if (cancelFunction == null) {
            sendResult("");
            dismiss();
            return;
        }

        //noinspection Convert2MethodRef
        cancelFunction.onConfirm("", this)
                .filter(b -> (Boolean) b)
                .doOnNext(b -> sendEmptyResult((Boolean) b))
                .doOnNext(b -> closeAfterCancel((Boolean) b))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    @SuppressWarnings("unused")
    private void sendEmptyResult(Boolean b) {
        sendResult("");
    }

    private void closeAfterCancel(Boolean b) {
        dismiss();
    }

    public final void sendResult(String result) {
        if (listener != null) {
            listener.onNext(result);
        }
    }

    public void setListener(PublishSubject listener) {
        this.listener = listener;
    }

    public PublishSubject getListener() {
        return listener;
    }

    /**
     * Confirm and cancel functions receive this fragment, so they can call this while their work
     * runs; cancel stays disabled until stopLoading.
     */
    public void startLoading() {
        confirmButton.startLoading();
        cancelButton.setEnabled(false);
    }

    public void stopLoading() {
        confirmButton.stopLoading();
        cancelButton.setEnabled(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Completion reaches subscribers on every dismissal, including one that sent no result,
        // such as a cancelable dialog closed from outside.
        if (listener != null) {
            listener.onComplete();
        }
    }
}
