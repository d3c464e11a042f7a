/*
 * Exercises the extra-lifelines store: packs while purchases are unpaid, free offers that each
 * give lifelines once, paid packs and the offline case. The @Before step clears the Facebook
 * sign-in, turns IabHelper test purchases off and allows videos. Each test therefore starts signed
 * out with no purchase going through. The result checked is always the counter text, read after
 * idle() has run whatever the click posted.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.billing.IabHelper;
import com.aldazo.quemquersermilionario.lib.utils.LifelineManager;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** J21: the extra-lifelines store, opened from the main screen. */
public class StoreTest extends AppTestBase {

	/**
	 * Check marks of the five free offers: Facebook, share, invite, rate, video.
	 */
	private static final int[] CHECKS = {R.id.icn_checkFB, R.id.icn_checkTwitter, R.id.icn_checkConvidarAmigo, R.id.icn_checkAvaliar, R.id.icn_checkVideo};

	@Before
	public void signedOutAndUnpaid() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		IabHelper.testPurchases = false;
		LifelineManager.setCanSeeVideo(true);
	}

	@Test
	public void packsAnswerUnpaidAndEachFreeOfferGivesItsLifelinesOnce() throws Exception {
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		main.findViewById(R.id.btn_ajudasExtra).performClick();
		ActivityController<AjudasExtraActivity> c = open(main);
		AjudasExtraActivity store = c.get();
		assertEquals("0", counter(store));
		// No offer has been used yet, so every check mark is hidden.
		for (int id : CHECKS) assertEquals(View.GONE, store.findViewById(id).getVisibility());

		// With test purchases off, the pack ends in the cancelled-purchase message and adds
		// nothing.
		store.findViewById(R.id.ll_ajudas_middle).performClick();
		idle();
		assertEquals(store.getString(R.string.in_app_compra_cancelada), popupMessage(store));
		assertEquals("0", counter(store));
		ok(store);

		// Facebook: nothing without a sign-in, +2 with one.
		store.findViewById(R.id.rl_ajuda_facebook).performClick();
		idle();
		assertEquals("0", counter(store));
		// A token valid for one hour plus a profile make the user count as signed in.
		AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 3600_000)));
		Profile.setCurrentProfile(new Profile("fb-7", "Ola Nowak"));
		store.findViewById(R.id.rl_ajuda_facebook).performClick();
		idle();
		assertEquals("2", counter(store));
		assertEquals(View.VISIBLE, store.findViewById(R.id.icn_checkFB).getVisibility());

		// Share: the chooser, then +2 on coming back.
		store.findViewById(R.id.rl_ajuda_twitter).performClick();
		assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(store).getNextStartedActivity().getAction());
		// Pause and resume stand for coming back from the chooser; the +2 is given on resume.
		c.pause().resume();
		idle();
		assertEquals("4", counter(store));

		store.findViewById(R.id.rl_ajuda_convidar_amigo).performClick();
		idle();
		// Inviting gives +1 straight away.
		assertEquals("5", counter(store));

		// Rate: the store page, then +5 on coming back.
		store.findViewById(R.id.rl_ajuda_avaliar).performClick();
		assertEquals("market://details?id=com.aldazo.qqm.pl", Shadows.shadowOf(store).getNextStartedActivity().getDataString());
		c.pause().resume();
		idle();
		assertEquals("10", counter(store));

		// The video gives +1, because setCanSeeVideo(true) was set before the test: 2+2+1+5+1
		// makes 11.
		store.findViewById(R.id.rl_ajuda_video).performClick();
		idle();
		assertEquals("11", counter(store));

		// Every used offer shows its check mark, also on a new visit, and gives nothing again.
		c.pause().stop().destroy();
		store = Robolectric.buildActivity(AjudasExtraActivity.class).setup().get();
		assertEquals("11", counter(store));
		for (int id : CHECKS) {
			assertEquals(View.VISIBLE, store.findViewById(id).getVisibility());
			// A used offer clicked again must leave the counter unchanged.
			store.findViewById(id).performClick();
		}
		idle();
		assertEquals("11", counter(store));
	}

	@Test
	public void aPaidPackAddsTheLifelinesItsProductNames() {
		IabHelper.testPurchases = true;
		AjudasExtraActivity store = Robolectric.buildActivity(AjudasExtraActivity.class).setup().get();
		store.findViewById(R.id.ll_ajudas_middle).performClick();
		idle();
		// The middle pack adds 1000, and the left pack then adds 150.
		assertEquals("1000", counter(store));
		store.findViewById(R.id.ll_ajudas_left).performClick();
		idle();
		assertEquals("1150", counter(store));
	}

	@Test
	public void offlineAPackTapOnlyAsksForAConnection() {
		// With no active network the pack tap only shows the connection message.
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AjudasExtraActivity store = Robolectric.buildActivity(AjudasExtraActivity.class).setup().get();
		store.findViewById(R.id.ll_ajudas_left).performClick();
		idle();
		assertEquals(store.getString(R.string.necessario_conexao), popupMessage(store));
		assertEquals("0", counter(store));
	}

	/**
	 * Builds the store from the intent the main screen started, failing if that intent names
	 * another activity.
	 */
	private static ActivityController<AjudasExtraActivity> open(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(AjudasExtraActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AjudasExtraActivity.class, next).setup();
	}

	private static void idle() {
		// Five passes, since a callback can post further messages that also need to run.
		for (int i = 0; i < 5; i++) Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static String counter(Activity store) {
		return ((TextView) store.findViewById(R.id.txt_ajudasAtuais)).getText().toString();
	}

	private static PopupWindow popup(Activity activity) {
		return Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private static String popupMessage(Activity activity) {
		PopupWindow pw = popup(activity);
		assertTrue(pw.isShowing());
		return ((TextView) pw.getContentView().findViewById(R.id.txt_popup_mensagem)).getText().toString();
	}

	private static void ok(Activity activity) {
		popup(activity).getContentView().findViewWithTag("btn_1").performClick();
	}
}
