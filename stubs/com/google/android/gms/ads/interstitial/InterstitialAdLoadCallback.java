// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback, written for this project with only
// the members the app calls. The app subclasses it anonymously and may call super in either
// method, so both are concrete and do nothing.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
