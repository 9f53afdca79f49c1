/*
 * Feeds the CountryManager country list to a list view, with alphabetical section headers, a
 * header pinned at the top and a text filter. filter() sets a flag that switches between the full
 * list and a filtered copy, and count, row and section lookups read whichever list that flag
 * selects. Section positions and titles come from CountryManager, and while filtering, both inline
 * and pinned headers are turned off. A row tap reports the Country stored in the row's tag to the
 * registered listener.
 */
package com.zenrimex.cyvabex.ui.account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ResourceIds2;
import app.res.ResourceIdsSecondary;
import app.res.ViewIds;

import app.system.LocaleUtils;

import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.CountryManager.Country;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.zenrimex.cyvabex.view.PinnedHeaderListView.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderAdapter {

    public final List<Country> countries;
    /**
     * Rebuilt on each non-empty filter call and ignored while filtering is false.
     */
    public final List<Country> filteredCountries = new ArrayList<>();
    public final LayoutInflater inflater;

    /**
     * True only after a non-empty filter string, and chooses which list backs the adapter.
     */
    public boolean filtering;

    public final int sectionBackgroundColor;
    public final int sectionTextColor;

    public OnCountrySelectedListener selectionListener;

    public CountryListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        countries = CountryManager.getCountryList(context);

        sectionBackgroundColor = ContextCompat.getColor(context, ResourceIdsSecondary.p);
        sectionTextColor = ContextCompat.getColor(context, ResourceIdsSecondary.t);
    }

    /**
     * The clicked view is the row view, whose tag getView sets to the bound Country, so the
     * listener gets the country currently shown even after the row is recycled.
     */
    private void notifySelected(View view) {
        if (selectionListener != null) {
            selectionListener.onCountrySelected((Country) view.getTag());
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView headerText = header.findViewById(ViewIds.U6);
        int section = getSectionForPosition(position);
        headerText.setText((String) getSections()[section]);
        // A fully opaque header uses the colors unchanged. Otherwise each color keeps its RGB and
        // takes the given alpha, so alpha 128 gives a half-transparent background and text.
        if (alpha == 255) {
            headerText.setBackgroundColor(sectionBackgroundColor);
            headerText.setTextColor(sectionTextColor);
        } else {
            headerText.setBackgroundColor(Color.argb(alpha,
                    Color.red(sectionBackgroundColor),
                    Color.green(sectionBackgroundColor),
                    Color.blue(sectionBackgroundColor)));
            headerText.setTextColor(Color.argb(alpha,
                    Color.red(sectionTextColor),
                    Color.green(sectionTextColor),
                    Color.blue(sectionTextColor)));
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        int count = getCount();
        // State 0, with no pinned header, is returned while the list is empty or a filter is
        // active.
        if (count <= 0 || filtering) {
            return 0;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        // The row just before the next section's first row yields 2, and any other row yields 1.
        // With sections starting at 0, 5 and 12, position 4 gives 2 and position 3 gives 1. In the
        // last section the next lookup returns -1, so its rows give 1.
        if (nextSectionPosition != -1 && (position == nextSectionPosition - 1)) {
            return 2;
        }
        return 1;
    }

    public final void bindSectionHeader(ViewHolder holder, int position) {
        if (filtering) {
            holder.headerView.setVisibility(View.GONE);
            return;
        }
        int section = getSectionForPosition(position);
        // A row shows its inline header only when it is the first row of its section.
        if (getPositionForSection(section) == position) {
            ((TextView) holder.headerView.findViewById(ViewIds.U6)).setText((String) getSections()[section]);
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        selectionListener = listener;
    }

    public void filter(String filter) {
        // An empty string turns filtering off and brings back the full list, and a null filter
        // would throw here.
        filtering = !filter.isEmpty();
        if (filtering) {
            Locale locale = LocaleUtils.getAppLocale();
            filter = filter.toLowerCase(locale);
            filteredCountries.clear();
            for (Country country : countries) {
                String name = country.displayName.toLowerCase(locale);
                // Names match case-insensitively in the app locale, while the dial code is matched
                // as a plain substring, so "44" finds any code containing those digits.
                if (name.contains(filter) || country.dialCode.contains(filter)) {
                    filteredCountries.add(country);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (filtering ? filteredCountries : countries).size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes, including the one past the last section, give -1.
        int[] sectionIndexes = CountryManager.getSectionIndexes();
        return sectionIndex < 0 || sectionIndex >= sectionIndexes.length ? -1 : sectionIndexes[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        int[] sectionIndexes = CountryManager.getSectionIndexes();
        int count = (filtering ? filteredCountries : countries).size();
        if (position < 0 || position >= count) {
            return -1;
        }
        // On a miss, binarySearch returns -(insertion point) - 1, so -index - 2 is the section
        // that starts before the position. With starts at 0, 5 and 12, position 7 gives -3 and
        // then section 1.
        int index = Arrays.binarySearch(sectionIndexes, position);
        return index < 0 ? -index - 2 : index;
    }

    @Override
    public Object[] getSections() {
        return CountryManager.getSectionTitles();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its child views in a ViewHolder and gets one click listener, and a
        // recycled row reuses both through the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds2.resourceIdLowerY5, null);
            holder = new ViewHolder();
            holder.headerView = convertView.findViewById(ViewIds.U6);
            holder.nameView = convertView.findViewById(ViewIds.Nj);
            holder.codeView = convertView.findViewById(ViewIds.Mj);
            holder.rowView = convertView.findViewById(ViewIds.Sa);
            holder.rowView.setOnClickListener(v -> notifySelected(v));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Country country = (filtering ? filteredCountries : countries).get(position);
        holder.nameView.setText(country.displayName);
        holder.codeView.setText(country.dialCode);
        // Rebinding the tag on every call keeps the shared click listener pointing at this row's
        // current country.
        holder.rowView.setTag(country);
        holder.position = position;
        bindSectionHeader(holder, position);
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the pinned header in step with the first visible row when the list is a
        // PinnedHeaderListView.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    public static class ViewHolder {
        public int position;
        public View headerView;
        public TextView nameView;
        public TextView codeView;
        public View rowView;
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }

}
