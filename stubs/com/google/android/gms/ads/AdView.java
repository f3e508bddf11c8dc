// Stand-in for Google Mobile Ads' AdView (a banner), written for this project with only the
// members the app calls. It is inflated from layout XML, draws a plain grey bar of banner height
// and never goes to the network: loadAd reports onAdLoaded to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private static final int BAR_HEIGHT_DP = 50;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.LTGRAY);
        }
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    // The app often calls loadAd before setAdListener, so the listener is read when the posted
    // result arrives, not when loading starts.
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int barHeight = Math.round(BAR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(barHeight, heightMeasureSpec));
    }
}
