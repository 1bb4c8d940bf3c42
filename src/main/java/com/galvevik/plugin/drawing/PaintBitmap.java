package com.galvevik.plugin.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;

/**
 * An image placed on the drawing with its top-left corner at (left, top).
 */
public class PaintBitmap extends PaintObject {
	private static final long serialVersionUID = 1L;

	private transient Bitmap bitmap;
	private final int left;
	private final int top;

	public PaintBitmap(Bitmap bitmap, int left, int top) {
		this.bitmap = bitmap;
		this.left = left;
		this.top = top;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, left, top, null);
		}
	}

	/** Frees the image once it is off the drawing. */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(bitmap, flags);
		dest.writeInt(left);
		dest.writeInt(top);
	}
}
