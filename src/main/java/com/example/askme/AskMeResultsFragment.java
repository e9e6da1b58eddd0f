/*
 * Inflates the results layout and publishes its ListView and no-results view through static
 * fields, so other code can fill the list or toggle the message without holding this fragment;
 * they refer to the views from the most recent onCreateView.
 */
package com.example.askme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.TelraLin.MyFragment;
import com.TelraLin.R;

public class AskMeResultsFragment extends MyFragment {
	
	private static final String TAG = "AskMeResultsFragment";
	public  static ListView askmeListView;
	public static View noResultsFoundMsg;
	
	public AskMeResultsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.askme_results_fragment, null);
		askmeListView = (ListView)v.findViewById(R.id.askme_results_listview);
		noResultsFoundMsg = v.findViewById(R.id.no_results_found);
		
		return v;
	}

}
