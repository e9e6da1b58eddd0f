/*
 * Feeds a sticky-header list of filter choices: category filters first, then location filters,
 * each shown as a single label taken from its value field. getCount, getItem and getView share one
 * position layout with two extra slots. getHeaderId and getHeaderView split the positions into the
 * category group and everything after it.
 */
package com.TelraLin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.askme.SearchResultsActivity;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private LayoutInflater inflater;
	List<SearchResultsActivity.FilterItem> locationFiltesList, categoryFiltersList;
	Context context;

	public MyAdapter(Context context, List<SearchResultsActivity.FilterItem> locationFiltesList,
			List<SearchResultsActivity.FilterItem> categoryFiltersList) {
		inflater = LayoutInflater.from(context);
		this.locationFiltesList = locationFiltesList;
		this.categoryFiltersList = categoryFiltersList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Two slots beyond the lists: one between categories and locations and one after the last
		// location. With 3 categories and 2 locations the count is 7: positions 0-2 are
		// categories, 3 is empty, 4 and 5 map to locations 0 and 1, and 6 is empty.
		return locationFiltesList.size() + categoryFiltersList.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		if (position < categoryFiltersList.size())
			return categoryFiltersList.get(position);
		else if (position > categoryFiltersList.size()
				&& position <= locationFiltesList.size()
						+ categoryFiltersList.size())
			// locations follow the categories and one separator position
			return locationFiltesList.get(position - categoryFiltersList.size() - 1);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilterViewHolder holder;
		if (convertView == null) {
			holder = new FilterViewHolder();
			convertView = inflater.inflate(R.layout.filter_item_layout, parent,
					false);

			holder.filter_lable = (TextView) convertView
					.findViewById(R.id.filter_lable);
			// The holder is kept as the view's tag so recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (FilterViewHolder) convertView.getTag();
		}

		if (position < categoryFiltersList.size()) {
			holder.filter_lable.setText(categoryFiltersList.get(position).value);
		} else if (position > categoryFiltersList.size()
				&& position <= locationFiltesList.size()
						+ categoryFiltersList.size()) {
			holder.filter_lable.setText(locationFiltesList.get(position - categoryFiltersList.size() - 1).value);
		} else {
			// The two extra slots render as blank rows.
			holder.filter_lable.setText("");
		}

		return convertView;

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(context);

		// 10 dp converted to pixels for the current screen density, used as left, top and bottom
		// padding.
		int pixels = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
						.getDisplayMetrics());

		// getHeaderId gives the categories one header group and the rest another. The categories
		// get the product services label; the rest get the locality label.
		if (position < categoryFiltersList.size())
			tv.setText("BY PRODUCT SERVICES");
		else
			tv.setText("BY LOCALITY");
		tv.setTextColor(Color.WHITE);
		tv.setPadding(pixels, pixels, 0, pixels);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		return tv;
	}

	@Override
	public long getHeaderId(int position) {
		// The first empty slot gets header id 1, so it is the first row of the locality group.
		return position < categoryFiltersList.size() ? 0 : 1;
	}

	public static class FilterViewHolder {
		public ImageView selectedImage;
		public TextView filter_lable;
	}
}
