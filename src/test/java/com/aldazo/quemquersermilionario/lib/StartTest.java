/*
 * Checks the start of the app. The package's generated R must agree with this library's R. The
 * splash screen hands over to the main screen after three seconds. A new player's main screen and
 * game-mode popup show their defaults.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;

public class StartTest extends AppTestBase {

	@Test
	public void generatedIdsAgreeWithTheAppsOwnR() throws Exception {
		int compared = 0;
		// Each nested class of the package's R is matched by simple name to the library's R;
		// classes or fields without a match are skipped.
		for (Class<?> generated : com.aldazo.qqm.pl.R.class.getClasses()) {
			Class<?> own;
			try {
				own = Class.forName(R.class.getName() + "$" + generated.getSimpleName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field field : generated.getFields()) {
				// Only int fields are compared; arrays and other types are skipped.
				if (field.getType() != int.class) continue;
				Field mine;
				try {
					mine = own.getField(field.getName());
				} catch (NoSuchFieldException e) {
					continue;
				}
				assertEquals(generated.getSimpleName() + "." + field.getName(), mine.getInt(null), field.getInt(null));
				compared++;
			}
		}
		// More than 100 matches are required, so a run that skipped almost everything cannot pass.
		assertTrue("ids compared: " + compared, compared > 100);
	}

	@Test
	public void splashHandsOverToTheMainScreenAfterThreeSeconds() throws Exception {
		// Taken before setup, so both waits are measured from when the splash was created.
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances to 2900 ms after start, just short of three seconds, so no activity has started
		// yet.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 2900 - SystemClock.uptimeMillis()));
		assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
		// 200 ms more passes three seconds; the main screen starts and the splash finishes.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		follow(splash, EcraPrincipalActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void newPlayersMainScreenAndTheGameModePopup() {
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		assertEquals(main.getString(R.string.you), text(main, R.id.txt_nomeUtilizador));
		// A new player has no name, no winnings and a medal at half opacity.
		assertEquals("0 zł", text(main, R.id.txt_ganhosAcumulados));
		assertEquals(0.5f, main.findViewById(R.id.img_conquistaUtilizador).getAlpha(), 0f);

		main.findViewById(R.id.btn_novoJogo).performClick();
		PopupWindow popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(main.getString(R.string.modo_jogo), ((TextView) popup.getContentView().findViewById(R.id.txt_popup_mensagem)).getText().toString());
		assertEquals(main.getString(R.string.normal), ((TextView) popup.getContentView().findViewWithTag("btn_1")).getText().toString());
		assertEquals(main.getString(R.string.contrarrelogio), ((TextView) popup.getContentView().findViewWithTag("btn_2")).getText().toString());
		assertEquals(main.getString(R.string.cancelar), ((TextView) popup.getContentView().findViewWithTag("btn_3")).getText().toString());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
