/*
 * Hosts the app in a sliding-menu activity. AskMeLandingFragment goes in the content frame and
 * SideMenuFragment behind it, and switchContent swaps in later screens. onCreate also counts app
 * opens in private preferences, loads the stored search count and records screen size in
 * AskmeConstants for other screens. The Back key closes an open menu first and then pops
 * fragments. On the root screen it asks before finishing, and the Menu key toggles the menu.
 */
package com.example.askme;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.TelraLin.AskmeConstants;
import com.TelraLin.R;
import com.TelraLin.SideMenuFragment;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {

	private static final String TAG = "MainActivity";
	/**
	 * Static, so other classes can reach these per-activity preferences once onCreate has run.
	 */
	public static SharedPreferences mPref;

	protected SideMenuFragment mFrag;
	public String currentCity = "";
	
	public SlidingMenu slidingMenu;
	String citySuggested, locationSuggested;
	public String topdealName, topdealImage, topdealCompany, topdealValidity;
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		
		
	}

	/**
	 * Added to the back stack so Back returns to the previous screen; showContent then closes the
	 * menu if it was open.
	 */
	public void switchContent(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    ft.replace(R.id.content_frame, fragment);
	    ft.addToBackStack(null);
	    ft.commit();
	    getSlidingMenu().showContent();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean toReturn = true;
        // The Menu key is consumed here; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        		slidingMenu.toggle();	                
        } else {
        		toReturn = super.onKeyDown(keyCode, event);
        }
        return toReturn;
    }
	
	@Override
	public void onBackPressed() {
		// slidingMenu is assigned in onCreate, which this relies on.
		if(slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			final FragmentManager fm = getSupportFragmentManager();
			
			Log.e(TAG, "fm.getBackStackEntryCount() "+fm.getBackStackEntryCount());
			
			// On the root fragment, ask before closing the app
			int fragmentBackstackCount = fm.getBackStackEntryCount();
			
			
			// A count of zero means only the root content placed in onCreate is left.
			if(fragmentBackstackCount  == 0) {
				new AlertDialog.Builder(MainActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("Are you sure you want to close the app?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callMixpanelEvent(true);
						finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callMixpanelEvent(false);
						dialog.dismiss();
					}
	
				}).show();
			} else {
				super.onBackPressed();
			}
		}		
	} 
	
	/**
	 * Records the user's answer to the exit dialog; any failure in building or sending the event
	 * is only printed.
	 */
	protected void callMixpanelEvent(boolean flag) {
		
		try {
			JSONObject props = new JSONObject();
			props.put("ChoseExit ", flag);

			SplashActivity.getMixPanelInstance().track("ExitPopup",props);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SplashActivity.getMixPanelInstance().flush();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mPref = getPreferences(MODE_PRIVATE);
		// Example: on first launch numRun is 0, becomes 1 and is saved, so "First-Time" below is
		// true.
		AskmeConstants.mp_appOpenCount = mPref.getInt("numRun", 0);
		AskmeConstants.mp_appOpenCount++;
		mPref.edit().putInt("numRun", AskmeConstants.mp_appOpenCount).commit();
		System.out.println("AskmeConstants.mp_appOpenCount: "+AskmeConstants.mp_appOpenCount);
		
		AskmeConstants.mp_search_query_count = mPref.getInt("searchCount", 0);
		System.out.println("AskmeConstants.mp_search_query_count: "+AskmeConstants.mp_search_query_count);
		
		try {
			JSONObject props_appOpen = new JSONObject();
			if (AskmeConstants.mp_appOpenCount == 1) {
				props_appOpen.put("First-Time", true);
			} else {
				props_appOpen.put("First-Time", false);
			}
			SplashActivity.getMixPanelInstance().track("App Open", props_appOpen);
		}catch (Exception e) {}

		slidingMenu = getSlidingMenu();

        // setLayerType exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	slidingMenu.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }		
		
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // customize the SlidingMenu
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Stored statically so other screens can read the display size in pixels.
		AskmeConstants.screen_height = displaymetrics.heightPixels;
		AskmeConstants.screen_width = displaymetrics.widthPixels;

		setContentView(R.layout.content_frame);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		// Replaces rather than adds, so a recreated activity still holds one landing fragment in
		// the frame.
		AskMeLandingFragment ask_me_fragment = new AskMeLandingFragment();
		t.replace(R.id.content_frame, ask_me_fragment);
		t.commit();
        
		setBehindContentView(R.layout.sidemenu_frame);

		FragmentTransaction t_ = this.getSupportFragmentManager().beginTransaction();
		t_.replace(R.id.sidemenu_frame, new SideMenuFragment());
		t_.commit();
	}

}
