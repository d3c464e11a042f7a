/*
 * Unlocks money-based achievements and shows their popups one at a time. verificaConquista checks
 * IDs 1 to 9 against their thresholds, appends newly reached IDs to the comma-separated list
 * stored under "Conquistas" and queues them in _newAchivements. showAchivements shows the queue
 * head. Closing that popup reaches onAchivementClose on the shared _instance, which removes it and
 * calls showAchivements again until the queue is empty; then the delegate is told once. All this
 * state is static, so a new check before the queue drains replaces _delegate and _newAchivements.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.app.Activity;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.popup.AchivementUnlockFragment;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Conquistas implements AchivementUnlockFragment.IAchivementDelegate{

	private static Conquistas _instance = new Conquistas();
	private static AchivementUnlockFragment _achivementUnlockFragment;

	private static IAchivementCheckDelegate _delegate;
	private static ArrayList<ValueHolder> _newAchivements;

	/**
	 * IDs outside 1 to 9 fall back to the novato name.
	 */
	public static String getAchivementName(int ID){
		String name = App.getMyString(R.string.novato);
		switch(ID){
		case 1:
			name = App.getMyString(R.string.novato);
			break;
		case 2:
			name = App.getMyString(R.string.leigo);
			break;
		case 3:
			name = App.getMyString(R.string.aprendiz);
			break;
		case 4:
			name = App.getMyString(R.string.amador);
			break;
		case 5:
			name = App.getMyString(R.string.bom);
			break;
		case 6:
			name = App.getMyString(R.string.perito);
			break;
		case 7:
			name = App.getMyString(R.string.mestre);
			break;
		case 8:
			name = App.getMyString(R.string.genio);
			break;
		case 9:
			name = App.getMyString(R.string.sabio);
			break;
		}
		return name;
	}

	/**
	 * Reads the threshold from a string resource and strips spaces before parsing, so "32 000"
	 * becomes 32000. Unknown IDs use valor_conquista1, and any other non-digit character makes
	 * parseInt throw.
	 */
	public static int getAchivementValue(int ID){

		String value = App.getMyString(R.string.valor_conquista1);
		switch(ID){
		case 1:
			value = App.getMyString(R.string.valor_conquista1);
			break;
		case 2:
			value = App.getMyString(R.string.valor_conquista2);
			break;
		case 3:
			value = App.getMyString(R.string.valor_conquista3);
			break;
		case 4:
			value = App.getMyString(R.string.valor_conquista4);
			break;
		case 5:
			value = App.getMyString(R.string.valor_conquista5);
			break;
		case 6:
			value = App.getMyString(R.string.valor_conquista6);
			break;
		case 7:
			value = App.getMyString(R.string.valor_conquista7);
			break;
		case 8:
			value = App.getMyString(R.string.valor_conquista8);
			break;
		case 9:
			value = App.getMyString(R.string.valor_conquista9);
			break;
		}
		return Integer.parseInt(value.replace(" ", ""));
	}

	public static boolean verificaConquista(float dinheiro, Activity activity, IAchivementCheckDelegate delegate) {
		_delegate = delegate;
		String conquistas = App.DB().getValue("Conquistas");
		ArrayList<String> idsConquistas = new ArrayList<String>();

		// An empty value or the text "<null>" means nothing is unlocked yet.
		if (!conquistas.equals("") && !conquistas.equals("<null>")) {
			idsConquistas = new ArrayList<String>(Arrays.asList(conquistas.split(",")));
		}

		ArrayList<ValueHolder> conquistasDesbloqueadas = new ArrayList<ValueHolder>();

		// The cast drops any fraction before the comparison with the integer thresholds.
		int mDinheiro = (int)dinheiro;

		// One entry per ID from 1 to 9 whose threshold is reached and that is not stored yet. New
		// IDs are appended in ascending order.
		for(int i = 1; i < 10; i++){
			ValueHolder novaConquista = checkAndAdd(idsConquistas, mDinheiro, i);
			if (novaConquista != null) {
				conquistasDesbloqueadas.add(novaConquista);
			}
		}

		boolean hasNew = false;

		if (conquistasDesbloqueadas.size() > 0) {
			_newAchivements = new ArrayList<ValueHolder>();

			for (ValueHolder vh : conquistasDesbloqueadas) {
				if (vh != null) {
					_newAchivements.add(vh);
					// Extends the stored text, e.g. "1,2" with new IDs 3 and 4 becomes "1,2,3,4".
					conquistas += (Utils.isEmptyDB(conquistas) ? "" : ",") + vh.ID;
				}
			}

			// Saved before any popup shows, so a later check already sees these IDs as unlocked.
			App.DB().insertValue(conquistas, "Conquistas");

			showAchivements(activity);

			hasNew = true;
		} else {
			// Nothing new: the delegate is told at once.
			_newAchivements = null;
			showAchivements(activity);
		}

		return hasNew;
	}

	private static ValueHolder checkAndAdd(ArrayList<String> currentAchivements, int currentValue, int ID){

		ValueHolder holder = null;

		// Stored IDs are compared as strings with ID + "", so they must match exactly, without
		// spaces.
		if(currentValue >= Conquistas.getAchivementValue(ID) && !currentAchivements.contains(ID + "")){
			holder = new ValueHolder();
			holder.ID = ID;
			holder.Name = getAchivementName(ID);
			holder.Image = App.getMyDrawable("medalha_conquista_" + ID);
			holder.RawValue = App.getMyString(App.getMyResources().getIdentifier("valor_conquista" + ID, "string", App.getContext().getPackageName()));
			// Formats the threshold text with money_format and swaps its spaces for
			// money_separator. RawValue keeps the plain text for the analytics event.
			holder.Value = App.getMyString(R.string.money_format, App.getMyString(App.getMyResources().getIdentifier("valor_conquista" + ID, "string", App.getContext().getPackageName()))).replace(" ", App.getMyString(R.string.money_separator));
		}

		return holder;
	}

	/**
	 * Each call shows at most one popup and removes it from the queue. With no queue left it calls
	 * the delegate and clears it, so the delegate fires only once.
	 */
	private static void showAchivements(Activity activity) {

		if (_newAchivements != null && _newAchivements.size() > 0) {
			Iterator<ValueHolder> it = _newAchivements.iterator();
			ValueHolder vh = it.next();
			it.remove();

			_achivementUnlockFragment = new AchivementUnlockFragment();
			_achivementUnlockFragment.imageID = vh.Image;
			_achivementUnlockFragment.stringValue = vh.Value;
			_achivementUnlockFragment.delegate = _instance;

			App.Musica.playSoundEffect(R.raw.sound_achivement_unlock);

			activity.getFragmentManager()
					.beginTransaction()
					.add(R.id.fl_gameContainer, _achivementUnlockFragment, "achivement_unlock_fragment")
					.commit();

			WMAnalyticsManager.sendEvent("Conquista", vh.RawValue, "-");
		} else {
			if (_delegate != null) {
				_delegate.onAchivementFinalPopUpClose();
				_delegate = null;
			}
		}

	}

	static class ValueHolder {
		public int ID;
		public String Name;
		public int Image;
		public String Value;
		public String RawValue;
	}

	/**
	 * Takes the activity from the closing fragment before removing it, then shows the next popup.
	 * If the removal throws, the trace is printed and showAchivements is not reached, so neither
	 * the next popup nor the delegate call happens.
	 */
	@Override
	public void onAchivementClose() {
		try {
			Activity activity = _achivementUnlockFragment.getActivity();
			activity.getFragmentManager().beginTransaction().remove(_achivementUnlockFragment).commit();
			_achivementUnlockFragment = null;

			showAchivements(activity);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called once after the last popup closes, or at once when nothing new was unlocked.
	 */
	public interface IAchivementCheckDelegate {
		public void onAchivementFinalPopUpClose();
	}
}
