/*
 * Inflates the free-ads results layout and publishes its list view and no-results view in static
 * fields, so other code can fill them; clicks are accepted but ignored.
 */
package com.example.askme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.TelraLin.MyFragment;
import com.TelraLin.R;

public class FreeAdsResultsFragment extends MyFragment implements
		View.OnClickListener {

	private static final String TAG = "FreeAdsResultsFragment";
	/**
	 * Static, so it holds the views of the most recently created instance.
	 */
	public static ListView freeadsListView;
	public static View noResultsFoundMsg;

	public FreeAdsResultsFragment() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.freeads_results_fragment, null);
		freeadsListView = (ListView) v.findViewById(R.id.freeads_results_listview);
		noResultsFoundMsg = v.findViewById(R.id.no_results_found);


		return v;
	}

	@Override
	public void onClick(View v) {
	}

}
