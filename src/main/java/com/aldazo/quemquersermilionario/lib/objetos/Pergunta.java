/*
 * Holds one quiz question with its difficulty, correct answer and three wrong answers, and keeps a
 * shuffled answer list that getRespostas builds on its first call. getRespostas must run before
 * getIndexRespostaCerta or ocultaResposta, because both read that list and would throw a
 * NullPointerException while it is still null. Hiding a wrong answer clears its visibility flag
 * and removes it from the shared list, so later positions shift after each hide.
 */
package com.aldazo.quemquersermilionario.lib.objetos;

import java.util.ArrayList;
import java.util.Random;

public class Pergunta {

    public int ID;
    public int Dificuldade;
    public String Pergunta;
    public String RespostaCerta;
    public String RespostaErrada1;
    public String RespostaErrada2;
    public String RespostaErrada3;

    /**
     * Set by getRespostas while shuffling and recomputed by getIndexRespostaCerta after hides move
     * positions.
     */
    private int respostaCertaIndex = -1;
    private ArrayList<String> respostas = null;

    public boolean isRespostaErrada1Visivel = true;
    public boolean isRespostaErrada2Visivel = true;
    public boolean isRespostaErrada3Visivel = true;

    public boolean saiu = false;

    public Pergunta(){
        ID = -1;
        Dificuldade = 0;
        Pergunta = "";
    }

    public ArrayList<String> getRespostas() {
        if (null == respostas) {
            respostas = new ArrayList<>();
            ArrayList<String> pos = new ArrayList<>();

            pos.add(RespostaCerta);
            pos.add(RespostaErrada1);
            pos.add(RespostaErrada2);
            pos.add(RespostaErrada3);

            int index = 0;
            Random randGen = new Random();
            randGen.setSeed(System.currentTimeMillis());

            // Draws a random remaining answer each pass and moves it from pos to respostas, so
            // four passes empty pos; the pass that draws RespostaCerta records its position.
            while (pos.size() > 0) {
                int rand = randGen.nextInt(pos.size());
                if (pos.get(rand).equals(RespostaCerta)) {
                    respostaCertaIndex = index;
                }

                respostas.add(pos.get(rand));
                pos.remove(rand);
                index++;
            }
        }
        return respostas;
    }

    public int getIndexRespostaCerta(){
        // Rescans instead of trusting the cached index, since removals shift positions: with the
        // correct answer at 3, hiding the answer at 1 moves it to 2.
        for (int i = 0; i < respostas.size(); i++) {
            if(respostas.get(i).equals(RespostaCerta)) {
                respostaCertaIndex = i;
                break;
            }
        }
        return respostaCertaIndex;
    }

    public boolean isRespostaCorreta(String resposta) {
        return resposta.equals(RespostaCerta);
    }

    public void ocultaResposta(String resposta) {
        for (int i = 0; i < respostas.size(); i++) {
            if(respostas.get(i).equals(resposta)) {
                ocultaResposta(i);
                break;
            }
        }
    }

    /**
     * Only wrong answers are hidden; an index out of range, or one that holds RespostaCerta,
     * leaves the list and flags unchanged.
     */
    private void ocultaResposta(int index) {
        if(respostas.size() > index) {
            if(respostas.get(index).equals(RespostaErrada1) == true) {
                isRespostaErrada1Visivel = false;
                respostas.remove(index);
            }else if(respostas.get(index).equals(RespostaErrada2) == true) {
                isRespostaErrada2Visivel = false;
                respostas.remove(index);
            }else if(respostas.get(index).equals(RespostaErrada3) == true) {
                isRespostaErrada3Visivel = false;
                respostas.remove(index);
            }
        }
    }
}
