// Stand-in for Google Mobile Ads' RewardItem, written for this project with only the members the
// app calls (getAmount), plus getType so the reward's kind can be read. RewardedAd.show creates it.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {

    private final int amount;
    private final String type;

    RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
