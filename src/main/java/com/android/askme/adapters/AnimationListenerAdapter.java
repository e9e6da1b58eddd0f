package com.android.askme.adapters;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing; callers override the callbacks they need.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
