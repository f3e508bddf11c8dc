/*
 * The time-out counterpart of LostListener. 500 ms after the cross's DropOut ends, it hides the
 * cross, shows the "tap to continue" text and rolls it in over 1000 ms, passing control to
 * TimeUpRollInListener.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TimeUpListener implements Animator.AnimatorListener {
    /**
     * TimeUpRollInListener and TimeUpRollOutListener reach the fragment's views and activity
     * through this field.
     */
    final FragmentLevelTenRoundTwo fragment;

    TimeUpListener(FragmentLevelTenRoundTwo fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        (new Handler()).postDelayed(() -> {
            fragment.ivTimeOutCross.setVisibility(View.GONE);
            fragment.tvTapToContinue.setVisibility(View.VISIBLE);
            // Both pivots are Float.MAX_VALUE, as in the animation that started this chain.
            YoYo.with(Techniques.RollIn).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new TimeUpRollInListener(TimeUpListener.this)).playOn(fragment.tvTapToContinue);
        }, 500L);
    }

    public void onAnimationCancel(Animator animation) {
    }
}
