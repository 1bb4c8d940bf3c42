/*
 * Base type for each drawing stack entry; each subclass draws itself onto a given Canvas.
 */
package com.galvevik.plugin.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class PaintObject implements Parcelable, Serializable {
	
	private static final long serialVersionUID = 1L;

	public abstract void draw(Canvas canvas, Paint paint);
	
}
