/*
 * Callback contract for a reward video: it supplies the activity to show over and receives three
 * events.
 */
package com.synotor.wmads.interfaces;

import android.app.Activity;

/**
 * Told before a reward video plays, whether the reward is earned, and when the video is gone.
 */
public interface IWMRewardVideoDelegate {

    Activity getActivity();

    void onWillDisplayRewardVideo();

    void rewardVideoGiveReward(boolean success);

    void videoDidHide();
}
