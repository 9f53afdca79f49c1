package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction;
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogCustomPanelFunction;

import org.json.JSONException;

import app.lifecycle.LifecycleEvent;
import app.res.R;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * The dialog that app.dialog2.ConfirmDialog shows: a title, a message, an optional icon and panel,
 * and a confirm and a cancel button. The listener gets true once the confirm function agrees, or
 * false when the dialog is cancelled, then completes.
 */
public class ConfirmDialogFragment extends BaseConfirmDialogFragment {

    private Subject<Boolean> listener;
    /** Set by ConfirmDialog when its builder was given a Drawable; the resource id wins. */
    public Drawable topIcon;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public String getTrackFrom() {
        return "confirm";
    }

    public void setListener(Subject<Boolean> listener) {
        this.listener = listener;
    }

    /**
     * Empty when the dialog has no listener, as after the activity was recreated.
     */
    public Observable<Boolean> getListener() {
        return listener != null ? listener : Observable.empty();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        setCancelable(args.getBoolean("extra_cancelable", true));

        TextView title = view.findViewById(R.id.dialogTitle);
        setTextOrHide(title, args.getString("extra_title"));
        float titleTextSize = args.getFloat("extra_title_text_size", -1);
        if (titleTextSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        }

        TextView message = view.findViewById(R.id.dialogSummary);
        setTextOrHide(message, args.getCharSequence("extra_message"));
        message.setGravity(args.getInt("extra_gravity", message.getGravity()));

        ImageView topIcon = view.findViewById(R.id.dialogTopIcon);
        int topIconRes = args.getInt("extra_cute_top_icon", 0);
        if (topIconRes != 0) {
            topIcon.setImageResource(topIconRes);
            topIcon.setVisibility(View.VISIBLE);
        } else if (this.topIcon != null) {
            topIcon.setImageDrawable(this.topIcon);
            topIcon.setVisibility(View.VISIBLE);
        } else {
            topIcon.setVisibility(View.GONE);
        }

        ConfirmDialogCustomPanelFunction panelFunction = args.getParcelable("custom_panel_function");
        View panel = panelFunction != null ? panelFunction.createView() : null;
        if (panel != null) {
            ((ViewGroup) view.findViewById(R.id.dialogPanel)).addView(panel);
        }

        TextView confirm = view.findViewById(R.id.dialogConfirm);
        String confirmText = args.getString("extra_confirm");
        confirm.setText(TextUtils.isEmpty(confirmText) ? getString(android.R.string.ok) : confirmText);
        if (args.containsKey("arg_btn_color")) {
            confirm.setTextColor(args.getInt("arg_btn_color"));
        }
        confirm.setOnClickListener(v -> onConfirmClick());

        TextView cancel = view.findViewById(R.id.dialogCancel);
        setTextOrHide(cancel, args.getString("extra_cancel"));
        cancel.setOnClickListener(v -> {
            sendResult(false);
            dismiss();
        });
    }

    /** While the confirm function's request runs, both buttons are disabled so it is not sent twice. */
    public void showProgress() {
        View view = getView();
        if (view == null) return;
        view.findViewById(R.id.dialogConfirm).setEnabled(false);
        view.findViewById(R.id.dialogCancel).setEnabled(false);
    }

    /** The request ended without closing the dialog: its buttons work again. */
    public void hideProgress() {
        View view = getView();
        if (view == null) return;
        view.findViewById(R.id.dialogConfirm).setEnabled(true);
        view.findViewById(R.id.dialogCancel).setEnabled(true);
    }

    /** showProgress under the name that the sign-up id dialog calls. */
    public void showLoading() {
        showProgress();
    }

    /**
     * The dialog closes with true only when the confirm function answers true; false keeps it open.
     */
    private void onConfirmClick() {
        ConfirmDialogButtonClickFunction function = requireArguments().getParcelable("button_click_function");
        if (function == null) function = new ConfirmDialogButtonClickFunction();
        Observable<Boolean> confirmed;
        try {
            confirmed = function.onButtonClick(this);
        } catch (JSONException e) {
            confirmed = Observable.error(e);
        }
        confirmed
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe(ok -> {
                    if (ok) {
                        sendResult(true);
                        dismiss();
                    }
                }, this::sendError);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(false);
    }

    private void sendResult(boolean confirmed) {
        if (listener == null || listener.hasComplete() || listener.hasThrowable()) return;
        listener.onNext(confirmed);
        listener.onComplete();
    }

    private void sendError(Throwable error) {
        if (listener == null || listener.hasComplete() || listener.hasThrowable()) return;
        listener.onError(error);
    }

    private static void setTextOrHide(TextView view, @Nullable CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
}
