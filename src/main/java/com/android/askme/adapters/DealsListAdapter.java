/*
 * Binds DealList items into a ListView of deal rows, reusing views through a view holder. Each row
 * shows the deal's name and company, an image loaded by Picasso, and a validity line built from
 * validityTo.
 */
package com.android.askme.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TelraLin.DealList;
import com.TelraLin.R;
import com.TelraLin.ResizableImageView;
import com.TelraLin.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DealsListAdapter extends BaseAdapter {
	ArrayList<DealList> dealListItems;
	public Context context;

	public DealsListAdapter(ArrayList<DealList> dealListItems, Context context) {
		this.dealListItems = dealListItems;
		this.context = context;
	}

	@Override
	public int getCount() {

		return dealListItems.size();
	}

	@Override
	public Object getItem(int position) {

		return dealListItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealsViewHolder viewHolder;
		if (convertView == null) {
			// The context must be an Activity, since its layout inflater is used.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.deals_listitem, null, false);
			viewHolder = new DealsViewHolder();
			viewHolder.dealDescr = (TextView) convertView.findViewById(R.id.deal_descript);
			viewHolder.dealImage = (ResizableImageView) convertView.findViewById(R.id.deal_image);
			viewHolder.dealTitle = (TextView) convertView.findViewById(R.id.deal_title);
			viewHolder.dealValidity = (TextView) convertView.findViewById(R.id.deal_validity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DealsViewHolder) convertView.getTag();
		}

		DealList dealResult = dealListItems.get(position);
		viewHolder.dealDescr.setText(dealResult.name);

		// Picasso shows the placeholder until dealimage loads, and fit waits for the image view's
		// measured size before scaling; centerCrop then fills that size.
		Picasso.with(
				context)
				.load(dealResult.dealimage)
				.fit()
				.centerCrop()
				.placeholder(R.drawable.placehloder)
				.into(viewHolder.dealImage);

						
		viewHolder.dealTitle.setText(dealResult.company);
		// validityTo must be non-null; the part before the first T is taken as the date, e.g.
		// "2015-03-07T00:00:00" becomes "2015-03-07" and then "07-Mar-2015". If conversion fails,
		// the text reads just "Valid till ".
		String selecteddate = Utils.convertdateFormat(dealResult.validityTo.split("T")[0],"dd-MMM-yyyy");
		viewHolder.dealValidity.setText("Valid till "+selecteddate );
		return convertView;
		
	}

	public static class DealsViewHolder {
		public TextView dealTitle;
		public TextView dealDescr;
		public TextView dealValidity;
		public ResizableImageView dealImage;

	}

}
