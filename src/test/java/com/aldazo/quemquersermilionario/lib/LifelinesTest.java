/*
 * Plays games through PerguntaActivity, whose game state lives in static fields of GameManager and
 * LifelineManager. The tests cover the lifelines, the video and store offers when none are left,
 * the last chance, game over, and the rating request. freshProcess resets statics that survive
 * between tests, so each test starts the way a new process would. The helpers advance the paused
 * looper in 16 ms steps with the choreographer paused, so animations move only with the clock.
 * responde and letraDita find answers through GameManager and the resource strings rather than
 * through the layout.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.fragments.GameOverFragment;
import com.aldazo.quemquersermilionario.lib.fragments.PatamarFragment;
import com.aldazo.quemquersermilionario.lib.fragments.PerguntaFragment;
import com.aldazo.quemquersermilionario.lib.objetos.Pergunta;
import com.aldazo.quemquersermilionario.lib.popup.AchivementUnlockFragment;
import com.aldazo.quemquersermilionario.lib.popup.BuyExtraLifelinesFragment;
import com.aldazo.quemquersermilionario.lib.popup.LastChanceDialog;
import com.aldazo.quemquersermilionario.lib.popup.LevelReachedDialog;
import com.aldazo.quemquersermilionario.lib.popup.WatchVideoDialog;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.LifelineManager;
import com.aldazo.quemquersermilionario.lib.utils.MusicaFundo;
import com.synotor.wmads.WMAdManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lifelines (J5), the last chance (J7), game over (J10) and the rate dialog after the first game (J26). */
public class LifelinesTest extends AppTestBase {

	/**
	 * Answer button ids in A to D order, so an index here matches letraDita's letter index.
	 */
	static final int[] RESPOSTAS = {R.id.btn_resposta_1, R.id.btn_resposta_2, R.id.btn_resposta_3, R.id.btn_resposta_4};

	/**
	 * Kept so a test can bring the main screen back after a game; novoJogoNormal sets both fields.
	 */
	ActivityController<EcraPrincipalActivity> main;
	PerguntaActivity game;

