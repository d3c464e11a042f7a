/*
 * Runs the settings screen. It loads three on/off preferences from the app's key-value store into
 * checkboxes and writes every toggle back. It builds a grid of buttons that open other language
 * editions of the app, and it shows the account state with login/logout and Facebook-link
 * controls. Facebook results arrive in onFacebookLoginResult, which may start a LoginTask whose
 * outcome comes back through onTaskFinished. Every account path ends in mostraEscondeViews, which
 * redraws the account section from the ids in the store. _facebookManager is created in onCreate,
 * so the activity-result and destroy callbacks that forward to it rely on onCreate having run.
 */
package com.aldazo.quemquersermilionario.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.interfaces.IFacebookLoginDelegate;
import com.aldazo.quemquersermilionario.lib.interfaces.ISyncTaskDelegate;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.task.LoginTask;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.FacebookManager;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.synotor.crosspromotion.WMCPManager;
import com.synotor.crosspromotion.objects.WMCPLanguage;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefinicoesActivity extends SuperActivity implements CompoundButton.OnCheckedChangeListener, IFacebookLoginDelegate, ISyncTaskDelegate {

    /**
     * Holds the most recently started LoginTask; each new Facebook login replaces the reference.
     */
    LoginTask loginTask;
    /**
     * Stays null until onCreate creates it; onActivityResult and onDestroy forward to it.
     */
    FacebookManager _facebookManager;

    // region Activity Lifecylce

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_definicoes);



        // Values come back as strings. A checkbox is checked only when its value equals
        // Constants.COMPARE_TRUE, and onCheckedChanged writes "1" or "0". If a key were absent
        // from the bundle, getString would return null and the equals call would throw.
        Bundle bundle = App.DB().getValues(new String[]{"isMusicaOn", "isSonsJogoOn", "isConfirmacaoOn"});

        CheckBox checkbox_musicaFundo = (CheckBox) findViewById(R.id.checkbox_musicaFundo);
        checkbox_musicaFundo.setChecked(bundle.getString("isMusicaOn").equals(Constants.COMPARE_TRUE) ? true : false);
        // The listener is attached after setChecked, so loading the saved state does not fire
        // onCheckedChanged, rewrite the store or start or pause the music.
        checkbox_musicaFundo.setOnCheckedChangeListener(this);

        CheckBox checkbox_sonsJogo = (CheckBox) findViewById(R.id.checkbox_sonsJogo);
        checkbox_sonsJogo.setChecked(bundle.getString("isSonsJogoOn").equals(Constants.COMPARE_TRUE) ? true : false);
        checkbox_sonsJogo.setOnCheckedChangeListener(this);


        CheckBox checkbox_confirmarResposta = (CheckBox) findViewById(R.id.checkbox_confirmarResposta);
        checkbox_confirmarResposta.setChecked(bundle.getString("isConfirmacaoOn").equals(Constants.COMPARE_TRUE) ? true : false);
        checkbox_confirmarResposta.setOnCheckedChangeListener(this);

        _facebookManager = new FacebookManager(this);
        // The activity passed to the manager implements IFacebookLoginDelegate, so login outcomes
        // come back to onFacebookLoginResult.
        _facebookManager.onCreate((LoginButton) findViewById(R.id.btn_loginFacebook));

        // Hides the suggestions button when the lingua resource is one of these five codes,
        // compared case-insensitively; any other value keeps the button visible.
        if(getString(R.string.lingua).equalsIgnoreCase("fr") ||
                getString(R.string.lingua).equalsIgnoreCase("de") ||
                getString(R.string.lingua).equalsIgnoreCase("it") ||
                getString(R.string.lingua).equalsIgnoreCase("pl") ||
                getString(R.string.lingua).equalsIgnoreCase("nl")
            ) findViewById(R.id.btn_enviarMail).setVisibility(View.GONE);

        // Built once per creation; onResume does not rebuild the grid.
        buildLanguageSection();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on create, so returning from LoginActivity shows the ids
        // it stored.
        mostraEscondeViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // endregion

    // region ActivityResult

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the login result handled by the Facebook SDK would never reach
        // the manager or the delegate callback.
        _facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    // endregion

    // region Destroy

    @Override
    public void onDestroy(){
        super.onDestroy();

        _facebookManager.onDestroy();
    }

    // endregion

    private void buildLanguageSection(){

        // Usa a lista do cross-promotion; se estiver vazia, recorre à cópia guardada na base de dados
        ArrayList<WMCPLanguage> apps = WMCPManager.languageArray;
        // A null list or an empty one both count as unavailable, so either case falls back to the
        // stored copy.
        if(apps == null || apps.size() == 0){
            apps = App.DB().getCrossPromotionAppsLangs();
        }

        // If the fallback is also null or empty, the whole other-languages section is hidden and
        // no adapter is set.
        if(apps == null || apps.size() == 0 ){

            findViewById(R.id.ll_outrosIdiomas).setVisibility(View.GONE);
            return;
        }
        else {

            findViewById(R.id.ll_outrosIdiomas).setVisibility(View.VISIBLE);
        }

        GridView appsGridView = (GridView) findViewById(R.id.gridview_idiomas);
        // One item is inflated only to be measured. Its measured height becomes the column width,
        // and AUTO_FIT packs as many columns as fit. For example, a 120 px item in a 720 px wide
        // grid gives up to six columns, before spacing.
        View v = getLayoutInflater().inflate(R.layout.item_botao_idioma, appsGridView, false);
        Utils.measureView(this, v);
        appsGridView.setColumnWidth(v.getMeasuredHeight());
        appsGridView.setNumColumns(GridView.AUTO_FIT);
        CrossPromotionLangAdapter adapter = new CrossPromotionLangAdapter(apps);
        appsGridView.setAdapter(adapter);
    }


    // region Methods

    private class CrossPromotionLangAdapter extends BaseAdapter implements View.OnClickListener{

        /**
         * Kept exactly as passed in, so the adapter reads whichever list buildLanguageSection
         * chose.
         */
        final ArrayList<WMCPLanguage> _apps;
        final LayoutInflater _inflator;

        public CrossPromotionLangAdapter(ArrayList<WMCPLanguage> apps) {
            _apps = apps;
            _inflator = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the grid shows no cells instead of failing.
            return _apps == null ? 0 : _apps.size();
        }

        @Override
        public Object getItem(int position) {
            return _apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WMCPLanguage item = (WMCPLanguage) getItem(position);

            ViewHolder holder;

            // A fresh view gets its holder in the tag and the adapter as its click listener only
            // once. Recycled views reuse both.
            if(convertView == null){
                convertView = _inflator.inflate(R.layout.item_botao_idioma, parent, false);
                holder = new ViewHolder();
                holder.buttonLang = (Button) convertView.findViewById(R.id.btn_idioma);
                // The button only displays the code; touches fall through to the row view, whose
                // listener is this adapter.
                holder.buttonLang.setClickable(false);
                convertView.setTag(holder);
                convertView.setOnClickListener(this);
            }
            else{

                holder = (ViewHolder) convertView.getTag();
            }

            holder.buttonLang.setText(item.language.toUpperCase(Locale.ENGLISH));
            // Rewritten on every bind because a recycled view moves between positions, and onClick
            // reads it to find the entry.
            holder.position = position;

            // The entry for the app's own language is disabled on both the button and the row. It
            // shows greyed out, and the disabled row does not deliver clicks.
            holder.buttonLang.setEnabled(!item.language.equals(getString(R.string.lingua)));

            convertView.setEnabled(!item.language.equals(getString(R.string.lingua)));

            return convertView;
        }

        @Override
        public void onClick(View v) {

            // Only views bound by getView carry a ViewHolder tag, so any other view is ignored.
            if(v == null || v.getTag() == null) return;

            ViewHolder holder = (ViewHolder) v.getTag();

            try{

                WMCPLanguage app = _apps.get(holder.position);

                // Repeats the own-language check, so even a click on that row opens nothing.
                if(!app.language.equals(getString(R.string.lingua))){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(app.url));
                    startActivity(browserIntent);
                }
            }catch(Exception e){
                // Failures such as no app for the URL, or a stale position, are printed and the
                // click is dropped.
                e.printStackTrace();
            }
        }

        class ViewHolder{
            Button buttonLang;
            int position;
        }

    }


    private void mostraEscondeViews() {

        // Reads the Facebook id, the app user id and the name shown when logged in.
        Bundle bundle = App.DB().getValues(new String[]{"idFacebook", "idUtilizador", "Username"});

        LoginButton btn = (LoginButton) findViewById(R.id.btn_loginFacebook);

        // Sem conta Facebook associada mas o botão ainda mostra "log out": termina a sessão do Facebook
        if(Utils.isEmptyDB(bundle.getString("idFacebook")) && btn.getText().toString().toLowerCase(Locale.ENGLISH).contains("out")){
            LoginManager.getInstance().logOut();
        }

        // Logged in means the app user id is non-empty according to Utils.isEmptyDB.
        boolean estaLogado = !Utils.isEmptyDB(bundle.getString("idUtilizador"));

        // The Facebook link controls appear only for an app user without a stored Facebook id.
        // With a user id and an empty Facebook id they are VISIBLE; with both set, or with no
        // user, they are GONE.
        int show_fb =
                Utils.isEmptyDB(bundle.getString("idFacebook")) && estaLogado
        ? View.VISIBLE : View.GONE;


        ((TextView)findViewById(R.id.txt_introConta)).setText(estaLogado ? R.string.autenticado_como : R.string.intro_conta);

        ((TextView)findViewById(R.id.txt_usernameAutenticado)).setText(estaLogado ? bundle.getString("Username") : "");
        // The username row is removed from the layout entirely when nobody is logged in, not just
        // emptied.
        findViewById(R.id.txt_usernameAutenticado).setVisibility(!estaLogado ? View.GONE : View.VISIBLE);

        ((Button)findViewById(R.id.btn_login)).setText(estaLogado ? R.string.logout : R.string.login);

        // The label and the Facebook button always share one visibility.
        findViewById(R.id.txt_associarFacebook).setVisibility(show_fb);
        findViewById(R.id.btn_loginFacebook).setVisibility(show_fb);
    }


    /**
     * Função chamada quando o utilizador clica em 'Avaliar App'
     */
    public void AvaliarBtn_click(View v){
        try{
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Tries the store app's market link first. If no app handles it, startActivity throws
            // and the catch opens the web page instead. Both intents carry the same boolean extra.
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            i.putExtra("turn_music_off_please", true);
            startActivity(i);
        }
        catch (Exception e){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            i.putExtra("turn_music_off_please", true);
            startActivity(i);
        }
    }


    /**
     * Função chamada quando o utilizador clica em 'Enviar Sugestões'
     */
    public void SugestoesBtn_click(View v){
        String to = "sugestoes@mail.example";
        String subject = getString(R.string.email_titulo);

        String versionCode = "NaN";
        // Each package lookup is guarded separately; a failure leaves the literal "NaN" in the
        // message.
        try {versionCode =  "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;} catch (Exception e){ e.printStackTrace(); }
        String versionString = "NaN";
        try {versionString =  "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;} catch (Exception e){ e.printStackTrace(); }

        // The leading blank lines leave room for the user's own text above the device and account
        // details appended below.
        String message = "\n\n\n\n\n\n\n\n\n" +
                "App Name: "  + getString(R.string.app_name) +
                " \nModel: " + android.os.Build.MANUFACTURER + " (" + android.os.Build.MODEL + ")" +
                " \nSystem Version: " + android.os.Build.VERSION.SDK_INT +
                " \nLanguage: " + Locale.getDefault().getDisplayLanguage() +
                " \nCountry: " + DefinicoesActivity.this.getResources().getConfiguration().locale.getDisplayCountry() +
                " \nApp Version: " + versionString + " ("+versionCode+")" +
                " \nDB Version: " + App.DB().getValue("VersaoOnline") +
                " \nUserId: " + App.DB().getValue("idUtilizador") +
                " \nUsername: " + App.DB().getValue("Username");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        // Sets the new-task flag on the send intent; the chooser below wraps it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // This type narrows the chooser toward email apps; the null title gives the chooser no
        // custom heading.
        intent.setType("vnd.android.cursor.dir/email");
        intent.putExtra("turn_music_off_please", true);
        startActivity(Intent.createChooser(intent, null));
    }


    /**
     * Função chamada quando o utilizador clica em 'Facebook'
     */
    public void FacebookBtn_click(View v) {
        try{
            // Same fallback pattern as the rating button: the app link first, then the web page
            // when the app link cannot be opened.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
            intent.putExtra("turn_music_off_please", true);
            startActivity(intent);
        }
        catch (Exception e){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExamplePage"));
            i.putExtra("turn_music_off_please", true);
            startActivity(i);
        }
    }




    public void AtualizarBaseDadosBtn_click(View v) {

        // Only with a working connection does the update check run. Otherwise a dialog is shown
        // whose count argument, 1, matches the single button set in slot 1.
        if(TestConnection.test()){
            startUpdateCheck(true);
        }else{
            PopUp.show(this, 0, 1);
            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopUp.hide();
                }
            }, 1);
        }
    }


    public void SincronizarBtn_click(View v) {

        // The same button toggles. A logged-in user is asked to confirm logout; anyone else is
        // sent to LoginActivity.
        boolean estaLogado = !Utils.isEmptyDB(App.DB().getValue("idUtilizador"));

        if (estaLogado) {

            // The event is sent when the dialog appears, before the user answers.
            WMAnalyticsManager.sendEvent("Login","Definições", "-");

            PopUp.show(this, 0, 2);
            PopUp.setMensagem(getString(R.string.confirmar_logout));

            PopUp.setTextoEListenerBotao(getString(R.string.sim), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopUp.hide();
                    // Clears the stored account, then redraws at once, because no resume follows a
                    // dialog.
                    App.DB().logout();
                    mostraEscondeViews();
                }
            }, 1);

            PopUp.setTextoEListenerBotao(getString(R.string.nao), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopUp.hide();
                }
            }, 2);

        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    // endregion

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Maps the checkbox id to its store column. An unknown id leaves it null and nothing is
        // written.
        String columToAlter = null;
        int id = buttonView.getId();
        if (id == R.id.checkbox_musicaFundo) {
            columToAlter = "isMusicaOn";
        } else if (id == R.id.checkbox_confirmarResposta) {
            columToAlter = "isConfirmacaoOn";
        } else if (id == R.id.checkbox_sonsJogo) {
            columToAlter = "isSonsJogoOn";
        }

        if (columToAlter != null) {
            // Stored as "1" or "0"; onCreate reads it back by comparing with COMPARE_TRUE.
            App.DB().insertValue(isChecked?"1":"0", columToAlter);

            // Only the music checkbox changes playback immediately. The sounds and confirmation
            // settings are just persisted.
            if(isChecked && R.id.checkbox_musicaFundo == buttonView.getId()) App.Musica.start();
            else if(R.id.checkbox_musicaFundo == buttonView.getId()) App.Musica.realPause();
        }
    }

    // region IFacebookLoginDelegate Functions

    @Override
    public void onFacebookLoginResult(boolean success) {
        // When a Facebook id is already stored, success does nothing further. With no app user, a
        // Facebook login starts at once. With an app user, the dialog below asks before linking.
        if (success) {

            Bundle utilizadorBundle = App.DB().getValues(new String[]{"idFacebook", "idUtilizador"});

            if (Utils.isEmptyDB(utilizadorBundle.getString("idFacebook"))) {
                if (Utils.isEmptyDB(utilizadorBundle.getString("idUtilizador")) ) {
                    loginTask = new LoginTask(this);
                    // Passes three empty strings and the current Facebook profile to the task, run
                    // on the thread pool instead of the serial executor.
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "", "", Profile.getCurrentProfile());
                } else {

                    PopUp.show(this, 0, 2);
                    PopUp.setMensagem(getString(R.string.aviso_juntar_contas));

                    PopUp.setTextoEListenerBotao(getString(R.string.sim), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopUp.hide();
                            // The outer instance is named explicitly inside the listener, and the
                            // profile is read when the button is pressed.
                            loginTask = new LoginTask(DefinicoesActivity.this);
                            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "", "", Profile.getCurrentProfile());
                        }
                    }, 1);

                    PopUp.setTextoEListenerBotao(getString(R.string.nao), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopUp.hide();
                            // The app account is cleared before the login, so the task runs with
                            // no idUtilizador in the DB. logout() also logs out of Facebook, which
                            // clears the current profile, so it is taken first.
                            Profile perfil = Profile.getCurrentProfile();
                            App.DB().logout();
                            loginTask = new LoginTask(DefinicoesActivity.this);
                            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "", "", perfil);
                        }
                    }, 2);
                }
            }

        } else {
            // On failure the user sees a generic error, the stored account is cleared and the
            // account section is redrawn.
            PopUp.show(this, 0, 1);
            PopUp.setMensagem(getString(R.string.erro_geral));

            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopUp.hide();
                }
            }, 1);

            App.DB().logout();
            mostraEscondeViews();
        }
    }

    /**
     * Friend lists are not used on this screen, so the callback is empty.
     */
    @Override
    public void onFacebookFriendsResult(JSONArray users) {

    }

    // endregion

    // region ISyncTaskDelegate Functions

    @Override
    public void onTaskFinished(boolean success, JSONObject responseObject) {

        // A failed task clears both the app account and the Facebook session. The redraw below
        // runs whether or not it succeeded.
        if (!success) {
            App.DB().logout();
            LoginManager.getInstance().logOut();
        }

        mostraEscondeViews();
    }

    // endregion
}
