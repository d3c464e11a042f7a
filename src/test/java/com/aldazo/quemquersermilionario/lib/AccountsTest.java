/*
 * Drives the account screens on the host and checks both what they show and what the server
 * recorded. Each test seeds accounts on the server that reset() starts, then moves between screens
 * by clicking views and starting the intents those clicks queue. open() and back() pause, stop and
 * resume controllers in the order Android uses, so each screen's resume logic runs before the
 * assertions that depend on it. All helpers share the paused main looper: idle() runs posted work,
 * and waitFor() alternates idling with real sleeps because the server answers on other threads.
 * popUpOk(), button() and passwordPrompt() reach the single static PopUp the app shows.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.utils.Conquistas;
import com.aldazo.quemquersermilionario.server.StandInServer;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** J13 register, J14 log in, J15 Facebook, J16 password prompt, J18 winnings and statistics sent. */
public class AccountsTest extends AppTestBase {

	@Before
	public void reset() throws Exception {
		// Clears static state an earlier test may have left: any Facebook session, and the App
		// flags that change what the main screen does when it starts. A fresh server then starts,
		// and AppTestBase.closePopUp stops it after the test.
		LoginManager.getInstance().logOut();
		App.veioDoRegistoComSucesso = false;
		App.primeiraVez = false;
		App.isContraRelogio = false;
		startServer();
	}

	@Test
	public void registerFromTheLoginScreenLogsInAtOnce() throws Exception {
		// An account with this name already exists and gets id 1, so the later registration under
		// the same name must fail. The account that does get created is therefore the second
		// entry, server.contas.get(1).
		conta("ania", "111111", 0);
		ActivityController<EcraPrincipalActivity> main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		main.get().findViewById(R.id.ll_ganhosAcumulados).performClick();
		ActivityController<LoginActivity> login = open(main, LoginActivity.class);
		login.get().findViewById(R.id.btn_registo).performClick();
		ActivityController<RegistoActivity> registo = open(login, RegistoActivity.class);
		RegistoActivity r = registo.get();

		// With every field empty the app rejects the form locally with a popup; popUpOk dismisses
		// it so the next popup can be read.
		r.findViewById(R.id.btn_login).performClick();
		assertEquals(r.getString(R.string.erro_campos_vazios), popUpOk());
		type(r, R.id.txt_username, "ania");
		type(r, R.id.txt_password, "segredo1");
		type(r, R.id.txt_confirmarPassword, "segredo2");
		r.findViewById(R.id.btn_login).performClick();
		assertEquals(r.getString(R.string.erro_password_nao_coincide), popUpOk());
		type(r, R.id.txt_confirmarPassword, "segredo1");
		r.findViewById(R.id.btn_login).performClick();
		// The duplicate-name check needs a server round trip, so the test waits for the popup
		// instead of reading it at once.
		waitFor(() -> PopUp.isOpen);
		assertEquals(r.getString(R.string.erro_username_existe), popUpOk());

		type(r, R.id.txt_username, "Zofia Kot");
		r.findViewById(R.id.btn_login).performClick();
		// A successful registration finishes the registration screen; the login screen then
		// finishes too, so the new account is logged in without a separate login.
		waitFor(r::isFinishing);
		assertEquals("Zofia Kot", server.contas.get(1).nome);
		assertEquals("segredo1", server.contas.get(1).codigo);
		// The login screen finishes only after it is back in front, so back() has to run before
		// waiting on it.
		back(registo, login);
		waitFor(login.get()::isFinishing);
		back(login, main);
		assertEquals("Zofia Kot", text(main.get(), R.id.txt_nomeUtilizador));
	}

