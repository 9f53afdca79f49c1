/*
 * Shows a contact's name and number above a short list of call options and reports the chosen
 * option back to the screen that started it. start() launches it for a result with the name and
 * number as extras, and onThemeReady copies those extras into fields before building the views
 * that read them. The list holds two OptionItem rows plus a spacer header and a footer button, and
 * the activity listens for both row clicks and footer clicks. A row click either dials from here
 * or finishes with a result, and the footer button only goes back.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.cyvabex.ui.CallHelper;

import app.util2.ColorUtils;

import app.util2.DensityUtils;
import app.util2.ViewExtKt;

import app.system.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

import res.AttrIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.analytics.events.EventTracker;

/**
 * Screen showing a contact's name and number with two call options. Choosing the option titled
 * cyvabex_out_title returns RESULT_OK with call_type 1 to the caller. Choosing the phone option
 * places a regular call here.
 */
public class InfoSettingsActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    public String name;
    public String phoneNumber;

    /**
     * Starts the screen for a result, so requestCode comes back to the caller with the result. The
     * extra keys "name" and "phone_number" must match the keys read in readIntentExtras.
     */
    public static void start(Activity activity, int requestCode, String name, String phoneNumber) {
        activity.startActivityForResult(new Intent(activity, InfoSettingsActivity.class)
                .putExtra("name", name)
                .putExtra("phone_number", phoneNumber), requestCode);
    }

    @Override
    public String getLogTag() {
        return "InfoSettingsActivity";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_info_settings;
    }

    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        // The fields must be filled before initViews runs, because initViews writes name and
        // phoneNumber into the views.
        readIntentExtras();
        initViews();
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        phoneNumber = intent.getStringExtra("phone_number");
    }

    public final void initViews() {
        TextView nameText = findViewById(ViewIds.nameText);
        TextView phoneText = findViewById(ViewIds.phoneText);
        RecyclerView recyclerView = findViewById(ViewIds.recyclerView);

        findViewById(ViewIds.backButton).setOnClickListener(v -> onBackClicked(v));

        List<OptionItem> items = new ArrayList<>();
        // The first title comes from ProHelper. Clicking it acts only when that id equals
        // cyvabex_out_title; any other title falls through onItemClick with no action.
        items.add(new OptionItem(ProHelper.getInstance().getOutCallErrorMessagePlaceholderStringId(), StringIds.private_number_subtitle));
        // The second row is the regular-phone option, which is the title onItemClick checks first.
        items.add(new OptionItem(StringIds.info_settings_call_by_phone_title, StringIds.info_settings_call_by_phone_subtitle));
        OptionAdapter adapter = new OptionAdapter(items);
        // The header and footer are added before binding, so both come up with the first layout of
        // the list.
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        adapter.setOnItemClickListener(this);
        adapter.bindToRecyclerView(recyclerView);

        nameText.setText(name);
        // A null or empty number hides the phone line instead of showing a blank one.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneText.setVisibility(View.GONE);
        } else {
            phoneText.setText(phoneNumber);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public String getTrackFrom() {
        return "infoSettings";
    }

    @Override
    public String getTitleText() {
        return "";
    }

    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * The activity is set as a plain click listener only on the footer button, so this acts as a
     * second back control.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item ends the handler early, so a click that resolves to no data row does
        // nothing.
        OptionItem item = (OptionItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        int title = OptionItem.getTitleResId(item);
        if (title == StringIds.info_settings_call_by_phone_title) {
            EventTracker.trackWithPairs("callphone", "action", "regularcall");
            // Dials with whatever number arrived in the extras, including null when none was
            // passed.
            CallHelper.Companion.dialPhone(this, phoneNumber);
        } else if (title == StringIds.cyvabex_out_title) {
            EventTracker.trackWithPairs("callphone", "action", "justalkout");
            Intent intent = new Intent();
            intent.putExtra("call_type", 1);
            // The result is set before finish() so the caller gets RESULT_OK with call_type 1 when
            // this screen closes.
            setResult(RESULT_OK, intent);
            InfoSettingsActivity.this.finish();
        }
    }

    public final View createFooterView() {
        View view = View.inflate(this, LayoutIds.footer_info_settings, null);
        TextView footerButton = view.findViewById(ViewIds.footerButton);
        ViewExtKt.setDefaultStrokedBackground(footerButton);
        footerButton.setOnClickListener(this);
        return view;
    }

    /**
     * Builds a full-width blank view, 12dp tall, that pads the top of the option list.
     */
    public final View createHeaderView() {
        Space header = new Space(this);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(this, 12.0f)));
        return header;
    }

    public static class OptionAdapter extends BaseQuickAdapter<OptionItem, BaseViewHolder> {

        public OptionAdapter(List<OptionItem> data) {
            super(LayoutIds.item_info_option, data);
        }

        @Override
        public void convert(BaseViewHolder holder, OptionItem item) {
            holder.setText(ViewIds.titleText, OptionItem.getTitleResId(item));

            int color = DensityUtils.getAttrColor(mContext, AttrIds.colorAccent);
            // A subtitle id of 0 means the row has no subtitle. setGone with false hides the view
            // instead of leaving an empty line.
            if (OptionItem.getSubtitleResId(item) == 0) {
                holder.setGone(ViewIds.subtitleText, false);
            } else {
                holder.setVisible(ViewIds.subtitleText, true);
                // The subtitle uses the theme accent color at 80% alpha, so it reads lighter than
                // the title.
                holder.setText(ViewIds.subtitleText, OptionItem.getSubtitleResId(item))
                        .setTextColor(ViewIds.subtitleText, ColorUtils.withAlpha(color, 0.8f));
            }

            // The icon gets a fresh ripple background filled with the same accent color on each
            // bind.
            holder.getView(ViewIds.iconView).setBackground(DrawableFactory.createRippleWithFillAlt(mContext, 10000, color, -1));
        }
    }

    /**
     * Holds a pair of string resource ids. The static getters read the fields the adapter and the
     * click handler compare.
     */
    public static class OptionItem {
        public final int titleResId;
        public final int subtitleResId;

        public OptionItem(int titleResId, int subtitleResId) {
            this.titleResId = titleResId;
            this.subtitleResId = subtitleResId;
        }

        public static int getTitleResId(OptionItem optionItem) {
            return optionItem.titleResId;
        }

        public static int getSubtitleResId(OptionItem optionItem) {
            return optionItem.subtitleResId;
        }
    }
}
