/*
 * Runs the first round of a stop-the-timer game. A java.util.Timer posts a tick to the UI thread
 * every millisecond, and each tick adds one to a counter shown on screen until the player presses
 * the stop button. The stopped count is compared with a target of 4500. Within 500 either way the
 * round is won: a level score is written to shared preferences and a description fragment is
 * opened with round 2. A miss, or a counter that reaches 9999, plays a time-out overlay, after
 * which a tap opens the failed-level fragment.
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

/**
 * The fragment itself is the stop button's click listener, so onClick below receives that button's
 * presses.
 */
public class FragmentLevel15Round1 extends Fragment implements View.OnClickListener {

    private Button buttonStopTimer;
    private TextView tvTimer, tvRoundCount;
    boolean run = true;
    /**
     * Cancelled on a stop press, when the count reaches 9999, or when a tick finds no activity. A
     * cancelled java.util.Timer cannot be scheduled again, so restarting the count needs a new
     * Timer, as startTimer creates.
     */
    Timer t;
    /**
     * Number of tick runnables that have run on the UI thread, not measured milliseconds. It is
     * changed only there and read in onClick, which also runs on the UI thread.
     */
    long timer = 0;
    /**
     * Target count. Any stop between 4000 and 5000 inclusive is within the 500 margin and wins.
     */
    long stopTime = 4500;
    String roundOne = "Round 1 of 5";
    String roundTwo = "Round 2 of 5";
    String roundThr = "Round 3 of 5";
    String roundFor = "Round 4 of 5";
    String roundFiv = "Round 5 of 5";
    Handler handler = new Handler();
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    AppSP sp;

    AdView adView;

    public FragmentLevel15Round1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = (View)inflater.inflate(R.layout.frag_level_15_round_1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // giveScore needs this preferences helper, so it must be set before any win can happen.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // These overlay views are used only by lostState, which the timer can call, so they are
        // bound before startTimer runs.
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);



