/*
 * As soon as the "tap to continue" text has rolled in, rolls it straight back out and hands over
 * to TimeUpRollOutListener.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

import android.animation.Animator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TimeUpRollInListener implements Animator.AnimatorListener {
    /**
     * Chain back to TimeUpListener, whose fragment owns the text being animated.
     */
    final TimeUpListener timeUpListener;

    TimeUpRollInListener(TimeUpListener listener) {
        timeUpListener = listener;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        // No duration is set here, unlike the RollIn before it.
        YoYo.with(Techniques.RollOut).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new TimeUpRollOutListener(TimeUpRollInListener.this)).playOn(timeUpListener.fragment.tvTapToContinue);
    }

    public void onAnimationCancel(Animator animation) {
    }
}
