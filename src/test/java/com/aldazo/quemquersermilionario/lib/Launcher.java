/*
 * Walks through the app's screens headlessly and records each one. It resolves the launcher
 * activity from the manifest, then for up to five screens builds the activity from the pending
 * intent and lets 2.5 s of clock run. It draws the window's decor view into a bitmap saved as a
 * PNG and prints the view's visible texts. The next screen is whatever intent that activity
 * started during a further second of idling, and the walk stops when there is none.
 */
package com.aldazo.quemquersermilionario.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android would: the launcher activity from the manifest, then every screen
 * it hands over to, until none follows. Each screen reached is written to target/screens/ as a PNG
 * and its texts are printed. Run it with: mvn test -Dtest=Launcher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class Launcher extends AppTestBase {

	@Test
	public void start() throws Exception {
		// setPackage limits resolution to this app's own launcher activity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		File dir = new File("target/screens");
		dir.mkdirs();
		// The limit of five screens ends the walk even if the screens keep handing over to each
		// other.
		for (int screen = 1; main != null && screen <= 5; screen++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, main).setup().get();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
			// The number is zero-padded so the files sort in visiting order, for example
			// 01-SplashActivity.png.
			File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
			View root = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size under the configured qualifiers.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== " + type.getSimpleName() + " -> " + png);
			for (String text : texts(root)) System.out.println("   " + text);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			// This is null when the screen started nothing, which ends the loop.
			main = Shadows.shadowOf(activity).getNextStartedActivity();
		}
	}
}
