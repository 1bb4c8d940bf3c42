/*
 * A white rectangle from the origin to the given size, which DrawView keeps as the background at
 * stack index 0.
 */
package com.galvevik.plugin.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;

public class PaintRect extends PaintObject {
	private static final long serialVersionUID = 1L;
	
	private Paint paint;
	private Rect rect;

	public PaintRect(int width, int height) {
		this.rect = new Rect(0, 0, width, height);
        this.paint = new Paint();
	}	
	
	/**
	 * Always paints white with its own Paint and ignores the one passed in.
	 */
	@Override
	public void draw(Canvas canvas, Paint p) {
		this.paint.setColor(Color.WHITE);
		canvas.drawRect(rect, this.paint);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// do nothing
		
	}

}
