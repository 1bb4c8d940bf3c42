package com.galvevik.plugin.utils;

/**
 * Constants shared by the setup screen and the service.
 */
public class CommonConstants {

	/**
	 * The chat apps that the chat head works with: apps that take a shared image. A device
	 * package matches when it contains the package name given here.
	 */
	public enum SupportedApps {
		WHATSAPP("WhatsApp", "com.whatsapp"),
		MESSENGER("Messenger", "com.facebook.orca"),
		TELEGRAM("Telegram", "org.telegram.messenger"),
		VIBER("Viber", "com.viber.voip"),
		LINE("LINE", "jp.naver.line.android"),
		HANGOUTS("Hangouts", "com.google.android.talk"),
		WECHAT("WeChat", "com.tencent.mm"),
		SKYPE("Skype", "com.skype.raider");

		private final String appName;
		private final String packageName;

		SupportedApps(String appName, String packageName) {
			this.appName = appName;
			this.packageName = packageName;
		}

		public String getAppName() {
			return appName;
		}

		public String getPackageName() {
			return packageName;
		}
	}
}
