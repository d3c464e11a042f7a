/*
 * Shows the money ladder after a right answer and owns the step that moves the game state forward.
 * The constructor captures the level from GameManager.PerguntaAtual. onResume writes that level's
 * money and the new question index, then schedules proximoEcra on a Handler after a fixed delay.
 * proximoEcra either opens the milestone popup, whose close calls back through onPopUpClose, or
 * asks PerguntaActivity for the next question. onPause drops the pending runnable, and avancou
 * stops the move from happening twice. The indicator animation runs on its own once layout is
 * done.
 */
package com.aldazo.quemquersermilionario.lib.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.aldazo.quemquersermilionario.lib.PerguntaActivity;
import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.popup.LevelReachedDialog;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.ResourceManager;

/**
 * The money ladder shown after a right answer in normal mode. It does what PerguntaFragment.mudaEcra
 * does inline in countdown mode: the amount of the level just won becomes the current money and
 * the question index moves on. The ladder marks the level, the milestone popup follows at levels 5
 * and 10, then the next question slides in.
 */
public class PatamarFragment extends SuperFragment implements LevelReachedDialog.LevelReachedDialogDelegate {

    /**
     * Index i holds the prize string for level i+1. onResume reads PATAMARES[patamar - 1], so
     * patamar must be between 1 and 15.
     */
    static final int[] PATAMARES = {R.string.patamar_1, R.string.patamar_2, R.string.patamar_3,
            R.string.patamar_4, R.string.patamar_5, R.string.patamar_6, R.string.patamar_7,
            R.string.patamar_8, R.string.patamar_9, R.string.patamar_10, R.string.patamar_11,
            R.string.patamar_12, R.string.patamar_13, R.string.patamar_14, R.string.patamar_15};

    /**
     * Row views in the same order as PATAMARES; yDaLinha indexes them with nivel - 1.
     */
    static final int[] TXT_PATAMARES = {R.id.txt_patamar_1, R.id.txt_patamar_2, R.id.txt_patamar_3,
            R.id.txt_patamar_4, R.id.txt_patamar_5, R.id.txt_patamar_6, R.id.txt_patamar_7,
            R.id.txt_patamar_8, R.id.txt_patamar_9, R.id.txt_patamar_10, R.id.txt_patamar_11,
            R.id.txt_patamar_12, R.id.txt_patamar_13, R.id.txt_patamar_14, R.id.txt_patamar_15};

    /**
     * Level just reached, counted from 1: the question answered right.
     */
    final int patamar;
    /**
     * Set once the screen has moved on (popup or next question), so a later resume does not
     * move on a second time.
     */
    boolean avancou = false;
    /**
     * Bound to the looper of the thread that creates the fragment; the runnable runs there.
     */
    final Handler handler = new Handler();
    final Runnable proximoEcra = new Runnable() {
        @Override
        public void run() {
            // Set before the branch, so a pause and resume while the popup is open does not
            // schedule the move again.
            avancou = true;
            // Level 1 at question 5, level 2 at question 10; the popup moves on when it closes.
            if (patamar == 5) {
                new LevelReachedDialog(PatamarFragment.this, 1).show();
            } else if (patamar == 10) {
                new LevelReachedDialog(PatamarFragment.this, 2).show();
            } else {
                proximaPergunta();
            }
        }
    };

    /**
     * For example, PerguntaAtual 4 at creation gives patamar 5. onResume then sets PerguntaAtual
     * to 5, and proximoEcra shows the level-1 popup.
     */
    public PatamarFragment() {
        // Captured at creation; onResume assigns from it, so a screen created twice for the
        // same answer (a transition replayed by PerguntaActivity.onResume) advances only once.
        this.patamar = GameManager.PerguntaAtual + 1;
    }

    @Override
    public String getNameTag() {
        // The tag includes the level, so the ladder for each answer has its own tag.
        return "PatamarFragment-" + patamar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(ResourceManager.getIdentifier(R.layout.activity_patamar), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The rows have their positions only after layout.
        final View root = getView();
        // The listener removes itself on its first call, so the animation starts only once for
        // this view.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                marcaPatamar();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both values come from the fixed patamar, not from PerguntaAtual. A second resume
        // therefore writes the same money and index again instead of moving further.
        GameManager.DinheiroAtual = getString(PATAMARES[patamar - 1]);
        GameManager.PerguntaAtual = patamar;

        if (!avancou) {
            // The ladder stays visible for DURATION_CHANGESCREEN_DELAY before the screen moves on.
            handler.postDelayed(proximoEcra, Constants.DURATION_CHANGESCREEN_DELAY);
        }
    }

    @Override
    public void onPause() {
        // Moving on waits until the screen is back.
        handler.removeCallbacks(proximoEcra);
        super.onPause();
    }

    /**
     * Slides the indicator from the previous level's row to the row of the level reached.
     */
    private void marcaPatamar() {
        try {
            View indicador = findViewById(R.id.view_indicador_patamar);
            float y = yDaLinha(indicador, patamar);
            // At level 1 there is no lower row, so the start equals the end and the indicator
            // simply sits on row 1.
            float yAnterior = patamar > 1 ? yDaLinha(indicador, patamar - 1) : y;

            // Placing the indicator at the start first keeps it from showing at its layout
            // position during the 300 ms start delay.
            indicador.setY(yAnterior);
            ObjectAnimator animacao = ObjectAnimator.ofFloat(indicador, "y", yAnterior, y);
            animacao.setDuration(Constants.DURATION_PATAMAR_ANIMATION);
            animacao.setStartDelay(300);
            animacao.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indicator's y, in its parent, that centres it on the row of the given level.
     */
    private float yDaLinha(View indicador, int nivel) {
        View linha = findViewById(TXT_PATAMARES[nivel - 1]);
        int[] posLinha = new int[2];
        int[] posPai = new int[2];
        linha.getLocationOnScreen(posLinha);
        ((View) indicador.getParent()).getLocationOnScreen(posPai);
        // Subtracting the parent's screen y from the row's gives the row's top inside the parent,
        // and adding half the height difference centres the indicator. For example: row at 500,
        // parent at 100, row 60 tall and indicator 40 tall gives 400 + 10 = 410.
        return posLinha[1] - posPai[1] + (linha.getHeight() - indicador.getHeight()) / 2f;
    }

    private void proximaPergunta() {
        try {
            ((PerguntaActivity) getActivity()).nextQuestion(false);
        } catch (Exception e) {
            // A host that is not a PerguntaActivity, or no host at all, ends here with only the
            // stack trace printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onPopUpClose() {
        // Picks up the flow that proximoEcra handed to the popup at levels 5 and 10.
        proximaPergunta();
    }
}
