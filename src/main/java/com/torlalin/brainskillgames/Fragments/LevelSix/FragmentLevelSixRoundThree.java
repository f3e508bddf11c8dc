/*
 * Runs one timed round of a 30-cell grid in which a single randomly chosen cell is drawn with the
 * lighter drawable and the player must tap it. A worker thread fills a 60000-step progress bar
 * while Global.running is true and stops once Global.destroy is set; the tap handler and the
 * time-out path both set that flag, and they share progressState and cellPicked with the thread. A
 * correct tap scores the round from progressState and moves to the description screen for round 4.
 * A wrong tap or a time-out plays a cross-and-"Oops" sequence, then waits for a tap on the overlay
 * to open the failed screen.
 */
package com.torlalin.brainskillgames.Fragments.LevelSix;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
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

import java.util.Random;

public class FragmentLevelSixRoundThree extends Fragment implements View.OnClickListener {
    AdView adView;
    private Thread mThread;
    private RelativeLayout[] relativeLayouts;
    /**
     * Cell views are found by resource name as this prefix plus 1 to 30, so the layout must define
     * ids with exactly these names.
     */
    private String relativeLayoutsPrefix = "rlLevelSixRoundOne";
    private ProgressBar progressbar;
    /**
     * Written by the timer thread and read on the UI thread by the progress bar update and by
     * winState, so it is volatile.
     */
    private volatile int progressState = 0;
    private TextView tvTapToContinue, tvOops;
    private ImageView ivTimeOutCross;
    private RelativeLayout rlTimeOutScreen;
    AppSP sp;
    private Handler mHandler;
    /**
     * Set by the first tap on a grid cell and never cleared, so each instance judges exactly one
     * pick.
     */
    private boolean cellPicked = false;
    /**
     * Holds 1 at the target index and 0 everywhere else; indexes match relativeLayouts, so cell i
     * is correct only when colorArray[i] is 1.
     */
    int[] colorArray = new int[30];
    int randomLocation;
    Random random;

    /**
     * The target is chosen when the instance is constructed, so it stays fixed for the life of
     * this fragment object. mHandler binds to the looper of the constructing thread, and progress
     * updates are posted to it, so it must be built on the UI thread for them to reach the
     * progress bar.
     */
    public FragmentLevelSixRoundThree() {
        for (int i = 0; i < colorArray.length; i++)
            colorArray[i] = 0;
        printArray();
        // exactly one random cell is marked as the target
        random = new Random();
        // nextInt(30) returns 0 to 29, a valid index into both colorArray and relativeLayouts.
        randomLocation = random.nextInt(30);
        colorArray[randomLocation] = 1;
        System.out.println("*************************************");
        printArray();
        mHandler = new Handler();
    }

    public void printArray() {
        for (int i = 0; i < 30; i++)
            System.out.println("array[" + i + "]: " + colorArray[i]);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_six_round_three, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Global.startRunning() and Global.alive() run before initializeProgressBar starts the
        // timer thread, which reads Global.running and Global.destroy on every pass.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        Global.startRunning();
        Global.alive();
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        initializeRL(view);
        initializeProgressBar(view);
        createAd(view);
    }

    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is hidden when loading fails and shown only once an ad has loaded.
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


