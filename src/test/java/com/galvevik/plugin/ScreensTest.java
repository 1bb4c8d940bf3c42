/*
 * Drives the tutorial, about and crop screens through Robolectric, building each activity fresh
 * and checking its views, its text spans, or the result code and intent it sets before finishing.
 * The crop tests write a known two-colour picture into the cache directory, so that pixels in the
 * saved avatar can be traced back to the source.
 */
package com.galvevik.plugin;

import static com.galvevik.plugin.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import com.drawchat.plugin.main.R;
import com.galvevik.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void tutorialPagesThroughAndClosesOnLastPage() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
				new Intent().putExtra("launch_from", "ConfiguratonActivity")).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		Button next = (Button) tutorial.findViewById(R.id.btn_next);
		int pages = pager.getAdapter().getCount();
		assertTrue(pages > 1);
		// Each Next click moves one page, so after pages - 1 clicks the pager is on its last page
		// and the button reads Done.
		for (int page = 1; page < pages; page++) {
			assertEquals(app().getString(R.string.btn_next), next.getText().toString());
			next.performClick();
			// Runs the queued main-looper work, so the pager's page and the button's text are
			// updated before they are checked.
			idle();
			assertEquals(page, pager.getCurrentItem());
		}
		assertEquals(app().getString(R.string.btn_done), next.getText().toString());
		next.performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void aboutPageShowsTextWithImageAndLink() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		TextView text = (TextView) about.findViewById(R.id.aboutus);
		Spanned html = (Spanned) text.getText();
		assertTrue(html.toString().contains(app().getString(R.string.app_name)));
		ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The image span's drawable must have bounds set; with zero width it would take no room in
		// the text.
		assertTrue(images[0].getDrawable().getBounds().width() > 0);
		URLSpan[] links = html.getSpans(0, html.length(), URLSpan.class);
		assertEquals(1, links.length);
		// Links in a TextView respond to taps only when a movement method is set.
		assertNotNull(text.getMovementMethod());
	}

	/**
	 * Opens the crop screen for a square crop with scaling; with return-data false the result is
	 * read from the data_uri string extra as a file path.
	 */
	private static Activity crop(String path) {
		Intent intent = new Intent(app(), CropImage.class).putExtra("image-path", path)
				.putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("scale", true).putExtra("return-data", false);
		return Robolectric.buildActivity(CropImage.class, intent).setup().get();
	}

	@Test
	public void cropReturnsSquareAvatarFileOrCancels() throws Exception {
		// a 300 x 200 picture: red on the left third, blue elsewhere
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 200; y++) {
				picture.setPixel(x, y, Color.RED);
			}
		}
		File file = new File(app().getCacheDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity cropImage = crop(file.getAbsolutePath());
		cropImage.findViewById(R.id.btn_crop_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
		Uri result = Uri.parse(shadowOf(cropImage).getResultIntent().getStringExtra("data_uri"));
		Bitmap avatar = BitmapFactory.decodeFile(result.getPath());
		// The 300 x 200 source comes back as a 256 x 256 avatar.
		assertEquals(256, avatar.getWidth());
		assertEquals(256, avatar.getHeight());
		// the centred 200 x 200 frame starts at x 50: a quarter red
		assertEquals(Color.RED, avatar.getPixel(50, 128));
		// The frame runs from x 50 to 250 and is scaled by 256 / 200 = 1.28, so avatar x 50 maps
		// to source x 89 (red) and avatar x 80 to source x 112 (blue).
		assertEquals(Color.BLUE, avatar.getPixel(80, 128));

		cropImage = crop(file.getAbsolutePath());
		cropImage.findViewById(R.id.btn_crop_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropImage).getResultCode());

		// A path with no file makes the screen finish at once with RESULT_CANCELED, before any
		// button is pressed.
		cropImage = crop(new File(app().getCacheDir(), "missing.png").getAbsolutePath());
		assertTrue(cropImage.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropImage).getResultCode());
	}
}
