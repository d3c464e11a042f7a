/*
 * Callback contract for a full-screen ad, which also supplies the activity the ad is shown over.
 */
package com.synotor.wmads.interfaces;

import android.app.Activity;

/**
 * Told when a full-screen ad comes up and when it is gone again.
 */
public interface IWMFullScreenAdDelegate {

    Activity getActivity();

    void adDidShow();

    void adDidHide();
}
