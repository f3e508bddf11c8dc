// Stand-in for Google Mobile Ads' AdListener, written for this project with only the members the
// app calls. The app subclasses it anonymously, overrides both methods and calls super in them,
// so both are concrete and do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
