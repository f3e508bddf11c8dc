/*
 * Runs a tapping round on an orange image: a background thread fills a progress bar, and once it
 * is full the tap count is checked against a target read from AppSP under "randomValue4".
 * onViewCreated loads an ad, starts the timer, registers the tap listener and reads the target,
 * and each tap bumps the counter and replays a scale animation. A match leads to winState, which
 * adds 25 to "totalLevelScore" and opens Level20_Passed. A miss saves the count, shows a time-out
 * overlay and opens Level20_Failed for round 4 when the overlay is tapped. The timer pauses and
 * stops through the static flags in Global.
 */
package com.torlalin.brainskillgames.Fragments.Level_20;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

public class Level20_Round4 extends Fragment implements View.OnClickListener{
    AppSP sp;

    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    AdView adView;

    /**
     * A static reference shared by all instances of this class, replaced on every initProgressBar
     * call.
     */
    public static Thread mThread;

    private ProgressBar progressbar;
    /**
     * Elapsed progress out of 60000, written by the timer thread and read by Runnables on the
     * handler's thread, hence volatile.
     */
    public volatile int progressState = 0;
    /**
     * Uses the looper of the thread that creates the fragment; progress-bar updates are posted
     * there.
     */
    private Handler mHandler = new Handler();

    /**
     * Not reset in onViewCreated, so it starts at zero only through this initializer when a new
     * instance is created.
     */
    private int tap_Counter = 0;
    private int answer;
    private ImageView orange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.level20_round4, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sp = AppSP.getInstance(getContext());

        // Called before initProgressBar, because the timer loop reads Global.running and
        // Global.destroy from its first pass.
        Global.startRunning();
        Global.alive();

        createAd(view);
        // The timer is running before the views below are found; it only touches them when the bar
        // fills, several seconds later.
        initProgressBar(view);

        orange = (ImageView) view.findViewById(R.id.orange);

        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        orange.setOnClickListener(this);

        // The target needs to be in place only by the end of the round, which is several seconds
        // after the thread starts.
        answer = sp.readInt("randomValue4");

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Only the orange has this listener, so one case is enough.
        switch (id) {
            case R.id.orange:
                tap_Counter++;
                // Pops the image in from zero size around its centre over 300 ms, with an
                // overshoot past full size; each tap restarts the animation.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setInterpolator(new OvershootInterpolator());

                orange.startAnimation(scaleAnimation);

                break;

        }

    }

    public void initProgressBar(View view) {
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        // At 7 units per tick the bar fills on tick 8572 (8572 × 7 = 60004), so with at least 1 ms
        // of sleep per tick the round lasts at least about 8.6 seconds.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            while (progressState < 60000) {
                // No progress is added while Global.running is false, so a pause freezes the bar.
                if (Global.running) {
                    progressState += 7;

                    // Update the progress bar
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Entered once, on the tick that first reaches 60000; setting destroy makes the
                // thread exit at the check below.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    // Requires the exact target count. winState runs on this background thread and
                    // checks the activity itself.
                    if (tap_Counter == answer) {
                        winState();
                    } else {
                        // Saves the player's count under "tapCounter4" before the overlay appears.
                        sp.savePreferences("tapCounter4", tap_Counter);

                        // Without an activity the thread ends here, with no overlay and no
                        // navigation.
                        if (getLifecycleActivity() == null) {
                            return;
                        }
                        getLifecycleActivity().runOnUiThread(() -> {
                            rlTimeOutScreen.setVisibility(View.VISIBLE);
                            if (getLifecycleActivity() == null) {
                                return;
                            }
                            // Blocks window touches during the cross animation so the overlay
                            // cannot be dismissed early.
                            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            ivTimeOutCross.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.StandUp)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            // Touch is restored, and the overlay becomes a button,
                                            // 500 ms after the StandUp animation ends.
                                            new Handler().postDelayed(() -> {

                                                if (getLifecycleActivity() == null) {
                                                    return;
                                                }
                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                // Tapping the overlay opens Level20_Failed with
                                                // round 4, fail reason 0 and result "fail".
                                                rlTimeOutScreen.setOnClickListener(view -> {
                                                    // Create Bundle to send data to next fragment
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("levelRound", 4);
                                                    bundle.putInt("roundFailReason", 0);
                                                    bundle.putString("levelResult", "fail");

                                                    Level20_Failed par_fragment = new Level20_Failed();
                                                    par_fragment.setArguments(bundle);

                                                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                    fragmentTransaction.replace(R.id.fragPlaceholder, par_fragment);
                                                    fragmentTransaction.commit();
                                                });
                                            }, 500);

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    })
                                    .playOn(ivTimeOutCross);
                        });
                    }

                }

                try {
                    // Checked every pass, so the thread returns straight after the end-of-round
                    // handling.
                    if (Global.destroy) {
                        return;
                    }

                    // The 1 ms sleep happens only while running; while paused the loop repeats
                    // without sleeping.
                    if (Global.isRunning()) {
                        Thread.sleep((long) 1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Loads a banner ad; the listener hides adView if the load fails and shows it once an ad is
     * loaded.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Unlike the earlier rounds, a win here leads to Level20_Passed rather than to another round
     * description, with levelRound 4 and "win" in its arguments.
     */
    public void winState() {
        // Create Bundle to send data to next fragment
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 4);
        bundle.putString("levelResult", "win");

        int preScore = sp.readInt("totalLevelScore");
        // A flat 25 is added to the stored total: for example, 75 becomes 100.
        sp.savePreferences("totalLevelScore", preScore + 25);

        Level20_Passed par_fragment = new Level20_Passed();
        par_fragment.setArguments(bundle);

        // The points are already saved when this check runs, so they survive even if navigation is
        // skipped.
        if (getLifecycleActivity() == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, par_fragment);
        fragmentTransaction.commit();
    }

    /**
     * Adds 25, 20, 15, 10 or 5 to "totalLevelScore" for state up to 30000, 40000, 45000, 50000 or
     * below 60000 respectively. For example, state 47000 with a stored 20 saves and returns 30.
     * State 0 or less, or 60000 and over, saves nothing and returns 0.
     */
    public int giveScore(int state) {
        int score = sp.readInt("totalLevelScore");
        if (state > 0 && state <= 30000) {
            score += 25;
            sp.savePreferences("totalLevelScore", score);
        } else if (state > 30000 && state <= 40000) {
            score += 20;
            sp.savePreferences("totalLevelScore", score);
        } else if (state > 40000 && state <= 45000) {
            score += 15;
            sp.savePreferences("totalLevelScore", score);
        } else if (state > 45000 && state <= 50000) {
            score += 10;
            sp.savePreferences("totalLevelScore", score);
        } else if (state > 50000 && state < 60000) {
            score += 5;
            sp.savePreferences("totalLevelScore", score);
        } else {
            score = 0;
        }

        // Prints the stored total after any update, labelled "score2:".
        System.out.println("score2: " + sp.readInt("totalLevelScore"));
        return score;
    }
}
