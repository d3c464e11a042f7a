// Stand-in for the Facebook SDK's FacebookSdk: there is no Facebook server here, so initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
	}
}
