/*
 * Runs a timed round of a face-tapping game: a grid of 96 face tiles, five of them sad and the
 * rest smiling, in a shuffled order fixed when the object is built. A background thread advances a
 * progress bar towards 60000 and posts each step to the UI through mHandler. Tapping all five sad
 * faces ends the round as a win, awards points by how far the bar got, and moves on to the level
 * description. Tapping a smiling face, or letting the bar fill, shows an animated "Oops" overlay
 * whose tap opens the failed screen. Global's running and destroy flags are shared by the timer
 * thread and the click handlers to stop the timer.
 */
package com.torlalin.brainskillgames.Fragments.LevelEight;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import java.util.ArrayList;
import java.util.Collections;

public class FragmentLevelEightRoundTwo extends Fragment implements View.OnClickListener {
    //---------
    private TextView tvTapToContinue;
    private TextView tvOops;
    private ImageView ivTimeOutCross;
    private ProgressBar progressbar;
    /**
     * Written by the timer thread and read on the UI thread by posted updates and by winState, so
     * it is volatile so both threads see the latest value.
     */
    private volatile int progressState=0;
    private RelativeLayout rlTimeOutScreen;
    // ============
    private int currentScore = 0;
    AppSP sp;
    // =============
    private int faceCounter = 0;
    /**
     * One entry per tile, index i matching rlFace(i+1): 1 shows a smiling face and -1 a sad one.
     */
    int[] array;
    int arraySize=96;
    private RelativeLayout[] relativeLayouts;
    String relativeLayoutPrefix="rlFace";
    //---------

    private Thread mThread;
    /**
     * Created in the constructor with the looper of the constructing thread; the timer thread
     * posts through it so view changes run there instead of on the worker.
     */
    private Handler mHandler;

    AdView adView;

    /**
     * Fills array with 91 ones and 5 minus-ones in random order, so each new instance gets a
     * different layout of sad faces.
     */
    public FragmentLevelEightRoundTwo(){
        array = new int[arraySize];
        //generating array of random values. 1 if its smile and -1 if its crossed
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < arraySize-5; i++) {
            list.add(1);  // Adding smiley list
        }
        for (int i = 0; i < 5; i++) {
            list.add(-1);  // Adding  crossed list
        }
        // Shuffling the list before copying gives a random layout; the array then stays fixed for
        // the whole round.
        Collections.shuffle(list);
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        // thread
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_eight_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The preferences instance is taken from the application context, so it does not hold on
        // to the activity.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        currentScore = sp.readInt("totalLevelScore");


        // Marks the game as running before the timer thread starts, because the thread only
        // advances the bar while Global.running is set.
        Global.startRunning();
        Global.alive();


        // =========================================================

        tvTapToContinue = v.findViewById(R.id.tvTapToContinue);
        tvOops = v.findViewById(R.id.tvOops);
        ivTimeOutCross = v.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = v.findViewById(R.id.rlTimeOutScreen);

        // =========================================================

        initRelativeLayouts(v);
        // The timer starts here, so the round's time counts from view creation.
        initializeProgressBar(v);

