/*
 * Callback contract for a question update in two steps, with access to the activity and context
 * the update runs against.
 */
package com.aldazo.quemquersermilionario.lib.interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * Receives the steps of a question update (Update): whether one exists, then how the download
 * ended.
 */
public interface IUpdateTaskDelegate {
	Activity getActivity();

	Context getContext();

	void onUpdateExists(boolean existe, boolean mostraResultado);

	void onUpdateFinished(boolean sucesso);
}
