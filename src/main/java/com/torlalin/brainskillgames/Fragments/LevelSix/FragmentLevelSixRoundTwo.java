/*
 * Runs one timed round of a find-the-odd-tile game, in which one of 30 dark tiles is drawn light
 * and the player must tap it. The constructor picks the target index and marks it in colorArray.
 * onViewCreated binds the tiles, lights the target and starts a background thread that fills a
 * 0–60000 progress bar while Global.running is true. A correct tap freezes the timer, adds a score
 * based on how much time has passed and moves on to the description fragment for round 3. A wrong
 * tap or a full bar shows an animated loss overlay, and a tap on that overlay opens the failed
 * fragment. The Global running/destroy flags tie the timer thread to the tap handling, and
 * progressState is written by the thread and read on the UI thread.
 */
package com.torlalin.brainskillgames.Fragments.LevelSix;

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

import java.util.Random;

public class FragmentLevelSixRoundTwo extends Fragment implements View.OnClickListener {


    /**
     * Holds the 30 tiles. Index i is the view whose id name ends in i+1, and it uses the same
     * index space as colorArray.
     */
    private RelativeLayout rlLevelOne[];
    /**
     * Joined with 1..30 to build the id names that initializeRL resolves at run time.
     */
    private String rlLevelOnePrefix = "rlLevelSixRoundOne";

    private ProgressBar progressbar;
    /**
     * Volatile because the timer thread writes it while UI-thread code reads it (the posted bar
     * updates and winState). It runs from 0 to 60000 in steps of 4.
     */
    private volatile int progressState = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor, so the
     * timer's progress updates are posted there.
     */
    private Handler mHandler;
    private Thread mThread;

    TextView tvTapToContinue, tvOops;
    ImageView ivTimeOutCross;
    RelativeLayout rlTimeOutScreen;

    int currentScore = 0;

    /**
     * Set only by a correct tap, so further taps during the 500 ms win animation are ignored.
     * After a wrong tap, touches are blocked at the window instead.
     */
    private boolean roundEnded = false;

    AppSP sp;

    /**
     * Holds 1 at the target index and 0 everywhere else, so exactly one slot is 1.
     */
    int colorArray[] = new int[30];
    Random random;
    /**
     * Same index as the single 1 in colorArray. It is used to light the target tile and to flash
     * it after a miss.
     */
    int randomLocation;

    AdView adView;

    /**
     * Writes every slot to standard output. The constructor calls it before and after placing the
     * target.
     */
    public void printArray()
    {
        for(int i=0;i<30;i++)
        {
            System.out.println("array["+i+"]: "+colorArray[i]);
        }
    }

    /**
     * nextInt(30) returns 0..29, so the index is always valid. For example, r = 7 sets
     * colorArray[7] = 1, and the tile whose id ends in 8 becomes the light one.
     */
    public FragmentLevelSixRoundTwo() {

        for(int i=0;i<colorArray.length;i++)
        {
            colorArray[i] = 0;
        }
        printArray();
        random = new Random();
        int r = random.nextInt(30);
        randomLocation = r;
        colorArray[r] = 1;
        System.out.println("*************************************");
        printArray();
        // Created here rather than in the timer thread, because the thread must post bar updates
        // back to this looper.
        mHandler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_level_six_round_two, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the application context for storing scores, so the value does not depend on the
        // activity's lifetime.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // Runs before initializeProgressBar starts the thread, whose loop advances only while
        // Global.running is true and exits once Global.destroy is set.
        Global.startRunning();
        Global.alive();

        tvTapToContinue = (TextView) view.findViewById(R.id.tvTapToContinue);
        tvOops = (TextView) view.findViewById(R.id.tvOops);
        ivTimeOutCross = (ImageView) view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = (RelativeLayout) view.findViewById(R.id.rlTimeOutScreen);

        initializeRL(view);

        initializeProgressBar(view);

        createAd(view);

    }

