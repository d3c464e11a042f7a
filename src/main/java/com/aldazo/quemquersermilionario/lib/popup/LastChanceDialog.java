/*
 * Full-screen modal offering to continue after watching a rewarded video, with entry and exit
 * animations. Closing, declining and the video hiding all go through cancel, which plays the exit
 * animation. Only when that animation ends does the delegate learn whether the reward was granted,
 * and then the dialog is really dismissed. Watching first checks connectivity and then video
 * availability, showing a message popup if either fails. The music is stopped when the video
 * appears and started again in the reward callback.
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

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.utils.OptAnimationLoader;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.synotor.wmads.WMAdManager;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmanalytics.WMAnalyticsManager;

public class LastChanceDialog extends Dialog implements View.OnClickListener, IWMRewardVideoDelegate {
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    View _rootView;

    /**
     * Kept only to label the analytics event sent on close.
     */
    boolean _noInternet = false;
    boolean _noVideo = false;
    /**
     * Set by rewardVideoGiveReward and reported to the delegate when the exit animation ends;
     * pressing close or not now resets it to false.
     */
    boolean _didWatchVideo = false;
    final LastChanceDialogDelegate _delegate;

    public LastChanceDialog(LastChanceDialogDelegate delegate) {
        // The delegate must return a non-null activity here, because the dialog and its animations
        // are built from it.
        super(delegate.getActivity(), R.style.modalDialogStyle);

        _delegate = delegate;

        // Window features have to be requested before content is set, so this runs in the
        // constructor ahead of onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Back presses and outside taps cannot dismiss it; every exit goes through the buttons or
        // the video callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initAnimations(_delegate.getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_watch_video_to_continue);
        // Kept so onStart and cancel can animate the content; it stays null until onCreate runs.
        _rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        // *** Setup ***
        _rootView.findViewById(R.id.buttonClosePopup).setOnClickListener(this);
        _rootView.findViewById(R.id.videoButtonLinearLayout).setOnClickListener(this);
        _rootView.findViewById(R.id.notNowButtonLinearLayout).setOnClickListener(this);

        // ** Carrega o video **
        WMAdManager.checkRewardVideoForZone(WMSuperAd.WMAdsLocation.VideoDefault);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without the content view there is neither an analytics event nor an animation.
        if (null != _rootView) {
            WMAnalyticsManager.sendEvent("View video to continue", "Appear");
            _rootView.startAnimation(mModalInAnim);
        }
    }

    @Override
    public void cancel() {
        // Animates out instead of dismissing; the real dismissal happens in the exit animation
        // listener, and before onCreate nothing happens at all.
        if (null != _rootView) {
            _rootView.startAnimation(mModalOutAnim);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.buttonClosePopup:
            case R.id.notNowButtonLinearLayout:
                doButtonClose();
                break;

            case R.id.videoButtonLinearLayout:
                doButtonWatchAVideo();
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
                    // Posting defers the delegate call and the base cancel until after the
                    // animation callback returns.
                    _rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_delegate != null) {
                                _delegate.onLastChangeClosed(_didWatchVideo);
                            }

                            // Calls the base Dialog cancel, because the overridden cancel would
                            // only start the exit animation again.
                            LastChanceDialog.super.cancel();
                        }
                    });
                }
            }
        });
    }

    private void doButtonClose() {
        // The label reflects the last failed watch attempt: no internet wins over no video,
        // otherwise a plain close.
        WMAnalyticsManager.sendEvent("View video to continue", (_noInternet) ? "Close - no internet" : (_noVideo) ? "Close - no video" : "Close");
        _didWatchVideo = false;
        cancel();
    }

    // Tenta abrir um video
    private void doButtonWatchAVideo() {

        // Verifica se há internet
        _noInternet = !TestConnection.test();

        // Não há internet
        if (_noInternet)
        {
            // Pop up msg to user
            PopUpDialog.show(_delegate.getActivity(), 0, 1);
            PopUpDialog.setMensagem(App.getMyString(R.string.necessario_conexao));
            PopUpDialog.setTextoEListenerBotao("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopUpDialog.hide();
                }
            }, 1);
        } else {
            // Há um vídeo para reproduzir?
            _noVideo = !WMAdManager.checkRewardVideoForZone(WMSuperAd.WMAdsLocation.VideoDefault);

            // Availability is checked again at tap time instead of relying on the check made in
            // onCreate.
            if (_noVideo)
            {
                // Pop up msg to user
                PopUpDialog.show(_delegate.getActivity(), 0, 1);
                PopUpDialog.setMensagem(App.getMyString(R.string.video_nao_disponivel));
                PopUpDialog.setTextoEListenerBotao("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopUpDialog.hide();
                    }
                }, 1);
            } else {

                WMAnalyticsManager.sendEvent("View video to continue", "Watch video");

                // Abre o vídeo
                WMAdManager.showRewardVideoWithDelegate(this, WMSuperAd.WMAdsLocation.VideoDefault);
            }
        }
    }

    // ** IWMRewardVideoDelegate **
    @Override
    public Activity getActivity() {
        return (_delegate != null) ? _delegate.getActivity() : null;
    }

    @Override
    public void rewardVideoGiveReward(boolean success) {

        // The dialog stays open here; it closes when videoDidHide calls cancel.
        _didWatchVideo = success;

        // Play environment sounds
        App.Musica.start();
    }

    /**
     * Silences the music before the video plays; rewardVideoGiveReward starts it again.
     */
    @Override
    public void onWillDisplayRewardVideo() {
        // Parar ambiente
        App.Musica.stop();
    }

    @Override
    public void videoDidHide() {
        cancel();
    }

    public interface LastChanceDialogDelegate {
        Activity getActivity();
        void onLastChangeClosed(boolean didWatchVideo);
    }
}
