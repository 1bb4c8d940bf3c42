package com.galvevik.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.PopupWindow;

import com.galvevik.plugin.model.AppBean;
import com.galvevik.plugin.utils.PrefrenceUtils;
import com.galvevik.plugin.view.DrawingLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The host's part in the tests: the device's apps, the service's connection, windows and touches. */
final class TestHost {

	static final String CHAT_APP = "com.whatsapp";
	static final String OTHER_CHAT_APP = "com.viber.voip";

	private static ServiceController<ServiceFloating> service;

	private TestHost() {
	}

	/** The user turns the service off (after each test: the service's instance is static). */
	static void disconnectService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AppBean bean(String name, String packageName) {
		AppBean bean = new AppBean();
		bean.appName = name;
		bean.appPackageName = packageName;
		return bean;
	}

	/** Installs an app with an activity that takes shared images and text. */
	static void installShareTarget(String packageName) {
		ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		try {
			filter.addDataType("image/*");
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** The user turned the service on with these chat apps enabled. */
	static ServiceFloating connectService(String... enabledPackages) {
		List<AppBean> enabled = new ArrayList<AppBean>();
		for (String packageName : enabledPackages) {
			enabled.add(bean(packageName, packageName));
		}
		PrefrenceUtils.saveEnabledAppsList(app(), enabled);
		disconnectService();
		TestHost.service = Robolectric.buildService(ServiceFloating.class);
		ServiceFloating service = TestHost.service.get();
		// As on a device, the service is the outer context of its own base context, so that the
		// views it inflates have the service as their context.
		Context base = service.getBaseContext().createConfigurationContext(app().getResources().getConfiguration());
		ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ReflectionHelpers.ClassParameter.from(Context.class, service));
		ReflectionHelpers.setField(ContextWrapper.class, service, "mBase", base);
		TestHost.service.create();
		service.onServiceConnected();
		idle();
		return service;
	}

	static void bringToFront(ServiceFloating service, String packageName) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		event.setPackageName(packageName);
		service.onAccessibilityEvent(event);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
	}

	static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** The chat app comes to the front and the user taps the chat head. */
	static DrawingLayout openPopup(ServiceFloating service) {
		bringToFront(service, CHAT_APP);
		tap(service.getChatHead().getView());
		idle();
		return (DrawingLayout) popup().getContentView();
	}
}
