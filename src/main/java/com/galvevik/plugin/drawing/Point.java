/*
 * Draws a filled circle in the point's colour. It sets only the paint's colour and style, and
 * parcels x, y, colour and width in that order.
 */
package com.galvevik.plugin.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;

/**
 * A dot of the stroke's colour and width: where a stroke starts.
 */
public class Point extends PaintObject {
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;
	protected int color;
	protected int width;

	public Point(float x, float y, int color, int width) {
		this.x = x;
		this.y = y;
		this.color = color;
		this.width = width;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		// The radius is half the width, so a dot is as wide as its stroke: width 9 gives radius
		// 4.5.
		canvas.drawCircle(x, y, width / 2f, paint);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeInt(color);
		dest.writeInt(width);
	}
}