	@Test
	public void logInWithNameAndCodeThenKeepTheCode() throws Exception {
		StandInServer.Conta c = conta("Marek", "424242", 5000);
		// The account holds achievements 1 and 2; the main screen is expected to show the name of
		// 2, the last one listed.
		c.conquistas = "1,2";
		ActivityController<EcraPrincipalActivity> main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		main.get().findViewById(R.id.ll_ganhosAcumulados).performClick();
		ActivityController<LoginActivity> login = open(main, LoginActivity.class);
		LoginActivity l = login.get();

		type(l, R.id.txt_username, "Marek");
		type(l, R.id.txt_password, "000000");
		l.findViewById(R.id.btn_login).performClick();
		waitFor(() -> PopUp.isOpen);
		// A wrong code shows an error popup and leaves the login screen open for another try.
		assertEquals(l.getString(R.string.erro_username_password), popUpOk());
		assertFalse(l.isFinishing());

		type(l, R.id.txt_password, "424242");
		l.findViewById(R.id.btn_login).performClick();
		waitFor(l::isFinishing);
		back(login, main);
		EcraPrincipalActivity m = main.get();
		assertEquals("Marek", text(m, R.id.txt_nomeUtilizador));
		// 5000 is shown with a space as the thousands separator and the zł suffix.
		assertEquals("5 000 zł", text(m, R.id.txt_ganhosAcumulados));
		assertEquals(Conquistas.getAchivementName(2), text(m, R.id.txt_conquistaUtilizador));

		// J16: the code was never changed, so the main screen offers to change it; keeping it ends the prompt.
		assertTrue(passwordPrompt());
		// The prompt's message includes the current code.
		assertTrue(PopUp.getMensagem().contains("424242"));
		button("btn_2").performClick();
		// Pausing and resuming runs the main screen's start-up checks again; once the code is
		// kept, no prompt opens.
		main.pause().resume();
		assertFalse(passwordPrompt());
	}

	@Test
	public void changeTheCodeFromTheMainScreenPrompt() throws Exception {
		StandInServer.Conta c = conta("Marek", "424242", 5000);
		// The value "0" stands for a code that was never changed, which is what makes the main
		// screen prompt.
		EcraPrincipalActivity m = mainScreenOf(c, "0").get();
		assertTrue(passwordPrompt());

		// The two entries differ, so the prompt shows an error. popUpOk closes only that error,
		// and the prompt underneath stays open for a second try.
		PopUp.getEditTextInput(1).setText("nowy1");
		PopUp.getEditTextInput(2).setText("nowy2");
		button("btn_1").performClick();
		assertEquals(m.getString(R.string.erro_password_nao_coincide), popUpOk());
		assertTrue(PopUp.isOpen);
		PopUp.getEditTextInput(1).setText("nowy1");
		PopUp.getEditTextInput(2).setText("nowy1");
		button("btn_1").performClick();
		// Saving the new code goes through the server, so the test waits for the result popup.
		waitFor(() -> PopUp.isOpen);
		assertEquals(m.getString(R.string.password_redefinida_sucesso), popUpOk());
		// The new code is stored both on the server and on the device, and alterouPassword becomes
		// "1" so the prompt does not return.
		assertEquals("nowy1", c.codigo);
		assertEquals("nowy1", App.DB().getValue("CodigoSync"));
		assertEquals("1", App.DB().getValue("alterouPassword"));
	}

	@Test
	public void facebookLoginFromTheLoginScreen() throws Exception {
		ActivityController<EcraPrincipalActivity> main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		main.get().findViewById(R.id.ll_ganhosAcumulados).performClick();
		ActivityController<LoginActivity> login = open(main, LoginActivity.class);
		LoginActivity l = login.get();

		l.findViewById(R.id.btn_loginFacebook).performClick();	// no one signed in to Facebook: cancel
		// Runs the posted Facebook callback, which reports a cancel because there is no token.
		idle();
		assertFalse(l.isFinishing());
		// A cancelled Facebook login creates no account.
		assertTrue(server.contas.isEmpty());

		// With a token and a profile in place, the same button now creates a server account tied
		// to that Facebook id.
		signInToFacebook();
		l.findViewById(R.id.btn_loginFacebook).performClick();
		waitFor(l::isFinishing);
		assertEquals("fb-77", server.contas.get(0).idFacebook);
		back(login, main);
		assertEquals("Ola Nowak", text(main.get(), R.id.txt_nomeUtilizador));
		// Where the Facebook picture can't be fetched (no network here), no photo is stored and the default one shows.
		String foto = App.DB().getValue("FotoUtilizador");
		assertTrue(foto == null || new File(foto).isFile());
		// An account created through Facebook gets no prompt to change its code.
		assertFalse(passwordPrompt());
	}