	@Before
	public void freshProcess() throws Exception {
		// Host set-up. Robolectric's choreographer advances the clock by itself on every frame, so
		// with the lifeline buttons' endless flip animation an idle would never end: frames follow
		// the clock instead (see idle). Its looping media double their completion events on each
		// loop, so the music gets a length no test reaches, on a player built afresh.
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Setting the private player to null makes MusicaFundo build a new one that uses the media
		// length set above.
		Field mp = MusicaFundo.class.getDeclaredField("mp");
		mp.setAccessible(true);
		mp.set(App.Musica, null);
		App.Musica.isPlaying = false;
		// As in a new process: the main screen sets up the ad networks again.
		App.primeiraVez = true;
		WMAdManager.fullScreenNetworks.clear();
		WMAdManager.fallbackFullScreenNetworks.clear();
		WMAdManager.rewardVideosNetworks.clear();
		// Replaces the ad manager singleton so the ad networks are set up again from scratch.
		Field instance = WMAdManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, new WMAdManager());
		App.isFirstGame = true;
		App.showRateApp = false;
	}

	@Test
	public void eachLifelineThenSecondUsesSpendExtraLifelines() throws Exception {
		novoJogoNormal();
		// One extra lifeline lets each lifeline be used a second time, exactly once.
		LifelineManager.addExtraLifelines(1);
		Pergunta antes = GameManager.getPerguntaAtual();

		view(R.id.btn_ajuda_5050).performClick();
		idle(1000);
		// 50:50 leaves two answers visible, and neither hidden one is the right answer.
		int visiveis = 0;
		for (int id : RESPOSTAS) {
			if (view(id).getVisibility() == View.VISIBLE) visiveis++;
			else assertNotEquals(antes.RespostaCerta, ((Button) view(id)).getText().toString());
		}
		assertEquals(2, visiveis);

		view(R.id.btn_ajuda_publico).performClick();
		Dialog publico = ShadowDialog.getLatestDialog();
		int[] linhas = {R.id.ll_respostaA, R.id.ll_respostaB, R.id.ll_respostaC, R.id.ll_respostaD};
		int[] percentagens = {R.id.txt_percentagemA, R.id.txt_percentagemB, R.id.txt_percentagemC, R.id.txt_percentagemD};
		// The audience rows match which answers are visible, and the visible percentages add up to
		// 100.
		int soma = 0;
		for (int i = 0; i < 4; i++) {
			boolean visivel = view(RESPOSTAS[i]).getVisibility() == View.VISIBLE;
			assertEquals(visivel, publico.findViewById(linhas[i]).getVisibility() == View.VISIBLE);
			if (visivel) soma += Integer.parseInt(((TextView) publico.findViewById(percentagens[i])).getText().toString().replace("%", ""));
		}
		assertEquals(100, soma);
		publico.findViewById(R.id.btn_ok).performClick();

		view(R.id.btn_ajuda_telefone).performClick();
		Dialog telefone = ShadowDialog.getLatestDialog();
		// The friend names a letter whose answer is still on screen.
		assertTrue(view(RESPOSTAS[letraDita(((TextView) telefone.findViewById(R.id.txt_respostaTelefone)).getText().toString())]).getVisibility() == View.VISIBLE);
		telefone.findViewById(R.id.btn_ok).performClick();

		view(R.id.btn_ajuda_troca).performClick();
		idle(1000);
		// The swap gives a different question of the same difficulty. All four answers come back
		// at button 1's x, which shows their animations have ended.
		Pergunta depois = GameManager.getPerguntaAtual();
		assertNotEquals(antes.ID, depois.ID);
		assertEquals(antes.Dificuldade, depois.Dificuldade);
		assertEquals(depois.Pergunta, ((TextView) view(R.id.txt_pergunta)).getText().toString());
		for (int id : RESPOSTAS) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
			assertEquals(view(R.id.btn_resposta_1).getX(), view(id).getX(), 0f);
		}

		// A second use spends the extra lifeline.
		view(R.id.btn_ajuda_5050).performClick();
		// This second 50:50 spends the one extra lifeline.
		idle(1000);
		assertEquals(0, LifelineManager.getExtraLifelines());

		// None left: the watch-video dialog; the video grants one, which the next press spends.
		view(R.id.btn_ajuda_publico).performClick();
		Dialog video = ShadowDialog.getLatestDialog();
		assertTrue(video instanceof WatchVideoDialog && video.isShowing());
		// The lifeline is not spent while the video offer is open, so it is still marked
		// available.
		assertEquals(1, GameManager.isPublicoDisponivel);
		video.findViewById(R.id.llWatchAVideo).performClick();
		idle(200);
		assertFalse(video.isShowing());
		assertEquals(1, LifelineManager.getExtraLifelines());
		view(R.id.btn_ajuda_publico).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_percentagemA) != null);
		assertEquals(0, LifelineManager.getExtraLifelines());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

		// Or the store, over the question, until closed.
		view(R.id.btn_ajuda_telefone).performClick();
		// llBuy opens the store fragment over the question instead of a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.llBuy).performClick();
		idle(100);
		Fragment loja = game.getFragmentManager().findFragmentByTag("buy_extra_lifelines_fragment");
		assertTrue(loja instanceof BuyExtraLifelinesFragment && loja.isVisible());
		loja.getView().findViewById(R.id.buttonClosePopup).performClick();
		idle(100);
		assertNull(game.getFragmentManager().findFragmentByTag("buy_extra_lifelines_fragment"));
		assertTrue(game.currentFragment instanceof PerguntaFragment);
	}

	@Test
	public void lastChanceOnceAGameThenGameOverAfterTheAdAndAnAchievement() throws Exception {
		novoJogoNormal();
		// Answers five questions correctly. After the fifth, the level-reached dialog has to be
		// dismissed before play goes on. Each pass waits until the zero-based PerguntaAtual equals
		// the number answered and the answer buttons are enabled again.
		for (int i = 0; i < 5; i++) {
			responde(true);
			final int proxima = i + 1;
			if (proxima == 5) {
				ate(() -> ShadowDialog.getLatestDialog() instanceof LevelReachedDialog && ShadowDialog.getLatestDialog().isShowing());
				ShadowDialog.getLatestDialog().findViewById(R.id.continueButtonLinearLayout).performClick();
			}
			ate(() -> GameManager.PerguntaAtual == proxima && game.currentFragment instanceof PerguntaFragment && view(R.id.btn_resposta_1).isEnabled());
		}

		// Question 6, wrong: a video continues with another question of the same level.
		int errada = GameManager.Perguntas.get(5);
		responde(false);
		ate(() -> ShadowDialog.getLatestDialog() instanceof LastChanceDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog ultima = ShadowDialog.getLatestDialog();
		ultima.findViewById(R.id.videoButtonLinearLayout).performClick();
		ate(() -> !ultima.isShowing());
		idle(1000);
		assertEquals(5, GameManager.PerguntaAtual);
		// The replacement is the second entry of PerguntasTrocaVideo, and it now sits in slot 5.
		assertEquals(GameManager.PerguntasTrocaVideo.get(1), GameManager.Perguntas.get(5));
		assertNotEquals(errada, (int) GameManager.Perguntas.get(5));
		assertEquals(GameManager.getPerguntaAtual().Pergunta, ((TextView) view(R.id.txt_pergunta)).getText().toString());

		// Wrong again: no second chance; the full-screen ad, then game over keeping 1 000 zł.
		ShadowLog.clear();
		responde(false);
		ate(() -> game.currentFragment instanceof GameOverFragment);
		idle(1000);
		// No new dialog was shown: the latest one is still the last-chance dialog from before.
		assertTrue(ultima == ShadowDialog.getLatestDialog());
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("full-screen ad shown")));
		// The amount kept after passing five levels, formatted as "1 000".
		assertEquals(game.getString(R.string.money_format, "1 000"), ((TextView) view(R.id.txt_valorGanho)).getText().toString());

		// New game: the first achievement's popup, then the game-mode popup.
		view(R.id.btn_novoJogo).performClick();
		idle(100);
		Fragment conquista = game.getFragmentManager().findFragmentByTag("achivement_unlock_fragment");
		assertTrue(conquista instanceof AchivementUnlockFragment);
		assertEquals(game.getString(R.string.money_format, "1 000"), ((TextView) conquista.getView().findViewById(R.id.textviewValue)).getText().toString());
		conquista.getView().findViewById(R.id.buttonClosePopup).performClick();
		idle(100);
		assertNull(game.getFragmentManager().findFragmentByTag("achivement_unlock_fragment"));
		// btn_1 on the mode popup picks the same mode that novoJogoNormal picks.
		Shadows.shadowOf(game.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("btn_1").performClick();
		follow(game, PerguntaActivity.class);
		// A new game starts at index 0 with the video continue available again.
		assertEquals(0, GameManager.PerguntaAtual);
		assertTrue(GameManager.canWatchVideoToContinue);
	}

	@Test
	public void offlineGameOverAfterTheBuyOverlayThenTheMainScreenAsksForARating() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		novoJogoNormal();
		// No rating dialog has been shown yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		responde(false);
		// Offline, a wrong answer opens the buy overlay instead of the last-chance dialog, and
		// game over waits until the overlay is closed.
		ate(() -> game.getFragmentManager().findFragmentByTag("buy_extra_lifelines_fragment") != null);
		idle(500);
		assertFalse(game.currentFragment instanceof GameOverFragment);
		assertFalse(ShadowDialog.getLatestDialog() instanceof LastChanceDialog);
		game.getFragmentManager().findFragmentByTag("buy_extra_lifelines_fragment").getView().findViewById(R.id.buttonClosePopup).performClick();
		ate(() -> game.currentFragment instanceof GameOverFragment);
		idle(1000);
		assertNull(game.getFragmentManager().findFragmentByTag("buy_extra_lifelines_fragment"));
		assertEquals(game.getString(R.string.money_format, "0"), ((TextView) view(R.id.txt_valorGanho)).getText().toString());

		// Back to the main screen, which asks for a rating after the first game.
		view(R.id.btn_sair).performClick();
		idle(100);
		assertTrue(game.isFinishing());
		main.restart().resume();
		idle(100);
		// isFirstGame was set to true in freshProcess, so finishing this game makes the main
		// screen ask for a rating.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aQuestionLeftWithItsLifelinesUnusedStopsFlippingThem() throws Exception {
		novoJogoNormal();
		View troca = view(R.id.btn_ajuda_troca);
		responde(true);
		ate(() -> game.currentFragment instanceof PatamarFragment);
		idle(1000);
		// 12 seconds of frames, 750 steps of 16 ms, during which the swap button must stay
		// unrotated.
		for (int t = 0; t < 12000; t += 16) {
			idle(16);
			assertEquals(0f, troca.getRotationY(), 0f);
		}
	}

	/**
	 * The main screen is paused and stopped after the game starts, as it would be under a screen
	 * that covers it.
	 */
	void novoJogoNormal() throws Exception {
		main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		main.get().findViewById(R.id.btn_novoJogo).performClick();
		Shadows.shadowOf(main.get().getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("btn_1").performClick();
		game = follow(main.get(), PerguntaActivity.class);
		main.pause().stop();
		idle(1000);
	}

	/** A view of the screen the game shows now. */
	View view(int id) {
		// currentFragment changes as the game moves on, so each lookup goes through the current
		// one.
		return game.currentFragment.getView().findViewById(id);
	}

	/** Taps the right answer, or a wrong one still on screen, as the game itself knows them. */
	void responde(boolean certa) {
		String resposta = GameManager.getPerguntaAtual().RespostaCerta;
		for (int id : RESPOSTAS) {
			Button b = (Button) view(id);
			if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(resposta) == certa) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no such answer on screen");
	}

	/** Index (0 = A) of the letter the friend on the phone names. */
	int letraDita(String frase) {
		// Each phone phrasing is formatted with every letter from A to D until one matches the
		// dialog text exactly.
		int[] frases = {R.string.ajuda_telefone_1, R.string.ajuda_telefone_2, R.string.ajuda_telefone_3, R.string.ajuda_telefone_5, R.string.ajuda_telefone_6};
		for (int i = 0; i < 4; i++)
			for (int f : frases)
				if (game.getString(f, "ABCD".substring(i, i + 1)).equals(frase)) return i;
		throw new AssertionError("no letter in " + frase);
	}

	/** Lets up to 20 s go by until the condition holds. */
	static void ate(BooleanSupplier condicao) {
		// Waits up to 1250 frames of looper time, with no real sleeps, and then asserts, so a
		// condition that never holds fails here.
		for (int t = 0; t < 20000 && !condicao.getAsBoolean(); t += 16) idle(16);
		assertTrue(condicao.getAsBoolean());
	}

	/** Lets ms go by frame by frame, so animations run to their end. */
	static void idle(long ms) {
		// ms is rounded up to whole 16 ms frames. For example, 100 ms runs 7 frames, 112 ms in
		// total.
		for (long t = 0; t < ms; t += 16) Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	@Test
	public void anAdAskedForOfflineLoadsWhenTheNetworkReturnsAfterThatGameIsGone() throws Exception {
		// As in a new process, the connectivity observer is not registered yet.
		Field registered = WMAdManager.class.getDeclaredField("hasRegisteredReceiver");
		registered.setAccessible(true);
		registered.set(null, false);
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so the network can be restored later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);

		// An offline game, with its own context as on a device, is left; Android then drops the
		// receivers registered on it.
		main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		main.get().findViewById(R.id.btn_novoJogo).performClick();
		Shadows.shadowOf(main.get().getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("btn_1").performClick();
		// The property is on only while this game is built, so only the first game gets its own
		// activity context.
		System.setProperty("robolectric.createActivityContexts", "true");
		ActivityController<PerguntaActivity> primeiro = Robolectric.buildActivity(PerguntaActivity.class, Shadows.shadowOf(main.get()).getNextStartedActivity()).setup();
		System.clearProperty("robolectric.createActivityContexts");
		idle(1000);
		primeiro.pause().stop().destroy();
		// Unregisters the receivers whose context is the destroyed game's base context, as Android
		// does when an activity is destroyed.
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(primeiro.get().getApplication()).getRegisteredReceivers())
			if (w.context == primeiro.get().getBaseContext()) primeiro.get().getApplication().unregisterReceiver(w.broadcastReceiver);

		// The next game starts offline too; the network returns before its game over, which shows the ad.
		novoJogoNormal();
		// Restoring the network and broadcasting CONNECTIVITY_ACTION lets the ad manager's
		// receiver see that the connection is back.
		Shadows.shadowOf(cm).setActiveNetworkInfo(online);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(100);
		ShadowLog.clear();
		responde(false);
		// Either game over or the buy overlay can follow the wrong answer; the check is only that
		// the full-screen ad was logged.
		ate(() -> game.currentFragment instanceof GameOverFragment || game.getFragmentManager().findFragmentByTag("buy_extra_lifelines_fragment") != null);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("full-screen ad shown")));
	}
}
