// Stand-in for the push service SDK: holds the look of a push notification (status bar icon,
// Notification flags and defaults) that JPushInterface.setPushNotificationBuilder registers.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[statusBarDrawable=0x" + Integer.toHexString(statusBarDrawable)
				+ ", notificationFlags=" + notificationFlags + ", notificationDefaults=" + notificationDefaults + "]";
	}
}
