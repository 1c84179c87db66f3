/*
 * Shows the credits tab, whose button plays a rewarded video ad. When the ad pays out, a fixed
 * top-up is added to the stored memory credit and the hosting activity is asked to refresh its
 * storage display. The ad is loaded in onCreate and again each time one closes, so the button does
 * nothing until a load has finished. The static instance lets other screens reach the latest page.
 */
package com.tt22.storagesavingcamera.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tt22.storagesavingcamera.R;
import com.tt22.storagesavingcamera.activity.ActivityCallback;
import com.tt22.storagesavingcamera.activity.ActivityHome;
import com.tt22.storagesavingcamera.util.PreferencesService;

/**
 * The credits tab: a rewarded video ad tops up the memory credit.
 */
public class CreditsFragment extends Fragment implements RewardedVideoAdListener {

    /**
     * Bytes added per rewarded view; the SI formatter shows 50,000,000 as 50.0 MB.
     */
    public static final long TOP_UP_STORAGE = 50000000L;

    /**
     * The credits page that the pager made last; the credit dialogs reach it here.
     */
    public static CreditsFragment instance;

    private RewardedVideoAd mRewardedVideoAd;

    public static CreditsFragment newInstance(String param1, String param2) {
        return new CreditsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadVideoAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credits, container, false);
        view.findViewById(R.id.button_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoAd();
            }
        });
        return view;
    }

    private void loadVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit_id), new AdRequest.Builder().build());
    }

    public void showVideoAd() {
        // A press before the ad has loaded is dropped, and no load is started from here.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The credit lives in preferences, so the top-up survives restarts. The hosting activity
        // must implement ActivityCallback, or the cast throws ClassCastException.
        PreferencesService.getInstance(getActivity()).addMemoryStorage(TOP_UP_STORAGE);
        ((ActivityCallback) getActivity()).callback(ActivityHome.RESQUEST_REFRESH_STORAGE);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A rewarded ad shows once per load.
        loadVideoAd();
    }
}
