/*
 * Base class for the app's Robolectric tests. The paused looper mode means posted work runs only
 * when a test idles the main looper. Before each test the media shadow gets a playable length, and
 * after each test any popup is hidden and the server is stopped if a subclass started it. follow()
 * and texts() are screen helpers the subclasses share.
 */
package com.aldazo.quemquersermilionario.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Host set-up shared by the tests: media the shadow can play, and small helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	/**
	 * MediaInfo(1000, 0) gives every data source a 1000 ms length and no preparation delay.
	 */
	@Before
	public void hostSetUp() {
		// Robolectric's MediaPlayer knows no media by itself; MusicaFundo needs a playable one.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void closePopUp() {
		// PopUp keeps static state that would carry into the next test. server stays null in tests
		// that never called startServer.
		PopUp.hide();
		if (server != null) server.stop();
	}

	protected StandInServer server;

	/** Starts the stand-in game and cross-promotion server where the build points the app (pom: qqm.server.url). */
	protected StandInServer startServer() throws Exception {
		// The port comes from the standin.port system property; parseInt throws if the property is
		// unset.
		server = StandInServer.start(Integer.parseInt(System.getProperty("standin.port")));
		return server;
	}

	/** Starts the activity that `from` asked for last, taken through its whole start. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		// Unlike AccountsTest.open, this does not pause `from` before building the next activity.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The texts of every visible TextView (buttons included) under a view. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible hides its whole subtree. Empty texts are skipped, and the
		// results come in depth-first layout order.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
