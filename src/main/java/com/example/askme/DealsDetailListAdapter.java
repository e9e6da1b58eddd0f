/*
 * List adapter for deal rows. Each row shows a deal's name and a "Valid till" line built from the
 * date part of its validityTo value. Rows are recycled through a view holder kept in the view tag.
 * The context must be an Activity, because getView casts it to inflate rows.
 */
package com.example.askme;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TelraLin.DealList;
import com.TelraLin.R;
import com.TelraLin.Utils;

import java.util.ArrayList;

public class DealsDetailListAdapter extends BaseAdapter{
	ArrayList<DealList> deal_arraylist;
	Context context;
	DealsDetailListViewHolder viewHolder;
	
	public DealsDetailListAdapter(ArrayList<DealList> deal_arraylist,
			Context context) {
		
		this.deal_arraylist=deal_arraylist;
		this.context=context;
	}

	@Override
	public int getCount() {
		
		return deal_arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return deal_arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	/**
	 * A new row is inflated and its two TextViews cached in a DealsDetailListViewHolder only when
	 * there is no recycled view. A recycled view reuses the holder from its tag, so findViewById
	 * runs once per row view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 if (convertView == null) {
	            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.deals__details_listitem,
	                            null, false);
	            viewHolder=new DealsDetailListViewHolder();
	            viewHolder.dealTitle=(TextView)convertView.findViewById(R.id.deal_discount2);
	            viewHolder.dealValidity=(TextView)convertView.findViewById(R.id.deal_validity2);
	            
	            convertView.setTag(viewHolder);
	           
	        }else{
	        	viewHolder=(DealsDetailListViewHolder) convertView.getTag();
	        }
		 DealList dealResult=deal_arraylist.get(position);
		 viewHolder.dealTitle.setText(dealResult.getName());
		 System.out.println("dealResult.getValidityTo():"+dealResult.getValidityTo());
		 // Only the text before the first "T" is formatted; a value with no "T" is passed whole.
		 // That part is reformatted to day-month-name-year by Utils.convertdateFormat.
		 String[] validityParts=dealResult.validityTo.split("T");
		  String selecteddate = Utils.convertdateFormat(validityParts[0], "dd-MMM-yyyy");
		  viewHolder.dealValidity.setText("Valid till "+selecteddate);
		return convertView;
	}
	public static class DealsDetailListViewHolder {
       public TextView dealTitle;
       public TextView dealValidity;
	}
}
