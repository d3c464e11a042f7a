package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.task.Update;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class UpdateTest extends AppTestBase {

	@Before
	public void reset() {
		Update.isCheckingUpdate = false;
		Update.isUpdating = false;
	}

	@Test
	public void settingsChecksDownloadsAndRestartsOnTheNewQuestions() throws Exception {
		App.primeiraVez = false;
		startServer();	// answers the app's own version, 12
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		main.findViewById(R.id.btn_definicoes).performClick();
		DefinicoesActivity settings = follow(main, DefinicoesActivity.class);
		ArrayList<View> found = new ArrayList<>();
		settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.atualizar_perguntas), View.FIND_VIEWS_WITH_TEXT);
		View atualizar = found.get(0);

		atualizar.performClick();
		button(waitPopUp(settings, R.string.nao_existe_atualizacao), 1).performClick();

		// A newer question file on the server: every question's text starts with "Nowe: ".
		File novo = File.createTempFile("perguntas", ".sqlite");
		Files.copy(new File("src/main/assets/qqm_questions.sqlite").toPath(), novo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(novo.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE pergunta SET Pergunta = 'Nowe: ' || Pergunta");
		db.close();
		server.stop();
		startServer(novo, 13);

		atualizar.performClick();
		button(waitPopUp(settings, R.string.exite_atualizacao), 1).performClick();
		button(waitPopUp(settings, R.string.sucesso_vai_reiniciar), 1).performClick();
		assertTrue(settings.isFinishing());
		follow(settings, EcraPrincipalActivity.class);
		assertEquals("13", App.DB().getValue("VersaoOnline"));
		assertTrue(App.DB().getPergunta(App.DB().getPerguntas().get(0)).Pergunta.startsWith("Nowe: "));
	}

	@Test
	public void mainScreenChecksByItselfOnceFiveDaysHavePassed() throws Exception {
		startServer(new File("src/main/assets/qqm_questions.sqlite"), 13);
		// First start: only the date of the next check is set, five days on.
		App.primeiraVez = true;
		Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		long cincoDias = 5 * 24 * 3600 * 1000L;
		assertEquals(System.currentTimeMillis() + cincoDias, Long.parseLong(App.DB().getValue("proximo_update")), 60000);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!PopUp.isOpen);

		// That date has passed: the next start checks, finds questions and asks; the next date moves on.
		App.DB().insertValue("1", "proximo_update");
		App.primeiraVez = true;
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		waitPopUp(main, R.string.exite_atualizacao);
		assertEquals(System.currentTimeMillis() + cincoDias, Long.parseLong(App.DB().getValue("proximo_update")), 60000);
	}

	/** The server as it would start with -Dstandin.questions and -Dstandin.questions.version. */
	private void startServer(File perguntas, int versao) throws Exception {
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
		for (long end = System.currentTimeMillis() + 10000; !PopUp.getMensagem().equals(activity.getString(mensagem)) && System.currentTimeMillis() < end; Thread.sleep(20))
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(mensagem), PopUp.getMensagem());
		return Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private static View button(PopupWindow popup, int n) {
		return popup.getContentView().findViewWithTag("btn_" + n);
	}
}
