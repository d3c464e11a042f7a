/*
 * Shows the logo, using the holiday image when Utils.isChristmas is true, and on create
 * initialises and syncs the cross-promotion manager once. Each resume fades the background and the
 * logo in and schedules the switch to EcraPrincipalActivity after 3000 ms. Because onPause removes
 * the pending switch, leaving early never launches the main screen from the background, and
 * returning restarts both the fade and the timer.
 */
package com.aldazo.quemquersermilionario.lib;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.synotor.crosspromotion.WMCPManager;

public class SplashActivity extends SuperActivity {

    /**
     * Created with the activity on the main thread, so the posted runnable runs on the UI thread.
     */
    Handler h = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        ((ImageView) findViewById(R.id.imageView1)).setImageResource(App.getMyDrawable( Utils.isChristmas() ? Constants.DEFAULT_IMAGE_LOGO_XMAS : Constants.DEFAULT_IMAGE_LOGO));

        WMCPManager.init(App.getContext(), getResources().getDimensionPixelSize(R.dimen.image_size_xlarge),
                getString(R.string.lingua), Constants.WM_CP_APP_ID,7, 20);
        WMCPManager.sync(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Alpha goes 0 to 0.5 to 1 over the configured duration; a repeat count of 0 plays it
        // once.
        ValueAnimator pulseAnim_bg = ObjectAnimator.ofFloat(findViewById(R.id.img_bg), "alpha",
                new float[]{0, 0.5f, 1});
        pulseAnim_bg.setDuration(Constants.DURATION_SPLASH_BACKGROUND_ANIMATION);
        pulseAnim_bg.setRepeatCount(0);
        pulseAnim_bg.start();

        ValueAnimator pulseAnim = ObjectAnimator.ofFloat(findViewById(R.id.imageView1), "alpha",
                new float[]{0, 0.5f, 1});
        pulseAnim.setDuration(Constants.DURATION_SPLASH_IMAGE_ANIMATION);
        pulseAnim.setRepeatCount(0);
        pulseAnim.start();

        h.postDelayed(new Runnable() {

            @Override
            public void run() {

                startActivity(new Intent(SplashActivity.this, EcraPrincipalActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing after the start removes the splash from the back stack, so Back from
                // the main screen does not return here.
                finish();
            }
        }, 3000);
    }

    @Override
    public void onPause() {
        // Passing null removes every pending callback and message of this handler.
        super.onPause();
        // The next onResume posts the start again.
        h.removeCallbacksAndMessages(null);
    }
}
