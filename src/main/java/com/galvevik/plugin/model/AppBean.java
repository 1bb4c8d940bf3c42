package com.galvevik.plugin.model;

/**
 * A supported chat app found on the device. The package name decides equality, so a saved choice
 * is found again in a new scan and one app is listed once.
 */
public class AppBean {

	public String appName;
	public String appPackageName;
	/** A found app starts enabled: the first scan's whole list is the starting enabled set. */
	public boolean isEnabled = true;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppBean)) {
			return false;
		}
		String other = ((AppBean) o).appPackageName;
		return appPackageName == null ? other == null : appPackageName.equals(other);
	}

	@Override
	public int hashCode() {
		return appPackageName == null ? 0 : appPackageName.hashCode();
	}
}
