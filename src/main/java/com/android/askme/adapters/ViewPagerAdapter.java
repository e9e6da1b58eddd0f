package com.android.askme.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TelraLin.AskmeConstants;
import com.TelraLin.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One full-size image per page, for the listing's catalogue and photos. The image is the
 * screen-wide size of the named picture: img_baserl + "<screen width>_300/" + name, the size the
 * listing detail shows its main picture in.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final Activity activity;
	private final ArrayList<String> imageNames;

	public ViewPagerAdapter(Activity activity, ArrayList<String> imageNames) {
		this.activity = activity;
		this.imageNames = imageNames;
	}

	@Override
	public int getCount() {
		return imageNames.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Picasso.with(activity).load(AskmeConstants.img_baserl + AskmeConstants.screen_width + "_300/" + imageNames.get(position))
				.placeholder(R.drawable.placehloder).into(image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
