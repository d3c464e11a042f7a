/*
 * Uploads any locally accumulated statistics in the background as a single POST field, then
 * deletes them locally whatever the server replies; the task returns nothing.
 */
package com.aldazo.quemquersermilionario.lib.task;

import android.os.AsyncTask;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;
import com.aldazo.quemquersermilionario.lib.utils.Constants;

public class EnviaStatsTask extends AsyncTask<String, Integer, String> {
	
	@Override
	protected String doInBackground(String... params) {
		
		if(!App.DB().getEstatisticas().equals("")) {
			
			AcessoExterno.enviaDados(AcessoExterno.LINK_ENVIA_STATS_ONLY, new String[] {
				Constants.POST_KEY_STATS
			}, new String[] {
				App.DB().getEstatisticas() 
			});
			
			App.DB().apagaEstatisticas();
		}
		
		return null;
		
	}

}
