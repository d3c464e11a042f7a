/*
 * Runs one question screen of the quiz game. It shows the current question and its answers,
 * handles the four lifelines, the optional final-answer confirmation, the quit dialog and the
 * question report form, and asks the host PerguntaActivity for the next screen. A chosen answer
 * passes through RespostaSelecionada, iniciaFlash, the flashOn/flashOff loop and
 * mostraRespostaCorreta, then reaches mudaEcra or goToGameOver and finally startActivity. Game
 * progress, money and lifeline use counts live in static fields of GameManager, which this
 * fragment reads and advances. Two flags shared across callbacks gate input: interacaoAtiva blocks
 * taps while a dialog or animation is pending, and respostaDada marks the question as settled so
 * the countdown and the answer handler stop.
 */
package com.aldazo.quemquersermilionario.lib.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.PerguntaActivity;
import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.objetos.Pergunta;
import com.aldazo.quemquersermilionario.lib.popup.BuyExtraLifelinesFragment;
import com.aldazo.quemquersermilionario.lib.popup.LastChanceDialog;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.popup.WatchVideoDialog;
import com.aldazo.quemquersermilionario.lib.task.ReportarPergunta;
import com.aldazo.quemquersermilionario.lib.utils.Ajuda;
import com.aldazo.quemquersermilionario.lib.utils.Conquistas;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.LifelineManager;
import com.aldazo.quemquersermilionario.lib.utils.MusicaFundo;
import com.aldazo.quemquersermilionario.lib.utils.ResourceManager;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.synotor.wmads.WMAdManager;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the close of the final achievement popup, the reward and show/hide events of a rewarded
 * video, and the two buttons of WatchVideoDialog, besides running the question screen itself.
 */
public class PerguntaFragment extends SuperFragment implements Conquistas.IAchivementCheckDelegate, IWMRewardVideoDelegate, WatchVideoDialog.WatchVideoDialogDelegate {

    /**
     * Outcome passed to mudaEcra. Only CERTO versus anything else is tested; the choice between
     * the two game-over screens comes from the isSair field, not from ERRADO or SAIR.
     */
    enum AnswerType {CERTO, ERRADO, SAIR}

    /**
     * Screens that startActivity can route to. Each maps to one PerguntaActivity method, and both
     * GAME_OVER kinds share showGameOver with a flag for the ad.
     */
    enum ScreenType {QUESTION, PATAMAR, GAME_OVER, GAME_OVER_WITH_AD, MILIONARIO, EXTRA_LIFELINES}

    /**
     * Question on screen, set by loadPergunta and read by the lifelines, the answer check and the
     * report form.
     */
    Pergunta pergunta = null;
    /**
     * Question index read once at construction; only getNameTag uses it, while the game logic
     * reads GameManager.PerguntaAtual directly.
     */
    int perguntaIndex = 0;
    /**
     * Guard against a second loadPergunta starting while one is running.
     */
    boolean isLoadingPergunta = false;
    /**
     * False while a popup, lifeline dialog or animation is pending. Every tap handler checks it
     * first, and whatever closes the pending step sets it back to true.
     */
    boolean interacaoAtiva = true;
    SparseArray<ValueAnimator> animacoes;
    /**
     * Set once the question is settled by a confirmed answer, a quit or a time-out. While it is
     * true the countdown stops decrementing and RespostaSelecionada ignores taps; only the
     * last-chance video clears it again.
     */
    boolean respostaDada = false;
    /**
     * Button background saved before the blink highlight and put back afterwards; the confirmation
     * popup and the flash loop both use it.
     */
    Drawable defaultDrawable;
    /**
     * True when the question ended by quitting; mudaEcra reads it to choose the game-over screen
     * without the ad before question index 5.
     */
    boolean isSair = false;
    /**
     * Counts both the lit and the unlit phases of the answer blink; iniciaFlash resets it.
     */
    int countAnimacao = 0;
    /**
     * The flip for stagger index i waits tempoBase plus tempoIntervalo times i, so the four
     * buttons turn one after another.
     */
    long tempoBase = Constants.DURATION_LIFELINE_ANIMATION_DELAY;
    long tempoIntervalo = Constants.DURATION_LIFELINE_ANIMATION_DELAY_BETWEEN_EACH;
    /**
     * Counts finished slide-outs during a question swap.
     */
    int trocaAjudaCount = 0;
    /**
     * Use limit for each lifeline, compared with the GameManager use counts; setContraRelogio
     * replaces it with the countdown limit.
     */
    int numAjudasDisponivel = Constants.NUMBER_OF_TIMES_LIFELINE_CAN_BE_USED;

    /**
     * Music hints for other code; this fragment only writes them. While an answer is being
     * revealed, both are false.
     */
    public boolean shouldPlayMusicaContraRelogio = false;
    public boolean shouldPlayMusicaNormal = true;
    /**
     * Becomes true on the first countdown tick of an open question; nothing in this class sets it
     * back.
     */
    public boolean isPlaying = false;

    // non related to animation
    ProgressBar pb;
    /**
     * Countdown timer. It stays null outside countdown mode, and every path that ends the question
     * cancels it.
     */
    Timer timer;
    /**
     * Countdown length in progress steps. The bar loses one step per tick, so the full time is
     * this value times the tick period.
     */
    int tempoTotal = Constants.DURATION_COUNTDOWN_TIME;
    /**
     * Report reason and email typed on the last attempt. They are kept so the form reopens with
     * them after a failed send or a bad email, and cleared on success.
     */
    String motivo = null;
    String emailReportar = null;
    /**
     * Purchase fragment added by doButtonBuyExtraLives and removed by doCloseExtraLivesFragment.
     */
    BuyExtraLifelinesFragment buyExtraLifelinesDialogFragment;

    /**
     * Reads the game's current question index once, for use in getNameTag.
     */
    public PerguntaFragment() {
        this.perguntaIndex = GameManager.PerguntaAtual;
    }

    /**
     * Prepares countdown mode for the question being loaded. It fills the bar, starts a repeating
     * CountDownTimerTask whose first run comes after one tick period, sets the countdown lifeline
     * limit and switches to the countdown music. loadPergunta calls it, so a swapped question
     * restarts the countdown from full.
     */
    protected void setContraRelogio() {
        pb = ((ProgressBar) findViewById(R.id.pb_contraRelogio));
        pb.setIndeterminate(false);
        pb.setMax(tempoTotal);
        pb.setProgress(tempoTotal);

        // A reload (the swap) starts the countdown afresh, so the one running stops first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new CountDownTimerTask(), Constants.DURATION_COUNTDOWN_UPDATE, Constants.DURATION_COUNTDOWN_UPDATE);

        // initViews loads the question before it checks the lifelines, so this limit is already
        // set when their look is decided.
        numAjudasDisponivel = Constants.NUMBER_OF_TIMES_LIFELINE_CAN_BE_USED_COUNTDOWN;

        App.Musica.tocaContraRelogio();
        shouldPlayMusicaContraRelogio = true;
        shouldPlayMusicaNormal = false;
    }

