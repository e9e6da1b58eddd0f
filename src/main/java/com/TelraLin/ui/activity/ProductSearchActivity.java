package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.TelraLin.R;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.ui.fragment.ProductListFragment;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

/**
 * Hosts ProductListFragment in R.id.container. Its bundle carries "searchFor", "location_city" and
 * "source for page launch", plus "page type". That is "store front" with an int "id", or "srp".
 */
public class ProductSearchActivity extends BaseActivity {

	String searchTerm;
	private Context context;
	String city, sourceForLaunch;
	boolean isNotificationLaunch;
	String storeFrontId;
	FrameLayout container;
	ProductListFragment productFragment;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		parseLaunchIntent(getIntent());
		city =  AppUtils.getCity(context);
		
		Bundle bundle;
		
		// A new fragment and bundle are made only when none exists. Otherwise the existing
		// fragment is kept, its arguments are written to and it loads them again.
		if (productFragment == null) {
			bundle = new Bundle();
		} else {
			bundle = productFragment.getArguments();
		}

		bundle.putString("searchFor", searchTerm);
		bundle.putString("location_city", city);
		bundle.putString("source for page launch", sourceForLaunch);

		if (isNotificationLaunch && storeFrontId != null) {
			// The store front id is numeric: parseLaunchIntent keeps only digits from a link.
			bundle.putInt("id", Integer.parseInt(storeFrontId));
			bundle.putString("page type", "store front");
		} else {
			bundle.putString("page type", "srp");
		}

		if(productFragment == null) {
			productFragment = new ProductListFragment();
			productFragment.setArguments(bundle);
		} else productFragment.updateCity(city);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, productFragment).commit();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search);
		context = this;
		container = (FrameLayout) findViewById(R.id.container);
		parseLaunchIntent(getIntent());
		city =  AppUtils.getCity(context);
		
		Bundle bundle = new Bundle();
		bundle.putString("searchFor", searchTerm);
		bundle.putString("location_city", city);
		bundle.putString("source for page launch", sourceForLaunch);

		// Unlike onNewIntent, any "id" extra alone selects the store front page, even without a
		// notification launch; a launch without an id shows the "srp" page.
		if (storeFrontId != null) {
			bundle.putInt("id", Integer.parseInt(storeFrontId));
			bundle.putString("page type", "store front");
		} else {
			bundle.putString("page type", "srp");
		}
		productFragment = new ProductListFragment();
		productFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, productFragment).commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 207 result is handled whatever the request code. An empty or missing city is ignored,
		// and the fragment is updated only when the city changed.
		if (resultCode == UserLocationActivity.RESULT_LOCATION_SELECTED) {
			Bundle bundle = data.getExtras();
			String cityNew = bundle.getString("location_city");
			if (cityNew == null || cityNew.length() == 0)
				return;

			if (!city.equals(cityNew)) {
				city = cityNew;
				productFragment.updateCity(city);
			}
		} else if (requestCode == 42
				&& resultCode == RESULT_OK) {
			// Use the first voice recognition match as the search text
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() > 0) {
				String searchText = matches.get(0);
				if (!TextUtils.isEmpty(searchText))
					productFragment.searchHandler
							.search(searchText, false);

			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Notification launches go back through BackNavigator instead of the slide transition and
		// finish.
		if(isNotificationLaunch) {
			BackNavigator.navigateBack(this);
		} else {
			overridePendingTransition(R.anim.back_slide_in,
					R.anim.back_slide_out);
			finish();
		}
	}

	/**
	 * For a URL that matches the host check, the last path segment, without its query, is split on
	 * "-". The last part is the id and the rest form the search term. For example,
	 * "red-shoe-store-123" gives id "123" and term "red shoe store".
	 */
	private void parseLaunchIntent(Intent intent) {
		String action = intent.getAction();
		String data = intent.getDataString();
		isNotificationLaunch = (intent.getBooleanExtra("notification launch",false));
		if (isNotificationLaunch) {
			if (Intent.ACTION_VIEW.equals(action) && data != null) {
				try {
					String storefrontId;
					if(data.contains("marketplace.example")){
						if(data.contains("?")){
							storefrontId = data.substring(data.lastIndexOf("/")+1,data.lastIndexOf("?"));
						}
						else{
							storefrontId = data.substring(data.lastIndexOf("/")+1);
						}
						String[] splitString = storefrontId.split("-");
						storefrontId = splitString[splitString.length-1];
						String storefrontName = splitString[0];
						for(int i=1;i<=splitString.length-2;i++){
							storefrontName += " " +splitString[i];
						}
						searchTerm = storefrontName;
					}
					else{
						// Other URLs take the last path segment as the id, and the
						// notification message as the search term.
						storefrontId = Uri.parse(data).getLastPathSegment();
						if(isNotificationLaunch){
							searchTerm = intent.getStringExtra("notification message");
						}

					}
					// An id that is not a number leaves storeFrontId as it was. The "Products"
					// fallback applies only when an id was found.
					if (storefrontId != null
							&& storefrontId.matches("\\d+")) {
						storeFrontId = storefrontId;
						city =  AppUtils.getCity(context);
						if(searchTerm == null)
							searchTerm = "Products";
					}
				} catch (Exception e) {
					// Any parse failure is reported, and the fields keep whatever was set before
					// it. One example is a "?" that comes before the last "/", which makes
					// substring throw.
					Crittercism.logHandledException((Throwable) e);
				}
			} else {
				storeFrontId = intent.getStringExtra("id");
				searchTerm = getIntent().getStringExtra("searchFor");
				if(searchTerm == null)
					searchTerm = "Products";
				city = getIntent().getStringExtra("location_city");
				if (city == null)
					city =  AppUtils.getCity(context);
			}

		} else {
			// Plain launches read only extras. A missing "id" means onCreate shows the "srp" page.
			searchTerm = intent.getStringExtra("searchFor");
			storeFrontId = intent.getStringExtra("id");
			sourceForLaunch = intent.getStringExtra("source for page launch");
			
		}

	}
}
