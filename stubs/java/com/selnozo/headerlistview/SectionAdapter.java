// Stand-in for HeaderListView's SectionAdapter (applidium HeaderListView, repackaged as
// com.selnozo.headerlistview), which is not served: a list adapter made of sections, each an
// optional header row followed by its rows, flattened into one list. Header rows are not enabled.
package com.selnozo.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Flattens sections into one list: locate walks the sections, each taking its row count plus one
 * if it has a header, and gives row -1 for a header. With section 0 holding a header and two rows
 * and section 1 having no header, position 3 is section 1, row 0. getCount caches the total until
 * notifyDataSetChanged clears it. Header positions are disabled, give null items and pass no
 * clicks on.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private int count = -1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    @Override
    public final int getCount() {
        if (count < 0) {
            count = 0;
            for (int s = 0; s < numberOfSections(); s++) {
                count += numberOfRows(s) + (hasSectionHeaderView(s) ? 1 : 0);
            }
        }
        return count;
    }

    /** {section, row}; row -1 for the section's header. */
    private int[] locate(int position) {
        int start = 0;
        for (int s = 0; s < numberOfSections(); s++) {
            int header = hasSectionHeaderView(s) ? 1 : 0;
            int size = numberOfRows(s) + header;
            if (position < start + size) {
                return new int[] {s, position - start - header};
            }
            start += size;
        }
        return new int[] {numberOfSections() - 1, position - start};
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? null : getRowItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent) : getRowView(at[0], at[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? at[0] % getSectionHeaderViewTypeCount() : getSectionHeaderViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public void notifyDataSetChanged() {
        count = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            onRowItemClick(parent, view, at[0], at[1], id);
        }
    }
}
