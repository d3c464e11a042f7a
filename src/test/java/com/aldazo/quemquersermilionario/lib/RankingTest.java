/*
 * Checks the ranking screen against the server that startServer brings up. Players are registered
 * and given winnings through AcessoExterno in the same way the app sends them, and the local
 * database is given the player's own id. The ranking activity is then opened from the main screen.
 * rows() waits for the activity's ranking task to finish and reads each global row as text,
 * marking the player's own row by its background colour. Each period or time button click can then
 * be compared with an expected list.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RankingTest extends AppTestBase {

	@Test
	public void rankingByMoneyAndTimeForEachPeriodMarksOwnRowAndPagesOn() throws Exception {
		startServer();
		// Gracz01..12 win k x 1000 zł in all; this week nobody but the player; this month Gracz01 most.
		for (int k = 1; k <= 12; k++)
			jogador(String.format("Gracz%02d", k), k * 1000, 0, k == 1 ? 5000 : 0, k == 3 ? 20000 : -1);
		// "Ja" has 1 500 zł in every period and the best time 15000; the server id is stored
		// locally so the app can tell its own row.
		String id = jogador("Ja", 1500, 1500, 1500, 15000);
		App.DB().insertValues(new String[] { "idUtilizador", "Username", "CodigoSync" }, new String[] { id, "Ja", "1234" });

		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		main.findViewById(R.id.btn_ranking).performClick();
		RankingActivity ranking = follow(main, RankingActivity.class);

		List<String> top = new ArrayList<>();
		// The expected top ten runs from Gracz12 down to Gracz03; for example, k = 12 gives "1
		// Gracz12 12 000 zł".
		for (int k = 12; k >= 3; k--)
			top.add((13 - k) + " " + String.format("Gracz%02d", k) + " " + k + " 000 zł");
		List<String> expected = new ArrayList<>(top);
		// After an ellipsis row come the rows around the player: Ja is 12th with 1 500 zł, between
		// Gracz02 and Gracz01.
		expected.addAll(Arrays.asList("…", "11 Gracz02 2 000 zł", "12 Ja 1 500 zł *", "13 Gracz01 1 000 zł"));
		assertEquals(expected, rows(ranking));
		// Not on Facebook: the friends section offers the Facebook login.
		assertNotNull(ranking.findViewById(R.id.ll_ranking).findViewById(R.id.btn_loginFacebook));

		// "..." asks for the next page: all 13 rows.
		((LinearLayout) ranking.findViewById(R.id.ll_rankingTodos)).getChildAt(10).performClick();
		expected.remove("…");
		assertEquals(expected, rows(ranking));

		ranking.findViewById(R.id.btn_rankingSemanal).performClick();
		// This week only Ja has any money.
		assertEquals("1 Ja 1 500 zł *", rows(ranking).get(0));

		ranking.findViewById(R.id.btn_rankingMensal).performClick();
		assertEquals(Arrays.asList("1 Gracz01 5 000 zł", "2 Ja 1 500 zł *"), rows(ranking).subList(0, 2));

		ranking.findViewById(R.id.btn_rankingTempo).performClick();
		// Only players who sent a time other than -1 are listed; Ja's 15000 shows as "15s 0ms",
		// ahead of Gracz03's 20000.
		List<String> tempos = Arrays.asList("1 Ja 15s 0ms *", "2 Gracz03 20s 0ms");
		assertEquals(tempos, rows(ranking));

		ranking.findViewById(R.id.btn_rankingSempre).performClick();
		// With the time ranking chosen, the all-time button gives the same two rows, since each
		// player sent one time for all three periods.
		assertEquals(tempos, rows(ranking));
	}

	/** Registers a player as RegistoActivity does and sends its winnings and best time as EnviaDinheiroTask does. */
	private static String jogador(String nome, long dinheiro, long semana, long mes, long tempo) throws Exception {
		// Registers by name with the code 1234; the response's ID is the player's server id.
		JSONObject conta = AcessoExterno.enviaDados("enviaUsername", new String[] { "idu", "idp" }, new String[] { nome, "1234" });
		String[] campos = { "idid", "idd", "iddsm", "iddms", "idt", "idtsm", "idtms" };
		// Money for all time, the week and the month, then the same time for all three time
		// fields.
		AcessoExterno.enviaDados("enviaEstatisticas", campos,
				new String[] { conta.getString("ID"), "" + dinheiro, "" + semana, "" + mes, "" + tempo, "" + tempo, "" + tempo });
		return conta.getString("ID");
	}

	/** Once the ranking request has finished: the global rows ("position name value", " *" on the player's own row). */
	private static List<String> rows(RankingActivity ranking) throws Exception {
		// Polls the task's status for up to 10 s of real time, running the main looper every 20 ms
		// so the task's result gets delivered.
		for (long end = System.currentTimeMillis() + 10000; ranking.rt.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end; Thread.sleep(20))
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		int mine = ranking.getResources().getColor(R.color.bg_orange_alpha);
		LinearLayout list = ranking.findViewById(R.id.ll_rankingTodos);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The player's own row is the one whose background is the colour bg_orange_alpha.
			boolean own = row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == mine;
			rows.add(String.join(" ", texts(row)) + (own ? " *" : ""));
		}
		return rows;
	}
}
