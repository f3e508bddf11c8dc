/*
 * Runs a timed find-the-smiles round: 96 spinning faces, five of them smiling, are shown, and the
 * player must tap all five smiles before a progress bar fills. The constructor shuffles the face
 * values into array. onViewCreated binds each face view to its value and starts a worker thread
 * that advances progressState, and onClick checks each tap against array. Tapping every smile
 * calls winState, which scores by progressState; a sad face calls lostState; a full bar plays the
 * same failure overlay from the worker thread. Each ending sets Global.destroy so the worker loop
 * exits, then opens the passed or failed fragment.
 */
package com.torlalin.brainskillgames.Fragments.LevelEight;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
import java.util.Random;

public class FragmentLevelEightRoundThree extends Fragment implements View.OnClickListener {

    /**
     * Number of faces; index i maps to the view id named relativeLayoutPrefix plus i+1, so index 0
     * is rlFace1 and index 95 is rlFace96.
     */
    int arraySize = 96;
    String relativeLayoutPrefix = "rlFace";
    /**
     * Elapsed time on the bar, from 0 up to 60000; written by the worker thread and read on the UI
     * thread by the bar updates and by winState, hence volatile.
     */
    private volatile int progressState = 0;
    private ProgressBar progressbar;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * fragment; the worker thread uses it to hand all view work back.
     */
    private Handler mHandler;
    private Thread mThread;
    private boolean running = true;
    private RelativeLayout[] relativeLayouts;
    /**
     * Smiling faces tapped so far; reaching 5 wins the round.
     */
    private int faceCounter = 0;
    /**
     * One entry per face, 1 for smiling and -1 for sad, in the same order as relativeLayouts.
     */
    int[] array;
    /**
     * Total score read once when the view is created; giveScore adds its bonus to this value
     * rather than to a fresh read.
     */
    int currentScore;
    Random random;
    AppSP sp;
    AdView adView;

    /**
     * Failure overlay, shown after a time-out or a wrong tap; the cross and the Oops text animate
     * in before the tap-to-continue prompt appears.
     */
    RelativeLayout rlTimeOutScreen ;
    TextView tvTapToContinue;
    ImageView ivTimeOutCross;
    TextView tvOops;

