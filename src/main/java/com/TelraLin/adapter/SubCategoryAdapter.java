/*
 * Lists SubCategory entries in row_sub_category rows, reusing recycled rows, and picks which name
 * to show from the type given at construction.
 */
package com.TelraLin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.model.SubCategory;

import java.util.ArrayList;

/**
 * Rows of ad categories (type 400: the category name) or of sub-categories (type 401: the
 * sub-category name).
 */
public class SubCategoryAdapter extends BaseAdapter {

    /**
     * Inflation uses the activity's layout inflater, so the adapter needs an Activity rather than
     * any Context.
     */
    private final Activity activity;
    private final ArrayList<SubCategory> items;
    private final int type;

    public SubCategoryAdapter(Activity activity, ArrayList<SubCategory> items, int type) {
        this.activity = activity;
        this.items = items;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SubCategory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only the name text is set on it.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_sub_category, parent, false);
        }
        // Type 400 shows the category name; any other type, 401 included, shows the sub-category
        // name.
        SubCategory item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_sub_category_name))
                .setText(type == 400 ? item.getCategoryName() : item.getSubCategoryName());
        return convertView;
    }
}
