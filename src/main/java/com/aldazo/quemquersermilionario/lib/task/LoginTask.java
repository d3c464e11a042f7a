/*
 * Logs the player in on a background thread while a cancelable progress dialog is shown, and
 * reports the outcome to an ISyncTaskDelegate. With a non-empty objects[1], it treats objects[0]
 * and objects[1] as username and sync code and logs in through EnviaDinheiroTask. Otherwise it
 * signs in with a Facebook profile (objects[3], or the current one once available), stores the
 * returned identity and syncs stats through updateStats. onPostExecute turns the reply's
 * CodigoErro into a delegate callback or an error popup. finishTask clears _delegate after its
 * first call, so the cancel and completion paths can both reach it without a second callback.
 */
package com.aldazo.quemquersermilionario.lib.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.interfaces.ISyncTaskDelegate;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.FileCopy;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.facebook.Profile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Object, Integer, JSONObject> {

	ProgressDialog pd;
	ISyncTaskDelegate _delegate;

	public LoginTask(ISyncTaskDelegate delegate) {

		_delegate = delegate;

	}

	private void showProgressDialog() {

		// hideProgressDialog always leaves pd null, so a fresh dialog is built on each call.
		hideProgressDialog();

		try {
			if (pd == null) {

				pd = new ProgressDialog(_delegate.getContext());
				pd.setIndeterminate(true);
				pd.setCancelable(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						// cancel(true) interrupts the background wait loop, and finishTask reports
						// failure at once, so the later onCancelled call finds _delegate already
						// null.
						cancel(true);
						finishTask(false, null);
						
					}

				});
				pd.setMessage(App.getMyString(R.string.login));

			}
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void hideProgressDialog() {

		if (pd != null) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		}

		pd = null;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		showProgressDialog();

	}

	/**
	 * A null or malformed result makes getInt throw and comes back unchanged. On success it saves
	 * whichever identity fields are present; when the ID is non-empty it then runs a stats sync
	 * and returns that sync's reply in place of the login reply.
	 */
	protected JSONObject updateStats(JSONObject result, EnviaDinheiroTask.AccountType accountType) {
		
		// SE CORREU MAL O LOGIN, SAI
		try {
			int temp = result.getInt("CodigoErro");
			if (temp != 1)
				return result;
		} catch (Exception e) {
			return result;
		}
		
		try {
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			if (result.has("ID")) {
				keys.add("idUtilizador");
				values.add(result.getString("ID"));
			}
			if (result.has("Username")) {
				keys.add("Username");
				values.add(result.getString("Username"));
			}
			if (result.has("idFacebook")) {
				keys.add("idFacebook");
				values.add(result.getString("idFacebook"));
			}
			if (result.has("IsPremium")) {
				keys.add("IsPremium");
				values.add(result.getString("IsPremium"));
			}
			App.DB().insertValues(keys.toArray(new String[keys.size()]), values.toArray(new String[values.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			String id = result.getString("ID");

			if(!Utils.isEmptyDB(id)) {

				EnviaDinheiroTask sut = new EnviaDinheiroTask(accountType);
				result = (JSONObject)sut.syncUserStats()[1];

			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected JSONObject doInBackground(Object... objects) {

		EnviaDinheiroTask.AccountType accountType = EnviaDinheiroTask.AccountType.EXISTING_ID;
		JSONObject result = null;

		// Username login: objects[2] true selects NEW and false selects NEW_USERNAME, and the
		// stored user photo is cleared before the sync sends objects[0] and objects[1].
		if(objects[1] != "") {

			EnviaDinheiroTask edt = new EnviaDinheiroTask(
					((Boolean)objects[2]).booleanValue()
					? EnviaDinheiroTask.AccountType.NEW
						: EnviaDinheiroTask.AccountType.NEW_USERNAME);
			
			App.DB().insertValue("", "FotoUtilizador");
			result = (JSONObject)edt.syncUserStats(objects)[1];

		}
		else {
			
			Profile prof = (Profile)objects[3];
			if (prof == null) {
				// Polls every 300 ms until Facebook has a current profile. There is no upper bound
				// on the wait, but cancel(true) interrupts it and the task ends.
				synchronized (this) {
					while (Profile.getCurrentProfile() == null) {
						try {
							wait(300);
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
				}
				prof = Profile.getCurrentProfile();
			}
			String email = App.DB().getValue("UserEmail");
			// Posts the stored user id, the profile id and name, a picture URL, and the stored
			// email, or an empty string when none is set.
			JSONObject temp = AcessoExterno.enviaDados(AcessoExterno.LINK_LOGIN_FACEBOOK, new String[][] { { Constants.POST_KEY_ID, Constants.POST_KEY_ID_FACEBOOK, Constants.POST_KEY_NAME, Constants.POST_KEY_PHOTO, Constants.POST_KEY_EMAIL },
				{ App.DB().getValue("idUtilizador"), prof.getId(), prof.getName(), "http://graph.facebook.com/" + prof.getId() + "/picture?type=large",
						(Utils.isEmpty(email) ? "" : email) } });
			// Stays 0 when the reply is null or lacks CodigoErro, which skips the local writes
			// below and ends in the general error popup.
			int codigo_erro = 0;
			try {
				if (temp != null)
					codigo_erro = temp.getInt("CodigoErro");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (codigo_erro == 1) {
					App.DB().insertValues(
							new String[] { "idUtilizador", "Username", "idFacebook", "FotoUtilizador" },
							new String[] { 
								temp.getString("ID"), 
								temp.getString("Username"), 
								temp.getString("idFacebook"), 
								FileCopy.downloadImg("https://graph.facebook.com/" + prof.getId() + "/picture?width=300&height=300", "me") 
							}
					);
					// A reply with isNew "1" keeps the default EXISTING_ID and any other value
					// selects EMPTY_LOGIN; both make the later sync send every stored value.
					if (temp.getString("isNew").equals("1"))
						accountType = EnviaDinheiroTask.AccountType.EXISTING_ID;
					else
						accountType = EnviaDinheiroTask.AccountType.EMPTY_LOGIN;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			App.veioDoRegistoComSucesso = false;
			result = updateStats(temp, accountType);
			
		}

		return result;

	}

	@Override
	protected void onCancelled() {
		hideProgressDialog();
		finishTask(false, null);
	}
	
	@Override
	protected void onPostExecute(JSONObject res) {

		hideProgressDialog();

		int codigo_erro = 0;

		try {
			// A null res throws here and is caught, so codigo_erro stays 0 and the general error
			// message is shown.
			codigo_erro = res.getInt("CodigoErro");
		}
		catch(Exception e) {
			e.printStackTrace();
		}


		final String mensagem;
		switch(codigo_erro) {

		case 1: // SUCESSO
			finishTask(true, res);
			return;

		case 4: // LOGIN INCORRETO
			mensagem = App.getMyString(R.string.erro_username_password);
			break;

		default:
			mensagem = App.getMyString(R.string.erro_geral);
			break;

		}

		// caso de erro
		PopUp.show(_delegate.getContext(), 0, 1);
		PopUp.setMensagem(mensagem);
		PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopUp.hide();
				finishTask(false, null);
			}
		}, 1);

	}

	private void finishTask(boolean success, JSONObject res) {

		if(_delegate != null) {

			try {
				_delegate.onTaskFinished(success, res);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			_delegate = null;

		}

	}

}
