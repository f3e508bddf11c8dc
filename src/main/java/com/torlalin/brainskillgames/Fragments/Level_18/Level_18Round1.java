/*
 * Runs one timed round of a bulb puzzle: tapping any of 24 bulb images switches fixed sets of the
 * twelve "on" images between visible and invisible, and a round is won once all twelve are visible
 * at the same moment. A background thread fills a progress bar toward 60000 and, if it gets there
 * first, plays a time-out animation that ends in a tap-to-fail screen. Every tap goes through
 * onClick and then checkVisibility, which calls winState to score the elapsed progress and open
 * the description fragment for round 2. The timer thread and the UI thread share progressState and
 * the Global running and destroy flags, and setting destroy ends the timer loop. onViewCreated
 * must run first, because it looks up the views and starts the timer that every later step uses.
 */
package com.torlalin.brainskillgames.Fragments.Level_18;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Level_18Round1 extends Fragment implements View.OnClickListener {

    private ProgressBar progressbar;
    /**
     * Only the timer thread writes this, in steps of 5, while the UI thread reads it in winState;
     * volatile makes the UI thread see the latest count.
     */
    public volatile int progressState = 0;
    /**
     * Static, so one reference is shared by every instance of this round and is overwritten each
     * time initProgressBar runs.
     */
    public static Thread mThread;
    ImageView ivTimeOutCross;
    RelativeLayout rlTimeOutScreen;
    TextView tvTapToContinue;
    public int[] lightBulb = {R.id.bulb_on1, R.id.bulb_on2, R.id.bulb_on3, R.id.bulb_on4, R.id.bulb_on5, R.id.bulb_on6,
            R.id.bulb_on7, R.id.bulb_on8, R.id.bulb_on9, R.id.bulb_on10, R.id.bulb_on11, R.id.bulb_on12};
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and the
     * timer thread uses it to post progress bar updates.
     */
    private Handler mHandler = new Handler();
    private ImageView bulb1_Off, bulb2_Off, bulb3_Off, bulb4_Off, bulb5_Off, bulb6_Off, bulb7_Off, bulb8_Off, bulb9_Off, bulb10_Off, bulb11_Off, bulb12_Off;
    /**
     * The visibility of these twelve views is the whole puzzle state that checkVisibility tests;
     * the Off views above mostly act as tap targets.
     */
    private ImageView bulb1_On, bulb2_On, bulb3_On, bulb4_On, bulb5_On, bulb6_On, bulb7_On, bulb8_On, bulb9_On, bulb10_On, bulb11_On, bulb12_On;
    /**
     * Needs to be set before any win, because giveScore writes the score through it.
     */
    AppSP sp;
    AdView adView;

    public Level_18Round1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.level_18_round1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getContext());
        Global.startRunning();
        Global.alive();
        InitializeIds(view);
        init(view);
        initProgressBar(view);
        createAd(view);
    }

    /**
     * Loads a banner ad into the layout's adView and shows the view only after a load succeeds.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd, so the load result sets the view to VISIBLE or
        // GONE.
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
     * These three views are used only by the time-out sequence in initProgressBar.
     */
    public void init(View view) {
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Besides lighting three bulbs, this tap hides bulb 12, so it can undo the progress
            // made by off3, off10 or off12.
            case R.id.bulb_off1:
                bulb1_On.setVisibility(View.VISIBLE);
                bulb6_On.setVisibility(View.VISIBLE);
                bulb9_On.setVisibility(View.VISIBLE);
                bulb12_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off2:
                bulb2_On.setVisibility(View.VISIBLE);
                bulb5_On.setVisibility(View.VISIBLE);
                bulb10_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off3:
                bulb3_On.setVisibility(View.VISIBLE);
                bulb7_On.setVisibility(View.VISIBLE);
                bulb8_On.setVisibility(View.VISIBLE);
                bulb12_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            // This also hides bulb 9, so a tap that lights 9 is still needed afterward.
            case R.id.bulb_off4:
                bulb3_On.setVisibility(View.VISIBLE);
                bulb4_On.setVisibility(View.VISIBLE);
                bulb11_On.setVisibility(View.VISIBLE);
                bulb9_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            // This hides bulb 3, which off3 or off4 lit.
            case R.id.bulb_off5:
                bulb5_On.setVisibility(View.VISIBLE);
                bulb6_On.setVisibility(View.VISIBLE);
                bulb9_On.setVisibility(View.VISIBLE);
                bulb3_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off6:
                bulb1_On.setVisibility(View.VISIBLE);
                bulb10_On.setVisibility(View.VISIBLE);
                bulb6_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            // This lights 7 but hides 8, so off8 or off3 has to come after it.
            case R.id.bulb_off7:
                bulb7_On.setVisibility(View.VISIBLE);
                bulb8_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off8:
                bulb8_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off9:
                bulb9_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off10:
                bulb10_On.setVisibility(View.VISIBLE);
                bulb11_On.setVisibility(View.VISIBLE);
                bulb12_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off11:
                bulb10_On.setVisibility(View.VISIBLE);
                bulb11_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off12:
                bulb9_On.setVisibility(View.VISIBLE);
                bulb12_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            // Tapping a lit bulb mostly turns bulbs off, so these cases move the puzzle away from
            // a win, apart from the side effects noted below.
            case R.id.bulb_on1:
                bulb1_On.setVisibility(View.INVISIBLE);
                bulb2_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on2:
                bulb2_On.setVisibility(View.INVISIBLE);
                bulb5_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            // This changes an Off view, bulb6_Off, and not an On view, so checkVisibility is not
            // affected by that line.
            case R.id.bulb_on3:
                bulb3_On.setVisibility(View.INVISIBLE);
                bulb6_Off.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on4:
                bulb4_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on5:
                bulb5_On.setVisibility(View.INVISIBLE);
                bulb6_On.setVisibility(View.INVISIBLE);
                bulb7_Off.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            // Even though it is a tap on a lit bulb, this case also lights bulb 10 while hiding 6
            // and 7.
            case R.id.bulb_on6:
                bulb6_On.setVisibility(View.INVISIBLE);
                bulb7_On.setVisibility(View.INVISIBLE);
                bulb7_On.setVisibility(View.INVISIBLE);
                bulb10_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on7:
                bulb7_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;

            case R.id.bulb_on8:
                bulb8_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on9:
                bulb9_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            // This hides bulb 9 as well as 10, and makes the bulb10_Off view visible.
            case R.id.bulb_on10:
                bulb9_On.setVisibility(View.INVISIBLE);
                bulb10_On.setVisibility(View.INVISIBLE);
                bulb10_Off.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on11:
                bulb11_On.setVisibility(View.INVISIBLE);
                bulb10_On.setVisibility(View.INVISIBLE);
                bulb10_Off.setVisibility(View.VISIBLE);
                checkVisibility();
                break;

            case R.id.bulb_on12:
                bulb12_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
        }
    }

    /**
     * Every one of the 24 ids must exist in level_18_round1, because each result is used at once
     * to attach this fragment as the click listener, and every click is handled by onClick.
     */
    public void InitializeIds(View view) {
        bulb1_Off = view.findViewById(R.id.bulb_off1);
        bulb2_Off = view.findViewById(R.id.bulb_off2);
        bulb3_Off = view.findViewById(R.id.bulb_off3);
        bulb4_Off = view.findViewById(R.id.bulb_off4);
        bulb5_Off = view.findViewById(R.id.bulb_off5);
        bulb6_Off = view.findViewById(R.id.bulb_off6);
        bulb7_Off = view.findViewById(R.id.bulb_off7);
        bulb8_Off = view.findViewById(R.id.bulb_off8);
        bulb9_Off = view.findViewById(R.id.bulb_off9);
        bulb10_Off = view.findViewById(R.id.bulb_off10);
        bulb11_Off = view.findViewById(R.id.bulb_off11);
        bulb12_Off = view.findViewById(R.id.bulb_off12);

        bulb1_On = view.findViewById(R.id.bulb_on1);
        bulb2_On = view.findViewById(R.id.bulb_on2);
        bulb3_On = view.findViewById(R.id.bulb_on3);
        bulb4_On = view.findViewById(R.id.bulb_on4);
        bulb5_On = view.findViewById(R.id.bulb_on5);
        bulb6_On = view.findViewById(R.id.bulb_on6);
        bulb7_On = view.findViewById(R.id.bulb_on7);
        bulb8_On = view.findViewById(R.id.bulb_on8);
        bulb9_On = view.findViewById(R.id.bulb_on9);
        bulb10_On = view.findViewById(R.id.bulb_on10);
        bulb11_On = view.findViewById(R.id.bulb_on11);
        bulb12_On = view.findViewById(R.id.bulb_on12);

        bulb1_Off.setOnClickListener(this);
        bulb2_Off.setOnClickListener(this);
        bulb3_Off.setOnClickListener(this);
        bulb4_Off.setOnClickListener(this);
        bulb5_Off.setOnClickListener(this);
        bulb6_Off.setOnClickListener(this);
        bulb7_Off.setOnClickListener(this);
        bulb8_Off.setOnClickListener(this);
        bulb9_Off.setOnClickListener(this);
        bulb10_Off.setOnClickListener(this);
        bulb11_Off.setOnClickListener(this);
        bulb12_Off.setOnClickListener(this);


        bulb1_On.setOnClickListener(this);
        bulb2_On.setOnClickListener(this);
        bulb3_On.setOnClickListener(this);
        bulb4_On.setOnClickListener(this);
        bulb5_On.setOnClickListener(this);
        bulb6_On.setOnClickListener(this);
        bulb7_On.setOnClickListener(this);
        bulb8_On.setOnClickListener(this);
        bulb9_On.setOnClickListener(this);
        bulb10_On.setOnClickListener(this);
        bulb11_On.setOnClickListener(this);
        bulb12_On.setOnClickListener(this);
    }


    // Counts the round time up to 60000; when it runs out the time-out screen is shown
    public void initProgressBar(final View view) {
        // The maximum of 60000 matches the loop limit below, so a full bar means the round has
        // timed out.
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);
        // Each iteration adds 5 while the round is running, so reaching 60000 takes 12000 running
        // iterations, each followed by a 1 ms sleep.
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                // While Global.running is false, the count and the bar stay frozen.
                if (Global.running) {
                    progressState += 5;
                    // The posted lambda reads progressState when it runs on the UI thread, so the
                    // bar can show a value a few steps later than the one it was posted at.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Since 60000 is a multiple of 5, the count lands exactly on 60000, and this block
                // runs in the same iteration that reaches it.
                if (progressState >= 60000) {
                    // Setting destroy makes the check at the bottom of the loop break, so the
                    // time-out sequence is posted only once.
                    Global.stopRunning();
                    Global.destroy = true;
                    // This return leaves run() completely, so with no activity the thread ends and
                    // no time-out screen is shown.
                    if (getLifecycleActivity() == null) return;
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if (getLifecycleActivity() == null) {
                            return;
                        }
                        // Window touches are blocked while the animations play, so no bulb tap can
                        // still win the round after it has timed out.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // Sequence: the cross drops out for 1000 ms, then after 500 ms it is
                        // hidden and the tap text rolls in for 1000 ms, then rolls out, and 500 ms
                        // later touches are restored.
                        YoYo.with(Techniques.DropOut)
                                .duration(1000)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (getLifecycleActivity() == null) {
                                            return;
                                        }
                                        new Handler().postDelayed(() -> {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.RollIn)
                                                    .duration(1000)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            // No duration is set here, so the roll-out uses the
                                                            // YoYo default length.
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            new Handler().postDelayed(() -> {
                                                                                if (getLifecycleActivity() == null)
                                                                                    return;
                                                                                // Touches come back only here, and the screen's
                                                                                // click listener is attached after that, so a tap
                                                                                // during the animation cannot open the fail screen
                                                                                // early.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                rlTimeOutScreen.setOnClickListener(view1 -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    // Tells Level_18Failed that round 1 failed, with
                                                                                    // fail reason 0 and result "fail".
                                                                                    bundle.putInt("levelRound", 1);
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");
                                                                                    Level_18Failed fragment = new Level_18Failed();
                                                                                    fragment.setArguments(bundle);
                                                                                    FragmentTransaction ft1 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    ft1.replace(R.id.fragPlaceholder, fragment);
                                                                                    ft1.commit();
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
                                                                    .playOn(tvTapToContinue);
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    })
                                                    .playOn(tvTapToContinue);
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
                // The sleep paces the loop. Without it, the 12000 increments would finish almost
                // at once.
                try {
                    // After the time-out or a win this ends the thread. A paused round skips the
                    // sleep through the next line and loops again.
                    if (Global.destroy) break;
                    if (!Global.isRunning()) continue;
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Called only from checkVisibility after a tap on the UI thread, and it leaves this fragment
     * by replacing it in fragPlaceholder.
     */
    public void winState() {
        // Ends this round's timer thread, so it cannot end round 2's timer.
        Global.destroy = true;
        // The bundle sends the description fragment to round 2 with the result "win".
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");
        // The score depends on how far the timer had run when the winning tap came in.
        giveScore(progressState);
        Level_18Description fragment = new Level_18Description();
        fragment.setArguments(bundle);
        FragmentTransaction ft1 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        ft1.replace(R.id.fragPlaceholder, fragment);
        ft1.commit();
    }

    /**
     * Maps elapsed progress to a score and stores it under "totalLevelScore", replacing any
     * earlier value: (0,30000] gives 25, up to 40000 gives 20, up to 45000 gives 15, up to 50000
     * gives 10, and below 60000 gives 5. For example, 42000 scores 15.
     */
    public int giveScore(int readTimePause) {
        int score = 0;
        // A value of 0, or 60000 or more, matches no branch, so the method returns 0 and saves
        // nothing.
        if ((readTimePause > 0 && readTimePause <= 30000)) {
            score = 25;
            sp.savePreferences("totalLevelScore", score);
        } else if (readTimePause > 30000 && readTimePause <= 40000) {
            score = 20;
            sp.savePreferences("totalLevelScore", score);
        } else if (readTimePause > 40000 && readTimePause <= 45000) {
            score = 15;
            sp.savePreferences("totalLevelScore", score);
        } else if (readTimePause > 45000 && readTimePause <= 50000) {
            score = 10;
            sp.savePreferences("totalLevelScore", score);
        } else if (readTimePause > 50000 && readTimePause < 60000) {
            score = 5;
            sp.savePreferences("totalLevelScore", score);
        }
        // Reads the stored value back and prints it to standard output.
        System.out.println("score2: " + sp.readInt("totalLevelScore"));
        return score;
    }

    /**
     * Called after every tap. It wins only if all twelve On views are VISIBLE; a view that is
     * INVISIBLE or GONE blocks the win.
     */
    public void checkVisibility() {
          if (
                  bulb1_On.getVisibility() == View.VISIBLE &&
                          bulb2_On.getVisibility() == View.VISIBLE &&
                          bulb3_On.getVisibility() == View.VISIBLE &&
                          bulb4_On.getVisibility() == View.VISIBLE &&
                          bulb5_On.getVisibility() == View.VISIBLE &&
                          bulb6_On.getVisibility() == View.VISIBLE &&
                          bulb7_On.getVisibility() == View.VISIBLE &&
                          bulb8_On.getVisibility() == View.VISIBLE &&
                          bulb9_On.getVisibility() == View.VISIBLE &&
                          bulb10_On.getVisibility() == View.VISIBLE &&
                          bulb11_On.getVisibility() == View.VISIBLE &&
                          bulb12_On.getVisibility() == View.VISIBLE
          ) {
            // Because winState replaces this fragment, it runs once per round.
            winState();
        }
    }
}
