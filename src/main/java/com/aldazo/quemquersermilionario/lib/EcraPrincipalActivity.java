/*
 * Runs the app's main screen: it shows the player's name, latest achievement medal and accumulated
 * winnings, shows a cross-promotion icon to non-premium users, and at Christmas adds falling snow
 * and a present to open. onCreate sets isLoaded through a one-shot layout listener. Each onResume
 * refreshes the profile header and calls mostraPopUpPassword, which waits for that flag and for no
 * other popup before offering a logged-in, non-Facebook player the chance to replace their sync
 * code with a password. A new password is sent by PasswordTask, whose result is stored locally or
 * reopens the prompt on failure. The background money sync reports through onTaskFinished, which
 * refreshes the header.
 */
package com.aldazo.quemquersermilionario.lib;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.billing.InApp;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.interfaces.ISyncTaskDelegate;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.task.EnviaDinheiroTask;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;
import com.aldazo.quemquersermilionario.lib.utils.Conquistas;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.aldazo.quemquersermilionario.lib.views.SnowFlakeView;
import com.kskkbys.rate.RateThisApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.synotor.crosspromotion.ui.WMCPIconView;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class EcraPrincipalActivity extends SuperActivity implements ISyncTaskDelegate
{
    /**
     * Cross-promotion icon, shown and resumed in onResume only for non-premium users and paused in
     * onPause.
     */
    WMCPIconView imageViewCrossPromotion;
    /**
     * The password reset task in flight, kept so a new submission or a cancelled progress dialog
     * can cancel it; null when none has been started or it was cancelled.
     */
    PasswordTask pt;

    /**
     * Created at most once per activity instance, guarded by isSnowing, then paused and resumed
     * with the activity.
     */
    SnowFlakeView snowView;
    /**
     * Set after the first global layout pass; until then mostraPopUpPassword keeps rescheduling
     * itself.
     */
    boolean isLoaded = false;
    boolean isSnowing = false;
    /**
     * Carries the one-second password prompt retries; onPause clears its queue.
     */
    Handler handlerPassword = new Handler();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecra_principal);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_ecraPrincipal);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed on its first call so isLoaded is set once and the listener does not run
                // on every later layout pass.
                findViewById(R.id.rl_ecraPrincipal).getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                isLoaded = true;
            }
        });

        ((ImageView) findViewById(R.id.imageView1)).setImageResource(App
                .getMyDrawable(Utils.isChristmas() ? Constants.DEFAULT_IMAGE_LOGO_XMAS : Constants.DEFAULT_IMAGE_LOGO));
        // Hidden at start so the not-visible check in onResume can reveal and animate the present
        // when one is due.
        findViewById(R.id.img_prenda).setVisibility(View.INVISIBLE);

        imageViewCrossPromotion = (WMCPIconView) findViewById(R.id.imageViewCrossPromotion);
        imageViewCrossPromotion.initView(this, R.id.rl_ecraPrincipal, 5);
        // The money sync runs only for a logged-in player with a connection; its result comes back
        // through onTaskFinished.
        if (!Utils.isEmptyDB((App.DB().getValue("idUtilizador"))) && TestConnection.test())
        {
            new EnviaDinheiroTask(this, EnviaDinheiroTask.AccountType.EXISTING_ID)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Premium users get the icon stopped, hidden and fully transparent; everyone else sees it
        // and has it resumed.
        if (!InApp.isPremium())
        {
            imageViewCrossPromotion.setVisibility(View.VISIBLE);
            imageViewCrossPromotion.onResume();
        } else
        {
            imageViewCrossPromotion.onStop();
            imageViewCrossPromotion.setVisibility(View.INVISIBLE);
            imageViewCrossPromotion.setAlpha(0f);
        }

        // Refreshed on every resume so changes made on other screens, such as logging in, appear
        // on return.
        setValorGanhoEBotaoLogin();
        mostraPopUpPassword();

        // showRateApp is cleared before the rating check, so the check runs once until the flag is
        // set again.
        if (!App.isFirstGame && App.showRateApp)
        {
            App.showRateApp = false;
            RateThisApp.onStart(this, getPackageName());
            RateThisApp.showRateDialogIfNeeded(this);
        }

        if (Utils.isChristmas())
        {
            // isSnowing stops a second snow view being stacked on top on later resumes.
            if (!isSnowing)
            {
                isSnowing = true;
                snowView = new SnowFlakeView(this);
                ((RelativeLayout) findViewById(R.id.rl_ecraPrincipal)).addView(snowView);
            }

            // Shown only when not already visible and a present is due; it appears at 0.1 scale,
            // the bells play at 1000 ms, and the growth to full size starts at 1500 ms and lasts
            // 500 ms.
            if (findViewById(R.id.img_prenda).getVisibility() != View.VISIBLE && Utils.canGivePresent()) {
                final View v = findViewById(R.id.img_prenda);
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doButtonGivePresent(v);
                    }
                });

                v.setScaleX(0.1f);
                v.setScaleY(0.1f);
                v.setVisibility(View.VISIBLE);
                ValueAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.1f, 0.5f, 1f);
                scaleX.setDuration(500);
                scaleX.setRepeatCount(0);
                scaleX.setStartDelay(1500);
                scaleX.start();

                ValueAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0, 0.5f, 1f);
                scaleY.setDuration(500);
                scaleY.setRepeatCount(0);
                scaleY.setStartDelay(1500);
                scaleY.start();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        App.Musica.playSoundEffect(R.raw.gift_bells);
                    }
                }, 1000);
            }
        }

        // Also restarts a snow view created on an earlier resume, which onPause paused.
        if (snowView != null)
            snowView.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (snowView != null)
            snowView.pause();

        imageViewCrossPromotion.onPause();
        // Drops any queued password retry so it cannot fire while the screen is in the background.
        handlerPassword.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the profile fields in one query and fills the header. The last id in the
     * comma-separated Conquistas value picks the medal and title, e.g. "3,7,12" gives 12. With no
     * achievements the index stays 0, so the medal and title are dimmed with the locked alpha.
     * Clicking the winnings area calls LoginBtn_click, which opens the login screen only when no
     * user id is stored.
     */
    public void setValorGanhoEBotaoLogin()
    {
        int achivementIndex = 0;
        final Bundle bundle = App.DB().getValues(
                new String[]
                        { "Conquistas", "FotoUtilizador", "idUtilizador", "Username" });
        String temp = bundle.getString("Conquistas");
        if (!Utils.isEmptyDB(temp))
        {
            ArrayList<String> idsConquistas = new ArrayList<String>(Arrays.asList(temp.split(",")));
            if (idsConquistas.size() > 0) achivementIndex = Integer.parseInt(idsConquistas.get(idsConquistas.size() - 1));
        }
        String valorAMostrar = GameManager.getMoney(true);

        findViewById(R.id.txt_conquistaUtilizador).setAlpha(achivementIndex > 0 ? Constants.ALPHA_ACHIVEMENT_UNLOCKED : Constants.ALPHA_ACHIVEMENT_LOCKED);
        findViewById(R.id.img_conquistaUtilizador).setAlpha(achivementIndex > 0 ? Constants.ALPHA_ACHIVEMENT_UNLOCKED : Constants.ALPHA_ACHIVEMENT_LOCKED);

        // The locked state falls back to achievement 1's name and medal, drawn with the locked
        // alpha set just above.
        if (achivementIndex == 0) achivementIndex = 1;

        String foto = bundle.getString("FotoUtilizador");

        float sizeInDip = 6f;
        // A 6 dp corner radius converted to pixels for this screen, e.g. 12 px at density 2.0; the
        // cast drops any fraction.
        int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDip, getResources().getDisplayMetrics());

        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(pix)).cacheOnDisk(true).build();

        if (!Utils.isEmpty(foto))
        {
            if (foto.equals("-"))
            {
                ((ImageView) findViewById(R.id.img_utilizador)).setImageBitmap(null);
            } else
            {
                ImageLoader.getInstance().displayImage("file://" + foto,
                    (ImageView) findViewById(R.id.img_utilizador), options);
            }
        } else
            ImageLoader.getInstance().displayImage("drawable://" + App.getMyDrawable(Constants.DEFAULT_IMAGE_USER),
                    (ImageView) findViewById(R.id.img_utilizador), options);

        ((TextView) findViewById(R.id.txt_nomeUtilizador)).setText(!Utils.isEmptyDB(bundle
                .getString("idUtilizador")) ? bundle.getString("Username") : getString(R.string.you));
        ((TextView) findViewById(R.id.txt_conquistaUtilizador)).setText(Conquistas
                .getAchivementName(achivementIndex));
        ((ImageView) findViewById(R.id.img_conquistaUtilizador)).setImageResource(App
                .getMyDrawable("medalha_conquista_" + achivementIndex + "_lista"));
        ((TextView) findViewById(R.id.txt_ganhosAcumulados)).setText(
                getString(R.string.money_format, valorAMostrar));

        // setOnClickListener keeps only the latest listener, so repeated refreshes do not stack
        // handlers.
        findViewById(R.id.ll_ganhosAcumulados).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginBtn_click(v);
            }
        });
    }

    /**
     * Runs only once the layout is loaded and no popup is open; otherwise it reschedules itself
     * one second later. When ready, it prompts only a player who is online, logged in, not linked
     * to Facebook and whose alterouPassword value differs from Constants.COMPARE_TRUE; if any of
     * these fails, nothing is rescheduled. The prompt shows the current sync code and has two
     * inputs and two buttons: the first validates and starts PasswordTask, the second stores "1"
     * in alterouPassword.
     */
    private void mostraPopUpPassword()
    {
        if (isLoaded && !PopUp.isOpen)
        {
            final Bundle bundle = App.DB().getValues(new String[]
            { "idFacebook", "idUtilizador", "alterouPassword", "CodigoSync" });
            boolean isFacebook = !Utils.isEmptyDB(bundle.getString("idFacebook")) ? true : false;
            boolean isLogged = !Utils.isEmptyDB(bundle.getString("idUtilizador")) ? true : false;
            boolean alterouPassword = bundle.getString("alterouPassword").equals(Constants.COMPARE_TRUE) ? true : false;

            if (TestConnection.test() && isLogged && !alterouPassword && !isFacebook)
            {
                PopUp.show(this, 2, 2);
                PopUp.setMensagem(getString(R.string.intro_password_atual) + "\n" +
                                  bundle.getString("CodigoSync") + "\n" +
                                  getString(R.string.texto_redefinir_password));
                PopUp.setTextoEListenerBotao(getString(R.string.btn_redefinir),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String erro = "";
                            String password = PopUp.getTextoInput(1);
                            String confirmarPassword = PopUp.getTextoInput(2);
                            // The prompt is hidden before validation so the error popup or the
                            // task's progress dialog can take its place.
                            PopUp.hide();

                            if (Utils.isEmpty(password) || Utils.isEmpty(confirmarPassword))
                            {
                                erro = getString(R.string.erro_campos_vazios);
                            } else if (!password.equals(confirmarPassword))
                            {
                                erro = getString(R.string.erro_password_nao_coincide);
                            }

                            // Either error shows a one-button popup whose OK reopens the password
                            // prompt, so the user can try again.
                            if (!erro.equals(""))
                            {
                                PopUp.show(EcraPrincipalActivity.this, 0, 1);
                                PopUp.setMensagem(erro);
                                PopUp.setTextoEListenerBotao(getString(R.string.ok),
                                    new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            PopUp.hide();
                                            mostraPopUpPassword();
                                        }
                                    }, 1);
                            } else
                            {
                                // Cancels an earlier reset still in flight so only the newest
                                // submission reports back; exceptions from cancel are printed and
                                // ignored.
                                if (pt != null)
                                {
                                    try
                                    {
                                        pt.cancel(true);
                                        pt = null;
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                (pt = new PasswordTask())
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle.getString("idUtilizador"), password);
                            }
                        }
                    }, 1);
                PopUp.setTextoEListenerBotao(getString(R.string.btn_manter),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Stores "1" under alterouPassword, the value the check above compares
                            // with Constants.COMPARE_TRUE.
                            App.DB().insertValue("1", "alterouPassword");
                            PopUp.hide();
                        }
                    }, 2);
                // Both inputs start empty with hints; the first button's handler reads them back
                // by the same indexes 1 and 2.
                PopUp.setTextoInput("", getString(R.string.nova_password), 1);
                PopUp.setTextoInput("", getString(R.string.confirmar_password), 2);
            }
        } else
        {
            // One retry pending at a time; onPause drops it and onResume starts again.
            handlerPassword.removeCallbacksAndMessages(null);
            handlerPassword.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.e("PP", "Retry");
                    mostraPopUpPassword();
                }
            }, 1000);
        }
    }

    /**
     * Synchronized and guarded on visibility so a repeated tap cannot open the present twice. The
     * first call removes the listener, hides the view with GONE and records the present through
     * Utils.setPresentGiven before showing the Christmas message.
     */
    public synchronized void doButtonGivePresent(View v)
    {
        if (v == null || v.getVisibility() != View.VISIBLE) return;

        v.setOnClickListener(null);
        v.setVisibility(View.GONE);
        WMAnalyticsManager.sendEvent("Christmas", "Open present", "");

        Utils.setPresentGiven();

        PopUp.show(this, 0, 1);
        PopUp.setMensagem(getString(R.string.titulo_popup_natal) + "\n" + getString(R.string.msg_popup_natal));
        PopUp.setTextoEListenerBotao("OK", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopUp.hide();
            }
        }, 1);
    }

    /**
     * Does nothing when a user id is already stored, so the winnings area acts as a login button
     * only for guests.
     */
    public void LoginBtn_click(View v)
    {
        if (Utils.isEmptyDB((App.DB().getValue("idUtilizador"))))
        {
            WMAnalyticsManager.sendEvent("Login", "EcraPrincipal", "-");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    public void RankingBtn_click(View v)
    {
        // Ranking needs the network; without it a one-button popup explains this and the ranking
        // screen is not opened.
        if (!TestConnection.test())
        {
            PopUp.show(this, 0, 1);
            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    PopUp.hide();
                }
            }, 1);
        } else
        {
            Intent intent = new Intent(this, RankingActivity.class);
            startActivity(intent);
        }
    }

    public void ConquistasBtn_click(View v)
    {
        Intent intent = new Intent(this, ConquistasActivity.class);
        startActivity(intent);
    }

    public void AjudasExtraBtn_click(View v)
    {
        Intent intent = new Intent(this, AjudasExtraActivity.class);
        startActivity(intent);
    }

    public void OutrasAppsBtn_click(View v)
    {
        Intent intent = new Intent(this, OutrasAppsActivity.class);
        startActivity(intent);
    }

    @Override
    public void DefinicoesBtn_click(View v)
    {
        Intent intent = new Intent(EcraPrincipalActivity.this, DefinicoesActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        // Music is paused after the default back handling has finished this activity.
        super.onBackPressed();
        App.Musica.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Opening the options menu goes straight to settings; returning true is the Android signal
        // that the menu may still be shown.
        DefinicoesBtn_click(null);
        return true;
    }

    /**
     * Sends the new password off the main thread behind a cancelable progress dialog. A result
     * code of 1 saves the returned code as CodigoSync and marks the password as changed. Any other
     * result, including a null or unreadable response, shows an error whose OK reopens the prompt.
     */
    private class PasswordTask extends AsyncTask<String, Integer, JSONObject>
    {
        private ProgressDialog pd = new ProgressDialog(EcraPrincipalActivity.this,
            R.style.progressTheme);

        public PasswordTask()
        {
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_spinner));
            pd.setCancelable(true);
            // Cancelling the dialog cancels the task and clears pt, so onCancelled dismisses the
            // dialog and onPostExecute does not run.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (pt != null)
                    {
                        pt.cancel(true);
                        pt = null;
                    }
                }
            });
            pd.setMessage(getString(R.string.a_redefinir_password));
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if (pd != null) pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            // params[0] is the user id and params[1] the new password, in the order
            // mostraPopUpPassword passes them.
            return AcessoExterno
                    .enviaDados("redefine", new String[]
                            { Constants.POST_KEY_ID, Constants.POST_KEY_PASSWORD }, new String[]
                            { params[0], params[1] });
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                // pd is set to null after dismissal, so the other dismissal path then skips it.
                if (pd != null)
                {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(JSONObject res)
        {
            try
            {
                if (pd != null)
                {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Stays 0 if res is null or lacks the error key, since the exception is caught, and 0
            // falls to the failure branch.
            int codigo_erro = 0;
            try
            {
                codigo_erro = res.getInt(Constants.JSON_KEY_CODIGO_ERRO);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            switch (codigo_erro)
            {
            case 1:
                try
                {
                    // Saved in its own try, so a response without a code still marks the password
                    // as changed below.
                    App.DB().insertValue(res.getString(Constants.JSON_KEY_CODIGO), "CodigoSync");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                App.DB().insertValue("1", "alterouPassword");
                String erro = getString(R.string.password_redefinida_sucesso);
                PopUp.show(EcraPrincipalActivity.this, 0, 1);
                PopUp.setMensagem(erro);
                PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PopUp.hide();
                    }
                }, 1);
                break;
            default:
                // erro was declared under case 1; a switch body shares one scope, so the default
                // branch assigns it without declaring it again.
                erro = getString(R.string.erro_password_nao_redefinida);
                PopUp.show(EcraPrincipalActivity.this, 0, 1);
                PopUp.setMensagem(erro);
                PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PopUp.hide();
                        mostraPopUpPassword();
                    }
                }, 1);
                break;
            }
        }
    }

    /**
     * getActivity and getContext satisfy ISyncTaskDelegate, and both return this activity.
     */
    @Override
    public Activity getActivity()
    {
        return this;
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public void onTaskFinished(boolean success, JSONObject jObject)
    {
        // A failed sync leaves the header as it was.
        if (success) setValorGanhoEBotaoLogin();
    }
}
