/*
 * Fills one ranking row from a Utilizador. setListItem writes the position, name, value and photo
 * into child views found by id, and setItsMe sets the row background.
 */
package com.aldazo.quemquersermilionario.lib.listitem;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.objetos.Utilizador;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One row of the ranking (the root view of item_ranking): position, name, money or best time,
 * and photo.
 */
public class RankingListItem extends LinearLayout {

	public RankingListItem(Context context) {
		super(context);
	}

	public RankingListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Child views are looked up by id on every call, so the same row can be filled again with
	 * another user.
	 */
	public void setListItem(Utilizador user, boolean isTime) {
		((TextView) findViewById(R.id.txt_posicao)).setText(user.RankingPosition + "");
		((TextView) findViewById(R.id.txt_nome)).setText(user.Name);

		String valor;
		if (isTime) {
			// As Utils.getRecordTempo: no time (empty or -1) shows "-".
			long tempo = -1;
			try {
				// A null or non-numeric Time throws here, which leaves tempo at -1 and shows "-".
				tempo = Long.parseLong(user.Time);
			} catch (Exception e) {

			}
			valor = tempo < 0 ? "-" : Utils.constroiStringTempo(tempo);
		} else {
			// The money is normalised first, then put into the money_format string.
			valor = getContext().getString(R.string.money_format, Utils.normalizeMoneyForDisplay(user.Money));
		}
		((TextView) findViewById(R.id.txt_valor)).setText(valor);

		// The photo is a link; without one, or when it fails, the default user image shows.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(App.getMyDrawable(Constants.DEFAULT_IMAGE_USER))
				.showImageOnFail(App.getMyDrawable(Constants.DEFAULT_IMAGE_USER))
				.cacheInMemory(true).cacheOnDisk(true).build();
		// The photo is cached in memory and on disk, so a row filled again does not fetch the same
		// photo a second time.
		ImageLoader.getInstance().displayImage(user.Photo, (ImageView) findViewById(R.id.img_utilizador), options);
	}

	/**
	 * The player's own row gets a highlight colour.
	 */
	public void setItsMe(boolean itsMe) {
		// Call this for every fill, including with false, because the background set here
		// otherwise stays from the previous user.
		setBackgroundColor(itsMe ? getResources().getColor(R.color.bg_orange_alpha) : Color.TRANSPARENT);
	}
}
