/*
 * Binds FreeAdResult rows into a ListView with a view holder, showing title, phone and location.
 * Each row with a phone gets a side drawer with a call action. As in AskmeResultsAdapter, the open
 * or closed state lives in each row's isSideDrawerShowing flag, so getView restores it when
 * recycled views are rebound. The hook opens the drawer, and a tap on the drawer closes it with an
 * animation.
 */
package com.android.askme.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelraLin.R;

import java.util.ArrayList;

public class FreeAdsResultsAdapter extends BaseAdapter {

	ArrayList<FreeAdResult> freeAdResultList;
	Context context;
	/**
	 * Loaded once; every row's opening shares the single left_to_right_animation instance.
	 */
	Animation right_to_left_animation, left_to_right_animation;
	ArrayList<AskmeResultsAdapter.AskmeResult> askmeResultsList;
	public FreeAdsResultsAdapter(ArrayList<FreeAdResult> freeAdResultList,
			Context context) {
		this.freeAdResultList = freeAdResultList;
		this.context = context;
		left_to_right_animation = AnimationUtils.loadAnimation(context,
				R.anim.left_to_right_animation);
		right_to_left_animation = AnimationUtils.loadAnimation(context,
				R.anim.right_to_left_animation);
	}

	@Override
	public int getCount() {

		return freeAdResultList.size();
	}

	@Override
	public Object getItem(int position) {

		return freeAdResultList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Item ids are list positions, so they are not stable across insertions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FreeadsResultViewHolder viewHolder;
		if (convertView == null) {
			// The context must be an Activity, since its layout inflater is used; with no parent,
			// the root layout attributes of freeads_listitem are ignored.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.freeads_listitem, null, false);

			viewHolder = new FreeadsResultViewHolder();

			viewHolder.business_name = (TextView) convertView
					.findViewById(R.id.freead_bussiness);

			viewHolder.business_address = (TextView) convertView
					.findViewById(R.id.address);

			viewHolder.business_phone = (TextView) convertView
					.findViewById(R.id.contact_number);

			viewHolder.map = (ImageView) convertView.findViewById(R.id.map);
			viewHolder.contact_layout = (LinearLayout) convertView
					.findViewById(R.id.freead_phone);

			viewHolder.address_layout = (LinearLayout) convertView
					.findViewById(R.id.freead_address);

			viewHolder.drawerView = convertView.findViewById(R.id.options_drawer);
			viewHolder.drawerHook = convertView.findViewById(R.id.askme_result_list_draw_hook);

			// Storing the holder as the tag lets recycled views skip the lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FreeadsResultViewHolder) convertView.getTag();
		}
		final FreeAdResult freeadsResult = freeAdResultList.get(position);
		// phone_no must be non-null; spaces alone count as no phone. In that case the contact row
		// and hook are hidden but keep their space, because they are INVISIBLE rather than GONE.
		if(!TextUtils.isEmpty(freeadsResult.phone_no.trim())){
			viewHolder.contact_layout.setVisibility(View.VISIBLE);
			 viewHolder.business_phone.setText("Ph: "+freeadsResult.phone_no);
			viewHolder.drawerHook.setVisibility(View.VISIBLE);
		} else {
			viewHolder.contact_layout.setVisibility(View.INVISIBLE);
			viewHolder.drawerHook.setVisibility(View.INVISIBLE);
			viewHolder.drawerView.setVisibility(View.GONE);
		}

		// location must be non-null; without one, the address row is made INVISIBLE, and its text
		// keeps whatever a recycled view last showed, hidden.
		if(!TextUtils.isEmpty(freeadsResult.location.trim())){
			viewHolder.address_layout.setVisibility(View.VISIBLE);
			viewHolder.business_address.setText(freeadsResult.location);
		}else{
			viewHolder.address_layout.setVisibility(View.INVISIBLE);
		}
		// Only rows with a phone switch between drawer and hook. Rows without one keep the
		// INVISIBLE hook and the closed drawer set above.
		if (freeadsResult.isSideDrawerShowing) {
			if (!TextUtils.isEmpty(freeadsResult.phone_no.trim())) {
				viewHolder.drawerView.setVisibility(View.VISIBLE);
				viewHolder.drawerHook.setVisibility(View.GONE);

			}
		} else {
			if (!TextUtils.isEmpty(freeadsResult.phone_no.trim())) {
				
				viewHolder.drawerView.setVisibility(View.GONE);
				viewHolder.drawerHook.setVisibility(View.VISIBLE);

			}

		}

		// title is set on every bind, so recycled rows never keep a previous title.
		viewHolder.business_name.setText(freeadsResult.title);
	
		// These match the holder's views; final locals let the listeners reach this row's views.
		final View drawerHook = convertView.findViewById(R.id.askme_result_list_draw_hook); 
		final View drawerView = convertView.findViewById(R.id.options_drawer);
		final View askme_result_list_draw_callView = convertView.findViewById(R.id.askme_result_list_draw_call);
		askme_result_list_draw_callView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uri = "tel:" + freeadsResult.phone_no;
				// ACTION_CALL dials at once and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(uri));
				context.startActivity(intent);
				}
		});
		
		drawerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // Posting runs the change on a later pass of the UI thread, after this click has
                // been handled.
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        // Each closing gets its own animation, so its listener hides this row
                        // even when another row closes before it ends. Unlike the other adapter,
                        // the end handler here updates the views directly and does not rebind the
                        // list.
                        final Animation right_to_left_animation = AnimationUtils.loadAnimation(context, R.anim.right_to_left_animation);
                        drawerView.setAnimation(right_to_left_animation);
                        right_to_left_animation.setAnimationListener(new AnimationListenerAdapter(){

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                view.setVisibility(View.GONE);
                                drawerHook.setVisibility(View.VISIBLE);
                                // Only the flag changes here; the next rebind of this row reads it
                                // and keeps the drawer closed.
                                freeadsResult.isSideDrawerShowing = false;

                            }

                        });
                        right_to_left_animation.start();
                        // The rebind runs while the flag is still true, so the drawer stays
                        // visible while it slides out.
                        notifyDataSetChanged();
                    }
                });

            }
        });

        drawerHook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                view.post(new Runnable() {

                    @Override
                    public void run() {
                        // The hook hides itself and the drawer appears before the slide animation
                        // starts.
                        view.setVisibility(View.GONE);
                        drawerView.setVisibility(View.VISIBLE);
                        // Set before the rebind so getView keeps this row's drawer open.
                        freeadsResult.isSideDrawerShowing = true;
                        drawerView.setAnimation(left_to_right_animation);
                        left_to_right_animation.start();
                        notifyDataSetChanged();
                    }
                });

            }
        });

        return convertView;
	}

    /**
     * Plain data for one free ad; every field is a string except the drawer flag, which starts
     * closed.
     */
    public static class FreeAdResult{
		public String ad_id;
		public String title;
		public String img_url;
		public String tag1;
		public String tag2;
		public String ad_type;
		public String cat_id;
		public String location;
		public String price;
		public String ad_desc;
		public String is_deal;
		public String is_my_favorite;
		public String is_sold;
		public String phone_no;
        public boolean isSideDrawerShowing = false;

	}

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    public static class FreeadsResultViewHolder {
		public TextView business_name;
		public TextView business_address;

		public TextView business_phone;
		public View drawerView;
		public View drawerHook;
		public ImageView map;
		public LinearLayout contact_layout;
		public LinearLayout address_layout;
	}
}
