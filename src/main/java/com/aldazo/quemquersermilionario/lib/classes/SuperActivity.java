/*
 * Base activity the game's screens extend, sharing lifecycle forwarding, one-time startup work,
 * the new-game flow and the database update dialogs. Lifecycle callbacks are forwarded to the
 * analytics and ad managers, and each instance registers a receiver for BROADCAST_KILL that
 * finishes it unless it is the main screen. When the main screen is created on the first run, or
 * from a notification, it starts ad networks and billing, schedules an update check through a time
 * stored in the database, and may send stats. Update runs the check and calls back onUpdateExists
 * and onUpdateFinished, which show PopUp dialogs only while the activity is resumed.
 */
package com.aldazo.quemquersermilionario.lib.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.crashlytics.android.Crashlytics;
import com.aldazo.quemquersermilionario.lib.DefinicoesActivity;
import com.aldazo.quemquersermilionario.lib.EcraPrincipalActivity;
import com.aldazo.quemquersermilionario.lib.PerguntaActivity;
import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.SplashActivity;
import com.aldazo.quemquersermilionario.lib.billing.InApp;
import com.aldazo.quemquersermilionario.lib.interfaces.IUpdateTaskDelegate;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.task.EnviaStatsTask;
import com.aldazo.quemquersermilionario.lib.task.Update;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.ResourceManager;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.synotor.wmads.WMAdManager;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.Calendar;

public class SuperActivity extends Activity implements IUpdateTaskDelegate {
	/**
	 * Registered in onCreate; unregistered and nulled in onDestroy.
	 */
	BroadcastReceiver br_killMain;

	/**
	 * True only between onResume and onPause; the update callbacks check it so no popup is shown
	 * on an activity that is not in front.
	 */
	protected boolean isRunning = false;

	@Override
	public void onStart()
	{
		super.onStart();
		WMAnalyticsManager.onStart(this);
		WMAdManager.onStart(this);

		// Every start of a game screen clears the background flag set by App.
		if(App.wasInBackground){
			App.wasInBackground = false;
		}

	}

	@Override
	public void onStop()
	{
		super.onStop();
		WMAnalyticsManager.onStop(this);
		WMAdManager.onStop(this);
	}

	// Layout id is resolved through ResourceManager
	@Override
	public void setContentView(int layoutResID) {
		// Layout ids pass through ResourceManager.getIdentifier before inflation.
		super.setContentView(ResourceManager.getIdentifier(layoutResID));
	}

	/**
	 * The Update in progress, if any; cleared when the user declines, when a silent check finds
	 * nothing, when the update finishes, and in onDestroy.
	 */
	Update _update = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUpBroadcast();

		boolean forcar = false;

		Intent i = getIntent();

		// forcar becomes true only when the intent carries notificacao=true and no update check is
		// running already.
		if(i != null && i.hasExtra("notificacao")) {
			if(i.getBooleanExtra("notificacao", false) == true && !Update.isCheckingUpdate) {
				forcar = true;
			} else {
				forcar = false;
			}
		}

		// Runs on the splash screen while primeiraVez is still true, that is before the main
		// screen clears it.
		if(App.primeiraVez && this instanceof SplashActivity){
			App.initAnalytics(this);
		}

