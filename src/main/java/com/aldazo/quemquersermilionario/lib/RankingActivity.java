/*
 * Shows the player's friends ranking and global ranking, by money or by time, over all-time,
 * weekly or monthly periods, loaded from a remote endpoint. onCreate restores the saved period and
 * type. When connected, it either loads the global ranking at once (no stored Facebook id) or
 * first goes through the Facebook session and friends callbacks, which store the friend list and
 * then start loading. RankingTask posts the user id, friend ids, period, local score and page,
 * then parses the JSON reply into its own lists. onPostExecute copies those lists into the
 * activity's fields only if the task is still the latest one, then rebuilds both lists of rows.
 */
package com.aldazo.quemquersermilionario.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.interfaces.IFacebookLoginDelegate;
import com.aldazo.quemquersermilionario.lib.interfaces.ISyncTaskDelegate;
import com.aldazo.quemquersermilionario.lib.listitem.RankingListItem;
import com.aldazo.quemquersermilionario.lib.objetos.Utilizador;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.task.EnviaDinheiroTask;
import com.aldazo.quemquersermilionario.lib.task.LoginTask;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.FacebookManager;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends SuperActivity implements IFacebookLoginDelegate, ISyncTaskDelegate, OnClickListener {
    /**
     * Ids given at runtime to the inflated "expand" rows, so onClick can tell the friends expander
     * (101) from the global expander (102).
     */
    @IdRes
    private static final int ID_EXPANDABLE_VIEW = 101;
    @IdRes
    private static final int ID_EXPANDABLE_VIEW_GLOBAL = 102;

    /**
     * Start stamp of the most recent RankingTask. A task whose own time differs from this is
     * stale, and onPostExecute drops its results.
     */
    private long systemTime;
    /**
     * Whether the friends list shows every friend in rankingFriendsTotal, or top and rest with an
     * expander between them. buildRanking passes it back in, so a rebuild keeps the current state.
     */
    private boolean _isFriendsExpanded = false;
    /**
     * Holds the player's own positions, compared against each row's RankingPosition to highlight
     * the player's rows. startRankingTask resets it and the task's parsed user replaces it.
     */
    private Utilizador _currentUser = new Utilizador();
    FacebookManager _facebookManager;
    /**
     * Friends array from onFacebookFriendsResult; getStringAmigos reads each element's "id". Null
     * until that callback runs.
     */
    protected JSONArray amigos = null;
    /**
     * Total holds every friend; Top and Rest are shown split around the expander row when the list
     * is collapsed.
     */
    private ArrayList<Utilizador> rankingFriendsTotal = new ArrayList<>();
    private ArrayList<Utilizador> rankingFriendsTop = new ArrayList<>();
    private ArrayList<Utilizador> rankingFriendsRest = new ArrayList<>();
    /**
     * Global rows shown before and after the global expander row.
     */
    private ArrayList<Utilizador> rankingGlobalTop = new ArrayList<>();
    private ArrayList<Utilizador> rankingGlobalRest = new ArrayList<>();
    /**
     * The task currently loading; it is cancelled when a new one starts or the activity is
     * destroyed.
     */
    RankingTask rt;
    protected int rankingTimePeriod = RANKING_SEMPRE;
    protected int rankingType = RANKING_MONEY; // 1 - Dinheiro , 2 - Tempo
    /**
     * Page sent in every request; each tap on the global expander adds one.
     */
    private int currentPage = 0; // pagina onde foi carregado antes de clicar no botao "..."
    /**
     * Total user count from the last parsed reply; the global expander is shown while
     * rankingGlobalTop holds fewer entries than this.
     */
    private int totalUsersOnRanking = 0;
    /**
     * Period codes are stored in the DB as decimal text ("1", "2", "3") and sent as the request's
     * ranking-type field.
     */
    public static final int RANKING_SEMPRE = 1;
    public static final int RANKING_SEMANAL = 2;
    public static final int RANKING_MENSAL = 3;
    /**
     * Type codes choose the endpoint and score field; they are stored in the DB as "Tempo" or
     * "Ganhos".
     */
    public static final int RANKING_MONEY = 1;
    public static final int RANKING_TIME = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        _facebookManager = new FacebookManager(this);
        _facebookManager.onCreate();

        //VERIFICAR O QUE É GUARDADO NA DB
        Bundle bundle = App.DB().getValues(new String[]{
                "RankingPeriodoSelecionado", "RankingTipoSelecionado", "idFacebook"
        });
        // A stored empty value falls back to "1", which is RANKING_SEMPRE; the stored text must
        // otherwise be numeric for parseInt.
        String tmpPeriodo = bundle.getString("RankingPeriodoSelecionado");
        if (Utils.isEmptyDB(tmpPeriodo))
            tmpPeriodo = "1"; // ranking sempre
        rankingTimePeriod = Integer.parseInt(tmpPeriodo);
        mudaSelecaoBotoesPeriodo();

        String tmpTipoRanking = bundle.getString("RankingTipoSelecionado");
        if (Utils.isEmptyDB(tmpTipoRanking))
            tmpTipoRanking = "";
        // Only the exact text "Tempo" selects the time ranking; "Ganhos", empty or anything else
        // selects money.
        rankingType = tmpTipoRanking.equals("Tempo") ? RANKING_TIME : RANKING_MONEY;
        // A null view skips both branches of MudaTipoRankingBtn_click, so this only sets the type
        // buttons' enabled states, without saving or starting a load.
        MudaTipoRankingBtn_click(null);
        // change listeners - ranking semanal, mensal e sempre
        findViewById(R.id.btn_rankingSemanal).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MudaPeriodoRanking(RANKING_SEMANAL);
            }
        });
        findViewById(R.id.btn_rankingMensal).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MudaPeriodoRanking(RANKING_MENSAL);
            }
        });
        findViewById(R.id.btn_rankingSempre).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MudaPeriodoRanking(RANKING_SEMPRE);
            }
        });

        // Three start-up paths. With no connection, a popup shows and nothing loads. With no
        // stored Facebook id, only the global ranking is requested. With a stored id, friends are
        // fetched first, or a session is opened, and loading starts from those callbacks.
        if (TestConnection.test()) {
            String fb = App.DB().getValue("idFacebook");
            if (Utils.isEmptyDB(fb)) {// sem id de facebook
                startRankingTask(); // carrega apenas ranking global
            } else {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // A missing or expired token goes through openSession; its outcome is handled in
                // onFacebookLoginResult.
                if (accessToken != null && !accessToken.isExpired())
                    getFriends();
                else
                    _facebookManager.openSession(this);
            }
        } else {
            PopUp.show(RankingActivity.this, 0, 1);
            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopUp.hide();
                }
            }, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the Facebook login flow started by openSession or the login
        // button can finish.
        _facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _facebookManager.onDestroy();
        // A task still loading is stopped and its dialog closed with the screen.
        if (rt != null) {
            rt.cancel(true);
            rt.hideProgressDialog();
        }
    }

    /**
     * Clears all shown data and the current user, cancels any running task and stamps a new
     * systemTime before starting. The views are not rebuilt until the new task finishes, so the
     * old rows stay on screen while it loads.
     */
    protected void startRankingTask() {
        if (TestConnection.test()) {
            rankingFriendsTotal = new ArrayList<Utilizador>();
            rankingFriendsTop = new ArrayList<Utilizador>();
            rankingFriendsRest = new ArrayList<Utilizador>();
            rankingGlobalTop = new ArrayList<Utilizador>();
            rankingGlobalRest = new ArrayList<Utilizador>();
            _currentUser = new Utilizador();
            if (rt != null) {
                try {
                    rt.cancel(true);
                    rt = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            systemTime = System.currentTimeMillis();
            // The stamp passed here is what onPostExecute compares with systemTime, so a cancelled
            // earlier task that still completes cannot overwrite these results.
            rt = new RankingTask(systemTime);
            rt.execute();
        } else {
            PopUp.show(RankingActivity.this, 0, 1);
            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopUp.hide();
                }
            }, 1);
        }
    }

    /**
     * Re-enables and unpresses all three buttons, then disables and presses the selected one so
     * the active period cannot be tapped again. An unknown period code leaves all three enabled.
     */
    private void mudaSelecaoBotoesPeriodo() {
        findViewById(R.id.btn_rankingSemanal).setEnabled(true);
        findViewById(R.id.btn_rankingMensal).setEnabled(true);
        findViewById(R.id.btn_rankingSempre).setEnabled(true);
        findViewById(R.id.btn_rankingSemanal).setPressed(false);
        findViewById(R.id.btn_rankingMensal).setPressed(false);
        findViewById(R.id.btn_rankingSempre).setPressed(false);
        switch (rankingTimePeriod) {
            case RANKING_SEMPRE:
                findViewById(R.id.btn_rankingSempre).setEnabled(false);
                findViewById(R.id.btn_rankingSempre).setPressed(true);
                break;


            case RANKING_SEMANAL:
                findViewById(R.id.btn_rankingSemanal).setEnabled(false);
                findViewById(R.id.btn_rankingSemanal).setPressed(true);
                break;


            case RANKING_MENSAL:
                findViewById(R.id.btn_rankingMensal).setEnabled(false);
                findViewById(R.id.btn_rankingMensal).setPressed(true);
                break;


            default:
                break;
        }
    }

    public void MudaPeriodoRanking(int periodo) {
        // Tapping the period already shown does nothing; otherwise the period is saved, the
        // buttons are updated and the ranking reloads.
        if (rankingTimePeriod != periodo) {
            rankingTimePeriod = periodo;
            App.DB().insertValue("" + rankingTimePeriod, "RankingPeriodoSelecionado");
            mudaSelecaoBotoesPeriodo();
            startRankingTask();
        }
    }

    public synchronized void MudaTipoRankingBtn_click(View v) {
        // A switch happens only when the tapped button differs from the current type, for example
        // tapping Tempo while money is shown. Afterwards the Tempo button is enabled exactly when
        // money is shown, and the Ganhos button exactly when time is shown.
        if (v != null && v.getId() == R.id.btn_rankingTempo && rankingType == RANKING_MONEY) {
            App.DB().insertValue("Tempo", "RankingTipoSelecionado");
            rankingType = RANKING_TIME;
            startRankingTask();
        } else if (v != null && v.getId() == R.id.btn_rankingGanhos && rankingType == RANKING_TIME) {
            App.DB().insertValue("Ganhos", "RankingTipoSelecionado");
            rankingType = RANKING_MONEY;
            startRankingTask();
        }
        findViewById(R.id.btn_rankingTempo).setEnabled(rankingType == RANKING_MONEY ? true : false);
        findViewById(R.id.btn_rankingGanhos).setEnabled(rankingType == RANKING_MONEY ? false : true);
    }

    /**
     * Three layouts. An empty friends list shows a Facebook login button if no Facebook id is
     * stored, and nothing otherwise. Expanded shows every friend from Total. Collapsed shows Top,
     * then an expander if Top is shorter than Total, then Rest.
     */
    private void buildFriendsRanking(boolean shouldExpand) {
        _isFriendsExpanded = shouldExpand;
        LinearLayout ll_friends = (LinearLayout) findViewById(R.id.ll_ranking);

        ll_friends.removeAllViews();
        if (rankingFriendsTotal.size() == 0) {
            // não tem ranking no facebook, e não tem utilizador logado
            if (Utils.isEmptyDB(App.DB().getValue("idFacebook"))) {
                View.inflate(RankingActivity.this, R.layout.item_ranking_facebook_button, ll_friends);
                _facebookManager.setLoginButton((LoginButton) ll_friends.findViewById(R.id.btn_loginFacebook));
            }
        } else if (_isFriendsExpanded) {
            for (Utilizador user : rankingFriendsTotal) {
                View.inflate(RankingActivity.this, R.layout.item_ranking, ll_friends);
                // View.inflate with a parent attaches the new row and returns the parent, so the
                // row is fetched as the parent's last child.
                RankingListItem cli = (RankingListItem) (ll_friends.getChildAt(ll_friends.getChildCount() - 1));
                cli.setListItem(user, rankingType == RANKING_TIME);
                // Friend rows are matched against RankingFriendsPosition and global rows against
                // RankingPosition, because the reply gives the player a separate position in each
                // list.
                if (user.RankingPosition == _currentUser.RankingFriendsPosition)
                    cli.setItsMe(true);
            }
        } else {
            for (Utilizador user : rankingFriendsTop) {
                View.inflate(RankingActivity.this, R.layout.item_ranking, ll_friends);
                RankingListItem cli = (RankingListItem) (ll_friends.getChildAt(ll_friends.getChildCount() - 1));
                cli.setListItem(user, rankingType == RANKING_TIME);
                if (user.RankingPosition == _currentUser.RankingFriendsPosition)
                    cli.setItsMe(true);
            }
            // For example, 10 top friends out of 25 in Total adds the expander; tapping it
            // rebuilds the list with all 25 from local data.
            if (rankingFriendsTop.size() < rankingFriendsTotal.size()) {
                View.inflate(RankingActivity.this, R.layout.item_ranking_expand, ll_friends);
                View viewExpand = ll_friends.getChildAt(ll_friends.getChildCount() - 1);
                viewExpand.setId(ID_EXPANDABLE_VIEW);
                viewExpand.setOnClickListener(this);
            }

            if (rankingFriendsRest.size() > 0) { // MOSTRA A SEGUNDA LISTA DE AMIGOS
                for (Utilizador user : rankingFriendsRest) {
                    View.inflate(RankingActivity.this, R.layout.item_ranking, ll_friends);
                    RankingListItem cli = (RankingListItem) (ll_friends.getChildAt(ll_friends.getChildCount() - 1));
                    cli.setListItem(user, rankingType == RANKING_TIME);
                    if (user.RankingPosition == _currentUser.RankingFriendsPosition)
                        cli.setItsMe(true);
                }
            }
        }
    }

    /**
     * Clears the global container, rebuilds the friends list in its current expanded state, then
     * adds global top, the expander and global rest. Synchronized on the activity, like
     * MudaTipoRankingBtn_click.
     */
    protected synchronized void buildRanking() {
        LinearLayout ll_global = (LinearLayout) findViewById(R.id.ll_rankingTodos);
        ll_global.removeAllViews();

        buildFriendsRanking(_isFriendsExpanded);

        for (Utilizador user : rankingGlobalTop) {
            View.inflate(RankingActivity.this, R.layout.item_ranking, ll_global);
            RankingListItem cli = (RankingListItem) (ll_global.getChildAt(ll_global.getChildCount() - 1));
            cli.setListItem(user, rankingType == RANKING_TIME);
            if (user.RankingPosition == _currentUser.RankingPosition)
                cli.setItsMe(true);
        }
        // For example, 10 top entries with 500 users in total shows the expander; tapping it asks
        // the server for the next page instead of expanding locally.
        if (rankingGlobalTop.size() < totalUsersOnRanking) {
            View.inflate(RankingActivity.this, R.layout.item_ranking_expand, ll_global);
            View viewExpand = ll_global.getChildAt(ll_global.getChildCount() - 1);
            viewExpand.setId(ID_EXPANDABLE_VIEW_GLOBAL);
            viewExpand.setOnClickListener(this);
        }
        if (rankingGlobalRest.size() > 0) {
            for (Utilizador user : rankingGlobalRest) {
                View.inflate(RankingActivity.this, R.layout.item_ranking, ll_global);
                RankingListItem cli = (RankingListItem) (ll_global.getChildAt(ll_global.getChildCount() - 1));
                cli.setListItem(user, rankingType == RANKING_TIME);
                if (user.RankingPosition == _currentUser.RankingPosition)
                    cli.setItsMe(true);
            }
        }
    }

    /**
     * Starts from the stored Facebook id and appends each friend's id in single quotes, separated
     * by commas. For example, stored id 123 with friends 4 and 5 gives "123,'4','5'". Friends are
     * appended only when the stored id is not empty, and entries that fail to read are skipped.
     */
    protected String getStringAmigos() {
        String ret = App.DB().getValue("idFacebook") + "";

        if (!Utils.isEmptyDB(ret)) {
            if (amigos != null && amigos.length() > 0) {
                JSONObject tempObj;
                for (int i = 0; i < amigos.length(); i++) {
                    try {
                        tempObj = amigos.getJSONObject(i);
                        ret += ((ret.equals("")) ? "" : ",") + "'" + tempObj.optString("id") + "'";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    private void getFriends() {
        _facebookManager.getFriends();
    }

    @Override
    public void onFacebookLoginResult(boolean success) {
        if (success) {
            if (Utils.isEmptyDB(App.DB().getValue("idFacebook"))) {
                Profile user = Profile.getCurrentProfile();
                new LoginTask(this).execute("", "", user.getId(), user);
            } else
                getFriends();
        } else {
            PopUp.show(RankingActivity.this, 0, 1);
            PopUp.setMensagem(getString(R.string.erro_geral));
            PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopUp.hide();
                }
            }, 1);
        }
    }

    @Override
    public void onFacebookFriendsResult(JSONArray users) {
        // A null result becomes an empty array, so getStringAmigos sends only the player's own id;
        // the ranking loads in both cases.
        if (users != null) {
            amigos = users;
        } else {
            amigos = new JSONArray();
        }

        startRankingTask();
    }

    @Override
    public void onTaskFinished(boolean success, JSONObject jObject) {
        getFriends();
    }

    /**
     * Fills its own lists on the background thread and hands them to the activity only in
     * onPostExecute on the UI thread. The activity's lists are not written while the request runs.
     */
    protected class RankingTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog pd;
        final long time;
        ArrayList<Utilizador> usersFriends;
        ArrayList<Utilizador> usersFriendsTop;
        ArrayList<Utilizador> usersFriendsRest;
        ArrayList<Utilizador> usersGlobalTop;
        ArrayList<Utilizador> usersGlobalRest;
        Utilizador loadingUser;

        public RankingTask(long time) {
            this.time = time;
            usersFriends = new ArrayList<Utilizador>();
            usersFriendsTop = new ArrayList<Utilizador>();
            usersFriendsRest = new ArrayList<Utilizador>();
            usersGlobalTop = new ArrayList<Utilizador>();
            usersGlobalRest = new ArrayList<Utilizador>();
            loadingUser = new Utilizador();
        }

        /**
         * Dismisses any earlier dialog first, so at most one is shown. Cancelling the dialog
         * cancels the task, and onCancelled then hides the dialog.
         */
        private void showProgressDialog() {
            hideProgressDialog();

            try {
                if (pd == null) {
                    pd = new ProgressDialog(RankingActivity.this);
                    pd.setIndeterminate(true);
                    pd.setCancelable(true);
                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            RankingTask.this.cancel(true);
                        }
                    });
                    pd.setMessage(App.getMyString(R.string.a_carregar));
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
                    e.printStackTrace();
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
         * Each element needs all six keys with readable values; an element that throws is skipped
         * and the rest are still added. A null or empty array adds nothing.
         */
        private void fillArray(JSONArray jsonArray, ArrayList<Utilizador> arrayToFill) {
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject;
                int jsonLength = jsonArray.length();
                for (int i = 0; i < jsonLength; i++) {
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                        Utilizador newUser = new Utilizador();
                        newUser.ID = jsonObject.getInt(Constants.JSON_KEY_ID);
                        newUser.RankingPosition = jsonObject.getInt(Constants.JSON_KEY_POSITION);
                        newUser.Name = jsonObject.getString(Constants.JSON_KEY_NAME);
                        newUser.Money = jsonObject.getString(Constants.JSON_KEY_RANKING_MONEY);
                        newUser.Time = jsonObject.getString(Constants.JSON_KEY_RANKING_TIME);
                        newUser.Photo = jsonObject.getString(Constants.JSON_KEY_PHOTO);
                        arrayToFill.add(newUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            String idid = App.DB().getValue("idUtilizador");
            if (Utils.isEmptyDB(idid))
                idid = Constants.DEFAULT_USER_ID;

            //sincroniza o dinheiro...
            if (!idid.equals(Constants.DEFAULT_USER_ID)) {
                EnviaDinheiroTask edt = new EnviaDinheiroTask(EnviaDinheiroTask.AccountType.EXISTING_ID);
                edt.syncUserStats();
            }
            JSONArray temp;
            String[] campos;
            String[] valores;

            // get week and month
            int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            // Calendar.MONTH counts from zero, so one is added; for example, March gives 3 and the
            // money field "DinheiroTemp-Mes3". Week and month come from the device's calendar.
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

            String link;
            String scoreField; // campo a ser usado nos próximos requests
            String defaultValue; // comportamento quando campo estiver vazio
            // scoreField is the DB key for the player's local score in the chosen ranking. For
            // example, a weekly time ranking in week 12 reads "TempoTemp-Semana12". A missing time
            // value is sent as "-1" and a missing money value as "0".
            if (rankingType == RANKING_TIME) {
                link = "getRankingTempo";
                // Any period other than RANKING_SEMPRE or RANKING_SEMANAL falls through to the monthly
                // field.
                if (rankingTimePeriod == RANKING_SEMPRE)
                    scoreField = "recordTempo";
                else if (rankingTimePeriod == RANKING_SEMANAL)
                    scoreField = "TempoTemp-Semana" + week;
                else
                    scoreField = "TempoTemp-Mes" + month;
                defaultValue = "-1";
            } else {
                link = "getRanking";
                if (rankingTimePeriod == RANKING_SEMPRE)
                    scoreField = "Dinheiro";
                else if (rankingTimePeriod == RANKING_SEMANAL)
                    scoreField = "DinheiroTemp-Semana" + week;
                else
                    scoreField = "DinheiroTemp-Mes" + month;
                defaultValue = "0";
            }
            // ranking, campos: idid, idaf,idtp , idpa, idpag
            Bundle bundle = App.DB().getValues(new String[]{scoreField, "Username", "idUtilizador"});

            String currentScore = bundle.getString(scoreField);
            if (Utils.isEmptyDB(currentScore))
                currentScore = defaultValue;
            // Keys and values are paired by index: user id, friend id string, period code, current
            // score, page.
            campos = new String[]{Constants.POST_KEY_ID, Constants.POST_KEY_FACEBOOK_FRIENDS, Constants.POST_KEY_RANKING_TYPE, Constants.POST_KEY_CURRENT_POINTS, Constants.POST_KEY_PAGE};
            valores = new String[]{
                    bundle.getString("idUtilizador"), getStringAmigos(), rankingTimePeriod + "", currentScore, currentPage + ""
            };
            // Only the first element of the reply is read. It carries the user object, the total
            // count, the full friends list and the top/rest sub-objects.
            temp = AcessoExterno.downloadDados(link, campos, valores);
            if (temp != null && temp.length() > 0) {
                try {
                    JSONObject dataObject = temp.getJSONObject(0);
                    if (dataObject != null) {
                        // This inner catch means a missing or bad user object leaves loadingUser
                        // partly filled while the lists below are still parsed. The friends
                        // position passes through Utils.setToZero before parseInt.
                        try {
                            JSONObject user = dataObject.getJSONObject(Constants.JSON_KEY_USER);
                            if (user != null) {
                                loadingUser.RankingFriendsPosition = Integer.parseInt(Utils.setToZero(user.getString(Constants.JSON_KEY_POSITION_FRIENDS)));
                                loadingUser.RankingPosition = user.getInt(Constants.JSON_KEY_POSITION_GLOBAL);
                                loadingUser.Money = user.getString(Constants.JSON_KEY_MONEY);
                                loadingUser.Time = user.getString(Constants.JSON_KEY_TIME_RECORD);
                                loadingUser.ID = Integer.parseInt(user.getString(Constants.JSON_KEY_ID));
                                loadingUser.Name = user.getString(Constants.JSON_KEY_NAME);
                                loadingUser.Photo = user.getString(Constants.JSON_KEY_PHOTO);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Written straight to the activity field from this background thread, so
                        // it is set even for a task whose lists are later dropped as stale.
                        totalUsersOnRanking = dataObject.getInt(Constants.JSON_KEY_TOTAL_USERS);
                        fillArray(dataObject.getJSONArray(Constants.JSON_KEY_RANKING_FRIENDS), usersFriends);

                        // A missing key here throws to the outer catch, leaving the lists after it
                        // empty while those already filled are kept.
                        JSONObject friendRankingObj = dataObject.getJSONObject(Constants.JSON_KEY_RANKING_FRIENDS_ARRAYS);
                        JSONObject globalRankingObj = dataObject.getJSONObject(Constants.JSON_KEY_RANKING_GLOBAL_ARRAYS);
                        fillArray(friendRankingObj.getJSONArray(Constants.JSON_KEY_RANKING_TOP), usersFriendsTop);
                        fillArray(friendRankingObj.getJSONArray(Constants.JSON_KEY_RANKING_REST), usersFriendsRest);
                        fillArray(globalRankingObj.getJSONArray(Constants.JSON_KEY_RANKING_TOP), usersGlobalTop);
                        fillArray(globalRankingObj.getJSONArray(Constants.JSON_KEY_RANKING_REST), usersGlobalRest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The returned value is not read by onPostExecute.
            return 0;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgressDialog();
        }

        @Override
        protected void onPostExecute(Integer res) {
            // Stale check example: task A starts at 1000, then task B at 2000 sets systemTime to
            // 2000. When A finishes, 1000 does not match, so its data is dropped, though its
            // dialog is still hidden.
            if (time == systemTime) {
                rankingFriendsRest = usersFriendsRest;
                rankingFriendsTop = usersFriendsTop;
                rankingFriendsTotal = usersFriends;
                rankingGlobalRest = usersGlobalRest;
                rankingGlobalTop = usersGlobalTop;
                _currentUser = loadingUser;
                buildRanking();
            }
            hideProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case ID_EXPANDABLE_VIEW:
                    buildFriendsRanking(true);
                    break;
                case ID_EXPANDABLE_VIEW_GLOBAL:
                    currentPage++;
                    startRankingTask();
                    break;
            }
        }
    }
}
