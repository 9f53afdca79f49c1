/*
 * Shows a single-choice list dialog built from its arguments: an optional title under
 * "extra_title", the ItemData rows under "extra_data", and a cancel footer unless
 * "extra_has_show_cancel" is false. setupViews runs from onViewCreated and wires an ItemAdapter
 * with a spacer header. A row click stores that row's value in selectedIndex and dismisses, while
 * the cancel footer only dismisses. onDestroyView then hands selectedIndex to the listener, and
 * the retained instance keeps both fields across a configuration change.
 */
package com.zenrimex.cyvabex.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.dialog.BaseConfirmDialogFragment;
import app.res.DimenRes;
import res.LayoutIds;
import app.res.ViewIds;

import app.util2.DensityUtils;
import app.util2.ViewExtKt;

/**
 * A list dialog of ItemData rows. When its view is torn down, other than by a configuration change,
 * it reports the picked item's value, or -1 if none was picked, to SelectListener.
 */
public class BasicSingleSelectDialogFragment extends BaseConfirmDialogFragment implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Stays -1 until a row is clicked, so cancel, back or an outside touch all report -1; it holds
     * the clicked row's ItemData value, not its position in the list.
     */
    public int selectedIndex = -1;

    /**
     * Set by the caller before showing; it is neither in the arguments nor in saved state, so an
     * instance rebuilt after the process is killed has none and reports nothing.
     */
    public SelectListener listener;

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public String getTrackFrom() {
        return "basicSingleSelect";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.singleSelectDialog;
    }

    /**
     * The footer's tvCancel routes to onClick, which dismisses without touching selectedIndex, so
     * the listener gets -1.
     */
    public final View createFooterView() {
        View view = View.inflate(getContext(), LayoutIds.singleSelectFooter, null);
        TextView tvCancel = view.findViewById(ViewIds.tvCancel);
        tvCancel.setOnClickListener(this);
        return view;
    }

    /**
     * A blank 16dp header that spaces the first row from the title.
     */
    public final View createHeaderView() {
        Space space = new Space(getContext());
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(requireContext(), 16.0F)));
        return space;
    }

    public final void setupViews() {
        String title = requireArguments().getString("extra_title");
        TextView tvTitle = requireView().findViewById(ViewIds.tvTitle);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        // Defaults to true when the caller did not put the flag, so the cancel footer is shown
        // unless it is turned off.
        boolean hasShowCancel = requireArguments().getBoolean("extra_has_show_cancel", true);
        RecyclerView recyclerView = requireView().findViewById(ViewIds.recyclerView);
        List<ItemData> list = requireArguments().getParcelableArrayList("extra_data");
        ItemAdapter adapter = new ItemAdapter(list);
        adapter.addHeaderView(createHeaderView());
        if (hasShowCancel) {
            adapter.addFooterView(createFooterView());
        } else {
            // With no footer, the list gets a bottom margin instead; the cast needs the
            // RecyclerView's parent layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelOffset(DimenRes.singleSelectBottomMargin);
            recyclerView.setLayoutParams(params);
        }
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a configuration change, so the recreated dialog still has the listener.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ItemData item = (ItemData) adapter.getItem(position);
        // A position with no item is ignored and the dialog stays open.
        if (item == null) return;
        // For a clicked ItemData(3, "...") this stores 3, which onDestroyView later passes to
        // onSelected.
        selectedIndex = ItemData.getValue(item);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // This runs on every teardown of the view. Except across a configuration change, which
        // keeps this fragment, the listener is told the outcome, including -1 on cancel or back.
        if (listener != null && !requireActivity().isChangingConfigurations()) {
            listener.onSelected(selectedIndex);
        }
        super.onDestroyView();
    }

    public static class ItemAdapter extends BaseQuickAdapter<ItemData, BaseViewHolder> {

        public ItemAdapter(List<ItemData> data) {
            super(LayoutIds.singleSelectItem, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ItemData item) {
            bindItem(helper, item);
        }

        public void bindItem(BaseViewHolder helper, ItemData item) {
            helper.setText(ViewIds.tvItemText, ItemData.getTitle(item));
            // Every row gets the positive fill button background, so each choice looks like a
            // button.
            ViewExtKt.setDefaultPositiveFillButtonBackground(helper.itemView);
        }
    }

    public interface SelectListener {
        void onSelected(int index);
    }

    /**
     * One choice: title is the text shown on its row, value is the number reported back when it is
     * clicked. It travels in the "extra_data" list, written as value then title.
     */
    public static class ItemData implements Parcelable {
        public final int value;
        public final String title;

        public ItemData(int value, String title) {
            this.value = value;
            this.title = title;
        }

        public static int getValue(ItemData data) {
            return data.value;
        }

        public static String getTitle(ItemData data) {
            return data.title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
            dest.writeString(this.title);
        }

        /**
         * Reads value then title, the same order writeToParcel writes them.
         */
        public ItemData(Parcel in) {
            this.value = in.readInt();
            this.title = in.readString();
        }

        public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {
            @Override
            public ItemData createFromParcel(Parcel source) {
                return new ItemData(source);
            }

            @Override
            public ItemData[] newArray(int size) {
                return new ItemData[size];
            }
        };
    }
}
