/*
 * Holds a public INSERT_DEFAULT statement array, which is empty here.
 */
package com.aldazo.quemquersermilionario.lib.db;

public class DBExtend {

	public String[] INSERT_DEFAULT = {};

}
