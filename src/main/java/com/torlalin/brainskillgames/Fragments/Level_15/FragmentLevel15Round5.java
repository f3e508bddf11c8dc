/*
 * Runs the fifth and last round of a timing game. A counter starts when the view is created, and
 * the player must press the stop button while it is within 500 of a fixed target. onViewCreated
 * binds the views, starts a java.util.Timer whose tasks advance the counter on the UI thread, and
 * requests a banner ad. The stop button and the timeout both end the round through the shared run
 * flag, so only the first of them acts. A close enough press awards score and shows the passed
 * screen; a miss, or the counter reaching 9999, plays a timeout animation and then, on tap, shows
 * the failed screen.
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

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FragmentLevel15Round5 extends Fragment implements View.OnClickListener {

    private Button buttonStopTimer;
    private TextView tvTimer, tvRoundCount;
    /**
     * Background timer that drives the counter; it is created in startTimer and cancelled when the
     * round ends or the activity is gone.
     */
    Timer t;
    /**
     * True while the round is undecided; whichever of onClick or the timeout branch sees it first
     * sets it to false, so the win or loss handling runs once.
     */
    boolean run = true;
    /**
     * Number of ticks counted so far; it is only changed inside the UI-thread post of the timer
     * task.
     */
    long timer = 0;
    /**
     * Target tick count. A stop press within 500 of it wins, that is, when timer is between 3078
     * and 4078 inclusive.
     */
    long stopTime = 3578;
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    AdView adView;
    String roundOne = "Round 1 of 5";
    String roundTwo = "Round 2 of 5";
    String roundThr = "Round 3 of 5";
    String roundFor = "Round 4 of 5";
    String roundFiv = "Round 5 of 5";


    Handler handler = new Handler();

    AppSP sp;

    public FragmentLevel15Round5() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout resource named for round 1; this round's label is set later in
        // findViews.
        return inflater.inflate(R.layout.frag_level_15_round_1, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // sp is kept for giveScore, which reads and writes the stored total when the round is won.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        // findViews runs before startTimer so that tvTimer and buttonStopTimer are bound before
        // any tick or click uses them.
        findViews(view);

        startTimer();

        createAd(view);

    }

    /**
     * Requests a banner into the layout's adView; the listener hides the view if loading fails and
     * shows it once an ad arrives.
     */
    public void createAd(View view) {

        adView = view.findViewById(R.id.adView);
        AdRequest adRequestNew = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequestNew);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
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
     * Binds the stop button and labels, sets the round label to "Round 5 of 5", registers this
     * fragment as the click listener and applies the quantify.ttf font through Global.
     */
    public void findViews(View view){

        buttonStopTimer = view.findViewById(R.id.buttonStopTimer);

        tvTimer = view.findViewById(R.id.tvTimer);

        tvRoundCount = view.findViewById(R.id.tvRoundCount);

        tvRoundCount.setText(roundFiv);

        buttonStopTimer.setOnClickListener(this);

        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), buttonStopTimer, "quantify.ttf");

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

    }

    /**
     * Schedules a task every 1 ms after a 1 ms delay. Each run posts one increment to the UI
     * thread, so the counter advances by one per executed task rather than by measured clock time.
     */
    public void startTimer(){

        t = new Timer();

        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Stop ticking once the fragment is no longer attached
                if (getLifecycleActivity() == null) {
                    t.cancel();
                    return;
                }
                getLifecycleActivity().runOnUiThread(() -> {
                    // Below 9999 the counter grows and is shown. For example, timer 3578 gives
                    // toSeconds 3 and (3578/100)%1000 = 35, displayed as "03:35".
                    if (timer < 9999) {

                        timer = timer + 1;

                        System.out.println("" + timer);

                        String time = String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toSeconds(timer),
                                (timer / 100) % 1000);

                        tvTimer.setText(time);

                    } else if (timer >= 9999 && run) {

                        // The run check makes a task queued after the round is settled do nothing;
                        // the first task to reach 9999 clears run, stops the timer and treats the
                        // round as lost.
                        run = false;

                        t.cancel();

                        lostState();

                        System.out.println("end");

                    }

                });
            }
        }, 1, 1);

    }

    @Override
    public void onClick(View view) {

        // Ignored once run is false, so a press after the timeout, or a second press, does
        // nothing.
        if (view.getId() == R.id.buttonStopTimer && run) {

            run = false;

            // Stops further ticks before the counter is judged against the target.
            t.cancel();

            // Distance from the target: timer 3300 gives 278, a win; timer 4200 gives 622, a loss.
            long difference = checkMath(timer, stopTime);

            System.out.println("difference: " + difference);

            if (difference <= 500){

                System.out.println("ok");

                winState();

            }else {

                lostState();

            }

        }

    }

    /**
     * Awards score for progress 20000, which falls in the (0,30000] band and adds 25. It then
     * replaces this fragment with FragmentLevel15Passed, passing round 5 and result "win" in its
     * arguments.
     */
    public void winState() {

        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 5);
        bundle.putString("levelResult", "win");

        giveScore(20000);

        FragmentLevel15Passed fragmentLevel15Passed = new FragmentLevel15Passed();
        fragmentLevel15Passed.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevel15Passed);
        fragmentTransaction.commit();

    }

    /**
     * Shows the timeout overlay and blocks touches on the whole window until both animations
     * finish. After that, a tap on the overlay opens FragmentLevel15Failed. It is reached from the
     * timer's UI post and from onClick.
     */
    public void lostState() {

        Global.stopRunning();
        Global.destroy = true;

        // Returns early when the fragment has no activity, since every following step needs its
        // window or UI thread.
        if(getLifecycleActivity() == null) {
            return;
        }

        getLifecycleActivity().runOnUiThread(() -> {
            rlTimeOutScreen.setVisibility(View.VISIBLE);
            // FLAG_NOT_TOUCHABLE keeps taps from reaching the window while the cross drops, so the
            // overlay cannot be dismissed mid-animation.
            getLifecycleActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            ivTimeOutCross.setVisibility(View.VISIBLE);
            // The cross drops out over 1200 ms; its end listener hides it and chains the 700 ms
            // fade-in of the continue hint.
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

                                            // The activity may have gone during the animations;
                                            // this check stops the flag clearing and listener
                                            // setup from running without it.
                                            if(getLifecycleActivity() == null) {
                                                return;
                                            }

                                            // Touches are re-enabled before the overlay gets its
                                            // click listener, so the next tap can reach it.
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            rlTimeOutScreen.setOnClickListener(view -> {

                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 5);
                                                // Round 5, fail reason 1 and result "fail" are
                                                // handed to the failed screen as its arguments.
                                                bundle.putInt("roundFailReason", 1);
                                                bundle.putString("levelResult", "fail");

                                                FragmentLevel15Failed fragmentLevel15Failed = new FragmentLevel15Failed();
                                                fragmentLevel15Failed.setArguments(bundle);
                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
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
                                    }).playOn(tvTapToContinue);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(ivTimeOutCross);

        });
    }

    /**
     * Adds points to "totalLevelScore" by progress band: (0,30000] +25, (30000,40000] +20,
     * (40000,45000] +15, (45000,50000] +10, (50000,60000) +5. Progress of 0 or less, or
     * 60000 and above saves nothing and returns 0. Otherwise it returns the new total.
     */
    public int giveScore(int progress) {

        int totalScore = 0;
        int initial_score = sp.readInt("totalLevelScore");

        if (progress >0 && progress <=30000 ){

            totalScore = initial_score + 25;

            sp.savePreferences("totalLevelScore", totalScore);

        } else if(progress >30000 && progress <=40000){

            totalScore = initial_score + 20;

            sp.savePreferences("totalLevelScore", totalScore);

        } else if(progress >40000 && progress <=45000){

            totalScore = initial_score + 15;

            sp.savePreferences("totalLevelScore", totalScore);

        } else if(progress >45000 && progress <=50000){

            totalScore = initial_score + 10;

            sp.savePreferences("totalLevelScore", totalScore);

        }else if(progress >50000 && progress <60000){

            totalScore = initial_score + 5;

            sp.savePreferences("totalLevelScore", totalScore);

        } else {

            totalScore = 0;

        }

        // The total is read again only to print it; the method returns totalScore.
        int score1 = sp.readInt("totalLevelScore");

        System.out.println("score2: " + score1);

        return totalScore;

    }

    /**
     * Returns the absolute difference of a and b; for a = 3300 and b = 3578 it takes the else
     * branch and returns 278.
     */
    public long checkMath(long a, long b) {

        if (a >= b) {

            return a-b;

        } else {

            return b-a;

        }

    }

}
