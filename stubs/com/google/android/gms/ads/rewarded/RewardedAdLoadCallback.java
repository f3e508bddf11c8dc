// Stand-in for Google Mobile Ads' RewardedAdLoadCallback, written for this project with only the
// members the app calls. The app subclasses it anonymously and may call super in either method,
// so both are concrete and do nothing.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
