/*
 * Binds a sectioned list of scheduled conference entries: header rows show a section title and
 * item rows show one ConfScheduledLog inside a card. convert picks the card's corner shape and
 * spacing from the log's item type, so a run of items reads as one grouped card. It then fills in
 * the title, the time text and an action button. convertHead only sets the header text.
 */
package com.zenrimex.cyvabex.conf.scheduled.adapter;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.conf.section.ScheduledSectionEntity;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils;

import app.callui.util.PhoneNumberFormat;

import app.res.DimenRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringRes;
import app.res.ViewIds;

import app.system.DrawableFactory;

import app.util2.DensityUtils;
import app.util2.ViewExtKt;

public class ConfScheduledListAdapter extends BaseSectionQuickAdapter<ScheduledSectionEntity, BaseViewHolder> {

    public ConfScheduledListAdapter() {
        // The first layout is used for item rows and the second for header rows; null is passed as
        // the starting data list.
        super(ResourceIds2.scheduledItemLayout, ResourceIds2.scheduledHeaderLayout, null);

    }

    @Override
    public void convert(BaseViewHolder helper, ScheduledSectionEntity item) {
        ConfScheduledLog scheduledLog = item.t;
        int itemType = scheduledLog.getItemType();
        // Corner radius in pixels, shared by every rounded variant below.
        int cornerSize = mContext.getResources().getDimensionPixelOffset(DimenRes.scheduledItemCornerRadius);
        Drawable background;
        int marginTop, marginBottom, backgroundRes;
        // Types 0 to 2 are explicit cases and any other value gets the last-item shape. Only
        // single, first and last items get an outer margin (8 dp above or below, 9 dp below a
        // single item), so items within a group sit flush while separate groups stay apart.
        if (itemType == 0) {
            // single item: all corners rounded
            background = DrawableFactory.createRoundedDrawable(mContext, cornerSize);
            marginTop = DensityUtils.dp(mContext, 8);
            marginBottom = DensityUtils.dp(mContext, 9);
            backgroundRes = ResourceIds.scheduledItemBgSingle;
        } else if (itemType == 1) {
            // first item of a group: top corners rounded
            background = DrawableFactory.createCornerDrawable(mContext, cornerSize, cornerSize, 0, 0);
            marginTop = DensityUtils.dp(mContext, 8);
            marginBottom = 0;
            backgroundRes = ResourceIds.scheduledItemBgTop;
        } else if (itemType == 2) {
            // middle item: no rounded corners
            background = DrawableFactory.createRoundedDrawable(mContext, 0);
            marginTop = 0;
            marginBottom = 0;
            backgroundRes = ResourceIds.scheduledItemBgMiddle;
        } else {
            // last item of a group: bottom corners rounded
            background = DrawableFactory.createCornerDrawable(mContext, 0, 0, cornerSize, cornerSize);
            marginTop = 0;
            marginBottom = DensityUtils.dp(mContext, 8);
            backgroundRes = ResourceIds.scheduledItemBgBottom;
        }

        // The root view gets a resource background, while the inner content view gets the
        // generated drawable with matching corners.
        helper.setBackgroundRes(ViewIds.itemRoot, backgroundRes);
        ViewGroup viewGroup = helper.getView(ViewIds.itemContent);
        viewGroup.setBackground(background);
        // The cast requires the content view's parent to be a ConstraintLayout. Both margins are
        // written on every bind, because a recycled holder would otherwise keep the margins of a
        // row of another type.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewGroup.getLayoutParams();
        layoutParams.topMargin = marginTop;
        layoutParams.bottomMargin = marginBottom;
        viewGroup.setLayoutParams(layoutParams);

        ViewExtKt.setDefaultStrokedBackground(helper.getView(ViewIds.actionButton));
        String time;
        // Default-type entries show a range, start-end, followed by the formatted conference
        // number; other entries show only the start time and the number. Both times use format
        // style 3.
        if (scheduledLog.isTypeDefault()) {
            time = ConfScheduleUtils.formatTimeWithStyle(scheduledLog.getStartTimeValue(), 3)
                    + "-"
                    + ConfScheduleUtils.formatTimeWithStyle(scheduledLog.getEndTime(), 3)
                    + " " + PhoneNumberFormat.format(scheduledLog.getConfNumberValue());
        } else {
            time = ConfScheduleUtils.formatTimeWithStyle(scheduledLog.getStartTimeValue(), 3)
                    + " " + PhoneNumberFormat.format(scheduledLog.getConfNumberValue());
        }
        // The action button's visibility follows isFinishedState, and its label depends on
        // isInConfValue; addOnClickListener routes button taps to the adapter's child-click
        // handling.
        helper.setText(ViewIds.titleText, scheduledLog.getTitleValue())
                .setGone(ViewIds.actionButton, !scheduledLog.isFinishedState())
                .setText(ViewIds.actionButton, mContext.getString(scheduledLog.isInConfValue() ? StringRes.actionInConf : StringRes.actionDefault))
                .setText(ViewIds.timeText, time)
                .addOnClickListener(ViewIds.actionButton);
    }

    @Override
    public void convertHead(BaseViewHolder helper, ScheduledSectionEntity item) {
        // Header rows carry only the section's header string.
        helper.setText(ViewIds.headerText, item.header);
    }
}
