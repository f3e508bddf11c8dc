/*
 * Runs a timed stop game in which the player must press a button near a target count. A
 * java.util.Timer ticks every millisecond and posts each tick to the UI thread, which raises the
 * counter and displays it. onViewCreated sets up the views, starts the ticking and then loads a
 * banner ad. A stop within 500 of stopTime adds points via giveScore and swaps in
 * FragmentLevel15Description; otherwise lostState plays a timeout animation and waits for a tap
 * before swapping in FragmentLevel15Failed. The run flag guards the timeout path, while the click
 * path cancels the timer and decides the outcome without consulting it.
 */
package com.torlalin.brainskillgames.Fragments.Level_15;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FragmentLevel15Round4 extends Fragment implements View.OnClickListener {
    AdView adView;
    private TextView tvTimer;
    private Button buttonStopTimer;
    Timer t;
    /**
     * Cleared only by the 9999 timeout path, which checks it so that lostState is reached once
     * from there.
     */
    boolean run = true;
    /**
     * Tick count, changed only on the UI thread inside the posted runnable; onClick reads it on
     * the same thread. It counts processed ticks, which the display formats as milliseconds.
     */
    long timer = 0;

    /**
     * Target count. A win needs timer within 500 of it, which is 4884 to 5884 inclusive.
     */
    long stopTime = 5384;
    private TextView tvRoundCount;
    String roundOne = "Round 1 of 5";
    String roundTwo = "Round 2 of 5";
    String roundThr = "Round 3 of 5";
    String roundFor = "Round 4 of 5";
    String roundFiv = "Round 5 of 5";

    Handler handler = new Handler();
    AppSP sp;

    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shares the round-one layout; findViews labels it with roundFor.
        return inflater.inflate(R.layout.frag_level_15_round_1, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //first make sure preferences is initialized
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);

        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        // findViews has to run first because each tick writes to tvTimer.
        findViews(view);
        startTimer();
        createAd(view);
    }

    public void createAd(View view){
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Visibility is decided by the listener below: shown on load, hidden on failure.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // GONE frees the banner's space when no ad arrives.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void findViews(View view) {
        buttonStopTimer = view.findViewById(R.id.buttonStopTimer);
        tvTimer = view.findViewById(R.id.tvTimer);
        tvRoundCount = view.findViewById(R.id.tvRoundCount);
        // Shows this fragment's round number, 4.
        tvRoundCount.setText(roundFor);
        buttonStopTimer.setOnClickListener(this);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), buttonStopTimer, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

    }

    public void startTimer() {
        // A new Timer per call; the later cancel calls reach only the Timer held in t.
        t = new Timer();
        //Set the schedule function and rate
        t.scheduleAtFixedRate(new TimerTask() {
                                  @Override
                                  public void run() {
                                      //Called each time the period elapses (1 millisecond)
                                      // Stop ticking once the fragment is no longer attached
                                      if (getLifecycleActivity() == null) {
                                          // The task runs on the Timer's background thread, so
                                          // once no activity is attached it stops the timer rather
                                          // than posting UI work.
                                          t.cancel();
                                          return;
                                      }
                                      // The counter and views are only touched on the UI thread.
                                      getLifecycleActivity().runOnUiThread(() -> {
                                          //Do something on UI thread
                                          if (timer < 9999) {
                                              // One per processed tick, up to 9999.
                                              timer += 1;
                                              System.out.println("" + timer);
                                              // Example: timer 5384 gives 5384/1000 = 5 and
                                              // 5384/100 % 1000 = 53, shown as "05:53".
                                              String i1 = String.format("%02d:%02d",
                                                      TimeUnit.MILLISECONDS.toSeconds(timer),
                                                      timer / 100 % 1000);
                                              tvTimer.setText(i1);
                                          } else {
                                              // Ticks posted before t.cancel still run afterwards.
                                              // The run flag keeps this branch from calling
                                              // lostState a second time.
                                              if (timer >= 9999 && run) {
                                                  run = false;
                                                  t.cancel();
                                                  lostState();
                                                  System.out.println("end");
                                              }
                                          }
                                      });
                                  }
                              },
                //Set how long before to start calling the TimerTask (in milliseconds)
                1,
                //Set the amount of time between each execution (in milliseconds)
                1);
    }

    @Override
    public void onClick(View v) {
        // Acts on any click from the stop button; run is neither checked nor changed here.
        if (v.getId() == R.id.buttonStopTimer) {
            t.cancel();
            // Example: a tap at 5000 gives 384 and wins; a tap at 6000 gives 616 and loses.
            long difference = checkMath(timer, stopTime);
            System.out.println("difference: " + difference);
            // Inclusive limit, so a tap at exactly 4884 or 5884 wins.
            if (difference <= 500) {
                //give milestone reward
                System.out.println("ok");
                winState();
            } else {
                lostState();
            }
        }
    }

    public void winState() {
        Bundle bundle = new Bundle();
        // Arguments for the description screen: round 5 and the result "win".
        bundle.putInt("levelRound", 5);
        bundle.putString("levelResult", "win");
        int score = 20000;
        // 20000 is in the first band of giveScore, so the stored total grows by 25.
        giveScore(score);
        FragmentLevel15Description fragmentLevel15Description = new FragmentLevel15Description();
        fragmentLevel15Description.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // Replaces this fragment in fragPlaceholder after onClick has cancelled the timer.
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevel15Description);
        fragmentTransaction.commit();
    }

    public void lostState() {
        // Set before the activity check, so these globals change even if the fragment is detached.
        Global.stopRunning();
        Global.destroy = true;
        if(getLifecycleActivity() == null){
            return;
        }
        // Both callers already run on the UI thread, so runOnUiThread executes the block
        // immediately.
        getLifecycleActivity().runOnUiThread(() -> {
            rlTimeOutScreen.setVisibility(View.VISIBLE);
            // Blocks all touches on the window until the fade finishes.
            getLifecycleActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The cross is made visible before DropOut animates it.
            ivTimeOutCross.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.DropOut)
                    .duration(1200)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the 1200 ms drop, the cross is hidden and the prompt fades in
                            // over 700 ms.
                            ivTimeOutCross.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn)
                                    .duration(700)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(new AccelerateDecelerateInterpolator())
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // If the fragment has lost its activity by now,
                                            // nothing is cleared or wired.
                                            if(getLifecycleActivity() == null){
                                            return;
                                        }
                                            // Touch is restored only once both animations are
                                            // done.
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            // Attaching the listener only here means the failed
                                            // screen opens only after the whole sequence.
                                            rlTimeOutScreen.setOnClickListener(v -> {
                                                Bundle bundle = new Bundle();
                                                // This round's number, with fail reason 1 and the
                                                // result "fail".
                                                bundle.putInt("levelRound", 4);
                                                bundle.putInt("roundFailReason", 1);
                                                bundle.putString("levelResult", "fail");
                                                FragmentLevel15Failed fragmentLevel15Failed = new FragmentLevel15Failed();
                                                fragmentLevel15Failed.setArguments(bundle);
                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevel15Failed);
                                                fragmentTransaction.commit();
                                            });
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .playOn(tvTapToContinue);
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

    /**
     * Adds a fixed amount to the stored total, chosen by the band of score. Up to 30000 adds 25,
     * up to 40000 adds 20, up to 45000 adds 15, up to 50000 adds 10, and between 50000 and 60000
     * exclusive adds 5. Zero, negative and 60000 or more save nothing and return 0.
     */
    public int giveScore(int score) {
        //based on the total score (score)
        int newScore = 0;
        // The stored total is read once; the matching band saves it plus its bonus. Example:
        // stored 40 with score 20000 saves and returns 65.
        int totalScore = sp.readInt("totalLevelScore");
        if (score > 0 && score <= 30000) {
            newScore = totalScore + 25;
            sp.savePreferences("totalLevelScore", newScore);
        } else if (score > 30000 && score <= 40000) {
            newScore = totalScore + 20;
            sp.savePreferences("totalLevelScore", newScore);
        } else if (score > 40000 && score <= 45000) {
            newScore = totalScore + 15;
            sp.savePreferences("totalLevelScore", newScore);
        } else if (score > 45000 && score <= 50000) {
            newScore = totalScore + 10;
            sp.savePreferences("totalLevelScore", newScore);
        } else if (score > 50000 && score < 60000) {
            newScore = totalScore + 5;
            sp.savePreferences("totalLevelScore", newScore);
        }
        System.out.println("score2: " + sp.readInt("totalLevelScore"));
        return newScore;
    }

    public long checkMath(long variableA, long variableB) {
        // Absolute difference. Example: (5000, 5384) takes the second branch and gives 384.
        return variableA >= variableB ? variableA - variableB : variableB - variableA;
    }
}
