// Stand-in for Google Mobile Ads' RewardedAd, written for this project with only the members the
// app calls. load never goes to the network: it hands a new ad to the callback's onAdLoaded,
// posted on the main looper so it arrives later, like a real load. show displays nothing and
// grants the reward to the listener at once: amount 1 of type "brains".
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {

    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_TYPE = "brains";

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(new RewardItem(REWARD_AMOUNT, REWARD_TYPE));
    }
}
