/*
 * Builds the sheet's content in code from settings that the chained setters store in fields. Each
 * setter returns this, so a caller can chain them before showing the sheet. onCreateView reads the
 * fields when it builds the view, so a setter called after that does not change what is shown. The
 * cancel row and onCancel both go through notifyClosed, which runs the close listener when one is
 * set.
 */
package app.sheet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet with an optional title, a list that the caller's adapter fills and an optional
 * cancel row. Closing it without a choice (the cancel row, back, a tap outside, a swipe down) runs
 * the close listener; a dismiss() after a choice does not.
 */
public class CustomBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Each decoration is added to the list in onCreateView, in the order it was added here.
     */
    private final List<RecyclerView.ItemDecoration> itemDecorations = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    /**
     * A value of 0 means no title row. onCreateView checks for 0 before it builds the row, and
     * cancelTextRes follows the same rule.
     */
    private int titleRes;
    private int cancelTextRes;
    /**
     * This field may stay null; notifyClosed checks it before running it.
     */
    private Runnable closeListener;

    public CustomBottomSheetDialogFragment addItemDecoration(RecyclerView.ItemDecoration decoration) {
        itemDecorations.add(decoration);
        return this;
    }

    public CustomBottomSheetDialogFragment setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public CustomBottomSheetDialogFragment setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public CustomBottomSheetDialogFragment setTitle(int titleRes) {
        return setTitleRes(titleRes);
    }

    public CustomBottomSheetDialogFragment setCancelTextRes(int cancelTextRes) {
        this.cancelTextRes = cancelTextRes;
        return this;
    }

    public CustomBottomSheetDialogFragment setOnCloseListener(Runnable listener) {
        this.closeListener = listener;
        return this;
    }

    public CustomBottomSheetDialogFragment setOnCanceledListener(Runnable listener) {
        return setOnCloseListener(listener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Sixteen dp is converted to pixels for all four sides of the title and cancel rows; at
        // density 2.0 this is 32 px.
        int padding = dp(16);
        if (titleRes != 0) {
            TextView title = row(inflater, titleRes, padding);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            root.addView(title);
        }
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        for (RecyclerView.ItemDecoration decoration : itemDecorations) {
            list.addItemDecoration(decoration);
        }
        // A null adapter leaves the list with no items.
        list.setAdapter(adapter);
        // The list fills the sheet's width and wraps its items' height, so the cancel row sits
        // right after the last item.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (cancelTextRes != 0) {
            TextView cancel = row(inflater, cancelTextRes, padding);
            // The listener runs before dismiss() because dismiss() alone does not reach onCancel.
            // Without this call, the cancel row would close the sheet without notifying the
            // listener.
            cancel.setOnClickListener(v -> {
                notifyClosed();
                dismiss();
            });
            root.addView(cancel);
        }
        return root;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The super call runs first so the dialog handles the cancel, and then the close listener
        // is notified.
        super.onCancel(dialog);
        notifyClosed();
    }

    private void notifyClosed() {
        if (closeListener != null) {
            closeListener.run();
        }
    }

    private TextView row(LayoutInflater inflater, int textRes, int padding) {
        TextView text = new TextView(inflater.getContext());
        text.setText(textRes);
        text.setGravity(Gravity.CENTER);
        text.setPadding(padding, padding, padding, padding);
        return text;
    }

    private int dp(int value) {
        // The result is rounded to the nearest pixel; for example, 16 at density 1.5 gives 24.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
