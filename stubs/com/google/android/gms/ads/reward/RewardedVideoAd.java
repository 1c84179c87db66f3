/*
 * Stand-in for the mobile ads SDK, which no registry reachable here serves: only the members
 * that the app calls. Ads load at once and show at once; nothing is fetched or displayed.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = adUnitId != null && !adUnitId.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad to its end: the reward is granted, then the ad closes.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        }
    }
}
