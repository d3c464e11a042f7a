// Stand-in for Fabric: nothing is started or sent; the kits it would start are logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	private static Fabric singleton;

	private Fabric() {
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			// Kits are only logged here, never started.
			Log.i("Fabric", "start " + kit.getClass().getSimpleName());
		}
		if (singleton == null) {
			singleton = new Fabric();
		}
		return singleton;
	}
}
