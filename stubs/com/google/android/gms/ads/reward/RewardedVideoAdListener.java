/*
 * Stand-in for the mobile ads SDK, which no registry reachable here serves: only the members
 * that the app calls. Ads load at once and show at once; nothing is fetched or displayed.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdClosed();
}
