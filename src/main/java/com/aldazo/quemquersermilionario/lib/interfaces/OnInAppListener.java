/*
 * Callback contract for a purchase: it provides the activity and context and receives a success
 * flag and a lifeline count.
 */
package com.aldazo.quemquersermilionario.lib.interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * Receives the end of an in-app purchase started through InApp, with the number of lifelines
 * bought.
 */
public interface OnInAppListener {
	Activity getActivity();

	Context getContext();

	void onInAppComplete(boolean sucesso, int numAjudas);
}