        createAd(v);
    }

    /**
     * The ad view is shown only after an ad loads and is removed from the layout if loading fails.
     */
    public void createAd(View v) {

        adView = v.findViewById(R.id.adView);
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
     * Looks up the 96 tiles by resource name, registers this fragment as their click listener, and
     * draws each as smiling or sad from array; array must already be filled, which the constructor
     * ensures.
     */
    public void initRelativeLayouts(View v){
        relativeLayouts = new RelativeLayout[arraySize];

        for (int i = 0; i < relativeLayouts.length; i++) {
            // Builds names such as "rlFace1" for index 0 up to "rlFace96" for index 95, so the
            // layout must define every one of those ids.
            int resID = getResources().getIdentifier(relativeLayoutPrefix+(i+1), "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = (RelativeLayout) v.findViewById(resID);
            relativeLayouts[i].setOnClickListener(this);
            // now change their faces from the previous faces
            if(array[i]==1){
                // smily
                relativeLayouts[i].setBackgroundResource(R.drawable.ic_smile);
            }else{
                // crossed
                relativeLayouts[i].setBackgroundResource(R.drawable.ic_sad);
            }
        }
    }
    public void initializeProgressBar(View v){
        progressbar = v.findViewById(R.id.progressbar);
        // 60000 is the time limit in progress units, and giveScore's brackets are measured on the
        // same scale.
        progressbar.setMax(60000);
        progressbar.setProgress(progressState);

        // Loops until the bar reaches 60000 or Global.destroy is set by a win, a loss or a
        // timeout.
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                // check for the state of running, and don't update the progress
                if (!Global.running) {
                } else {
                    // Each running pass adds 2 and sleeps at least 1 ms, so filling the bar takes
                    // 30000 passes, at least about 30 seconds of sleep.
                    progressState = progressState + 2;
                    // progressbar is a view, so its update is posted to mHandler rather than set
                    // from this worker thread.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // for stopping the thread when progress is not occuring
                if (progressState >= 60000) {

                    // Timeout branch: the running and destroy flags are set first, so the check
                    // below ends the thread after this UI work is posted.
                    Global.stopRunning();
                    Global.destroy = true;
                    mHandler.post(() -> {
                        //stuff that updates ui
                        // for showing timeout
                        if (getLifecycleActivity() == null) return;
                        // Blocks all touches on the window while the cross and text animate, so no
                        // tile can be tapped after time runs out.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // THIS ANIMATION WILL RISE TIME OUT CROSS
                        YoYo.with(Techniques.DropOut).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // "Oops" appears only after the cross finishes dropping, then gets
                                // its own animation.
                                tvOops.setVisibility(View.VISIBLE);
                                //=================================

                                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Waits one second after the animations before allowing
                                        // touches again and showing the "tap to continue" hint.
                                        new Handler().postDelayed(() -> {
                                            if (getLifecycleActivity() == null) return;
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                                                                        // for undrop the pop up
                                            rlTimeOutScreen.setOnClickListener(view -> {

                                                // roundFailReason 0 marks a timeout; lostState sends
                                                // 1 for a wrong tap instead.
                                                Bundle b = new Bundle();
                                                b.putInt("levelRound", 2);
                                                b.putInt("roundFailReason", 0);
                                                b.putString("levelResult", "fail");
                                                Fragment fragment = new FragmentLevelEightFailed();
                                                fragment.setArguments(b);
                                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.fragPlaceholder, fragment);
                                                transaction.commit();

                                            });

                                        }, 1000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).playOn(tvOops);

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

                // When destroy is set the thread returns; while paused, continue skips the sleep
                // and loops again without adding progress.
                try {
                    // Sleep for 1 millisecond
                    // Just to display the progress slowly
                    if (Global.destroy) return;
                    if (!Global.isRunning()) continue;
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();

    }
   // on click method
    @Override
    public void onClick(View v) {

        // Finds the tapped tile by comparing view ids, so its index in array tells whether it was
        // smiling or sad.
        for (int i=0;i<relativeLayouts.length;i++){
            if(relativeLayouts[i].getId()==v.getId()){
                // A sad face was tapped: it fades out and counts toward the win.
                if(array[i]==-1){
                    // on click on crossed
                    print("sad");
                    YoYo.with(Techniques.FadeOut).playOn(relativeLayouts[i]);
                    // Removing the listener stops a second tap on the same faded tile from
                    // counting twice.
                    relativeLayouts[i].setOnClickListener(null);
                    faceCounter++;
                    // After the fifth sad face, the timer is stopped before winState reads
                    // progressState, so the score uses the time at the winning tap.
                    if(faceCounter>=5){
                        Global.stopRunning();
                        Global.destroy = true;

                        winState();

                    }


                }else{
                    // on click on smile lost
                    Global.stopRunning();
                    // A smiling face was tapped: the timer stops at once and the round is lost.
                    Global.destroy = true;
                    lostState();
                    // The wrongly tapped face keeps flashing behind the overlay until the screen
                    // is replaced.
                    YoYo.with(Techniques.Flash).repeat(YoYo.INFINITE).playOn(relativeLayouts[i]);
                    print("sad");
                }
                break;
            }
        }

    }

    /**
     * Saves the score, then replaces the current screen with the level description for round 3.
     */
    public void winState(){
        Bundle b = new Bundle();
        b.putInt("levelRound", 3);
        b.putString("levelResult", "win");
        // progressState is the time used, so a faster finish gives a smaller value and, in
        // giveScore, more points.
        giveScore(progressState);
        Fragment fragment = new FragmentLevelEightDescription();
        fragment.setArguments(b);
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragment);
        transaction.commit();


    }

    /**
     * Shows the same cross-and-Oops sequence as a timeout; its continue tap sends failure reason 1
     * for a wrong tap.
     */
    public void lostState(){
        //stuff that updates ui
        // for showing timeout
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        // THIS ANIMATION WILL RISE TIME OUT CROSS
        YoYo.with(Techniques.DropOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvOops.setVisibility(View.VISIBLE);
                //=================================

                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        new Handler().postDelayed(() -> {
                            if (getLifecycleActivity() == null) return;
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            ivTimeOutCross.setVisibility(View.GONE);
                            tvOops.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);

                            // for undrop the pop up
                            rlTimeOutScreen.setOnClickListener(view -> {

                                Bundle b = new Bundle();
                                b.putInt("levelRound", 2);
                                // Reason 1 marks a smiling face tapped; a timeout sends 0.
                                b.putInt("roundFailReason", 1);
                                b.putString("levelResult", "fail");
                                Fragment fragment = new FragmentLevelEightFailed();
                                fragment.setArguments(b);
                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragPlaceholder, fragment);
                                transaction.commit();

                            });

                        }, 1000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(tvOops);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(ivTimeOutCross);
    }

    /**
     * Adds points by time used and saves the new total: up to 30000 gives +25, up to 40000 +20, up
     * to 45000 +15, up to 50000 +10, below 60000 +5. For example, currentScore 40 and ps 42000
     * give 55. For ps 0 or 60000 and above nothing is saved and 0 is returned.
     */
    public int giveScore(int ps){
        int score=0;
        if(ps>0 && ps<=30000){
            score = currentScore+25;
            sp.savePreferences("totalLevelScore",score);
        }else if(ps>30000 && ps<=40000){
            score = currentScore+20;
            sp.savePreferences("totalLevelScore",score);
        }else if(ps>40000 && ps<=45000){
            score = currentScore+15;
            sp.savePreferences("totalLevelScore",score);
        }else if(ps>45000 && ps<=50000){
            score = currentScore+10;
            sp.savePreferences("totalLevelScore",score);
        }else if(ps>50000 && ps<60000){
            score = currentScore+5;
            sp.savePreferences("totalLevelScore",score);
        }
        // Reads the total back from preferences, so it shows the stored value even when no bracket
        // matched.
        print("score2: "+sp.readInt("totalLevelScore"));
        return score;
    }

    /**
     * Writes to standard output; on Android this normally goes to the system log.
     */
    public void print(String s){
        System.out.println(s);
    }
}
