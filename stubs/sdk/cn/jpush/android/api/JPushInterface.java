// Stand-in for the push service SDK (cn.jpush.android.api.JPushInterface). There is no push
// server to register with, so this keeps what the app hands it (alias, tags, notification
// builders), logs each call with tag "JPushStandIn", and answers setAliasAndTags at once
// through the callback with code 0 and the alias and tags given.
// Hooks for tests: getAlias(), getTags(), getPushNotificationBuilder(id), isResumed().
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushStandIn";
	private static String alias;
	private static Set<String> tags;
	private static boolean resumed;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	/** A null alias or null tags leave the stored value as it was. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		Log.i(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		// Runs on the caller's thread before this method returns, unlike the JPush SDK, which
		// reports the result later after contacting its server.
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void onResume(Context context) {
		resumed = true;
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		resumed = false;
		Log.i(TAG, "onPause");
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
		Log.i(TAG, "setPushNotificationBuilder " + id + " " + builder);
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}

	public static BasicPushNotificationBuilder getPushNotificationBuilder(int id) {
		return builders.get(id);
	}

	public static boolean isResumed() {
		return resumed;
	}
}
