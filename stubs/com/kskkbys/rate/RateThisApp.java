// Stand-in for the RateThisApp library: counts launches in SharedPreferences and asks for a rating (rate / later /
// never) until the user rates or declines; rate opens the app's store page.
package com.kskkbys.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

	private static final String PREF_NAME = "RateThisApp";
	private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
	private static final String KEY_OPT_OUT = "rta_opt_out";

	private static String packageName;

	public static void onStart(Context context, String appPackageName) {
		packageName = appPackageName;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
	}

	/**
	 * Shows the dialog unless the user rated or declined, or no launch was counted since "later".
	 */
	public static boolean showRateDialogIfNeeded(final Context context) {
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Here any counted launch is enough, while the library by default also waits for some days
		// since install and for a set number of launches.
		if (pref.getBoolean(KEY_OPT_OUT, false) || pref.getInt(KEY_LAUNCH_TIMES, 0) == 0) {
			return false;
		}
		new AlertDialog.Builder(context)
				.setTitle("Oceń aplikację")
				.setMessage("Jeśli podoba Ci się ta gra, poświęć chwilę, aby ją ocenić. Dziękujemy!")
				.setPositiveButton("Oceń teraz", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					}
				})
				.setNeutralButton("Później", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putInt(KEY_LAUNCH_TIMES, 0).apply();
					}
				})
				.setNegativeButton("Nie, dziękuję", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
					}
				})
				.show();
		return true;
	}
}
