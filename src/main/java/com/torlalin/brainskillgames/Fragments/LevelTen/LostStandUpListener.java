/*
 * Ends the loss chain. 500 ms after StandUp finishes, it re-enables touches on the window and
 * makes the time-out overlay open FragmentLevelTenFailed when tapped. The arguments carry
 * levelRound 2 and roundFailReason 1, which sets this wrong-answer path apart from the time-out
 * path in TimeUpRollOutListener, which sends 0.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.torlalin.brainskillgames.R;

class LostStandUpListener implements Animator.AnimatorListener {
    final LostListener lostListener;

    LostStandUpListener(LostListener listener) {
        lostListener = listener;
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        (new Handler()).postDelayed(() -> {
            // With no activity there is no window to update and no fragment manager, so setup is
            // skipped.
            if (lostListener.fragment.getLifecycleActivity() == null) {
                return;
            }

            // lostState made the window untouchable; unless this flag is cleared, the overlay's
            // click listener can never fire.
            lostListener.fragment.getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The listener is attached only now, so taps made during the animations do nothing.
            lostListener.fragment.rlTimeOutScreen.setOnClickListener(view -> {
                Bundle b = new Bundle();
                b.putInt("levelRound", 2);
                b.putInt("roundFailReason", 1);
                b.putString("levelResult", "fail");
                FragmentLevelTenFailed f = new FragmentLevelTenFailed();
                f.setArguments(b);
                FragmentTransaction t = lostListener.fragment.getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                t.replace(R.id.fragPlaceholder, f);
              // Each tap builds a new failed fragment and replaces the round in fragPlaceholder.
              t.commit();
            });
        }, 500L);
    }

    public void onAnimationCancel(Animator animation) {
    }
}
