/*
 * Drives the question-report form from a running game. novoJogo starts the server and a normal
 * game through the main screen's mode popup, and each test then opens the report popup from the
 * question screen. envia fills the popup's two text fields, found by tag, and presses its first
 * button. ok steps frames until PopUp shows the expected message, then dismisses it. Frames are
 * paused, so every wait moves the main looper's clock on 16 ms at a time instead of idling it
 * outright.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ReportTest extends AppTestBase {

	/**
	 * Host set-up (as in the play tests): the question screen animates without end, so frames come only as the
	 * clock moves; media long enough that the shadow's looping players never wrap.
	 */
	@Before
	public void pausedFramesLongMedia() {
		// With frames paused, layout and the messages queued behind it run only when the looper
		// clock is advanced, which is what frame() does.
		ShadowChoreographer.setPaused(true);
		// Every data source reports 3600000 ms (one hour) with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Every device has one; Robolectric's has none. A player without an account reports under it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	@Test
	public void reportAQuestionDuringAGame() throws Exception {
		PerguntaActivity jogo = novoJogo();
		// Read once the game has started, so it names the question on screen; the empty-string
		// prefix turns the int ID into the first expected report value.
		String pergunta = "" + GameManager.getPerguntaAtual().ID;
		// 39 characters, above the 20-character minimum that the first attempt misses.
		String motivo = "Poprawna odpowiedź jest inna niż podana";

		// A reason under 20 characters: its message, then the form again with what was typed.
		jogo.findViewById(R.id.btn_reportar).performClick();
		envia(jogo, "Zła odpowiedź", "ja@przyklad.pl");
		ok(jogo, R.string.erro_reportar_pergunta);
		// The rejected form keeps the typed reason instead of clearing it.
		assertEquals("Zła odpowiedź", field(jogo, 1).getText().toString());

		// A bad e-mail: its message, nothing sent.
		envia(jogo, motivo, "ja@");
		ok(jogo, R.string.erro_email_incorreto);

		envia(jogo, motivo, "ja@przyklad.pl");
		ok(jogo, R.string.sucesso);
		// Only this last attempt reaches the server; the two rejected ones sent nothing.
		assertEquals(1, server.reports.size());
		// Recorded order: question ID, reason, the ANDROID_ID set in the setup (no account is
		// signed in), then the e-mail.
		assertArrayEquals(new String[] { pergunta, motivo, "a1b2c3d4e5f60718", "ja@przyklad.pl" }, server.reports.get(0));
	}

	@Test
	public void theFormsFieldsTellTheKeyboardTheyTakeText() throws Exception {
		PerguntaActivity jogo = novoJogo();
		jogo.findViewById(R.id.btn_reportar).performClick();

		// What the soft keyboard is told: a text field, Next on the reason, Done on the e-mail.
		int[] actions = { EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE };
		for (int n = 1; n <= 2; n++) {
			EditorInfo info = new EditorInfo();
			field(jogo, n).onCreateInputConnection(info);
			// The mask keeps only the class bits, so variation flags on the field do not affect
			// the check.
			assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
			// Field 1 is checked against actions[0] (Next), field 2 against actions[1] (Done).
			assertEquals(actions[n - 1], info.imeOptions & EditorInfo.IME_MASK_ACTION);
		}
	}

	/** Starts the stand-in server and a normal game from the main screen, as a player does. */
	private PerguntaActivity novoJogo() throws Exception {
		startServer();
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		main.findViewById(R.id.btn_novoJogo).performClick();
		// btn_1 of the game-mode popup starts a normal game.
		popup(main).getContentView().findViewWithTag("btn_1").performClick();
		PerguntaActivity jogo = follow(main, PerguntaActivity.class);
		// One frame so the question screen is laid out before the caller clicks its buttons.
		frame();
		return jogo;
	}

	/** One frame: with paused frames, layout (and the messages it holds back) runs only as the clock moves. */
	private static void frame() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private static PopupWindow popup(android.app.Activity activity) {
		// Always the application's most recent popup, so after each action it is whichever popup
		// replaced the last one.
		return Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private static EditText field(android.app.Activity activity, int n) {
		return popup(activity).getContentView().findViewWithTag("txt_" + n);
	}

	/** Fills the report form (reason, e-mail) and sends it. */
	private static void envia(PerguntaActivity jogo, String motivo, String email) {
		field(jogo, 1).setText(motivo);
		field(jogo, 2).setText(email);
		popup(jogo).getContentView().findViewWithTag("btn_1").performClick();
	}

	/** Waits for the popup with this message and presses its OK. */
	private static void ok(PerguntaActivity jogo, int mensagem) throws Exception {
		// Polls for up to 10 s of wall time, 20 ms apart, because the send finishes off the main
		// thread; each pass advances one frame so the result posted back can show.
		for (long end = System.currentTimeMillis() + 10000; !PopUp.getMensagem().equals(jogo.getString(mensagem)) && System.currentTimeMillis() < end; Thread.sleep(20))
			frame();
		// Fails here, showing both messages, if the wait timed out.
		assertEquals(jogo.getString(mensagem), PopUp.getMensagem());
		popup(jogo).getContentView().findViewWithTag("btn_1").performClick();
	}
}
