/*
 * Shows a full-screen form that collects a name, email, ten-digit mobile number and locality, then
 * posts them as a lead together with the searched city and the keyword passed in the fragment
 * arguments. The locality field suggests places as the user types. LocationAutoCompleteAdapter's
 * filter downloads matches for the current city. publishResults then stores both the label list
 * shown in the dropdown and the full suggestion objects in locationSuggestions, which the
 * item-click handler reads by position. Submitting validates the fields, dismisses the form,
 * queues a Volley request and shows a progress dialog that either response callback closes with a
 * toast.
 */
package com.TelraLin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.askme.AskMeLandingFragment;
import com.example.askme.SearchResultsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadManagementDialog extends DialogFragment {
	public static final String TAG = "LeadManagementDialog";
	public onLeadManagementSubmit leadManagementSubmit;
	private ProgressDialog progressDialog;
	private String URL;
	String key_word;
	private EditText nameText;
	private EditText emailText;
	private EditText mobileText;
	private AutoCompleteTextView localityText;
	/**
	 * Full suggestion objects from the last filter result, in the same order as the adapter's
	 * label list; publishResults replaces the whole list rather than adding to it.
	 */
	ArrayList <AskMeLandingFragment.LocationSuggestion>locationSuggestions;
	Context mContext;
	
	
	public interface onLeadManagementSubmit {
		public void onLeadManagementDataSubmittedSuccessfully();
		public void  onLeadManagementDataSubmitionFailed();
	}
	/**
	 * Sets the callback and the Context that every Toast in this dialog uses, so it has to run
	 * before the dialog is shown and the submit button is pressed.
	 */
	public void setLeadManagementSubmit(onLeadManagementSubmit leadManagementSubmit,Context context) {
	            this.leadManagementSubmit = leadManagementSubmit;
	            mContext=context;
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_lead_managament, container);
		setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		locationSuggestions= new ArrayList<AskMeLandingFragment.LocationSuggestion>();
		
      // The caller must set arguments holding a LOOKFOR string before showing the dialog; that
      // string is sent as the keyword of the lead.
      key_word=getArguments().getString("LOOKFOR");
		
       nameText = (EditText) view.findViewById(R.id.txt_name);
       emailText = (EditText)view.findViewById(R.id.txt_email);
       mobileText = (EditText)view.findViewById(R.id.txt_phone);
       localityText = (AutoCompleteTextView)view.findViewById(R.id.txt_locality);
       localityText.setAdapter(new LocationAutoCompleteAdapter(getActivity(), R.layout.text_item));
       localityText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Replaces the typed text with the label of the chosen suggestion, relying on
				// locationSuggestions having the same order as the dropdown's labels.
				localityText.setText(locationSuggestions.get(arg2).label);
				
			}



  		});
	   // Created with the activity as its context and shown only after parseIt queues the request;
	   // both response callbacks dismiss it.
	   progressDialog = new ProgressDialog(getActivity());
       progressDialog.setMessage("Loading ...");
       
       view.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: all four fields non-empty, then exactly ten characters in
				// the mobile field, then the email format, and only when all pass does parseIt
				// run. Only the first failing check is reported, so a nine-digit number gets the
				// mobile message even if the email is also invalid.
				if(!TextUtils.isEmpty(nameText.getText())&&  !TextUtils.isEmpty(mobileText.getText()) && !TextUtils.isEmpty(localityText.getText())
				   && !TextUtils.isEmpty(emailText.getText())){
				  	if (mobileText.getText().length() != 10) {
					Toast.makeText(mContext, "Please enter the valid mobile number.", Toast.LENGTH_SHORT).show();
				  		           		}
				    else if (!AskmeConstants.validateEmailID(emailText.getText().toString())) {
									Toast.makeText(mContext, "Please enter the valid e-mail id.", Toast.LENGTH_SHORT).show();
										}
				    	
								else {
									parseIt();
								}
				
				
				}
				 
				else{
					Toast.makeText(mContext, "Please enter some values in all the fields", Toast.LENGTH_SHORT).show();
				}

				
			}
		});
		
		return view;
}
		
	
	protected void parseIt() {
		// The form closes before the request is sent; the activity-owned progress dialog then
		// covers the wait.
		this.dismiss();
		
		URL="https://api.leadhub.example/lead/generate";
		Log.i(TAG, "URL: " +URL);
		// The map becomes the JSON request body; city comes from the static searchedCity, so it
		// carries whichever city the search screen last set.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", nameText.getText().toString());
		params.put("email", emailText.getText().toString());
		params.put("phone", mobileText.getText().toString());
		params.put("city", SearchResultsActivity.searchedCity);
		params.put("keyword", key_word);
		params.put("locality", localityText.getText().toString());
		
		
		
		System.out.println("name: " + nameText.getText().toString());
		System.out.println("email: " + emailText.getText().toString());
		System.out.println("phone: " + mobileText.getText().toString());
		System.out.println("locality: " + localityText.getText().toString());
		System.out.println("city: " + SearchResultsActivity.searchedCity);
		System.out.println("keyword: " + key_word);
		
		// Passing a non-null JSONObject body makes Volley send this as a POST; both callbacks are
		// delivered on the main thread, where the Toasts are shown.
		JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	
                        // The outer catch exists for toString(4), which declares JSONException.
                        try {
                            VolleyLog.v("Response:%n %s", response.toString(4));
                            Log.e("Response:%n %s", response.toString(4));
                            progressDialog.dismiss();
                            try {
                                // The thank-you toast appears only when the reply has a status
                                // key, whatever its value; a reply without it just closes the
                                // progress dialog.
                                if (response.has("status")) {
                                    Toast.makeText(mContext, "Thank you! your request had been accepted. We will get back to you shortly.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        Log.e("Response:%n %s", "" + error);
                        progressDialog.dismiss();
                        // The error path tells the user the request was not sent.
                        Toast.makeText(mContext, "Sorry, your request could not be sent. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
		
		// The request goes onto the shared RequestManager queue; show runs right after, and a
		// callback can only dismiss the dialog later, once it is delivered on the main thread.
		RequestManager.getRequestQueue().add(req);
        progressDialog.show();
	}

	public void executeOnpostconnection(String connectionResult) {
	}
	/**
	 * Static helper that shows an alert-icon dialog whose single OK button cancels it; it needs no
	 * instance of this fragment.
	 */
	public static void showAlert(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}
		/**
		 * Adapter for the locality field that holds only label strings; they come from its own
		 * filter rather than ArrayAdapter's add methods, and getCount and getItem read resultList
		 * directly.
		 */
		private class LocationAutoCompleteAdapter extends ArrayAdapter<String> implements
				Filterable {
			private ArrayList<String> resultList;

			public LocationAutoCompleteAdapter(Context context, int textViewResourceId) {
				super(context, textViewResourceId);
			}

			@Override
			public int getCount() {
				return resultList.size();
			}

			@Override
			public String getItem(int index) {
				return resultList.get(index);
			}

			@Override
			public Filter getFilter() {
				Filter filter = new Filter() {
					@Override
					protected FilterResults performFiltering(CharSequence constraint) {
						FilterResults filterResults = new FilterResults();
						if (constraint != null) {
							String Url = new StringBuilder(
									AskmeConstants.location_baseurl)
									.append(AskmeConstants.removeSpecialChars(SearchResultsActivity.searchedCity.trim())+"/locality/")
									.append(constraint.toString().replaceAll(" ",
											"%20")).toString();
							Log.e(TAG,"Url======" + Url);
							String response = null;

							// When offline the result is null, which publishResults treats as no
							// matches and invalidates the dropdown.
							if (Utils.isOnline(getContext())) {
								try {
									response = AskmeConstants.downloadUrl(Url);
								} catch (Exception e) {
									e.printStackTrace();
								}
								JSONArray jsonArray = null;
								if (!TextUtils.isEmpty(response)) {
									try {
										// Only a body that starts with [ is parsed; any other
										// non-empty body yields empty lists.
										if (response.startsWith("[")) {
											jsonArray = new JSONArray(response);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								// Assign the data to the FilterResults; publishResults hands both
								// lists to the adapter on the main thread.
								ArrayList<String> labels = new ArrayList<String>();
								// Filled in the same loop as labels, so index i in both lists
								// refers to the same suggestion.
								ArrayList<AskMeLandingFragment.LocationSuggestion> suggestions = new ArrayList<AskMeLandingFragment.LocationSuggestion>();
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject jsonObj = null;
										try {
											jsonObj = jsonArray.getJSONObject(i);
										} catch (JSONException e) {
											e.printStackTrace();
										}

										AskMeLandingFragment.LocationSuggestion locationResult_Object = new AskMeLandingFragment.LocationSuggestion();

										String locationlabel = null;
										String locationcityname = null;
										String locationcityid = null;
										String value = null;

										// Each key is read separately, so a missing one leaves
										// only that field null; the label is still added, keeping
										// both lists the same length.
										try {
											locationlabel = jsonObj
													.getString("label");
										} catch (JSONException e) {
											e.printStackTrace();
										}

										try {
											locationcityname = jsonObj
													.getString("cityname");
										} catch (JSONException e) {
											e.printStackTrace();
										}

										try {
											locationcityid = jsonObj
													.getString("cityid");
										} catch (JSONException e) {
											e.printStackTrace();
										}

										try {
											value = jsonObj.getString("value");
										} catch (JSONException e) {
											e.printStackTrace();
										}

										locationResult_Object.label = locationlabel;
										locationResult_Object.cityid = locationcityid;
										locationResult_Object.cityname = locationcityname;
										locationResult_Object.value = value;
		                                suggestions.add(locationResult_Object);
										labels.add(locationlabel);
									}
								}

								filterResults.values = new Pair<ArrayList<String>, ArrayList<AskMeLandingFragment.LocationSuggestion>>(labels, suggestions);
								// count is the number of labels; zero makes publishResults
								// invalidate the dropdown instead of refreshing it.
								filterResults.count = labels.size();
							} else
								filterResults = null;
						}
						return filterResults;
					}

					@Override
					protected void publishResults(CharSequence constraint,
							FilterResults results) {
						Log.e(TAG,"publishResults()");
						// Lists are replaced only when values exist; with a null result the
						// previous resultList and locationSuggestions stay as they were.
						if (results != null && results.values != null) {
							resultList = ((Pair<ArrayList<String>, ArrayList<AskMeLandingFragment.LocationSuggestion>>) results.values).first;
							locationSuggestions = ((Pair<ArrayList<String>, ArrayList<AskMeLandingFragment.LocationSuggestion>>) results.values).second;
						}
						if (results != null && results.count > 0) {
							notifyDataSetChanged();
						} else {
							notifyDataSetInvalidated();
						}
					}
				};
				return filter;
			}
			
		}

}
