/*
 * A SurfaceView that records each drawing action (stroke, flood fill, bitmap, text) as a
 * PaintObject on a stack and also draws it at once into an off-screen bitmap, which onDraw copies
 * to the screen. The bitmap is made at the first global layout, with a white PaintRect at stack
 * index 0. Touches build strokes or flood fills depending on the chosen tool. Undo and clear
 * remove entries and set isFullDraw, so the next onDraw replays what is left. The stack and tool
 * settings live in a DrawingState held by the ServiceFloating context: they are saved on detach,
 * configuration change and instance save, and read back in init.
 */
package com.galvevik.plugin.drawing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galvevik.plugin.ServiceFloating;
import com.galvevik.plugin.model.DrawingState;
import com.galvevik.plugin.utils.UtilFunctions;

import java.util.Stack;

/**
 * View class to add drawing operation on Canvas. Offers several drawing objects. 
 *
 */
public class DrawView extends SurfaceView implements View.OnTouchListener {
	
	/**
	 * Stroke widths handed to new points through wid_mode when the pencil or eraser is chosen.
	 */
	private static final int PENCIL_WIDTH = 7;
	private static final int ERASOR_WIDTH = 30;

	private PaintCircles paintCircles;
	/**
	 * Entries in draw order, so a replay from index 0 upward rebuilds the picture.
	 */
	private Stack<PaintObject> drawingStack = new Stack<PaintObject>();
	private Paint paint;
	private Rect mDrawingRect;
	/** Canvas drawing into the drawing bitmap. */
	private Canvas mCanvas;
	private Bitmap mDrawingBitmap;
	private DrawingObject mDrawingObject = DrawingObject.PENCIL;
	/** Color selected from colorpicker. */
	private int selectedColor;
	/**
	 * col_mode and wid_mode are the colour and width given to new points; selectedColor keeps the
	 * picker colour so that leaving the eraser's white restores it.
	 */
	private int col_mode, wid_mode;
	/** Redraw all the elements. */
	private boolean isFullDraw;
	/** Undo button view. to enable/disable */
	private View undoButton;
	
	private static final String TAG = "DrawView";
	/** Available drawing tools. */
	public enum DrawingObject {
		ERASOR, PAINT_BUCKET,
		PENCIL
	}
	
