/*
 * Registers a new account: the user types a username and the password twice, local checks run, and
 * the name and password are posted in the background. EnviarRegistoBtn_click is the single entry
 * point, reached from the button or from the send action of the confirm field. It disables the
 * button, validates, and then either shows a pop-up error or starts a RegistoTask held in rgt. The
 * task shows a cancellable progress dialog. Every failing or cancelled path re-enables the button,
 * while success writes the account values to App.DB and closes the activity.
 */
package com.aldazo.quemquersermilionario.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;

import org.json.JSONObject;

public class RegistoActivity extends SuperActivity {
    /**
     * The only registration task in flight, or null; it is cancelled and replaced on each new
     * attempt and cleared when the dialog is cancelled.
     */
    RegistoTask rgt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registo_conta);
        EditText editText = (EditText) findViewById(R.id.txt_username);
        // Caps the typed username at Constants.MAX_USERNAME_LENGTH characters at input time, so no
        // length check is needed on submit.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Constants.MAX_USERNAME_LENGTH)});

        ((EditText)findViewById(R.id.txt_confirmarPassword)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    EnviarRegistoBtn_click(v);
                }
                // Returning false lets the default editor handling run as well, even after a send
                // action has started the registration.
                return false;
            }
        });
    }

    public void EnviarRegistoBtn_click(View v) {
        // Disabled at once so repeated taps cannot stack attempts; each error branch below and
        // each end of the task turn it back on.
        findViewById(R.id.btn_login).setEnabled(false);
        if(rgt != null){
            rgt.cancel(true);
        }
        String erro = "";


        String nome = ((EditText)findViewById(R.id.txt_username)).getText().toString();
        String password = ((EditText)findViewById(R.id.txt_password)).getText().toString();
        String confirmarPassword = ((EditText)findViewById(R.id.txt_confirmarPassword)).getText().toString();



        // Only the first failing check is reported, in this order: connection, then empty fields,
        // then mismatch. For example, offline with all fields empty shows only the connection
        // message.
        if(!TestConnection.test()){ //validar a conexão
            erro = getString(R.string.necessario_conexao);
        }
        else if(Utils.isEmpty(nome) || Utils.isEmpty(password) || Utils.isEmpty(confirmarPassword)){
            erro = getString(R.string.erro_campos_vazios);
        }
        else if(!password.equals(confirmarPassword)){
            erro = getString(R.string.erro_password_nao_coincide);
        }

        // An empty erro means every check passed.
        if(!erro.equals("")){
            findViewById(R.id.btn_login).setEnabled(true);
            PopUp.show(this, 0, 1);
            PopUp.setMensagem(erro);
            PopUp.setTextoEListenerBotao(getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopUp.hide();
                        }
                    }, 1);
        } else {
            if(rgt != null) {
                rgt.cancel(true);
                rgt = null;
            }
            rgt = new RegistoTask();
            // The thread pool executor lets this task run without waiting behind other AsyncTasks
            // on the default serial executor; params are name then password.
            rgt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{nome, password});
        }
    }

    //Registar a conta atual//
    private class RegistoTask extends AsyncTask<String, Integer, JSONObject>{

        /**
         * Each task builds its own dialog, so a replaced task never dismisses the dialog of the
         * new one.
         */
        ProgressDialog pd = new ProgressDialog(RegistoActivity.this, R.style.progressTheme);

        public RegistoTask() {
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_spinner));
            pd.setCancelable(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, for example with the back key, cancels the task, so
                    // onCancelled runs instead of onPostExecute and any reply is dropped.
                    if (rgt != null) {
                        rgt.cancel(true);
                        rgt = null;
                        findViewById(R.id.btn_login).setEnabled(true);
                    }
                }
            });
            pd.setMessage(getString(R.string.a_enviar));
        }



        @Override
        protected void onPreExecute() { // atualiza a UI mostrando o diálogo de progresso
            super.onPreExecute();

            if (pd != null) {
                pd.show();
            }
        }


        @Override
        protected JSONObject doInBackground(String... params) {
            // The two arrays pair by position: the username key with params[0] and the password
            // key with params[1].
            return AcessoExterno.enviaDados("enviaUsername", new String[]{Constants.POST_KEY_USERNAME, Constants.POST_KEY_PASSWORD},
                    new String[]{params[0], params[1]});
        }

        @Override
        protected void onCancelled() {
            try {
                if (pd != null) {
                    // pd is nulled after dismissing so the dismiss runs once even if both end
                    // callbacks are reached.
                    pd.dismiss();
                    pd = null;
                }
            }
            catch (Exception e) {
            }
            findViewById(R.id.btn_login).setEnabled(true);
        }


        @Override
        protected void onPostExecute(JSONObject res) { //atualiza a UI com o resultado final ou descarta-o em caso de alguma exceção
            try {
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            }
            catch (Exception e) {
            }
            // Stays 0 when res is null or lacks the error key, so those cases fall into the
            // general error below.
            int codigo_erro = 0;
            try {
                codigo_erro = res.getInt(Constants.JSON_KEY_CODIGO_ERRO);
            } catch (Exception e) {}
            String erro;

            // Code 1 is success, 2 means the username is taken, and 0 or any other value gives the
            // general error.
            switch (codigo_erro) {
                case 0:
                    erro = getString(R.string.erro_geral);
                    break;
                case 2:
                    erro = getString(R.string.erro_username_existe);
                    break;
                case 1:
                    //sucesso
                    EditText txt_nome = (EditText)findViewById(R.id.txt_username);
                    String temp = txt_nome.getText().toString();
                    // The stored username is read back from the field, not from the reply.
                    App.DB().insertValue(temp, "Username");
                    try{
                        // Both reads share one try, so a missing id also skips CodigoSync, while
                        // Username and alterouPassword are still stored.
                        App.DB().insertValue(res.getString(Constants.JSON_KEY_ID), "idUtilizador");
                        App.DB().insertValue(res.getString(Constants.JSON_KEY_CODIGO), "CodigoSync");
                    }catch (Exception e){}

                    App.DB().insertValue("1", "alterouPassword");
                    //Registo concluído com sucesso-->Terminar Activity
                    App.veioDoRegistoComSucesso = true;
                    RegistoActivity.this.finish();
                    // Returning here skips the error pop-up and the button re-enable, since the
                    // activity is closing.
                    return;
                default:
                    erro = getString(R.string.erro_geral);
                    break;
            }
            PopUp.show(RegistoActivity.this, 0, 1);
            PopUp.setMensagem(erro);
            PopUp.setTextoEListenerBotao(getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopUp.hide();
                        }
                    }, 1);
            findViewById(R.id.btn_login).setEnabled(true);
        }
    }
}
