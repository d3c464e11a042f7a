/*
 * Checks the settings screen, the achievements screen, the other-apps page and the background
 * music against what the app stores. Each screen is reached from the main screen by clicking its
 * button and following the started intent. Results are read back through App.DB() and the shadowed
 * MediaPlayer states. The @Before step records every MediaPlayer created in players and gives App
 * a fresh MusicaFundo. This way each test works with its own music player, which music() reads by
 * reflection from the private field mp. Popups are always the application's latest PopupWindow,
 * with their buttons found by tag.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.utils.MusicaFundo;
import com.aldazo.quemquersermilionario.lib.utils.PreferencesManager;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.synotor.crosspromotion.WMCPManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTestBase {

	/**
	 * Every MediaPlayer created during the test, in creation order; used to count and inspect
	 * sound-effect players next to the music player.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void freshMusic() throws Exception {
		// Registered before any screen opens, so both the music player and each effect player are
		// recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// MusicaFundo is a singleton made once a JVM; give this test's App its own, as a new process would.
		PreferencesManager.unregisterOnSharedPreferenceChangeListener(MusicaFundo.getInstance());
		// The old instance is first taken off preference changes so it no longer reacts to this
		// test's settings; the constructor is private, hence the reflection.
		Constructor<MusicaFundo> c = MusicaFundo.class.getDeclaredConstructor();
		c.setAccessible(true);
		App.Musica = c.newInstance();
		// An empty list means no cross-promotion languages were read, so the language grid uses
		// the database's defaults.
		WMCPManager.languageArray = new ArrayList<>();
	}

	@Test
	public void achievementsScreenLightsTheEarnedMedals() throws Exception {
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		// Medals 1 and 3 stored as earned, as a comma-separated list.
		App.DB().insertValue("1,3", "Conquistas");
		main.findViewById(R.id.btn_conquistas).performClick();
		ConquistasActivity screen = follow(main, ConquistasActivity.class);
		for (int i = 1; i <= 9; i++) {
			int img = screen.getResources().getIdentifier("img_conquista" + i, "id", screen.getPackageName());
			// Earned medals at full opacity, the rest at half; delta 0 requires the exact values.
			assertEquals("medal " + i, i == 1 || i == 3 ? 1f : 0.5f, screen.findViewById(img).getAlpha(), 0f);
		}
		// The value uses a space as thousands separator and the zł suffix.
		assertEquals("1 000 zł", text(screen, R.id.txt_valor_conquista1));
		assertEquals(screen.getString(R.string.aprendiz), text(screen, R.id.txt_conquistaUtilizador));
	}

	@Test
	public void settingsAreSavedAndMusicFollowsAtOnce() throws Exception {
		DefinicoesActivity settings = openSettings();
		MediaPlayer music = music();
		assertEquals(State.STARTED, state(music));

		click(settings, R.id.checkbox_musicaFundo);
		assertEquals("0", App.DB().getValue("isMusicaOn"));
		// The player is paused at the click itself, with no looper idle in between.
		assertEquals(State.PAUSED, state(music));
		click(settings, R.id.checkbox_musicaFundo);
		assertEquals("1", App.DB().getValue("isMusicaOn"));
		assertEquals(State.STARTED, state(music));

		click(settings, R.id.checkbox_confirmarResposta);
		assertEquals("1", App.DB().getValue("isConfirmacaoOn"));

		// Sounds off: an effect neither plays nor pauses the music.
		click(settings, R.id.checkbox_sonsJogo);
		assertEquals("0", App.DB().getValue("isSonsJogoOn"));
		// Baseline count, so a player made by tocaSom shows up as a size change.
		int made = players.size();
		App.Musica.tocaSom(MusicaFundo.SOM_CORRETO);
		// Same count: the effect was not played at all.
		assertEquals(made, players.size());
		assertEquals(State.STARTED, state(music));
		// Sounds on: the effect plays over paused music.
		click(settings, R.id.checkbox_sonsJogo);
		App.Musica.tocaSom(MusicaFundo.SOM_CORRETO);
		assertEquals(made + 1, players.size());
		// The newest player is the effect, started while the music is paused.
		assertEquals(State.STARTED, state(players.get(made)));
		assertEquals(State.PAUSED, state(music));
		// 1100 ms of clock lets the paused music resume after the effect.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(State.STARTED, state(music));

		// The saved settings are what a new settings screen shows.
		DefinicoesActivity again = Robolectric.buildActivity(DefinicoesActivity.class).setup().get();
		// A new activity reads only stored values, so all three boxes checked proves the clicks
		// were saved.
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_musicaFundo)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_sonsJogo)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_confirmarResposta)).isChecked());
	}

	@Test
	public void logInOpensLoginAndLogOutAsksFirst() throws Exception {
		DefinicoesActivity settings = openSettings();
		assertEquals(settings.getString(R.string.login), text(settings, R.id.btn_login));
		click(settings, R.id.btn_login);
		// follow fails unless the next started activity is LoginActivity.
		follow(settings, LoginActivity.class);

		// With a user id and name stored, a freshly built settings screen shows the name and
		// offers logout.
		App.DB().insertValues(new String[]{"idUtilizador", "Username"}, new String[]{"7", "Ola"});
		settings = Robolectric.buildActivity(DefinicoesActivity.class).setup().get();
		assertEquals("Ola", text(settings, R.id.txt_usernameAutenticado));
		assertEquals(settings.getString(R.string.logout), text(settings, R.id.btn_login));

		click(settings, R.id.btn_login);
		// btn_2 declines the logout; the stored id stays "7".
		popupButton(settings, "btn_2").performClick();
		assertEquals("7", App.DB().getValue("idUtilizador"));

		click(settings, R.id.btn_login);
		assertEquals(settings.getString(R.string.confirmar_logout), ((TextView) popup(settings).getContentView().findViewById(R.id.txt_popup_mensagem)).getText().toString());
		popupButton(settings, "btn_1").performClick();
		// btn_1 confirms: the id becomes empty, the button reads login again and the name is
		// hidden.
		assertEquals("", App.DB().getValue("idUtilizador"));
		assertEquals(settings.getString(R.string.login), text(settings, R.id.btn_login));
		assertEquals(View.GONE, settings.findViewById(R.id.txt_usernameAutenticado).getVisibility());
	}

	@Test
	public void otherLanguagesRateAndFacebookOpenTheirLinks() throws Exception {
		// Without the cross-promotion list: the database's defaults, in name order.
		DefinicoesActivity settings = openSettings();
		GridView grid = (GridView) settings.findViewById(R.id.gridview_idiomas);
		// 12 entries in name order; PL at index 8 is disabled and clicking it starts nothing.
		assertEquals(12, grid.getChildCount());
		assertEquals("NL", langText(grid, 7));
		View pl = grid.getChildAt(8);
		assertEquals("PL", langText(grid, 8));
		assertFalse(pl.isEnabled());
		pl.performClick();
		assertEquals(null, Shadows.shadowOf(settings).getNextStartedActivity());
		grid.getChildAt(2).performClick();
		assertEquals("EN", langText(grid, 2));
		// Another language opens that language's store page.
		assertEquals("market://details?id=com.aldazo.qqm.en", Shadows.shadowOf(settings).getNextStartedActivity().getDataString());

		// Both handlers are called directly with a null View.
		settings.AvaliarBtn_click(null);
		assertEquals("market://details?id=com.aldazo.qqm.pl", Shadows.shadowOf(settings).getNextStartedActivity().getDataString());
		settings.FacebookBtn_click(null);
		assertEquals("fb://profile/000000000000000", Shadows.shadowOf(settings).getNextStartedActivity().getDataString());

		// With the list the splash screen read from the cross-promotion feed: its order.
		startServer();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Polls for up to 10 s because the feed arrives off the main thread; each idle runs what
		// it posted back.
		long end = System.currentTimeMillis() + 10000;
		while (WMCPManager.languageArray.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		settings = Robolectric.buildActivity(DefinicoesActivity.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		grid = (GridView) settings.findViewById(R.id.gridview_idiomas);
		// In the feed's order PL moves to index 7 and is still disabled.
		assertEquals("PL", langText(grid, 7));
		assertFalse(grid.getChildAt(7).isEnabled());
	}

	@Test
	public void otherAppsLoadsItsPage() throws Exception {
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		main.findViewById(R.id.btn_maisJogos).performClick();
		OutrasAppsActivity apps = follow(main, OutrasAppsActivity.class);
		assertEquals("http://www.apps-studio.example/?cat=10",
				Shadows.shadowOf((android.webkit.WebView) apps.findViewById(R.id.webview_apps)).getLastLoadedUrl());
	}

	@Test
	public void musicStopsInTheBackgroundAndComesBack() throws Exception {
		ActivityController<EcraPrincipalActivity> controller = Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		assertEquals(State.STARTED, state(music()));

		// Home: the activity stops, then the system trims the hidden app's memory.
		MediaPlayer before = music();
		// After release the player then reports END, and any further use throws.
		emulateDevice(before);
		controller.pause().stop();
		// Stopping alone does not end the player; the hidden-UI memory trim on the application
		// does.
		controller.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertEquals(State.END, state(before));
		controller.restart().start().resume();
		// Coming back builds a new player rather than restarting the released one.
		assertNotSame(before, music());
		assertEquals(State.STARTED, state(music()));

		// Screen off, then on again.
		before = music();
		emulateDevice(before);
		controller.pause();
		controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Delivers the screen-off broadcast to its receiver before the state is checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.END, state(before));
		controller.resume();
		assertEquals(State.STARTED, state(music()));

		// With music off in the settings it stays silent when the app comes back.
		App.DB().insertValue("0", "isMusicaOn");
		// Music is stored as off before the app goes to the background.
		controller.pause().stop();
		controller.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		controller.restart().start().resume();
		// Nothing plays on return, and the player in mp stays released.
		assertFalse(App.Musica.isPlaying);
		assertEquals(State.END, state(music()));
	}

	private DefinicoesActivity openSettings() throws Exception {
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		main.findViewById(R.id.btn_definicoes).performClick();
		DefinicoesActivity settings = follow(main, DefinicoesActivity.class);
		// Runs what the screen posted during creation before the test inspects it.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static MediaPlayer music() throws Exception {
		// Read on every call, so after a release and rebuild it returns the current player.
		Field f = MusicaFundo.class.getDeclaredField("mp");
		f.setAccessible(true);
		return (MediaPlayer) f.get(App.Musica);
	}

	/** A released player then throws as on a device, instead of quietly "playing" again. */
	private static void emulateDevice(MediaPlayer player) {
		// Without this the shadow lets a released player change state without error.
		Shadows.shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
	}

	private static State state(MediaPlayer player) {
		return Shadows.shadowOf(player).getState();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String langText(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.btn_idioma)).getText().toString();
	}

	private static PopupWindow popup(Activity activity) {
		return Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private static View popupButton(Activity activity, String tag) {
		return popup(activity).getContentView().findViewWithTag(tag);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A language button measured at a given width takes that width, not the width of its text. */
	@Test
	public void aViewMeasuredAtAGivenWidthTakesThatWidth() throws Exception {
		// A long label makes the unconstrained width clearly larger than half of it.
		DefinicoesActivity settings = openSettings();
		View item = settings.getLayoutInflater().inflate(R.layout.item_botao_idioma, null, false);
		((TextView) item.findViewById(R.id.btn_idioma)).setText("PORTUGUES DO BRASIL");
		// Measured with no width limit: the label's natural size.
		Point free = Utils.measureView(settings, item);
		// Forced to half that width: the width follows exactly and the height stays the same.
		Point narrow = Utils.measureView(settings, free.x / 2, item);
		assertEquals(free.x / 2, narrow.x);
		assertEquals(free.y, narrow.y);
	}
}
