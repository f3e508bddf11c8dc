/*
 * Runs one timed round in which the player reads a randomly filled meter, types its value on an
 * on-screen keypad, and passes if the guess is close enough for the stored difficulty.
 * onViewCreated wires the keypad and picks the target, then starts a worker thread that counts
 * progressState up to 60000 and mirrors it onto the timer bar through the main-thread Handler. A
 * submit tap compares the guess using checkMath and ends the round in winState or lostState, while
 * the worker's own limit ends it as a timeout. Each ending sets Global.destroy so the worker loop
 * returns. Both failure paths play the same overlay animation and wait for a tap before swapping
 * in FragmentLevelFourFailed with their fail reason.
 */
package com.torlalin.brainskillgames.Fragments.LevelFour;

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
import androidx.fragment.app.FragmentManager;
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

import java.util.Random;

/**
 * Acts as the click listener for all twelve keypad views, and onClick dispatches on the view id.
 */
public class FragmentLevelFourRoundOne extends Fragment implements View.OnClickListener {

    private TextView tvLevelPrompt;

    /**
     * Worker that advances the round timer; it is created and started once, in
     * initializeProgressBar.
     */
    private Thread mThread;
    private ProgressBar progressbartimer;
    private ImageView ivTimeOutCross;
    AdView adView;
    private RelativeLayout rlTimeOutScreen;
    private TextView tvOops, tvTapToContinue;
    /**
     * Created in the constructor with the no-argument Handler, so it posts to the Looper of the
     * thread that builds the fragment; the worker pushes every timer update through it.
     */
    private Handler mHandler;

    /**
     * Labels for tvRoundPrompt; setBundle chooses among them by the levelRound argument.
     */
    private String roundOne = "Round 1 of 3";
    private String roundTwo = "Round 2 of 3";
    private String roundThree = "Round 3 of 3";

    /**
     * btn10 and btn12 are RelativeLayouts rather than Buttons; in onClick btn10 clears the input
     * and btn12 submits it.
     */
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn11;
    private RelativeLayout btn10, btn12;

    private EditText etUserInput;

    private TextView tvRoundPrompt;

    /**
     * Volatile because the worker writes it while posted runnables and winState read it on the
     * main thread; it climbs by 5 per running pass and stops at 60000.
     */
    private volatile int progressState = 0;
    private boolean running = true;

    private ProgressBar progressBar;

    /**
     * randomProgressBarValue is the target the player must guess, set once in initViews to a value
     * from 0 to 99.
     */
    int randomProgressBarValue = 0, currentScore = 0;

    /**
     * Filled just before lostState so the tap-to-continue handler can pass them on as "cans" and
     * "uans".
     */
    int computedAnswer = 0, userAnswer = 0;

    /**
     * Preference helper: onClick reads the difficulty from it and giveScore writes the round score
     * to it.
     */
    AppSP sp;

    public FragmentLevelFourRoundOne() {
        this.mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_four_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Global calls come before initializeProgressBar, whose worker reads Global.running,
        // Global.isRunning() and Global.destroy on its very first pass.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        Global.startRunning();
        Global.alive();

        // Overlay views shared by the worker's timeout branch and by lostState.
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        // initViews must run before setBundle, which writes into tvRoundPrompt.
        // initializeProgressBar starts the timer at once, so the round clock begins before the ad
        // is even requested.
        initViews(view);
        initializeProgressBar(view);
        setBundle();
        createAd(view);
    }

    /**
     * The listener attached after loadAd toggles the ad view: GONE on failure, so it takes no
     * layout space, and VISIBLE once an ad arrives.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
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
     * Applies the prompt font, binds every keypad view to this listener, and sets up the meter the
     * player has to read.
     */
    public void initViews(View view) {
        tvLevelPrompt = view.findViewById(R.id.tvLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelPrompt, "quantify.ttf");

        tvRoundPrompt = view.findViewById(R.id.tvRoundPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundPrompt, "quantify.ttf");

        etUserInput = view.findViewById(R.id.etUserInput);

        btn1 = view.findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
        btn2 = view.findViewById(R.id.btn2);
        btn2.setOnClickListener(this);
        btn3 = view.findViewById(R.id.btn3);
        btn3.setOnClickListener(this);
        btn4 = view.findViewById(R.id.btn4);
        btn4.setOnClickListener(this);
        btn5 = view.findViewById(R.id.btn5);
        btn5.setOnClickListener(this);
        btn6 = view.findViewById(R.id.btn6);
        btn6.setOnClickListener(this);
        btn7 = view.findViewById(R.id.btn7);
        btn7.setOnClickListener(this);
        btn8 = view.findViewById(R.id.btn8);
        btn8.setOnClickListener(this);
        btn9 = view.findViewById(R.id.btn9);
        btn9.setOnClickListener(this);
        btn11 = view.findViewById(R.id.btn11);
        btn11.setOnClickListener(this);
        btn10 = view.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);
        btn12 = view.findViewById(R.id.btn12);
        btn12.setOnClickListener(this);

