/*
 * Full-screen modal announcing a reached milestone, with a title, description and amount chosen by
 * level: levels 1 and 2 have texts, and any other level shows empty strings. On start it plays a
 * sound and an entry animation. Closing runs the exit animation, and only when that ends is the
 * delegate told and the dialog really dismissed. Back presses and outside taps are disabled, so
 * the two buttons are the only way out.
 */
package com.aldazo.quemquersermilionario.lib.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.utils.OptAnimationLoader;
import com.aldazo.quemquersermilionario.lib.utils.Utils;

public class LevelReachedDialog extends Dialog implements View.OnClickListener {

	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;

    /**
     * Fixed at construction and read in onCreate to fill the three text views.
     */
    private int _currentLevel;

	View _rootView;

	final LevelReachedDialogDelegate _delegate;

    public LevelReachedDialog(LevelReachedDialogDelegate delegate, int level) {
		super(delegate.getActivity(), R.style.modalDialogStyle);

		_delegate = delegate;
        _currentLevel = level;

		// Window features must be requested before onCreate sets the content view.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		initAnimations(_delegate.getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_milestone_reached);
		_rootView = getWindow().getDecorView().findViewById(android.R.id.content);

		// *** Setup ***
		_rootView.findViewById(R.id.buttonClosePopup).setOnClickListener(this);
		_rootView.findViewById(R.id.continueButtonLinearLayout).setOnClickListener(this);

        ((TextView)_rootView.findViewById(R.id.titleTextView)).setText(getLevelTitleForLevel(_currentLevel));
        ((TextView)_rootView.findViewById(R.id.descriptionTextView)).setText(getLevelDescriptionForLevel(_currentLevel));
        ((TextView)_rootView.findViewById(R.id.milestoneValueTextView)).setText(getLevelStringForLevel(_currentLevel));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sound and animation need the content view from onCreate; without it, start is silent.
		if (null != _rootView) {
            App.Musica.playSoundEffect(R.raw.som_patamar);
			_rootView.startAnimation(mModalInAnim);
		}
	}

	@Override
	public void cancel() {
		// Animates out rather than dismissing; the exit animation listener completes the close.
		if (null != _rootView) {
			_rootView.startAnimation(mModalOutAnim);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.buttonClosePopup:
			case R.id.continueButtonLinearLayout:
				doButtonClose();
				break;
		}
	}

	private void initAnimations(Context context) {
		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_in);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_out);

		// ** Model out animation listenr (dismiss the dialog when it ends) **
		mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (null != _rootView) {
					// Deferred with post so the delegate call and dismissal happen after the
					// animation callback returns.
					_rootView.post(new Runnable() {
						@Override
						public void run() {
							if (_delegate != null) {
								_delegate.onPopUpClose();
							}

							// Base cancel, since calling the override would just restart the exit
							// animation.
							LevelReachedDialog.super.cancel();
						}
					});
				}
			}
		});
	}

	private void doButtonClose() {
		cancel();
	}

	private static String getLevelTitleForLevel (int level) {
		if (level == 1)
			return App.getMyString(R.string.wellDone);
		if (level == 2)
			return App.getMyString(R.string.excellent);

		return "";
	}

	private static String getLevelDescriptionForLevel (int level) {
		if (level == 1)
			return App.getMyString(R.string.youJustReachedFirstMilestone);
		if (level == 2)
			return App.getMyString(R.string.youJustReachedSecondMilestone);

		return "";
	}

	/**
	 * Level 1 shows the patamar_5 amount and level 2 the patamar_10 amount, each formatted for
	 * display.
	 */
	private static String getLevelStringForLevel (int level) {
		if (level == 1)
			return Utils.getFormatedMoneyForDisplay(App.getMyString(R.string.patamar_5));
		if (level == 2)
			return Utils.getFormatedMoneyForDisplay(App.getMyString(R.string.patamar_10));

		return "";
	}

	public interface LevelReachedDialogDelegate {
		Activity getActivity();
		void onPopUpClose();
	}
}