    /**
     * The tag includes the question index; for example, index 3 gives "PerguntaFragment-3".
     */
    @Override
    public String getNameTag() {
        return "PerguntaFragment-" + perguntaIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Restarts the countdown music when the screen returns, unless the activity reports that an ad
     * is showing. A host that is not a PerguntaActivity makes the cast throw, and the catch prints
     * that.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (App.isContraRelogio && !((PerguntaActivity) getActivity()).isShowingAds) {
                App.Musica.tocaContraRelogio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout id that ResourceManager gives for activity_pergunta without attaching
     * it; the fragment framework adds the returned view to container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(ResourceManager.getIdentifier(R.layout.activity_pergunta), container, false);
    }

    /**
     * Runs once the view exists, so findViewById works. It loads the question and lifelines, then
     * evens out the answer button heights once they have been measured.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        // Tenta adjustar as respostas
        if (((findViewById(R.id.btn_resposta_1) == null) || (findViewById(R.id.btn_resposta_2) == null) ||
                (findViewById(R.id.btn_resposta_3) == null) || (findViewById(R.id.btn_resposta_4) == null) ||
                (findViewById(R.id.btn_resposta_4).getHeight() == 0))) {

            // The thread pool executor lets the wait run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            new WaitForItTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            adjustSizeForAnswer();
        }

        // The first game turns on the rate-app flag. The first-game flag is then cleared, so later
        // games don't set it again.
        if (App.isFirstGame) {
            App.isFirstGame = false;
            App.showRateApp = true;
        }
    }

    /**
     * Gives the four answer buttons one common height when their measured heights differ, using
     * the mean truncated to an int. For example, heights 100, 101, 101 and 101 average 100.75, and
     * all four become 100. Equal heights leave the layout untouched. The layout params are cast to
     * RelativeLayout.LayoutParams, and any failure is printed, leaving the heights as they were.
     */
    private void adjustSizeForAnswer() {
        try {
            View v1 = findViewById(R.id.btn_resposta_1);
            View v2 = findViewById(R.id.btn_resposta_2);
            View v3 = findViewById(R.id.btn_resposta_3);
            View v4 = findViewById(R.id.btn_resposta_4);

            final int height1 = v1.getHeight();
            final int height2 = v2.getHeight();
            final int height3 = v3.getHeight();
            final int height4 = v4.getHeight();

            if ((height1 != height2) || (height1 != height3) || (height1 != height4)) {
                float newHeight = ((float) height1 + height2 + height3 + height4) / 4;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v1.getLayoutParams();
                params.height = (int) newHeight;
                v1.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) v2.getLayoutParams();
                params.height = (int) newHeight;
                v2.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) v3.getLayoutParams();
                params.height = (int) newHeight;
                v3.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) v4.getLayoutParams();
                params.height = (int) newHeight;
                v4.setLayoutParams(params);

                v1.invalidate();
                v2.invalidate();
                v3.invalidate();
                v4.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the question screen. It fetches the game's question list, loads the current
     * question, reports the level reached, styles and animates the lifelines, shows the money and
     * wires the buttons. An exception inside the try skips the setup steps that follow it.
     */
    private void initViews() {
        animacoes = new SparseArray<ValueAnimator>();

        // obtem perguntas para o jogo atual
        GameManager.getPerguntas(false);
        interacaoAtiva = true;

        loadPergunta();

        // Sends the level counted from 1; index 0 is reported as "1".
        WMAnalyticsManager.sendEvent("Patamar", "" + (GameManager.PerguntaAtual + 1), "-");

        try {
            final View btnAjuda5050 = findViewById(R.id.btn_ajuda_5050);
            final View btnAjudaPublico = findViewById(R.id.btn_ajuda_publico);
            final View btnAjudaTroca = findViewById(R.id.btn_ajuda_troca);
            final View btnAjudaTelefone = findViewById(R.id.btn_ajuda_telefone);

            // Each GameManager value passed here is a use count: it grows by one per use, and the
            // lifeline is spent once the count reaches numAjudasDisponivel.
            checkHelpLine(btnAjuda5050, GameManager.is5050Disponivel);
            checkHelpLine(btnAjudaPublico, GameManager.isPublicoDisponivel);
            checkHelpLine(btnAjudaTroca, GameManager.isTrocaDisponivel);
            checkHelpLine(btnAjudaTelefone, GameManager.isTelefoneDisponivel);

            // Stagger indexes 0 to 3 set the order of the first flips: swap, audience, phone, then
            // 50/50.
            animateHelpLine(btnAjudaTroca, 0);
            animateHelpLine(btnAjudaPublico, 1);
            animateHelpLine(btnAjudaTelefone, 2);
            animateHelpLine(btnAjuda5050, 3);


            ((TextView) findViewById(R.id.txt_totalAtual)).setText(getString(R.string.money_format, GameManager.DinheiroAtual.replace(getString(R.string.money_format, ""), "")));
            findViewById(R.id.txt_totalAtual).setContentDescription(getString(R.string.money_format, GameManager.DinheiroAtual.replace(getString(R.string.money_format, ""), "")));

            btnAjuda5050.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Retira2Btn_click(v);
                }
            });