	@Test
	public void linkTheAccountToFacebookInSettings() throws Exception {
		StandInServer.Conta c = conta("Marek", "424242", 5000);
		// facebookInSettings returns with the link-accounts popup already open.
		DefinicoesActivity d = facebookInSettings(c);
		assertEquals(d.getString(R.string.aviso_juntar_contas), PopUp.getMensagem());
		// Accepting links the Facebook id to the logged-in account, and the device keeps that
		// account's username.
		button("btn_1").performClick();
		// The Facebook button is hidden once the link is done, which marks the end of the
		// asynchronous work.
		waitFor(() -> d.findViewById(R.id.btn_loginFacebook).getVisibility() == View.GONE);
		assertEquals("fb-77", c.idFacebook);
		assertEquals("fb-77", App.DB().getValue("idFacebook"));
		assertEquals("Marek", App.DB().getValue("Username"));
	}

	@Test
	public void declineLinkingLogsOutAndSignsInWithFacebook() throws Exception {
		StandInServer.Conta c = conta("Marek", "424242", 5000);
		DefinicoesActivity d = facebookInSettings(c);
		// Declining leaves the current account unlinked and creates a second account for the
		// Facebook identity. The device then switches to that second account.
		button("btn_2").performClick();
		waitFor(() -> d.findViewById(R.id.btn_loginFacebook).getVisibility() == View.GONE);
		assertEquals("", c.idFacebook);
		assertEquals("fb-77", server.contas.get(1).idFacebook);
		assertEquals("Ola Nowak", App.DB().getValue("Username"));
		assertEquals("Ola Nowak", text(d, R.id.txt_usernameAutenticado));
	}

