/*
 * Keeps the current game's state in static fields shared by the whole app. getPerguntas loads 30
 * question ids from the database, moves five of them into each of three replacement pools and
 * leaves the rest as the questions to play, then isGameReady checks that every list has its
 * expected size. resetGame clears everything so the next getPerguntas builds a fresh set, and
 * getPerguntaAtual resolves the current index to a full question from the database.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.objetos.Pergunta;

import java.util.ArrayList;

/**
 * Responsibilities: Handles things related to current game
 */
public class GameManager {
    /**
     * Ordered question ids for the game; null until getPerguntas runs and after resetGame.
     */
    public static ArrayList<Integer> Perguntas = null;
    public static ArrayList<Integer> PerguntasTroca = null;
    public static ArrayList<Integer> PerguntasTrocaExtra = null;
    public static ArrayList<Integer> PerguntasTrocaVideo = null;

    /**
     * Index into Perguntas of the question being played; getPerguntaAtual and getDificuldadeAtual
     * both read it.
     */
    public static int PerguntaAtual;
    public static String DinheiroAtual;
    /**
     * These four lifeline fields are plain ints; resetGame sets all of them to 0.
     */
    public static int is5050Disponivel = 0;
    public static int isTrocaDisponivel = 0;
    public static int isPublicoDisponivel = 0;
    public static int isTelefoneDisponivel = 0;
    /**
     * Set back to true only by resetGame; nothing else in this class reads or writes it.
     */
    public static boolean canWatchVideoToContinue = true;

    /**
     * Builds a 30-question game: 15 played questions plus three pools of 5 replacement questions.
     * Any failure, including fewer than 30 ids after the retries, leaves an empty list.
     */
    public static ArrayList<Integer> getPerguntas(boolean isNew) {
        // Without isNew, a non-empty cached list is returned as is and the database is not
        // queried.
        if (isNew || Perguntas == null || Perguntas.size() == 0) {
            // Up to three extra fetches are made, four in total, before the game is given up as
            // too short.
            int tries = 0;
            try {
                Perguntas = App.DB().getPerguntas();
                //Fix in case of missing questions in the database.
                while (Perguntas.size() < 30 && tries < 3) {
                    Perguntas = App.DB().getPerguntas();
                    tries += 1;
                }
                // Returning an empty list here leaves the three replacement pools as they were,
                // and isGameReady stays false because Perguntas is empty.
                if (Perguntas.size() < 30) {
                    Perguntas = new ArrayList<>();
                    return Perguntas;
                }
                // The pools are filled before any removal so each get reads the original
                // positions: ids at 3, 8, 13, 18, 23 go to PerguntasTroca, 4, 9, … to
                // PerguntasTrocaExtra, and 5, 10, … to PerguntasTrocaVideo.
                PerguntasTroca = new ArrayList<>();
                PerguntasTrocaExtra = new ArrayList<>();
                PerguntasTrocaVideo = new ArrayList<>();

                //copia as perguntas de troca para arrays exclusivos
                PerguntasTrocaVideo.add(Perguntas.get(5));
                PerguntasTrocaVideo.add(Perguntas.get(10));
                PerguntasTrocaVideo.add(Perguntas.get(15));
                PerguntasTrocaVideo.add(Perguntas.get(20));
                PerguntasTrocaVideo.add(Perguntas.get(25));

                PerguntasTrocaExtra.add(Perguntas.get(4));
                PerguntasTrocaExtra.add(Perguntas.get(9));
                PerguntasTrocaExtra.add(Perguntas.get(14));
                PerguntasTrocaExtra.add(Perguntas.get(19));
                PerguntasTrocaExtra.add(Perguntas.get(24));

                PerguntasTroca.add(Perguntas.get(3));
                PerguntasTroca.add(Perguntas.get(8));
                PerguntasTroca.add(Perguntas.get(13));
                PerguntasTroca.add(Perguntas.get(18));
                PerguntasTroca.add(Perguntas.get(23));

                // Removing from the highest index down keeps the lower indices valid; removing 3
                // first would shift 4 to 3. The int literal selects remove(int index), not
                // remove(Object).
                Perguntas.remove(25);
                Perguntas.remove(24);
                Perguntas.remove(23);

                Perguntas.remove(20);
                Perguntas.remove(19);
                Perguntas.remove(18);

                Perguntas.remove(15);
                Perguntas.remove(14);
                Perguntas.remove(13);

                Perguntas.remove(10);
                Perguntas.remove(9);
                Perguntas.remove(8);

                // With exactly 30 ids, 15 remain: 0–2, 6–7, 11–12, 16–17, 21–22 and 26–29; extra
                // fetched ids stay at the end.
                Perguntas.remove(5);
                Perguntas.remove(4);
                Perguntas.remove(3);

            } catch (Exception e) {
                // Any exception, e.g. a short list from the database, leaves an empty list rather
                // than null.
                Perguntas = new ArrayList<>();
                e.printStackTrace();
            }
        }

        return Perguntas;
    }


    public static Pergunta getPerguntaAtual() {
        // Returns null when no game is loaded or the index is past the end; otherwise loads the
        // question by its id.
        return (Perguntas != null && Perguntas.size() > PerguntaAtual) ? App.DB().getPergunta(Perguntas.get(PerguntaAtual)) : null;
    }

    public static void resetGame() {
        PerguntaAtual = 0;
        DinheiroAtual = "0";
        is5050Disponivel = 0;
        isPublicoDisponivel = 0;
        isTelefoneDisponivel = 0;
        isTrocaDisponivel = 0;
        // Nulling the lists forces the next getPerguntas call to rebuild them even without isNew.
        Perguntas = null;
        PerguntasTroca = null;
        PerguntasTrocaExtra = null;
        PerguntasTrocaVideo = null;

        canWatchVideoToContinue = true;
    }

    public static boolean isGameReady() {
        // Each pool must hold exactly 5 ids and Perguntas must match Constants.NUMBER_QUESTIONS;
        // any null list makes it false.
        return (Perguntas != null &&
                PerguntasTroca != null &&
                PerguntasTrocaExtra != null &&
                PerguntasTrocaVideo != null &&
                Perguntas.size() == Constants.NUMBER_QUESTIONS &&
                PerguntasTroca.size() == 5 &&
                PerguntasTrocaExtra.size() == 5 &&
                PerguntasTrocaVideo.size() == 5);
    }

    public static int getDificuldadeAtual() {
        // Integer division rounds down, so each block of NUMBER_QUESTIONS_BY_DIFICULTY consecutive
        // questions shares one difficulty level, counting from 0.
        return PerguntaAtual / Constants.NUMBER_QUESTIONS_BY_DIFICULTY;
    }

    public static String getMoney(boolean ForDisplayInButton) {
        // The stored money string is converted first and then normalized one of two ways,
        // depending on whether it is shown in a button.
        String returnValue = App.DB().getValue("Dinheiro");
        returnValue = Utils.converteDinheiro(returnValue);
        returnValue = ForDisplayInButton ? Utils.normalizeMoneyForDisplay(returnValue) : Utils.normalizeMoneyString(returnValue);
        return returnValue;
    }
}
