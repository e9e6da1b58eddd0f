/*
 * Binds search box rows from a cursor, marking each as saved history or server suggestion by its
 * is_history column.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelraLin.R;

/**
 * The search box's rows over SearchHistory: a saved query with the history icon, or a server
 * suggestion's label with the search icon.
 */
public class SuggestionsAdapter extends CursorAdapter {

    public SuggestionsAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_search_suggestion, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must have label, is_history and search_query columns; getColumnIndexOrThrow
        // throws IllegalArgumentException otherwise.
        String label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
        // Only the value 1 counts as history; any other value shows as a suggestion.
        boolean history = cursor.getInt(cursor.getColumnIndexOrThrow("is_history")) == 1;
        // A history row with a null or empty label shows its saved search_query instead;
        // suggestion rows show the label as it is.
        if (history && TextUtils.isEmpty(label)) {
            label = cursor.getString(cursor.getColumnIndexOrThrow("search_query"));
        }
        ((TextView) view.findViewById(R.id.tv_suggestion)).setText(label);
        ((ImageView) view.findViewById(R.id.iv_suggestion_icon))
                .setImageResource(history ? R.drawable.ic_search_history : R.drawable.ic_search_suggestion);
    }
}
