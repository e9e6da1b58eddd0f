/*
 * Shows the given phone numbers in a list dialog with no title and calls the one tapped. The
 * numbers and an inflater come through the constructor. onCreateView binds the numbers to rows,
 * and each tap dismisses the dialog before starting the call.
 */
package com.example.askme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TelraLin.R;

import java.util.ArrayList;

/**
 * Lists a listing's phone numbers under "PHONE NUMBERS"; a tap dials the number.
 */
public class AskMeContactNumbersDialog extends DialogFragment {

	private final ArrayList<String> numbers;
	private final LayoutInflater inflater;

	public AskMeContactNumbersDialog(ArrayList<String> numbers, LayoutInflater inflater) {
		this.numbers = numbers;
		this.inflater = inflater;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come before the dialog gets its content; in onCreateView the view is not attached
		// yet, so the request still takes effect.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Uses the inflater given to the constructor, not the one passed here.
		View view = inflater.inflate(R.layout.contact_numbers_dialog, container, false);
		ListView list = (ListView) view.findViewById(R.id.contact_numbers_list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.text_item, numbers));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL);
				// Trims spaces around the number, so "  12345 " becomes "tel:12345". ACTION_CALL
				// dials directly, which needs the CALL_PHONE permission.
				intent.setData(Uri.parse("tel:" + numbers.get(position).trim()));
				startActivity(intent);
			}
		});
		return view;
	}
}
