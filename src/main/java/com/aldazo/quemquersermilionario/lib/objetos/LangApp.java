/*
 * Mutable pair of a URL and a name, both null until assigned.
 */
package com.aldazo.quemquersermilionario.lib.objetos;

public class LangApp {
    public String URL;
    public String Name;
}
