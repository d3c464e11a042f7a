/*
 * Tests how the question database is updated through the Update task: a check from settings, the
 * main screen's own check every five days, a server error while downloading, and cancelling. Each
 * test starts a server that answers a given version and question file. The requests run off the
 * main thread, so popups are awaited by polling PopUp.getMensagem while idling the main looper.
 * Update.isCheckingUpdate and isUpdating are static and are reset before each test, so unfinished
 * work in one test cannot block the next.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.task.Update;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;

public class UpdateTest extends AppTestBase {

	@Before
	public void reset() {
		Update.isCheckingUpdate = false;
		Update.isUpdating = false;
	}

	@Test
	public void settingsChecksDownloadsAndRestartsOnTheNewQuestions() throws Exception {
		// False keeps the main screen from running its own check, so only the settings click
		// checks.
		App.primeiraVez = false;
		startServer();	// answers the app's own version, 12
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		main.findViewById(R.id.btn_definicoes).performClick();
		DefinicoesActivity settings = follow(main, DefinicoesActivity.class);
		ArrayList<View> found = new ArrayList<>();
		settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.atualizar_perguntas), View.FIND_VIEWS_WITH_TEXT);
		// The entry is found by its visible text.
		View atualizar = found.get(0);

		atualizar.performClick();
		// The server's version equals the app's, so the result is the no-update message, dismissed
		// with btn_1.
		button(waitPopUp(settings, R.string.nao_existe_atualizacao), 1).performClick();

		// A newer question file on the server: every question's text starts with "Nowe: ".
		File novo = File.createTempFile("perguntas", ".sqlite");
		Files.copy(new File("src/main/assets/qqm_questions.sqlite").toPath(), novo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(novo.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// SQLite's || prefixes every question text in place.
		db.execSQL("UPDATE pergunta SET Pergunta = 'Nowe: ' || Pergunta");
		db.close();
		// The old server is stopped before the new one starts with version 13.
		server.stop();
		startServer(novo, 13);

		atualizar.performClick();
		button(waitPopUp(settings, R.string.exite_atualizacao), 1).performClick();
		// Accepting the update leads to the success message, whose OK restarts the app.
		button(waitPopUp(settings, R.string.sucesso_vai_reiniciar), 1).performClick();
		assertTrue(settings.isFinishing());
		// The restart finishes settings and starts the main screen.
		follow(settings, EcraPrincipalActivity.class);
		// The stored version follows the server's.
		assertEquals("13", App.DB().getValue("VersaoOnline"));
		assertTrue(App.DB().getPergunta(App.DB().getPerguntas().get(0)).Pergunta.startsWith("Nowe: "));
	}

	@Test
	public void mainScreenChecksByItselfOnceFiveDaysHavePassed() throws Exception {
		startServer(new File("src/main/assets/qqm_questions.sqlite"), 13);
		// First start: only the date of the next check is set, five days on.
		App.primeiraVez = true;
		Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		// 5 × 24 × 3600 × 1000 = 432000000 ms, computed as long.
		long cincoDias = 5 * 24 * 3600 * 1000L;
		// Within 60 s of now plus five days, allowing for time spent in setup.
		assertEquals(System.currentTimeMillis() + cincoDias, Long.parseLong(App.DB().getValue("proximo_update")), 60000);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// A first start does not check, so no popup is open.
		assertTrue(!PopUp.isOpen);

		// That date has passed: the next start checks, finds questions and asks; the next date moves on.
		App.DB().insertValue("1", "proximo_update");
		// The stored date of 1 ms is long past, so this start checks.
		App.primeiraVez = true;
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		waitPopUp(main, R.string.exite_atualizacao);
		assertEquals(System.currentTimeMillis() + cincoDias, Long.parseLong(App.DB().getValue("proximo_update")), 60000);
	}

	@Test
	public void aServerErrorInsteadOfTheQuestionFileKeepsTheQuestions() throws Exception {
		App.primeiraVez = false;
		// A server with version 13 that answers the file request (the one naming its language, idl) with an error page.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("standin.port"))), 0);
		// Binds the port named by the standin.port property and answers every request to /game.
		http.createContext("/game", ex -> {
			// The body is decoded as ISO-8859-1 so any byte decodes; a body containing "idl=" is
			// the file request.
			boolean ficheiro = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).contains("idl=");
			// The version request gets Base64-encoded JSON with version 13; the file request gets
			// an HTML page with status 500.
			byte[] r = ficheiro ? "<html>500 Internal Server Error</html>".getBytes() : Base64.getEncoder().encode("[{\"Versao\":13}]".getBytes());
			ex.sendResponseHeaders(ficheiro ? 500 : 200, r.length);
			ex.getResponseBody().write(r);
			ex.close();
		});
		http.start();
		try {
			EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
			main.findViewById(R.id.btn_definicoes).performClick();
			DefinicoesActivity settings = follow(main, DefinicoesActivity.class);
			atualizar(settings).performClick();
			button(waitPopUp(settings, R.string.exite_atualizacao), 1).performClick();
			button(waitPopUp(settings, R.string.erro_atualizar), 1).performClick();
			// After the failed download the version stays 12 and questions are still there.
			assertEquals("12", App.DB().getValue("VersaoOnline"));
			assertTrue(App.DB().getPerguntas().size() > 0);
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			http.stop(0);
		}
	}

	@Test
	public void cancellingTheDownloadOrTheCheckLetsTheUserCheckAgain() throws Exception {
		startServer(new File("src/main/assets/qqm_questions.sqlite"), 13);
		// The main screen's own check finds questions; the user says yes, then cancels the download.
		App.DB().insertValue("1", "proximo_update");
		// Together with the past date, this makes the main screen run its own check.
		App.primeiraVez = true;
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		PopupWindow pergunta = waitPopUp(main, R.string.exite_atualizacao);
		// The stand-in answers one request at a time, so holding it keeps the answer back until the cancel is in.
		synchronized (server) {
			button(pergunta, 1).performClick();
			ShadowDialog.getLatestDialog().cancel();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// A cancelled download ends in the update-error message.
		button(waitPopUp(main, R.string.erro_atualizar), 1).performClick();

		// In settings the user cancels a check, then checks again.
		main.findViewById(R.id.btn_definicoes).performClick();
		DefinicoesActivity settings = follow(main, DefinicoesActivity.class);
		synchronized (server) {
			atualizar(settings).performClick();
			ShadowDialog.getLatestDialog().cancel();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// Waits up to 10 s for the cancelled check to clear its flag, idling so it can finish.
		for (long end = System.currentTimeMillis() + 10000; Update.isCheckingUpdate && System.currentTimeMillis() < end; Thread.sleep(20))
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Update.isCheckingUpdate);
		// Once the flag is clear a new check is allowed and reaches the update question again.
		atualizar(settings).performClick();
		waitPopUp(settings, R.string.exite_atualizacao);
	}

	/** The server as it would start with -Dstandin.questions and -Dstandin.questions.version. */
	private void startServer(File perguntas, int versao) throws Exception {
		// The properties are read when the server starts and cleared afterwards, so a later plain
		// startServer() does not inherit them.
		System.setProperty("standin.questions", perguntas.getPath());
		System.setProperty("standin.questions.version", "" + versao);
		try {
			startServer();
		} finally {
			System.clearProperty("standin.questions");
			System.clearProperty("standin.questions.version");
		}
	}

	private static PopupWindow waitPopUp(Activity activity, int mensagem) throws Exception {
		// Polls for up to 10 s, 20 ms apart, idling so the result posted from the background can
		// open its popup.
		for (long end = System.currentTimeMillis() + 10000; !PopUp.getMensagem().equals(activity.getString(mensagem)) && System.currentTimeMillis() < end; Thread.sleep(20))
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(mensagem), PopUp.getMensagem());
		return Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	/** The settings entry that checks for new questions. */
	private static View atualizar(Activity settings) {
		ArrayList<View> found = new ArrayList<>();
		settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.atualizar_perguntas), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static View button(PopupWindow popup, int n) {
		return popup.getContentView().findViewWithTag("btn_" + n);
	}
}
