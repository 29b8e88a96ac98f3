// Stand-in for the share service SDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare).
// show(Context) opens Android's own share chooser: an ACTION_SEND with the title as
// EXTRA_SUBJECT and EXTRA_TEXT and, when the image path names an existing file, that file as
// EXTRA_STREAM (type image/png); otherwise a text/plain share. FLAG_ACTIVITY_NEW_TASK is added
// only when the context is not an Activity.
// Hook for tests: the started chooser intent (its EXTRA_INTENT holds the ACTION_SEND intent).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class OnekeyShare {
	private String title;
	private String imagePath;

	/** The system chooser has no sign-on step of its own, so there is nothing to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, title);
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.isFile()) {
			send.setType("image/png");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Log.i("ShareStandIn", "share title=" + title + " image=" + (send.getType().equals("image/png") ? imagePath : "none"));
		context.startActivity(chooser);
	}
}
