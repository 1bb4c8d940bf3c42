package com.galvevik.plugin.utils;

import android.view.animation.Animation;

/**
 * An AnimationListener with empty bodies, so a caller overrides only what it needs.
 */
public class AnimationAdapter implements Animation.AnimationListener {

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
