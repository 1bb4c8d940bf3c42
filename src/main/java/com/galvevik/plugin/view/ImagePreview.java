/*
 * Shows a bitmap in a full-size photo sorter, with a done button in the bottom-right corner and,
 * for the first few showings, two rotate hint images at the sides. Pressing done renders the
 * sorter's current content into a new bitmap and passes it to the listener set through
 * setImageProcessedListener. The D-pad centre key is forwarded to the sorter, and other keys get
 * the default handling.
 */
package com.galvevik.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.utils.PrefrenceUtils;

import org.metalev.multitouch.photosortr.PhotoSortrView;

public class ImagePreview extends FrameLayout {
	private Bitmap srcBitmap;
	private PhotoSortrView photoSorter;
	private ImageButton mBtnDone;
	private OnImageProcessedListener imageProcessedListener;
	/**
	 * Hints appear while the stored preview count is below this, and each showing raises the
	 * count, so counts 0, 1 and 2 show them and 3 does not.
	 */
	private static final int HELP_OVERLAY_TOTAL_COUNT = 3;

	public ImagePreview(Context context, Bitmap bmp) {
		super(context);
		srcBitmap = bmp;
		photoSorter = new PhotoSortrView(context, srcBitmap);
		mBtnDone = new ImageButton(context);
		mBtnDone.setBackgroundResource(R.drawable.button_bg_drawable);
		mBtnDone.setImageResource(R.drawable.ic_item_selection_normal);
		mBtnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				captureScreen();

			}
		});
		FrameLayout.LayoutParams stickerLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// Added first, so the button and hints added later are drawn above it.
		addView(photoSorter, stickerLayoutParams);

		FrameLayout.LayoutParams btnLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		btnLayoutParams.bottomMargin = 30;
		btnLayoutParams.rightMargin = 10;
		btnLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		addView(mBtnDone, btnLayoutParams);
		if (PrefrenceUtils.getImagePreviewCount(getContext()) < HELP_OVERLAY_TOTAL_COUNT) {
			addHelpOverlayView();
		}
	}

	private void addHelpOverlayView() {
		ImageView leftRotate = new ImageView(getContext());
		ImageView rightRotate = new ImageView(getContext());
		leftRotate.setClickable(false);
		rightRotate.setClickable(false);
		leftRotate.setImageResource(R.drawable.ic_left_rotate);
		rightRotate.setImageResource(R.drawable.ic_right_rotate);
		LayoutParams leftParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		leftParams.leftMargin = 50;
		leftParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		addView(leftRotate, leftParams);
		LayoutParams rightParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		rightParams.rightMargin = 50;
		rightParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		addView(rightRotate, rightParams);
		// The count rises only when the overlay is actually added, not on every preview.
		PrefrenceUtils.addImagePreviewCount(getContext());
	}

	public void setImageProcessedListener(
			OnImageProcessedListener imageProcessedListener) {
		this.imageProcessedListener = imageProcessedListener;
	}

	private void captureScreen() {
		// Setting the background to transparent before drawing gives the bitmap transparent pixels
		// outside the image. The view keeps this background afterwards.
		photoSorter.setBackgroundColor(Color.TRANSPARENT);
		// Uses the view's laid-out size. Bitmap.createBitmap rejects a zero width or height, so
		// this needs the view to have been laid out.
		Bitmap b = Bitmap.createBitmap(photoSorter.getWidth(), photoSorter.getHeight(),
				Config.ARGB_8888);
		Canvas c = new Canvas(b);
		photoSorter.draw(c);
		// With no listener set, the rendered bitmap is simply dropped.
		if (imageProcessedListener != null) {

			imageProcessedListener.onImageProcessed(b);
		}
	}

	public interface OnImageProcessedListener {
		public void onImageProcessed(Bitmap bmp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Only the centre key is consumed, and every other key falls through to FrameLayout's
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// trackball selects currently highlighted item
			photoSorter.trackballClicked();
			handled = true;
			break;
		}

		if (handled) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
