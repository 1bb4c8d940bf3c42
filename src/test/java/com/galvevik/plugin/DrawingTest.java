/*
 * Robolectric tests of the drawing popup's pencil, eraser, paint bucket, undo, clear, gallery,
 * camera and text tools. Helpers render a view to read one pixel and play strokes and taps as
 * touch events. Others search the view tree for a type, open a panel through the overflow menu,
 * and detach and reattach a view. MediaProvider answers media-store queries from a static row list
 * that the gallery test fills.
 */
package com.galvevik.plugin;

import static com.galvevik.plugin.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.view.CameraView;
import com.galvevik.plugin.view.DrawingLayout;
import com.galvevik.plugin.view.GalleryView;
import com.galvevik.plugin.view.ImagePreview;
import com.galvevik.plugin.view.SignatureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	@After
	public void turnServiceOff() {
		disconnectService();
	}


	static int pixel(View drawView, int x, int y) {
		// Renders the whole view into a fresh ARGB bitmap, so the check sees what draw produces.
		Bitmap picture = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
		drawView.draw(new Canvas(picture));
		// OR-ing in 0xff000000 forces full alpha for comparison with opaque Color constants; e.g.
		// 0x00ff0000 becomes Color.RED.
		return picture.getPixel(x, y) | 0xff000000;
	}

	/**
	 * One DOWN, one MOVE and one UP, so each stroke is a single straight segment.
	 */
	static void stroke(View drawView, float x1, float y1, float x2, float y2) {
		touch(drawView, MotionEvent.ACTION_DOWN, x1, y1);
		touch(drawView, MotionEvent.ACTION_MOVE, x2, y2);
		touch(drawView, MotionEvent.ACTION_UP, x2, y2);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void openPanel(DrawingLayout layout, int button) {
		layout.findViewById(R.id.btn_overflow).performClick();
		layout.findViewById(button).performClick();
		// Lets the work posted by the two clicks finish.
		idle();
	}

	/**
	 * Removing and re-adding at the same index runs the view's detach and attach handlers while
	 * keeping its place.
	 */
	static void reattach(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		int index = parent.indexOfChild(view);
		parent.removeView(view);
		parent.addView(view, index);
		idle();
	}

	@Test
	public void pencilStrokeShowsAndSurvivesReopen() {
		ServiceFloating service = connectService(CHAT_APP);
		DrawingLayout layout = openPopup(service);
		View drawView = layout.findViewById(R.id.drawView);
		// The page starts white, and the stroke along y = 30 from x 20 to 60 turns (40,30) black.
		assertEquals(Color.WHITE, pixel(drawView, 40, 30));
		stroke(drawView, 20, 30, 60, 30);
		assertEquals(Color.BLACK, pixel(drawView, 40, 30));
		reattach(drawView);
		assertEquals("the drawing is back after a reattach", Color.BLACK, pixel(drawView, 40, 30));

		// Closing to the head and reopening must give back the same drawing.
		layout.findViewById(R.id.btn_chat_head).performClick();
		drawView = openPopup(service).findViewById(R.id.drawView);
		assertEquals(Color.BLACK, pixel(drawView, 40, 30));
	}

	@Test
	public void eraserBucketUndoAndClearKeepTheWhitePage() {
		DrawingLayout layout = openPopup(connectService(CHAT_APP));
		View drawView = layout.findViewById(R.id.drawView);
		// a closed black square, then the bucket fills its inside only
		stroke(drawView, 20, 20, 80, 20);
		stroke(drawView, 80, 20, 80, 80);
		stroke(drawView, 80, 80, 20, 80);
		stroke(drawView, 20, 80, 20, 20);
		// An UP event ends the colour pick, making red the current colour.
		layout.onColorUpdated(Color.RED, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		layout.findViewById(R.id.btn_paint_bucket).performClick();
		// The bucket acts on an UP. (50,50), inside the square, turns red, while (120,120) outside
		// the outline stays white.
		touch(drawView, MotionEvent.ACTION_UP, 50, 50);
		assertEquals(Color.RED, pixel(drawView, 50, 50));
		assertEquals(Color.WHITE, pixel(drawView, 120, 120));
		layout.findViewById(R.id.btn_undo).performClick();
		assertEquals(Color.WHITE, pixel(drawView, 50, 50));
		// (20,50) lies on the square's left edge.
		assertEquals("undoing the fill keeps the stroke before it", Color.BLACK, pixel(drawView, 20, 50));
		// The bucket is still selected, so this fills the square again before the eraser is
		// chosen.
		touch(drawView, MotionEvent.ACTION_UP, 50, 50);

		layout.findViewById(R.id.btn_eraser).performClick();
		stroke(drawView, 10, 20, 90, 20);
		assertEquals(Color.WHITE, pixel(drawView, 50, 20));
		layout.findViewById(R.id.btn_undo).performClick();
		assertEquals(Color.BLACK, pixel(drawView, 50, 20));
		assertEquals(Color.RED, pixel(drawView, 50, 50));

		// After the eraser's undo, five actions remain: four strokes and the refill. Ten undos
		// therefore empty the history and disable the button.
		for (int i = 0; i < 10; i++) {
			layout.findViewById(R.id.btn_undo).performClick();
		}
		assertEquals(Color.WHITE, pixel(drawView, 50, 20));
		assertFalse(layout.findViewById(R.id.btn_undo).isEnabled());
	}

	private static void tapAt(View view, long downTime) {
		// Explicit event times let two taps be spaced exactly.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void clearButtonHintsOnSingleTapAndClearsOnDoubleTap() {
		DrawingLayout layout = openPopup(connectService(CHAT_APP));
		View drawView = layout.findViewById(R.id.drawView);
		stroke(drawView, 20, 30, 60, 30);
		View clear = layout.findViewById(R.id.btn_clear_all);
		long now = SystemClock.uptimeMillis();
		tapAt(clear, now);
		// Waiting past the double-tap timeout confirms a single tap, which shows only the hint
		// toast and keeps the drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
		TextView toast = (TextView) layout.findViewById(R.id.toast);
		assertEquals(View.VISIBLE, toast.getVisibility());
		assertEquals(app().getString(R.string.toast_delete_single_tap), toast.getText().toString());
		assertEquals(Color.BLACK, pixel(drawView, 40, 30));

		now = SystemClock.uptimeMillis();
		tapAt(clear, now);
		// A second tap 150 ms later counts as a double tap, which clears the page.
		tapAt(clear, now + 150);
		idle();
		assertEquals(Color.WHITE, pixel(drawView, 40, 30));
	}

	/** The device's images, as the media store lists them; its scanner hands back a file's own Uri. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the test can fill it before the provider is created. Each row follows the
		 * projection order the gallery queries with, and the list must be cleared between tests.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Hands back a file Uri built from the path in arg, under Intent.EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Every query returns every row, whatever its selection or order.
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static File image(String name, int color) throws IOException {
		// A 40 by 40 PNG of one colour in the cache directory.
		File file = new File(app().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void addImage(String bucket, String name) throws IOException {
		// DATA, DATE_TAKEN, DISPLAY_NAME, DATE_ADDED, BUCKET_DISPLAY_NAME, BUCKET_ID, _ID
		MediaProvider.rows.add(new Object[] {image(name, Color.BLUE).getAbsolutePath(), 0, name, 0, bucket,
				bucket.hashCode(), MediaProvider.rows.size()});
	}

	private static void waitFor(DrawingLayout layout, Class<? extends View> type) throws InterruptedException {
		// Up to 100 rounds of a 20 ms real sleep plus 50 ms of looper time. On timeout it returns
		// quietly, so the next assertion catches a view that never came.
		for (int i = 0; i < 100 && find(layout, type) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void galleryImageIsPickedPreviewedAndAdded() throws Exception {
		MediaProvider.rows.clear();
		addImage("Camera", "a.png");
		addImage("Downloads", "b.png");
		addImage("Camera", "c.png");
		// Registers the provider under the media store's authority so the gallery's queries reach
		// it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		DrawingLayout layout = openPopup(connectService(CHAT_APP));
		openPanel(layout, R.id.btn_gallery);
		RecyclerView grid = find(find(layout, GalleryView.class), RecyclerView.class);
		// The grid fills off the main thread, so the test polls until it has items.
		for (int i = 0; i < 100 && grid.getAdapter().getItemCount() == 0; i++) {
			Thread.sleep(20);
			idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Camera header, its two images, Downloads header, its image
		assertEquals(5, grid.getAdapter().getItemCount());
		// From here on AsyncTasks run inline, so the reload on reattach finishes before the next
		// assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		reattach(find(layout, GalleryView.class));
		// The reattach reloads the list; 5 items, not 10, shows the old list is replaced rather
		// than appended to.
		assertEquals("a reattach lists each image once", 5, grid.getAdapter().getItemCount());
		assertEquals("Camera", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView).getText().toString());
		assertEquals("Downloads", ((TextView) grid.findViewHolderForAdapterPosition(3).itemView).getText().toString());
		View first = grid.findViewHolderForAdapterPosition(1).itemView;
		View second = grid.findViewHolderForAdapterPosition(2).itemView;
		assertEquals("a section's images sit in columns", first.getTop(), second.getTop());
		assertTrue(second.getLeft() > first.getLeft());

		// Position 4 is b.png, the only Downloads image.
		grid.findViewHolderForAdapterPosition(4).itemView.performClick();
		waitFor(layout, ImagePreview.class);
		assertNull(find(layout, GalleryView.class));
		ImagePreview preview = find(layout, ImagePreview.class);
		View photo = preview.getChildAt(0);
		assertEquals(Color.BLUE, pixel(photo, photo.getWidth() / 2, photo.getHeight() / 2));
		touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
		touch(photo, MotionEvent.ACTION_MOVE, 10, 10);
		// Dragging by a full photo width moves the image off the centre, and DPAD_CENTER puts it
		// back.
		touch(photo, MotionEvent.ACTION_MOVE, 10 + photo.getWidth(), 10);
		assertNotEquals("moved off", Color.BLUE, pixel(photo, photo.getWidth() / 2, photo.getHeight() / 2));
		preview.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		assertEquals("back at the start", Color.BLUE, pixel(photo, photo.getWidth() / 2, photo.getHeight() / 2));
		// The preview's second child adds the image to the drawing and closes the preview.
		preview.getChildAt(1).performClick();
		assertNull(find(layout, ImagePreview.class));
		View drawView = layout.findViewById(R.id.drawView);
		assertEquals(Color.BLUE, pixel(drawView, drawView.getWidth() / 2, drawView.getHeight() / 2));
	}

	@Test
	public void cameraCapturesIntoPreviewOrReportsMissingCamera() {
		DrawingLayout layout = openPopup(connectService(CHAT_APP));
		openPanel(layout, R.id.btn_camera);
		// With no camera registered, the panel drops the CameraView and the toast shows
		// camera_not_available.
		assertNull(find(layout, CameraView.class));
		assertEquals(app().getString(R.string.camera_not_available),
				((TextView) layout.findViewById(R.id.toast)).getText().toString());

		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// One back-facing camera at id 0, so the switch button gets no listener.
		ShadowCamera.addCameraInfo(0, info);
		openPanel(layout, R.id.btn_camera);
		assertNotNull(find(layout, CameraView.class));
		// A capture hands the JPEG on, and the panel swaps the camera for the image preview.
		layout.findViewById(R.id.btn_capture).performClick();
		idle();
		assertNull(find(layout, CameraView.class));
		assertNotNull(find(layout, ImagePreview.class));
	}

	@Test
	public void typedTextIsDroppedOntoTheDrawing() {
		DrawingLayout layout = openPopup(connectService(CHAT_APP));
		layout.onColorUpdated(Color.BLUE, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The eraser is selected while blue is current.
		layout.findViewById(R.id.btn_eraser).performClick();
		openPanel(layout, R.id.btn_text);
		SignatureView signatureView = find(layout, SignatureView.class);
		find(signatureView, EditText.class).setText("Hi");
		// The first ImageButton in the panel confirms the typed text.
		find(signatureView, ImageButton.class).performClick();
		idle();
		View signature = signatureView.findViewById(R.id.drag_signature_help);
		// Dragging the signature help view onto the page drops the text and closes the panel.
		touch(signature, MotionEvent.ACTION_DOWN, 10, 10);
		touch(signature, MotionEvent.ACTION_MOVE, 60, 80);
		touch(signature, MotionEvent.ACTION_UP, 60, 80);
		assertNull(find(layout, SignatureView.class));

		View drawView = layout.findViewById(R.id.drawView);
		Bitmap picture = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
		drawView.draw(new Canvas(picture));
		int blue = 0;
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				// Counts pixels with red below 128 and blue above 128.
				blue += Color.red(picture.getPixel(x, y)) < 128 && Color.blue(picture.getPixel(x, y)) > 128 ? 1 : 0;
			}
		}
		assertTrue("the text takes the chosen colour, also with the eraser on", blue > 20);
	}
}
