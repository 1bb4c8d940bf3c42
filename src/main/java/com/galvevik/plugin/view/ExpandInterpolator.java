/*
 * A BounceInterpolator that hands every input unchanged to the parent's bounce curve.
 */
package com.galvevik.plugin.view;

import android.view.animation.BounceInterpolator;

public class ExpandInterpolator extends BounceInterpolator {
	@Override
	public float getInterpolation(float input) {
		return super.getInterpolation(input);
	}

}
