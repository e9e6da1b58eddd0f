/*
 * Shows one deal picked by index from a list passed in the launching intent, fills the detail
 * views from it, and fetches related deals for the same category and the searched city and area.
 * Tapping a related deal swaps it into listItem and reloads this same screen. Download either
 * opens the deal's partner URL in a web view, or takes the voucher route: fetch the voucher,
 * collect name, e-mail and mobile in a popup, then expire the voucher, save the deal, send the
 * coupon by SMS and send it by e-mail. The SMS reply can ask for a verification code, which
 * prompts again and resends the SMS with the code. The steps pass their state through fields (deal
 * and voucher ids, voucher code, smsText, selecteddate, the input fields and the current progress
 * dialog), so each step must run after the one that sets what it reads.
 */
package com.example.askme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.AskmeConstants;
import com.TelraLin.CustomDialog;
import com.TelraLin.DealList;
import com.TelraLin.DealsListParser;
import com.TelraLin.R;
import com.TelraLin.RequestManager;
import com.TelraLin.Utils;
import com.TelraLin.ui.activity.WebViewActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only through the empty onClick at the end; every button gets its own
 * anonymous listener.
 */
public class DealsDetailsActivity extends Activity implements OnClickListener {
	LinearLayout list_related_deals;
	/**
	 * Starts as an empty DealList so loadDeal can still run when the intent's list is missing or
	 * the index is out of range.
	 */
	DealList listItem = new DealList();
	ImageView dealImageView;
	TextView dealName,dealAdress, dealImageMessage,noRelatedDeals,deal_desc;
	/**
	 * Set from listItem by loadDeal, then overwritten with the server's dealId when the voucher
	 * response carries one.
	 */
	String dd_deal_id;
	/**
	 * The voucher id and code are filled only by the voucher response and stay null until one
	 * arrives.
	 */
	String dd_voucher_id;
	String dd_voucher_code;
	/**
	 * sms_url is rebuilt before every postSms. category_type is URL-encoded in place by
	 * getRelatedDeals, but loadDeal resets it from listItem first, so it is never encoded twice.
	 */
	String sms_url,category_type,main_deal_name;
	ArrayList<DealList> dealListItems;
	/**
	 * Replaced by loadDeal, downloadDeal and postSms; every callback dismisses whichever dialog is
	 * current at the time.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Reassigned each time the download popup opens. AskVerificationCode points nameText at the
	 * code field instead.
	 */
	private EditText nameText, emailText,mobileText;
	private TextView dealValidate;
	/**
	 * Holds the latest showAlert dialog; showPopUp and AskVerificationCode declare a local with
	 * the same name that hides this field.
	 */
	AlertDialog alert;

	/**
	 * Comes from the intent at first, then from the tag of a tapped related-deal row.
	 */
	int selectedIndex;
	/**
	 * Starts true because onCreate, which calls loadDeal, runs before onStart. Progress dialogs
	 * are shown only while this is true.
	 */
	boolean isActivityAlive = true;
	/**
	 * selecteddate is set only when the deal has a validity date, so otherwise it keeps the value
	 * from an earlier deal.
	 */
	String smsText,selecteddate;
	String TAG = "DownloadDeal";

	@Override
	public void onStart() {
		super.onStart();
		isActivityAlive = true;
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared here so progress dialogs created after the screen is hidden are built but never
		// shown.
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
		/** requesting to turn the title OFF */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deals_details);
		Intent intent = getIntent();
		// getInt below is called on this bundle, so the launching intent must carry extras.
		Bundle bundle = intent.getExtras();

		dealImageView = (ImageView) findViewById(R.id.deal_details_image);
		dealValidate =(TextView) findViewById(R.id.deal_validdate);
		dealName = (TextView) findViewById(R.id.deal_name);
		dealAdress = (TextView) findViewById(R.id.deal_adress);
		dealImageMessage = (TextView) findViewById(R.id.deal_image_message);
		noRelatedDeals= (TextView) findViewById(R.id.no_related_deals);
		deal_desc = (TextView) findViewById(R.id.deal_desc);
		
		list_related_deals = (LinearLayout) findViewById(R.id.related_deals_listing);

