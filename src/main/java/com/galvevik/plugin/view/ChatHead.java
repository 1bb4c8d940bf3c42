/*
 * Puts the avatar in a small overlay window over other apps. Finger input on it becomes either a
 * drag of that window or a tap that asks the service to open the drawing popup. The constructor
 * adds the window hidden; showChatHead and hideChatHead switch its visibility and remove takes the
 * window away. onTouch keeps the gesture's state across DOWN, MOVE and UP in fields, and
 * setIsAnimationRunning makes it ignore touches.
 */
package com.galvevik.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.ServiceFloating;

/**
 * The floating chat head: the avatar in a round image, in an overlay window over the chat app. A
 * finger drags it; a tap opens the drawing popup. While an animation runs it takes no drag or tap.
 */
public class ChatHead implements View.OnTouchListener {

	private final ServiceFloating mService;
	private final WindowManager mWindowManager;
	private final CircleImageView mHeadView;
	private final WindowManager.LayoutParams mParams;
	/**
	 * Distance in pixels a finger must move on one axis before a press becomes a drag.
	 */
	private final int mTouchSlop;
	private boolean mIsAnimationRunning;
	private boolean mIsDragging;
	/**
	 * Raw screen point of the last DOWN and the window position at that moment; every MOVE
	 * measures from these, not from the previous MOVE.
	 */
	private float mDownX;
	private float mDownY;
	private int mStartX;
	private int mStartY;

	public ChatHead(ServiceFloating service) {
		mService = service;
		mWindowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		mTouchSlop = ViewConfiguration.get(service).getScaledTouchSlop();
		int size = service.getResources().getDimensionPixelSize(R.dimen.chat_head_size);
		mHeadView = new CircleImageView(service);
		mHeadView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHeadView.setImageBitmap(service.getAvatarBitmap());
		mHeadView.setOnTouchListener(this);
		mHeadView.setVisibility(View.GONE);
		mParams = new WindowManager.LayoutParams(size, size, overlayType(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// TOP|LEFT makes mParams.x and y pixel offsets from the top-left corner, which getX, getY
		// and the drag arithmetic rely on.
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		mParams.y = size * 2;
		mWindowManager.addView(mHeadView, mParams);
	}

	/** The window type of the app's windows over other apps. */
	@SuppressWarnings("deprecation")
	public static int overlayType() {
		// From Android O on, TYPE_APPLICATION_OVERLAY is the window type allowed over other apps;
		// older releases get TYPE_PHONE.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	public View getView() {
		return mHeadView;
	}

	public int getX() {
		return mParams.x;
	}

	public int getY() {
		return mParams.y;
	}

	public void setAvatar(Bitmap bitmap) {
		mHeadView.setImageBitmap(bitmap);
	}

	public void showChatHead() {
		mHeadView.setVisibility(View.VISIBLE);
	}

	public void hideChatHead(boolean animate) {
		// Only a visible head fades, so hiding an already hidden head shows no animation.
		if (animate && mHeadView.getVisibility() == View.VISIBLE) {
			mHeadView.startAnimation(AnimationUtils.loadAnimation(mService, android.R.anim.fade_out));
		}
		mHeadView.setVisibility(View.GONE);
	}

	public void setIsAnimationRunning(boolean isAnimationRunning) {
		mIsAnimationRunning = isAnimationRunning;
	}

	public void remove() {
		mWindowManager.removeView(mHeadView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Events are still consumed, but position and tap state are left as they are.
		if (mIsAnimationRunning) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsDragging = false;
				// Raw coordinates are used because the view moves with its window; view-relative
				// ones would shift under the finger after every layout update.
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mStartX = mParams.x;
				mStartY = mParams.y;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - mDownX;
				float dy = event.getRawY() - mDownY;
				// Past the slop, mIsDragging stays true for the rest of the gesture, so small
				// later moves still follow the finger. E.g. a MOVE 100 px below DOWN sets y to
				// start + 100.
				if (mIsDragging || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
					mIsDragging = true;
					mParams.x = mStartX + (int) dx;
					mParams.y = mStartY + (int) dy;
					mWindowManager.updateViewLayout(mHeadView, mParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				// An UP without a drag counts as a tap, even if the finger moved less than the
				// slop.
				if (!mIsDragging) {
					mService.openDrawingPopup();
				}
				break;
		}
		return true;
	}
}
