package com.galvevik.plugin.view;

import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;

public class ExpandInterpolator extends BounceInterpolator {
	@Override
	public float getInterpolation(float input) {
		// Only the bounce curve from the superclass is returned.
		OvershootInterpolator overShoot = new OvershootInterpolator();
		return super.getInterpolation(input);
	}

}
