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

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.utils.OptAnimationLoader;
import com.synotor.wmanalytics.WMAnalyticsManager;

/**
 * Full-screen modal dialog offering three choices: close, watch a video, or buy extra lives, the
 * last two carried out by a delegate. The delegate also supplies the Activity the dialog is
 * created on and its animations are loaded with. Each button dismisses the dialog before acting,
 * and the close button also sends an analytics event. An entry animation plays on start; cancel()
 * only starts an exit animation, and the dialog is cancelled when that animation ends.
 */
public class WatchVideoDialog extends Dialog implements View.OnClickListener {
    final WatchVideoDialogDelegate _delegate;

    /**
     * Content frame found in onCreate; while it is null, the animation calls in onStart and
     * cancel() are skipped.
     */
    View _rootView;

    public WatchVideoDialog(WatchVideoDialogDelegate delegate) {
        super(delegate.getActivity(), R.style.modalDialogStyle);
        _delegate = delegate;
        // Requested before onCreate sets the content view, as window features must be.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Neither the back key nor a touch outside closes it, so the user leaves through the
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initAnimations(_delegate.getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_extra_lifeline_video);
        _rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        // All three clickable views route to onClick, which tells them apart by id.
        _rootView.findViewById(R.id.buttonClosePopup).setOnClickListener(this);
        _rootView.findViewById(R.id.llWatchAVideo).setOnClickListener(this);
        _rootView.findViewById(R.id.llBuy).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (_rootView != null) {
            _rootView.startAnimation(mModalInAnim);
        }
    }

    @Override
    public void cancel() {
        if (_rootView != null) {
            _rootView.startAnimation(mModalOutAnim);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClosePopup:
                // Only the close path records an event, and it is sent before the dialog closes.
                WMAnalyticsManager.sendEvent("WatchVideoForLifelines", "Close");
                doButtonClose();
                break;
            case R.id.llWatchAVideo:
                doButtonWatchAVideo();
                break;
            case R.id.llBuy:
                doButtonBuy();
                break;
            default:
                break;
        }
    }

    // Animation:
    private AnimationSet mModalInAnim;
    /**
     * Loaded in the constructor; the casts require both resources to be animation sets.
     */
    private AnimationSet mModalOutAnim;

    private void initAnimations(Context context) {
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (_rootView != null) {
                    _rootView.post(new Runnable() {
                        public void run() {
                            // Posted so Dialog.cancel() runs after the animation callback returns;
                            // the qualified super call bypasses this class's cancel() override.
                            WatchVideoDialog.super.cancel();
                        }
                    });
                }
            }
        });
    }

    private void doButtonClose() {
        // dismiss() does not go through cancel(), so no button plays the exit animation.
        dismiss();
    }

    private void doButtonWatchAVideo() {
        doButtonClose();
        // The dialog is dismissed before the delegate acts, so whatever the delegate starts
        // appears with this dialog already closed.
        _delegate.doButtonWatchVideo();
    }

    private void doButtonBuy() {
        doButtonClose();
        _delegate.doButtonBuyExtraLives();
    }



    // Classes & Interfaces:

    public interface WatchVideoDialogDelegate {
        Activity getActivity();

        void doButtonWatchVideo();

        void doButtonBuyExtraLives();
    }
}
