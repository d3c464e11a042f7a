/*
 * Shows the end of a lost or quit game and sends the player onward. onActivityCreated fills in the
 * result and the countdown row, then wires three buttons. The new-game button, the leave button
 * and Back all just set novoJogo and start the achievement check. onAchivementFinalPopUpClose
 * reads novoJogo afterwards to choose where to go. A subclass reuses this flow by changing the
 * protected fields and overriding the mostraResultado and tempoTotal hooks.
 */
package com.aldazo.quemquersermilionario.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.utils.Conquistas;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.ResourceManager;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.synotor.wmanalytics.WMAnalyticsManager;

/**
 * End of a game that was lost or quit. It shows the money kept (already stored by
 * PerguntaFragment) and, in countdown mode, the time played; it offers a new game, sharing and the
 * way back to the main screen. Leaving checks the achievements first.
 */
public class GameOverFragment extends SuperFragment implements Conquistas.IAchivementCheckDelegate {

    /**
     * What happens once the achievement popups are closed: the game-mode popup, or back to the
     * main screen.
     */
    boolean novoJogo = false;

    /** The layout, share button, share phrase and analytics label; the winner's screen has its own. */
    protected int layout = R.layout.activity_game_over;
    /**
     * These fields are read in onCreateView, onActivityCreated and PartilharBtn_click. A subclass
     * must therefore set them in its constructor, before the view exists.
     */
    protected int btnPartilhar = R.id.btn_partilhar;
    protected int frasePartilhar = R.string.frase_partilhar_gameover;
    protected String nomeEcra = "Game Over";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ResourceManager.getIdentifier maps the layout id before inflating. attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        return LayoutInflater.from(getActivity()).inflate(ResourceManager.getIdentifier(layout), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mostraResultado();

        // App.isContraRelogio decides both whether the row is shown and whether tempoTotal is
        // called at all. In normal mode an override of tempoTotal never runs.
        if (App.isContraRelogio) {
            findViewById(R.id.rl_tempoTotal).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_tempoTotal)).setText(tempoTotal());
        } else {
            findViewById(R.id.rl_tempoTotal).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_novoJogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NovoJogoBtn_click(v);
            }
        });

        findViewById(btnPartilhar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartilharBtn_click(v);
            }
        });

        findViewById(R.id.btn_sair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SairBtn_click(v);
            }
        });
    }

    protected void mostraResultado() {
        ((TextView) findViewById(R.id.txt_valorGanho)).setText(Utils.getFormatedMoneyForDisplay(GameManager.DinheiroAtual));
    }

    /** The time shown in countdown mode: a lost run is not a finished one, so it is not recorded. */
    protected String tempoTotal() {
        return Utils.getTempoAtual();
    }

    /**
     * The flag must be set before verificaConquistas, because the callback that reads it may come
     * back at once when there is no new achievement.
     */
    public void NovoJogoBtn_click(View v) {
        novoJogo = true;
        verificaConquistas();
    }

    public void SairBtn_click(View v) {
        novoJogo = false;
        verificaConquistas();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the leave button, so it reaches the main screen only after the
        // achievement check.
        SairBtn_click(null);
    }

    public void PartilharBtn_click(View v) {
        // nomeEcra is the analytics action, which tells the two end screens apart in the stats.
        WMAnalyticsManager.sendEvent("Partilhar", nomeEcra);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The share text is the subclass's phrase, with the formatted money as its format
        // argument, followed by a space and the store link string.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(frasePartilhar,
                Utils.getFormatedMoneyForDisplay(GameManager.DinheiroAtual)) + " " + getString(R.string.link_google_play));
        // The chooser lets the player pick any app that accepts plain text.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.partilhar)));
    }

    /**
     * Checks the total winnings; onAchivementFinalPopUpClose follows once every new achievement
     * popup is closed (at once when there is none).
     */
    private void verificaConquistas() {
        // getMoney(false) gives text that is parsed to a float here. Passing this fragment as the
        // delegate is what brings control back to onAchivementFinalPopUpClose.
        Conquistas.verificaConquista(Float.parseFloat(GameManager.getMoney(false)), getActivity(), this);
    }

    @Override
    public void onAchivementFinalPopUpClose() {
        // The host is cast to SuperActivity, so the activity hosting this screen must extend it.
        if (novoJogo) {
            ((SuperActivity) getActivity()).NovoJogoBtn_click(false);
        } else {
            // As in PerguntaFragment: the game screen finishes and every screen but the main one
            // closes.
            getActivity().finish();
            // The broadcast goes out through the same activity right after finish(); a finishing
            // activity can still send it.
            getActivity().sendBroadcast(new Intent(Constants.BROADCAST_KILL));
        }
    }
}
