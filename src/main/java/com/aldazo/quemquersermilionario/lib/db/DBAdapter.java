/*
 * Keeps the game's local SQLite data: saved name/value settings, per-question statistics, the
 * random pick of quiz questions, and the cross-promotion app lists read from an RSS feed. Callers
 * call open() and then use the query and update methods through the db handle it sets. The inner
 * helper builds or upgrades the schema and, on each open, attaches the bundled questions file,
 * copying it from assets if the attach fails. An upgrade saves SavedValues and estatisticas_temp,
 * drops the tables, recreates them and restores the saved rows, and then checkQuestionUsage runs
 * during that open.
 */
package com.aldazo.quemquersermilionario.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.objetos.CrossApp;
import com.aldazo.quemquersermilionario.lib.objetos.Pergunta;
import com.aldazo.quemquersermilionario.lib.task.EnviaDinheiroTask;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.FileCopy;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.facebook.login.LoginManager;
import com.synotor.crosspromotion.objects.WMCPLanguage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

/**
 * Wraps the "QQM_Aldazo" database and, on every open, attaches the separate questions file as
 * DbQuestions. open() must be called before any other method, because db stays null until then.
 */
public class DBAdapter {

	/**
	 * Identificador direto do jogo para o cross promotion
	 */
	public static final String CROSS_PROMOTION_GAME_KEY = "trivial";

