/*
 * Runs the quiz screen, in which one container (fl_gameContainer) swaps between question, level,
 * millionaire and game-over fragments held in currentFragment. A transition requested while the
 * inherited isRunning flag is false is stored as a code in _forceNextScreen and replayed in
 * onResume. Game over with an ad tries a full-screen ad, and falls back to an offline purchase
 * popup if none can be shown. Game over is then reached through the ad callbacks, a 3-second timer
 * or the popup callback, and didShowGameOver lets only the first of these act.
 */
package com.aldazo.quemquersermilionario.lib;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;

import com.aldazo.quemquersermilionario.lib.billing.InApp;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.fragments.GameOverFragment;
import com.aldazo.quemquersermilionario.lib.fragments.MilionarioFragment;
import com.aldazo.quemquersermilionario.lib.fragments.PatamarFragment;
import com.aldazo.quemquersermilionario.lib.fragments.PerguntaFragment;
import com.aldazo.quemquersermilionario.lib.fragments.SuperFragment;
import com.aldazo.quemquersermilionario.lib.popup.BuyExtraLifelinesFragment;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.LifelineManager;
import com.synotor.wmads.WMAdManager;
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the full-screen ad delegate, so adDidShow and adDidHide drive the music and the switch
 * to game over.
 */
public class PerguntaActivity extends SuperActivity implements IWMFullScreenAdDelegate {


    /**
     * Fragment now in fl_gameContainer; back presses and reportarSucesso are forwarded to it, and
     * the music queries inspect it.
     */
    SuperFragment currentFragment;

    public static Drawable correctDrawable, wrongDrawable, blinkDrawable;
    public static Drawable defaultDrawable, lifeLineHalf, lifeLineEmpty;

    static{
        // Runs once when the class is initialized, so App resources must already be reachable the
        // first time this class is used.
        correctDrawable = loadDrawable(0);
        wrongDrawable = loadDrawable(1);
        blinkDrawable = loadDrawable(2);
        defaultDrawable = loadDrawable(6);
        lifeLineHalf = loadDrawable(4);
        lifeLineEmpty = loadDrawable(5);
    }

    /**
     * Maps a small code to a background drawable; any code not in the switch, such as 3, returns
     * null.
     */
    static Drawable loadDrawable(int type) {

        Drawable retValue = null;

        switch (type) {

            case 0:
                retValue = App.getMyResources().getDrawable(App.getMyDrawable(Constants.BG_ANSWER_GREEN));
                break;
            case 1:
                retValue = App.getMyResources().getDrawable(App.getMyDrawable(Constants.BG_ANSWER_RED));
                break;
            case 2:
                retValue = App.getMyResources().getDrawable(App.getMyDrawable(Constants.BG_ANSWER_YELLOW));
                break;
            case 4:
                retValue = App.getMyResources().getDrawable(App.getMyDrawable(Constants.BG_LIFELINE_HALF));
                break;
            case 5:
                retValue = App.getMyResources().getDrawable(App.getMyDrawable(Constants.BG_LIFELINE_USED));
                break;
            case 6:
                retValue = App.getMyResources().getDrawable(App.getMyDrawable(Constants.BG_ANSWER_DEFAULT));
                break;
            default:
                break;
        }

        return retValue;

    }


