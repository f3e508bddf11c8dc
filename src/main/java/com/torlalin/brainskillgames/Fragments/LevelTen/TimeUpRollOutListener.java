/*
 * Ends the time-out chain. 500 ms after RollOut finishes, it clears the untouchable flag set by
 * the timer thread and makes the overlay open FragmentLevelTenFailed when tapped, with levelRound
 * 2, roundFailReason 0 and levelResult "fail".
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.torlalin.brainskillgames.R;

class TimeUpRollOutListener implements Animator.AnimatorListener {
    final TimeUpRollInListener rollInListener;

    TimeUpRollOutListener(TimeUpRollInListener listener) {
        rollInListener = listener;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        (new Handler()).postDelayed(() -> {
            // With no activity there is no window flag to clear and no fragment manager, so setup
            // is skipped.
            if (rollInListener.timeUpListener.fragment.getLifecycleActivity() == null) {
                return;
            }
            // The flag must be cleared first, or no tap can reach the overlay's click listener.
            rollInListener.timeUpListener.fragment.getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // Each tap builds a new failed fragment and replaces the round in fragPlaceholder.
            rollInListener.timeUpListener.fragment.rlTimeOutScreen.setOnClickListener(view -> {
                Bundle b = new Bundle();
                b.putInt("levelRound", 2);
                b.putInt("roundFailReason", 0);
                b.putString("levelResult", "fail");
                FragmentLevelTenFailed f = new FragmentLevelTenFailed();
                f.setArguments(b);
                FragmentTransaction fr = rollInListener.timeUpListener.fragment.getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fr.replace(R.id.fragPlaceholder, f);
               fr.commit();
            });
        }, 500L);
    }

    public void onAnimationCancel(Animator animation) {
    }
}
