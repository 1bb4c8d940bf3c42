/*
 * Small working replacement for the multitouch photo view that no registry here serves, written
 * from this app's calls (ImagePreview): one bitmap, fitted and centred, that one finger moves and
 * two fingers scale and rotate.
 */
package org.metalev.multitouch.photosortr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class PhotoSortrView extends View {

	private final Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** The last midpoint, distance and angle of the fingers; a change of fingers starts anew. */
	private float mLastX;
	private float mLastY;
	private float mLastDistance;
	private float mLastAngle;
	private boolean mRestart = true;

	public PhotoSortrView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	/** Puts the picture back to where it started. */
	public void trackballClicked() {
		fit(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit(w, h);
	}

	private void fit(int width, int height) {
		mMatrix.reset();
		if (mBitmap == null || width == 0 || height == 0) {
			return;
		}
		float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((width - mBitmap.getWidth() * scale) / 2, (height - mBitmap.getHeight() * scale) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				mRestart = true;
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getX(0);
				float y = event.getY(0);
				float distance = 0;
				float angle = 0;
				if (event.getPointerCount() > 1) {
					float dx = event.getX(1) - x;
					float dy = event.getY(1) - y;
					x += dx / 2;
					y += dy / 2;
					distance = (float) Math.hypot(dx, dy);
					angle = (float) Math.toDegrees(Math.atan2(dy, dx));
				}
				if (!mRestart) {
					mMatrix.postTranslate(x - mLastX, y - mLastY);
					if (distance > 0 && mLastDistance > 0) {
						mMatrix.postScale(distance / mLastDistance, distance / mLastDistance, x, y);
						mMatrix.postRotate(angle - mLastAngle, x, y);
					}
					invalidate();
				}
				mLastX = x;
				mLastY = y;
				mLastDistance = distance;
				mLastAngle = angle;
				mRestart = false;
				break;
		}
		return true;
	}
}
