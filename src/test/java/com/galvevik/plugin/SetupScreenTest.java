/*
 * Drives the setup screen from end to end: which installed share targets it lists, the dialog
 * shown when none is supported, saving the app choice and pushing it to the running service,
 * choosing an avatar through the gallery or the camera and the crop screen, surviving recreation,
 * and the start button's path through accessibility settings. installChatApps registers fake share
 * targets, and launch waits until the screen has its list or a dialog fragment. Several tests
 * connect the service through TestHost, so @After disconnects it.
 */
package com.galvevik.plugin;

import static com.galvevik.plugin.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.drawchat.plugin.main.R;
import com.galvevik.crop.CropImage;
import com.galvevik.plugin.model.AppBean;
import com.galvevik.plugin.utils.PrefrenceUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {

	@After
	public void turnServiceOff() {
		disconnectService();
	}


	/**
	 * Polls up to 100 times, sleeping 20 ms and then running queued main-looper tasks, until the
	 * list has an adapter or a fragment exists; if neither appears in about two seconds it returns
	 * anyway and the caller's asserts fail.
	 */
	static ConfigurationActivity launch() throws InterruptedException {
		ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		for (int i = 0; i < 100 && list.getAdapter() == null
				&& activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
			Thread.sleep(20);
			idle();
		}
		return activity;
	}

	/**
	 * Two supported chat apps plus a notes app; all three accept shared images and text.
	 */
	static void installChatApps() {
		installShareTarget(CHAT_APP);
		installShareTarget(OTHER_CHAT_APP);
		installShareTarget("com.example.notes");
		// a second share activity of the same app
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(CHAT_APP, CHAT_APP + ".Other"));
	}

	@Test
	public void setupScreenListsSupportedAppsAndShowsOverlaysOnce() throws Exception {
		installChatApps();
		ConfigurationActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Two rows: the notes app is left out, and the chat app's second share activity does not
		// add a row.
		assertEquals(2, list.getAdapter().getCount());
		// With no saved choice, every listed app starts checked.
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStartMe).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.profileImage)).getDrawable());
		ShadowActivity shadow = shadowOf(activity);
		assertNotNull(shadow.getOptionsMenu().findItem(R.id.action_help));
		assertNotNull(shadow.getOptionsMenu().findItem(R.id.action_about));
		// The help overlay shows on the first launch; the relaunch below shows none, so it appears
		// only once.
		assertNotNull(DrawingTest.find(activity.getWindow().getDecorView(), ShowcaseView.class));
		GalveVikApplication application = (GalveVikApplication) activity.getApplication();
		assertSame("one tracker for the whole app", application.getTracker(), application.getTracker());

		ConfigurationActivity again = launch();
		assertNull(DrawingTest.find(again.getWindow().getDecorView(), ShowcaseView.class));
	}

	@Test
	public void noSupportedAppShowsDialog() throws Exception {
		installShareTarget("com.example.notes");
		ConfigurationActivity activity = launch();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void appChoiceIsSavedRestoredAndPushedToService() throws Exception {
		installChatApps();
		ServiceFloating service = connectService(CHAT_APP, OTHER_CHAT_APP);
		// The chat app is already in front when the setup screen opens, so the click below must
		// reach the running service and not wait for a later event.
		bringToFront(service, CHAT_APP);
		ConfigurationActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// The test does not assume a row order, so it finds the chat app's row by package.
		int chatApp = ((AppBean) list.getAdapter().getItem(0)).appPackageName.equals(CHAT_APP) ? 0 : 1;
		// Clicking a checked row unchecks it, leaving only the other app saved.
		list.performItemClick(null, chatApp, chatApp);
		assertEquals(1, PrefrenceUtils.getListOfEnabledApps(app()).size());
		// The chat app, now disabled, is in front, so the chat head is hidden; bringing the still
		// enabled app forward shows it again.
		assertEquals(View.GONE, service.getChatHead().getView().getVisibility());
		bringToFront(service, OTHER_CHAT_APP);
		assertEquals(View.VISIBLE, service.getChatHead().getView().getVisibility());

		// A fresh launch restores the saved choice from preferences.
		list = (ListView) launch().findViewById(R.id.listView1);
		assertFalse(list.isItemChecked(chatApp));
		assertTrue(list.isItemChecked(1 - chatApp));
	}

	@Test
	public void avatarFromGalleryIsCroppedSavedAndShown() throws Exception {
		ServiceFloating service = connectService(CHAT_APP);
		ConfigurationActivity activity = launch();
		activity.findViewById(R.id.profileImage).performClick();
		idle();
		DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
		((AlertDialog) chooser.getDialog()).getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri picture = Uri.fromFile(DrawingTest.image("picked.png", Color.GREEN));
		// Returning the picked picture makes the screen start the crop screen with it.
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(R.id.btn_crop_save).performClick();
		// Hands the crop screen's own result back to the setup screen, as the system would.
		shadowOf(activity).receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());

		assertNotNull(PrefrenceUtils.getProfileUri(app()));
		// Once the crop is saved, the service's avatar is 256 wide and the very same bitmap object
		// is shown on the setup screen.
		assertEquals(256, service.getAvatarBitmap().getWidth());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.profileImage)).getDrawable();
		assertSame(service.getAvatarBitmap(), shown.getBitmap());
		assertEquals(Color.GREEN, shown.getBitmap().getPixel(128, 128));
	}

	@Test
	public void chooserAndCameraPictureSurviveTheScreensRecreation() throws Exception {
		// Registers DrawingTest.MediaProvider under the MediaStore authority before the setup
		// screen is built.
		Robolectric.setupContentProvider(DrawingTest.MediaProvider.class, MediaStore.AUTHORITY);
		ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
		controller.get().findViewById(R.id.profileImage).performClick();
		idle();
		// Recreating with the chooser open must keep the dialog, still found by its "Dialog" tag.
		ConfigurationActivity activity = controller.recreate().get();
		idle();
		DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
		((AlertDialog) chooser.getDialog()).getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera was told to write to this file URI, so the test puts the "taken" picture
		// there.
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(DrawingTest.image("taken.png", Color.GREEN).toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);

		// A second recreation before the result arrives, so the camera's output location has to
		// survive it for the crop to start.
		activity = controller.recreate().get();
		shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertNotNull("the picture goes to the crop", crop);
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
	}

	/**
	 * Recognises the warning only by its notification id; its text is not checked.
	 */
	private static boolean warned(NotificationManager notifications) {
		return Arrays.stream(notifications.getActiveNotifications()).anyMatch(n -> n.getId() == 787);
	}

	@Test
	public void startOpensSettingsWarnsAndServiceConnectionHidesButton() throws Exception {
		ConfigurationActivity activity = launch();
		activity.findViewById(R.id.btnStartMe).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.ACCESSIBILITY_SETTINGS", settings.getAction());
		// Coming back from settings with the service still off posts the warning.
		shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(warned(notifications));

		connectService(CHAT_APP);
		// Connecting the service hides the start button and removes the warning.
		assertEquals(View.GONE, activity.findViewById(R.id.btnStartMe).getVisibility());
		assertFalse(warned(notifications));
	}

	@Test
	public void menuOpensHelpAndAbout() throws Exception {
		ConfigurationActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_help);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), help.getComponent().getClassName());
		// The help screen is opened with a launch_from extra.
		assertNotNull(help.getStringExtra("launch_from"));
		shadowOf(activity).clickMenuItem(R.id.action_about);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
	}
}
