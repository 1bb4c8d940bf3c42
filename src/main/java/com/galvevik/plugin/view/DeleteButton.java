/*
 * A Button that feeds every touch to a GestureDetector and reports SINGLE_TAP or DOUBLE_TAP to one
 * TapListener, while ordinary Button handling still runs.
 */
package com.galvevik.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * A button that tells a single tap from a double tap.
 */
public class DeleteButton extends Button {

	public static final int SINGLE_TAP = 1;
	public static final int DOUBLE_TAP = 2;

	private TapListener mTapListener;
	private final GestureDetector mGestureDetector;

	public interface TapListener {
		void onTap(View view, int tapType);
	}

	public DeleteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return notifyTap(SINGLE_TAP);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return notifyTap(DOUBLE_TAP);
			}
		});
	}

	public void setTapListener(TapListener listener) {
		mTapListener = listener;
	}

	private boolean notifyTap(int tapType) {
		if (mTapListener != null) {
			mTapListener.onTap(this, tapType);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// The detector's result is ignored, so the Button's own press and click handling still
		// runs.
		return super.onTouchEvent(event);
	}
}
