/*
 * Gathers the player's locally stored money, time-record, achievement and identity values and
 * posts them to the statistics endpoint. On a success reply it overwrites the local copy with the
 * server's values and zeroes the temporary counters. syncUserStats does all the work synchronously
 * and returns {Boolean success, JSONObject reply}, so another background thread can call it
 * directly. doInBackground just runs it with no arguments, and onPostExecute hands both parts to
 * the optional delegate. The AccountType given at construction decides which local values are sent
 * as they are and which are replaced with defaults.
 */
package com.aldazo.quemquersermilionario.lib.task;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.aldazo.quemquersermilionario.lib.billing.InApp;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.interfaces.ISyncTaskDelegate;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.Utils;

import java.util.Calendar;

import org.json.JSONObject;

public class EnviaDinheiroTask extends AsyncTask<String, Integer, Object[]> {

	/**
	 * Chooses how syncUserStats treats local data: EMPTY_LOGIN and EXISTING_ID send every stored
	 * value, NEW replaces only the user id with "-1", and NEW_USERNAME sends "-1", "0" or empty
	 * defaults for id, money, record, achievements, period counters and the premium flag.
	 */
	public enum AccountType {
		EMPTY_LOGIN, NEW, NEW_USERNAME, EXISTING_ID
	}

	ISyncTaskDelegate _delegate;
	AccountType _accountType = AccountType.EXISTING_ID;

	public EnviaDinheiroTask(ISyncTaskDelegate delegate,
			AccountType accountType) {
		_delegate = delegate;
		_accountType = accountType;
	}

	/**
	 * Without a delegate the task reports nothing, so this form suits callers that invoke
	 * syncUserStats themselves and read its return value.
	 */
	public EnviaDinheiroTask(AccountType accountType) {
		_delegate = null;
		_accountType = accountType;
	}

	public Object[] syncUserStats(Object... objects) {

		boolean success = false;

		// Calendar.MONTH is zero-based, hence the +1: in March MONTH is 2 and the keys read are
		// "DinheiroTemp-Mes3" and "TempoTemp-Mes3", while the week keys use the week of the year
		// unchanged.
		String[] listaValores = new String[] { "DinheiroTemp",
				"DinheiroTemp-Mes" + (Calendar.getInstance().get(Calendar.MONTH) + 1),
				"DinheiroTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR),
				"TempoTemp-Mes" + (Calendar.getInstance().get(Calendar.MONTH) + 1),
				"TempoTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR),
				"idUtilizador", "Conquistas", "CodigoSync", "Username" };
		Bundle bundle = App.DB().getValues(listaValores);

		String idid_final = bundle.getString("idUtilizador");

		String idc_final = bundle.getString("Conquistas");

		// objects, when given: [0] username, [1] sync code
		String idcds_final = bundle.getString("CodigoSync");

		// A non-empty objects array must hold at least two elements, since index 1 is read here;
		// doInBackground passes none, so the stored sync code and username are kept.
		if(objects != null && objects.length != 0) {
			idcds_final = "" + objects[1];
		}

		String idu_final = bundle.getString("Username");

		if(objects != null && objects.length != 0) {
			idu_final = "" + objects[0];
		}

		String idd_final = bundle.getString("DinheiroTemp");

		String idt_final = "" + Utils.getRecordLong();

		String idsdm_final = bundle.getString("DinheiroTemp-Mes"
				+ (Calendar.getInstance().get(Calendar.MONTH) + 1));

		String idsds_final = bundle.getString("DinheiroTemp-Semana"
				+ Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));

		String idstm_final = bundle.getString("TempoTemp-Mes"
				+ (Calendar.getInstance().get(Calendar.MONTH) + 1));

