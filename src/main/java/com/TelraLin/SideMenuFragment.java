/*
 * Side menu that routes taps: home, about, privacy and terms each build a new content fragment for
 * the host MainActivity to switch to, while share opens the system chooser with a text message.
 * One click listener handles every registered view by its id.
 */
package com.TelraLin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.askme.AskMeLandingFragment;
import com.example.askme.MainActivity;

public class SideMenuFragment extends Fragment implements View.OnClickListener {
	View termsOfUse, privacyPolicy, home,aboutUs;
	 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View slidingMenuView = inflater.inflate(R.layout.slidingmenu,
				container, false);
		slidingMenuView.findViewById(R.id.home).setOnClickListener(this);
		slidingMenuView.findViewById(R.id.privacyPolicy).setOnClickListener(
				this);
		slidingMenuView.findViewById(R.id.aboutUs)
				.setOnClickListener(this);
		slidingMenuView.findViewById(R.id.termsOfUse).setOnClickListener(this);
		slidingMenuView.findViewById(R.id.share_app).setOnClickListener(this);
		return slidingMenuView;
	}

	@Override
	public void onClick(View arg0) {
		// Stays null for share and unknown ids, so only the content cases reach switchContent.
		Fragment newContent = null;
		switch (arg0.getId()) {
		case R.id.home:
			newContent = new AskMeLandingFragment();
			break;
			
		case R.id.aboutUs:
			// The same fragment class serves all three pages; the string passed in selects which
			// one.
			newContent = new AboutUsFragment("AboutUs");
			break;

		case R.id.privacyPolicy:
			newContent = new AboutUsFragment("PrivacyPolicy");
			break;

		case R.id.termsOfUse:
			newContent = new AboutUsFragment("TermsConditions");
			break;

		case R.id.share_app:
			shareViaApps();
			break;
		default:
			break;
		}

		// The cast requires the hosting activity to be a MainActivity.
		if (newContent != null) {
			((MainActivity) getActivity()).switchContent(newContent);
		}

	}

	private void shareViaApps() {
		String new_content = "FINDALL: The BAPP of all apps! “All in 1” app that allows you to search merchants & listings, classified ads, best deals, buy instantly...all for free!!!\n"
				+ "https://play.google.com/store/apps/details?id=com.TelraLin";
		// ACTION_SEND with text/plain lets any app that accepts plain text handle the share, and
		// createChooser shows the picker each time.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share FINDALL App");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, new_content);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
}