    /**
     * Requests an ad and sets its visibility from the result: the view is hidden if loading fails
     * and shown once it loads.
     */
    public void createAd(View view)
    {
        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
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
     * Resolves each tile by name through getIdentifier, gives every tile this fragment as click
     * listener and a dark background, then repaints only the randomLocation tile light.
     */
    public void initializeRL(View view)
    {
        rlLevelOne = new RelativeLayout[30];

        for(int i=0; i<rlLevelOne.length; i++)
        {
            String rlIdString = rlLevelOnePrefix + (i+1);

            int resId = getResources().getIdentifier(rlIdString, "id", getLifecycleActivity().getPackageName());
            rlLevelOne[i]=(RelativeLayout) view.findViewById(resId);
            rlLevelOne[i].setOnClickListener(this);
            rlLevelOne[i].setBackgroundResource(R.drawable.purple_dark);
        }

        // Runs as a second pass so the light background overrides the dark one set in the first
        // loop.
        for(int i=0;i<rlLevelOne.length;i++)
        {
            if(i == randomLocation)
            {
                rlLevelOne[i].setBackgroundResource(R.drawable.purple_light);
            }
        }

    }

    /**
     * Finds the tapped tile by a linear search over ids. Views not in the array are ignored before
     * roundEnded is checked.
     */
    @Override
    public void onClick(View v)
    {
        int selection = -1;
        for(int i=0;i<rlLevelOne.length;i++)
        {
            if(rlLevelOne[i].getId() == v.getId())
            {
                selection = i;
                break;
            }
        }
        if(selection == -1)
        {
            return;
        }

        if(roundEnded)
        {
            return;
        }

        // A slot holding 1 is the target. The Tada bounce plays for 500 ms and winState then runs
        // on this looper.
        if(colorArray[selection] == 1)
        {
            roundEnded = true;
            YoYo.with(Techniques.Tada)
                    .duration(500)
                    .playOn(rlLevelOne[selection]);

            Handler handler = new Handler();

            // The round stops at the tap, so the timer can't run out during the 500 ms Tada and
            // the score uses progress from the tap.
            Global.stopRunning();
            // With destroy set, the timer thread breaks out on its next check, so progressState
            // keeps the value it had at the tap.
            Global.destroy = true;
            handler.postDelayed(() -> {winState();}, 500);
        }
        else
        {
            // A miss also stops the timer, and the flag below then blocks touches on the whole
            // window so no second tap can be handled.
            Global.stopRunning();
            Global.destroy = true;

            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // Flash both the wrong tile and the correct one
            YoYo.with(Techniques.Flash)
                .repeat(YoYo.INFINITE)
                .playOn(rlLevelOne[selection]);
            // Flashing randomLocation shows the player where the target was. Both flashes repeat
            // until the fragment is replaced.
            YoYo.with(Techniques.Flash)
                .repeat(YoYo.INFINITE)
                .playOn(rlLevelOne[randomLocation]);

            Handler handler = new Handler();
            // After 2 seconds the loss screen starts. lostState blocks touches again after this
            // clearFlags call runs.
            handler.postDelayed(() -> {getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); lostState();}, 2000);
        }
    }

