/*
 * After the cross has dropped out on a wrong answer, this listener waits 500 ms, hides the cross
 * and raises the "tap to continue" text with StandUp, then hands over to LostStandUpListener. It
 * keeps the fragment so the next listener can reach its views.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class LostListener implements Animator.AnimatorListener {
    /**
     * LostStandUpListener reads this to reach the fragment's activity and overlay.
     */
    final FragmentLevelTenRoundTwo fragment;

    LostListener(FragmentLevelTenRoundTwo fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * The no-argument Handler binds to the looper of the thread delivering this animation
     * callback, so the delayed view changes run there.
     */
    public void onAnimationEnd(Animator animation) {
        (new Handler()).postDelayed(() -> {
            fragment.ivTimeOutCross.setVisibility(View.GONE);
            fragment.tvTapToContinue.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.StandUp).withListener(new LostStandUpListener(LostListener.this)).playOn(fragment.tvTapToContinue);
        }, 500L);
    }

    public void onAnimationCancel(Animator animation) {
    }
}
