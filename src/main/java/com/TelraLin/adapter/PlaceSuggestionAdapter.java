/*
 * Lists PlaceSuggestion objects in Android's two-line list row, text1 holding the label and text2
 * a detail line built from category, area and city; recycled rows are reused.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TelraLin.model.PlaceSuggestion;

import java.util.ArrayList;

/**
 * Rows of suggested places: the name, then the category and "area, city".
 */
public class PlaceSuggestionAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PlaceSuggestion> suggestions;

    public PlaceSuggestionAdapter(Context context, ArrayList<PlaceSuggestion> suggestions) {
        this.context = context;
        this.suggestions = suggestions;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public PlaceSuggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a suggestion only while the list
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        PlaceSuggestion suggestion = suggestions.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(suggestion.getLabel());
        // Example: category "Cafe", area "Indiranagar", city "Bengaluru" gives "Cafe -
        // Indiranagar, Bengaluru"; with a null or empty category only "Indiranagar, Bengaluru". A
        // null area or city is appended as the text "null".
        StringBuilder detail = new StringBuilder();
        if (suggestion.getCategory() != null && !suggestion.getCategory().isEmpty()) {
            detail.append(suggestion.getCategory()).append(" - ");
        }
        detail.append(suggestion.getArea()).append(", ").append(suggestion.getCity());
        ((TextView) row.findViewById(android.R.id.text2)).setText(detail);
        return row;
    }
}
