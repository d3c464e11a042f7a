// Stand-in for the Facebook SDK's AppInviteDialog: nothing is sent anywhere (the invite is logged); the invite
// reports success only while a signed-in identity is current (AccessToken), else cancel, on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	public static final class Result {

		Result() {
		}
	}

	private FacebookCallback<Result> callback;

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		// Always true here, while the SDK's canShow depends on what the device supports.
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		// The callbackManager is ignored here, and show calls the callback directly.
		this.callback = callback;
	}

	public void show(final AppInviteContent content) {
		final FacebookCallback<Result> callback = this.callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AccessToken.isCurrentAccessTokenActive()) {
					Log.d("AppInviteDialog", "invite " + content);
					if (callback != null) callback.onSuccess(new Result());
				} else if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}
}
