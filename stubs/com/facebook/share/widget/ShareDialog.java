// Stand-in for the Facebook SDK's ShareDialog: nothing is posted anywhere (the post is logged); the share reports
// success only while a signed-in identity is current (AccessToken), else cancel, on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		// Always true for any content type here, while the SDK checks what the device supports.
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		// The callbackManager is ignored here, and show calls the callback directly.
		this.callback = callback;
	}

	public void show(final ShareLinkContent content) {
		final FacebookCallback<Sharer.Result> callback = this.callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AccessToken.isCurrentAccessTokenActive()) {
					Log.d("ShareDialog", "share " + content);
					if (callback != null) callback.onSuccess(new Sharer.Result());
				} else if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}
}
