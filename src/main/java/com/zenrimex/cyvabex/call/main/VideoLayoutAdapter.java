/*
 * Shows each ColumnSpec as a CircleButton styled by ProHelper from the spec's weight and visible
 * flag, with the button selected when the spec is visible. At most one spec is made visible
 * through setSelectedPosition, which tracks it by index, with -1 meaning none.
 */
package com.zenrimex.cyvabex.call.main;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.cyvabex.view.CircleButton;

import java.util.List;

import app.res.R;

public class VideoLayoutAdapter extends BaseQuickAdapter<ColumnSpec, BaseViewHolder> {

    /**
     * Index of the spec currently marked visible, or -1 when none is.
     */
    public int selectedIndex;

    public VideoLayoutAdapter(List<ColumnSpec> data, int selectedIndex) {
        super(R.layout.item_video_layout_s5, data);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void convert(BaseViewHolder helper, ColumnSpec item) {
        CircleButton btn = (CircleButton)helper.itemView.findViewById(R.id.btn);
        ProHelper.getInstance().colorChangeLayoutButton(btn);
        ProHelper.getInstance().setLayoutChangeButtonDrawable(btn,item.getWeight(),item.getVisible());
        btn.setSelected(item.getVisible());
        // A non-clickable button lets taps fall through to the adapter's row handling.
        btn.setClickable(false);
    }

    /**
     * Moving from index 2 to index 0 hides spec 2 and shows spec 0, rebinding both rows, while
     * passing the current index changes nothing. The new index must be within the data, or get
     * throws IndexOutOfBoundsException.
     */
    public void setSelectedPosition(int selectedIndex) {
        if (selectedIndex != this.selectedIndex) {
            if (this.selectedIndex != -1) {
                this.getData().get(this.selectedIndex).setVisible(false);
                this.notifyItemChanged(this.selectedIndex);
            }
            this.getData().get(selectedIndex).setVisible(true);
            this.notifyItemChanged(selectedIndex);
            this.selectedIndex = selectedIndex;
        }
    }

}
