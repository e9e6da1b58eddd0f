/*
 * Turns a list of image-name strings into thumbnail views for an adapter view. Each name is loaded
 * with Picasso from a URL made of AskmeConstants.img_baserl, the size segment "100_100" and the
 * name. Row views are reused through a ThumbnailViewHolder kept in the view's tag. Tapping a
 * thumbnail opens AskmeDetailThumnailActivity with the whole list and the tapped index.
 */
package com.android.askme.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TelraLin.AskmeConstants;
import com.TelraLin.R;
import com.example.askme.AskmeDetailThumnailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoThumbnailAdapater extends BaseAdapter{
	public static class ThumbnailViewHolder {
		public ImageView img_thumbnail;
		
	}

	ArrayList<String> thumnail_list;
	Context context;
	public PhotoThumbnailAdapater( ArrayList<String> thumnail_list , Context context) {
		this.thumnail_list =thumnail_list;
		this.context = context ;
	}
	
	@Override
	public int getCount() {
		return thumnail_list.size();
	}

	@Override
	public Object getItem(int position) {
		return thumnail_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThumbnailViewHolder viewHolder ;
		if (convertView == null) {
			// The context is cast to Activity, so the adapter fails with a ClassCastException if
			// it is built with any other Context.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.thumbnail_photos, null, false);
			viewHolder = new ThumbnailViewHolder();
			
			viewHolder.img_thumbnail = (ImageView) convertView
					.findViewById(R.id.image_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbnailViewHolder) convertView.getTag();
		}
		
		String str_img_name = thumnail_list.get(position);
		// For a name "a.jpg" the request is img_baserl + "100_100/a.jpg", which is loaded straight
		// into the held ImageView.
		Picasso.with(context).load(AskmeConstants.img_baserl+"100_100"+"/"+str_img_name).into(viewHolder.img_thumbnail);		
		
		// A new listener is set on every call, so a recycled view always opens the detail screen
		// at its current position rather than the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AskmeDetailThumnailActivity.class) ;
				intent.putStringArrayListExtra("THUMBNAILIMAGES", thumnail_list);
				intent.putExtra("current_image_index", position);
				context.startActivity(intent);				
			}
		});
		return convertView;
	}

}