    public void initializeRL(View view) {
        int i, id;
        String name;
        relativeLayouts = new RelativeLayout[30];

        // cells are looked up by resource name: prefix + 1..30
        for (i = 0; i < relativeLayouts.length; i++) {
            name = relativeLayoutsPrefix + (i + 1);
            // A name with no matching id yields 0, findViewById then returns null, and the next
            // line throws, so all 30 names must exist.
            id = getResources().getIdentifier(name, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);
            relativeLayouts[i].setOnClickListener(this);
            // Every cell starts dark; only the target is lightened below.
            relativeLayouts[i].setBackgroundResource(R.drawable.blue_dark);
        }

        // Only the cell at randomLocation gets the light background, which is the cue the player
        // looks for.
        for (i = 0; i < relativeLayouts.length; i++) {
            if (i == randomLocation) {
                relativeLayouts[i].setBackgroundResource(R.drawable.blue_light);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i;
        // Maps the clicked view back to its grid index by id; the same index selects the entry in
        // colorArray.
        for (i = 0; i < relativeLayouts.length; i++) {
            if (relativeLayouts[i].getId() == v.getId()) {
                break;
            }
        }
        // The loop runs to the end only when the view is not a grid cell, so such clicks are
        // ignored.
        if (i >= relativeLayouts.length) {
            return;
        }
        // Only the first pick of the round counts; later taps on any cell are ignored.
        if (cellPicked) {
            return;
        }
        cellPicked = true;

        Handler handler = new Handler();

        // True only for the cell at randomLocation.
        if (colorArray[i] == 1) {
            YoYo.with(Techniques.Tada)
                    .duration(500)
                    .playOn(relativeLayouts[i]);
            // The round stops at the tap, so the timer can't run out during the 500 ms Tada and
            // the score below uses progressState from the tap.
            Global.stopRunning();
            // Setting destroy makes the timer loop break on its next check, so the thread ends
            // before winState runs.
            Global.destroy = true;
            handler.postDelayed(() -> {
                winState();
            }, 500);
        } else {
            Global.stopRunning();
            Global.destroy = true;

            // Blocks all touches on the window while both cells flash for 2 seconds.
            getLifecycleActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );

            // flash both the wrong pick and the correct cell
            YoYo.with(Techniques.Flash)
                    .repeat(Animation.INFINITE)
                    .playOn(relativeLayouts[i]);

            // Also flashes the correct cell so the player sees where the target was; both flashes
            // repeat until the fragment is replaced.
            YoYo.with(Techniques.Flash)
                    .repeat(Animation.INFINITE)
                    .playOn(relativeLayouts[randomLocation]);

            handler.postDelayed(() -> {
                lostState();
                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }, 2000);
        }
    }

    public void initializeProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        // The maximum matches the loop limit; with 4 steps per pass, a full bar takes 60000 / 4 =
        // 15000 passes of at least 1 ms each.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            while (progressState < 60000) {

                // Progress only grows while running, so stopping the round freezes progressState
                // at the value from the moment of the stop.
                if (Global.running) {
                    progressState += 4;
                    // The posted task reads progressState when it runs, so the bar may show a
                    // slightly later value than the one just written.
                    mHandler.post(() -> {
                        progressbar.setProgress(progressState);
                    });
                }

                // time is up: show the time-out screen
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;

                    // The fragment may already be detached when time runs out; then the thread
                    // just ends and nothing is shown.
                    if (getLifecycleActivity() == null)
                        return;

                    // View changes must run on the UI thread, so the time-out animation is handed
                    // to it from the worker.
                    getLifecycleActivity().runOnUiThread(() -> {

                        getLifecycleActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        );
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.DropOut)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        tvOops.setVisibility(View.VISIBLE);

                                        YoYo.with(Techniques.StandUp)
                                                .withListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {

                                                        // Waits one second after the "Oops" animation,
                                                        // rechecking the activity because the fragment may
                                                        // be detached by then.
                                                        Handler h = new Handler();
                                                        h.postDelayed(() -> {
                                                            if (getLifecycleActivity() == null)
                                                                return;

                                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                            ivTimeOutCross.setVisibility(View.GONE);
                                                            tvOops.setVisibility(View.GONE);
                                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                                            // The overlay accepts a tap only after the sequence
                                                            // ends; roundFailReason 0 marks a time-out, while
                                                            // lostState sends 1 for a wrong pick.
                                                            rlTimeOutScreen.setOnClickListener(view1 -> {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("levelRound", 3);
                                                                bundle.putInt("roundFailReason", 0);
                                                                bundle.putString("levelResult", "fail");
                                                                FragmentLevelSixFailed fragmentLevelSixFailed = new FragmentLevelSixFailed();
                                                                fragmentLevelSixFailed.setArguments(bundle);
                                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelSixFailed);
                                                                fragmentTransaction.commit();
                                                            });
                                                        }, 1000);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {

                                                    }
                                                })
                                                .playOn(tvOops);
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

                try {
                    // Ends the thread once a tap or the time-out has set destroy.
                    if (Global.destroy) {
                        break;
                    }
                    // The 1 ms pause between steps applies only while the round is running.
                    if (Global.isRunning()) {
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
     * Called 500 ms after a correct tap; the timer is already stopped, so progressState still
     * holds its value from the tap.
     */
    public void winState() {
        Bundle bundle4 = new Bundle();
        // Round 4 goes to the description screen, which follows this third round.
        bundle4.putInt("levelRound", 4);
        bundle4.putString("levelResult", "win");
        giveScore(progressState);
        FragmentLevelSixDescription fragmentLevelSixDescription = new FragmentLevelSixDescription();
        fragmentLevelSixDescription.setArguments(bundle4);
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelSixDescription);
        fragmentTransaction.commit();
    }

    /**
     * Adds points to the stored total by how far the bar had filled, fewer points the later the
     * tap. Bands are (0, 30000] +25, (30000, 40000] +20, (40000, 45000] +15, (45000, 50000] +10
     * and (50000, 60000) +5. Example: progressState 42000 is above 40000 and at most 45000, so 15
     * is added and saved.
     */
    public int giveScore(int progressState) {
        int score = sp.readInt("totalLevelScore"), hundredPoints = 30000, windowTime = 10000;

        // the faster the answer, the more points are added
        if (progressState > 0 && progressState <= hundredPoints) {
            score += 25;
            sp.savePreferences("totalLevelScore", score);
        } else if (progressState > hundredPoints && progressState <= (hundredPoints + windowTime)) {
            score += 20;
            sp.savePreferences("totalLevelScore", score);
        } else if (progressState > (hundredPoints + windowTime) && progressState <= (hundredPoints + windowTime + windowTime / 2)) {
            score += 15;
            sp.savePreferences("totalLevelScore", score);
        } else if (progressState > (hundredPoints + windowTime + windowTime / 2) && progressState <= (hundredPoints + 2 * windowTime)) {
            score += 10;
            sp.savePreferences("totalLevelScore", score);
        } else if (progressState > (hundredPoints + 2 * windowTime) && progressState < (hundredPoints + 3 * windowTime)) {
            score += 5;
            sp.savePreferences("totalLevelScore", score);
        } else
            score = 0;
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return score;
    }

    /**
     * Runs 2 seconds after a wrong pick and plays the same cross-then-"Oops" sequence as the
     * time-out path.
     */
    public void lostState() {
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        // The cross drops out first; its end listener starts the "Oops" text animation.
        YoYo.with(Techniques.DropOut)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        tvOops.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.StandUp)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                        Handler h = new Handler();
                                        // After one more second the window accepts touches again
                                        // and the overlay shows the tap-to-continue prompt.
                                        h.postDelayed(() -> {
                                            if (getLifecycleActivity() == null)
                                                return;
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            // Tapping the overlay replaces this round with the
                                            // failed screen for round 3, with roundFailReason 1
                                            // for a wrong pick.
                                            rlTimeOutScreen.setOnClickListener(v -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 3);
                                                bundle.putString("levelResult", "fail");
                                                bundle.putInt("roundFailReason", 1);
                                                FragmentLevelSixFailed fragmentLevelSixFailed = new FragmentLevelSixFailed();
                                                fragmentLevelSixFailed.setArguments(bundle);
                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelSixFailed);
                                                fragmentTransaction.commit();
                                            });
                                        }, 1000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                })
                                .playOn(tvOops);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(ivTimeOutCross);
    }
}
