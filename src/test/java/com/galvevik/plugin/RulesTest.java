/*
 * Checks the rules behind several of the app's parts under Robolectric: the saved app choice and
 * one-shot help overlay, the positions the sticky grid adapter writes into its sections, the
 * colour strip's blending in both orientations, the pointer's width, the turning and fitting of
 * captured JPEGs, and where a dragged signature lands. Tests that need the drawing popup connect
 * the floating service and open the popup through TestHost. The @After method disconnects the
 * service so that its static instance does not carry into the next test.
 */
package com.galvevik.plugin;

import static com.galvevik.plugin.TestHost.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.adapter.StickyGridAdapter;
import com.galvevik.plugin.model.GridItem;
import com.galvevik.plugin.model.ImageBucket;
import com.galvevik.plugin.model.ImageO;
import com.galvevik.plugin.utils.PrefrenceUtils;
import com.galvevik.plugin.utils.UtilFunctions;
import com.galvevik.plugin.view.ColorPointerView;
import com.galvevik.plugin.view.DrawingLayout;
import com.galvevik.plugin.view.HorColorPicker;
import com.galvevik.plugin.view.SignatureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@After
	public void turnServiceOff() {
		// Runs after every test, including tests that never connected the service;
		// disconnectService does nothing when no service is held.
		disconnectService();
	}

	@Test
	public void preferencesKeepEnabledAppsOverlaysAndUnpaidState() {
		// Before anything is saved the apps count as not configured and the enabled list is empty
		// rather than null.
		assertFalse(PrefrenceUtils.isAppsConfigured(app()));
		assertTrue(PrefrenceUtils.getListOfEnabledApps(app()).isEmpty());
		PrefrenceUtils.saveEnabledAppsList(app(), new ArrayList<>());
		// Saving an empty list flips isAppsConfigured, so "configured" means that a list was
		// saved, not that it has entries.
		assertTrue("an empty choice is a choice", PrefrenceUtils.isAppsConfigured(app()));
		PrefrenceUtils.saveEnabledAppsList(app(), Arrays.asList(bean("WhatsApp", CHAT_APP)));
		assertEquals("WhatsApp", PrefrenceUtils.getListOfEnabledApps(app()).get(0).appName);
		// A bean with another name but the same package must count as contained, so lookups in the
		// enabled list go by package and not by display name.
		assertTrue(PrefrenceUtils.getListOfEnabledApps(app()).contains(bean("other name", CHAT_APP)));

		// Asking is itself what marks the overlay as done: the first call answers false and every
		// later call answers true.
		assertFalse(PrefrenceUtils.isConfigureHelpOverlayDone(app()));
		assertTrue(PrefrenceUtils.isConfigureHelpOverlayDone(app()));
		assertFalse(PrefrenceUtils.isPaidVersion());
	}

	@Test
	public void gridSectionsRecordTheirHeaderPositions() {
		// A LinkedHashMap keeps insertion order, so the keySet copied below lists bucket1 before
		// bucket2, as the adapter walks them.
		Map<ImageBucket, List<GridItem>> map = new LinkedHashMap<>();
		// Each pair is {bucket id, image count}: bucket1 holds three images and bucket2 holds two.
		for (int[] bucket : new int[][] {{1, 3}, {2, 2}}) {
			ImageBucket key = new ImageBucket();
			key.bucket = "bucket" + bucket[0];
			key.bucketId = String.valueOf(bucket[0]);
			List<GridItem> images = new ArrayList<>();
			for (int i = 0; i < bucket[1]; i++) {
				images.add(new ImageO());
			}
			map.put(key, images);
		}
		// The adapter is kept only for its side effect, the section fields it writes into the
		// map's keys and items.
		new StickyGridAdapter(app(), 17, map, null);
		List<ImageBucket> buckets = new ArrayList<>(map.keySet());
		assertEquals(0, buckets.get(0).sectionFirstPosition);
		// Header 0 is at position 0 and its three images take 1 to 3, so the second header lands
		// at 4.
		assertEquals(4, buckets.get(1).sectionFirstPosition);
		assertTrue(buckets.get(1).isHeader);
		// Items carry their own header's first position and are not headers themselves.
		assertEquals(4, map.get(buckets.get(1)).get(1).sectionFirstPosition);
		assertFalse(map.get(buckets.get(1)).get(1).isHeader);
		assertEquals(0, map.get(buckets.get(0)).get(2).sectionFirstPosition);
		assertEquals(1, buckets.get(1).sectionManager);
	}

	@Test
	public void colorStripBlendsTheStopsUnderTheTouch() {
		DrawingLayout layout = openPopup(connectService(CHAT_APP));
		HorColorPicker picker = (HorColorPicker) layout.findViewById(R.id.hori_color_picker);
		// 9 stops, 8 segments: 3.5 segments in is halfway from cyan to blue, as drawn there
		float x = picker.getWidth() * 3.5f / 8;
		touch(picker, MotionEvent.ACTION_DOWN, x, 5);
		int blend = layout.getSelectedColor();
		// Tolerance is 6 per channel, so 127 also accepts a blend computed as 128.
		assertColor(0, 127, 255, blend);
		// The colour reported to the layout must match the pixel the strip draws at the same
		// point.
		assertDrawnUnderTheTouch(picker, (int) x, 5, blend);
		// A move past the right edge is ignored rather than clamped to the last stop.
		touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth() + 1, 5);
		assertEquals("a touch past the strip keeps the colour", blend, layout.getSelectedColor());
		// the last segment, white to black
		touch(picker, MotionEvent.ACTION_UP, picker.getWidth() * 7.5f / 8, 5);
		// Halfway between white (255) and black (0) gives about 127 in each channel.
		assertColor(127, 127, 127, layout.getSelectedColor());

		// a strip given no orientation is horizontal
		HorColorPicker plain = new HorColorPicker(app());
		// The strip is built outside any layout, so it needs an exact 800 x 40 measure and layout;
		// without them its width is 0 and no point maps to a stop.
		plain.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		plain.layout(0, 0, 800, 40);
		final int[] reported = new int[1];
		plain.setColorSelectedListener((color, event) -> reported[0] = color);
		// 350 is 800 * 3.5 / 8, the same point as in the popup test, so the same cyan-to-blue
		// blend is expected.
		touch(plain, MotionEvent.ACTION_DOWN, 350, 5);
		assertColor(0, 127, 255, reported[0]);
		assertDrawnUnderTheTouch(plain, 350, 5, reported[0]);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeStripRunsDownBesideTheTools() {
		DrawingLayout layout = openPopup(connectService(CHAT_APP));
		HorColorPicker picker = (HorColorPicker) layout.findViewById(R.id.hori_color_picker);
		// The strip's left edge is at or past the tool bar's right edge, so it sits beside the
		// tools and not under them.
		assertTrue(picker.getLeft() >= layout.findViewById(R.id.tools).getRight());
		// Only y varies here: 3.5/8 of the height yields the blend that 3.5/8 of the width gives
		// in portrait, so the stops run down the strip.
		touch(picker, MotionEvent.ACTION_DOWN, 5, picker.getHeight() * 3.5f / 8);
		assertColor(0, 127, 255, layout.getSelectedColor());
	}

	/**
	 * Reads back the strip's drawn pixel and compares it with the reported colour, using the same
	 * per-channel tolerance.
	 */
	private static void assertDrawnUnderTheTouch(View strip, int x, int y, int color) {
		int drawn = DrawingTest.pixel(strip, x, y);
		assertColor(Color.red(drawn), Color.green(drawn), Color.blue(drawn), color);
	}

	/**
	 * The hex colour is the failure message, so a mismatch shows the whole actual colour.
	 */
	private static void assertColor(int red, int green, int blue, int color) {
		String message = Integer.toHexString(color);
		assertEquals(message, red, Color.red(color), 6);
		assertEquals(message, green, Color.green(color), 6);
		assertEquals(message, blue, Color.blue(color), 6);
	}

	@Test
	public void pointerGrowsWithMovementAndKeepsAMinimum() {
		ColorPointerView pointer = new ColorPointerView(app());
		// Widths are not proportional to movement: 50 gives 22, 100 gives 30, and 0 still gives 3,
		// the smallest width.
		pointer.setMovement(50);
		assertEquals(22, pointer.getPointerWidth());
		pointer.setMovement(100);
		assertEquals(30, pointer.getPointerWidth());
		pointer.setMovement(0);
		assertEquals(3, pointer.getPointerWidth());
	}

	/**
	 * Builds a JPEG with a red left half and a blue right half; quality 100 keeps the halves close
	 * to pure, and the checks still use thresholds because JPEG is lossy.
	 */
	private static byte[] jpeg(int width, int height) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		for (int x = 0; x < width / 2; x++) {
			for (int y = 0; y < height; y++) {
				picture.setPixel(x, y, Color.RED);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void capturedImageIsRotatedMirroredAndFitted() {
		int back = Camera.CameraInfo.CAMERA_FACING_BACK;
		// An 80 x 40 back-camera picture turned by 90 becomes 40 x 80 and, fitting in 480 x 640,
		// is not scaled.
		Bitmap turned = UtilFunctions.processCapturedImage(app(), jpeg(80, 40), back, 480, 640, 90);
		assertEquals(40, turned.getWidth());
		assertEquals(80, turned.getHeight());
		assertTrue("the left half turns to the top", Color.red(turned.getPixel(20, 10)) > 200);

		// A 400 x 200 picture into a 100 x 100 bound is scaled by a quarter to keep its 2:1 shape,
		// giving 100 x 50.
		Bitmap fitted = UtilFunctions.processCapturedImage(app(), jpeg(400, 200), back, 100, 100, 0);
		assertEquals(100, fitted.getWidth());
		assertEquals(50, fitted.getHeight());

		// A front-camera picture is flipped left to right, so pixel (10, 20), red in the source,
		// reads blue.
		Bitmap mirrored = UtilFunctions.processCapturedImage(app(), jpeg(80, 40),
				Camera.CameraInfo.CAMERA_FACING_FRONT, 480, 640, 0);
		assertTrue(Color.blue(mirrored.getPixel(10, 20)) > 200);
		// Bytes that do not decode give null rather than an exception.
		assertNull(UtilFunctions.processCapturedImage(app(), new byte[0], back, 480, 640, 0));
	}

	@Test
	public void signatureDropsAtItsLeftEdgeAndThreeQuartersDown() {
		ServiceFloating service = connectService(CHAT_APP);
		DrawingLayout layout = openPopup(service);
		// The signature view is built on the service's context and given the popup layout it drops
		// into.
		SignatureView signatureView = new SignatureView(service, layout);
		final Point[] dropped = new Point[1];
		signatureView.setOnSignatureInsertListener(new SignatureView.OnSignatureInsertListener() {
			@Override
			public void onSignatureInserted(String text, Typeface typeface, String fontUri, Point point, int fontSize) {
				dropped[0] = point;
				assertTrue(fontUri.startsWith("fonts/"));
				assertEquals(24, fontSize);
			}
		});
		// Typing text and pressing the view's button makes the draggable signature available.
		DrawingTest.find(signatureView, EditText.class).setText("Hi");
		DrawingTest.find(signatureView, ImageButton.class).performClick();
		View signature = signatureView.findViewById(R.id.drag_signature_help);
		// Laying the signature out at 100 x 40 gives it a size, so the touches below land on it.
		signature.layout(0, 0, 100, 40);
		touch(signature, MotionEvent.ACTION_DOWN, 10, 10);
		touch(signature, MotionEvent.ACTION_UP, 60, 80);
		// Down at (10, 10) and up at (60, 80) put the view's corner at (50, 70); 30 is three
		// quarters of its 40-pixel height, so the drop point is (50, 100).
		assertEquals(new Point(50, 70 + 30), dropped[0]);
		dropped[0] = null;
		// A second up without a new down gives no callback: the signature is inserted only once.
		touch(signature, MotionEvent.ACTION_UP, 60, 80);
		assertNull("the signature is inserted once", dropped[0]);
	}
}
