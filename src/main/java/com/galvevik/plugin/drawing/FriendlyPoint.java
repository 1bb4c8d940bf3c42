package com.galvevik.plugin.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A point of a moving stroke: draws the round-capped segment from the previous point to this one,
 * so the stroke is continuous.
 */
public class FriendlyPoint extends Point {
	private static final long serialVersionUID = 1L;

	private final Point previous;

	public FriendlyPoint(float x, float y, int color, Point previous, int width) {
		super(x, y, color, width);
		this.previous = previous;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawLine(previous.x, previous.y, x, y, paint);
	}
}