	private static final String TAG = "DBAdapter";

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private final Context context;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {

		try {
			// Undoes the attach made in DatabaseHelper.onOpen. A failure here, such as when the
			// attach never succeeded, is only printed, so the helper is still closed.
			db.execSQL("detach database DbQuestions");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		DBHelper.close();
	}

	/*
	 * -----INICIO DA TRANSACAO-----
	 */
	public void iniciaTransacao() {
		db.beginTransaction();
	}

	/*
	 * ------FINALIZA A TRANSACAO-----
	 */
	public void finalizaTransacao(boolean val) {
		// Passing false ends the transaction without marking it successful, so SQLite rolls back
		// every change made since iniciaTransacao.
		if (val) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
	}

	/**
	 * Static so that DatabaseHelper.onOpen can call it with its own handle before the adapter's db
	 * is assigned. For each difficulty from 1 to 5, once every text-only question (empty Imagem)
	 * has shown up in estatisticas_temp, that level's rows there are deleted, so the least-shown
	 * ordering in get6PerguntasPorDificuldade starts over. Example: 40 level-2 questions with 40
	 * counted as shown gives sum2 >= sum, so the reset happens. An exception stops the remaining
	 * levels.
	 */
	private static void checkQuestionUsage(SQLiteDatabase db) {
		for (int i = 1; i <= 5; i++) {
			try {
				String sql = "SELECT COUNT(idPergunta) FROM pergunta"
						+ " WHERE idDificuldade = '" + i + "' AND Imagem = ''";
				Cursor c;
				c = db.rawQuery(sql, null);
				int sum = 0;
				if (c.moveToNext()) {
					sum = c.getInt(0);
				}
				c.close();
				if (sum > 0) {
					sql = "SELECT COUNT(p.idPergunta)" +
							" FROM pergunta as p" +
							" LEFT OUTER JOIN estatisticas_temp as e" +
							" ON p.idPergunta = e.idPergunta" +
							" WHERE (idDificuldade = '" + i + "' AND Imagem = '' AND e.numeroApareceu > 0)";
					c = db.rawQuery(sql, null);

					int sum2 = 0;
					if (c.moveToNext()) {
						sum2 = c.getInt(0);
					}
					c.close();
					if (sum2 >= sum) {
						sql = "DELETE FROM estatisticas_temp WHERE idPergunta IN " +
								"(SELECT idPergunta FROM pergunta WHERE idDificuldade = '" + i + "' AND Imagem = '')";
						db.execSQL(sql);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Public entry point that runs the level reset on the adapter's open handle.
	 */
	public void checkQuestionUsage() {
		checkQuestionUsage(db);
	}

	/**
	 * Returns an empty string when no row has that Name, so a missing key and a stored empty value
	 * look the same to callers.
	 */
	public String getValue(String Field) {
		Cursor c = db.rawQuery("SELECT * FROM SavedValues WHERE Name = ?;", new String[]{String.valueOf(Field)});
		String v = "";
		if (c.moveToFirst()) {
			v = c.getString(c.getColumnIndex("Value"));
		}
		c.close();
		return v;
	}

	/**
	 * Reads many SavedValues names in one query with one placeholder per name; for example
	 * {"Dinheiro","idUtilizador"} builds IN (?,?). Every requested name is first put in the Bundle
	 * as an empty string, so names with no row come back as "" rather than absent.
	 */
	public Bundle getValues(String[] fields) {
		Bundle b = new Bundle();
		StringBuffer result = new StringBuffer();
		String[] args = new String[fields.length];

		for (int i = 0; i < fields.length; i++) {
			result.append((i == 0 ? "" : ",") + "?");
			args[i] = String.valueOf(fields[i]);

			b.putString(fields[i], "");
		}
		String fieldsStr = result.toString();
		// An empty fields array builds no placeholders, and IN () would be passed on, so the query
		// is skipped and the Bundle stays empty.
		if (!Utils.isEmpty(fieldsStr)) {
			Cursor c = db.rawQuery("SELECT * FROM SavedValues WHERE Name IN (" + fieldsStr + ");", args);
			while (c.moveToNext()) {
				String value = c.getString(c.getColumnIndex("Value"));
				String name = c.getString(c.getColumnIndex("Name"));

				b.putString(name, value);
			}

			c.close();
		}

		return b;
	}

	/**
	 * Obtem 30 perguntas aleatórias
	 */
	public ArrayList<Integer> getPerguntas() {
		// Levels are added in order from 1 to 5, so the list is sorted by difficulty. A level with
		// fewer than six usable categories adds fewer ids, so the total can be under 30.
		ArrayList<Integer> perguntas = new ArrayList<>();

		perguntas.addAll(get6PerguntasPorDificuldade(1));
		perguntas.addAll(get6PerguntasPorDificuldade(2));
		perguntas.addAll(get6PerguntasPorDificuldade(3));
		perguntas.addAll(get6PerguntasPorDificuldade(4));
		perguntas.addAll(get6PerguntasPorDificuldade(5));

		return perguntas;
	}


	/**
	 * Obtem 6 perguntas por dificuldade, uma por categoria
	 */
	private ArrayList<Integer> get6PerguntasPorDificuldade(int dificuldade) {

		ArrayList<Integer> perguntas = new ArrayList<>();

		// Controlo de categorias
		SparseIntArray categorias = new SparseIntArray();
		// SparseIntArray.get returns 0 for keys it lacks, so a category id outside 1 to 6 is also
		// taken once.
		categorias.append(1, 0);
		categorias.append(2, 0);
		categorias.append(3, 0);
		categorias.append(4, 0);
		categorias.append(5, 0);
		categorias.append(6, 0);

		// Least-shown questions come first, with na set to 0 when there is no estatisticas_temp
		// row, and RANDOM() breaks ties. Unseen questions are therefore favoured, and the pick
		// changes from game to game.
		String sql = "SELECT p.idPergunta, p.idCategoria, IFNULL(e.numeroAcertou, 0) as nc, IFNULL(e.numeroApareceu, 0) as na" +
				" FROM pergunta as p" +
				" LEFT OUTER JOIN estatisticas_temp as e" +
				" ON p.idPergunta = e.idPergunta" +
				" WHERE (idDificuldade = '" + dificuldade + "' AND Imagem = '')" +
				" ORDER BY na ASC, RANDOM()";
		Cursor c = db.rawQuery(sql, null);

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				// Obtém a categoria da pergunta
				int categoria = c.getInt(c.getColumnIndex("idCategoria"));

				// Verifica o número de perguntas de cada categoria
				if (categorias.get(categoria) < 1) {
					// Incrementa a categoria
					categorias.put(categoria, categorias.get(categoria) + 1);

					// Adiciona a pergunta
					perguntas.add(c.getInt(c.getColumnIndex("idPergunta")));
				}

				// Verifica se obteve 6 perguntas
				if (perguntas.size() == 6) {
					// Stops at six ids; otherwise the loop runs to the end of the cursor and
					// returns whatever it collected.
					break;
				}

				c.moveToNext();
			}
		}

		c.close();

		return perguntas;
	}

	/**
	 * Returns null when no row has that id.
	 */
	public Pergunta getPergunta(int index) {
		Pergunta p = null;

		String sql = "SELECT * FROM pergunta WHERE idPergunta = '" + index + "';";
		Cursor c;
		c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			p = new Pergunta();
			p.ID = c.getInt(c.getColumnIndex("idPergunta"));
			p.Pergunta = c.getString(c.getColumnIndex("Pergunta"));
			p.RespostaCerta = c.getString(c.getColumnIndex("Resposta_correta"));
			p.RespostaErrada1 = c.getString(c.getColumnIndex("Resposta_errada_1"));
			p.RespostaErrada2 = c.getString(c.getColumnIndex("Resposta_errada_2"));
			p.RespostaErrada3 = c.getString(c.getColumnIndex("Resposta_errada_3"));
			p.Dificuldade = c.getInt(c.getColumnIndex("idDificuldade"));
		}
		c.close();

		return p;
	}

	/**
	 * Returns -1 when the question id has no row.
	 */
	public int getVersaoPergunta(int idPergunta) {
		String sql = "SELECT Versao FROM pergunta WHERE idPergunta = '" + idPergunta + "';";
		Cursor c;
		c = db.rawQuery(sql, null);

		int versao = -1;

		if (c.moveToFirst()) {

			versao = c.getInt(c.getColumnIndex("Versao"));

		}
		c.close();
		return versao;
	}

	/**
	 * Joins each estatisticas row as an id,shown,correct triple separated by spaces. For example,
	 * rows (12,3,2) and (40,1,0) give "12,3,2 40,1,0", and an empty table gives "".
	 */
	public String getEstatisticas() {
		String estatisticas = "";

		Cursor c = db.rawQuery("SELECT * FROM estatisticas", null);

		while (c.moveToNext()) {
			if (estatisticas.equals("")) {

				estatisticas = c.getInt(c.getColumnIndex("idPergunta")) + "," + c.getInt(c.getColumnIndex("numeroApareceu")) + "," + c.getInt(c.getColumnIndex("numeroAcertou"));
			} else {
				estatisticas += " " + c.getInt(c.getColumnIndex("idPergunta")) + "," + c.getInt(c.getColumnIndex("numeroApareceu")) + "," + c.getInt(c.getColumnIndex("numeroAcertou"));
			}
		}
		c.close();

		return estatisticas;
	}

	public ArrayList<CrossApp> getApps() {
		ArrayList<CrossApp> arr = new ArrayList<CrossApp>();

		// RANDOM() shuffles the app order on every call.
		String sql = "SELECT * From app ORDER BY RANDOM();";
		Cursor c = db.rawQuery(sql, null);

		while (c.moveToNext()) {
			CrossApp ca = new CrossApp();
			ca.id = c.getInt(c.getColumnIndex("id"));
			ca.img = c.getString(c.getColumnIndex("img"));
			ca.url = c.getString(c.getColumnIndex("url"));
			ca.name = c.getString(c.getColumnIndex("name"));

			arr.add(ca);
		}

		c.close();

		return arr;
	}

	public ArrayList<WMCPLanguage> getCrossPromotionAppsLangs() {
		ArrayList<WMCPLanguage> arr = new ArrayList<>();

		String sql = "SELECT * From app_langs ORDER BY name ASC;";
		Cursor c = db.rawQuery(sql, null);

		while (c.moveToNext()) {
			arr.add(WMCPLanguage.initWithCursor(c));
		}

		c.close();

		return arr;
	}

	/**
	 * The value comes first and the name second. CONFLICT_REPLACE replaces a conflicting row
	 * instead of failing.
	 */
	public void insertValue(String Value, String Field) {
		ContentValues cv = new ContentValues();
		cv.put("Name", Field);
		cv.put("Value", Value);

		db.insertWithOnConflict("SavedValues", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Writes the pairs in one transaction. Pairing stops at the shorter array, so fields with no
	 * matching value are skipped.
	 */
	public void insertValues(String[] fields, String[] values) {

		iniciaTransacao();
		for (int i = 0; i < fields.length; i++) {
			if (i >= values.length) {
				break;
			}
			db.execSQL("INSERT OR REPLACE INTO SavedValues(Name, Value) VALUES(?, ?)", new String[]{fields[i], values[i]});
		}

		finalizaTransacao(true);
	}

	public void updateVersao(int novaVersao) {
		// The version is stored as text under VersaoOnline; DatabaseHelper.onCreate reads it back
		// when restoring values after an upgrade.
		insertValue(novaVersao + "", "VersaoOnline");
	}

	/**
	 * Records one appearance of question ID, plus one correct answer when value is true, in three
	 * places: the counters on the pergunta row, the lifetime estatisticas table, and
	 * estatisticas_temp, which drives question rotation.
	 */
	public void updatePergunta(int ID, boolean value) {

		// Update idPergunta
		if (value) {
			db.execSQL("UPDATE pergunta SET numeroApareceu = numeroApareceu + 1, numeroCerto = numeroCerto + 1 WHERE idPergunta = '" + ID + "'");
		} else {
			db.execSQL("UPDATE pergunta SET numeroApareceu = numeroApareceu + 1 WHERE idPergunta = '" + ID + "'");
		}

		// Update idPergunta em estatisticas
		String sql = "SELECT COUNT(idPergunta) as count FROM estatisticas WHERE idPergunta = '" + ID + "'";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			int qtd = c.getInt(c.getColumnIndex("count"));
			if (qtd > 0) {
				c.close();
				if (value) {
					db.execSQL("UPDATE estatisticas SET numeroApareceu = numeroApareceu + 1, numeroAcertou = numeroAcertou + 1 WHERE idPergunta = '" + ID + "'");
				} else {
					db.execSQL("UPDATE estatisticas SET numeroApareceu = numeroApareceu + 1 WHERE idPergunta = '" + ID + "'");
				}
			} else {
				c.close();
				db.execSQL("INSERT INTO estatisticas(idPergunta, numeroApareceu, numeroAcertou) VALUES('" + ID + "', '1', " + (value ? "'1'" : "'0'") + ")");
			}
		} else {
			c.close();
			db.execSQL("INSERT INTO estatisticas(idPergunta, numeroApareceu, numeroAcertou) VALUES('" + ID + "', '1', " + (value ? "'1'" : "'0'") + ")");
		}

		// Update idPergunta em estatisticas_temp
		sql = "SELECT COUNT(idPergunta) as count FROM estatisticas_temp WHERE idPergunta = '" + ID + "'";
		c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			int qtd = c.getInt(c.getColumnIndex("count"));
			if (qtd > 0) {
				c.close();
				if (value) {
					db.execSQL("UPDATE estatisticas_temp SET numeroApareceu = numeroApareceu + 1, numeroAcertou = numeroAcertou + 1 WHERE idPergunta = '" + ID + "'");
				} else {
					db.execSQL("UPDATE estatisticas_temp SET numeroApareceu = numeroApareceu + 1 WHERE idPergunta = '" + ID + "'");
				}
			} else {
				c.close();
				db.execSQL("INSERT INTO estatisticas_temp(idPergunta, numeroApareceu, numeroAcertou) VALUES('" + ID + "', '1', " + (value ? "'1'" : "'0'") + ")");
			}
		} else {
			c.close();
			db.execSQL("INSERT INTO estatisticas_temp(idPergunta, numeroApareceu, numeroAcertou) VALUES('" + ID + "', '1', " + (value ? "'1'" : "'0'") + ")");
		}
	}

	/**
	 * Incrementa o saldo do jogador
	 *
	 * @param money Dinheiro atual
	 * @param value Dinheiro a acrescentar
	 * @return Retorna saldo atualizado em formato string
     */
	private String incrementMoney(String money, float value) {

		// Incrementa o dinheiro
		if (!Utils.isEmptyDB(money)) {
			// An empty stored value (per Utils.isEmptyDB) or a value that is not positive leaves
			// only value. For example, "250.0" plus 50 gives "300.0", and "" plus 50 gives "50.0".
			// A non-numeric money makes parseFloat throw NumberFormatException.
			float acumulado = Float.parseFloat(money);

			if (acumulado > 0) {
				value += acumulado;
			}
		}

		// Float concatenation uses Float.toString, so whole amounts are stored with ".0".
		return "" + value;
	}

	/**
	 * Amounts under 1 are ignored. Otherwise valor is added to four balances: the total, the temp
	 * balance, the current week's key and the current month's key. For example, week 12 in March
	 * gives DinheiroTemp-Semana12 and DinheiroTemp-Mes3; the +1 is there because Calendar.MONTH
	 * starts at zero.
	 */
	public void updateDinheiro(float valor) {

		if (valor < 1) {
			return;
		}

		Bundle values = getValues(new String[]{"Dinheiro", "DinheiroTemp", "DinheiroTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), "DinheiroTemp-Mes" + (Calendar.getInstance().get(Calendar.MONTH) + 1), "idUtilizador"});
		String[] insertFields = new String[]{"Dinheiro"
				, "DinheiroTemp"
				, "DinheiroTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
				, "DinheiroTemp-Mes" + (Calendar.getInstance()
				.get(Calendar.MONTH) + 1)};
		String[] insertValues = new String[]{incrementMoney(values.getString("Dinheiro"), valor)
				, incrementMoney(values.getString("DinheiroTemp"), valor)
				, incrementMoney(values.getString("DinheiroTemp-Semana" + Calendar.getInstance()
				.get(Calendar.WEEK_OF_YEAR)), valor)
				, incrementMoney(values.getString("DinheiroTemp-Mes" + (Calendar.getInstance()
						.get(Calendar.MONTH) + 1)), valor)};

		insertValues(insertFields, insertValues);

		// The balances are saved locally first. The upload task starts only for a logged-in user
		// (non-empty idUtilizador) with a connection and outside App.isContraRelogio mode.
		if (!Utils.isEmptyDB(values.getString("idUtilizador"))
				&& TestConnection.test() && !App.isContraRelogio) {
			new EnviaDinheiroTask(EnviaDinheiroTask.AccountType.EXISTING_ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Update CrossApps
	 */
	public boolean updateCrossApps() {

		boolean success = false;

		try {

			// CROSS_PROMOTION_IS_LOADING works as a flag in SavedValues. A stored "1" makes
			// another call return false at once. The flag is set here and reset to "0" after the
			// try block, whether parsing succeeded or threw.
			String isLoading = getValue(Constants.CROSS_PROMOTION_IS_LOADING);
			if (isLoading.equals("1")) {
				return success;
			} else {
				insertValue("1", Constants.CROSS_PROMOTION_IS_LOADING);
			}

			// This reads the feed over the network, so on Android it must run off the main thread.
			RssFeed feed = RssReader.read(new URL(App.getMyString(R.string.url_feed_more_apps)));
			// Constantes
			final String idDelim = "?p=";
			final String urlDelim = "<a href=\"";
			final String imgDelim = "<img";
			final String gameKeyDelim = "title=\"";
			final String imgSrcDelim = "src=\"";
			final String langDelim = "alt=\"";

			// Variáveis
			ArrayList<RssItem> rssItems;
			ContentValues cv;
			String id;
			String lang;
			String gameKey;

			// The feed's description is stored as the download count value.
			insertValue(feed.getDescription(), Constants.CROSS_PROMOTION_NUM_DOWNLOADS);

			rssItems = feed.getRssItems();
			for (RssItem rssItem : rssItems) {
				// Inicializa variáveis
				id = "";
				lang = App.getMyString(R.string.lingua);
				gameKey = "";

				// Obtem ID
				int index = rssItem.getGuid().indexOf(idDelim);
				// The id is the text after "?p=" in the guid; for example, a guid ending "?p=123"
				// gives "123". Because the check is index > 0, a guid that starts with "?p=" gives
				// no id.
				if (index > 0) {
					id = rssItem.getGuid().substring(index + idDelim.length());
				}

				String content = rssItem.getContent();
				// The url is taken from the first href="...". An exception on any item ends the
				// loop through the catch, so later items are not stored, but rows already inserted
				// stay.
				content = content.substring(content.indexOf(urlDelim) + urlDelim.length());
				String url = content.substring(0, content.indexOf("\""));

				content = content.substring(content.indexOf(imgDelim) + imgDelim.length());
				// Narrows content to the attributes of the img tag, so title, src and alt are read
				// only from that tag.
				content = content.substring(0, content.indexOf(">"));

				// Obtém o código do game
				index = content.indexOf(gameKeyDelim);
				// gameKey comes from the title attribute.
				if (index > 0) {
					content = content.substring(index + gameKeyDelim.length());

					index = content.indexOf("\"");
					if (index > 0) {
						gameKey = content.substring(0, index);
					} else {
						gameKey = "";
					}
				}

				// When a title was found, content now begins after it, so src and alt are found
				// only when they come after title in the tag.
				String imgString = content.substring(content.indexOf(imgSrcDelim) + imgSrcDelim.length());
				String img = imgString.substring(0, imgString.indexOf("\""));

				// Verifica a língua da app
				index = content.indexOf(langDelim);
				// The alt attribute gives the app's language. A value longer than two characters
				// falls back to the app's own language.
				if (index > 0) {
					content = content.substring(index + langDelim.length());

					index = content.indexOf("\"");
					if (index > 0) {
						lang = content.substring(0, index);
					} else {
						lang = App.getMyString(R.string.lingua);
					}

					// Valida a lingua definida
					if (lang.length() > 2) {
						lang = App.getMyString(R.string.lingua);
					}
				}

				// Verifica se tem Id, se existe então Id remete para app
				if (!Utils.isEmpty(id) && lang.equals(App.getMyString(R.string.lingua))) {
					// Only items with an id and in the app's own language go into app. The image
					// is fetched through FileCopy.downloadImg, and its result is what gets stored.
					cv = new ContentValues();
					cv.put("id", id);
					cv.put("img", FileCopy.downloadImg(img));
					cv.put("url", url);
					cv.put("name", rssItem.getTitle());

					db.insertWithOnConflict("app", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				}

				/**
				 * Caso exista gameKey então é app para cross promotion
				 */
				if (!Utils.isEmpty(gameKey) && gameKey.equals(CROSS_PROMOTION_GAME_KEY)) {
					// Items whose title equals CROSS_PROMOTION_GAME_KEY add an app_langs row, with
					// name holding the language code and url the store link.
					cv = new ContentValues();
					cv.put("name", lang);
					cv.put("url", url);

					db.insertWithOnConflict("app_langs", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}

			success = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		insertValue("0", Constants.CROSS_PROMOTION_IS_LOADING);

		return success;
	}

	public void deletePerguntasNotIn(ArrayList<Integer> v) {
		// Keeps only the questions whose ids are in v; for example, [3,7] builds NOT IN ('3','7').
		// An empty list builds NOT IN (), which SQLite treats as matching every row, so every
		// question is deleted.
		String sql = "";
		String idSQL = "";
		for (Integer integer : v) {
			if (idSQL.equals("")) {
				idSQL = "'" + integer + "'";
			} else {
				idSQL += ",'" + integer + "'";
			}
		}

		sql = "DELETE FROM pergunta WHERE idPergunta NOT IN (" + idSQL + ")";
		db.execSQL(sql);
	}

	public void apagaEstatisticas() {

		// Clears only the lifetime table; estatisticas_temp and the pergunta counters are left
		// unchanged.
		String sql = "DELETE FROM estatisticas WHERE 1 = 1";
		db.execSQL(sql);

	}

	public void logout() {
		// Blanks the account fields and resets the current week's and month's temp balances in one
		// transaction. Dinheiro is left unchanged. It then logs out of the Facebook SDK.
		final String[] insertFields = new String[]{"Username", "CodigoSync", "idUtilizador", "idFacebook", "DinheiroTemp", "AutorizacaoEnviarPergunta", "DinheiroTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), "DinheiroTemp-Mes" + (Calendar.getInstance().get(Calendar.MONTH) + 1), "TempoTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), "TempoTemp-Mes" + (Calendar.getInstance().get(Calendar.MONTH) + 1), "alterouPassword", "FotoUtilizador"};
		final String[] insertValues = new String[]{"", "", "", "", "", "", "0", "0", "", "", "0", ""};

		insertValues(insertFields, insertValues);

		LoginManager.getInstance().logOut();
	}

	/**
	 * Builds the schema from DB's statement lists and carries data across upgrades. onUpgrade
	 * fills savedValues and savedStats, and onCreate uses them and then sets them back to null.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * onUpgrade sets this and onOpen reads it. For the same open, onOpen runs after onUpgrade,
		 * so checkQuestionUsage runs once on the restored statistics.
		 */
		boolean _didUpdate = false;

		ArrayList<ContentValues> savedValues;
		ArrayList<ContentValues> savedStats;

		DatabaseHelper(Context context) {
			// Raising Constants.DB_VERSION makes the next open run onUpgrade.
			super(context, Constants.DB_NAME, null, Constants.DB_VERSION);
		}

		@Override
		public void onOpen(SQLiteDatabase bd) {
			super.onOpen(bd);
			try {
				// If the attach fails, the questions file is copied fresh from assets and the
				// attach is tried once more. A second failure is only printed.
				bd.execSQL("attach database '" + context.getDatabasePath(Constants.DB_QUESTIONS_NAME) + "' as DbQuestions");
			} catch (Exception ex1) {
				ex1.printStackTrace();

				try {
					copyDataBase();
					bd.execSQL("attach database '" + context.getDatabasePath(Constants.DB_QUESTIONS_NAME) + "' as DbQuestions");
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}

			if (_didUpdate) {
				_didUpdate = false;
				checkQuestionUsage(bd);
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			/*
			 * Cria todas as tabelas
			 */
			for (String sql : DB.CREATE_DB) {
				// The steps run in this order: create the tables, copy the questions file, insert
				// defaults, then restore the values saved by onUpgrade over those defaults.
				db.execSQL(sql);
			}

			try {
				// Copying here lets the first attach in onOpen find the file. A copy failure is
				// only printed.
				copyDataBase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			/*
			 * Insere valores padrao
			 */
			for (String sql : DB.INSERT_DEFAULT) {
				db.execSQL(sql);
			}

			// Inserir as apps promocionadas do cross promotion
			for (String sql : DB.INSERT_DEFAULT_CROSS_PROMOTION) {
				db.execSQL(sql);
			}

			if (savedValues != null) {

				for (ContentValues cv : savedValues) {
					if (cv != null && cv.get("Name") != null) {
						// A saved VersaoOnline is restored only when it is not older than the one
						// just written by the defaults. For example, default 5 with saved 4 keeps
						// 5, while saved 6 replaces it.
						if (cv.get("Name").equals("VersaoOnline")) {
							Cursor c = db.rawQuery("SELECT * FROM SavedValues WHERE Name = 'VersaoOnline'", null);
							if (c.moveToFirst()) {
								int versao = c.getInt(c.getColumnIndex("Value"));

								int versaoAntiga = Integer.parseInt("" + cv.get("Value"));
								if (versao > versaoAntiga) {
									c.close();
									continue;
								}
							}
							c.close();
						}

						db.insertWithOnConflict("SavedValues", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
				savedValues = null;
			}

			if (savedStats != null) {
				for (ContentValues cv : savedStats) {
					// Saved statistics are restored into estatisticas_temp only.
					db.insertWithOnConflict("estatisticas_temp", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				}
				savedStats = null;
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {

			Cursor c;

			// Salva valores anteriores
			try {
				// Both reads happen before the tables are dropped. A failed read is only printed,
				// so the upgrade goes on without that data.
				c = db.rawQuery("SELECT * FROM SavedValues", null);
				if (c.moveToFirst()) {
					savedValues = new ArrayList<>();
					while (!c.isAfterLast()) {
						ContentValues cv = new ContentValues();
						cv.put("Name", c.getString(c.getColumnIndex("Name")));
						cv.put("Value", c.getString(c.getColumnIndex("Value")));

						savedValues.add(cv);

						c.moveToNext();
					}
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Salva estatísticas
			try {

				c = db.rawQuery("SELECT * FROM estatisticas_temp", null);
				if (c.moveToFirst()) {
					savedStats = new ArrayList<>();
					while (!c.isAfterLast()) {
						ContentValues cv = new ContentValues();
						cv.put("idPergunta", c.getInt(c.getColumnIndex("idPergunta")));
						cv.put("numeroApareceu", c.getInt(c.getColumnIndex("numeroApareceu")));
						cv.put("numeroAcertou", c.getInt(c.getColumnIndex("numeroAcertou")));

						savedStats.add(cv);

						c.moveToNext();
					}
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Drops each table in DB.DB_TABLES and then rebuilds through onCreate, flagging
			// _didUpdate first for onOpen.
			for (String table : DB.DB_TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}

			_didUpdate = true;
			onCreate(db);
		}

		/**
		 * Overwrites the questions database file with the bundled asset, copying it in 1 KB
		 * chunks. The finally block closes both streams even when a read or write throws.
		 */
		private void copyDataBase() throws IOException {


			//Open your local db as the input stream
			InputStream myInput = context.getAssets().open("qqm_questions.sqlite");

			//Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(context.getDatabasePath(Constants.DB_QUESTIONS_NAME), false);

			try {
				//transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			} finally {
				//Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();
			}

		}
	}
}
