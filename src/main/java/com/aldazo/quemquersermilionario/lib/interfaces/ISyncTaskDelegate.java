/*
 * Callback contract for server sync tasks: it exposes the activity and context and receives a
 * success flag with the parsed reply.
 */
package com.aldazo.quemquersermilionario.lib.interfaces;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Receives the server's reply to LoginTask and EnviaDinheiroTask.
 */
public interface ISyncTaskDelegate {
	Activity getActivity();

	Context getContext();

	void onTaskFinished(boolean success, JSONObject jObject);
}
