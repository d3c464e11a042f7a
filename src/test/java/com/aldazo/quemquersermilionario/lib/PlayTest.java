/*
 * Drives the quiz app end to end under Robolectric, from the main screen through the mode popup
 * into a game, then through answers, lifelines and dialogs. The helpers keep no state of their
 * own: they read the game's current fragment and the static GameManager, App and PopUp state. A
 * test must therefore start the game with novoJogo before answering. After each click it must let
 * the paused main looper run (espera, dialogo, idle), because the next screen shows only once the
 * clock moves. Time-trial tests also sleep in real time, because the countdown runs outside the
 * looper.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.fragments.GameOverFragment;
import com.aldazo.quemquersermilionario.lib.fragments.MilionarioFragment;
import com.aldazo.quemquersermilionario.lib.fragments.PatamarFragment;
import com.aldazo.quemquersermilionario.lib.fragments.PerguntaFragment;
import com.aldazo.quemquersermilionario.lib.popup.LevelReachedDialog;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class PlayTest extends AppTestBase {

	/**
	 * Host set-up: the lifelines flip forever while unused, so frames come only as the test moves the clock; and
	 * media long enough that the shadow's looping players (which double their events each loop) never wrap.
	 */
	@Before
	public void pausedFramesLongMedia() {
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// PopUp is reached through static members, so it is closed before every test; otherwise a
		// popup left open by an earlier test would be seen by popup() or PopUp.isOpen.
		PopUp.hide();
	}

	@Test
	public void newGameCancelLeavesTheMainScreenNormalStartsTheQuestions() throws Exception {
		ActivityController<EcraPrincipalActivity> main = principal();
		View ecra = main.get().findViewById(R.id.rl_ecraPrincipal);
		// A snapshot of every text on the main screen, so that cancelling the popup can be shown
		// to change nothing.
		List<String> antes = texts(ecra);
		main.get().findViewById(R.id.btn_novoJogo).performClick();
		popup().findViewWithTag("btn_3").performClick();
		assertFalse(PopUp.isOpen);
		// No started activity means the cancel did not begin a game.
		assertNull(Shadows.shadowOf(main.get()).getNextStartedActivity());
		assertEquals(antes, texts(ecra));

		// btn_1 is the normal mode: the time-trial flag is off, the countdown bar is hidden and
		// the money starts at 0 zł.
		PerguntaActivity game = novoJogo(main, "btn_1");
		assertFalse(App.isContraRelogio);
		assertTrue(game.currentFragment instanceof PerguntaFragment);
		assertEquals(GameManager.getPerguntaAtual().Pergunta, texto(game, R.id.txt_pergunta));
		assertEquals(View.INVISIBLE, game.currentFragment.getView().findViewById(R.id.pb_contraRelogio).getVisibility());
		assertEquals("0 zł", texto(game, R.id.txt_totalAtual));
	}

	@Test
	public void finalAnswerConfirmationNoLetsTheAnswerBeChosenAgainYesGoesToTheLadder() throws Exception {
		ActivityController<EcraPrincipalActivity> main = principal();
		main.get().findViewById(R.id.btn_definicoes).performClick();
		// Ticking the settings checkbox stores "1" under isConfirmacaoOn, and from then on each
		// answer asks for a final confirmation before it counts.
		follow(main.get(), DefinicoesActivity.class).findViewById(R.id.checkbox_confirmarResposta).performClick();
		assertEquals("1", App.DB().getValue("isConfirmacaoOn"));

		PerguntaActivity game = novoJogo(main, "btn_1");
		int id = GameManager.getPerguntaAtual().ID;
		Button b = responde(game, true);
		// substring(1) drops the message's first character, so the check covers only ": ", the
		// chosen answer's text and the final-answer string on the next line.
		assertEquals(": " + b.getText() + "\n" + game.getString(R.string.resposta_final), PopUp.getMensagem().substring(1));
		// btn_2 declines: after 5 s of clock the popup is gone, the same button is enabled again
		// and the question stays on screen.
		popup().findViewWithTag("btn_2").performClick();
		idle(5000);
		assertFalse(PopUp.isOpen);
		assertTrue(b.isEnabled());
		assertTrue(game.currentFragment instanceof PerguntaFragment);

		b.performClick();
		popup().findViewWithTag("btn_1").performClick();
		espera(game, PatamarFragment.class);
		assertEquals("100", GameManager.DinheiroAtual);
		// Statistics hold the question id followed by ",1,1" after a right answer; the
		// wrong-answer tests look for ",1,0" instead.
		assertEquals(id + ",1,1", App.DB().getEstatisticas());
		espera(game, PerguntaFragment.class);
		assertEquals(1, GameManager.PerguntaAtual);
		assertEquals("100 zł", texto(game, R.id.txt_totalAtual));
	}

	@Test
	public void aWrongAnswerAfterTheFirstMilestoneKeeps1000ForTheMainScreen() throws Exception {
		ActivityController<EcraPrincipalActivity> main = principal();
		PerguntaActivity game = novoJogo(main, "btn_1");
		// Five right answers. Each shows the ladder with DinheiroAtual equal to the string
		// patamar_i, and its indicator centred on row txt_patamar_i; both ids are looked up by
		// reflection on R.
		for (int i = 1; i <= 5; i++) {
			responde(game, true);
			espera(game, PatamarFragment.class);
			assertEquals(game.getString(R.string.class.getField("patamar_" + i).getInt(null)), GameManager.DinheiroAtual);
			assertTrue("the ladder marks level " + i, marca(game, R.id.class.getField("txt_patamar_" + i).getInt(null)));
			// After the fifth answer the milestone dialog comes before any question, so the
			// question is not waited for here.
			if (i < 5) espera(game, PerguntaFragment.class);
		}
		Dialog marco = dialogo();
		assertEquals("1 000 zł", ((TextView) marco.findViewById(R.id.milestoneValueTextView)).getText().toString());
		marco.findViewById(R.id.continueButtonLinearLayout).performClick();
		espera(game, PerguntaFragment.class);

		int id = GameManager.getPerguntaAtual().ID;
		// A wrong answer on question six ends the game; once the dialog is dismissed with not-now,
		// the end screen keeps the 1 000 zł milestone.
		responde(game, false);
		dialogo().findViewById(R.id.notNowButtonLinearLayout).performClick();
		espera(game, GameOverFragment.class);
		assertEquals("1 000 zł", texto(game, R.id.txt_valorGanho));
		assertTrue(App.DB().getEstatisticas().contains(id + ",1,0"));

		sai(game);
		main.resume();
		// Back on the resumed main screen, the accumulated winnings show the kept milestone.
		assertEquals("1 000 zł", text(main.get(), R.id.txt_ganhosAcumulados));
	}

	@Test
	public void quittingKeepsTheMoneyReached() throws Exception {
		ActivityController<EcraPrincipalActivity> main = principal();
		PerguntaActivity game = novoJogo(main, "btn_1");
		responde(game, true);
		espera(game, PatamarFragment.class);
		espera(game, PerguntaFragment.class);
		game.currentFragment.getView().findViewById(R.id.btn_sair).performClick();
		// The quit popup names the money reached, 100 zł after one right answer.
		assertEquals(game.getString(R.string.deseja_sair, "100 zł"), PopUp.getMensagem());
		popup().findViewWithTag("btn_1").performClick();
		espera(game, GameOverFragment.class);
		assertEquals("100 zł", texto(game, R.id.txt_valorGanho));
		sai(game);
		main.resume();
		assertEquals("100 zł", text(main.get(), R.id.txt_ganhosAcumulados));
	}

	@Test
	public void fifteenRightAnswersClimbTheLadderToTheMillion() throws Exception {
		List<ShadowMediaPlayer> sons = new ArrayList<>();
		// Every MediaPlayer created from here on is recorded, so the winner sound can be checked
		// at the end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sons.add(shadow));
		ActivityController<EcraPrincipalActivity> main = principal();
		PerguntaActivity game = novoJogo(main, "btn_1");
		// Fourteen answers climb the ladder; the milestone dialogs after the fifth and the tenth
		// answers must be continued before the next question appears.
		for (int i = 1; i < 15; i++) {
			responde(game, true);
			espera(game, PatamarFragment.class);
			assertEquals(game.getString(R.string.class.getField("patamar_" + i).getInt(null)), GameManager.DinheiroAtual);
			if (i == 10) {
				Dialog marco = dialogo();
				assertEquals("32 000 zł", ((TextView) marco.findViewById(R.id.milestoneValueTextView)).getText().toString());
				marco.findViewById(R.id.continueButtonLinearLayout).performClick();
			} else if (i == 5) {
				dialogo().findViewById(R.id.continueButtonLinearLayout).performClick();
			}
			espera(game, PerguntaFragment.class);
		}
		responde(game, true);
		// The fifteenth answer skips the ladder and leads straight to the millionaire screen.
		espera(game, MilionarioFragment.class);
		assertEquals(game.getString(R.string.parabens) + "\n1 000 000 zł", texto(game, R.id.txt_congrats));
		assertTrue(sons.stream().anyMatch(som -> som.getSourceResId() == R.raw.som_vencedor && som.isReallyPlaying()));
		sai(game);
		main.resume();
		assertEquals("1 000 000 zł", text(main.get(), R.id.txt_ganhosAcumulados));
	}

	@Test
	public void timeTrialSkipsTheLadderAndATimeOutIsAWrongAnswer() throws Exception {
		ActivityController<EcraPrincipalActivity> main = principal();
		PerguntaActivity game = novoJogo(main, "btn_2");
		assertTrue(App.isContraRelogio);
		ProgressBar pb = game.currentFragment.getView().findViewById(R.id.pb_contraRelogio);
		assertEquals(View.VISIBLE, pb.getVisibility());
		// btn_2 is the time trial: the bar has 15 steps and starts full.
		assertEquals(15, pb.getMax());
		assertEquals(15, pb.getProgress());

		proximaPerguntaSemPatamar(game);
		assertEquals("100 zł", texto(game, R.id.txt_totalAtual));

		int id = GameManager.getPerguntaAtual().ID;
		// The countdown runs on a java.util.Timer, in real seconds.
		Instant inicio = Instant.now();
		// Sleeps in real time and also runs the looper each round, so the timer's updates reach
		// the screen; gives up after 30 s.
		while (!(game.currentFragment instanceof GameOverFragment) && Duration.between(inicio, Instant.now()).getSeconds() < 30) {
			Thread.sleep(100);
			idle(100);
		}
		// The time-out cannot come before the bar's 15 steps have passed.
		assertTrue(Duration.between(inicio, Instant.now()).getSeconds() >= 15);
		espera(game, GameOverFragment.class);
		assertEquals("0 zł", texto(game, R.id.txt_valorGanho));
		assertEquals(View.VISIBLE, game.currentFragment.getView().findViewById(R.id.rl_tempoTotal).getVisibility());
		assertTrue(App.DB().getEstatisticas().contains(id + ",1,0"));
		// An unfinished trial leaves recordTempo at -1.
		assertEquals("-1", App.DB().getValue("recordTempo"));
	}

	@Test
	public void aFinishedTimeTrialRecordsTheBestTimeAndShowsIt() throws Exception {
		ActivityController<EcraPrincipalActivity> main = principal();
		PerguntaActivity game = novoJogo(main, "btn_2");
		// Fourteen right answers, each leading straight to the next question, while the money
		// still follows the patamar strings.
		for (int i = 1; i < 15; i++) {
			proximaPerguntaSemPatamar(game);
			assertEquals(game.getString(R.string.class.getField("patamar_" + i).getInt(null)), GameManager.DinheiroAtual);
		}
		responde(game, true);
		espera(game, MilionarioFragment.class);
		String recorde = App.DB().getValue("recordTempo");
		assertTrue(Long.parseLong(recorde) > 0);
		// The stored best time, in the form Utils.constroiStringTempo gives it, is what the final
		// screen shows.
		assertEquals(Utils.constroiStringTempo(Long.parseLong(recorde)), texto(game, R.id.txt_tempoTotal));
	}

	@Test
	public void theNextQuestionAskedForWhileTheGameIsPausedComesOnceOnResume() throws Exception {
		ActivityController<EcraPrincipalActivity> main = principal();
		main.get().findViewById(R.id.btn_novoJogo).performClick();
		popup().findViewWithTag("btn_1").performClick();
		// The game is built from the intent the main screen started, keeping its controller so
		// that the game can be paused and resumed.
		ActivityController<PerguntaActivity> jogo = Robolectric.buildActivity(PerguntaActivity.class, Shadows.shadowOf(main.get()).getNextStartedActivity()).setup();
		PerguntaActivity game = jogo.get();
		main.pause();
		for (int i = 1; i <= 5; i++) {
			responde(game, true);
			espera(game, PatamarFragment.class);
			if (i < 5) espera(game, PerguntaFragment.class);
		}
		// Waits up to 10 s of clock for a showing LevelReachedDialog specifically.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof LevelReachedDialog && ShadowDialog.getLatestDialog().isShowing()); i++) idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.continueButtonLinearLayout).performClick();
		// Paused right after Continue, then 2 s of frames in 16 ms steps: the ladder must stay, so
		// the next question is held back while the game is paused.
		jogo.pause();
		for (int t = 0; t < 2000; t += 16) idle(16);
		assertTrue(game.currentFragment instanceof PatamarFragment);
		jogo.resume();
		espera(game, PerguntaFragment.class);
		// After the resume, 2 more seconds must leave the very same fragment object, so the
		// held-back question came only once.
		Object pergunta = game.currentFragment;
		idle(2000);
		assertTrue(pergunta == game.currentFragment);
		assertEquals(GameManager.getPerguntaAtual().Pergunta, texto(game, R.id.txt_pergunta));
	}

	@Test
	public void theSwapInATimeTrialKeepsTheBarToOneStepASecond() throws Exception {
		PerguntaActivity game = novoJogo(principal(), "btn_2");
		int id = GameManager.getPerguntaAtual().ID;
		// The swap lifeline in a time trial; after 1 s of clock the question id has changed.
		game.currentFragment.getView().findViewById(R.id.btn_ajuda_troca).performClick();
		for (int t = 0; t < 1000; t += 16) idle(16);
		assertTrue(id != GameManager.getPerguntaAtual().ID);
		ProgressBar pb = game.currentFragment.getView().findViewById(R.id.pb_contraRelogio);
		// 3.5 s of real time may cost at most 4 of the 15 steps, so the progress must be at least
		// 11.
		Thread.sleep(3500);
		assertTrue("the bar shows " + pb.getProgress() + " after 3.5 s", pb.getProgress() >= 11);
		// An answer stops the countdown, whose timer would otherwise outlive the test.
		responde(game, true);
	}

	@Test
	public void aTimeOutClosesTheFinalAnswerConfirmation() throws Exception {
		ActivityController<EcraPrincipalActivity> main = principal();
		main.get().findViewById(R.id.btn_definicoes).performClick();
		follow(main.get(), DefinicoesActivity.class).findViewById(R.id.checkbox_confirmarResposta).performClick();
		PerguntaActivity game = novoJogo(main, "btn_2");
		ProgressBar pb = game.currentFragment.getView().findViewById(R.id.pb_contraRelogio);
		// With confirmation on, the answer only opens the popup, so the countdown keeps running
		// underneath it.
		responde(game, true);
		assertTrue(PopUp.isOpen);
		Instant inicio = Instant.now();
		while (pb.getProgress() > 0 && Duration.between(inicio, Instant.now()).getSeconds() < 30) Thread.sleep(100);
		idle(100);
		assertFalse(PopUp.isOpen);
		espera(game, GameOverFragment.class);
	}

	private ActivityController<EcraPrincipalActivity> principal() {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// buttons can be clicked.
		return Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
	}

	/** New game from the main screen; modo is the popup's button: btn_1 normal, btn_2 time trial. */
	private PerguntaActivity novoJogo(ActivityController<EcraPrincipalActivity> main, String modo) throws Exception {
		main.get().findViewById(R.id.btn_novoJogo).performClick();
		popup().findViewWithTag(modo).performClick();
		PerguntaActivity game = follow(main.get(), PerguntaActivity.class);
		// The main screen is paused as it would be behind the game, then 100 ms of clock lets the
		// game's pending work run.
		main.pause();
		idle(100);
		return game;
	}

	private static View popup() {
		// The latest PopupWindow of the application must be showing; its buttons are then found by
		// the tags btn_1 to btn_3.
		PopupWindow pw = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		return pw.getContentView();
	}

	/** Clicks the answer button that shows the right answer (certa) or a wrong one. */
	private static Button responde(PerguntaActivity game, boolean certa) {
		String certo = GameManager.getPerguntaAtual().RespostaCerta;
		for (int i = 1; i <= 4; i++) {
			// The four answer buttons are found by the names btn_resposta_1 to 4. The first whose
			// text matches RespostaCerta, or, when certa is false, differs from it, is clicked.
			Button b = game.currentFragment.getView().findViewById(game.getResources().getIdentifier("btn_resposta_" + i, "id", game.getPackageName()));
			if (b.getText().toString().equals(certo) == certa) {
				b.performClick();
				return b;
			}
		}
		// Reached only if no button fits, for example when all four show the right answer and a
		// wrong one is asked for.
		throw new AssertionError("no answer button");
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A text on the screen the game shows now. */
	private static String texto(PerguntaActivity game, int id) {
		return ((TextView) game.currentFragment.getView().findViewById(id)).getText().toString();
	}

	/** Whether, while the ladder shows, its indicator comes to rest centred on the given row. */
	private static boolean marca(PerguntaActivity game, int linha) {
		// Up to 25 checks 100 ms apart (2.5 s of clock), only while the ladder still shows, since
		// the indicator reaches the row only as the clock moves.
		for (int k = 0; k < 25 && game.currentFragment instanceof PatamarFragment; k++) {
			if (centro(game, linha) == centro(game, R.id.view_indicador_patamar)) return true;
			idle(100);
		}
		return false;
	}

	/** Where on the screen a view of the game's current screen has its vertical centre. */
	private static int centro(PerguntaActivity game, int id) {
		View v = game.currentFragment.getView().findViewById(id);
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		// The vertical centre is the screen top plus half the height; for example, top 400 and
		// height 50 give 425.
		return pos[1] + v.getHeight() / 2;
	}

	/** Answers right in time trial: the next question follows with no ladder between. */
	private static void proximaPerguntaSemPatamar(PerguntaActivity game) {
		Object pergunta = game.currentFragment;
		responde(game, true);
		// Up to 10 s of clock until the fragment changes; the ladder must never appear in between.
		for (int i = 0; i < 100 && game.currentFragment == pergunta; i++) {
			idle(100);
			assertFalse(game.currentFragment instanceof PatamarFragment);
		}
		espera(game, PerguntaFragment.class);
	}

	/** Leaves the end screen for the main one, closing the achievement popups on the way. */
	private static void sai(PerguntaActivity game) {
		game.currentFragment.getView().findViewById(R.id.btn_sair).performClick();
		// Up to 2 s of clock; an achievement popup may cover the end screen, and it is closed each
		// round in which it has a view.
		for (int i = 0; i < 20 && !game.isFinishing(); i++) {
			idle(100);
			android.app.Fragment conquista = game.getFragmentManager().findFragmentByTag("achivement_unlock_fragment");
			if (conquista != null && conquista.getView() != null) conquista.getView().findViewById(R.id.buttonClosePopup).performClick();
		}
		assertTrue(game.isFinishing());
	}

	/** Lets the game run (up to 10 s of its clock) until it shows the given screen. */
	private static void espera(PerguntaActivity game, Class<?> ecra) {
		// 100 steps of 100 ms. The view must exist too, because a fragment can be current before
		// its view has been created.
		for (int i = 0; i < 100 && !(ecra.isInstance(game.currentFragment) && game.currentFragment.getView() != null); i++) idle(100);
		assertTrue("expected " + ecra.getSimpleName() + ", got " + game.currentFragment, ecra.isInstance(game.currentFragment) && game.currentFragment.getView() != null);
	}

	/** Lets the game run (up to 10 s of its clock) until a dialog is showing. */
	private static Dialog dialogo() {
		// Same waiting scheme as espera, but for whatever dialog Robolectric recorded last.
		for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) idle(100);
		assertTrue("no dialog", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void idle(long ms) {
		// Moves the paused main looper's clock forward by ms; this runs animations and posted
		// work, while real time stays still.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
