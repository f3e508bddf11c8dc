// Stand-in for Google Mobile Ads' LoadAdError, written for this project with only the members the
// app calls. The app only receives it in onAdFailedToLoad callbacks. Loads in these stand-ins
// always succeed, so no instance is ever created.
package com.google.android.gms.ads;

public final class LoadAdError {

    private LoadAdError() {
    }
}