		// The flag is cleared at once, so this block runs once per process unless forced from a
		// notification.
		if( (App.primeiraVez || forcar) && this instanceof EcraPrincipalActivity) {
			App.primeiraVez = false;

			App.initAdNetworks(this);

			Chartboost.setLoggingLevel(CBLogging.Level.ALL);

			// Iniciar inApp
			InApp.init();

			InApp.isPremium();

			/**
			 * Check update
			 *
			 */
			String timestamp_db = App.DB().getValue("proximo_update");

			// "proximo_update" holds the next check time in epoch milliseconds as text. When
			// empty, the first check is scheduled five days ahead without checking now; when the
			// stored time is in the past, e.g. one second ago, the next time becomes now plus five
			// days and a silent check starts.
			if(Utils.isEmptyDB(timestamp_db)) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, 5);
				App.DB().insertValue(""+c.getTimeInMillis(), "proximo_update");

			} else {
				// Throws NumberFormatException if the stored value is not a whole number.
				long proximo_update = Long.parseLong(timestamp_db);

				Calendar c = Calendar.getInstance();
				long hoje = c.getTimeInMillis();

				if(hoje > proximo_update) {
					c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_MONTH, 5);
					App.DB().insertValue(""+c.getTimeInMillis(), "proximo_update");

					// false means no popup is shown when no update exists.
					startUpdateCheck(false);
				}
			}

			/** Envia stats **/
			String dinheiroTextoDB = GameManager.getMoney(false);
			float dinheiro = Float.parseFloat(dinheiroTextoDB);
			// Stats go out only when the stored money, parsed as a float, is at most 2,000,000 and
			// the connection test passes; a non-numeric value makes parseFloat throw.
			if(dinheiro <= 2000000 && TestConnection.test()) {
				new EnviaStatsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		WMAdManager.onCreate(this);
	}

	/**
	 * Stops and drops any previous Update first, so only one check is held at a time;
	 * mostraResultado decides whether a "no update" popup appears.
	 */
	protected void startUpdateCheck(boolean mostraResultado) {
		if(_update != null) {
			try {
				_update.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			_update = null;
		}

		_update = new Update(this, mostraResultado);
		_update.startUpdateCheck();
	}

	private void setUpBroadcast() {
		br_killMain = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// The main screen is left open; every other SuperActivity closes on the broadcast.
				if(!(SuperActivity.this instanceof EcraPrincipalActivity)) {
					SuperActivity.this.finish();
				}
			}
		};

		registerReceiver(br_killMain, new IntentFilter(Constants.BROADCAST_KILL));
	}

	/**
	 * A public void method taking a View, as layout onClick attributes require.
	 */
	public void DefinicoesBtn_click(View v) {
		Intent i = new Intent(this, DefinicoesActivity.class);
		startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();

		WMAdManager.onPause(this);
		
		Log.e("onPause", "Pause");
		
		isRunning = false;
		
		Log.e(getLocalClassName(), "F: "+(isFinishing() ? "TRUE" : "FALSE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		WMAdManager.onResume(this);
		// Question screens are not given an automatic screen name.
		if(!(this instanceof PerguntaActivity))
			WMAnalyticsManager.setScreenName(getClass().getSimpleName());


		Crashlytics.log(this.getClass().getSimpleName());

		isRunning = true;
	}

	@Override
	public void onDestroy() {

		WMAdManager.onDestroy(this);

		if(br_killMain != null) {
			unregisterReceiver(br_killMain);
			br_killMain = null;
		}
		
		// The check is stopped so it is not left running after the activity is gone.
		if(_update != null) {
			_update.stop();
			_update = null;
		}
		
		try {
			// The shared popup is hidden only when it was opened by an activity of this same
			// class; any exception, such as a null PopUp.ctx, is only logged.
			if(PopUp.isOpen) {
				if(PopUp.ctx.getClass().getName().equals(this.getClass().getName())) {
					PopUp.hide();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
		
		Log.e(getLocalClassName(), "DESTROY");
	}

	public void NovoJogoBtn_click(View v) {
		NovoJogoBtn_click(false);
	}

	/**
	 * true starts a game at once; false first asks for the mode.
	 */
	public void NovoJogoBtn_click(boolean novoJogo) {
		if(novoJogo) {
			goToNovoJogo();
		} else {
			mostraPopUpTipoJogo();
		}
	}
	
	/**
	 * Three-button popup; the button chosen sets App.isContraRelogio before starting the game, and
	 * cancel only closes it.
	 */
	protected void mostraPopUpTipoJogo() {
		PopUp.show(this, 0, 3);
		PopUp.setMensagem(getString(R.string.modo_jogo));
		
		PopUp.setTextoEListenerBotao(getString(R.string.normal), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopUp.hide();

				App.isContraRelogio = false;

				goToNovoJogo();
			}
		}, 1);
		
		PopUp.setTextoEListenerBotao(getString(R.string.contrarrelogio), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopUp.hide();

				App.isContraRelogio = true;

				goToNovoJogo();
			}
		}, 2);
		
		PopUp.setTextoEListenerBotao(getString(R.string.cancelar), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopUp.hide();
			}
		}, 3);
	}
	
	protected void goToNovoJogo() {
		
		WMAnalyticsManager.sendEvent("Novo Jogo", getClass().getSimpleName());
		
		// The game is reset before questions are loaded; if they do not make a ready game, nothing
		// else happens and no screen opens.
		GameManager.resetGame();
		
		/**
		 * Get perguntas
		 */

		GameManager.getPerguntas(true);

		if(!GameManager.isGameReady()) {

		} else {
			if(App.isContraRelogio) {
				Utils.iniciaTimer();
			}

			// CLEAR_TOP reuses the question screen if one is in the stack, removing activities
			// above it.
			startActivity(new Intent(this, PerguntaActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed(){
		// The ad manager gets the press first; when it returns true the press is consumed.
		if(!WMAdManager.onBackPressed()){
			super.onBackPressed();
		}
	}
	// InApp
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Every result is passed to billing, and its exceptions are only logged.
			InApp.activityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onUpdateExists(boolean existe, boolean mostraResultado) {
		if(isRunning) {
			if(existe) {
				PopUp.show(this, 0, 2);
				PopUp.setMensagem(getString(R.string.exite_atualizacao));
				PopUp.setTextoEListenerBotao(getString(R.string.sim), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							PopUp.hide();
							_update.startDBUpdate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1);
				PopUp.setTextoEListenerBotao(getString(R.string.nao), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopUp.hide();
						
						try {
							_update.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						_update = null;
					}
				}, 2);
			} else {
				if(mostraResultado) {
					PopUp.show(this, 0, 1);
					PopUp.setMensagem(getString(R.string.nao_existe_atualizacao));
					PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopUp.hide();
						}
					}, 1);
				} else {
					try {
						_update.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					_update = null;
				}
			}
		}
	}

	@Override
	public void onUpdateFinished(boolean sucesso) {
		if(isRunning) {
			try {
				_update.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			_update = null;
			
			if(sucesso) {
				PopUp.show(this, 0, 1);
				PopUp.setMensagem(getString(R.string.sucesso_vai_reiniciar));
				PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopUp.hide();
						
						sendBroadcast(new Intent(Constants.BROADCAST_KILL));
						
						finish();
						
						startActivity(new Intent(SuperActivity.this, EcraPrincipalActivity.class));
					}
				}, 1);
			} else {
				PopUp.show(this, 0, 1);
				PopUp.setMensagem(getString(R.string.erro_atualizar));
				PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopUp.hide();
					}
				}, 1);
			}
		}
	}
}