        // The meter has max 100 and gets a value from nextInt(100), so from 0 to 99. For example,
        // a target of 95 with a guess of 100 gives a difference of 5, which still passes on easy
        // and medium.
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        randomProgressBarValue = new Random().nextInt(100);
        progressBar.setProgress(randomProgressBarValue);
        Debug.testingLog("meter: " + randomProgressBarValue);

    }

    /**
     * The bar's max of 60000 equals the loop limit, so the bar is full on the same pass that
     * triggers the timeout.
     */
    public void initializeProgressBar(View view) {
        progressbartimer = view.findViewById(R.id.progressbartimer);
        progressbartimer.setMax(60000);
        progressbartimer.setProgress(0);


        // Each pass adds 5 only while Global.running is true. Reaching 60000 takes 12000
        // increments, and each one is followed by a 1 ms sleep, so progressState counts ticks
        // rather than measuring elapsed milliseconds exactly.
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                if (Global.running) {
                    progressState = progressState + 5;
                    // The posted lambda reads progressState when it runs, not when it is posted,
                    // so the bar shows the latest value even if several posts queue up.
                    mHandler.post(() -> progressbartimer.setProgress(progressState));
                }
                // Timeout: stopping and setting destroy first makes the try block below return, so
                // this branch runs only once. If the fragment has lost its activity, the worker
                // returns without touching the UI.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;

                    if (getLifecycleActivity() == null) {
                        return;
                    }

                    // View changes must happen on the main thread. The window is made not
                    // touchable so no tap reaches the keypad or submit key during the animation.
                    getLifecycleActivity().runOnUiThread(() -> {

                        getLifecycleActivity()
                                .getWindow().
                                setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // Sequence: the cross drops out, then "Oops" stands up, then after a 1 s
                        // pause touch is restored and the overlay becomes the only tap target.
                        YoYo.with(Techniques.DropOut)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        tvOops.setVisibility(View.VISIBLE);

                                        YoYo.with(Techniques.StandUp)
                                                .withListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {

                                                        // The delayed step re-checks the activity, because
                                                        // the fragment may be detached during the one-second
                                                        // wait.
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(() -> {
                                                            if (getLifecycleActivity() == null) {
                                                                return;
                                                            }
                                                            getLifecycleActivity()
                                                                    .getWindow().
                                                                    clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                            ivTimeOutCross.setVisibility(View.GONE);
                                                            tvOops.setVisibility(View.GONE);
                                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                                            // Tapping the overlay replaces this fragment with
                                                            // the failed screen for round 1, fail reason 0.
                                                            rlTimeOutScreen.setOnClickListener(view1 -> {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("levelRound", 1);
                                                                bundle.putInt("roundFailReason", 0); // Ran out of time..
                                                                bundle.putString("levelResult", "fail");

                                                                FragmentLevelFourFailed fragment = new FragmentLevelFourFailed();
                                                                fragment.setArguments(bundle);


                                                                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                                                FragmentTransaction transaction = fm.beginTransaction();

                                                                transaction.replace((R.id.fragPlaceholder), fragment);
                                                                transaction.commit();
                                                            });
                                                        }, 1000);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {

                                                    }
                                                }).playOn(tvOops);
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
                // Every ending sets destroy, which exits the loop here. While running, the worker
                // sleeps 1 ms per pass; while paused it loops again at once without advancing
                // progressState.
                try {
                    if (Global.destroy) {
                        return;
                    } else if (Global.isRunning()) {
                        Thread.sleep(1);
                        System.out.println("running...");
                    } else {
                        System.out.println("stopped...");
                    }
                } catch (InterruptedException e) {
                    // An interrupt only prints its trace, and the loop carries on.
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }

    @Override
    public void onClick(View v) {
        // Each digit key appends its character to the current text and then moves the caret to the
        // end, so it stays after the newest digit.
        switch (v.getId()) {
            case R.id.btn1:
                etUserInput.setText(etUserInput.getText().toString().concat("1"));
                etUserInput.setSelection(etUserInput.getText().length());

                break;
            case R.id.btn2:
                etUserInput.setText(etUserInput.getText().toString().concat("2"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn3:
                etUserInput.setText(etUserInput.getText().toString().concat("3"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn4:
                etUserInput.setText(etUserInput.getText().toString().concat("4"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn5:
                etUserInput.setText(etUserInput.getText().toString().concat("5"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn6:
                etUserInput.setText(etUserInput.getText().toString().concat("6"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn7:
                etUserInput.setText(etUserInput.getText().toString().concat("7"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn8:
                etUserInput.setText(etUserInput.getText().toString().concat("8"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn9:
                etUserInput.setText(etUserInput.getText().toString().concat("9"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            // btn10 wipes the input so the player can start over.
            case R.id.btn10:
                etUserInput.setText("");
                etUserInput.setSelection(etUserInput.getText().length());

                break;
            // btn11 is the 0 key.
            case R.id.btn11:
                etUserInput.setText(etUserInput.getText().toString().concat("0"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            // btn12 submits the answer; an empty field is ignored and the timer keeps running.
            case R.id.btn12:

                if (!etUserInput.getText().toString().equals("")) {

                    // The field only receives keypad digits, so the text has no sign or other
                    // characters. A string too long for an int is capped at Integer.MAX_VALUE.
                    int etInput;
                    try {
                        etInput = Integer.parseInt(etUserInput.getText().toString());
                    } catch (NumberFormatException e) {
                        etInput = Integer.MAX_VALUE;
                    }

                    // Pass tolerance by difficulty, inclusive: "e" 10, "m" 6, "h" 3. For example,
                    // target 42 with guess 48 gives 6, which passes on "m" but fails on "h". Any
                    // other stored value, including the empty default, makes the submit tap do
                    // nothing.
                    if (sp.readString("gameDifficultyLevel", "").equals("e")) {

                        if (checkMath(etInput, randomProgressBarValue) <= 10) {
                            System.out.println("PASS, progress value is " + randomProgressBarValue);
                            Global.stopRunning();
                            Global.destroy = true;
                            winState();
                        } else {
                            Global.stopRunning();
                            Global.destroy = true;

                            // Recorded before lostState because its delayed tap handler reads
                            // these fields to build the failed screen's bundle.
                            computedAnswer = randomProgressBarValue;
                            userAnswer = etInput;

                            lostState();
                        }
                    } else if (sp.readString("gameDifficultyLevel", "").equals("m")) {

                        if (checkMath(etInput, randomProgressBarValue) <= 6) {
                            System.out.println("PASS, progress value is " + randomProgressBarValue);
                            Global.stopRunning();
                            Global.destroy = true;
                            winState();
                        } else {
                            Global.stopRunning();
                            Global.destroy = true;
                            computedAnswer = randomProgressBarValue;
                            userAnswer = etInput;
                            lostState();
                        }
                    } else if (sp.readString("gameDifficultyLevel", "").equals("h")) {

                        if (checkMath(etInput, randomProgressBarValue) <= 3) {
                            System.out.println("PASS, progress value is " + randomProgressBarValue);
                            Global.stopRunning();
                            Global.destroy = true;
                            winState();
                        } else {
                            Global.stopRunning();
                            Global.destroy = true;
                            computedAnswer = randomProgressBarValue;
                            userAnswer = etInput;
                            lostState();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Chooses the round label from levelRound (1 to 3). Any other value changes nothing, and a
     * missing bundle is only logged before the final assignment below.
     */
    public void setBundle() {
        Bundle receivingBundle = getArguments();

        if (receivingBundle != null) {
            int levelRound = receivingBundle.getInt("levelRound");

            if (levelRound == 1) {
                tvRoundPrompt.setText(roundOne);
            } else if (levelRound == 2) {
                tvRoundPrompt.setText(roundTwo);
            } else if (levelRound == 3) {
                tvRoundPrompt.setText(roundThree);
            }

        } else {
            Debug.testingLog("Bundle in null");
        }


        // The round prompt always ends up showing the 1st round.
        tvRoundPrompt.setText(roundOne);
    }

    /**
     * Runs on the main thread from onClick. It ends the worker, scores the round, then shows
     * FragmentLevelFourDescription with levelRound 2 and result "win".
     */
    public void winState() {
        Global.stopRunning();
        Global.destroy = true;

        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");

        // progressState holds the tick count reached when submit was tapped; for example, 35000
        // falls in the 20-point band.
        giveScore(progressState);

        FragmentLevelFourDescription fragment = new FragmentLevelFourDescription();
        fragment.setArguments(bundle);

        FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace((R.id.fragPlaceholder), fragment);
        transaction.commit();
    }

    /**
     * Maps the tick count to a score in bands: (0, 30000] gives 25, (30000, 40000] gives 20,
     * (40000, 45000] gives 15, (45000, 50000] gives 10, and (50000, 60000) gives 5. For example,
     * 42000 gives 15.
     */
    public int giveScore(int roundTimeInMillis) {
        int roundScore = 0;

        // give score based on elapsed round time
        if (roundTimeInMillis > 0 && roundTimeInMillis <= 30000) {
            roundScore = 25;
            // Each scoring band writes the round's own score under "totalLevelScore"; the 0 band
            // writes nothing.
            sp.savePreferences("totalLevelScore", roundScore);
        } else if (roundTimeInMillis > 30000 && roundTimeInMillis <= 40000) {
            roundScore = 20;
            sp.savePreferences("totalLevelScore", roundScore);
        } else if (roundTimeInMillis > 40000 && roundTimeInMillis <= 45000) {
            roundScore = 15;
            sp.savePreferences("totalLevelScore", roundScore);
        } else if (roundTimeInMillis > 45000 && roundTimeInMillis <= 50000) {
            roundScore = 10;
            sp.savePreferences("totalLevelScore", roundScore);
        } else if (roundTimeInMillis > 50000 && roundTimeInMillis < 60000) {
            roundScore = 5;
            sp.savePreferences("totalLevelScore", roundScore);
        } else {
            // Reached for 0 (no tick yet), negatives, and 60000 or more.
            roundScore = 0;
        }

        // For the 0 band this logs whatever value was already stored under that key.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return roundScore;
    }

    /**
     * Same overlay sequence as the timeout, but it is called from onClick on the main thread, so
     * it needs no runOnUiThread. The continue tap sends fail reason 1 together with both answers.
     */
    public void lostState() {
        Global.stopRunning();
        Global.destroy = true;

        getLifecycleActivity()
                .getWindow().
                setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        tvOops.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.StandUp)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                        Handler handler = new Handler();
                                        // The one-second pause keeps the overlay untouchable a
                                        // little longer. The activity is re-checked because the
                                        // fragment may be detached by then.
                                        handler.postDelayed(() -> {

                                            if (getLifecycleActivity() == null) {
                                                return;
                                            }

                                            getLifecycleActivity()
                                                    .getWindow().
                                                    clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            // Tapping the overlay opens the failed screen with the
                                            // correct value in "cans" and the guess in "uans".
                                            rlTimeOutScreen.setOnClickListener(view -> {

                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 1);
                                                bundle.putString("levelResult", "fail");
                                                bundle.putInt("roundFailReason", 1); // wrong answer..

                                                bundle.putInt("cans", computedAnswer);
                                                bundle.putInt("uans", userAnswer);

                                                FragmentLevelFourFailed fragment = new FragmentLevelFourFailed();
                                                fragment.setArguments(bundle);

                                                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                                                FragmentTransaction transaction = fm.beginTransaction();

                                                transaction.replace((R.id.fragPlaceholder), fragment);
                                                transaction.commit();
                                            });
                                        }, 1000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).playOn(tvOops);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(ivTimeOutCross);
    }

    /**
     * Returns the absolute difference of the two values, e.g. 37 and 45 give 8. The guess is never
     * negative (keypad digits only, or Integer.MAX_VALUE) and the target is 0 to 99, so neither
     * subtraction can overflow.
     */
    public int checkMath(int variableA, int variableB) {
        int math = 0;

        if (variableA >= variableB) {
            math = variableA - variableB;
        } else {
            math = variableB - variableA;
        }

        return math;
    }


}
