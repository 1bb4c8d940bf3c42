/*
 * Draws a filled inner dot and a stroked outer ring in one color, both centered in the view.
 * setMovement maps a 0–100 progress value through a decelerating curve onto the dot's radius, so
 * the dot grows toward the ring. onMeasure asks for just enough room for the ring and its stroke.
 */
package com.galvevik.plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ColorPointerView extends View {

	int outerRadius = 30;
	/**
	 * Starts at the 3 px floor. The static value is already set when this instance initializer
	 * runs.
	 */
	int innerRadius = MIN_RADIUS;
	int strokeWidth = 6;
	private static int MIN_RADIUS = 3;
	int color;
	RectF rect;


	DecelerateInterpolator decelerateInterpolator = null;


	private Paint innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint outerCirclePaint;

	public ColorPointerView(Context context) {
		this(context, null);
	}

	public ColorPointerView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ColorPointerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		innerCirclePaint.setColor(Color.BLACK);
		innerCirclePaint.setStyle(Style.FILL);
		outerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerCirclePaint.setColor(Color.BLACK);
		outerCirclePaint.setStyle(Style.STROKE);
		outerCirclePaint.setStrokeWidth(strokeWidth);
		decelerateInterpolator = new DecelerateInterpolator(1);

	}

	public void setColor(int color){
		this.color = color;
		innerCirclePaint.setColor(color);
		outerCirclePaint.setColor(color);
	}

	public void setOuterRadius(int outerRadius) {
		this.outerRadius = outerRadius;
	}

	public void setInnerRadius(int innerRadius) {
		// Clamps to the current outer radius. Setting the outer radius later does not re-clamp the
		// inner one.
		this.innerRadius = innerRadius > outerRadius ? outerRadius : innerRadius;
	}

	
	public int getPointerWidth() {
		return innerRadius;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Desired side is the ring diameter plus the stroke width: 30 * 2 + 6 = 66 px by default.
		// resolveSize then lets an exact or smaller parent spec override this.
		setMeasuredDimension(resolveSize(outerRadius * 2 + strokeWidth, widthMeasureSpec), resolveSize(outerRadius * 2 + strokeWidth, heightMeasureSpec));

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, innerCirclePaint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, outerCirclePaint);
	}

	/**
	 * Takes a percentage. DecelerateInterpolator(1) computes 1 - (1 - x)^2. For movement 50, that
	 * is 0.5 → 0.75 → (int) 75 → 30 * 75 / 100 = 22, so innerRadius becomes 22. For movement 0 the
	 * result is 0, which is raised to 3. The integer steps truncate, so the radius moves in whole
	 * pixels.
	 */
	public void setMovement(int movement) {
		float val = (float)movement/100;
		float interpolate = decelerateInterpolator.getInterpolation(val);
		int calc = outerRadius * (int) (interpolate * 100) / 100;
		innerRadius = Math.max(MIN_RADIUS, calc);
	}

}