		String idsts_final = bundle.getString("TempoTemp-Semana"
				+ Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));

		String idisp_final = InApp.isPremium() ? "sim" : "no";

		// A missing period value is sent as "0" for money and "-1" for time.
		if (Utils.isEmptyDB(idsdm_final))
			idsdm_final = "0";
		if (Utils.isEmptyDB(idsds_final))
			idsds_final = "0";
		if (Utils.isEmptyDB(idstm_final))
			idstm_final = "-1";
		if (Utils.isEmptyDB(idsts_final))
			idsts_final = "-1";

		if(_accountType != AccountType.EMPTY_LOGIN) {
			if(_accountType == AccountType.NEW) {
				idid_final = "-1";
			}
			else if(_accountType != AccountType.EXISTING_ID) {
				idid_final = "-1";
				idd_final = "0";
				idt_final = "-1";
				idc_final = "";
				idsds_final = "0";
				idsdm_final = "0";
				idsts_final = "-1";
				idstm_final = "-1";
				idisp_final = "no";
			}
		}

		// If the package lookup throws, "NaN" is sent as the app version.
		String versionName = "NaN";
		try {
			PackageInfo packageInfo = App.getContext().getPackageManager().
					getPackageInfo(App.getContext().getPackageName(), 0);
			versionName = ""+packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] campos = new String[] { Constants.POST_KEY_ID, Constants.POST_KEY_MONEY, Constants.POST_KEY_STATS, Constants.POST_KEY_TIME_RECORD, Constants.POST_KEY_ACHIVEMENTS,
				Constants.POST_KEY_MONEY_WEEK, Constants.POST_KEY_MONEY_MONTH, Constants.POST_KEY_TIME_RECORD_WEEK, Constants.POST_KEY_TIME_RECORD_MONTH,
				Constants.POST_KEY_IS_PREMIUM, Constants.POST_KEY_SYNC_CODE, Constants.POST_KEY_USERNAME, Constants.POST_KEY_PLATFORM, Constants.POST_KEY_APP_VERSION };
		// Each value pairs with the key at the same index in campos, so both arrays must change
		// together; the stats field is always sent empty and the platform as "Android".
		String[] valores = new String[] { idid_final, idd_final, "", idt_final, idc_final, idsds_final, idsdm_final, idsts_final, idstm_final,
				idisp_final, idcds_final, idu_final, "Android", versionName };

		JSONObject jo = AcessoExterno.enviaDados(AcessoExterno.LINK_ENVIA_ESTATISTICAS, campos, valores);
		
		// Any exception while reading the reply leaves success false; every jo.getString below is
		// evaluated before insertValues runs, so a missing reply field also means nothing is
		// written locally.
		try {
			int temp = jo.getInt("CodigoErro");
			if (temp == 1) {
				// store the server's state and reset the temporary counters
				String[] insertFields = new String[] {
					"DinheiroTemp", 
					"DinheiroTemp-Semana"+ Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), 
					"DinheiroTemp-Mes"+ (Calendar.getInstance().get(Calendar.MONTH) + 1), 
					"TempoTemp-Semana"+ Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), 
					"TempoTemp-Mes"+ (Calendar.getInstance().get(Calendar.MONTH) + 1), 
					"Username", "recordTempo", "Dinheiro", "Conquistas", "CodigoSync", "idUtilizador", 
					"AutorizacaoEnviarPergunta", "idFacebook", "IsPremium",
					"DinheiroTemp-Semana"+ (Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 1), 
					"DinheiroTemp-Mes"+ (Calendar.getInstance().get(Calendar.MONTH)), 
					"TempoTemp-Semana"+ (Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 1), 
					"TempoTemp-Mes"+ (Calendar.getInstance().get(Calendar.MONTH)),
					"DinheiroTemp-Semana"+ (Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + 1), 
					"DinheiroTemp-Mes"+ (Calendar.getInstance().get(Calendar.MONTH) + 2), 
					"TempoTemp-Semana"+ (Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + 1), 
					"TempoTemp-Mes"+ (Calendar.getInstance().get(Calendar.MONTH) + 2)};
				// Besides the current week and month, the neighbouring periods are cleared too: in
				// week 10 of the year, the week keys for 9, 10 and 11 are all reset.
				App.DB().insertValues(
						insertFields, 
						new String[] {
							"0", 
							"0", 
							"0", 
							"", 
							"", 
							jo.getString("Username"), 
							jo.getString("Tempo"),
							jo.getString("Dinheiro"), 
							jo.getString("Conquistas"), 
							jo.getString("Codigo"), 
							jo.getString("ID"), 
							jo.getString("Autorizacao"),
							jo.getString("idFacebook"),
							jo.getString("IsPremium"),
							"0",
							"0",
							"",
							"",
							"0",
							"0",
							"",
							""});
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new Object[] { success, jo };

	}

	@Override
	protected Object[] doInBackground(String... params) {

		// Called with no arguments, so objects is an empty array and the stored username and sync
		// code are sent.
		return syncUserStats();

	}

	@Override
	protected void onPostExecute(Object[] values) {

		// The casts rely on syncUserStats returning a Boolean at index 0 and the reply JSONObject
		// at index 1.
		if (_delegate != null)
			_delegate.onTaskFinished((Boolean) values[0], (JSONObject)values[1]);

	}

}
