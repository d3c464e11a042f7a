/*
 * Thin wrapper that loads an animation resource through AnimationUtils with the given context.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads an animation resource, such as the dialog_modal_in/out sets used by the popups.
 */
public class OptAnimationLoader {

	public static Animation loadAnimation(Context context, int id) {
		return AnimationUtils.loadAnimation(context, id);
	}
}
