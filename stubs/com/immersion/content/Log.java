// Stand-in for Immersion's content Log: passes its lines to android.util.Log.
package com.immersion.content;

public final class Log {

	private Log() {
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
