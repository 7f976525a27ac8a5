/*
 * Supplies search suggestions to a dropdown, running each search through an Android Filter.
 * performFiltering passes the typed keyword to searchRingtones, and publishResults replaces the
 * items and notifies the view. Plain text becomes a repository suggestion query. Text starting
 * with "#" is matched against collection names, and each matching collection is wrapped as a
 * Ringtone entry. searchText remembers the last keyword, and the filter uses it to decide whether
 * a search runs.
 */
package com.ixralin.android.ringtones.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.model.Collection;
import com.ixralin.android.ringtones.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class RingtoneSearchAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Ringtone> items = new ArrayList<>();
    private String searchText = "";
    /**
     * The typeface is read once at construction and applied to every row.
     */
    private Typeface typeface;

    public RingtoneSearchAdapter(Context context) {
        this.context = context;
        this.typeface = AppUtils.getTypeface();
    }

    /**
     * Blank text gives an empty list. Any exception is logged, and whatever was collected before
     * it is returned.
     */
    private List<Ringtone> searchRingtones(final String text) {
        List<Ringtone> ringtones = new ArrayList<>();

        try {
            if (!AppUtils.isBlank(text)) {
                // text search
                if (!text.startsWith("#")) {
                    ringtones = RingtoneRepository.getSuggestions(text, 5);

                } else {
                    // hashtag search
                    List<Collection> colList = RingtoneRepository.getCollectionsWithCache(false);
                    // An empty collection cache starts a prefetch. This call still returns no
                    // hashtag entries.
                    if (colList.size() == 0) {
                        RingtoneRepository.prefetchCollections();
                    }

                    // A lone "#" lists every collection. Otherwise the rest of the text is matched
                    // as a case-insensitive name prefix; for example "#Ro" matches names starting
                    // with "ro".
                    if (text.length() <= 1) {
                        for (Collection collection : colList) {
                            ringtones.add(Ringtone.newRingtone(collection.getId(), "#".concat(collection.getName()), collection.getHashtag()));
                        }

                    } else {
                        String keyword = text.substring(1).toLowerCase();
                        for (Collection col : colList) {
                            if (col.getName().toLowerCase().startsWith(keyword)) {
                                ringtones.add(Ringtone.newRingtone(col.getId(), "#".concat(col.getName()), col.getHashtag()));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return ringtones;
    }

    @Override
    public Ringtone getItem(int i) {
        return items.get(i);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {
                FilterResults results = new FilterResults();
                // Repeating the previous keyword clears searchText and returns empty results, so
                // the next call with that keyword searches again. For example: "abc" searches, a
                // second "abc" returns nothing, and a third "abc" searches again.
                if (keyword != null && keyword.length() > 0 && !searchText.equals(keyword.toString())) {
                    searchText = keyword.toString();
                    List<Ringtone> filteredList = searchRingtones(keyword.toString());
                    results.values = filteredList;
                    results.count = filteredList.size();

                } else {
                    searchText = "";
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence keyword, FilterResults filteredList) {
                // With no results, items keeps its old contents and the view is told the data is
                // invalid.
                if (filteredList != null && filteredList.count > 0) {
                    items = (List<Ringtone>) filteredList.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A recycled row view is reused; a new one is inflated only when none is supplied.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.dropdown_item_line, viewGroup, false);
            }
        }

        TextView tv = null;
        if (view != null){
            tv = view.findViewById(R.id.text_display);
        }

        if (tv != null){
            tv.setText(getItem(position).getName());
            tv.setTypeface(typeface);
        }

        return view;
    }
}
