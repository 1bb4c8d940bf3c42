package com.galvevik.plugin.model;

import android.graphics.Bitmap;

import com.galvevik.plugin.drawing.DrawView;
import com.galvevik.plugin.drawing.PaintObject;

import java.util.Stack;

/**
 * What the drawing popup keeps in the service between a close and the next open: the drawing
 * stack and tool of DrawView, the open panels and picked media of DrawingLayout.
 */
public class DrawingState {

	public Stack<PaintObject> drawingStack;
	public int col_mode;
	public int wid_mode;
	public int selectedColor;
	public boolean isFullDraw;
	public DrawView.DrawingObject mDrawingObject;

	public boolean mIsGalleryVisible;
	public boolean mIsCameraVisible;
	public boolean mIsImagePrevVisible;
	public boolean mIsSignatureVisible;
	public Bitmap mediaPickedBitmap;
	/** The id of the selected tool's button; -1 means no tool was recorded. */
	public int selectedObject = -1;
}
