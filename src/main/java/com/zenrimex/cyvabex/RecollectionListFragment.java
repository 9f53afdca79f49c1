/*
 * Lists saved recollections from the main Realm in one of two modes, chosen by whether a "uri"
 * argument was given. With no uri, each row is a RecollectionGroup (newest latestDate first) shown
 * through its latest item; with a uri, each row is an item of the group matching that uri. Both
 * modes share one adapter and one change listener on mRecollections, which re-renders the rows and
 * the empty placeholder whenever the query results change. Row taps reach onClick through view
 * tags set during binding: a group tag opens RecollectionListActivity, and an item tag opens
 * RecollectionPagerActivity at its position.
 */
package com.zenrimex.cyvabex;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.base.BaseTrackFragment;
import com.cyvabex.view.CircleButton;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import app.image.GlideHelper;
import app.image.ImageLoader;

import app.message.MainRealmHolder;
import app.message.RecollectionGroup;
import app.message.RecollectionItem;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.text.DateFormat;

import app.contact.ContactManager;

import app.res.R;

import com.bumptech.glide.request.RequestOptions;

import app.system.AppUtils;
import app.system.LocaleUtils;

import app.util2.MtcUserUtils;
import app.util2.ThemeUtils;

public class RecollectionListFragment extends BaseTrackFragment implements View.OnClickListener {

    /**
     * Packs the keys that onViewCreated reads back; a null recollectionUri puts the fragment in
     * group-list mode.
     */
    public static Bundle createArguments(String recollectionUri, String defaultName) {
        Bundle args = new Bundle();
        args.putString("uri", recollectionUri);
        args.putString("default_name", defaultName);
        return args;
    }

