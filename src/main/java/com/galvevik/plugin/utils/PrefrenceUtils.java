package com.galvevik.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvevik.plugin.model.AppBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's saved settings: the enabled chat apps, the avatar, and the help overlays shown.
 */
public class PrefrenceUtils {

	private static final String KEY_ENABLED_APPS = "enabled_apps";
	private static final String KEY_PROFILE_URI = "profile_uri";
	private static final String KEY_CONFIGURE_HELP_DONE = "configure_help_overlay_done";
	private static final String KEY_IMAGE_PREVIEW_COUNT = "image_preview_count";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** True once an enabled list was saved. */
	public static boolean isAppsConfigured(Context context) {
		return prefs(context).contains(KEY_ENABLED_APPS);
	}

	public static void saveEnabledAppsList(Context context, List<AppBean> apps) {
		JSONArray array = new JSONArray();
		try {
			for (AppBean bean : apps) {
				array.put(new JSONObject().put("name", bean.appName).put("package", bean.appPackageName));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs(context).edit().putString(KEY_ENABLED_APPS, array.toString()).apply();
	}

	/** The saved enabled apps, each enabled; empty when none were saved. */
	public static List<AppBean> getListOfEnabledApps(Context context) {
		List<AppBean> apps = new ArrayList<AppBean>();
		try {
			JSONArray array = new JSONArray(prefs(context).getString(KEY_ENABLED_APPS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				AppBean bean = new AppBean();
				bean.appName = item.optString("name");
				bean.appPackageName = item.optString("package");
				apps.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apps;
	}

	public static void saveProfileUri(Context context, String uri) {
		prefs(context).edit().putString(KEY_PROFILE_URI, uri).apply();
	}

	/** The saved avatar's Uri string, or null. */
	public static String getProfileUri(Context context) {
		return prefs(context).getString(KEY_PROFILE_URI, null);
	}

	/**
	 * Whether the setup screen's help overlays were shown before. The first call records them as
	 * shown, so they show once.
	 */
	public static boolean isConfigureHelpOverlayDone(Context context) {
		boolean done = prefs(context).getBoolean(KEY_CONFIGURE_HELP_DONE, false);
		if (!done) {
			prefs(context).edit().putBoolean(KEY_CONFIGURE_HELP_DONE, true).apply();
		}
		return done;
	}

	public static int getImagePreviewCount(Context context) {
		return prefs(context).getInt(KEY_IMAGE_PREVIEW_COUNT, 0);
	}

	public static void addImagePreviewCount(Context context) {
		prefs(context).edit().putInt(KEY_IMAGE_PREVIEW_COUNT, getImagePreviewCount(context) + 1).apply();
	}

	/** The app has no purchase flow, so it is never the paid version. */
	public static boolean isPaidVersion() {
		return false;
	}
}