            btnAjudaPublico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublicoBtn_click(v);
                }
            });

            btnAjudaTelefone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelefoneBtn_click(v);
                }
            });

            btnAjudaTroca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrocaBtn_click(v);
                }
            });

            findViewById(R.id.btn_reportar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportarBtn_click(v);
                }
            });

            // Has its own catch, so a failure here still lets the arrow listener below be set.
            try {
                findViewById(R.id.btn_sair).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SairCustomBtn_click(v);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The right arrow opens the same quit dialog as the quit button.
            findViewById(R.id.icn_arrowRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SairCustomBtn_click(v);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // *******************************
    // *******************************
    // **** Game Logic **************
    // *******************************
    // *******************************

    private void loadPergunta() {
        try {
            if (!isLoadingPergunta) {
                isLoadingPergunta = true;
                isSair = false;
                // Outside countdown mode the bar is hidden but still takes up its space; in
                // countdown mode the timer starts again.
                if (!App.isContraRelogio) {
                    findViewById(R.id.pb_contraRelogio).setVisibility(View.INVISIBLE);
                } else {
                    setContraRelogio();
                }

                // carrega proxima pergunta
                pergunta = GameManager.getPerguntaAtual();

                // substitui texto da pergunta
                ((TextView) findViewById(R.id.txt_pergunta)).setText(pergunta.Pergunta);

                findViewById(R.id.txt_pergunta).setContentDescription(pergunta.Pergunta);

                // substitui as respostas
                ArrayList<String> temp = pergunta.getRespostas();
                int index = 1;
                String[] letters = new String[]{getString(R.string.resposta_a), getString(R.string.resposta_b), getString(R.string.resposta_c), getString(R.string.resposta_d)};

                for (String resposta : temp) {
                    Button viewAnswer = (Button) findViewById(getResources().getIdentifier("btn_resposta_" + index, "id", getActivity().getPackageName()));
                    viewAnswer.setText(resposta);
                    // Screen readers hear the answer letter, a colon and then the answer text.
                    viewAnswer.setContentDescription(letters[index - 1] + ": " + resposta);
                    viewAnswer.setEnabled(true);
                    viewAnswer.setVisibility(View.VISIBLE);

                    viewAnswer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            RespostaSelecionada(v);
                        }
                    });
                    index++;
                }

                interacaoAtiva = true;
                isLoadingPergunta = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a lifeline button's look from its use count. At or past the limit the button gets the
     * empty background, fades and has "already used" added to its description. Below the limit it
     * gets normal alpha, plus the half background in normal mode after at least one use. With a
     * limit of 2, for example: count 0 keeps the layout background, 1 shows half and 2 shows
     * empty.
     */
    private void checkHelpLine(View view, int numUsed) {
        if (numUsed >= numAjudasDisponivel) {
            view.setBackground(PerguntaActivity.lifeLineEmpty);
            view.setAlpha(Constants.ALPHA_LIFELINE_USED);
            view.setContentDescription(view.getContentDescription() + " - " + getString(R.string.ajuda_ja_utilizada));
        } else {
            if (!App.isContraRelogio && (numUsed > 0)) {
                view.setBackground(PerguntaActivity.lifeLineHalf);
            }
            view.setAlpha(Constants.ALPHA_LIFELINE_NORMAL);
        }
    }

    /**
     * Flips a lifeline button around its vertical axis, from 0 to 180 to 360 degrees, after
     * waiting tempoBase plus tempoIntervalo times start, but only while that lifeline is still
     * available. The listeners check availability again, because the lifeline can be used during
     * the wait or the flip. For example, start 2 waits tempoBase plus two intervals.
     */
    private void animateHelpLine(final View v, final long start) {
        // Each clause matches the button by its id; a button whose count has already reached the
        // limit gets no animator at all.
        if (!((v.getId() == R.id.btn_ajuda_5050) && (GameManager.is5050Disponivel >= numAjudasDisponivel)) &&
                !((v.getId() == R.id.btn_ajuda_publico) && (GameManager.isPublicoDisponivel >= numAjudasDisponivel)) &&
                !((v.getId() == R.id.btn_ajuda_troca) && (GameManager.isTrocaDisponivel >= numAjudasDisponivel)) &&
                !((v.getId() == R.id.btn_ajuda_telefone) && (GameManager.isTelefoneDisponivel >= numAjudasDisponivel))) {

            ValueAnimator pulseAnim = ObjectAnimator.ofFloat(v, "rotationY", 0, 180, 360);
            pulseAnim.setDuration(Constants.DURATION_LIFELINE_ANIMATION);
            pulseAnim.setRepeatCount(0);
            pulseAnim.setStartDelay(tempoBase + (tempoIntervalo * start));
            pulseAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Runs when the delayed flip begins. If the lifeline was spent in the
                    // meantime, any view animation on the button is cleared.
                    if (((v.getId() == R.id.btn_ajuda_5050) && (GameManager.is5050Disponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_publico) && (GameManager.isPublicoDisponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_troca) && (GameManager.isTrocaDisponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_telefone) && (GameManager.isTelefoneDisponivel >= numAjudasDisponivel))) {

                        if ((((ObjectAnimator) animation).getPropertyName().equals("rotationY"))) {
                            try {
                                v.clearAnimation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // For a spent lifeline the method returns here, so no further flip is
                    // scheduled.
                    if (((v.getId() == R.id.btn_ajuda_5050) && (GameManager.is5050Disponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_publico) && (GameManager.isPublicoDisponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_troca) && (GameManager.isTrocaDisponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_telefone) && (GameManager.isTelefoneDisponivel >= numAjudasDisponivel))) {

                        if ((((ObjectAnimator) animation).getPropertyName().equals("rotationY"))) {
                            return;
                        }
                    }

                    // A flip that ends while the lifeline is still available schedules the next
                    // one with index 0. The loop repeats every 11500 ms (10000 ms delay plus 1500
                    // ms flip) until the lifeline is used up or the screen is destroyed.
                    animateHelpLine(v, 0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled flip of a lifeline that is still available snaps back to 0
                    // degrees, so the button isn't left half turned; a spent one keeps its angle.
                    if (((v.getId() == R.id.btn_ajuda_5050) && (GameManager.is5050Disponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_publico) && (GameManager.isPublicoDisponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_troca) && (GameManager.isTrocaDisponivel >= numAjudasDisponivel)) ||
                            ((v.getId() == R.id.btn_ajuda_telefone) && (GameManager.isTelefoneDisponivel >= numAjudasDisponivel))) {
                        return;
                    }

                    v.setRotationY(0);
                }
            });
            pulseAnim.start();

            // Replaces any earlier entry for this id, so only the latest flip of each button is
            // kept for onDestroy.
            animacoes.put(v.getId(), pulseAnim);
        }
    }

    /**
     * Normalises the current money string with Utils, saves it to the database as a float and
     * writes the normalised form back to GameManager. Float.parseFloat throws
     * NumberFormatException on non-numeric text, and the caller's catch prints it.
     */
    private void GuardaDinheiro() {
        String temp = Utils.normalizeMoneyString(GameManager.DinheiroAtual);
        App.DB().updateDinheiro(Float.parseFloat(temp));
        GameManager.DinheiroAtual = temp;
    }

    // *******************************
    // *******************************
    // **** onClick's ****************
    // *******************************
    // *******************************

    public void SairBtn_click(View v) {
        SairCustomBtn_click(v);
    }

    /**
     * Asks whether to quit with the current money. Input stays locked while the dialog is up, and
     * "no" unlocks it. "Yes" settles the question: it stops the countdown and its music, logs the
     * quit, records the question as not answered right, reveals the answer with isSair true and
     * stores the money. v is never read, so onBackPressed can pass null.
     */
    public void SairCustomBtn_click(View v) {
        try {
            if (interacaoAtiva) {
                interacaoAtiva = false;
                PopUp.show(getActivity(), 0, 2);
                PopUp.setMensagem(getString(R.string.deseja_sair, getString(R.string.money_format, GameManager.DinheiroAtual)));
                PopUp.setTextoEListenerBotao(getString(R.string.sim), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The click already arrives on the UI thread, and runOnUiThread then
                            // runs the block at once.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // Set first, so a countdown tick that fires now does
                                        // nothing.
                                        respostaDada = true;
                                        if (App.isContraRelogio) {
                                            App.Musica.paraContraRelogio();
                                            App.Musica.start();
                                        }

                                        try {
                                            // timer is null outside countdown mode; the catch
                                            // covers that case.
                                            timer.cancel();
                                            timer.purge();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        WMAnalyticsManager.sendEvent("Quitter", "Patamar: " + (GameManager.PerguntaAtual + 1));

                                        shouldPlayMusicaContraRelogio = false;
                                        shouldPlayMusicaNormal = true;
                                        App.DB().updatePergunta(pergunta.ID, false);
                                        PopUp.hide();
                                        // A new Button with no text is passed as the choice. With
                                        // isSair true, a choice that matches no answer plays no
                                        // error sound, highlights the correct answer and later
                                        // sends SAIR to mudaEcra.
                                        mostraRespostaCorreta(new Button(getActivity()), true);
                                        // Stores the money shown in the dialog rather than a
                                        // guaranteed level, because goToGameOver only runs when
                                        // the player did not quit.
                                        GuardaDinheiro();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1);
                PopUp.setTextoEListenerBotao(getString(R.string.nao), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        interacaoAtiva = true;
                        PopUp.hide();
                    }
                }, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a lifeline use may go ahead and, if so, updates the button's look. The first
     * use of each lifeline (count 0) is free; each later use needs an extra lifeline from
     * LifelineManager and spends one. With none left, it unlocks input, offers a reward video if
     * one is ready or else the extra-lifelines screen, and returns false so the caller doesn't
     * count the use. With a limit of 2 and a count of 1, for example, one extra is spent and the
     * button turns empty.
     */
    private boolean checkLifelineState(View v, int numberUsed) {
        // User doesn't have any lifelines left
        if ((numberUsed > 0) && (LifelineManager.getExtraLifelines() == 0)) {
            // Show dialog
            interacaoAtiva = true;

            if (WMAdManager.checkRewardVideoForZone(WMSuperAd.WMAdsLocation.VideoDefault)) {
                WMAnalyticsManager.sendEvent("WatchVideoForLifelines", "Show");

                WatchVideoDialog watchVideoDialog = new WatchVideoDialog(PerguntaFragment.this);
                watchVideoDialog.setCancelable(false);
                watchVideoDialog.setCanceledOnTouchOutside(false);
                watchVideoDialog.show();
            } else {
                startActivity(ScreenType.EXTRA_LIFELINES);
            }
        } else {
            if (numberUsed > 0) {
                // Remove one lifeline
                LifelineManager.removeExtraLifelines();
            }

            // Set as used
            if ((++numberUsed) >= numAjudasDisponivel) {
                v.setBackground(PerguntaActivity.lifeLineEmpty);
                v.setAlpha(Constants.ALPHA_LIFELINE_USED);
                v.setContentDescription(v.getContentDescription() + " - " + getString(R.string.ajuda_ja_utilizada));
            } else {
                if (!App.isContraRelogio && (numberUsed > 0)) {
                    v.setBackground(PerguntaActivity.lifeLineHalf);
                }
                v.setAlpha(Constants.ALPHA_LIFELINE_NORMAL);
            }

            return true;
        }

        return false;
    }

    /**
     * Swap lifeline. Taps are ignored while input is locked or when the lifeline is spent, and
     * input stays locked until the new question has slid in.
     */
    public void TrocaBtn_click(final View v) {
        if (interacaoAtiva && (GameManager.isTrocaDisponivel < numAjudasDisponivel)) {
            interacaoAtiva = false;

            WMAnalyticsManager.sendEvent("Ajuda - Troca", "", "");

            if (checkLifelineState(v, GameManager.isTrocaDisponivel)) {
                GameManager.isTrocaDisponivel++;

                doFinalSwitchAnimation(false);
            }
        }
    }

    /**
     * Replaces the current question with a spare one of the same difficulty and animates the
     * change: the question and answers slide out to the right, the new question loads, and they
     * slide back in from the left. The video path takes the spare from PerguntasTrocaVideo without
     * checks. The lifeline path takes PerguntasTroca unless that question has the same text as the
     * current one or is marked as seen, and then takes PerguntasTrocaExtra. First, the old
     * question is recorded as not answered right.
     */
    private void doFinalSwitchAnimation(boolean switchWithVideo) {
        App.DB().updatePergunta(pergunta.ID, false);
        // Works on a copy and stores another copy back, so GameManager's list is replaced as a
        // whole with the new id at the current index.
        ArrayList<Integer> temp = (ArrayList<Integer>) GameManager.Perguntas.clone();
        Pergunta pg;

        if (switchWithVideo) {
            temp.set(GameManager.PerguntaAtual, GameManager.PerguntasTrocaVideo.get(GameManager.getDificuldadeAtual()));
            pg = App.DB().getPergunta(GameManager.PerguntasTrocaVideo.get(GameManager.getDificuldadeAtual()));
        } else {
            // Makes sure that we don't have the same question
            pg = App.DB().getPergunta(GameManager.PerguntasTroca.get(GameManager.getDificuldadeAtual()));
            if (!(pergunta.Pergunta.equals(pg.Pergunta)) && !pg.saiu) {
                temp.set(GameManager.PerguntaAtual, GameManager.PerguntasTroca.get(GameManager.getDificuldadeAtual()));
            } else {
                temp.set(GameManager.PerguntaAtual, GameManager.PerguntasTrocaExtra.get(GameManager.getDificuldadeAtual()));
                pg = App.DB().getPergunta(GameManager.PerguntasTrocaExtra.get(GameManager.getDificuldadeAtual()));
            }
        }

        pg.saiu = true;
        GameManager.Perguntas = (ArrayList<Integer>) temp.clone();

        final ArrayList<View> views = new ArrayList<View>();
        views.add(findViewById(R.id.txt_pergunta));
        views.add(findViewById(R.id.btn_resposta_1));
        views.add(findViewById(R.id.btn_resposta_2));
        views.add(findViewById(R.id.btn_resposta_3));
        views.add(findViewById(R.id.btn_resposta_4));

        // Display width in pixels. Moving a view to screenWidth plus 10 puts it fully off screen.
        final int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        final float xPergunta = findViewById(R.id.txt_pergunta).getX();
        float xRespostaTemp = findViewById(R.id.btn_resposta_1).getX();
        // A 50/50 pushes the hidden answers right by the screen width, so their x is no longer
        // their home position. The first answer not past the right edge supplies the x to which
        // all four return.
        if (xRespostaTemp > (screenWidth - 10)) {
            xRespostaTemp = findViewById(R.id.btn_resposta_2).getX();
        }
        if (xRespostaTemp > (screenWidth - 10)) {
            xRespostaTemp = findViewById(R.id.btn_resposta_3).getX();
        }
        if (xRespostaTemp > (screenWidth - 10)) {
            xRespostaTemp = findViewById(R.id.btn_resposta_4).getX();
        }
        final float xResposta = xRespostaTemp;

        // Reset before the slide-out starts, so the count below refers to this swap only.
        trocaAjudaCount = 0;

        for (View v : views) {
            v.animate().setStartDelay(0).setDuration(Constants.DURATION_LIFELINE_ANIMATION_SWITCH_LIFELINE).x(screenWidth + 10).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the end that brings the count to exactly 4 reloads and starts the
                    // slide-in, so it runs once per swap.
                    if (++trocaAjudaCount == 4) {
                        loadPergunta();
                        for (View v : views) {
                            // Puts each view just past the left edge (a 300 px view starts at x =
                            // -310) before it moves back to its saved x.
                            v.setX(0 - v.getWidth() - 10);
                            v.animate().setStartDelay(0).setDuration(Constants.DURATION_LIFELINE_ANIMATION_SWITCH_LIFELINE).x((v.getId() == R.id.txt_pergunta) ? xPergunta : xResposta).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Input unlocks when a slide-in ends.
                                    interacaoAtiva = true;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Audience lifeline. It gets percentages from Ajuda.AjudaPublico and shows them in a dialog,
     * with one row per visible answer. respostas is read in order over the visible answers only:
     * after a 50/50 that hides B and D, respostas[0] goes to A, respostas[1] goes to C, and rows B
     * and D are hidden. OK and cancelling both unlock input.
     */
    @SuppressLint("SetTextI18n")
    public void PublicoBtn_click(View v) {
        if (interacaoAtiva && (GameManager.isPublicoDisponivel < numAjudasDisponivel)) {
            interacaoAtiva = false;

            WMAnalyticsManager.sendEvent("Ajuda - Público", "", "");

            if (checkLifelineState(v, GameManager.isPublicoDisponivel)) {
                GameManager.isPublicoDisponivel++;

                int[] respostas = Ajuda.AjudaPublico(pergunta, GameManager.getDificuldadeAtual());
                int index = 0;

                View v_publico = View.inflate(getActivity(), ResourceManager.getIdentifier(R.layout.activity_ajuda_publico), null);

                if (findViewById(R.id.btn_resposta_1).getVisibility() == View.VISIBLE) {
                    ((TextView) v_publico.findViewById(R.id.txt_percentagemA)).setText(respostas[index] + "%");
                    index++;
                } else {
                    v_publico.findViewById(R.id.ll_respostaA).setVisibility(View.GONE);
                }

                if (findViewById(R.id.btn_resposta_2).getVisibility() == View.VISIBLE) {
                    ((TextView) v_publico.findViewById(R.id.txt_percentagemB)).setText(respostas[index] + "%");
                    index++;
                } else {
                    v_publico.findViewById(R.id.ll_respostaB).setVisibility(View.GONE);
                }

                if (findViewById(R.id.btn_resposta_3).getVisibility() == View.VISIBLE) {
                    ((TextView) v_publico.findViewById(R.id.txt_percentagemC)).setText(respostas[index] + "%");
                    index++;
                } else {
                    v_publico.findViewById(R.id.ll_respostaC).setVisibility(View.GONE);
                }

                if (findViewById(R.id.btn_resposta_4).getVisibility() == View.VISIBLE) {
                    ((TextView) v_publico.findViewById(R.id.txt_percentagemD)).setText(respostas[index] + "%");
                } else {
                    v_publico.findViewById(R.id.ll_respostaD).setVisibility(View.GONE);
                }

                // A translucent, full-screen dialog without a title bar holds the inflated view.
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                v_publico.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        interacaoAtiva = true;
                        dialog.dismiss();
                    }
                });

                dialog.setContentView(v_publico);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        interacaoAtiva = true;
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Phone lifeline. It collects the letters of the answers still visible, lets
     * Ajuda.AjudaTelefone produce the reply text and shows it in a dialog. After a 50/50 that
     * hides B and C, for example, the letters passed are A and D. OK or cancel unlocks input.
     */
    public void TelefoneBtn_click(View v) {
        if (interacaoAtiva && (GameManager.isTelefoneDisponivel < numAjudasDisponivel)) {
            interacaoAtiva = false;

            WMAnalyticsManager.sendEvent("Ajuda - Telefone", "", "");

            if (checkLifelineState(v, GameManager.isTelefoneDisponivel)) {
                GameManager.isTelefoneDisponivel++;
                ArrayList<String> letras = new ArrayList<String>();

                if (findViewById(R.id.btn_resposta_1).getVisibility() == View.VISIBLE) {
                    letras.add("A");
                }

                if (findViewById(R.id.btn_resposta_2).getVisibility() == View.VISIBLE) {
                    letras.add("B");
                }

                if (findViewById(R.id.btn_resposta_3).getVisibility() == View.VISIBLE) {
                    letras.add("C");
                }

                if (findViewById(R.id.btn_resposta_4).getVisibility() == View.VISIBLE) {
                    letras.add("D");
                }


                String resposta_telefone = Ajuda.AjudaTelefone(pergunta, GameManager.getDificuldadeAtual(), letras.toArray(new String[letras.size()]));

                View v_telefone = View.inflate(getActivity(), ResourceManager.getIdentifier(R.layout.activity_ajuda_telefone), null);
                TextView txt = ((TextView) v_telefone.findViewById(R.id.txt_respostaTelefone));
                txt.setText(resposta_telefone);

                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

                v_telefone.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interacaoAtiva = true;
                        dialog.dismiss();
                    }
                });

                dialog.setContentView(v_telefone);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        interacaoAtiva = true;
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * 50/50 lifeline. It collects positions 0 to 3 of the visible answers, drops the correct one
     * and, if more than one wrong answer is left, drops one at random; the positions that remain
     * are hidden. With all four visible and the correct answer at 2, temp goes from 0,1,2,3 to
     * 0,1,3 to, say, 0,3, so A and D slide away while B and C stay.
     */
    public void Retira2Btn_click(View v) {
        if (interacaoAtiva && (GameManager.is5050Disponivel < numAjudasDisponivel)) {
            interacaoAtiva = false;

            WMAnalyticsManager.sendEvent("Ajuda - 50-50", "", "");

            if (checkLifelineState(v, GameManager.is5050Disponivel)) {
                GameManager.is5050Disponivel++;
                ArrayList<Integer> temp = new ArrayList<Integer>();
                temp.add(0);
                temp.add(1);
                temp.add(2);
                temp.add(3);

                // Removes from the highest position down, so each removal by index leaves the
                // positions still to be checked unchanged.
                if (findViewById(R.id.btn_resposta_4).getVisibility() != View.VISIBLE) {
                    temp.remove(3);
                }
                if (findViewById(R.id.btn_resposta_3).getVisibility() != View.VISIBLE) {
                    temp.remove(2);
                }
                if (findViewById(R.id.btn_resposta_2).getVisibility() != View.VISIBLE) {
                    temp.remove(1);
                }
                if (findViewById(R.id.btn_resposta_1).getVisibility() != View.VISIBLE) {
                    temp.remove(0);
                }

                temp.remove(pergunta.getIndexRespostaCerta());

                if (temp.size() > 1) {
                    // The generator is seeded with the current time.
                    final Random randGen = new Random(System.currentTimeMillis());
                    int rand = randGen.nextInt(temp.size());
                    temp.remove(rand);
                }

                final ArrayList<View> views = new ArrayList<View>();
                int viewId;
                for (Integer pos : temp) {
                    viewId = getResources().getIdentifier("btn_resposta_" + (pos + 1), "id", getPackageName());
                    TextView txtView = ((TextView) findViewById(viewId));
                    views.add(txtView);
                    // The question object is told which answer text is hidden.
                    pergunta.ocultaResposta(txtView.getText().toString());
                }

                for (View view : views) {
                    // Each hidden answer waits a delay and then moves right by the display width.
                    // Each end makes all of them invisible and unlocks input.
                    view.animate().setStartDelay(Constants.DURATION_LIFELINE_ANIMATION_5050_LIFELINE_DELAY).setDuration(Constants.DURATION_LIFELINE_ANIMATION_5050_LIFELINE).xBy(getActivity().getWindowManager().getDefaultDisplay().getWidth()).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            for (View view : views) {
                                view.setVisibility(View.INVISIBLE);
                            }
                            interacaoAtiva = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Handles a tap on an answer. The button is disabled at once, so a second tap can't get here.
     * With confirmation on, the answer is highlighted and a popup asks for the final answer. "Yes"
     * settles the question and starts the flash. "No" restores the background, unlocks input and
     * re-enables the button. With confirmation off, the flash starts straight away.
     */
    public void RespostaSelecionada(View v) {
        if (interacaoAtiva && !respostaDada && (v.isEnabled())) {
            interacaoAtiva = false;
            final Button temp = ((Button) v);
            temp.setEnabled(false);

            // confirmacao on
            if (App.DB().getValue("isConfirmacaoOn").equals(Constants.COMPARE_TRUE)) {
                defaultDrawable = temp.getBackground();
                temp.setBackgroundDrawable(PerguntaActivity.blinkDrawable);

                // Letter prefix for the popup text; tapping btn_resposta_2 gives "B: " followed by
                // the answer.
                String letra = "";
                if (temp.getId() == R.id.btn_resposta_1)
                    letra = "A: ";
                else if (temp.getId() == R.id.btn_resposta_2)
                    letra = "B: ";
                else if (temp.getId() == R.id.btn_resposta_3)
                    letra = "C: ";
                else if (temp.getId() == R.id.btn_resposta_4)
                    letra = "D: ";

                PopUp.show(getActivity(), 0, 2);
                PopUp.setMensagem(letra + temp.getText() + "\n" + getString(R.string.resposta_final));

                PopUp.setTextoEListenerBotao(getString(R.string.sim), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        respostaDada = true;
                        PopUp.hide();
                        temp.setBackgroundDrawable(defaultDrawable);
                        iniciaFlash(temp);
                    }
                }, 1);

                PopUp.setTextoEListenerBotao(getString(R.string.nao), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        interacaoAtiva = true;
                        PopUp.hide();
                        temp.setBackgroundDrawable(defaultDrawable);
                        continuaJogo(temp);
                    }
                }, 2);
            }
            // confirmacao off
            else {
                respostaDada = true;
                // Closes any popup that is still open before the reveal.
                PopUp.hide();
                iniciaFlash(temp);
            }
        }
    }

    /**
     * Undoes the disable made in RespostaSelecionada after "no" in the confirmation.
     */
    public void continuaJogo(Button btn) {
        btn.setEnabled(true);
    }

    /**
     * Chooses the next screen after the reveal. Any result other than CERTO leads to game over,
     * without the ad only when quitting before index 5: quitting at index 3 gives GAME_OVER, while
     * a wrong answer at index 3 gives GAME_OVER_WITH_AD. With a screen reader active, a popup
     * first reads out the correct answer, and its OK moves on. A correct answer at index 14 wins.
     * Before that, countdown mode stores this level's money, advances the index and loads the next
     * question, while normal mode shows the levels screen.
     */
    public void mudaEcra(AnswerType resposta) {
        try {
            shouldPlayMusicaContraRelogio = false;
            shouldPlayMusicaNormal = true;

            if (resposta != AnswerType.CERTO) {
                final ScreenType type;

                if (isSair && (GameManager.PerguntaAtual < 5)) {
                    type = ScreenType.GAME_OVER;
                } else {
                    type = ScreenType.GAME_OVER_WITH_AD;
                }

                if (Utils.isVoiceOverActive()) {
                    PopUp.show(getActivity(), 0, 1);
                    PopUp.setMensagem(getString(R.string.resposta_correta) + " " + pergunta.RespostaCerta);
                    PopUp.setTextoEListenerBotao("OK", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                PopUp.hide();
                                startActivity(type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1);
                } else {
                    startActivity(type);
                }
            } else {
                // Index 14 is the last level that getDinheiro maps.
                if (GameManager.PerguntaAtual != 14) {
                    if (App.isContraRelogio) {
                        // getDinheiro reads the index before the increment, so at index 0 the
                        // money becomes the patamar_1 string.
                        GameManager.DinheiroAtual = getDinheiro(GameManager.PerguntaAtual);
                        GameManager.PerguntaAtual++;
                        startActivity(ScreenType.QUESTION);
                    } else {
                        startActivity(ScreenType.PATAMAR);
                    }
                } else {
                    WMAnalyticsManager.sendEvent("Patamar", "16 - Milionário", "-");
                    // The winner's earnings are saved before the screen changes.
                    App.DB().updateDinheiro(Constants.EARNINGS_WINNER);
                    startActivity(ScreenType.MILIONARIO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the suspense blink for a settled answer. The countdown is cancelled so it can't end
     * the question mid-blink, both music hints are cleared, and the blink counter starts again at
     * 0. When game sounds are on, the music stops: the countdown track is stopped, or the normal
     * track is paused.
     */
    public void iniciaFlash(final Button btn) {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        shouldPlayMusicaContraRelogio = false;
        shouldPlayMusicaNormal = false;
        countAnimacao = 0;
        if (App.DB().getValue("isSonsJogoOn").equals(Constants.COMPARE_TRUE)) {
            if (App.isContraRelogio)
                App.Musica.paraContraRelogio();
            else
                App.Musica.realPause();
        }
        flashOn(btn);
    }

    /**
     * Lit half of the blink loop. It plays a tick, saves the button's background, highlights the
     * button and posts flashOff after one blink period. flashOn and flashOff hand over to each
     * other, each adding one to countAnimacao, and whichever is called once the count reaches
     * NUMBER_OF_BLINKS reveals the answer. With a limit of 4: on, off, on, off, and the next
     * flashOn reveals.
     */
    public void flashOn(final Button btn) {
        try {
            if (countAnimacao < Constants.NUMBER_OF_BLINKS) {
                App.Musica.playTick();
                // Saved on each lit phase and put back by flashOff, so the button ends with its
                // own background.
                defaultDrawable = btn.getBackground();
                btn.setBackgroundDrawable(PerguntaActivity.blinkDrawable);
                countAnimacao++;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        flashOff(btn);
                    }
                };
                // new Handler() binds to the calling thread's Looper. The loop starts from UI
                // callbacks, so every phase runs on the UI thread.
                new Handler().postDelayed(runnable, Constants.DURATION_BLINK_EFFECT);
            } else {
                mostraRespostaCorreta(btn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlit half: puts the saved background back and posts flashOn after one blink period.
     */
    public void flashOff(final Button btn) {
        try {
            if (countAnimacao < Constants.NUMBER_OF_BLINKS) {
                btn.setBackgroundDrawable(defaultDrawable);
                countAnimacao++;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        flashOn(btn);
                    }
                };
                new Handler().postDelayed(runnable, Constants.DURATION_BLINK_EFFECT);
            } else {
                mostraRespostaCorreta(btn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveal for an answer the player actually chose, never for a quit.
     */
    public void mostraRespostaCorreta(final Button btn) {
        mostraRespostaCorreta(btn, false);
    }

    /**
     * Reveals the result for btn by matching its text. A right answer plays the correct sound,
     * gets correctDrawable, is recorded as answered right, and mudaEcra(CERTO) follows after the
     * change-screen delay. Otherwise btn gets wrongDrawable, the first answer button whose text is
     * right gets correctDrawable, and isSair is stored for mudaEcra. A quit goes on to
     * mudaEcra(SAIR). A wrong answer or a time-out goes to goToGameOver unless the last-chance
     * offer applies.
     */
    public void mostraRespostaCorreta(final Button btn, boolean isSair) {
        try {
            respostaDada = true;
            shouldPlayMusicaContraRelogio = false;
            shouldPlayMusicaNormal = false;

            if (pergunta.isRespostaCorreta(btn.getText().toString())) {
                App.Musica.tocaSom(MusicaFundo.SOM_CORRETO, true);
                btn.setBackgroundDrawable(PerguntaActivity.correctDrawable);
                App.DB().updatePergunta(pergunta.ID, true);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mudaEcra(AnswerType.CERTO);
                    }
                };

                Handler handler = new Handler();

                // With a screen reader active, a vibration also marks the right answer; the check
                // for the reader runs again when the vibration is due.
                if (Utils.isVoiceOverActive()) {
                    Runnable runnableVibrate = new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isVoiceOverActive()) {
                                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(Constants.DURATION_VIBRATE);
                            }
                        }
                    };
                    handler.postDelayed(runnableVibrate, Constants.DURATION_VIBRATE_DELAY);
                }
                handler.postDelayed(runnable, Constants.DURATION_CHANGESCREEN_DELAY);
            } else {
                // A quit is revealed without the error sound.
                if (!isSair) {
                    App.Musica.tocaSom(MusicaFundo.SOM_ERRADO, true);
                }

                try {
                    btn.setBackgroundDrawable(PerguntaActivity.wrongDrawable);

                    if (pergunta.isRespostaCorreta(((Button) findViewById(R.id.btn_resposta_1)).getText().toString())) {
                        findViewById(R.id.btn_resposta_1).setBackgroundDrawable(PerguntaActivity.correctDrawable);
                    } else if (pergunta.isRespostaCorreta(((Button) findViewById(R.id.btn_resposta_2)).getText().toString())) {
                        findViewById(R.id.btn_resposta_2).setBackgroundDrawable(PerguntaActivity.correctDrawable);
                    } else if (pergunta.isRespostaCorreta(((Button) findViewById(R.id.btn_resposta_3)).getText().toString())) {
                        findViewById(R.id.btn_resposta_3).setBackgroundDrawable(PerguntaActivity.correctDrawable);
                    } else if (pergunta.isRespostaCorreta(((Button) findViewById(R.id.btn_resposta_4)).getText().toString())) {
                        findViewById(R.id.btn_resposta_4).setBackgroundDrawable(PerguntaActivity.correctDrawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.isSair = isSair;

                if (isSair) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            mudaEcra(AnswerType.SAIR);
                        }
                    };
                    new Handler().postDelayed(runnable, Constants.DURATION_CHANGESCREEN_DELAY);
                } else {
                    // The last-chance offer needs normal mode, question index 5 or higher, and the
                    // flag. The flag is cleared before the dialog shows, so a later wrong answer
                    // goes straight to game over while the flag stays false.
                    if (!App.isContraRelogio && (GameManager.PerguntaAtual >= 5) && GameManager.canWatchVideoToContinue) {
                        GameManager.canWatchVideoToContinue = false;
                        Handler handler = new Handler();
                        // The offer appears one second after the reveal.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                new LastChanceDialog(new LastChanceDialog.LastChanceDialogDelegate() {

                                    @Override
                                    public void onLastChangeClosed(boolean didWatchVideo) {
                                        // Watching the video unsettles the question, re-enables
                                        // all four answers with the default background and swaps
                                        // the question without spending a lifeline.
                                        if (didWatchVideo) {
                                            shouldPlayMusicaContraRelogio = false;
                                            shouldPlayMusicaNormal = true;
                                            respostaDada = false;

                                            // Enable buttons back again
                                            int index = 1;
                                            for (; index < 5; index++) {
                                                Button viewAnswer = (Button) findViewById(getResources().getIdentifier("btn_resposta_" + index, "id", getActivity().getPackageName()));
                                                viewAnswer.setEnabled(true);
                                                viewAnswer.setBackground(PerguntaActivity.defaultDrawable.mutate());
                                            }

                                            doFinalSwitchAnimation(true);
                                        } else {
                                            goToGameOver();
                                        }
                                    }

                                    // The dialog asks its delegate for an activity; this returns
                                    // the fragment's host.
                                    @Override
                                    public Activity getActivity() {
                                        return PerguntaFragment.this.getActivity();
                                    }
                                }).show();
                            }
                        }, 1000);
                    } else {
                        goToGameOver();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the game after a wrong answer or a time-out and keeps the guaranteed money for the
     * level reached. Index 0 to 4 gives EARNINGS_FIRST_LEVEL, 5 to 9 gives EARNINGS_SECOND_LEVEL,
     * and 10 or more gives EARNINGS_THIRD_LEVEL, so failing at index 7 keeps the second level. The
     * amount goes into GameManager as text and into the database. mudaEcra(ERRADO) follows after
     * the change-screen delay, preceded by a vibration when a screen reader is active.
     */
    final void goToGameOver() {
        try {
            App.DB().updatePergunta(pergunta.ID, false);
            int dinheiroGarantido = Constants.EARNINGS_FIRST_LEVEL;
            if (GameManager.PerguntaAtual > 4 && GameManager.PerguntaAtual < 10)
                dinheiroGarantido = Constants.EARNINGS_SECOND_LEVEL;
            else if (GameManager.PerguntaAtual > 9)
                dinheiroGarantido = Constants.EARNINGS_THIRD_LEVEL;
            GameManager.DinheiroAtual = dinheiroGarantido + "";
            App.DB().updateDinheiro(dinheiroGarantido);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mudaEcra(AnswerType.ERRADO);
                }
            };

            Handler handler = new Handler();

            if (Utils.isVoiceOverActive()) {
                Runnable runnableVibrate = new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isVoiceOverActive()) {
                            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(Constants.DURATION_VIBRATE_WRONG);
                        }
                    }
                };

                handler.postDelayed(runnableVibrate, Constants.DURATION_VIBRATE_DELAY);
            }

            handler.postDelayed(runnable, Constants.DURATION_CHANGESCREEN_DELAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back acts like the quit button, but only while input is unlocked; otherwise it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (interacaoAtiva) {
            SairCustomBtn_click(null);
        }
    }

    /**
     * Routes to the next screen through the host PerguntaActivity. It hides any popup and cancels
     * the countdown so no tick fires after leaving, then calls the matching method. Failures, such
     * as a host that is not a PerguntaActivity, are printed.
     */
    public void startActivity(ScreenType nextScreen) {
        PopUp.hide();

        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            PerguntaActivity activity = ((PerguntaActivity) getActivity());

            switch (nextScreen) {
                case EXTRA_LIFELINES:
                    activity.showExtraLifeLines();
                    break;

                case GAME_OVER:
                case GAME_OVER_WITH_AD:
                    // The flag passed to showGameOver is true only for GAME_OVER_WITH_AD.
                    activity.showGameOver((nextScreen == ScreenType.GAME_OVER_WITH_AD));
                    break;

                case MILIONARIO:
                    activity.showMilionario();
                    break;

                case PATAMAR:
                    activity.showPatamares();
                    break;

                case QUESTION:
                    activity.nextQuestion(true);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no tick reaches a destroyed screen.
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The lifeline flips reschedule themselves from their listeners, so these go first and the
        // flips end with the screen.
        if (animacoes != null) {
            for (int i = 0; i < animacoes.size(); i++) {
                animacoes.valueAt(i).removeAllListeners();
                animacoes.valueAt(i).cancel();
            }
        }
        super.onDestroy();
    }

    // *******************************
    // *******************************
    // **** Funçoes de ajuda *********
    // *******************************
    // *******************************

    private String getDinheiro(int patamar) {
        String ret = getString(R.string.money_format, "0");
        switch (patamar) {
            case 0:
                ret = getString(R.string.patamar_1);
                break;
            case 1:
                ret = getString(R.string.patamar_2);
                break;
            case 2:
                ret = getString(R.string.patamar_3);
                break;
            case 3:
                ret = getString(R.string.patamar_4);
                break;
            case 4:
                ret = getString(R.string.patamar_5);
                break;
            case 5:
                ret = getString(R.string.patamar_6);
                break;
            case 6:
                ret = getString(R.string.patamar_7);
                break;
            case 7:
                ret = getString(R.string.patamar_8);
                break;
            case 8:
                ret = getString(R.string.patamar_9);
                break;
            case 9:
                ret = getString(R.string.patamar_10);
                break;
            case 10:
                ret = getString(R.string.patamar_11);
                break;
            case 11:
                ret = getString(R.string.patamar_12);
                break;
            case 12:
                ret = getString(R.string.patamar_13);
                break;
            case 13:
                ret = getString(R.string.patamar_14);
                break;
            case 14:
                ret = getString(R.string.patamar_15);
                break;
        }
        return ret;
    }

    // *******************************
    // *******************************
    // **** Reportar *****************
    // *******************************
    // *******************************

    public void ReportarBtn_click(View v) {
        try {
            PopUp.show(getActivity(), 2, 2);
            // Quotes the question text above the form's title.
            PopUp.setMensagem("\"" + GameManager.getPerguntaAtual().Pergunta + "\"\n" + getString(R.string.reportar_pergunta_titulo));

            PopUp.setTextoEListenerBotao(getString(R.string.enviar), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        EditText et = PopUp.getEditTextInput(1);
                        EditText etEmail = PopUp.getEditTextInput(2);
                        try {
                            motivo = et.getText().toString();
                            emailReportar = etEmail.getText().toString();

                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PopUp.hide();

                        // An invalid email shows an error popup whose OK reopens this form with
                        // the saved texts.
                        if (isEmailValido(emailReportar)) {
                            new ReportarPergunta(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pergunta.ID + "", motivo, emailReportar);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1);

            PopUp.setTextoEListenerBotao(getString(R.string.cancelar), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopUp.hide();
                }
            }, 2);

            // The last argument selects the input, 1 for the reason and 2 for the email; only the
            // email call passes the escreva_o_mail string.
            PopUp.setTextoInput(motivo == null ? "" : motivo, "", 1);
            PopUp.setTextoInput((emailReportar == null ? "" : emailReportar), getString(R.string.escreva_o_mail), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportarSucesso(boolean sucesso) {
        if (sucesso) {
            motivo = null;
            emailReportar = null;
        } else {
            ReportarBtn_click(null);
        }
    }

    /**
     * Accepts the email only when Utils.isEmpty is false and it matches Android's
     * Patterns.EMAIL_ADDRESS. Otherwise it shows an error popup and returns false.
     */
    private boolean isEmailValido(String email) {
        boolean ret = true;

        if (Utils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ret = false;
            PopUp.show(getActivity(), 0, 1);
            PopUp.setMensagem(getString(R.string.erro_email_incorreto));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopUp.hide();
                    reportarSucesso(false);
                }
            }, 1);
        }
        return ret;
    }

    // *******************************
    // *******************************
    // **** Achievements *************
    // *******************************
    // *******************************

    @Override
    public void onAchivementFinalPopUpClose() {
        getActivity().finish();
        getActivity().sendBroadcast(new Intent(Constants.BROADCAST_KILL));
    }

    @Override
    public void doButtonWatchVideo() {
        WMAnalyticsManager.sendEvent("WatchVideoForLifelines", "Watch Video");
        if (WMAdManager.checkRewardVideoForZone(WMSuperAd.WMAdsLocation.VideoDefault)) {
            WMAdManager.showRewardVideoWithDelegate(this, WMSuperAd.WMAdsLocation.VideoDefault);
        }
    }

    @Override
    public void doButtonBuyExtraLives() {
        WMAnalyticsManager.sendEvent("WatchVideoForLifelines", "Buy");

        buyExtraLifelinesDialogFragment = new BuyExtraLifelinesFragment();
        buyExtraLifelinesDialogFragment.setCallback(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            doCloseExtraLivesFragment();
                        }
                    });
                }
            }
        });

        getActivity().getFragmentManager().beginTransaction().add(R.id.fl_gameContainer, buyExtraLifelinesDialogFragment, "buy_extra_lifelines_fragment").commit();
    }

    /**
     * Removes the purchase fragment, looking it up by its tag when the field is null, and then
     * clears the field.
     */
    private void doCloseExtraLivesFragment() {
        if (buyExtraLifelinesDialogFragment == null) {
            try {
                buyExtraLifelinesDialogFragment = (BuyExtraLifelinesFragment) getActivity().getFragmentManager().findFragmentByTag("buy_extra_lifelines_fragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (buyExtraLifelinesDialogFragment != null) {
            try {
                getActivity().getFragmentManager().beginTransaction().remove(buyExtraLifelinesDialogFragment).commit();
                buyExtraLifelinesDialogFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void rewardVideoGiveReward(boolean isRewarded) {
        if (isRewarded) {
            LifelineManager.addExtraLifelines(LifelineManager.NUMBER_LIFELINES_TO_ADD_VIDEO);
        }
    }

    @Override
    public void onWillDisplayRewardVideo() {
        App.Musica.stop();
    }

    @Override
    public void videoDidHide() {
        App.Musica.start();
    }

    // *******************************
    // *******************************
    // **** Auxiliares ***************
    // *******************************
    // *******************************

    class CountDownTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (!respostaDada) {
                    isPlaying = true;
                    int progress = pb.getProgress() - 1;
                    pb.setProgress(progress);

                    // Using "at or below zero" lets the last step end the question: with a max of
                    // 3, the ticks give 2, 1 and 0, and the third ends it.
                    if (progress <= 0) {
                        respostaDada = true;
                        interacaoAtiva = false;

                        shouldPlayMusicaContraRelogio = false;
                        shouldPlayMusicaNormal = false;

                        timer.cancel();
                        timer.purge();

                        // This task runs on the Timer thread, so the reveal is posted to the UI
                        // thread. A blank Button stands in for a chosen answer, and isSair is
                        // false, so a time-out is handled like a wrong answer, not a quit. A popup
                        // still open (the final-answer confirmation) closes, so it cannot give a
                        // second result.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    PopUp.hide();
                                    mostraRespostaCorreta(new Button(getActivity()));
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits on a pool thread until answer button 4 has a height, then evens the heights in
     * onPostExecute, which runs on the UI thread. The loop re-reads the height until it is
     * non-zero, and an exception ends the wait with the adjustment still running.
     */
    class WaitForItTask extends AsyncTask<String, Integer, Float> {

        @Override
        protected Float doInBackground(String... params) {
            try {
                while (findViewById(R.id.btn_resposta_4).getHeight() == 0) { }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The Float result is always null; onPostExecute needs only the signal that the wait
            // is over.
            return null;
        }

        @Override
        public void onPostExecute(Float result) {
            adjustSizeForAnswer();
        }
    }
}