		// back button operation
		findViewById(R.id.back_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		findViewById(R.id.deal_download)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadDeal();
					}
				});

		findViewById(R.id.deal_share)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						shareDeal();
					}
				});

		// Bundle.getInt returns 0 when the key is absent, so the first deal is chosen by default.
		selectedIndex = bundle.getInt("selected_index");
		// Any failure here is swallowed and listItem stays empty, for example a missing list or a
		// negative index. With 3 deals and index 3, the size check fails and listItem stays empty
		// as well.
		try {
			ArrayList<DealList> deal_arraylist = intent
					.getParcelableArrayListExtra("deal_list");
			if (selectedIndex < deal_arraylist.size())
				listItem = deal_arraylist.get(selectedIndex);
		} catch (Exception e) {
		}
		loadDeal();
	}

	protected void shareDeal() {
		String new_content = listItem.getName() + "\n"
				+ listItem.getDetailUrl();

		// Plain-text share of the deal name and its detail URL; the system chooser picks the
		// target app.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Share ASKME deal");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, new_content);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	protected void downloadDeal() {
Log.i(TAG, "listItem.getDealType(): "+listItem.getDealType());
Log.i(TAG, "listItem.getPartnerUrl(): "+listItem.getPartnerUrl());
		// isEmpty comes first, so a null type never reaches equalsIgnoreCase. Example: type
		// "partner" opens the web view; "", "null", "[NULL]" or "HotDeal" take the voucher route.
		if(!(TextUtils.isEmpty(listItem.getDealType()) || listItem.getDealType().equalsIgnoreCase("null") || listItem.getDealType().equalsIgnoreCase("[null]") || listItem.getDealType().equalsIgnoreCase("hotdeal"))){
			Intent intent = new Intent(getApplicationContext(),
					WebViewActivity.class);
			Bundle bundle = new Bundle();
			// Passed to WebViewActivity as extras; city and area are sent empty and class_name is
			// "deal_download".
			bundle.putString("web_url",listItem.getPartnerUrl());
			bundle.putString("city", "");
			bundle.putString("area","");
			bundle.putString("class_name","deal_download");
			intent.putExtras(bundle);
			startActivity(intent);
			
		} else {
			// The voucher request's listeners dismiss this dialog.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading ...");
			if (isActivityAlive) {
				progressDialog.show();
			}
			getDownloadDealDetails();
		}

	}

	/**
	 * GET to getvoucher_url followed by dd_deal_id; when loadDeal found no id, only the base URL
	 * is requested.
	 */
	private void getDownloadDealDetails() {
		JsonObjectRequest req = new JsonObjectRequest(
				Request.Method.GET,
				AskmeConstants.getvoucher_url+dd_deal_id,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e(TAG, "onResponse: " + response.toString());
						// Starts as an empty object, so a response without DealVoucher fails every
						// has() check and the three fields keep their earlier values.
						JSONObject obj_deal = new JSONObject();
						try {
							if (response.has("DealVoucher")) {
								obj_deal = response.getJSONObject("DealVoucher");
							}
							Log.e(TAG, "obj_deal: " + obj_deal.toString());
							if (obj_deal.has("dealId")) {
								// Overwrites the id taken from listItem; SaveDeal sends this
								// server value.
								dd_deal_id = obj_deal.getString("dealId");
							}							
							Log.e(TAG, "dd_deal_id: " + dd_deal_id);
							if (obj_deal.has("voucherId")) {
								dd_voucher_id = obj_deal.getString("voucherId");
							}							
							Log.e(TAG, "dd_voucher_id: " + dd_voucher_id);
							if (obj_deal.has("code")) {
								dd_voucher_code = obj_deal.getString("code");
							}							
							Log.e(TAG, "dd_voucher_code: "
										+ dd_voucher_code);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();
						
						// Reached on every successful HTTP response. On a network error only the
						// dialog is dismissed, and no popup follows.
						showPopUp();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());

						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();

					}
				}) {

			// Every request in this class sends the same Authorization header.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "YOUR_AUTHORIZATION_HEADER");
				return headers;
			}
		};

		// add it to the RequestQueue
		RequestManager.getRequestQueue().add(req);

	}

	private void showPopUp(){
		// setCanceledOnTouchOutside(false) keeps the popup open when the user taps outside it.
		final CustomDialog alert = new CustomDialog(this,	R.style.customDialogTheme);
		alert.setCanceledOnTouchOutside(false);
		alert.setContentView(R.layout.download_deal_popup);
		alert.show();
		
		// These fields are read later by DownloadIt, SaveDeal, sendSms and postMethodConnection,
		// after the popup has closed.
		nameText = (EditText) alert.findViewById(R.id.dd_txt_name);		
		emailText = (EditText) alert.findViewById(R.id.dd_txt_email);
		mobileText=(EditText) alert.findViewById(R.id.dd_txt_phone);
		
		alert.findViewById(R.id.submit_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

			
				// Checks run in order: all three fields filled, then mobile length, then e-mail
				// format. The first failure shows a toast and the popup stays open; only full
				// success dismisses it and starts the download.
				if (!TextUtils.isEmpty(nameText.getText().toString())&&
						!TextUtils.isEmpty(mobileText.getText()
						.toString()) &&
						!TextUtils.isEmpty(emailText.getText()
								.toString())) {
					// Needs exactly 10 characters: "98765" or "98765432101" shows the mobile
					// toast.
					if(mobileText.getText().length()!=10){
						Toast.makeText(getApplicationContext(),
								"Please enter the valid mobile number.", Toast.LENGTH_SHORT).show();
					
					} else if(!AskmeConstants.validateEmailID(emailText.getText().toString())){
						
						Toast.makeText(getApplicationContext(),
								"Please enter the valid e-mail id.", Toast.LENGTH_SHORT).show();
						
					} else {
					alert.dismiss();
					
					DownloadIt();
					}
				} else {
					
					
					Toast.makeText(getApplicationContext(),
							"Please enter some values in all the fields", Toast.LENGTH_SHORT)
							.show();
				
				}
				
				
				
				
			}
		});
		
		

	}
	
	/**
	 * callExpireVoucher and SaveDeal only queue Volley requests, so the SMS and e-mail steps start
	 * without waiting for their replies.
	 */
	private void DownloadIt(){
		
		callExpireVoucher();
		SaveDeal();
		// Without this default, string concatenation would print "null" as the coupon code.
		if(TextUtils.isEmpty(dd_voucher_code))
			dd_voucher_code="";
		
		// The e-mail body, the SMS and any verification resend all reuse this same text.
		smsText="Your Deal Coupon: "+dd_voucher_code+"\n"+
				listItem.getCompany()+"\n"+
				listItem.getName()+"\n"+
				"Valid upto : "+selecteddate+"\n"+
				"Contact no: "+listItem.getMobile()+"\n"+
				"Visit merchant/site to redeem";

		// Both steps run in the background at the same time; only the SMS reply changes the UI.
		sendSms();
		sendEmail();
	}
	
	 /**
	  * doInBackground runs postMethodConnection off the main thread and returns its body, or null
	  * on failure; onPostExecute only logs the result.
	  */
	 public class PostEmail extends AsyncTask<String, Void, String> {
			Context context;
			public PostEmail(Context context) {
				this.context = context;
			}

			@Override
			protected void onPreExecute() {}

			@Override
			protected String doInBackground(String... url) {
				String jsonFeedFromServer = null;
				try {
					jsonFeedFromServer =postMethodConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return jsonFeedFromServer;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e(TAG, "result in onPostExecute: " + result);
				
			}
		}
	 
	 /**
	  * A new task is created per call, since an AsyncTask instance can be executed only once.
	  */
	 protected void sendEmail() {
			String httpURL = AskmeConstants.email_notification;
			PostEmail post = new PostEmail(this);
			post.execute(httpURL);
		}
	 
	 /**
	  * Posts a form body built from emailText and smsText to email_notification.
	  * BasicResponseHandler returns the body for success codes and throws for others; the catch
	  * then leaves response null.
	  */
	 private String postMethodConnection() {
		 String response=null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			ResponseHandler < String > resonseHandler;
			resonseHandler = new BasicResponseHandler();
			HttpPost postMethod = new HttpPost(AskmeConstants.email_notification);
			postMethod.setHeader("Content-Type", "application/x-www-form-urlencoded");
			System.out.println("eamil Url-----"+AskmeConstants.email_notification);
			String emailFormBody = "email="+ URLEncoder.encode(emailText.getText().toString()) + "&coupon_details=" + URLEncoder.encode(smsText);
			System.out.println("addedJsonList-------"+emailFormBody);
			try {
				postMethod.setEntity(new ByteArrayEntity(emailFormBody.getBytes("UTF8")));
				response = httpClient.execute(postMethod, resonseHandler);
				System.out.println("response of eamil Url:"+response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Shut down on both the success and the failure path, so each call opens and closes
			// its own client.
			httpClient.getConnectionManager().shutdown();
			return response;
		}
	 
		 /**
		  * Fetches url[0] off the main thread. On the main thread onPostExecute dismisses the
		  * current dialog and hands any non-null reply to executeOnpostconnection; a null reply
		  * only closes the dialog.
		  */
		 public class ConnectingServer extends AsyncTask<String, Void, String> {
				Context context;

				public ConnectingServer(Context context) {
					this.context = context;
				}

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected String doInBackground(String... url) {
					String jsonFeedFromServer = null;
					try {
						jsonFeedFromServer = AskmeConstants
								.getJSONFeedFromServer(url[0]);

					} catch (Exception e) {
						e.printStackTrace();
					}
					return jsonFeedFromServer;
				}

				@Override
				protected void onPostExecute(String result) {
					Log.e(TAG, "result:" + result);
					if (progressDialog != null
							&& progressDialog.isShowing())
						progressDialog.dismiss();
					if (result != null)
						executeOnpostconnection(result);
				}
			}
		 
		 /**
		  * sms_url must be set before this runs; sendSms and the verification dialog both set it
		  * first.
		  */
		 private void postSms() {
			 try {
				 progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("Loading ...");
					if (isActivityAlive) {
						progressDialog.show();
					}
				 ConnectingServer connectingServer= new ConnectingServer(this);
			
				 connectingServer.execute(sms_url);
			 }catch(Exception e) {
				 e.printStackTrace();
			 }
		 }
		 
		 private void sendSms(){
				// The mobile number and message are URL-encoded and appended after send_sms_url,
				// with the message under smsBody.
				sms_url = AskmeConstants.send_sms_url+URLEncoder.encode(mobileText.getText().toString())+"&smsBody="+URLEncoder.encode(smsText);
				Log.i(TAG, "smsText: "+smsText);
				Log.i(TAG, "sendSms url: "+sms_url);
				postSms();
		 }
		 
		 /**
		  * Matches substrings in order, so a reply containing "0:Successful" wins. Code 13 prompts
		  * with no toast, code 12 shows a toast and then prompts, and any other reply does nothing
		  * further.
		  */
		 public void executeOnpostconnection(String response) {
				Log.i(TAG, "response: " + response);
				if (response.trim().indexOf("0:Successful") != -1) {
					showAlert("Deal has been downloaded. You will be getting an sms/e-mail shortly.");
				} else if (response.trim().indexOf("13:Verification Code") != -1) {	
					AskVerificationCode();					
				} else if (response.trim().indexOf("12:Verification Code is not matched") != -1) {
					Toast.makeText(getApplicationContext(), "Verification code is not matching. Please enter the correct code which has been sent to your phone.", Toast.LENGTH_SHORT).show();
					AskVerificationCode();
				}
			}
		 
		 /**
		  * Shows the code dialog and rebuilds the SMS URL with VerificationCode added. Each 12 or
		  * 13 reply opens the dialog again, until success or some other reply.
		  */
		 private void AskVerificationCode(){
			 final CustomDialog alert = new CustomDialog(this,	R.style.customDialogTheme);
			 alert.setCanceledOnTouchOutside(false);
			 alert.setContentView(R.layout.verification_code);
			 alert.show();	
				// From here on nameText refers to the code field, not the name field of the
				// download popup.
				nameText = (EditText) alert.findViewById(R.id.code_value);
				alert.findViewById(R.id.submit_code).setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {					
						if (!TextUtils.isEmpty(nameText.getText().toString())) {
													
							alert.dismiss();							
							sms_url = AskmeConstants.send_sms_url+URLEncoder.encode(mobileText.getText().toString())+"&smsBody="+URLEncoder.encode(smsText)+"&VerificationCode="+URLEncoder.encode(nameText.getText().toString());
							Log.i(TAG, "smsText: "+smsText);
							postSms();
							
						} else {							
							Toast.makeText(getApplicationContext(),
									"Please enter the verification code which has been sent to your mobile.", Toast.LENGTH_SHORT)
									.show();						
						}										
					}
				});		 
			 
		 }
		
		/**
		 * POST to voucher_expiry_url followed by dd_voucher_id, with no body. Both the reply and
		 * any error are only logged, so the download continues either way.
		 */
		private void callExpireVoucher() {

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					AskmeConstants.voucher_expiry_url+dd_voucher_id,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i(TAG, "response in ExpireVoucher: "
									+ response);		
														
							

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("Error: ", error.getMessage());

						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "YOUR_AUTHORIZATION_HEADER");
					return headers;
				}
			};
			Log.e(TAG, "req.toString()===>>" +stringRequest.toString());

			// add it to the RequestQueue
			RequestManager.getRequestQueue().add(stringRequest);
		}
		
		
		
		/**
		 * Sends everything in the URL query with no body; the city comes from the static
		 * SearchResultsActivity.searchedCity.
		 */
		private void SaveDeal() {

			// The voucher code and deal id go into the URL unencoded. City, mail, name and number
			// are encoded.
			String url = AskmeConstants.voucher_deal_post_url+dd_voucher_code+"&city="+URLEncoder.encode(SearchResultsActivity.searchedCity)+"&mail="+URLEncoder.encode(emailText.getText().toString())+"&un="+URLEncoder.encode(nameText.getText().toString())+"&number="+URLEncoder.encode(mobileText.getText().toString())+"&dealid="+dd_deal_id;
			Log.i(TAG, "url in SaveDeal: "
					+ url);
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i(TAG, "response in SaveDeal: "
									+ response);								
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("Error: ", error.getMessage());

						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "YOUR_AUTHORIZATION_HEADER");
					return headers;
				}
			};
			Log.e(TAG, "req.toString()===>>" +stringRequest.toString());

			// add it to the RequestQueue
			RequestManager.getRequestQueue().add(stringRequest);
		}
		/**
		 * Kept in the alert field; OK cancels the dialog.
		 */
		void showAlert(String msg) {
			alert = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(msg)
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}
	/**
	 * Runs from onCreate and again for every tapped related deal, so each step resets what an
	 * earlier deal left behind.
	 */
	private void loadDeal() {
		// Clears rows from the previous deal before related deals are fetched again.
		list_related_deals.removeAllViews();
		list_related_deals = (LinearLayout) findViewById(R.id.related_deals_listing);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading ...");
		if (isActivityAlive) {
			progressDialog.show();
		}

		// Reset each load so a later voucher request uses this deal's id.
		if (!TextUtils.isEmpty(listItem.getDealId()))
			dd_deal_id = listItem.getDealId();
		else
			dd_deal_id = "";
		System.out.println("dd_deal_id::::" + dd_deal_id);	
		if (!TextUtils.isEmpty(listItem.getCategory()))
			category_type = listItem.getCategory();
		else
			category_type = "";
		System.out.println("category_type::::" + category_type);
		try {
			// Picasso shows the placeholder while loading and sizes the image to the view; load
			// errors are ignored.
			Picasso.with(getApplicationContext())
					.load(listItem.getDealimage())
					.placeholder(R.drawable.placehloder).fit()
					.into(dealImageView);
		} catch (Exception e) {
		}

		// Besides the header text, this name is used to leave the current deal out of the related
		// list.
		if (!TextUtils.isEmpty(listItem.getName()))
			
			main_deal_name = listItem.getName();
			else
				main_deal_name="";
			
		// Company and address are set only when present, so a reloaded deal without them keeps the
		// previous deal's text.
		if (!TextUtils.isEmpty(listItem.getCompany()))
			dealName.setText(listItem.getCompany());
		if (!TextUtils.isEmpty(listItem.getAddress()))
			dealAdress.setText(listItem.getAddress());
		
		dealImageMessage
				.setText(main_deal_name);
		
		try {
			if (!TextUtils.isEmpty(listItem.getDescription())){
				deal_desc.setText(Html.fromHtml(listItem.getDescription()).toString());
				// fromHtml turns escaped markup into literal text, and this pass strips it. For
				// example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and then "Hi".
				String str = deal_desc.getText().toString().replaceAll("<br/>", "\n").replaceAll("\\<.*?>","");
				deal_desc.setText(str);
			}
		} catch (Exception e) {
		}
		
		try{
			Log.i(TAG, "listItem.validityTo: "+listItem.getValidityTo());
			if(listItem.getValidityTo()!=null){
				 // Only the text before the first "T" is passed to Utils.convertdateFormat with
				 // the output pattern dd-MMM-yyyy. If anything throws, the validity label is left
				 // unchanged.
				 selecteddate=Utils.convertdateFormat(listItem.getValidityTo().split("T")[0],"dd-MMM-yyyy");
				dealValidate.setText("Valid till "+selecteddate);
			}
		}catch(Exception e){}
		
		// When offline, related deals are not requested and a dialog sends the user back. Load
		// timing below is recorded in both cases.
		if (Utils.isOnline(getBaseContext())) {
			getRelatedDeals();
		} else {
			closeThisScreen();
		}
		// Tracking the time to load the deals.
		// deal details load tracking end
		AskmeConstants.GA_results_detail_load_time_end = System
				.currentTimeMillis();
		Tracker easyTracker = EasyTracker.getInstance(DealsDetailsActivity.this);
		// The interval is end minus GA_results_detail_load_time_start; the related-deal tap
		// handler sets that start just before calling loadDeal.
		easyTracker.send(MapBuilder.createTiming(
				AskmeConstants.EVENT_NAME_RESULT_DETAIL, // Timing
																	// category
																	// (required)
				(AskmeConstants.GA_results_detail_load_time_end - AskmeConstants.GA_results_detail_load_time_start), // Timing
																										// interval
																										// in
																										// milliseconds
																										// (required)
				"", // Timing name
				null // timing label
				).build());
	}
	
	

	/**
	 * Builds the search URL from the encoded category, the cleaned searched city and the encoded
	 * searched area. Example: category "Food & Drinks" is sent as "Food+%26+Drinks".
	 */
	private void getRelatedDeals() {
		String url = AskmeConstants.deals_baserl;
		category_type=URLEncoder.encode(category_type);
		url = url + "&what=" + category_type
				+ "&city="
				+ AskmeConstants.removeSpecialChars(SearchResultsActivity.searchedCity)
				+ "&area=" + URLEncoder.encode(SearchResultsActivity.searchedArea);
		System.out.println("url: " + url);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A new list for each response; row tags index into this list, so taps
						// always read the latest results.
						dealListItems = new ArrayList<DealList>();
						DealsListParser parser = new DealsListParser();
						try {
							if (response.has("deals")) {
								JSONObject obj_deals = response
										.getJSONObject("deals");
								if (obj_deals.has("deal")) {
									JSONArray arr_deal = obj_deals
											.getJSONArray("deal");
									dealListItems
											.addAll(parser
													.getDealListItems(arr_deal));
									
								
									list_related_deals.setVisibility(View.VISIBLE);
								} else {
									noRelatedDeals
											.setVisibility(View.VISIBLE);
									list_related_deals.setVisibility(View.GONE);
								}
							} else {
								noRelatedDeals.setVisibility(View.VISIBLE);
								list_related_deals.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Rows are built from whatever was parsed, even after a JSONException; an
						// empty list adds no rows.
						LayoutInflater mInflater = getLayoutInflater();
						
						for (int i = 0; i < dealListItems.size(); i++) {
							View convertView = mInflater.inflate(
									R.layout.deals__details_listitem, null);
							View vw_separator=convertView.findViewById(R.id.deal_separator);
							TextView dealTitle = (TextView) convertView
									.findViewById(R.id.deal_discount2);
							TextView dealValidity = (TextView) convertView
									.findViewById(R.id.deal_validity2);							
							// The tag is the position in dealListItems, even for rows skipped
							// below.
							convertView.setTag(i);
							convertView
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// deal details load tracking start
											AskmeConstants.GA_results_detail_load_time_start = System
													.currentTimeMillis();
											// Loads the tapped deal into this same activity, which
											// clears these rows and fetches related deals for it.
											selectedIndex = (Integer) v.getTag();
											listItem = dealListItems
													.get(selectedIndex);
											loadDeal();
										}
									});
							DealList dealResult = dealListItems.get(i);
							String sub_deal_name = dealResult.getName();
							dealTitle.setText(sub_deal_name);							
							// A local that hides the field, so related rows never change the date
							// used in the SMS.
							String selecteddate=Utils.convertdateFormat(dealResult.validityTo.split("T")[0],"dd-MMM-yyyy");
							dealValidity.setText("Valid till "+selecteddate);
							// Hides the separator on the row for the last parsed deal.
							if(i==(dealListItems.size()-1))
								vw_separator.setVisibility(View.GONE);
							// Leaves out the deal already shown. Example: current "X" with results
							// [X, Y] adds only Y, whose tag is still 1.
							if(!sub_deal_name.equals(main_deal_name)){
								list_related_deals.addView(convertView);
							}
						}

						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						// On a network error the no-related message is shown and the list is left
						// as cleared by loadDeal.
						noRelatedDeals.setVisibility(View.VISIBLE);
						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "YOUR_AUTHORIZATION_HEADER");
				return headers;
			}
		};

		// add it to the RequestQueue
		RequestManager.getRequestQueue().add(req);
	}

	/**
	 * Required by the interface; every button uses its own listener instead.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Offline exit: closes any progress dialog and shows the network message, and OK runs
	 * onBackPressed.
	 */
	void closeThisScreen() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(AskmeConstants.networkErrorMessage)
				.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onBackPressed();
							}
						}).show();
	}
}