    /**
     * With null args no arguments are set, so onViewCreated leaves mRecollectionUri null and shows
     * all groups.
     */
    public static RecollectionListFragment newInstance(Bundle args) {
        RecollectionListFragment fragment = new RecollectionListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Live Realm query results: all groups in group mode, or only the groups whose uri equals
     * mRecollectionUri in item mode; its change listener drives onDataChanged.
     */
    public RealmResults<RecollectionGroup> mRecollections;

    /**
     * Items of the first matching group, taken once in onViewCreated; null in group mode or when
     * no group matched, and then getItemCount returns 0.
     */
    public RealmList<RecollectionItem> mPageList;

    public RecollectionAdapter mAdapter;

    public RecyclerView mRecyclerView;

    public View mEmptyView;

    public String mRecollectionUri;

    public String mDefaultName;

    public java.text.DateFormat mDateFormat;

    public boolean mInListActivity;

    /**
     * Redraws every row rather than diffing, then toggles the placeholder because the count may
     * have crossed zero.
     */
    private void onDataChanged(RealmResults<RecollectionGroup> recollections) {
        mAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public class RecollectionAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cached here for bindItem, which only runs after a holder has been created, so the
            // value is set before it is read.
            mHorizontalPadding = getResources().getDimensionPixelOffset(R.dimen.list_item_padding_large);
            // Group rows and single-item rows inflate different layouts; the group layout may lack
            // views such as the play button, hence the null checks on those views.
            int layoutId = isUriEmpty() ? R.layout.layout_recollection_group_item : R.layout.layout_recollection_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // Makes the preview square, with a side equal to the list's inner width; e.g. a 1080px
            // wide list with 48px padding gives a 984px height, matching the override size used in
            // bindItem.
            holder.imageView.getLayoutParams().height = mRecyclerView.getMeasuredWidth() - 2 * mHorizontalPadding;
            holder.imageView.setOnClickListener(RecollectionListFragment.this);
            if (holder.playButton != null) {
                holder.playButton.setOnClickListener(RecollectionListFragment.this);
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            if (isUriEmpty()) {
                return mRecollections.size();
            } else {
                // isValid covers the owning group having been deleted from Realm, so the list
                // shows nothing instead of reading a dead list.
                return mPageList != null && mPageList.isValid() ? mPageList.size() : 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public int mHorizontalPadding;

        /**
         * Tags set here carry what onClick needs: the group for group rows, or the item plus its
         * adapter position under R.id.is_voice for item rows.
         */
        public void bindItem(ItemViewHolder vh, int position) {
            RecollectionItem item;
            String title = null;
            if (isUriEmpty()) {
                RecollectionGroup group = mRecollections.get(position);
                item = group.getLatestItem();
                // In group mode the title is the contact-resolved name for the latest item's uri;
                // an invalid uri yields "" and the date is then promoted to the title below.
                title = formatLabel(MainRealmHolder.obtainMainRealm(), item.getUri(), group.getName());
                vh.imageView.setTag(group);
            } else {
                item = mPageList.get(position);
                vh.playButton.setTag(item);
                vh.playButton.setTag(R.id.is_voice, position);
                vh.imageView.setTag(item);
                vh.imageView.setTag(R.id.is_voice, position);
            }
            String date = mDateFormat.format(item.getDate());


            // Display thumbnail
            int previewSize = mRecyclerView.getMeasuredWidth() - 2 * mHorizontalPadding;
            // Loads go into the row's image view, so that a rebound row cancels the load it had
            // and drops its drawable.
            if ("voice".equals(item.getType())) {
                // Voice items get no thumbnail: any pending load on the view is cleared and a
                // themed background with the voice icon is shown instead.
                GlideHelper.withView(vh.imageView).clear(vh.imageView);
                vh.imageView.setBackgroundColor(ThemeUtils.getColor(requireContext(), R.attr.menu_white));
                vh.photoImage.setVisibility(View.GONE);
                vh.voiceImage.setVisibility(View.VISIBLE);
            } else {
                vh.photoImage.setVisibility(View.VISIBLE);
                vh.voiceImage.setVisibility(View.GONE);
                // Other items decode their file at previewSize by previewSize, center-cropped with
                // rounded corners, and the voice icon is hidden since the row may have been
                // recycled from a voice item.
                File file = new File(item.getFilePath());
                GlideHelper.withView(vh.imageView)
                        .load(file)
                        .override(previewSize, previewSize)
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getResources().getDimensionPixelOffset(R.dimen.round_radius), 0)))
                        .into(vh.imageView);
            }


            // Item rows always show the date in dateText and keep a null title; group rows without
            // a resolved name move the date into the title and blank dateText, so the date appears
            // only once.
            if (!isUriEmpty() || !TextUtils.isEmpty(title)) {
                vh.dateText.setText(date);
            } else {
                vh.dateText.setText("");
                title = date;
            }
            // The title view exists only in some layouts.
            if (vh.titleText != null) {
                vh.titleText.setText(title);
            }

            // Only the last row shows the bottom split line; because rows are recycled, the else
            // branch must hide it explicitly.
            if (position == getItemCount() - 1) {
                vh.bottomSplitLine.setVisibility(View.VISIBLE);
            } else {
                vh.bottomSplitLine.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recollection_list_fragment;
    }


    public final void updateEmptyView() {
        if (mAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" for any uri MtcUserUtils rejects. For a valid one the id type and id are split
     * out; an empty defaultName falls back to the raw user id, and contact info is looked up by
     * number only when the type is "phone", otherwise null is passed.
     */
    public final String formatLabel(Realm bgRealm, String uri, String defaultName) {
        if (!MtcUserUtils.isValidUserUri(uri)) {
            return "";
        }
        String type = MtcUserUtils.getUserIdType(uri);
        String userId = MtcUserUtils.getUserId(uri);
        String defaultNameIfNotPhone = TextUtils.isEmpty(defaultName) ? userId : defaultName;
        return AppUtils.resolveDisplayName(bgRealm, null, type, userId,
                "phone".equals(type) ? ContactManager.getContactInfoByNumber(userId) : null, defaultNameIfNotPhone);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof RecollectionItem) {
            Object isVoiceTag = v.getTag(R.id.is_voice);
            // A missing or non-Integer position tag falls back to the first page.
            int position = isVoiceTag instanceof Integer ? (int) isVoiceTag : 0;
            RecollectionPagerActivity.start(getContext(), mRecollectionUri, position);
        } else if (tag instanceof RecollectionGroup) {
            RecollectionGroup group = (RecollectionGroup) tag;
            RecollectionItem item = group.getLatestItem();
            // Opens the list again, this time in item mode for the latest item's uri, with the
            // group name passed as the fallback title.
            RecollectionListActivity.start(getContext(), item.getUri(), group.getName());
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches onDataChanged so that Realm changes arriving after the view is gone do not
        // touch the old adapter or placeholder.
        mRecollections.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInListActivity = getActivity() instanceof RecollectionListActivity;
        mAdapter = new RecollectionAdapter();
        mRecyclerView = view.findViewById(R.id.rv);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = view.findViewById(R.id.tv_placeholder);
        // The arguments must be read before isUriEmpty is used below, because the mode depends on
        // mRecollectionUri.
        Bundle args = getArguments();
        if (args != null) {
            mRecollectionUri = args.getString("uri");
            mDefaultName = args.getString("default_name");
        }
        if (isUriEmpty()) {
            mRecollections = MainRealmHolder.obtainMainRealm().where(RecollectionGroup.class).sort("latestDate", Sort.DESCENDING).findAll();
            showTitle(getString(R.string.settings_recollection));
        } else {
            mRecollections = MainRealmHolder.obtainMainRealm().where(RecollectionGroup.class).equalTo("uri", mRecollectionUri).findAll();
            // Only the first matching group supplies the page list; with no match the list stays
            // null and the placeholder shows.
            mPageList = mRecollections.size() > 0 ? mRecollections.get(0).getItems() : null;
            String label = formatLabel(MainRealmHolder.obtainMainRealm(), mRecollectionUri, mDefaultName);
            showTitle(label);
        }
        mRecollections.addChangeListener(this::onDataChanged);
        // Medium date style in the app's locale; bindItem formats every row's date with it.
        mDateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, LocaleUtils.getAppLocale());
        updateEmptyView();
    }

    /**
     * Mode switch used throughout: a null uri means group-list mode.
     */
    public final boolean isUriEmpty() {
        return mRecollectionUri == null;
    }

    @Override
    public String getTrackFrom() {
        return "recollectionList";
    }

    public final void showTitle(String label) {
        // The title is set only when hosted by RecollectionListActivity; in other hosts the label
        // is ignored.
        if (mInListActivity) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AppCompatActivity) {
                AppUtils.setActivityTitle((AppCompatActivity) activity, label);
            }
        }
    }

    /**
     * Fields whose ids are absent from the inflated layout stay null, so each use of an optional
     * view must check for null.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public View photoImage;
        public View voiceImage;
        public CircleButton playButton;
        public TextView titleText;
        public TextView dateText;
        public View bottomSplitLine;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            titleText = itemView.findViewById(R.id.tv_title);
            dateText = itemView.findViewById(R.id.tv_time);
            bottomSplitLine = itemView.findViewById(R.id.view_split_line);
            photoImage = itemView.findViewById(R.id.img_photo);
            voiceImage = itemView.findViewById(R.id.img_voice);
            playButton = itemView.findViewById(R.id.btn_play);
            // The play button exists only in the item layout, so its strokes, background states
            // and icon are applied only when it was found.
            if (playButton != null) {
                Resources res = itemView.getResources();
                playButton.setNormalStroke(2, res.getColor(R.color.primary_dark));
                playButton.setPressedStroke(2, res.getColor(R.color.primary_clear_light));
                playButton.setBackgroundNormalColor(res.getColor(R.color.transparent));
                playButton.setBackgroundPressedColor(res.getColor(R.color.mask_default_dark));
                playButton.setBackgroundSelectedColor(res.getColor(R.color.mask_white));
                playButton.setBackgroundDisabledColor(res.getColor(R.color.mask_transparent));
                playButton.setImageResource(R.drawable.btn_play_dark);
            }
        }
    }


}
