/*
 * Turns the broadcast from a tapped notification into the launch of a matching screen. onReceive
 * accepts only the action named by the notification_action_intent string resource.
 * handleNotification then sets the global app mode from the "app_mode" extra, logs an app launch,
 * and starts the intent from buildLaunchIntent. That method logs the click, picks the activity
 * from the "page-type" and "object-type" extras, and copies the city, locality, query, id and url
 * extras under the names the screens read. A broadcast with no extras does nothing.
 */
package com.TelraLin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.ui.activity.DealDetailActivity;
import com.TelraLin.ui.activity.HomePage;
import com.TelraLin.ui.activity.PlaceDetailActivity;
import com.TelraLin.ui.activity.ProductDetailActivity;
import com.TelraLin.ui.activity.ProductSearchActivity;
import com.TelraLin.ui.activity.SearchResultsActivity;
import com.TelraLin.ui.activity.WebViewActivity;
import com.crittercism.app.Crittercism;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NotificationActionReceiver extends BroadcastReceiver {

	private final String bazaarLabel = "Bazaar";
	private final String groceriesLabel = "Groceries";
	private final String listingLabel = "Listing";
	/**
	 * Extra keys read from the notification broadcast; buildDeepLinkExtras reads the same names,
	 * written as literals.
	 */
	public static String appModeKey = "app_mode";
	public static String deepLinkKey = "deep-link";
	public static String pageTypeKey = "page-type";
	public static String objectTypeKey = "object-type";
	public static String cityKey = "city";
	public static String localityKey = "locality";
	public static String queryKey = "query";
	public static String idKey = "id";
	public static String urlKey = "url";


	@Override
	public void onReceive(Context context, Intent intent) {				
		String actionName = context.getResources().getString(R.string.notification_action_intent);
		// The comparison starts from the resource string, so a null action simply fails the match.
		if (actionName.equals(intent.getAction())) {
			handleNotification(context, intent);
		}		
	}
	private void handleNotification(Context context, Intent intent){
		Bundle extras = intent.getExtras();
		if(extras != null){
			// A missing or null mode falls back to "Listing", and that same string then drives
			// applyAppMode and the launch event.
			String appMode = extras.getString(appModeKey, "Listing");
			applyAppMode(appMode);
			trackAppLaunch(context, appMode);
			context.startActivity(buildLaunchIntent(context, extras));
		}
	}
	
	private Intent buildLaunchIntent(Context context, Bundle extras){
		Intent notificationIntent = null;
		if(extras != null){
			String message = extras.getString("notification message");
			// String concatenation turns a null message into "Notification:null".
			String sourceForPageLaunch = "Notification:" + message;
			trackNotificationClick(message, context, extras.getString(appModeKey));
			String objectType = extras.getString(objectTypeKey, "default");
			// A missing page-type or object-type becomes "default", which both switches send to
			// the home screen. For example, page-type "detail" with object-type "deal" opens
			// DealDetailActivity, while "detail" with "offer" opens HomePage.
			switch(extras.getString(pageTypeKey, "default")){
			case "listing":
				notificationIntent = new Intent(context, SearchResultsActivity.class);
				// Only listing launches carry the object type, under the "target Type" extra.
				notificationIntent.putExtra("target Type", objectType);
				break;
			case "detail":
				switch(objectType){
				case "product":
					notificationIntent = new Intent(context, ProductDetailActivity.class);
					break;
				case "search":
					notificationIntent = new Intent(context, PlaceDetailActivity.class);
					break;
				case "deal":
					notificationIntent = new Intent(context, DealDetailActivity.class);
					break;
				default:
					notificationIntent = buildHomeIntent(context);
				}
				break;
			case "webpage":
				notificationIntent = new Intent(context, WebViewActivity.class);
				break;
			case "storefront":
				notificationIntent = new Intent(context, ProductSearchActivity.class);
				break;
			default:
				notificationIntent = buildHomeIntent(context);
			}
			notificationIntent.putExtra("notification message", message);
			notificationIntent.putExtra("source for page launch", sourceForPageLaunch);
		} else {
			notificationIntent = buildHomeIntent(context);
		}
		// Deep-link extras are merged after the message and source, so every route, the home
		// fallback included, receives them.
		notificationIntent.putExtras(buildDeepLinkExtras(extras));
		// NEW_TASK lets the activity start from a receiver's non-activity context. CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance and clears the screens above it instead of
		// stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("notification launch", true);
		return notificationIntent;
	}
	
	/**
	 * Fallback target for unknown page or object types, marked with the boolean extra below.
	 */
	private Intent buildHomeIntent(Context context){
		Intent homeIntent = new Intent(context, HomePage.class);
		Bundle homeBundle = new Bundle();
		homeBundle.putBoolean("ERROR HANDLING IN NOTIFICAITON", true);
		homeIntent.putExtras(homeBundle);
		return homeIntent;
	}
	
	private void applyAppMode(String appMode){
		// The labels are compile-time constants, which a String switch requires. Matching is
		// case-sensitive, so "listing" or any unknown mode selects bazaar.
		switch (appMode) {
		case listingLabel:
			AskMe.getInstance().setAppModeId(AskMe.MODE_LISTINGS);
			break;
		case groceriesLabel:
			AskMe.getInstance().setAppModeId(AskMe.MODE_GROCERY);
			break;
		case bazaarLabel:
			AskMe.getInstance().setAppModeId(AskMe.MODE_BAZAAR);
			break;
		default:
			AskMe.getInstance().setAppModeId(AskMe.MODE_BAZAAR);
		}
	}
	
	private void trackAppLaunch(Context context, String appMode){
		AppUtils.getAppMode();
		EventTracker.trackEvent("App Launch",
				"V3 App Launch", "App Launch",
				AppUtils.getCity(context) + ","+ appMode);
		HashMap<String, String> appLaunchMap = new HashMap<String, String>();
		appLaunchMap.put("App Launch", AppUtils.getCity(context));
		appLaunchMap.put("App Mode", appMode);
		ParamEventLogger.logEvent("V3 App Launch", appLaunchMap);
	}
	
	/**
	 * Records the click date as a two-digit day, two-digit month and four-digit year in the
	 * default locale, together with the message and mode, and sends them to both analytics sinks.
	 * A null message appears as "null" in the combined event label.
	 */
	public static void trackNotificationClick(String message, Context context, String appMode){
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		String dateString = df.format(new Date());
		HashMap<String, String> appLaunchMap = new HashMap<String, String>();
		appLaunchMap.put("Last Notification Clicked Date", dateString);
		appLaunchMap.put("Last Notification Clicked Message", message);
		appLaunchMap.put("App Mode", appMode);
		EventTracker.trackEvent(
				"Notification",
				"V3 Notification Clicked",
				"Notification click",
				dateString + "," + message + "," + appMode);		
		ParamEventLogger.logEvent("V3 Notification Clicked", appLaunchMap);

	}
	
	/**
	 * Renames each present string extra: city to location_city, locality to location_area, query
	 * to searchFor, url to web_url, and id kept as id; absent keys are skipped. A null bundle
	 * makes the first lookup throw, which is caught and logged, so an empty Bundle is returned.
	 */
	private Bundle buildDeepLinkExtras(Bundle bundle){
		Bundle extras = new Bundle();
		try {
			if (bundle.getString("city") != null)
				extras.putString("location_city", bundle.getString("city"));
			if (bundle.getString("locality") != null)
				extras.putString("location_area", bundle.getString("locality"));
			if (bundle.getString("query") != null)
				extras.putString("searchFor", bundle.getString("query"));
			if (bundle.getString("id") != null)
				extras.putString("id", bundle.getString("id"));
			if (bundle.getString("url") != null)
				extras.putString("web_url", bundle.getString("url"));

		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}
		return extras;
	}
	
}
