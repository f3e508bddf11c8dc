/*
 * Runs the answer screen of a counting round: the player sees one image, taps a keypad to enter
 * how many times it appeared, and races a 60000-unit progress bar. onViewCreated loads the stored
 * total score, wires the keypad, starts a background timer thread, reads the target image and
 * count from the arguments, then loads a banner ad. The timer thread and onClick share the running
 * flag and progressState: a submit clears running so the thread stops, while a timeout makes the
 * thread start the failure animation itself. A right answer adds a time-based bonus to
 * "totalLevelScore" and opens the passed screen; a wrong answer or timeout plays the failure
 * animation and waits for a tap to open the failed screen.
 */
package com.torlalin.brainskillgames.Fragments.LevelFive;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

public class FragmentLevelFiveRoundTwo extends Fragment implements View.OnClickListener {
    private EditText etImageCount;
    private TextView tvRound;
    private String roundOne = "Round 1 of 2";
    private String roundTwo = "Round 2 of 2";
    private ImageView ivSelectedImage;
    /**
     * Expected answer, copied from the "selectedImageCount" argument in setBundle; with no
     * arguments it stays 0, so an entered 0 would then match.
     */
    private int selectedImageCount = 0;
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn11;
    /**
     * The clear key (btn10) and enter key (btn12) are layouts rather than Buttons; onClick tells
     * all twelve keys apart only by view id, so the type does not matter.
     */
    private RelativeLayout btn10, btn12;
    private ProgressBar progressbar;
    /**
     * Elapsed time units, written only by the timer thread and read on the UI thread by the
     * progress posts and by winState for scoring; volatile so those reads see the latest value.
     */
    private volatile int progressState = 0;
    private Thread mThread;
    /**
     * Cleared by a submit or by the timeout itself; the timer thread returns after its next sleep
     * once it sees false.
     */
    private volatile boolean running = true;
    /**
     * Bound to the looper of the thread that constructs the fragment; the timer thread posts
     * progress updates through it so setProgress runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Snapshot of the stored total taken once in onViewCreated; giveScore adds its bonus to this
     * value rather than rereading preferences.
     */
    int currentScore =0;
    TextView tvTapToContinue, tvOops;
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    AppSP sp;
    AdView adView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_level_five_round_two, container, false);
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Read before the timer starts, so a score saved elsewhere while this round runs would be
        // overwritten by giveScore.
        currentScore = sp.readInt("totalLevelScore");

        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        Global.startRunning();
        Global.alive();

        // Views must be found before the timer thread starts, because its posts and timeout code
        // touch progressbar and the overlay views.
        initViews(view);
        initializeProgressBar(view);
        // Runs after initViews because it sets the background of ivSelectedImage.
        setBundle();
        createAd(view);
    }

    /**
     * The banner keeps its layout visibility until a result arrives; the listener then hides it on
     * failure or shows it once loaded.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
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
     * Every key registers this fragment as its listener, so each press arrives in onClick.
     */
    public void initViews(View view) {
        ivSelectedImage = view.findViewById(R.id.ivSelectedImage);
        etImageCount = view.findViewById(R.id.etImageCount);
        btn1 = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);
        btn3 = view.findViewById(R.id.btn3);
        btn4 = view.findViewById(R.id.btn4);
        btn5 = view.findViewById(R.id.btn5);
        btn6 = view.findViewById(R.id.btn6);
        btn7 = view.findViewById(R.id.btn7);
        btn8 = view.findViewById(R.id.btn8);
        btn9 = view.findViewById(R.id.btn9);
        btn10 = view.findViewById(R.id.btn10);
        btn11 = view.findViewById(R.id.btn11);
        btn12 = view.findViewById(R.id.btn12);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn10.setOnClickListener(this);
        btn11.setOnClickListener(this);
        btn12.setOnClickListener(this);
    }

    /**
     * Starts a background loop that adds 5 units and sleeps 1 ms per pass while Global.running is
     * set. Reaching 60000 takes 12000 passes, so at least 12 seconds plus scheduling delay.
     */
    public void initializeProgressBar(View view)
    {
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                // While Global.running is false the loop still sleeps and checks the exit flags
                // but adds nothing, which holds the bar where it is.
                if (Global.running) {
                    progressState += 5;
                    // The posted lambda reads progressState when it runs, not when it was posted,
                    // so the bar may skip ahead by several steps if the UI thread is busy.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Timeout path; clearing running makes the exit check after the next sleep end the
                // loop, so this block runs only once.
                if (progressState >= 60000) {
                    running = false;

                    getLifecycleActivity().runOnUiThread(() -> {
                        // The activity may be gone by the time the UI thread runs this Runnable,
                        // so nothing is touched in that case.
                        if(getLifecycleActivity() == null)
                        {
                            return;
                        }

                        // Blocks every touch on the window while the overlay animates, so the
                        // keypad cannot submit an answer after time ran out.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // Sequence: the cross drops out, then the Oops text stands up, then one
                        // second later touches come back and the overlay waits for a tap.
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

                                                        // The delayed step re-checks the activity because a
                                                        // second has passed and the fragment may have been
                                                        // replaced.
                                                        new Handler().postDelayed(() -> {
                                                            if(getLifecycleActivity() == null)
                                                            {
                                                                return;
                                                            }
                                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                            ivTimeOutCross.setVisibility(View.GONE);
                                                            tvOops.setVisibility(View.GONE);
                                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                                            // Tapping the overlay opens the failed screen;
                                                            // roundFailReason 0 marks a timeout, while lostState
                                                            // sends 1 for a wrong answer.
                                                            rlTimeOutScreen.setOnClickListener(v -> {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("levelRound", 2);
                                                                bundle.putInt("roundFailReason", 0);
                                                                bundle.putString("levelResult", "fail");

                                                                FragmentLevelFiveFailed fragmentLevelFiveFailed = new FragmentLevelFiveFailed();
                                                                fragmentLevelFiveFailed.setArguments(bundle);

                                                                androidx.fragment.app.FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                transaction.replace(R.id.fragPlaceholder, fragmentLevelFiveFailed);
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
                    Thread.sleep(1);
                    // Checked after every sleep, so pressing enter on the UI thread, or leaving the
                    // round (Global.destroy), ends the loop within about one pass.
                    if (running == false || Global.destroy)
                            return;
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop keeps counting, so interrupting
                    // mThread does not stop it.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }
    @Override
    public void onClick(View v) {
        // Digit keys append to the text, so tapping 1 then 2 leaves "12"; btn11 is the 0 key,
        // btn10 clears and btn12 submits.
        switch (v.getId()) {
            case R.id.btn1:
                etImageCount.setText(etImageCount.getText().toString().concat("1"));
                break;
            case R.id.btn2:
                etImageCount.setText(etImageCount.getText().toString().concat("2"));
                break;
            case R.id.btn3:
                etImageCount.setText(etImageCount.getText().toString().concat("3"));
                break;
            case R.id.btn4:
                etImageCount.setText(etImageCount.getText().toString().concat("4"));
                break;
            case R.id.btn5:
                etImageCount.setText(etImageCount.getText().toString().concat("5"));
                break;
            case R.id.btn6:
                etImageCount.setText(etImageCount.getText().toString().concat("6"));
                break;
            case R.id.btn7:
                etImageCount.setText(etImageCount.getText().toString().concat("7"));
                break;
            case R.id.btn8:
                etImageCount.setText(etImageCount.getText().toString().concat("8"));
                break;
            case R.id.btn9:
                etImageCount.setText(etImageCount.getText().toString().concat("9"));
                break;
            case R.id.btn10:
                // Clears the whole entry; there is no single-digit delete.
                etImageCount.setText("");
                break;
            case R.id.btn11:
                etImageCount.setText(etImageCount.getText().toString().concat("0"));
                break;
            case R.id.btn12:
                // Do something at enter button
                // Nothing entered yet, ignore the submit
                if (etImageCount.getText().toString().isEmpty()) {
                    break;
                }
                // An answer too long for an int is counted as wrong.
                boolean correct;
                try {
                    correct = Integer.parseInt(etImageCount.getText().toString()) == selectedImageCount;
                } catch (NumberFormatException e) {
                    correct = false;
                }
                // Both branches clear running before leaving, so the timer thread returns after
                // its next sleep instead of reaching the timeout and starting its own overlay.
                if (correct) {
                    running = false;
                    winState();
                } else {
                    running = false;
                    lostState();
                }
                break;
        }
    }
    /**
     * Reads the image drawable to show and the count to check from the arguments set by
     * FragmentLevelFiveRoundTwoSlider; without arguments only a debug log is written and the
     * defaults stay.
     */
    public void setBundle()
    {
        Bundle bundle = getArguments();
        if(bundle !=null) {
            int myImage = bundle.getInt("selectedImage");
            int mCount = bundle.getInt("selectedImageCount");
            bundle.getInt("levelRound");

            // The value is a drawable resource id, used as the view background.
            ivSelectedImage.setBackgroundResource(myImage);
            selectedImageCount = mCount;

        } else {
            Debug.testingLog("Bundle in null");
        }
    }

    /**
     * Scores by the current progressState before swapping screens; the passed screen gets
     * levelRound 3 and levelResult "win".
     */
    public void winState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult","win");

        // The return value is not used here; giveScore already saved the new total.
        giveScore(progressState);

        FragmentLevelFivePassed fragmentLevelFivePassed = new FragmentLevelFivePassed();
        fragmentLevelFivePassed.setArguments(bundle);

        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragmentLevelFivePassed);
        transaction.commit();
    }

    /**
     * Same overlay sequence as the timeout path in initializeProgressBar, but it runs directly on
     * the UI thread from onClick and marks the failure with roundFailReason 1.
     */
    public void lostState()
    {

        // Touches stay blocked until one second after the Oops animation ends, so the user cannot
        // submit again or tap through early.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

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

                                        // Runs a second later on the UI thread; the activity check
                                        // covers the fragment being detached during that wait.
                                        new Handler().postDelayed(() -> {

                                            if(getLifecycleActivity() == null)
                                            {
                                                return;
                                            }
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            // The overlay only becomes tappable here, after the
                                            // animations, so the failed screen cannot open before
                                            // they finish.
                                            rlTimeOutScreen.setOnClickListener(view -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 2);
                                                bundle.putString("levelResult","fail");
                                                bundle.putInt("roundFailReason", 1);

                                                FragmentLevelFiveFailed fragmentLevelFiveFailed = new FragmentLevelFiveFailed();
                                                fragmentLevelFiveFailed.setArguments(bundle);

                                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.fragPlaceholder, fragmentLevelFiveFailed);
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

    /**
     * Maps elapsed units to a bonus: up to 30000 gives 25, up to 40000 gives 20, up to 45000 gives
     * 15, below 50000 gives 10, below 60000 gives 5. Example: a submit at 42000 saves currentScore
     * + 15; exactly 45000 still gets 15 and exactly 50000 gets 5. At 0 or at 60000 and above no
     * branch matches, nothing is saved and 0 is returned; otherwise the new total is returned, not
     * the bonus.
     */
    public int giveScore(int time)
    {
        int score = 0;
        if (time > 0 && time <= 30000) {
            score = currentScore + 25;
            sp.savePreferences("totalLevelScore", score);

        } else if (time > 30000 && time <= 40000) {
            score = currentScore + 20;
            sp.savePreferences("totalLevelScore", score);

        } else if (time > 40000 && time <= 45000) {
            score = currentScore + 15;
            sp.savePreferences("totalLevelScore", score);

        } else if (time > 45000 && time < 50000) {
            score = currentScore + 10;
            sp.savePreferences("totalLevelScore", score);

        } else if (time >= 50000 && time < 60000) {
            score = currentScore + 5;
            sp.savePreferences("totalLevelScore", score);

        }

        // Debug output of the stored total after saving.
        System.out.println("score2: " + sp.readInt("totalLevelScore"));
        return score;

    }
}
