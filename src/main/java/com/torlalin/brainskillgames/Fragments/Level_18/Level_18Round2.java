/*
 * Runs a timed puzzle round with twelve bulbs, each drawn as an off image and an on image. A tap
 * on any of the 24 images sets a fixed group of on images visible or invisible, and the round is
 * won once all twelve on images are visible. onViewCreated binds the views and then starts a
 * worker thread that adds 3 to a shared counter, progressState, about every millisecond while
 * Global reports running. Lighting every bulb calls winState, which scores by that counter and
 * swaps in Level_18Passed. If the counter reaches 60000 first, a timeout animation chain plays and
 * a tap then swaps in Level_18Failed.
 */
package com.torlalin.brainskillgames.Fragments.Level_18;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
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

/**
 * Acts as the click listener for all 24 bulb images, so one switch on the view id handles every
 * tap.
 */
public class Level_18Round2 extends Fragment implements View.OnClickListener {

    /**
     * Elapsed ticks, from 0 to 60000. The worker thread writes it, while the UI thread reads it in
     * progress posts and in winState, hence volatile. It grows by 3 per running iteration, so
     * reaching 60000 takes 20000 iterations, each sleeping at least 1 ms.
     */
    public volatile int progressState = 0;
    private ProgressBar progressbar;
    /**
     * Twelve off/on image pairs. Only the visibility of the _On images decides the win, although a
     * few taps also set an _Off image visible.
     */
    private ImageView
            bulb1_Off,bulb2_Off,bulb3_Off,bulb4_Off,bulb5_Off,bulb6_Off,
            bulb7_Off,bulb8_Off,bulb9_Off,bulb10_Off,bulb11_Off,bulb12_Off,
            bulb1_On,bulb2_On,bulb3_On,bulb4_On,bulb5_On,bulb6_On,
            bulb7_On,bulb8_On,bulb9_On,bulb10_On,bulb11_On,bulb12_On;
    /**
     * Static, so it refers to the worker most recently started by any instance of this fragment.
     */
    public static Thread mThread;
    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * it. The worker posts its progress-bar updates through this handler.
     */
    private final Handler mHandler = new Handler();
    /**
     * Timeout overlay and its two children, bound in init and used only by the timeout chain in
     * the worker.
     */
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    AppSP sp;
    AdView adView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the level_18_round1 layout, so every id looked up below must exist in that
        // layout.
        return inflater.inflate(R.layout.level_18_round1,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getContext());
        // Marks the game as running before the worker starts, because the worker advances the
        // counter only while Global.running is true.
        Global.startRunning();
        Global.alive();