    public FragmentLevelEightRoundThree() {
        array = new int[96];

        // Five smiling faces (1) hidden among sad ones (-1), in random order.
        ArrayList<Integer> list = new ArrayList<>();
        // arraySize - 5 gives 91 sad entries, so with the five smiles added below the list fills
        // all 96 slots of array.
        for (int i = 0; i < (arraySize - 5); i++) {
            list.add(-1);
        }

        for (int j = 0; j < 5; j++) {
            list.add(1);
        }

        Collections.shuffle(list);

        for (int k = 0; k < list.size(); k++) {
            array[k] = list.get(k);
        }

        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must hold all 96 rlFace views, the progress bar, the ad view and the
        // overlay views looked up later, or those lookups fail.
        View view = inflater.inflate(R.layout.frag_level_eight_round_one, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The score is read before play starts so giveScore can add the win bonus to it later.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        currentScore = sp.readInt("totalLevelScore");

        // Sets the shared Global state before initializeProgressBar starts the worker loop that
        // reads Global.running and Global.destroy.
        Global.startRunning();
        Global.alive();

        tvTapToContinue= view.findViewById(R.id.tvTapToContinue);
        tvOops= view.findViewById(R.id.tvOops);
        ivTimeOutCross= view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        initRelativeLayouts(view);
        initializeProgressBar(view);
        createAd(view);
    }


    /**
     * Loads a banner into adView and sets its visibility from the result: hidden when loading
     * fails, shown when an ad arrives.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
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
     * Binds each face view by resource name, gives it this fragment as click handler and a smile
     * or sad background from array, then starts its endless spin after a delay.
     */
    public void initRelativeLayouts(View view) {
        relativeLayouts = new RelativeLayout[arraySize];

        for (int i = 0; i < relativeLayouts.length; i++) {
            String resourceName = relativeLayoutPrefix + (i + 1);
            // getIdentifier returns 0 when no id has that name, so every name from rlFace1 to
            // rlFace96 must exist in the layout before the next lines use the view.
            int resId = getResources().getIdentifier(resourceName, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(resId);
            relativeLayouts[i].setOnClickListener(this);

            if (array[i] == 1) {
                relativeLayouts[i].setBackgroundResource(R.drawable.ic_smile);
            } else {
                relativeLayouts[i].setBackgroundResource(R.drawable.ic_sad);
            }

            // finalI copies the loop index so the delayed lambda can capture it.
            int finalI = i;
            // Each face posts its own 1500 ms delay, so all 96 start spinning together about 1.5 s
            // after binding.
            new Handler().postDelayed(() -> {
                rotationAnimation(relativeLayouts[finalI]);
            }, 1500);
        }
    }

    /**
     * Counts progressState up to 60000 on a background thread, mirroring it to the bar through
     * mHandler and, when the limit is reached, playing the failure overlay.
     */
    public void initializeProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            // Each pass adds 2 and sleeps at least 1 ms, so the 30000 steps to 60000 take at least
            // 30 s of running time; while Global.running is false progress stays put.
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += 2;

                    // Update the progress bar on UI thread.
                    mHandler.post(() -> {
                        progressbar.setProgress(progressState);
                    });
                }

                // Time-out: the flags are set on this thread so the destroy check below breaks the
                // loop right after the overlay work is posted.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;

                    mHandler.post(() -> {
                        // The posted work may run after the fragment has left its activity, so it
                        // returns early when there is none.
                        if (getLifecycleActivity() == null) return;
                        // Blocks every touch on the window while the cross and the Oops text
                        // animate, so faces can't be tapped mid-sequence.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // Chains the animations: the cross drops out, then Oops stands up, then
                        // after 1 s touch is restored and the overlay waits for a tap.
                        YoYo.with(Techniques.DropOut).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                tvOops.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        new Handler().postDelayed(()->{
                                            if (getLifecycleActivity() == null) return;
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            // Tapping the overlay opens the failed fragment for
                                            // round 3 with roundFailReason 0, the time-out case.
                                            rlTimeOutScreen.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("levelRound", 3);
                                                    bundle.putInt("roundFailReason", 0);
                                                    bundle.putString("levelResult", "fail");

                                                    FragmentLevelEightFailed fragmentLevelEightFailed = new FragmentLevelEightFailed();
                                                    fragmentLevelEightFailed.setArguments(bundle);
                                                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                    transaction.replace(R.id.fragPlaceholder, fragmentLevelEightFailed);
                                                    transaction.commit();
                                                }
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

                try {
                    // destroy is checked first so the loop ends after a time-out or once onClick
                    // decides the round; while paused the loop goes round again without sleeping.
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
     * Finds the tapped face by matching view ids across relativeLayouts; a view that is not one of
     * the faces leaves the index at -1 and is ignored.
     */
    @Override
    public void onClick(View view) {
        int relativeLayoutIndex = -1;
        for (int index = 0; index < relativeLayouts.length; index++) {
            if (relativeLayouts[index].getId() == view.getId()) {
                relativeLayoutIndex = index;
                break;
            }
        }
        if (relativeLayoutIndex == -1) return;

        // A smile fades out and loses its listener, so tapping the same face again can't count
        // twice; the fifth one ends the round as a win.
        if (array[relativeLayoutIndex] == 1) {
            YoYo.with(Techniques.FadeOut).playOn(relativeLayouts[relativeLayoutIndex]);
            relativeLayouts[relativeLayoutIndex].setOnClickListener(null);
            faceCounter++;
            if (faceCounter >= 5) {
                Global.stopRunning();
                Global.destroy = true;
                winState();
            }
        } else {
            // A sad face ends the round at once: the flags stop the worker loop, the wrong face
            // flashes with no end, and lostState plays the failure overlay.
            Global.stopRunning();
            Global.destroy = true;
            YoYo.with(Techniques.Flash).repeat(-1).playOn(relativeLayouts[relativeLayoutIndex]);
            lostState();
        }
    }

    /**
     * Spins a view one full turn about its own centre every 2200 ms, at constant speed and with no
     * end, as the repeat count is -1.
     */
    public void rotationAnimation(RelativeLayout relativeLayout) {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f

        );
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(2200);

        relativeLayout.startAnimation(rotateAnimation);
    }

    /**
     * Adds the time bonus from progressState to the stored score, then replaces the round with the
     * passed fragment, tagged as round 3.
     */
    public void winState() {
        Fragment selectedFragment = null;
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        giveScore(progressState);
        bundle.putString("levelResult", "win");

        selectedFragment = new FragmentLevelEightPassed();
        selectedFragment.setArguments(bundle);
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, selectedFragment);
        transaction.commit();
    }

    /**
     * Plays the same overlay sequence as the time-out path, but for a wrong tap: touch is blocked
     * while the cross drops and Oops appears, then restored after 1 s.
     */
    public void lostState() {
        if (getLifecycleActivity() == null) return;
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvOops.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        new Handler().postDelayed(()->{
                            if (getLifecycleActivity() == null) return;
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            ivTimeOutCross.setVisibility(View.GONE);
                            tvOops.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);

                            rlTimeOutScreen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("levelRound", 3);
                                    // roundFailReason 1 marks a wrong face, where the time-out
                                    // path sends 0.
                                    bundle.putInt("roundFailReason", 1);
                                    bundle.putString("levelResult", "fail");

                                    FragmentLevelEightFailed fragmentLevelEightFailed = new FragmentLevelEightFailed();
                                    fragmentLevelEightFailed.setArguments(bundle);
                                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.fragPlaceholder, fragmentLevelEightFailed);
                                    transaction.commit();
                                }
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
     * Turns elapsed progress into a bonus, with faster wins earning more, saves currentScore plus
     * that bonus as totalLevelScore and returns the total. Example: progress 42000 falls in
     * (40000, 45000], so with currentScore 100 the saved total is 115.
     */
    public int giveScore(int progress) {
        int score = 0;

        // Tiers by progress: up to 30000 gives +25, up to 40000 +20, up to 45000 +15, up to 50000
        // +10, and anything below 60000 +5.
        if (progress > 0 && progress <= 30000){
            score = currentScore + 25;
            sp.savePreferences("totalLevelScore", score);
        } else if (progress > 30000 && progress <= 40000){
            score = currentScore + 20;
            sp.savePreferences("totalLevelScore", score);
        } else if (progress > 40000 && progress <= 45000){
            score = currentScore + 15;
            sp.savePreferences("totalLevelScore", score);
        } else if (progress > 45000 && progress <= 50000){
            score = currentScore + 10;
            sp.savePreferences("totalLevelScore", score);
        } else if (progress > 50000 && progress < 60000){
            score = currentScore + 5;
            sp.savePreferences("totalLevelScore", score);
        }

        // When progress is 0 or at least 60000 no tier matches, so nothing is saved and 0 is
        // returned; the print shows the stored total either way.
        System.out.println("score2: "+ sp.readInt("totalLevelScore"));

        return score;
    }
}
