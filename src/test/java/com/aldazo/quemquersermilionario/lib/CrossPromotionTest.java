/*
 * Checks the main screen's cross-promotion icon against the feed the server serves.
 * mainAfterSplash clears the static promotions list, runs the splash screen until the feed has
 * loaded or time runs out, and follows it to the main screen. The first test opens the popup,
 * reads the store intent it starts, and then checks that a premium player gets no icon. The second
 * test serves a copy of the feed with its link arrays emptied and checks that the download button
 * starts nothing.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.synotor.crosspromotion.WMCPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** J25: the cross-promotion icon on the main screen and its popup. */
public class CrossPromotionTest extends AppTestBase {

	@Test
	public void theIconAppearsOnceTheFeedIsInAndOpensThePromotionsStoreLink() throws Exception {
		startServer();
		EcraPrincipalActivity main = mainAfterSplash();
		// The feed served by default holds two promotions.
		assertEquals(2, WMCPManager.promotionsArray.size());
		View icon = main.findViewById(R.id.imageViewCrossPromotion);
		assertEquals(View.VISIBLE, icon.getVisibility());

		icon.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View popup = main.getFragmentManager().findFragmentByTag("cross_promotion_fragment").getView();
		assertTrue(popup.isShown());
		popup.findViewById(R.id.btn_download).performClick();
		Intent link = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// Either of the two promotions' links is accepted.
		assertTrue(link.getDataString(), link.getDataString().matches("market://details\\?id=example\\.placeholder\\.app[12]"));

		// A premium player sees no icon.
		App.DB().insertValue("sim", "IsPremium");
		// The premium flag is written before this new main screen is set up, which is when it is
		// read.
		main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageViewCrossPromotion).getVisibility());
	}

	@Test
	public void aPromotionListedWithoutALinkOpensNothingAndTheMainScreenStays() throws Exception {
		// The feed lists both promotions with an empty urls array.
		File cp = Files.createTempDirectory("cp").toFile();
		// Copies the feed files to a temporary directory so that editing them leaves the files
		// under stubs untouched.
		for (File f : new File("stubs/crosspromotion").listFiles()) Files.copy(f.toPath(), new File(cp, f.getName()).toPath());
		File feed = new File(cp, "feed.json");
		// Each array that begins [{"url": is replaced with []. [^\]]* stops at the first closing
		// bracket.
		Files.write(feed.toPath(), new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8).replaceAll("\\[\\{\"url\": [^\\]]*\\]", "[]").getBytes(StandardCharsets.UTF_8));
		// The property is read only while the server starts, and finally clears it so later tests
		// get the unedited feed.
		System.setProperty("standin.crosspromotion", cp.getPath());
		try {
			startServer();
		} finally {
			System.clearProperty("standin.crosspromotion");
		}
		EcraPrincipalActivity main = mainAfterSplash();
		main.findViewById(R.id.imageViewCrossPromotion).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// No app handles an empty link: the tap opens nothing and the popup stays open.
		Shadows.shadowOf(main.getApplication()).checkActivities(true);
		View popup = main.getFragmentManager().findFragmentByTag("cross_promotion_fragment").getView();
		popup.findViewById(R.id.btn_download).performClick();
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		assertTrue(popup.isShown());
	}

	/** The splash screen with the feed synced (two promotions, or up to 10 s), then the main screen it opens. */
	private static EcraPrincipalActivity mainAfterSplash() throws Exception {
		// Clears the static list so promotions from an earlier test do not count toward the two
		// expected.
		WMCPManager.promotionsArray = new ArrayList<>();
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Up to 100 real sleeps of 100 ms each, 10 seconds in total, while the feed arrives on
		// another thread.
		for (int i = 0; i < 100 && WMCPManager.promotionsArray.size() < 2; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// Idles whatever is left of 3100 ms of clock time since start. For example, if 500 ms have
		// passed it idles 2600 ms; if more than 3100 ms have passed it idles 0.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, start + 3100 - SystemClock.uptimeMillis())));
		EcraPrincipalActivity main = follow(splash, EcraPrincipalActivity.class);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return main;
	}
}
