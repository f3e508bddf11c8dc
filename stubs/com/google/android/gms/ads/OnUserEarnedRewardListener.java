// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener, written for this project with only
// the members the app calls. The app passes it to RewardedAd.show, often as a lambda.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
