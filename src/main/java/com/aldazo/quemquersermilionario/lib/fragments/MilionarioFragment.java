/*
 * Reuses the whole game-over flow for a win, changing only its resources and overriding the two
 * hooks.
 */
package com.aldazo.quemquersermilionario.lib.fragments;

import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.MusicaFundo;
import com.aldazo.quemquersermilionario.lib.utils.Utils;

/**
 * The winner's screen after the fifteenth right answer (the million is already stored by
 * PerguntaFragment). It plays the winner's sound and, in countdown mode, records the finished
 * run's time and shows it; like game over, it offers a new game, sharing and the way back to the
 * main screen, and leaving checks the achievements first.
 */
public class MilionarioFragment extends GameOverFragment {

    /**
     * Setting the resources in the constructor puts them in place before the parent's onCreateView
     * and onActivityCreated read them.
     */
    public MilionarioFragment() {
        layout = R.layout.activity_milionario;
        btnPartilhar = R.id.btn_partilharMilionario;
        frasePartilhar = R.string.frase_partilhar_milionario;
        nomeEcra = "Milionario";
    }

    /**
     * Runs first in onActivityCreated, so DinheiroAtual is overwritten before the share text and
     * the achievement check read it. The parent's txt_valorGanho is not filled on this screen.
     */
    @Override
    protected void mostraResultado() {
        // The last level's amount, as the ladder would have given it.
        GameManager.DinheiroAtual = getString(R.string.patamar_15);

        App.Musica.tocaSom(MusicaFundo.SOM_VENCEDOR, true);

        ((TextView) findViewById(R.id.txt_congrats)).setText(getString(R.string.parabens) + "\n" + Utils.getFormatedMoneyForDisplay(GameManager.DinheiroAtual));
    }

    /** A finished countdown run: its time is recorded (best of all time, month and week). */
    @Override
    protected String tempoTotal() {
        // The parent calls this only when App.isContraRelogio is set, so normal-mode wins record
        // no time.
        return Utils.paraTimer();
    }
}
