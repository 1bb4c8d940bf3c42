/*
 * Robolectric tests that drive the floating service through TestHost helpers. They connect it for
 * CHAT_APP, bring apps to the front, touch the chat head and press popup buttons. Then they check
 * visibility, the head's position, started intents and the written drawing. Each test connects its
 * own service, and the @After method disconnects it.
 */
package com.galvevik.plugin;

import static com.galvevik.plugin.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.drawchat.plugin.main.R;
import com.galvevik.plugin.utils.UtilFunctions;
import com.galvevik.plugin.view.DrawingLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {

	@After
	public void turnServiceOff() {
		disconnectService();
	}


	@Test
	public void headShowsOverEnabledChatAppAndTapOpensPopup() {
		ServiceFloating service = connectService(CHAT_APP);
		View head = service.getChatHead().getView();
		bringToFront(service, CHAT_APP);
		assertEquals(View.VISIBLE, head.getVisibility());
		// With another chat app in front the head is hidden, and a tap on the hidden head opens no
		// popup.
		bringToFront(service, OTHER_CHAT_APP);
		assertEquals(View.GONE, head.getVisibility());
		tap(head);
		assertNull(popup());

		bringToFront(service, CHAT_APP);
		int y = service.getChatHead().getY();
		// A 100 px move down passes the touch slop, so the head moves by exactly 100 and the UP
		// ends a drag instead of tapping.
		touch(head, MotionEvent.ACTION_DOWN, 1, 1);
		touch(head, MotionEvent.ACTION_MOVE, 1, 101);
		touch(head, MotionEvent.ACTION_UP, 1, 101);
		assertEquals("dragged, not tapped", y + 100, service.getChatHead().getY());
		assertNull(popup());

		DrawingLayout layout = openPopup(service);
		assertTrue(popup().isShowing());
		// Opening the popup hides the head, and the drawing view has been laid out with a real
		// width.
		assertEquals(View.GONE, head.getVisibility());
		assertTrue(layout.findViewById(R.id.drawView).getWidth() > 0);
	}

	@Test
	public void popupClosesOnHeadButtonAndOnBackAndHeadComesBack() {
		ServiceFloating service = connectService(CHAT_APP);
		DrawingLayout layout = openPopup(service);
		// The head button closes the popup and shows the head again; the back key closes it as
		// well.
		layout.findViewById(R.id.btn_chat_head).performClick();
		assertFalse(popup().isShowing());
		assertEquals(View.VISIBLE, service.getChatHead().getView().getVisibility());

		layout = openPopup(service);
		layout.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(popup().isShowing());
	}

	private static void setForegroundApp(String packageName) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 1,
				new String[] {packageName});
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// processState is not public, so it is set by reflection.
		ReflectionHelpers.setField(process, "processState", 2);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow ActivityManager then reports this one process as all that runs.
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	@Test
	public void popupClosesWhenChatAppLeavesTheFront() {
		ServiceFloating service = connectService(CHAT_APP);
		setForegroundApp(CHAT_APP);
		openPopup(service);
		// Advancing the main looper by 500 ms lets delayed work run; while the chat app leads, the
		// popup stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(popup().isShowing());

		// Once the launcher is the only foreground process, the same wait closes the popup.
		setForegroundApp("com.android.launcher");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(popup().isShowing());
	}

	@Test
	public void settingsButtonReopensSetupScreen() {
		ServiceFloating service = connectService(CHAT_APP);
		openPopup(service).findViewById(R.id.btn_setting).performClick();
		assertFalse(popup().isShowing());
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(ConfigurationActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void shareButtonSendsStoreLinkToChatAppInFront() {
		// Lets an ACTION_SEND be addressed to the chat app's package, which the asserts check.
		installShareTarget(CHAT_APP);
		ServiceFloating service = connectService(CHAT_APP);
		openPopup(service).findViewById(R.id.btn_app_share).performClick();
		Intent sent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(CHAT_APP, sent.getComponent().getPackageName());
		// The shared text must end in id= followed by this app's package name.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app().getPackageName()));
		assertFalse(popup().isShowing());
	}

	@Test
	public void sendWritesWatermarkedDrawingAndSendsItToChatApp() {
		installShareTarget(CHAT_APP);
		ServiceFloating service = connectService(CHAT_APP);
		DrawingLayout layout = openPopup(service);
		layout.findViewById(R.id.btn_save).performClick();
		// Sending an untouched page starts nothing.
		assertNull("an empty drawing is not sent", shadowOf(app()).getNextStartedActivity());

		View drawView = layout.findViewById(R.id.drawView);
		// A stroke from (20,20) to (60,40) passes its midpoint (40,30), checked at the end.
		touch(drawView, MotionEvent.ACTION_DOWN, 20, 20);
		touch(drawView, MotionEvent.ACTION_MOVE, 60, 40);
		touch(drawView, MotionEvent.ACTION_UP, 60, 40);
		layout.findViewById(R.id.btn_save).performClick();

		Intent sent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(CHAT_APP, sent.getComponent().getPackageName());
		File file = new File(UtilFunctions.getFilesDir(app()), "drawing.jpeg");
		assertEquals(file, new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		// After sending, the service keeps no drawing state.
		assertNull(service.getDrawingState());

		Bitmap picture = BitmapFactory.decodeFile(file.getAbsolutePath());
		int toolsHeight = layout.findViewById(R.id.tools).getHeight();
		// The watermark lies in a band as tall as the tools bar at the bottom of the picture; a
		// pixel 15 px into that band, at mid-width, must be clearly blue.
		int watermark = picture.getPixel(picture.getWidth() / 2, picture.getHeight() - toolsHeight + 15);
		// JPEG is lossy, so colours are checked against thresholds rather than exact values.
		assertTrue(Color.blue(watermark) > 150 && Color.red(watermark) < 100);
		assertTrue(Color.red(picture.getPixel(40, 30)) < 80);
	}
}
