/*
 * Runs one timed round in which the player must find the single lighter tile among thirty. The
 * constructor picks the target index, then onViewCreated binds the thirty tiles and starts a
 * background timer thread that fills a progress bar to 60000. onClick settles the round. A correct
 * tap goes to winState, which scores by how far the bar had filled and opens the description
 * screen. A wrong tap goes to lostState, and a full bar plays the same cross-and-Oops sequence
 * inline. Every ending first stops Global's running state and sets Global.destroy, which is what
 * ends the timer thread's loop.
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

public class FragmentLevelSixRoundOne extends Fragment implements View.OnClickListener {

    private ProgressBar progressbar;
    /**
     * Background worker that advances progressState; its loop ends once Global.destroy is set or
     * the count reaches 60000.
     */
    private Thread mThread;
    private RelativeLayout[] relativeLayouts;
    /**
     * Tile ids are looked up by this prefix, so the layout must declare one view for each of the
     * thirty names built from it.
     */
    private String relativeLayoutsPrefix = "rlLevelSixRoundOne";
    TextView tvTapToContinue;
    TextView tvOops;
    ImageView ivTimeOutCross;
    RelativeLayout rlTimeOutScreen;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment;
     * the timer thread uses it to update the bar from off that thread.
     */
    private Handler mHandler;
    /**
     * Elapsed count shared by the timer thread, which alone writes it, and by the UI thread, which
     * reads it for the bar and for scoring; volatile so each reader sees the latest write.
     */
    private volatile int progressState = 0;
    AdView adView;

    // 1 marks the single target tile, 0 all others
    int[] colorArray = new int[30];
    /**
     * Index 0..29 of the target tile, used for both colorArray and relativeLayouts.
     */
    int randomLocation;
    /**
     * Set on the first tile tap, so later taps, including those during the win or loss delay, are
     * ignored.
     */
    private boolean answered = false;

    Random random;

    AppSP sp;

    /**
     * Builds the board before any view exists: it clears all thirty slots, draws one target index
     * and marks it, so that initializeRL can later paint the matching tile.
     */
    public FragmentLevelSixRoundOne() {

        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = 0;
        }
        printArray();
        random = new Random();
        // nextInt(30) yields 0..29, exactly the range of both arrays.
        randomLocation = random.nextInt(30);

        colorArray[randomLocation] = 1;
        System.out.println("*************************************");
        printArray();

        mHandler = new Handler();
    }


    /**
     * Writes each of the thirty slots to standard output; it is called before and after the target
     * is placed.
     */
    public void printArray() {
        for (int i = 0; i < 30; i++) {
            System.out.println("array[" + i + "]: " + colorArray[i]);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_level_six_round_one, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preferences helper that giveScore writes the round's points to.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // Global must report running before the timer thread starts, since the thread only counts
        // up while Global.running is true.
        Global.startRunning();
        Global.alive();

        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        // Order matters: tiles, then timer, then ad, so the board is painted and clickable by the
        // time the count begins.
        initializeRL(view);
        initializeProgressBar(view);
        createAd(view);
    }

    /**
     * Requests a banner ad. The view is hidden when loading fails and shown when it succeeds, so a
     * failed load takes no screen space.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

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
     * Resolves each tile by name at run time through getIdentifier, makes this fragment its click
     * listener and paints it dark. The second loop then paints only the randomLocation tile light.
     */
    public void initializeRL(View view) {
        relativeLayouts = new RelativeLayout[30];

        for (int i = 0; i < relativeLayouts.length; i++) {
            // Names are 1-based while the array is 0-based. For example, randomLocation 7 lights
            // rlLevelSixRoundOne8.
            String relativeLayout = relativeLayoutsPrefix + (i + 1);
            int relativeLayoutID = getResources().getIdentifier(relativeLayout, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(relativeLayoutID);
            relativeLayouts[i].setOnClickListener(this);
            relativeLayouts[i].setBackgroundResource(R.drawable.yellow_dark);
        }

        for (int i = 0; i < relativeLayouts.length; i++) {
            if (i == (randomLocation)) {
                relativeLayouts[i].setBackgroundResource(R.drawable.yellow_light);
                break;
            }
        }
    }

    /**
     * Maps the tapped view back to its index by comparing its id with each of the thirty tiles. It
     * then checks that index in colorArray to choose between win and loss.
     */
    @Override
    public void onClick(View v) {
        if (answered) {
            return;
        }

        for (int i = 0; i < relativeLayouts.length; i++) {
            if (relativeLayouts[i].getId() == v.getId()) {
                answered = true;

                // Right tile: a short Tada, then winState after 500 ms.
                if (colorArray[i] == 1) {
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .playOn(relativeLayouts[i]);

                    // The round stops at the tap, so the timer can't run out during the 500 ms
                    // Tada; the animation finishes before the fragment is replaced.
                    Global.stopRunning();
                    Global.destroy = true;
                    new Handler().postDelayed(() -> {
                        winState();
                    }, 500);
                } else {
                    // Wrong tile: the timer stops at once. Both the tapped tile and the real
                    // target then flash with repeat -1, that is without end, so the player sees
                    // where the target was during the 2000 ms before lostState.
                    Global.stopRunning();
                    Global.destroy = true;
                    YoYo.with(Techniques.Flash)
                            .repeat(-1)
                            .playOn(relativeLayouts[i]);

                    YoYo.with(Techniques.Flash)
                            .repeat(-1)
                            .playOn(relativeLayouts[randomLocation]);

                    new Handler().postDelayed(() -> {
                        lostState();
                    }, 2000);
                }

                break;
            }
        }
    }

    /**
     * Sets the bar's range to 0..60000 and starts the worker that drives it. The bar only moves
     * through mHandler posts, because the worker is not the UI thread.
     */
    public void initializeProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // Each running pass adds 4 and then sleeps at least 1 ms, so a full bar takes 15000
        // passes, about 15 seconds or more. Example: progressState 20000 means at least 5000 ms of
        // running time have passed.
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += 4;
                    // The posted lambda reads progressState when it runs, not when it is posted,
                    // so the bar may show a slightly later value.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Timeout path: once the count reaches 60000, the round is stopped and destroy is
                // set. The check in the try block below then breaks the loop after the UI work has
                // been queued.
                if (progressState >= 60000) {

                    Global.stopRunning();
                    Global.destroy = true;

                    // With no activity to draw on, the thread simply ends here; destroy is already
                    // set.
                    if (getLifecycleActivity() == null) {
                        return;
                    }

                    getLifecycleActivity().runOnUiThread(() -> {
                        // Blocks all touches on the window while the cross and Oops animations
                        // play, so the overlay cannot be tapped early.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // The cross drops out, then Oops stands up, then after 1000 ms touches are
                        // restored and the overlay waits for a tap.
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
                                                    public void onAnimationStart(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {

                                                        new Handler().postDelayed(() -> {
                                                            if (getLifecycleActivity() == null) {
                                                                return;
                                                            }
                                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                            ivTimeOutCross.setVisibility(View.GONE);
                                                            tvOops.setVisibility(View.GONE);
                                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                                            // A tap on the overlay leaves the round only after
                                                            // this listener is set; it opens
                                                            // FragmentLevelSixFailed for round 1.
                                                            rlTimeOutScreen.setOnClickListener(view -> {
                                                                Bundle bundle = new Bundle();

                                                                bundle.putInt("levelRound", 1);
                                                                // Reason 0 is sent from this timeout path; lostState
                                                                // sends 1 for a wrong tile.
                                                                bundle.putInt("roundFailReason", 0);
                                                                bundle.putString("levelResult", "fail");
                                                                FragmentLevelSixFailed fragment = new FragmentLevelSixFailed();
                                                                fragment.setArguments(bundle);
                                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                                                                fragmentTransaction.commit();
                                                            });
                                                        }, 1000);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {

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

                    // Checked before the running test, so a win, loss or timeout ends the thread
                    // even while the round is not running.
                    if (Global.destroy) {
                        break;
                    }

                    // While not running, the loop goes straight back to its condition without
                    // counting or sleeping, so the bar holds still.
                    if (!Global.isRunning()) {
                        continue;
                    }

                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });
        mThread.start();

    }

    /**
     * Passes round 2 and a win result to the description screen. The score is computed and stored
     * before the activity check, so it is saved even if no transaction follows.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");

        // The count froze at the tap, because onClick stopped the round and set destroy there, so
        // the 500 ms delay costs no points.
        giveScore(progressState);

        FragmentLevelSixDescription fragment = new FragmentLevelSixDescription();
        fragment.setArguments(bundle);
        if (getLifecycleActivity() == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
        fragmentTransaction.commit();
    }


    /**
     * Maps elapsed progress to points in bands. Up to 30000 gives 25, up to 40000 gives 20, up to
     * 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5. Each band stores the same
     * value it returns. Example: a tap at 42000 lands in the third band, so it stores and returns
     * 15.
     */
    public int giveScore(int score) {

        if (score > 0 && score <= 30000) {
            sp.savePreferences("totalLevelScore", 25);
            score = 25;
        } else if (score > 30000 && score <= 40000) {
            sp.savePreferences("totalLevelScore", 20);
            score = 20;
        } else if (score > 40000 && score <= 45000) {
            sp.savePreferences("totalLevelScore", 15);
            score = 15;
        } else if (score > 45000 && score <= 50000) {
            sp.savePreferences("totalLevelScore", 10);
            score = 10;
        } else if (score > 50000 && score < 60000) {
            sp.savePreferences("totalLevelScore", 5);
            score = 5;
        } else {
            // Zero or a full bar earns nothing, and no preference is written on this path.
            score = 0;
        }

        // Reads the stored value back for logging only.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));

        return score;
    }

    /**
     * Plays the same cross-and-Oops sequence as the timeout path. It is reached from a wrong tap,
     * 2000 ms after that tap.
     */
    public void lostState() {
        if (getLifecycleActivity() == null) {
            return;
        }
        // Touches stay blocked until 1000 ms after the Oops animation ends, so the flashing tiles
        // and the overlay cannot be tapped mid-sequence.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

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
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        new Handler().postDelayed(() -> {

                                            if (getLifecycleActivity() == null) {
                                                return;
                                            }

                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            rlTimeOutScreen.setOnClickListener(view -> {
                                                Bundle bundle = new Bundle();

                                                bundle.putInt("levelRound", 1);

                                                bundle.putString("levelResult", "fail");
                                                // Reason 1 marks a wrong-tile loss, as opposed to 0
                                                // from the timeout path.
                                                bundle.putInt("roundFailReason", 1);
                                                FragmentLevelSixFailed fragment = new FragmentLevelSixFailed();
                                                fragment.setArguments(bundle);
                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                                                fragmentTransaction.commit();
                                            });
                                        }, 1000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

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
