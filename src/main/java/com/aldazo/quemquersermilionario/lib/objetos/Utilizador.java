/*
 * Mutable user record of a name, photo, id, time, money and two ranking positions.
 */
package com.aldazo.quemquersermilionario.lib.objetos;

public class Utilizador {
    public String Name;
    public String Photo;

    public int ID;
    public String Time;
    public String Money;

    public int RankingPosition;
    public int RankingFriendsPosition;
}