    /**
     * Set when a game-over ad is requested; onPause reads it to tell an ad-caused pause apart from
     * the user leaving.
     */
    public boolean isShowingAds = false;
    /**
     * Once true, the 3-second fallback timer in showGameOver no longer triggers game over, because
     * the ad itself took over.
     */
    boolean onPauseCalledForAds = false;
    /**
     * Guard that makes realGameOver act only once, however many paths call it.
     */
    boolean didShowGameOver = false;
    /**
     * Popup close requested while not running; onResume performs it.
     */
    boolean _closeExtraLivesFragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_pergunta);
        // The first question is added rather than replaced, since the container starts empty.
        LifelineManager.setCanSeeVideo(true);
        WMAnalyticsManager.sendPageView("PerguntaActivity");
        currentFragment = new PerguntaFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fl_gameContainer, currentFragment, currentFragment.getNameTag());
        ft.commit();
    }


    @Override
    public void onBackPressed() {
        // The activity's own back handling is never called, so the fragment alone decides what
        // back does.
        if (currentFragment != null) {
            currentFragment.onBackPressed();
        }
    }

    @Override
    public void onPause() {

        // In time-trial mode, leaving during a playing question switches the music off the
        // countdown track and pauses it. It also flags the fragment for normal music and finishes
        // the activity, so a timed question cannot be paused and resumed later.
        if(App.isContraRelogio && currentFragment instanceof PerguntaFragment && !isShowingAds &&
                ((PerguntaFragment)currentFragment).isPlaying) {
            App.Musica.paraContraRelogio();
            App.Musica.start();
            App.Musica.realPause();
            ((PerguntaFragment)currentFragment).shouldPlayMusicaContraRelogio = false;
            ((PerguntaFragment)currentFragment).shouldPlayMusicaNormal = true;
            finish();
        }
        Log.e("QuestionActivity", "OnPause");
        // A pause that happens while an ad is up is recorded so the timer fallback does not also
        // fire.
        if (isShowingAds) {
            Log.e("QuestionActivity", "OnPause Inner");
            onPauseCalledForAds = true;
        }
        super.onPause();
    }

    Timer _timer;

    @Override
    public void onDestroy() {
        // Cancelled here so a pending fallback task cannot post realGameOver after the activity is
        // destroyed.
        if (_timer != null) {
            try {
                _timer.cancel();
                _timer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _timer = null;
        }
        super.onDestroy();
    }

    boolean didLoadAd = false;

    @Override
    protected void onResume() {
        super.onResume();

        // Ads are loaded at most once per flag reset. For example, showGameOver(true) while paused
        // sets code 2 and clears didLoadAd; the next onResume then loads ads before replaying
        // showGameOver(true).
        if (!didLoadAd) {
            didLoadAd = true;
            if(!InApp.isPremium()) {
                // Only reached for non-premium users, so this always assigns false.
                WMAdManager.isPremium = InApp.isPremium();
                WMAdManager.loadFullScreenAds(this, WMSuperAd.WMAdsLocation.FullScreenDefault);
            }
        }

        // A deferred popup close is handled before any pending screen.
        if (_closeExtraLivesFragment) {
            _closeExtraLivesFragment = false;
            doCloseExtraLivesFragment();
        }

        // Only one pending screen is kept, so a later request while paused overwrites an earlier
        // one. Codes 1 to 6 map to the show methods, and the reset to -1 makes each replay happen
        // once.
        if (_forceNextScreen > 0) {

            switch (_forceNextScreen) {
                case 1:
                    showExtraLifeLines();
                    break;
                case 2:
                    showGameOver(true);
                    break;
                case 3:
                    showGameOver(false);
                    break;
                case 4:
                    showMilionario();
                    break;
                case 5:
                    showPatamares();
                    break;
                case 6:
                    nextQuestion(App.isContraRelogio);
                    break;
                default:
                    break;
            }

            _forceNextScreen = -1;

        }

    }

    /**
     * The direction is inverted from the time-trial flag: with isTimeTrial false,
     * nextFragment(true) slides in from the left; with true, it slides in from the right.
     */
    public void nextQuestion(boolean isTimeTrial) {

        if (!isRunning) {
            _forceNextScreen = 6;
        } else {
            WMAnalyticsManager.sendPageView("PerguntaActivity");
            currentFragment = new PerguntaFragment();
            nextFragment(!isTimeTrial);
        }
    }

    public void showPatamares() {

        if (!isRunning) {
            _forceNextScreen = 5;
        } else {
            WMAnalyticsManager.sendPageView("PatamarActivity");
            currentFragment = new PatamarFragment();
            nextFragment();
        }
    }

    // Screen to show on the next onResume when a transition was requested while not running
    private int _forceNextScreen = -1;

    /**
     * When paused, code 3 (no ad) sets didLoadAd so the next resume loads nothing, while code 2
     * clears it so ads load before the replay.
     */
    public void showGameOver(boolean shouldShowAd) {

        if (!isRunning) {
            if (!shouldShowAd) {
                _forceNextScreen = 3;
                didLoadAd = true;
            } else {
                _forceNextScreen = 2;
                didLoadAd = false;
            }
        } else {

            // Marks ads as handled so that returning from the ad does not start another load in
            // onResume.
            didLoadAd = true;

            if (!shouldShowAd) {
                realGameOver();
            } else {
                isShowingAds = true;
                // If no full-screen ad can be shown, the offline popup replaces it.
                if(!WMAdManager.showFullScreenAdsWithDelegate(this, WMSuperAd.WMAdsLocation.FullScreenDefault)) {
                    showOfflineAd();
                } else {
                    // Fallback: if after 3000 ms neither a pause nor adDidShow has marked the ad
                    // as shown, game over is forced.
                    _timer = new Timer();
                    _timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread only reads the flag; fragment work is posted to the
                            // UI thread.
                            if (!onPauseCalledForAds) {
                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                realGameOver();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 3000L);
                }
            }
        }
    }


    /**
     * Called from several paths (timer, ad hide, popup close, premium shortcut, no-ad game over);
     * the didShowGameOver check lets only the first switch fragments.
     */
    private void realGameOver() {
        if (!didShowGameOver) {
            didShowGameOver = true;
            WMAnalyticsManager.sendPageView("GameOverActivity");

            // Stops the fallback so it cannot run once game over is already shown.
            if (_timer != null) {
                try {
                    _timer.cancel();
                    _timer.purge();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                _timer = null;
            }

            currentFragment = new GameOverFragment();
            nextFragment();
        }
    }

    public void showMilionario() {

        if (!isRunning) {
            _forceNextScreen = 4;
        } else {
            WMAnalyticsManager.sendPageView("MilionarioActivity");
            currentFragment = new MilionarioFragment();
            nextFragment();
        }
    }

    public void showExtraLifeLines() {

        if (!isRunning) {
            _forceNextScreen = 1;
        } else {
            // Opens a separate activity instead of a fragment, so currentFragment is left
            // unchanged.
            Intent i = new Intent(this, AjudasExtraActivity.class);
            startActivity(i);
        }
    }

    private void nextFragment() {
        nextFragment(false);
    }

    /**
     * Replaces the container with whatever currentFragment already holds, so callers must assign
     * it first; commit failures are printed and ignored.
     */
    private void nextFragment(boolean isHorizontal) {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHorizontal) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            ft.replace(R.id.fl_gameContainer, currentFragment, currentFragment.getNameTag());
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    public boolean shouldPlayMusicaContraRelogio() {
        // With no question fragment, countdown music is off.
        return currentFragment != null && currentFragment instanceof PerguntaFragment && ((PerguntaFragment) currentFragment).shouldPlayMusicaContraRelogio;
    }

    public boolean shouldPlayMusicaNormal() {
        // The opposite default: with no question fragment, normal music plays.
        return currentFragment == null || !(currentFragment instanceof PerguntaFragment) || ((PerguntaFragment) currentFragment).shouldPlayMusicaNormal;
    }

    public void reportarSucesso(boolean estadoAtual) {
        if (currentFragment != null) {
            currentFragment.reportarSucesso(estadoAtual);
        }
    }

    /**
     * Premium users skip the popup and go straight to game over.
     */
    private void showOfflineAd() {
        if(InApp.isPremium()) {
            realGameOver();
        } else {
            buyExtraLifelinesDialogFragment = new BuyExtraLifelinesFragment();
            // The callback may run on any thread, so it posts to the UI thread. If the activity is
            // paused, the close is deferred to onResume through _closeExtraLivesFragment.
            buyExtraLifelinesDialogFragment.setCallback(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isRunning) {
                                doCloseExtraLivesFragment();
                            } else {
                                _closeExtraLivesFragment = true;
                            }
                        }
                    });
                }
            });

            android.app.FragmentManager fm = getFragmentManager();

            // Added on top of the current fragment rather than replacing it, so removing it later
            // leaves the question screen underneath.
            fm.beginTransaction()
                    .add(R.id.fl_gameContainer, buyExtraLifelinesDialogFragment, "buy_extra_lifelines_fragment")
                    .commit();

        }
    }

    BuyExtraLifelinesFragment buyExtraLifelinesDialogFragment;

    /**
     * Removes the popup if one exists, then goes to game over in either case.
     */
    private void doCloseExtraLivesFragment() {
        if (buyExtraLifelinesDialogFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(buyExtraLifelinesDialogFragment).commit();
                buyExtraLifelinesDialogFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        realGameOver();
    }

    @Override
    public void finish() {
        super.finish();
    }


    // Multi-touch events are swallowed
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // A true result for two or more pointers consumes the event without dispatching it to any
        // view.
        return event.getPointerCount() > 1 || super.dispatchTouchEvent(event);
    }



    @Override
    public void adDidHide() {
        // Normal music resumes unless the current question wants the countdown track.
        if(shouldPlayMusicaNormal()) {
            App.Musica.start();
        }
        // The Handler uses the calling thread's looper; game over follows 200 ms after the ad
        // closes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                realGameOver();
            }
        }, 200);
    }

    @Override
    public void adDidShow() {
        // Marks the ad as shown so the 3-second fallback will not fire, and pauses the music
        // during the ad.
        onPauseCalledForAds = true;
        App.Musica.realPause();
    }

}
