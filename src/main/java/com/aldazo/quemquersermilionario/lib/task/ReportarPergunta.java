/*
 * Sends a report about a game question in the background and shows the outcome in a popup; a
 * cancelable progress dialog is on screen while it runs. doInBackground rejects a params[1]
 * shorter than 20 characters locally with CodigoErro 2; otherwise it posts params[0], params[1]
 * and params[2] along with the user id. onPostExecute maps code 1 to a success popup plus an
 * analytics event, 2 to the invalid-question message, and anything else to a general error.
 * Pressing OK then tells the calling PerguntaActivity, when ctx is one, whether the report
 * succeeded.
 */
package com.aldazo.quemquersermilionario.lib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import com.aldazo.quemquersermilionario.lib.PerguntaActivity;
import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;
import com.synotor.wmanalytics.WMAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportarPergunta extends AsyncTask<String, Integer, JSONObject>
{

    ProgressDialog pd;
    Context ctx;

    public ReportarPergunta(Context ctx)
    {

        this.ctx = ctx;



        // The dialog is built with the task, so onPreExecute only has to show it.
        pd = new ProgressDialog(this.ctx, R.style.progressTheme);

        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.setMessage(App.getMyString(R.string.a_enviar));
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                // When dismiss succeeds, pd becomes null, so the onCancelled that follows skips
                // its own dismissal and its reportarSucesso call.
                if(pd != null)
                {
                    try
                    {
                        pd.dismiss();
                        pd = null;
                    }
                    catch(Exception e)
                    {
                    }
                }

                ReportarPergunta.this.cancel(true);

            }

        });

    }

    @Override
    protected void onPreExecute()
    {

        super.onPreExecute();
        pd.show();

    }

    @Override
    protected JSONObject doInBackground(String... params)
    {

        JSONObject temp = null;


        // The check happens before any network call: an 18-character params[1], for example,
        // yields CodigoErro 2 and the invalid-question popup without contacting the server.
        if(params[1].length() < 20)
        {
            try
            {
                // org.json accepts the unquoted key and the single-quoted value, and getInt later
                // converts the string "2" to 2.
                temp = new JSONObject("{CodigoErro:'2'}");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {

            String id = App.DB().getValue("idUtilizador");
            // Without a stored user id, the device's ANDROID_ID is sent as idu instead.
            if (id.equals(""))
                id = Settings.Secure.getString(App.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            temp = AcessoExterno.enviaDados(AcessoExterno.LINK_ENVIA_REPORT, new String[] { "idp", "idc","idu","idem" }, new String[] { params[0], params[1],id, params[2] });
        }

        return temp;

    }

    @Override
    protected void onCancelled()
    {
        // pd is still set here only when the cancel did not pass through the dialog's listener, or
        // its dismiss failed there.
        if(pd != null)
        {
            try
            {
                pd.dismiss();
                pd = null;
            }
            catch(Exception e)
            {
            }
            ((PerguntaActivity) ctx).reportarSucesso(true);
        }
    }

    @Override
    protected void onPostExecute(JSONObject res)
    {

        if(pd != null)
        {
            try
            {
                pd.dismiss();
                pd = null;
            }
            catch(Exception e)
            {
            }
        }

        int codigo_erro = 0;

        try
        {
            // A null res or a missing field leaves codigo_erro at 0, which falls through to the
            // general error popup.
            codigo_erro = res.getInt("CodigoErro");
        }
        catch(Exception e)
        {
        }

        try
        {

            switch(codigo_erro)
            {
                case 1: // SUCESSO

                    // The event label is "PerguntaActivity" when ctx is one and "GameOverActivity"
                    // for any other context.
                    WMAnalyticsManager.sendEvent("Reportada uma pergunta", (ctx instanceof PerguntaActivity) ? "PerguntaActivity" : "GameOverActivity");

                    PopUp.show(ctx, 0, 1);

                    PopUp.setMensagem(App.getMyString(R.string.sucesso));
                    PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok), new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            PopUp.hide();
                            if(ctx instanceof PerguntaActivity)
                                ((PerguntaActivity) ctx).reportarSucesso(true);
                        }

                    }, 1);
                    break;

                case 2: // Pergunta Invalida

                    PopUp.show(ctx, 0, 1);

                    PopUp.setMensagem(App.getMyString(R.string.erro_reportar_pergunta));
                    PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok), new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            PopUp.hide();
                            if(ctx instanceof PerguntaActivity)
                                ((PerguntaActivity) ctx).reportarSucesso(false);
                        }

                    }, 1);
                    break;

                default:

                    PopUp.show(ctx, 0, 1);

                    PopUp.setMensagem(App.getMyString(R.string.erro_geral));
                    PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok), new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            PopUp.hide();
                            if(ctx instanceof PerguntaActivity)
                                ((PerguntaActivity) ctx).reportarSucesso(false);
                        }

                    }, 1);
                    break;

            }
        }
        catch(Exception e)
        {
        }

    }

}