	@Test
	public void cancellingALinkStillWaitingForTheProfileEndsIt() throws Exception {
		StandInServer.Conta c = conta("Marek", "424242", 5000);
		DefinicoesActivity d = facebookInSettings(c);
		Profile.setCurrentProfile(null);	// the profile is gone by the time the user says yes
		button("btn_1").performClick();
		// Cancels the progress dialog shown while the task waits. The test passes only if
		// loginTask reaches FINISHED within waitFor's 10 seconds.
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> d.loginTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void aFinishedGamesWinningsReachTheServer() throws Exception {
		StandInServer.Conta c = conta("Marek", "424242", 5000);
		// "1" keeps the code prompt from opening over the screen.
		ActivityController<EcraPrincipalActivity> main = mainScreenOf(c, "1");
		assertEquals("5 000 zł", text(main.get(), R.id.txt_ganhosAcumulados));

		App.DB().updateDinheiro(1000f);	// what the game does when it ends with 1 000
		// The upload happens asynchronously, so the test waits until the server total reaches 5000
		// + 1000.
		waitFor(() -> c.dinheiro == 6000);
		assertEquals(1000, c.dinheiroSemana);
		assertEquals(1000, c.dinheiroMes);
		// The main screen reads the total again when it resumes, so the label changes only after
		// pause and resume.
		main.pause().resume();
		assertEquals("6 000 zł", text(main.get(), R.id.txt_ganhosAcumulados));
	}

	@Test
	public void questionStatisticsAreSentAtStart() throws Exception {
		// primeiraVez makes the main screen run its first-start work, which sends the local
		// question statistics.
		App.primeiraVez = true;
		// Question 3 is recorded as answered right and question 7 as answered wrong.
		App.DB().updatePergunta(3, true);
		App.DB().updatePergunta(7, false);
		Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		// The local statistics are emptied once they are sent, which is the signal to wait on.
		waitFor(() -> App.DB().getEstatisticas().isEmpty());
		assertEquals(2, server.estatisticas.size());
		// Each array reads as one answer and then 1 or 0 right, matching the true and false
		// recorded above.
		assertEquals("[1, 1]", Arrays.toString(server.estatisticas.get(3)));
		assertEquals("[1, 0]", Arrays.toString(server.estatisticas.get(7)));
	}

	// ---- helpers ----

	private StandInServer.Conta conta(String nome, String codigo, long dinheiro) {
		// Ids are one-based positions in server.contas, so contas.get(i) holds id i + 1. Names are
		// not checked for duplicates.
		StandInServer.Conta c = new StandInServer.Conta();
		c.id = server.contas.size() + 1;
		c.nome = nome;
		c.codigo = codigo;
		c.dinheiro = dinheiro;
		server.contas.add(c);
		return c;
	}

	/** The main screen on a device logged in to account c (as a login leaves it), once the sync it starts is back. */
	private static ActivityController<EcraPrincipalActivity> mainScreenOf(StandInServer.Conta c, String alterouPassword)
			throws Exception {
		// Writes the values a login leaves on the device, with the account id stored as text.
		App.DB().insertValues(new String[] { "idUtilizador", "Username", "CodigoSync", "alterouPassword" },
				new String[] { "" + c.id, c.nome, c.codigo, alterouPassword });
		ActivityController<EcraPrincipalActivity> main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		// The winnings label leaving "0 zł" means the sync has returned. An account with 0
		// winnings would therefore time out here.
		waitFor(() -> !text(main.get(), R.id.txt_ganhosAcumulados).equals("0 zł"));
		return main;
	}

	private static void signInToFacebook() {
		// The token expires 3600000 ms, one hour, from now, so it is still valid while the test
		// runs.
		AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 3600000)));
		Profile.setCurrentProfile(new Profile("fb-77", "Ola Nowak"));
	}

	/** Settings, from the main screen of account c, with a Facebook identity signed in and its button tapped. */
	private static DefinicoesActivity facebookInSettings(StandInServer.Conta c) throws Exception {
		// Passing "1" keeps the code prompt from opening over the settings screen.
		ActivityController<EcraPrincipalActivity> main = mainScreenOf(c, "1");
		main.get().findViewById(R.id.btn_definicoes).performClick();
		DefinicoesActivity d = open(main, DefinicoesActivity.class).get();
		// The link hint is visible before any sign-in, which shows the account is not linked yet.
		assertEquals(View.VISIBLE, d.findViewById(R.id.txt_associarFacebook).getVisibility());
		signInToFacebook();
		d.findViewById(R.id.btn_loginFacebook).performClick();
		waitFor(() -> PopUp.isOpen);
		return d;
	}

	/** Starts the activity `from` asked for, after pausing `from` as Android would. */
	private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// opened only once. The check fails if the last intent started targets any other class.
		Intent next = Shadows.shadowOf(from.get()).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		// The old screen is paused before the new one is set up, which is the order Android uses.
		from.pause();
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** The finished screen goes away and the one below it comes back. */
	private static void back(ActivityController<?> finished, ActivityController<?> below) {
		// Destroys the finished screen before resuming the one below, then runs what the resume
		// posted.
		finished.pause().stop().destroy();
		below.resume();
		idle();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The open popup's message, after pressing its first button. */
	private static String popUpOk() {
		// The message is read before the click, which closes this popup.
		assertTrue(PopUp.isOpen);
		String m = PopUp.getMensagem();
		button("btn_1").performClick();
		idle();
		return m;
	}

	private static View button(String tag) {
		// Takes the newest PopupWindow the shadow application saw, whichever screen opened it.
		// Buttons are found by their btn_1 or btn_2 tag.
		PopupWindow pw = Shadows.shadowOf((Application) App.getContext().getApplicationContext()).getLatestPopupWindow();
		return pw.getContentView().findViewWithTag(tag);
	}

	/** Whether the main screen shows a popup once its layout is done (it retries every second until then). */
	private static boolean passwordPrompt() {
		// Advances the clock 1100 ms, just past the one-second retry, so a pending prompt has time
		// to show.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return PopUp.isOpen;
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Uses real 20 ms sleeps between idles because the server replies on other threads. It
		// fails after 10 seconds of wall time.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
		}
	}
}
