// Stand-in for the share service SDK (cn.sharesdk.framework.ShareSDK). Sharing goes through
// Android's own share chooser (see OnekeyShare), so there is no platform list to load; initSDK
// only logs with tag "ShareStandIn".
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	public static void initSDK(Context context) {
		Log.i("ShareStandIn", "initSDK " + context.getPackageName());
	}
}
