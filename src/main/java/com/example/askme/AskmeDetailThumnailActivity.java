/*
 * Full-screen pager that shows the image list passed as "THUMBNAILIMAGES" through ViewPagerAdapter
 * and opens at "current_image_index", defaulting to the first image.
 */
package com.example.askme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;

import com.TelraLin.R;
import com.android.askme.adapters.ViewPagerAdapter;

import java.util.ArrayList;

public class AskmeDetailThumnailActivity extends Activity {
	
	private static final String TAG = "AskmeDetailThumnailActivity";
	
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_askme_detail_thumnail);
		
		viewPager = (ViewPager) findViewById(R.id.myfivepanelpager);
		ArrayList<String> thumbnailImages = getIntent().getStringArrayListExtra("THUMBNAILIMAGES");
		Log.e(TAG, "thumbnailImages.size " + thumbnailImages.size());
		
		int current_image_index = getIntent().getIntExtra("current_image_index", 0);
		
		viewPager.setAdapter(new ViewPagerAdapter(AskmeDetailThumnailActivity.this, thumbnailImages));
		
		// The starting page is set after the adapter is attached, because the pager can only move
		// to a position its adapter already holds.
		viewPager.setCurrentItem(current_image_index);
	}
}
