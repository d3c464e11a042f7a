/*
 * Mutable record of an id, image, url and name, starting at id -1 and empty strings.
 */
package com.aldazo.quemquersermilionario.lib.objetos;

public class CrossApp {
    public int id;
    public String img;
    public String url;
    public String name;

    public CrossApp(){
        id = -1;
        img = "";
        url = "";
        name = "";
    }
}
