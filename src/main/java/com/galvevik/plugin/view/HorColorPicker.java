package com.galvevik.plugin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drawchat.plugin.main.R;

/**
 * A strip filled with a linear gradient through COLORS; touching it reports a colour built from
 * the two stops under the touch point.
 */
public class HorColorPicker extends View {
	int minHeight  =40;
	private static final int[] COLORS = {0xffff0000, 0xffffff00, 0xff00ff00,
											0xff00ffff, 0xff0000ff, 0xffff00ff,
											0xffff0000, 0xffffffff, 0xff000000};
	int minwidth = 300;
	private Paint mColorWheelPaint;
	private Rect rect;
	private Shader colorShader;
	OnColorChangeListener colorSelectedListener;
	float []positions ;
	int orientation ;
	private static int ORIENTATION_HORIZONTAL = 0;
	private static int ORIENTATION_VERTICAL = 1;
	public static interface OnColorChangeListener {
		public void onColorUpdated(int clr, MotionEvent ev);
	}
	public void setColorSelectedListener (OnColorChangeListener csl) {
		this.colorSelectedListener= csl;
	}
	public HorColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A missing attribute takes the default style's, horizontal.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker, defStyle, R.style.color_picker);
		orientation = a.getInt(R.styleable.ColorPicker_pickerOrientation, -1);
		if (orientation == ORIENTATION_HORIZONTAL) {
			minHeight = 40;
			minwidth = 300;
		} else {
			minHeight = 300;
			minwidth = 40;
		}
		a.recycle();
	}
	public HorColorPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public HorColorPicker(Context context) {
		this(context, null);
	}
	/**
	 * Built lazily from the drawn size, and again when that size changes.
	 */
	private void init(int w, int h) {
		// These positions are never passed to the shader; the gradient spaces COLORS evenly
		// because null is given instead.
		positions = new float[COLORS.length];
		float step = 1.0f/COLORS.length;
		float current = 0;
		for (int i = 0; i < positions.length; i++) {
			positions[i] = current+step;
			current = positions[i];
		}
		if (orientation == ORIENTATION_HORIZONTAL) {
			colorShader = new LinearGradient(0.0f, 0.0f, w, 0.0f, COLORS, null, Shader.TileMode.MIRROR);
		} else if (orientation == ORIENTATION_VERTICAL) {
			colorShader = new LinearGradient(0.0f, 0.0f, 0.0f, h, COLORS, null, Shader.TileMode.MIRROR);
		}
		mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorWheelPaint.setShader(colorShader);
		mColorWheelPaint.setStyle(Paint.Style.FILL);
		rect = new Rect(0, 0, w, h);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(
				resolveSize(minwidth, widthMeasureSpec),
				resolveSize(minHeight, heightMeasureSpec));
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Runs on the first draw, and on a draw after a resize, with the size at that moment.
		if (mColorWheelPaint == null || colorShader == null || rect.width() != w || rect.height() != h) {
			init(w,h);
		}
		canvas.drawRect(rect, mColorWheelPaint);	
	}
	/**
	 * Each channel is either copied when both stops agree, or set from focus alone as 0..255; the
	 * actual channel values of the two stops are not blended.
	 */
	private int calcColorComponent(int color, int color2, float focus) {
		int r1 = Color.red(color);
		int r2 = Color.red(color2);
		int g1 = Color.green(color);
		int g2 = Color.green(color2);	
		int b1 = Color.blue(color);
		int b2 = Color.blue(color2);
		int nr;
		int ng;
		int nb;
		if (r1 == r2) {
			nr = r1;
		} else if (r2 > r1) {
			// With focus 25, this gives (100-25)*255/100 = 191.
			nr = (int)((100.0f-focus)*255/100.0f);
		} else {
			nr = (int)(focus*255/100.0f);
		}
		if (g1 == g2) {
			ng = g1;
		} else if (g2 > g1) {
			ng = (int)((100.0f-focus)*255/100.0f);
		} else {
			ng = (int)(focus*255/100.0f);
		}
		if (b1 == b2) {
			nb = b1;
		} else if (b2 > b1 ) {
			nb = (int)((100.0f-focus)*255/100.0f);
		} else {
			nb = (int)(focus*255/100.0f);
		}
		return Color.argb(255, nr, ng, nb);
	}
	private boolean computeColor(MotionEvent ev) {
		int position;
		int width;
		boolean hasChanged = true;
		if (orientation == ORIENTATION_HORIZONTAL ) {
			position = (int)ev.getX();
		} else {
			position = (int)ev.getY();
		}
		if (orientation == ORIENTATION_HORIZONTAL ) {
			width = getWidth();
		} else {
			width = getHeight();
		}
		// Maps the touch to a stop index over the gradient's 8 segments between its 9 colours: on
		// a 400 px strip, x = 150 gives value 3.0.
		float value = ((float)position / width)*100.0f*(COLORS.length - 1)/100.0f;
		// With value 3.0 this is 4; a touch at or past the far edge gives 9 or more, and a negative
		// coordinate below -width/8 gives less than 1, both rejected below.
		int nextIndex = ( int)(1+value);
		int nextColorCode=0,prevColorCode=0;
		// nextIndex - 1 and nextIndex are used as indexes below, so nextIndex must lie in
		// 1..COLORS.length - 1
		if (nextIndex >= COLORS.length || nextIndex < 1) {
			hasChanged = false;
		} else {
			// Every segment, the last one too, lies between two stops.
			nextColorCode = COLORS[nextIndex];
			prevColorCode  = COLORS[nextIndex-1];
			// Distance from the next boundary scaled to percent; value 3.5 and nextIndex 4 give 50.
			float focus = Math.abs(( value - nextIndex )*100);
			int newColorCode = calcColorComponent(prevColorCode, nextColorCode, focus);	
			if (colorSelectedListener != null) {
				colorSelectedListener.onColorUpdated(newColorCode, ev);
			}
		}
		return hasChanged;
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean hasChanged;
		// Every listed action recomputes the colour, so the listener hears down, every move, up
		// and cancel alike.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hasChanged = computeColor(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				hasChanged = computeColor(ev);
				break;
			case MotionEvent.ACTION_UP:
				hasChanged = computeColor(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				hasChanged = computeColor(ev);
				break;
			case MotionEvent.ACTION_OUTSIDE:
				hasChanged = computeColor(ev);
				break;
			default :
				// Other actions are consumed without reporting a colour.
				hasChanged = true;
				break;	
		}
		return hasChanged ;
	}
}
