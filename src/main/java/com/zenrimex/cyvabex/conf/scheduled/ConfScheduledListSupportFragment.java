/*
 * Shows scheduled conference logs whose status is 0, newest start time first, as a sectioned list,
 * and filters them live from a toolbar search field. onViewCreatedSupport runs the unfiltered
 * Realm query and builds the adapter with its default empty view. Text changes feed that adapter,
 * so they rely on onViewCreatedSupport having run. Each query change swaps the empty view when
 * needed, reruns a Realm query and replaces the adapter data with ConfScheduledListHelper's
 * sectioned list. Tearing down the view removes change listeners from the initial results and
 * calls ScheduledConfTasks.markAllLogsReadAsync.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.trello.rxlifecycle4.android.FragmentEvent;

import app.message.MainRealmHolder;

import app.util2.DensityUtils;
import app.util2.DrawableUtils;

import res.AttrIds;
import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import conf.scheduled.ConfScheduledListHelper;

import dc.ScheduledConfTasks;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.conf.scheduled.adapter.ConfScheduledListAdapter;

public class ConfScheduledListSupportFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    public Toolbar toolbar;

    /**
     * Initial unfiltered query handed to the adapter, kept so onDestroyView can remove its change
     * listeners. Search results replace the adapter data but are never stored here.
     */
    public RealmResults results;
    public ConfScheduledListAdapter adapter;

    /**
     * True while the no-scheduled-conference empty view is installed, false while the
     * no-search-result one is, so updateEmptyView can skip inflating a new view on every
     * keystroke.
     */
    public boolean emptyStateShown;

    /**
     * Inflates a new empty-state layout on each call and fills its image and text from the given
     * resource ids.
     */
    public final View createEmptyView(int drawableId, int stringId) {
        View emptyView = View.inflate(getContext(), LayoutIds.layout_empty, null);
        ImageView imageView = emptyView.findViewById(ViewIds.empty_image);
        TextView textView = emptyView.findViewById(ViewIds.empty_text);

        imageView.setImageResource(drawableId);
        textView.setText(stringId);

        return emptyView;
    }

    /**
     * With the flag true, typing "a" then "ab" works like this: "a" installs the no-result view
     * and clears the flag, and "ab" returns early. Clearing the field to an empty string restores
     * the default view once and sets the flag again.
     */
    private void updateEmptyView(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (!emptyStateShown) {
                return;
            }

            adapter.setEmptyView(createEmptyView(DrawableIds.ic_no_search_result, StringIds.no_search_result));
            emptyStateShown = false;
        } else {
            if (emptyStateShown) {
                return;
            }

            adapter.setEmptyView(createEmptyView(DrawableIds.ic_no_scheduled_conf, StringIds.no_scheduled_conf));
            emptyStateShown = true;
        }
    }

    /**
     * Ignores text and uses the same filter and order as the initial query in
     * onViewCreatedSupport.
     */
    public static RealmResults queryAll(String text) {
        return MainRealmHolder.obtainMainRealm()
                .where(ConfScheduledLog.class)
                .equalTo("status", 0)
                .sort("startTime", Sort.DESCENDING)
                .findAll();
    }

    /**
     * Matches status 0 logs whose chairman name or title contains text ignoring case, or whose
     * conference number equals text as typed or with hyphens removed. For example, "123-456" also
     * finds number "123456".
     */
    public static RealmResults queryBySearch(String text) {
        return MainRealmHolder.obtainMainRealm()
                .where(ConfScheduledLog.class)
                .equalTo("status", 0)
                .beginGroup()
                .contains("chairmanName", text, Case.INSENSITIVE).or()
                .equalTo("confNumber", text).or()
                .equalTo("confNumber", text.replaceAll("-", "")).or()
                .contains("title", text, Case.INSENSITIVE).endGroup()
                .sort("startTime", Sort.DESCENDING)
                .findAll();
    }

    /**
     * Empty or null text takes the unfiltered query. No scheduler is set, so the query in map runs
     * on the subscribing thread when subscribed.
     */
    public static ObservableSource searchObservable(String text) {
        if (TextUtils.isEmpty(text)) {
            return Observable.just(text).map(t -> queryAll(t));
        } else {
            return Observable.just(text).map(t -> queryBySearch(t));
        }
    }

    private void applyResults(RealmResults result) {
        adapter.setNewData(ConfScheduledListHelper.buildSectionedList(getContext(), result));
    }

    @Override
    public String getTrackFrom() {
        return "scheduledList";
    }

    @Override
    public String getClassName() {
        return "ConfScheduledListSupportFragment";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_conf_scheduled_list;
    }

    @Override
    public boolean getSupportHideSoftInput() {
        return false;
    }

    @Override
    public Toolbar getSupportToolbar() {
        return toolbar;
    }

    @Override
    public void onViewCreatedSupport(View view, Bundle savedInstanceState) {
        super.onViewCreatedSupport(view, savedInstanceState);

        toolbar = view.findViewById(ViewIds.toolbar);

        results = MainRealmHolder.obtainMainRealm()
                .where(ConfScheduledLog.class)
                .equalTo("status", 0)
                .sort("startTime", Sort.DESCENDING)
                .findAll();

        RecyclerView recyclerView = view.findViewById(ViewIds.recycler_view);

        adapter = ConfScheduledListHelper.createAdapter(this, recyclerView, results);
        adapter.setEmptyView(createEmptyView(DrawableIds.ic_no_scheduled_conf, StringIds.no_scheduled_conf));

        emptyStateShown = true;
    }

    @Override
    public void onCreateOptionsMenuSupport(Menu menu) {
        toolbar.inflateMenu(MenuIds.conf_scheduled_list);

        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        View searchIcon = searchView.findViewById(ViewIds.search_icon);

        // Tints the search icon only when it is an ImageView, using the theme's iconColor
        // attribute.
        if (searchIcon instanceof ImageView) {
            ImageView imageView = (ImageView) searchIcon;
            Drawable drawable = imageView.getDrawable();
            int color = DensityUtils.getAttrColor(requireContext(), AttrIds.iconColor);
            drawable = DrawableUtils.tintDrawable(drawable, color);
            imageView.setImageDrawable(drawable);
        }

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(StringIds.search));
        // Clears the search plate background behind the query field.
        searchView.findViewById(ViewIds.search_plate).setBackground(null);
        AutoCompleteTextView autoCompleteTextView = searchView.findViewById(ViewIds.search_text);
        autoCompleteTextView.setHintTextColor(ContextCompat.getColor(requireContext(), ColorIds.text_hint));
        autoCompleteTextView.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.text_primary));
        // Set after setQueryHint, so this call writes the hint last.
        autoCompleteTextView.setHint(StringIds.search_conf_hint);
        autoCompleteTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        super.onCreateOptionsMenuSupport(menu);
    }

    @Override
    public void onDestroyView() {
        // Clears any change listeners registered on the initial results before the view is torn
        // down.
        results.removeAllChangeListeners();

        ScheduledConfTasks.markAllLogsReadAsync();

        super.onDestroyView();
    }

    /**
     * Returning false leaves submit handling to SearchView, since filtering already happens on
     * every text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Steps run in this order: empty view first, then the query, then the adapter data.
        // bindUntilEvent disposes the chain when the view is destroyed, so no result reaches an
        // adapter whose view is gone.
        Observable.just(newText)
                .doOnNext(text -> updateEmptyView(text))
                .flatMap(text -> searchObservable(text))
                .doOnNext(result -> applyResults((RealmResults) result))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
        // False lets SearchView also apply its default handling of the text change.
        return false;
    }
}
