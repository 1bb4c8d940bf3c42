/*
 * Keeps the frame in picture pixels and a matrix from picture to view. Drawing maps the frame
 * through the matrix, and touch steps are divided by mScale to get back to picture pixels. Nothing
 * draws or responds to touch until setImage has run.
 */
package com.galvevik.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted and centred, with a crop frame of a fixed aspect ratio over it. A finger
 * inside the frame moves it; a finger near a corner resizes it, keeping the ratio. The frame never
 * leaves the picture.
 */
public class CropImageView extends View {

	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mShadePaint = new Paint();
	private Bitmap mBitmap;
	private int mAspectX = 1;
	private int mAspectY = 1;
	/** The frame in the picture's pixels. */
	private final RectF mCrop = new RectF();
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1;
	private boolean mResizing;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		mShadePaint.setColor(0x99000000);
	}

	/** The picture and the frame's ratio; the frame starts as large as fits, centred. */
	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		mBitmap = bitmap;
		mAspectX = aspectX > 0 ? aspectX : 1;
		mAspectY = aspectY > 0 ? aspectY : 1;
		// Widest frame of the ratio that fits: a 1000x600 picture at 4:3 gives min(1000, 800), so
		// 800x600, offset by (100, 0) to centre it.
		float width = Math.min(bitmap.getWidth(), bitmap.getHeight() * (float) mAspectX / mAspectY);
		float height = width * mAspectY / mAspectX;
		mCrop.set(0, 0, width, height);
		mCrop.offset((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2);
		updateMatrix();
		invalidate();
	}

	/** The frame in the picture's pixels. */
	public Rect getCropRect() {
		Rect rect = new Rect();
		mCrop.round(rect);
		// Rounding can push an edge past the picture; the intersect keeps the rect inside the
		// bitmap.
		rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		return rect;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private void updateMatrix() {
		// The view has no size before layout and no picture before setImage. Whichever of the two
		// comes last builds the matrix.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Fit scale, with the picture centred: a 1000x600 picture in a 500x500 view gets 0.5, is
		// drawn 500x300, and is moved down 100.
		mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mScale) / 2,
				(getHeight() - mBitmap.getHeight() * mScale) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, mMatrix, null);
		RectF frame = new RectF();
		mMatrix.mapRect(frame, mCrop);
		// Four bands shade everything outside the frame without overlapping: full width above and
		// below, and left and right only between top and bottom.
		canvas.drawRect(0, 0, getWidth(), frame.top, mShadePaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShadePaint);
		canvas.drawRect(frame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				RectF frame = new RectF();
				mMatrix.mapRect(frame, mCrop);
				// Only a touch within 24dp of the bottom-right corner resizes; any other touch
				// moves the frame.
				float grip = 24 * getResources().getDisplayMetrics().density;
				mResizing = Math.hypot(event.getX() - frame.right, event.getY() - frame.bottom) < grip;
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// View pixels become picture pixels, the units of mCrop. The last point is updated
				// on each move, so each step is counted once.
				float dx = (event.getX() - mLastX) / mScale;
				float dy = (event.getY() - mLastY) / mScale;
				mLastX = event.getX();
				mLastY = event.getY();
				if (mResizing) {
					resize(dx);
				} else {
					move(dx, dy);
				}
				invalidate();
				break;
		}
		return true;
	}

	private void move(float dx, float dy) {
		// Each step is clamped at the picture's edges: with left at 10, a step of -30 becomes -10.
		dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
		dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
		mCrop.offset(dx, dy);
	}

	/** Moves the bottom-right corner by dx across, keeping the ratio, within the picture. */
	private void resize(float dx) {
		// The frame is at least 16 picture pixels wide and at least 48 view pixels wide.
		float minWidth = Math.max(16, 48 / mScale);
		float width = Math.max(minWidth, mCrop.width() + dx);
		width = Math.min(width, mBitmap.getWidth() - mCrop.left);
		// The width also stops where the height would pass the bottom: top 400 in a 600-high
		// picture at 4:3 allows at most 266.7.
		width = Math.min(width, (mBitmap.getHeight() - mCrop.top) * mAspectX / mAspectY);
		mCrop.right = mCrop.left + width;
		mCrop.bottom = mCrop.top + width * mAspectY / mAspectX;
	}
}
