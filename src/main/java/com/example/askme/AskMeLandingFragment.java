/*
 * Collects what to look for, a city and a locality, and opens SearchResultsActivity for a search,
 * all free ads or all deals. City and locality are AutoCompleteTextViews whose SuggestionAdapter
 * fetches labels from the location server on the filter's worker thread. A picked suggestion
 * copies its label into the field. onClick checks the fields and fills the intent extras according
 * to the button tapped.
 */
package com.example.askme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Toast;

import com.TelraLin.AskmeConstants;
import com.TelraLin.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The older home's search: what to look for, the city and the locality (both suggested by the
 * server as they are typed), then the search results; or all free ads or all deals of the city.
 */
public class AskMeLandingFragment extends Fragment implements View.OnClickListener {

	/** A city or locality suggestion as the server sends it. */
	public static class LocationSuggestion {
		/**
		 * Every field is read with optString, so a missing key gives an empty string; only label
		 * is used here.
		 */
		public String label;
		public String cityid;
		public String cityname;
		public String value;
	}

	private EditText lookingForText;
	private AutoCompleteTextView cityText;
	private AutoCompleteTextView localityText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_askme_landing, container, false);
		lookingForText = (EditText) view.findViewById(R.id.landing_looking_for);
		cityText = (AutoCompleteTextView) view.findViewById(R.id.landing_city);
		localityText = (AutoCompleteTextView) view.findViewById(R.id.landing_locality);

		// False selects city suggestions; the true below selects localities of the typed city.
		final SuggestionAdapter cityAdapter = new SuggestionAdapter(getActivity(), false);
		cityText.setAdapter(cityAdapter);
		cityText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes suggestions, which run parallel to the labels shown. The
				// locality is cleared because localities of another city would no longer match.
				cityText.setText(cityAdapter.suggestions.get(position).label);
				localityText.setText("");
			}
		});
		final SuggestionAdapter localityAdapter = new SuggestionAdapter(getActivity(), true);
		localityText.setAdapter(localityAdapter);
		localityText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				localityText.setText(localityAdapter.suggestions.get(position).label);
			}
		});

		view.findViewById(R.id.landing_search).setOnClickListener(this);
		view.findViewById(R.id.landing_all_ads).setOnClickListener(this);
		view.findViewById(R.id.landing_all_deals).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// All three texts are trimmed, so a field of only spaces counts as empty.
		String lookingFor = lookingForText.getText().toString().trim();
		String city = cityText.getText().toString().trim();
		String area = localityText.getText().toString().trim();
		// A city is required for every button and is checked before the intent is built.
		if (TextUtils.isEmpty(city)) {
			Toast.makeText(getActivity(), "Please select a city", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
		intent.putExtra("SEARCHEDCITY", city);
		intent.putExtra("SEARCHEDAREA", area);
		switch (v.getId()) {
		case R.id.landing_search:
			// Only the search button needs a term; the counter goes up only after both checks
			// pass.
			if (TextUtils.isEmpty(lookingFor)) {
				Toast.makeText(getActivity(), "Please enter what you are looking for", Toast.LENGTH_SHORT).show();
				return;
			}
			AskmeConstants.mp_search_query_count++;
			// commit writes the preference synchronously, so the count is saved before the next
			// screen opens.
			MainActivity.mPref.edit().putInt("searchCount", AskmeConstants.mp_search_query_count).commit();
			intent.putExtra("LOOKINGFOR", lookingFor);
			intent.putExtra("isAskMeShown", true);
			intent.putExtra("CALL_BY", "search");
			break;
		case R.id.landing_all_ads:
			intent.putExtra("LOOKINGFOR", "");
			intent.putExtra("isAskMeShown", false);
			intent.putExtra("CALL_BY", "all_ads");
			break;
		// Any other id, which here is the all-deals button, opens deals.
		default:
			intent.putExtra("LOOKINGFOR", "");
			intent.putExtra("isAskMeShown", false);
			intent.putExtra("CALL_BY", "deals");
			break;
		}
		startActivity(intent);
	}

	/**
	 * Labels of the server's suggestions for the typed text; the suggestion at the same index
	 * is in suggestions. Localities are those of the city typed above.
	 */
	private class SuggestionAdapter extends ArrayAdapter<String> {

		/**
		 * Chooses the locality URL over the city one.
		 */
		private final boolean locality;
		/**
		 * Replaced together with suggestions in publishResults, so the same index gives a label
		 * and its suggestion.
		 */
		private List<String> labels = new ArrayList<String>();
		List<LocationSuggestion> suggestions = new ArrayList<LocationSuggestion>();

		SuggestionAdapter(Context context, boolean locality) {
			super(context, android.R.layout.simple_dropdown_item_1line);
			this.locality = locality;
		}

		@Override
		public int getCount() {
			// Counts labels, not ArrayAdapter's own list, which stays empty; getItem reads labels
			// the same way.
			return labels.size();
		}

		@Override
		public String getItem(int position) {
			return labels.get(position);
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs on the filter's worker thread, so the blocking download does not stall
					// the UI; a null constraint gives zero results.
					FilterResults results = new FilterResults();
					if (constraint == null) {
						return results;
					}
					// Only spaces are escaped: "new del" becomes "new%20del".
					String typed = constraint.toString().trim().replaceAll(" ", "%20");
					// A locality lookup puts the city field's text, after removeSpecialChars,
					// before "/locality/" and the typed text; a city lookup uses "city/" and the
					// typed text.
					String url = locality
							? AskmeConstants.location_baseurl + AskmeConstants.removeSpecialChars(cityText.getText().toString().trim()) + "/locality/" + typed
							: AskmeConstants.location_baseurl + "city/" + typed;
					List<LocationSuggestion> found = new ArrayList<LocationSuggestion>();
					try {
						JSONArray array = new JSONArray(AskmeConstants.downloadUrl(url));
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							LocationSuggestion suggestion = new LocationSuggestion();
							suggestion.label = object.optString("label");
							suggestion.cityid = object.optString("cityid");
							suggestion.cityname = object.optString("cityname");
							suggestion.value = object.optString("value");
							found.add(suggestion);
						}
					} catch (Exception e) {
						// Any failure in download or parsing keeps only the suggestions parsed
						// before it.
						e.printStackTrace();
					}
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread and swaps both lists at once.
					if (results != null && results.count > 0) {
						suggestions = (List<LocationSuggestion>) results.values;
						labels = new ArrayList<String>();
						for (LocationSuggestion suggestion : suggestions) {
							labels.add(suggestion.label);
						}
						notifyDataSetChanged();
					} else {
						// With no results, the previous labels stay and the adapter is only marked
						// invalidated.
						notifyDataSetInvalidated();
					}
				}
			};
		}
	}
}