	private  ViewTreeObserver.OnGlobalLayoutListener createBitmapOnLayout() {
		return new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				/** Change in surface viewTreeObserver only done once. Do not need to capture every changes. **/ 
				if(mDrawingBitmap==null){			
					int w = getWidth();
					int h = getHeight();
					mDrawingRect = new Rect(0,0,w,h);
					// Width and height must be positive here, as Bitmap.createBitmap rejects zero
					// sizes; RGB_565 keeps no alpha.
					mDrawingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					// Creates Canvas for drawing into bitmap
					mCanvas = new Canvas(mDrawingBitmap);

					/** Fill white bitmap in point number 0 of drawing stack. */
					PaintRect rect = new PaintRect(DrawView.this.getWidth(), DrawView.this.getHeight());
					// Drawing the rect at once makes the new bitmap white before any replay.
					rect.draw(mCanvas, paint);
					// The white background always sits at index 0, which is why undo and clear
					// keep at least one entry. A restored stack's background is replaced, at this size.
					if (drawingStack.isEmpty())
						drawingStack.add(0, rect);
					else
						drawingStack.set(0, rect);
					// A new bitmap holds none of the stack yet.
					isFullDraw = true;
				}
				
			}
		};
	}

	public DrawView(Context context) {
		super(context);
		init();
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * restoreInstanceState casts the context to ServiceFloating, so this view must be created with
	 * that context.
	 */
	private void init() {
		// Use defaults when there is no saved drawing state.
		if(!restoreInstanceState()){			
			col_mode = Color.BLACK;
			selectedColor = col_mode;
			wid_mode = PENCIL_WIDTH;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		// get painter
		this.paint = new Paint();
		paint.setAntiAlias(true);
		setDrawingCacheEnabled(false);		
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		// mDrawingBitmap and mCanvas stay null until this listener first runs after layout.
		getViewTreeObserver().addOnGlobalLayoutListener(createBitmapOnLayout());
	}

	public Rect getDrawRectSize(){
		return mDrawingRect;
	}

	/**
	 * Invalidates a 200 by 200 square centred on the point; for example (150, 40) gives Rect(50,
	 * -60, 250, 140).
	 */
	public void forceRedraw(Point point) {
		invalidate(new Rect((int)point.x-100, (int)point.y-100,(int) point.x+100,(int) point.y+100));
	}

	public void changeWidth(int wid_in) {
		wid_mode = wid_in;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// On a full draw every entry is replayed into mCanvas in order, with each flood fill first
		// pointed at the current bitmap so it fills from what is drawn so far. Otherwise the
		// bitmap already holds every incremental draw and is just copied.
		if(isFullDraw){
			int size = drawingStack.size();
			for(int i=0;i<size;i++){
				PaintObject object = drawingStack.get(i);
				if(object instanceof PaintFlood) {
					((PaintFlood) object).setSrc(mDrawingBitmap);
				}
				object.draw(mCanvas, paint);
				canvas.drawBitmap(mDrawingBitmap, 0, 0, paint);
			}
		}
		else
			canvas.drawBitmap(mDrawingBitmap, 0, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isMove = false;
		// Moves are ignored while the bucket is chosen or before a stroke has a first point.
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// Continue the current stroke from its last point.
			if ((paintCircles != null)&&(paintCircles.getPoints().size()>0)
					&&(mDrawingObject!=DrawingObject.PAINT_BUCKET)) {
				// The new point is given the stroke's previous point along with the current colour
				// and width.
				final Point point = new FriendlyPoint(event.getX(), event.getY(),col_mode,
						paintCircles.getPoints().get(paintCircles.getPoints().size()-1), wid_mode);
				point.draw(mCanvas, paint);
				paintCircles.add(point);
				forceRedraw(point);
			}
		}else if(event.getAction()==MotionEvent.ACTION_DOWN){
			// Start a new stroke
			if(undoButton!=null)
				undoButton.setEnabled(true);
			// A press with pencil or eraser starts a new stroke, pushed on the stack right away so
			// that later moves extend the same entry.
			if(mDrawingObject!=DrawingObject.PAINT_BUCKET){								
				paintCircles = new PaintCircles();
				final Point point = new Point(event.getX(), event.getY(),col_mode, wid_mode);
				point.draw(mCanvas, paint);
				paintCircles.add(point);
				drawingStack.add(paintCircles);
				forceRedraw(point);
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			// Bucket painting . On press release only option
			if((mDrawingObject==DrawingObject.PAINT_BUCKET)&&(!isMove))
				if(((int) event.getX())>=0&&((int) event.getY())>=0
						&&((int) event.getX())<mDrawingBitmap.getWidth()&&((int) event.getY())<mDrawingBitmap.getHeight()){
					int color = mDrawingBitmap.getPixel((int)event.getX(), (int)event.getY());
					PaintFlood floodBitmap = new PaintFlood(mDrawingBitmap, (int)event.getX(), 
							(int)event.getY(),color,selectedColor);
					floodBitmap.draw(mCanvas, paint);					
					drawingStack.add(floodBitmap);
					invalidate();
				}
		}
		// Any touch ends replay mode, since each change above was already drawn into the bitmap.
		isFullDraw = false;
		return true;
	}
	/** Select color from the colorpicker. */
	public void setDrawingColor(int colorCode) {
		// While the eraser or bucket is chosen, only selectedColor changes; the bucket reads it at
		// fill time.
		selectedColor = colorCode;
		if(mDrawingObject==DrawingObject.PENCIL)
			col_mode = selectedColor;
	}
	/** Change drawing object. */
	public void setDrawingObject(DrawingObject obj){
		// Choosing the bucket keeps the previous width.
		mDrawingObject = obj;
		col_mode = selectedColor;
		if(mDrawingObject==DrawingObject.PENCIL){
			wid_mode = PENCIL_WIDTH;
		}else if(mDrawingObject==DrawingObject.ERASOR){
			col_mode = Color.WHITE;
			wid_mode = ERASOR_WIDTH;
		}
	}

	/** Bitmap picture adding on drawing view. */
	public void addBitmap(Bitmap bitmap, int left, int top) {
		// Drawn at left and top at once, and kept on the stack so replays include it.
		PaintBitmap image = new PaintBitmap(bitmap, left, top);
		image.draw(mCanvas, paint);
		drawingStack.add(image);
		invalidate();
	}

	public void addSignature(String text, String signatureTextFont, int colorSign, int left, int top, int fontSize) {
		// fontSize is in sp and is turned into pixels; signatureTextFont is the asset path
		// PaintText loads its typeface from.
		int size = UtilFunctions.getPixels(TypedValue.COMPLEX_UNIT_SP, fontSize);
		Log.v(TAG, "Signature font size " + size);
		PaintText object = new PaintText(text, size, colorSign, left, top, signatureTextFont);
		object.draw(mCanvas, paint);
		drawingStack.add(object);
		invalidate();
	}

	public void clearAllStack() {
		// Removes entries from the top down to index 1, keeping the white background, and recycles
		// each PaintBitmap as it goes.
		for(int i =drawingStack.size()-1;i>0;i--){
			if (drawingStack.size() > 1) {
				PaintObject object = drawingStack.remove(i);
				if (object instanceof PaintBitmap) {
					((PaintBitmap) object).recycle();
				}
			}
		}		
		// Emptying the current stroke's points makes later moves ignored until a new press.
		if(paintCircles!=null)
			paintCircles.getPoints().clear();	
		isFullDraw = true;
		invalidate();
	}

	/**
	 * Undo only circle / image / text objects.
	 **/
	public boolean undoDrawingOperation() {
		// The background at index 0 is never popped; the result is true only when an entry was
		// removed, and the undo button stays enabled only while more than the background remains.
		if (drawingStack.size() > 1) {
			isFullDraw = true;
			// Only the stroke being undone is emptied; an earlier one stays on the stack.
			if (paintCircles != null && drawingStack.peek() == paintCircles) {
				paintCircles.getPoints().clear();
			}
			drawingStack.pop();
			invalidate();
			if(undoButton!=null)
				undoButton.setEnabled(drawingStack.size() > 1);
			return true;
		}else if(undoButton!=null)
			undoButton.setEnabled(drawingStack.size() > 1);
		return false;
	}	
	public boolean isDrawSomething() {
		// True once anything beyond the background is on the stack.
		return drawingStack.size() > 1;
	}

	public void setUndoButton(View view) {
		undoButton = view;
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();		
		// Null before the first layout; cleared so that a reattach makes a new one.
		if (mDrawingBitmap != null) {
			mDrawingBitmap.recycle();
			mDrawingBitmap = null;
		}
		saveState();		
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		saveState();
	}
	/**
	 * The state holds this same Stack object, so later drawing changes show in it too. Only a
	 * newly created state is passed to saveDrawingState; an existing one is updated in place.
	 */
	private void saveState(){
		ServiceFloating galveVikService = (ServiceFloating)getContext();
		if(galveVikService != null){
			boolean needToSave = false;
			DrawingState drawingState = galveVikService.getDrawingState();
			if(drawingState == null){
				drawingState = new DrawingState();
				needToSave = true;
			}
			drawingState.drawingStack = drawingStack; 
			drawingState.col_mode = col_mode;
			drawingState.wid_mode = wid_mode;
			drawingState.selectedColor = selectedColor;
			drawingState.isFullDraw = isFullDraw;
			drawingState.mDrawingObject = mDrawingObject;
			if(needToSave)
				galveVikService.saveDrawingState(drawingState);				
		}
	}
	@Override
	protected Parcelable onSaveInstanceState() {		
		saveState();
		return super.onSaveInstanceState();
	}
	
	private boolean restoreInstanceState() {
		boolean isRestored = false;
		ServiceFloating galveVikService = (ServiceFloating)getContext();
		DrawingState drawingState = galveVikService.getDrawingState();
		if(drawingState!=null){			
			// The restored stack is replayed on the first onDraw; its background entry is replaced
			// by the layout listener at the new size.
			drawingStack = drawingState.drawingStack;
			col_mode = drawingState.col_mode;
			wid_mode = drawingState.wid_mode;
			selectedColor = drawingState.selectedColor;
			isFullDraw = true;
			mDrawingObject = drawingState.mDrawingObject;
			// A fresh empty stroke makes moves before the next press do nothing.
			paintCircles = new PaintCircles();
			isRestored = true;
		}		
		return isRestored;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}
}