        // The order matters: bulbs and overlay views are bound before initProgressBar starts the
        // worker, whose timeout branch uses rlTimeOutScreen, ivTimeOutCross and tvTapToContinue.
        InitializeIds(view);
        init(view);
        initProgressBar(view);
        createAd(view);
    }

    /**
     * Requests a banner for the layout's adView and makes it visible only once an ad has loaded. A
     * failed load sets it to GONE, so it takes up no layout space.
     */
    public void createAd(View view)
    {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds the timeout overlay, its cross icon and its tap-to-continue prompt.
     */
    public void init(View view)
    {
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
    }

    /**
     * Each case applies a fixed pattern of visibility changes and then calls checkVisibility. For
     * example, tapping bulb_off1 shows on images 1, 3 and 6 and hides on image 12. A following tap
     * on bulb_on1 hides 1 and 3 and shows 9. An INVISIBLE view receives no touches, so which image
     * of a pair can answer a tap depends on the current visibility.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.bulb_off1:
                bulb3_On.setVisibility(View.VISIBLE);
                bulb12_On.setVisibility(View.INVISIBLE);
                bulb6_On.setVisibility(View.VISIBLE);
                bulb1_On.setVisibility(View.VISIBLE);
                // The check runs after every tap, so a win is detected on the very tap that
                // completes the set.
                checkVisibility();
                break;
            case R.id.bulb_on1:
                bulb1_On.setVisibility(View.INVISIBLE);
                bulb9_On.setVisibility(View.VISIBLE);
                bulb3_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off2:
                bulb2_On.setVisibility(View.VISIBLE);
                bulb10_On.setVisibility(View.VISIBLE);
                bulb5_On.setVisibility(View.VISIBLE);
                bulb9_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on2:
                bulb2_On.setVisibility(View.INVISIBLE);
                // Sets bulb5_Off, not bulb5_On, visible. Only on images count toward the win, so
                // this line alone changes no win condition.
                bulb5_Off.setVisibility(View.VISIBLE);
                bulb12_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off3:
                bulb3_On.setVisibility(View.VISIBLE);
                bulb7_On.setVisibility(View.VISIBLE);
                bulb5_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on3:
                bulb3_On.setVisibility(View.INVISIBLE);
                bulb7_On.setVisibility(View.INVISIBLE);
                // Shows the off image of bulb 8, which the win check ignores.
                bulb8_Off.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off4:
                bulb3_On.setVisibility(View.VISIBLE);
                bulb4_On.setVisibility(View.VISIBLE);
                bulb11_On.setVisibility(View.VISIBLE);
                bulb6_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on4:
                bulb4_On.setVisibility(View.INVISIBLE);
                // Shows the off image of bulb 8 again, which leaves the win condition unaffected.
                bulb8_Off.setVisibility(View.VISIBLE);
                bulb7_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off5:
                bulb5_On.setVisibility(View.VISIBLE);
                bulb6_On.setVisibility(View.VISIBLE);
                bulb9_On.setVisibility(View.VISIBLE);
                bulb10_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on5:
                bulb1_On.setVisibility(View.INVISIBLE);
                bulb6_On.setVisibility(View.INVISIBLE);
                bulb9_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off6:
                bulb1_On.setVisibility(View.VISIBLE);
                bulb10_On.setVisibility(View.INVISIBLE);
                bulb3_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on6:
                // This case hides no on image. It shows bulb1_Off and bulb12_On, so only bulb 12
                // moves toward the win.
                bulb1_Off.setVisibility(View.VISIBLE);
                bulb12_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off7:
                bulb7_On.setVisibility(View.VISIBLE);
                bulb9_On.setVisibility(View.INVISIBLE);
                bulb11_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on7:
                bulb7_On.setVisibility(View.INVISIBLE);
                bulb2_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off8:
                bulb8_On.setVisibility(View.VISIBLE);
                bulb1_On.setVisibility(View.VISIBLE);
                bulb10_On.setVisibility(View.VISIBLE);
                bulb5_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on8:
                bulb8_On.setVisibility(View.INVISIBLE);
                bulb6_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off9:
                bulb9_On.setVisibility(View.VISIBLE);
                bulb1_On.setVisibility(View.INVISIBLE);
                bulb10_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on9:
                bulb7_On.setVisibility(View.INVISIBLE);
                bulb9_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off10:
                bulb10_On.setVisibility(View.VISIBLE);
                bulb6_On.setVisibility(View.INVISIBLE);
                bulb4_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on10:
                bulb3_On.setVisibility(View.INVISIBLE);
                bulb10_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off11:
                bulb12_On.setVisibility(View.VISIBLE);
                bulb8_On.setVisibility(View.VISIBLE);
                bulb11_On.setVisibility(View.VISIBLE);
                bulb4_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on11:
                bulb11_On.setVisibility(View.INVISIBLE);
                bulb9_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_off12:
                bulb11_On.setVisibility(View.INVISIBLE);
                bulb12_On.setVisibility(View.VISIBLE);
                checkVisibility();
                break;
            case R.id.bulb_on12:
                bulb12_On.setVisibility(View.INVISIBLE);
                bulb5_On.setVisibility(View.VISIBLE);
                bulb6_On.setVisibility(View.INVISIBLE);
                checkVisibility();
                break;
        }
    }

    /**
     * Looks up all 24 bulb images and registers this fragment as the click listener for each one.
     * If an id is missing from the layout, findViewById yields null and the setOnClickListener
     * calls below throw a NullPointerException.
     */
    public void InitializeIds(View view)
    {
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

        // Both the off and on images get the listener, since onClick has a case for every one of
        // the 24 ids.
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

    /**
     * Gives the bar the same 0..60000 range the counter uses and starts the worker thread that
     * drives both the progress display and the timeout.
     */
    public void initProgressBar(View view)
    {
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // initializing the thread
        mThread = new Thread(() -> {
            // Loops until the counter reaches 60000. While Global.running is false, the counter
            // holds and the sleep below is skipped as well, so the loop repeats without pausing.
            while (progressState< 60000){
                if(Global.running) {
                    // Only this thread modifies the counter. Other threads just read it.
                    progressState+=3;
                    // update the progress bar
                    mHandler.post(() -> progressbar.setProgress(progressState));

                }  if(progressState>=60000) {
                    // Timeout branch, entered in the same iteration that brings the counter to
                    // 60000, e.g. 59997 + 3. Stopping Global and setting destroy makes the check
                    // further down return, so this branch runs at most once per thread.
                    Global.stopRunning();
                    Global.destroy = true;
                    // If no activity is available, the thread ends here without showing the
                    // overlay.
                    if(getLifecycleActivity()==null){
                        return;
                    }
                    // Overlay changes and animations are views work, so they run on the UI thread.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if(getLifecycleActivity()==null){
                            return;
                        }
                        // Sets window flag 16. The end of the chain clears it again before the
                        // overlay gets its tap handler, so the two calls must stay paired.
                        getLifecycleActivity().getWindow().setFlags(16, 16);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // First step of a chain. The cross drops out over 1000 ms, then 500 ms
                        // later the prompt rolls in over 1000 ms and rolls out again. Another 500
                        // ms later, the flag is cleared and the overlay becomes tappable. Each
                        // step starts from the previous step's onAnimationEnd, so the whole
                        // sequence lasts more than 3000 ms.
                        YoYo.with(Techniques.DropOut).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).
                                interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Stops the chain if the activity is gone by the time the
                                        // cross animation ends.
                                        if(getLifecycleActivity()==null){
                                            return;
                                        }
                                        new Handler().postDelayed(() -> {
                                            // Replaces the cross with the tap prompt before the
                                            // prompt is animated.
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.RollIn).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).
                                                    interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animator) {
                                                        }
                                                        @Override
                                                        public void onAnimationEnd(Animator animator) {
                                                            // No duration is set here, so RollOut runs with the
                                                            // animation library's default duration.
                                                            YoYo.with(Techniques.RollOut).pivot(Float.MAX_VALUE, Float.MAX_VALUE).
                                                                    interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animator) {
                                                                        }
                                                                        @Override
                                                                        public void onAnimationEnd(Animator animator) {
                                                                            new Handler().postDelayed(() -> {
                                                                                // Skips clearing the flag and attaching the handler
                                                                                // when no activity is available at that moment.
                                                                                if(getLifecycleActivity()==null){
                                                                                    return;
                                                                                }
                                                                                // Clears flag 16, set at the start of the chain, and
                                                                                // only then attaches the tap handler. A tap on the
                                                                                // overlay before this point has no handler to run.
                                                                                getLifecycleActivity().getWindow().clearFlags(16);
                                                                                // A tap reports round 2 as failed with reason 0 and
                                                                                // replaces whatever is in fragPlaceholder with
                                                                                // Level_18Failed.
                                                                                rlTimeOutScreen.setOnClickListener(view -> {
                                                                                    Bundle b1 = new Bundle();
                                                                                    b1.putInt("levelRound",2);
                                                                                    b1.putInt("roundFailReason",0);
                                                                                    b1.putString("levelResult","fail");
                                                                                    Level_18Failed level_18Failed = new Level_18Failed();
                                                                                    level_18Failed.setArguments(b1);
                                                                                    FragmentTransaction f1 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    f1.replace(R.id.fragPlaceholder,level_18Failed);
                                                                                    f1.commit();
                                                                                });
                                                                            },500);
                                                                        }
                                                                        @Override
                                                                        public void onAnimationCancel(Animator animator) {
                                                                        }
                                                                        @Override
                                                                        public void onAnimationRepeat(Animator animator) {
                                                                        }
                                                                    }).playOn(tvTapToContinue);
                                                        }
                                                        @Override
                                                        public void onAnimationCancel(Animator animator) {
                                                        }
                                                        @Override
                                                        public void onAnimationRepeat(Animator animator) {
                                                        }
                                                    }).playOn(tvTapToContinue);
                                        },500);
                                    }
                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                }).playOn(ivTimeOutCross);
                    });
                }
                try {
                    // Ends the thread once Global.destroy is true. The timeout branch above sets
                    // it, so the thread finishes in the same iteration that timed out.
                    if(Global.destroy)
                        return;
                    // Sleeps 1 ms per iteration only while running, which paces the 20000
                    // increments of 3 to at least 20 seconds in total.
                    if(Global.isRunning()) {
                        // Sleep for 1 millisecond.
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only prints its stack trace, and the loop carries on.
                    e.printStackTrace();
                }
            }
        });
        // A new worker is started on each onViewCreated, and the static mThread keeps the
        // reference to it.
        mThread.start();
    }

    /**
     * Reports a won round under levelRound 3, adds the time bonus for the current counter, and
     * replaces this fragment with Level_18Passed. The value giveScore returns is not used here.
     */
    public void winState(){
        Bundle b1 = new Bundle();
        b1.putInt("levelRound",3);
        b1.putString("levelResult","win");
        // Scores before the fragment swap, using progressState as it was read at the moment of the
        // winning tap.
        giveScore(progressState);
        Level_18Passed level_18Passed = new Level_18Passed();
        level_18Passed.setArguments(b1);
        FragmentTransaction f1 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        f1.replace(R.id.fragPlaceholder,level_18Passed);
        f1.commit();
    }

    /**
     * Adds a bonus to the stored "totalLevelScore" by elapsed ticks, and a lower count gives more
     * points. The coded bands are (0,30000] +25, (30000,40000] +20, (40000,45000] +15,
     * (45000,50000] +10, (50000,60000) +5. For example, finishing at 35000 ticks, after at least
     * about 11.7 s, adds 20.
     */
    public int giveScore(int ts) {

        // Reads the running total. Each band below adds its bonus to it and writes it back under
        // the same key.
        int score = sp.readInt("totalLevelScore");

        if (ts > 0 && ts <= 30000) {
            score += 25;
            sp.savePreferences("totalLevelScore",score);
        } else if (ts > 30000 && ts <= 40000) {
            score += 20;
            sp.savePreferences("totalLevelScore",score);
        } else if (ts > 40000 && ts <= 45000) {
            score += 15;
            sp.savePreferences("totalLevelScore",score);
        } else if (ts > 45000 && ts <= 50000) {
            score += 10;
            sp.savePreferences("totalLevelScore",score);
        } else if (ts > 50000 && ts < 60000) {
            score += 5;
            sp.savePreferences("totalLevelScore",score);
        } else {
            // Outside every band, e.g. ts 0 or 60000, the result is 0 and nothing is saved, so the
            // stored total stays unchanged.
            score = 0;
        }
        // Prints the stored total, which includes any update made above.
        System.out.println("score2: " + sp.readInt("totalLevelScore"));
        // Returns the new total, not just the bonus, or 0 when no band matched. For example, a
        // stored total of 40 with ts 45000 falls in (40000,45000] and returns 55.
        return score;
    }


    /**
     * Win check: all twelve on images must be VISIBLE, and the off images are ignored. Because it
     * runs after each tap, winState fires on the first tap that completes the set.
     */
    public void checkVisibility(){
        if(bulb1_On.getVisibility()==View.VISIBLE &&
                bulb2_On.getVisibility()==View.VISIBLE &&
                bulb3_On.getVisibility()==View.VISIBLE &&
                bulb4_On.getVisibility()==View.VISIBLE &&
                bulb5_On.getVisibility()==View.VISIBLE &&
                bulb6_On.getVisibility()==View.VISIBLE &&
                bulb7_On.getVisibility()==View.VISIBLE &&
                bulb8_On.getVisibility()==View.VISIBLE &&
                bulb9_On.getVisibility()==View.VISIBLE &&
                bulb10_On.getVisibility()==View.VISIBLE &&
                bulb11_On.getVisibility()==View.VISIBLE &&
                bulb12_On.getVisibility()==View.VISIBLE) {

            winState();
        }
    }
}
