/*
 * Binds a list of AskmeResult rows into a ListView, reusing row views through a view holder. Each
 * row with a phone number has a side drawer that opens from a hook view and closes when tapped.
 * Whether it is open is kept in the row's isSideDrawerShowing flag rather than in the view, so
 * getView restores the right state when a recycled view is rebound to another row. Click handlers
 * change that flag and then call notifyDataSetChanged so the list rebinds from it.
 */
package com.android.askme.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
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

public class AskmeResultsAdapter extends BaseAdapter{
    
	protected static final String TAG = "AskmeResultsAdapter";
	ArrayList<AskmeResult> askmeResultsList;
	Context context;
    /**
     * Loaded once in the constructor; every row's opening shares the single
     * left_to_right_animation instance.
     */
    Animation right_to_left_animation, left_to_right_animation;

	public AskmeResultsAdapter(ArrayList<AskmeResult> askmeResultsList, Context context){
		this.askmeResultsList = askmeResultsList;
		this.context = context;
		left_to_right_animation = AnimationUtils.loadAnimation(context,R.anim.left_to_right_animation);
		right_to_left_animation = AnimationUtils.loadAnimation(context,R.anim.right_to_left_animation);
	}

	@Override
	public int getCount() {
		
		return askmeResultsList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return askmeResultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Item ids are list positions, so they are not stable when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        
		 final AskmeResultViewHolder viewHolder;
		
		 if(convertView == null ){
			// The context must be an Activity, because its layout inflater is used; with no
			// parent, the root layout attributes in askme_results_item are ignored.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.askme_results_item, null, false);
			viewHolder = new AskmeResultViewHolder();
			viewHolder.bussinessName = (TextView) convertView.findViewById(R.id.askme_bussiness);
			viewHolder.bussinessAdress = (TextView) convertView.findViewById(R.id.address);
			viewHolder.contactNumber = (TextView) convertView.findViewById(R.id.contact_number);
			viewHolder.drawerView = convertView.findViewById(R.id.options_drawer);
			viewHolder.drawerHook = convertView.findViewById(R.id.askme_result_list_draw_hook);
			viewHolder.askme_title_layout = (LinearLayout) convertView.findViewById(R.id.askme_title_layout);
			viewHolder.askme_phone = (LinearLayout) convertView.findViewById(R.id.askme_phone);
			viewHolder.phone_icon = (ImageView) convertView.findViewById(R.id.phone_icon);
			// Storing the holder as the tag lets recycled views skip the findViewById lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (AskmeResultViewHolder) convertView.getTag(); 
		}
		 
		final AskmeResult askmeResult = askmeResultsList.get(position);
		
		// This is the view's own params object, so margin changes below stay with the recycled
		// view, which is why the plain branch resets them to 0.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.bussinessName.getLayoutParams();
		
		if(askmeResult != null && askmeResult.is_premium==1){
			convertView.setBackgroundResource(R.drawable.premium2);
			Resources r = context.getResources();
			// Converts 13 dp and 5 dp to pixels for the current density, e.g. 26 px and 10 px at
			// density 2.0.
			int left_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, r.getDisplayMetrics());
			int top_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
			params.leftMargin = left_px;
			params.topMargin = top_px;
			viewHolder.bussinessName.setLayoutParams(params);

		}else{
			convertView.setBackgroundResource(R.drawable.plain);
			params.leftMargin = 0;
			params.topMargin = 0;

		}
		
		// phone must be non-null; a value of only spaces counts as no phone.
		if(!TextUtils.isEmpty(askmeResult.phone.trim())){
			viewHolder.askme_phone.setVisibility(View.VISIBLE);
			viewHolder.drawerHook.setVisibility(View.VISIBLE);
			viewHolder.contactNumber.setVisibility(View.VISIBLE);
			viewHolder.contactNumber.setText("Ph: "+askmeResult.phone);
		} else {
			viewHolder.askme_phone.setVisibility(View.INVISIBLE);
			viewHolder.drawerHook.setVisibility(View.INVISIBLE);
			viewHolder.drawerView.setVisibility(View.GONE);
		}
		
		// Only rows with a phone switch between showing the drawer and showing the hook; rows
		// without one keep the drawer closed.
		if (askmeResult.isSideDrawerShowing) {
			if (!TextUtils.isEmpty(askmeResult.phone.trim())) {
				viewHolder.drawerView.setVisibility(View.VISIBLE);
				viewHolder.drawerHook.setVisibility(View.GONE);
				
			}
		} else {
			if (!TextUtils.isEmpty(askmeResult.phone.trim())) {
				viewHolder.drawerView.setVisibility(View.GONE);
				viewHolder.drawerHook.setVisibility(View.VISIBLE);
			}

		}

		if(!TextUtils.isEmpty(askmeResult.company_name)){
			viewHolder.bussinessName.setText(askmeResult.company_name);
		} else {
			viewHolder.bussinessName.setText("");
		}
		
		// The address is shown only with a city, as "address, city"; with no city the line is
		// cleared even if address is set.
		if (!TextUtils.isEmpty(askmeResult.city)) {
			viewHolder.bussinessAdress.setText(askmeResult.address + ", "+ askmeResult.city);
		} else {
			viewHolder.bussinessAdress.setText("");
		}
		
		// These are the same views the holder caches; final locals let the listeners below reach
		// this row's views.
		final View drawerHook = convertView.findViewById(R.id.askme_result_list_draw_hook); 
		final View drawerView = convertView.findViewById(R.id.options_drawer);
		final View askme_result_list_draw_callView = convertView.findViewById(R.id.askme_result_list_draw_call);
		askme_result_list_draw_callView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uri = "tel:" + askmeResult.phone;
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
                        // even when another row closes before it ends.
                        final Animation right_to_left_animation = AnimationUtils.loadAnimation(context, R.anim.right_to_left_animation);
                        drawerView.setAnimation(right_to_left_animation);
                        right_to_left_animation.setAnimationListener(new AnimationListenerAdapter(){

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                view.setVisibility(View.GONE);
                                drawerHook.setVisibility(View.VISIBLE);
                                // Clearing the flag before notifyDataSetChanged makes the rebind
                                // leave this row closed.
                                askmeResult.isSideDrawerShowing = false;
                                notifyDataSetChanged();

                            }

                        });
                        right_to_left_animation.start();
                        // This rebind happens while the flag is still true, so the drawer stays
                        // visible for the animation.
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
                        view.setVisibility(View.GONE);
                        drawerView.setVisibility(View.VISIBLE);
                        // The flag is set before the rebind so getView keeps the drawer open for
                        // this row.
                        askmeResult.isSideDrawerShowing = true;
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
	 * Plain data for one result row; is_premium equal to 1 selects the premium background and
	 * margins, and isSideDrawerShowing starts closed.
	 */
	public static class AskmeResult{  
		public String listingid;
		public String s_category_slug;
		public String company_name;
		public String address;
		public String city;
		public String state;
		public String zip;
		public String slug;
		public String phone;
		public int is_premium;
        public boolean isSideDrawerShowing = false;

	}

    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    public static class AskmeResultViewHolder{
		public TextView bussinessName;
		public TextView bussinessAdress;
		public TextView contactNumber;
		public View drawerView;
		public View drawerHook;
		public LinearLayout askme_title_layout;
		public LinearLayout askme_phone;
		public ImageView phone_icon;
		
	}
}
