/*
 * Holds one stroke's points, draws each in turn, and parcels them as a count followed by each
 * point's fields.
 */
package com.galvevik.plugin.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke: its points, drawn in order.
 */
public class PaintCircles extends PaintObject {
	private static final long serialVersionUID = 1L;

	private final List<Point> points = new ArrayList<Point>();

	public void add(Point point) {
		points.add(point);
	}

	/**
	 * Returns the live list: a caller's changes show up in the next draw and the next parcel.
	 */
	public List<Point> getPoints() {
		return points;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		for (Point point : points) {
			point.draw(canvas, paint);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count is written first so a reader knows how many points follow.
		dest.writeInt(points.size());
		for (Point point : points) {
			point.writeToParcel(dest, flags);
		}
	}
}
