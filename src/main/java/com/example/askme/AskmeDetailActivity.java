/*
 * Shows the detail screen for one listing. Name, address and the products/services list come from
 * the launching intent's extras; then, if the device is online, pingAPI fetches the listing JSON
 * by listing ID and fills in the rating, phone numbers, description, buy link, main image and
 * thumbnail strips. Without a network it shows an alert whose OK button leaves the screen. The
 * progress dialog shown before the request is dismissed by both the response and the error
 * listener. Tapping the contacts area lists the numbers gathered into landLineList, and tapping
 * the buy label opens the payment web view with the buy_now link.
 */
package com.example.askme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TelraLin.AskmeConstants;
import com.TelraLin.R;
import com.TelraLin.RequestManager;
import com.TelraLin.ResizableImageView;
import com.TelraLin.Utils;
import com.android.askme.adapters.PhotoThumbnailAdapater;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskmeDetailActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final String TAG = "AskmeDetailActivity";

	/**
	 * Filled from the response's "buy_now" value and sent as the "BUY_NOW" extra to
	 * AskmePaymentWebview; the buy label becomes visible only when this is non-empty.
	 */
	String buy_now;
	
	String products_services_list;
	
	RatingBar askme_details_rating;
	
	TextView companyName, companyAddress, descriptionText, advertise_title, buy_advertise;
	
	LinearLayout products_services_listview;
	
	AlertDialog alert;
	
	ResizableImageView askmeImageView;
	
	String listingID;
	
	/**
	 * After a response is parsed, landLineList holds phone1 to phone3 followed by every mobile
	 * number, so it is the single list the contacts dialogs read; mobileList only stages the
	 * mobiles.
	 */
	ArrayList<String> mobileList;
	ArrayList<String> landLineList;
	
	ProgressDialog progressDialog;
	String str_top_products="";
	private String URL;
	ArrayList<String> arr_top_products= new ArrayList<String>();
	ArrayList<String> arr_photos= new ArrayList<String>();
	ArrayList<String> arr_catalog= new ArrayList<String>();
	/**
	 * Starts true, is set true in onStart and false in onStop; onCreate reads it to decide whether
	 * to show the progress dialog.
	 */
	boolean isActivityAlive = true;
	
	/**
	 * With null delimiters any whitespace character counts as a word break; otherwise only an
	 * exact match with one of the given characters does.
	 */
	private static boolean isDelimiter(final char ch, final char[] delimiters) {
	     if (delimiters == null)
	         return Character.isWhitespace(ch);
	     for (final char delimiter : delimiters) {
	         if (ch == delimiter)
	             return true;
	     }
	     return false;
	}
	
	/**
	 * Title-cases the first character of each word and leaves the other characters unchanged, e.g.
	 * capitalize("car-wash", '-') gives "Car-Wash" and capitalize("ac-REPAIR", '-') gives
	 * "Ac-REPAIR". Called with no delimiters, delimLen is 0 and the string comes back unchanged,
	 * while a null array falls back to whitespace. Empty or null input is returned as is.
	 */
	public static String capitalize(final String str, final char... delimiters) {
	final int delimLen = delimiters == null ? -1 : delimiters.length;
	     if (TextUtils.isEmpty(str) || delimLen == 0)
	         return str;
	     final char[] buffer = str.toCharArray();
	     boolean capitalizeNext = true;
	     for (int i = 0; i < buffer.length; i++) {
	         final char ch = buffer[i];
	         if (isDelimiter(ch, delimiters))
	             capitalizeNext = true;
	         else if (capitalizeNext) {
	             buffer[i] = Character.toTitleCase(ch);
	             capitalizeNext = false;
	         }
	     }
	     return new String(buffer);
	}
		
	/**
	 * activityStart here and activityStop in onStop must stay paired so the analytics tracker sees
	 * the screen's visible span.
	 */
	@Override
	public void onStart() {
		super.onStart();
		isActivityAlive = true;
		EasyTracker.getInstance(this).activityStart(this);		
	}
	@Override
	public void onStop() {
		super.onStop();
		isActivityAlive = false;
        EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_askme_detail);
		companyName=(TextView)findViewById(R.id.askme_bussiness);
		companyAddress=(TextView)findViewById(R.id.address);

		askme_details_rating = (RatingBar) findViewById(R.id.askme_details_rating);
		descriptionText = (TextView) findViewById(R.id.description_text);
		
		askmeImageView = (ResizableImageView)findViewById(R.id.askme_advertise_image);
		
		buy_advertise = (TextView) findViewById(R.id.buy_advertise);
		buy_advertise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					Bundle bundle = new Bundle();
					bundle.putString("BUY_NOW", buy_now);

					Intent intent = new Intent(AskmeDetailActivity.this, AskmePaymentWebview.class);
					
					intent.putExtras(bundle);
					
					startActivity(intent);	
				}			
		});
		
		(findViewById(R.id.contacts_layout)).setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading ...");
		
		// The extras must carry "LISTINGID", "PRODUCTS_SERVICES_", "COMPANY_ADRESS" and
		// "COMPANY_NAME". The products string is split without a null check.
		Bundle bundle = getIntent().getExtras();
		listingID= bundle.getString("LISTINGID");
		
		// The detail endpoint is the base URL with the listing ID appended directly, with no
		// separator added here.
		URL= AskmeConstants.askme_detail_url+listingID;
		Log.e(TAG, "URL========>>>>>>>>>>" + URL);
		
		products_services_list = bundle.getString("PRODUCTS_SERVICES_");
		
		advertise_title = (TextView) findViewById(R.id.advertise_title);
		// The title comes from the search term held in a static field of SearchResultsActivity,
		// shown in upper case.
		advertise_title.setText(SearchResultsActivity.askmeLookfor.toUpperCase());
		
		companyAddress.setText(bundle.getString("COMPANY_ADRESS"));
		companyName.setText(bundle.getString("COMPANY_NAME"));
		
		landLineList = new ArrayList<String>();
		mobileList = new ArrayList<String>();
				
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		System.out.println("products_services_list: "+products_services_list);
		
		// A comma-separated slug list such as "car-wash,home-cleaning" becomes the rows "Car Wash"
		// and "Home Cleaning". Each part is capitalized at hyphens first, and only then are the
		// hyphens turned into spaces.
		String[] productsArray = products_services_list.split(",");
		
		 String[] productsArrayFinal = new String[productsArray.length];
		 
		 for(int i=0; i<productsArray.length; i++)
		 {
			 productsArrayFinal[i] = capitalize (productsArray[i], '-');
			 productsArrayFinal[i] = productsArrayFinal[i].replace("-", " ");
		 }
		
		products_services_listview = (LinearLayout) findViewById(R.id.products_services_listview);
		
		// One list_item row is inflated and appended per product, so the LinearLayout grows to the
		// number of comma-separated parts.
		for(int i=0; i<productsArrayFinal.length; i++)
		{			
			View convertView = getLayoutInflater().inflate(R.layout.list_item, null);
    
			TextView title = (TextView)convertView.findViewById(R.id.list_row);
			title.setText(productsArrayFinal[i]);
			
			products_services_listview.addView(convertView);
		}
		
		if(isActivityAlive)
			progressDialog.show();
		
		// The request runs asynchronously through the shared Volley queue, so onCreate returns
		// before any response fields are filled.
		if (Utils.isOnline(getBaseContext()))
			pingAPI();
		else
			closeThisScreen();
		
		// The end time is stamped here, before the network response arrives. The timing sent is
		// this value minus the shared start value, reported under the result-detail event name.
		AskmeConstants.GA_results_detail_load_time_end = System.currentTimeMillis();
		
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createTiming(AskmeConstants.EVENT_NAME_RESULT_DETAIL, 
				AskmeConstants.GA_results_detail_load_time_end  
				- AskmeConstants.GA_results_detail_load_time_start, "", null).build());
	}
	
	/**
	 * Builds a GET request for URL and adds it to RequestManager's queue. Volley delivers the
	 * response and error callbacks on the main thread, which is what lets them touch views
	 * directly.
	 */
	private void pingAPI()
	{
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL,null, 	
					new Response.Listener<JSONObject>() {
		 
				        @Override
				        public void onResponse(JSONObject response) {
				            Log.e(TAG, "onResponse: ");
				            
				            String phone1=null, phone2=null, phone3=null;
				            String mobile_phone1=null, mobile_phone2 =null;
				            
				            // buy_now, the rating and the three landline fields share one try
				            // block. A JSONException here skips the rest of that block, but the
				            // mobile, description and media sections below still run.
				            try{ if(response.has("buy_now"))
				            	{buy_now = response.getString("buy_now");}
				            
				       			if(response.has("avg_rating"))
				            	{
				       				// optDouble falls back to 0 when the value is not a number,
				       				// which leaves the rating bar empty.
				       				float avg_rating = (float) response.optDouble("avg_rating", 0);
				            		askme_details_rating.setRating(avg_rating);
				            	}
							
				            	if(response.has("phone1"))
					            	phone1 = response.getString("phone1");
							
								if(response.has("phone2"))
					            	phone2 = response.getString("phone2");
							
								if(response.has("phone3"))
					            	phone3 = response.getString("phone3");
							
								// A phone value is kept only when it is non-empty and is not the
								// literal text "null", which the service can send in place of a
								// missing number.
								if(!TextUtils.isEmpty(phone1) && !phone1.equalsIgnoreCase("null"))
								{
						            landLineList.add(phone1);
								}
					 
								if(!TextUtils.isEmpty(phone2) && !phone2.equalsIgnoreCase("null"))
								{
						            landLineList.add(phone2);
								}
								
								if(!TextUtils.isEmpty(phone3) && !phone3.equalsIgnoreCase("null"))
								{
						            landLineList.add(phone3);
								}
				            }
				            	catch (JSONException e1)
				            	{e1.printStackTrace();}
							
				            try{ if(response.has("mobile_phone1"))
				            	mobile_phone1 = response.getString("mobile_phone1");}
				            	catch (JSONException e2)
				            	{e2.printStackTrace();}
							
							try{ if(response.has("mobile_phone2"))
				            	mobile_phone2 = response.getString("mobile_phone2");}
				            	catch (JSONException e2)
				            	{e2.printStackTrace();}
							
							// Each mobile is read in its own try block, so a bad mobile_phone1
							// does not stop mobile_phone2 from being read.
							if(!TextUtils.isEmpty(mobile_phone1) && !mobile_phone1.equalsIgnoreCase("null"))
							{
					            mobileList.add(mobile_phone1);
							}
							
							if(!TextUtils.isEmpty(mobile_phone2) && !mobile_phone2.equalsIgnoreCase("null"))
							{
					            mobileList.add(mobile_phone2);
							}
							
							// Appending the mobiles puts them after the landlines. For example,
							// phone1 "111" and mobile_phone1 "999" give the list ["111", "999"].
							landLineList.addAll(mobileList);
							
							String description = null;
							 try{ if(response.has("description"))
						            	description = response.getString("description");}
						            	catch (JSONException e1)
						            	{e1.printStackTrace();}
							 
							 // A missing, empty or literal "null" description hides the whole
							 // description section instead of showing an empty box.
							 if(!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null"))
							 {
								 descriptionText.setText(description);
							 }
							 else
							 {
								 findViewById(R.id.description_layout).setVisibility(View.GONE);
							 }
							 
							 if(!TextUtils.isEmpty(buy_now))
								 buy_advertise.setVisibility(View.VISIBLE);
				            
				            try{ if(response.has("photos")){
		               			JSONArray photosJson = response.getJSONArray("photos");
		               			
		               			for(int i=0;i< photosJson.length();i++){	
		               				// Entries that optBoolean reads as true are skipped, and every
		               				// other entry is added to arr_photos as a string.
		               				if(!photosJson.optBoolean(i)){
		               					arr_photos.add(photosJson.getString(i));
		               					Log.i(TAG, "arr_photos  : "+photosJson.getString(i));
		               				}
		               				
		               			}
		               			Log.i(TAG, "arr_photos size"+arr_photos.size());
		               		}}
			            	catch (JSONException e1)
			            	{e1.printStackTrace();}
				            
				            try{ if(response.has("catalog_menu")){
		               			JSONArray catalogJson = response.getJSONArray("catalog_menu");
		               			
		               			for(int i=0;i< catalogJson.length();i++){		               				
		               					arr_catalog.add(catalogJson.getString(i));
		               			}
		               			Log.i(TAG, "arr_catalog size"+arr_catalog.size());
		               		}}
			            	catch (JSONException e1)
			            	{e1.printStackTrace();}
				            
				            try{ if(response.has("top_products")){
		               			JSONArray topProductsJson = response.getJSONArray("top_products");
		               			
		               			for(int i=0;i< topProductsJson.length();i++){
		               				System.out.println("images name:"+topProductsJson.getString(i));
		               				arr_top_products.add(topProductsJson.getString(i));
		               			}
		               			Log.i(TAG, "arr_top_products size"+arr_top_products.size());
		               			
		               			// Only the first top product drives the main image. With
		               			// screen_width 720 and a first entry "a.jpg", the URL is
		               			// img_baserl + "720_300/a.jpg"; with an empty array,
		               			// str_top_products stays "" and the URL ends at "_300/".
		               			if(topProductsJson.length()>0){
		               				str_top_products =  topProductsJson.getString(0);
		               			}
		               			System.out.println("imageurl:"+AskmeConstants.img_baserl+AskmeConstants.screen_width+"_300/"+str_top_products);
		               			Picasso.with(getApplicationContext()).load(AskmeConstants.img_baserl+AskmeConstants.screen_width+"_300/"+str_top_products).placeholder(R.drawable.placehloder_small).fit().into(askmeImageView);
		              
		               		}}
			            	catch (JSONException e1)
			            	{e1.printStackTrace();}
							
							// Thumbnails are bound only after both the catalog and the photos
							// arrays are parsed, and only then is the progress dialog dismissed.
							loadThumnails();
							
							if(progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
				        	}
				    }, new Response.ErrorListener() {
				        @Override
				        public void onErrorResponse(VolleyError error) {
				            // On failure only the dialog is dismissed. The lists stay empty, so a
				            // later contacts tap shows the "No contact" alert.
				            VolleyLog.e("Error: ", error.getMessage());
				            if(progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
				        }
				    });
		// add the request object to the queue to be executed
		            RequestManager.getRequestQueue().add(req);
			} // api method
	/**
	 * Each strip, catalog or photos, gets its label shown and a PhotoThumbnailAdapater bound only
	 * when its list is non-empty; otherwise both stay as the layout left them.
	 */
	protected void loadThumnails() {
		if(arr_catalog.size()!=0){
		TextView txt_view =(TextView)findViewById(R.id.catalog);
		txt_view.setVisibility(View.VISIBLE);
		PhotoThumbnailAdapater adapter =new PhotoThumbnailAdapater(arr_catalog,AskmeDetailActivity.this);
		HorizontalListView hor_view =(HorizontalListView)findViewById(R.id.catalog_thumnail_list);
		hor_view.setAdapter(adapter);
		}
		
		if(arr_photos.size()!=0){
			TextView txt_view2 =(TextView)findViewById(R.id.photos);
			txt_view2.setVisibility(View.VISIBLE);
			PhotoThumbnailAdapater adapter2 = new PhotoThumbnailAdapater(arr_photos,AskmeDetailActivity.this);
			HorizontalListView hor_view2 =(HorizontalListView)findViewById(R.id.photos_thumnail_list);
			hor_view2.setAdapter(adapter2);
		}
	} // load thumnails

	/**
	 * The progress dialog is dismissed first so it does not sit under the network alert. OK on the
	 * alert runs onBackPressed, leaving the screen.
	 */
	void closeThisScreen()
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		new AlertDialog.Builder(AskmeDetailActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
	    .setMessage(AskmeConstants.networkErrorMessage)
	    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
	    @Override
		public void onClick(DialogInterface dialog, int which) {                   
				onBackPressed();
	        }

	    })
	    .show();
	}
	
	/**
	 * Builds a plain item dialog from landLineList. Picking row n dials landLineList.get(n) with
	 * ACTION_CALL after trimming spaces, e.g. " 111 " becomes "tel:111".
	 */
	void showContactsList()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(AskmeDetailActivity.this);
		
		CharSequence items[] = landLineList.toArray(new String[landLineList.size()]);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();				
				String uri = "tel:" + landLineList.get(item).trim();			
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);				
		    }
		});
		AlertDialog alert = builder.create();
		alert.setTitle("PHONE NUMBERS");
		alert.show();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.contacts_layout:
				System.out.println("landLineList size: "+landLineList);
				// A non-empty list opens AskMeContactNumbersDialog as a fragment tagged
				// "fragment_". An empty one, before the response or after an error, shows a notice
				// instead.
				if(landLineList.size() != 0)
				{
					FragmentManager fm = getSupportFragmentManager();
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					
					AskMeContactNumbersDialog dialog = new AskMeContactNumbersDialog(landLineList, inflater);
					dialog.show(fm, "fragment_");
				}				
				else
				{
					// The dialog is kept in the alert field so its own OK handler can dismiss it.
					alert = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("No contact available for this advertisement.")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					    @Override
						public void onClick(DialogInterface dialog, int which) {     
							
							alert.dismiss();
					        }
					    })
					    .show();
				}				
				break;
		}
	}
}