        // findViews must run before startTimer because the first tick writes tvTimer.
        findViews(view);
        startTimer();
        createAd(view);
    }


    /**
     * The banner becomes GONE when loading fails and VISIBLE once an ad loads, so it only takes
     * layout space when an ad is present.
     */
    public void createAd(View view){
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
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

    public void findViews(View view){
        buttonStopTimer = view.findViewById(R.id.buttonStopTimer);
        tvTimer = view.findViewById(R.id.tvTimer);
        tvRoundCount = view.findViewById(R.id.tvRoundCount);
        // Sets the label for this round. The same layout shows any round's label.
        tvRoundCount.setText(roundOne);

        buttonStopTimer.setOnClickListener(this);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), buttonStopTimer, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");
    }

    public void startTimer(){
        // The first run comes after 1 ms and then every 1 ms at a fixed rate. Each run posts one
        // increment to the UI thread.
        t = new Timer();
        t.scheduleAtFixedRate(
                new TimerTask()
                {
                    public void run()
                    {
                        // Stop ticking once the fragment is no longer attached
                        if(getLifecycleActivity() == null){
                            t.cancel();
                            return;
                        }
                        // Counting and drawing happen on the UI thread, so timer and tvTimer are
                        // never touched from the Timer's background thread.
                        getLifecycleActivity().runOnUiThread(() -> {
                                // The label comes from the count. At 4500, toSeconds gives
                                // 4500/1000 = 4 and (4500/100) % 1000 gives 45, which shows
                                // "04:45". The last counted value, 9999, shows "09:99".
                                if(timer < 9999){
                                    timer = timer + 1;
                                    System.out.println("" + timer);
                                    String formatedString = String.format("%02d:%02d",
                                            TimeUnit.MILLISECONDS.toSeconds(timer),
                                            (timer/100) % 1000);
                                    tvTimer.setText(formatedString);
                                }else if(timer >= 9999){
                                    t.cancel();
                                    lostState();
                                    System.out.println("end");
                                }
                        });

                    }
                },
                1, 1);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.buttonStopTimer:
                // The timer is cancelled first so that the count stays at the value being judged.
                t.cancel();
                // A press at 4380 gives 120, which wins. A press at 5100 gives 600, which loses.
                long difference = checkMath(timer, stopTime);
                System.out.println("difference: " + difference);
                if(difference <= 500){
                    System.out.println("ok");
                    winState();
                }else{
                    lostState();
                }
                break;
        }
    }

    public void winState(){
        Bundle bundle = new Bundle();
        // A win passes round 2 here, while the failure path in lostState passes round 1.
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");
        // The argument is fixed at 20000, which falls in the first band. Every win here therefore
        // stores exactly 25 as the level total.
        giveScore(20000);
        Fragment fragment = new FragmentLevel15Description();
        fragment.setArguments(bundle);
        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // Replacing this fragment removes it from the activity. Any tick still queued then finds
        // getLifecycleActivity null and cancels itself.
        ft.replace(R.id.fragPlaceholder, fragment);
        ft.commit();
    }

    public void lostState(){
        Global.stopRunning();
        Global.destroy = true;
        // The Global calls above still run even when there is no activity. Only the overlay work
        // below is skipped.
        if(getLifecycleActivity() == null){
            return;
        }
        // runOnUiThread runs the block at once when it is called from the tick runnable or
        // onClick, since both are already on the UI thread.
        getLifecycleActivity().runOnUiThread(()->{
            rlTimeOutScreen.setVisibility(View.VISIBLE);
            // All touches on the window are blocked while the cross animates, so the stop button
            // and the overlay cannot react. The flag is cleared only after the fade-in ends, about
            // 1.9 s later (1200 ms plus 700 ms).
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            ivTimeOutCross.setVisibility(View.VISIBLE);
            // The animations are chained: the 1200 ms drop-out of the cross ends in a listener
            // that starts the 700 ms fade-in of the tap prompt.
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
                                            // If the fragment lost its activity during the
                                            // animations, this returns without restoring touch
                                            // input or adding the tap handler.
                                            if(getLifecycleActivity() == null){
                                                return;
                                            }
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            // The overlay responds to taps only from this point
                                            // on. A tap opens the failed fragment with round 1,
                                            // fail reason 1 and result "fail".
                                            rlTimeOutScreen.setOnClickListener((v)->{
                                                Bundle bundleFail = new Bundle();
                                                bundleFail.putInt("levelRound", 1);
                                                bundleFail.putInt("roundFailReason", 1);
                                                bundleFail.putString("levelResult", "fail");
                                                Fragment fragment1 = new FragmentLevel15Failed();
                                                fragment1.setArguments(bundleFail);
                                                FragmentTransaction ft1 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                ft1.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                                                ft1.replace(R.id.fragPlaceholder, fragment1);
                                                ft1.commit();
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
     * Round 1 starts from 0, not from the stored total, so it overwrites totalLevelScore and
     * resets the level total. The bands are (0,30000] 25, (30000,40000] 20, (40000,45000] 15,
     * (45000,50000] 10 and (50000,60000) 5. Values of 0 or below, or 60000 and
     * above match no band, leaving the stored total unchanged and returning 0.
     */
    public int giveScore(int timeLeft){
        int score = 0;
        if(timeLeft > 0 && timeLeft <= 30000){
            score += 25;
            sp.savePreferences("totalLevelScore", score);
        }else if(timeLeft > 30000 && timeLeft <= 40000){
            score += 20;
            sp.savePreferences("totalLevelScore", score);
        }else if(timeLeft > 40000 && timeLeft <= 45000){
            score += 15;
            sp.savePreferences("totalLevelScore", score);
        }else if(timeLeft > 45000 && timeLeft <= 50000){
            score += 10;
            sp.savePreferences("totalLevelScore", score);
        }else if(timeLeft > 50000 && timeLeft < 60000){
            score += 5;
            sp.savePreferences("totalLevelScore", score);
        }

        System.out.println("score1: " + sp.readInt("totalLevelScore"));

        // winState ignores this return value. The score moves on only through the saved
        // "totalLevelScore" preference.
        return score;
    }

    /**
     * Returns the absolute gap between the two values, which is never negative. For example, both
     * (4620, 4500) and (4380, 4500) give 120.
     */
    public long checkMath(long variableA, long variableB){
        long difference = 0;
        if(variableA >= variableB){
            difference = variableA - variableB;
        }else{
            difference = variableB - variableA;
        }
        return difference;
    }
}