    /**
     * The bar's maximum is 60000 and each running pass adds 4 and then sleeps at least 1 ms, so
     * filling it takes 15000 passes, about 15 seconds or more.
     */
    public void initializeProgressBar(View view)
    {
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            // While Global.running is false the counter stays where it is, and each update is
            // posted to the handler's thread because views can only be changed there.
            while (progressState < 60000) {
                if(Global.running)
                {
                    progressState = progressState + 4;
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Timeout path. It builds the same overlay sequence as lostState, but the final
                // tap passes roundFailReason 0 instead of 1.
                if(progressState >= 60000)
                {
                    // Setting destroy here makes the check below break the loop right after the UI
                    // work is scheduled, so the timeout fires only once.
                    Global.stopRunning(); Global.destroy = true;
                    // The overlay work is sent to the main thread because this code runs on the
                    // timer thread.
                    getLifecycleActivity().runOnUiThread(() -> {
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlTimeOutScreen.setVisibility(View.VISIBLE); ivTimeOutCross.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.DropOut)
                                .withListener(new Animator.AnimatorListener()
                                {
                                    @Override
                                    public void onAnimationStart(Animator animation)
                                    {
                                        // Nothing
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        tvOops.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.StandUp)
                                                .withListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        //Nothing
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        Handler handler = new Handler();
                                                        // One second after the StandUp animation ends,
                                                        // touches are restored, the cross and text are
                                                        // swapped for the tap prompt, and the overlay
                                                        // becomes the way out.
                                                        handler.postDelayed(() -> {getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                            ivTimeOutCross.setVisibility(View.GONE);
                                                            tvOops.setVisibility(View.GONE);
                                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                                            // Only once this listener is set does a tap on the
                                                            // overlay leave the round. The bundle reports round
                                                            // 2 as failed with reason 0.
                                                            rlTimeOutScreen.setOnClickListener(v -> {

                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("levelRound" ,2);
                                                                bundle.putInt("roundFailReason",0);
                                                                bundle.putString("levelResult","fail");

                                                                FragmentLevelSixFailed failed = new FragmentLevelSixFailed();
                                                                failed.setArguments(bundle);
                                                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                transaction.replace(R.id.fragPlaceholder, failed);
                                                                transaction.commit();
                                                            });
                                                        }, 1000);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                        //Nothing
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {
                                                        //Nothing
                                                    }
                                                })
                                                .playOn(tvOops);

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation)
                                    {
                                        // Nothing
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation)
                                    {
                                        //Nothing
                                    }
                                })
                                .playOn(ivTimeOutCross);
                    });
                }
                // Destroy is checked on every pass, so a tap or timeout ends the thread. It sleeps
                // only while running.
                try {
                    if(Global.destroy)
                    {
                        break;
                    }
                    else if(Global.isRunning())
                    {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }

    /**
     * Runs 500 ms after a correct tap. By then destroy has stopped the timer, so progressState is
     * the time used up to the tap.
     */
    public void winState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound",3);
        bundle.putString("levelResult","win");

        // The returned value is not used here; what matters is that giveScore saves the new total.
        giveScore(progressState);

        FragmentLevelSixDescription description = new FragmentLevelSixDescription();
        description.setArguments(bundle);
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder,description);
        transaction.commit();
    }

    /**
     * Adds points to the stored total according to progress: up to 30000 gives 25, up to 40000
     * gives 20, up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5. For example,
     * a stored 100 with progress 32000 is saved as 120 and 120 is returned.
     */
    public int giveScore(int currentProgress)
    {

        int score = sp.readInt("totalLevelScore");

        // Each band includes its upper bound, so 30000 adds 25 while 30004, the next reachable
        // value, adds 20.
        if (currentProgress > 0 && currentProgress <= 30000) {
            score = score + 25;
            sp.savePreferences("totalLevelScore", score);
        }
        else if (currentProgress > 30000 && currentProgress <= 40000) {
            score = score + 20;
            sp.savePreferences("totalLevelScore", score);
        }
        else if (currentProgress > 40000 && currentProgress <= 45000) {
            score = score + 15;
            sp.savePreferences("totalLevelScore", score);
        }
        else if (currentProgress > 45000 && currentProgress <= 50000) {
            score = score + 10;
            sp.savePreferences("totalLevelScore", score);
        }
        else if (currentProgress > 50000 && currentProgress < 60000) {
            score = score + 5;
            sp.savePreferences("totalLevelScore", score);
        }
        else{
            // Progress of 0 or 60000 or more lands here: nothing is written, so the stored total
            // is unchanged, and 0 is returned.
            score = 0;
        }

        // Reads the stored total back from preferences, so the log shows what was actually saved.
        System.out.println("score1: "+sp.readInt("totalLevelScore"));

        return score;

    }

    /**
     * Runs 2 seconds after a wrong tap. It blocks touches again, drops the cross in with DropOut,
     * then stands the oops text up, and one second later enables the tap that opens the failed
     * fragment.
     */
    public void lostState()
    {
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        rlTimeOutScreen.setVisibility(View.VISIBLE); ivTimeOutCross.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.DropOut)
                .withListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        // Nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        tvOops.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.StandUp)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        //Nothing
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        Handler handler = new Handler();
                                        // If the fragment is no longer attached when the delay
                                        // ends, getLifecycleActivity returns null and the whole
                                        // block is skipped.
                                        handler.postDelayed(() -> {if(getLifecycleActivity() == null) {} else { getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            // The bundle reports round 2 as failed with reason 1,
                                            // which separates a wrong tap from a timeout (reason
                                            // 0).
                                            rlTimeOutScreen.setOnClickListener(v -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound",2);
                                                bundle.putString("levelResult","fail");
                                                bundle.putInt("roundFailReason",1);

                                                FragmentLevelSixFailed failed = new FragmentLevelSixFailed();
                                                failed.setArguments(bundle);
                                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.fragPlaceholder, failed);
                                                transaction.commit();
                                            });
                                        }}, 1000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        //Nothing
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                        //Nothing
                                    }
                                })
                                .playOn(tvOops);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        // Nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                        //Nothing
                    }
                })
                .playOn(ivTimeOutCross);
    }
}
