/*
 * Runs a timed guessing round: a meter is filled to a random value from 0 to 99, and the player
 * types a guess on an on-screen keypad and submits it. onViewCreated reads the stored score, wires
 * the keypad, starts a worker thread that advances a 60000-tick timer bar, sets the round label
 * and loads a banner ad. A guess within the gap allowed by the stored difficulty calls winState,
 * which adds a speed bonus to the score and opens the passed screen. A wider miss calls lostState,
 * and a full timer bar runs a similar time-out sequence. Each outcome sets roundOver and
 * Global.destroy, which block further submits and end the timer thread, and onDestroyView clears
 * running so the thread and the time-out callbacks stop.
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

import java.math.BigInteger;
import java.util.Random;

/**
 * Implements OnClickListener itself so one onClick switch handles all twelve keypad views.
 */
public class FragmentLevelFourRoundThree extends Fragment implements View.OnClickListener {

    /**
     * Digit keys: btn1 to btn9 enter their own digit and btn11 enters 0.
     */
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn11;
    /**
     * btn10 clears the entry and btn12 submits it; they are layouts rather than Buttons but take
     * clicks the same way.
     */
    private RelativeLayout btn10, btn12;
    private EditText etUserInput;
    private TextView tvTapToContinue, tvOops, tvLevelPrompt, tvRoundPrompt;
    private ImageView ivTimeOutCross;
    private RelativeLayout rlTimeOutScreen;
    /**
     * progressbartimer shows elapsed timer ticks out of 60000; progressBar is the meter whose
     * value the player must guess.
     */
    private ProgressBar progressbartimer, progressBar;
    /**
     * Written by the timer thread and read on the main thread by posted updates and by winState,
     * which is why it is volatile.
     */
    private volatile int progressState = 0;
    private Thread mThread;
    private String roundOne = "Round 1 of 3";
    private String roundTwo = "Round 2 of 3";
    private String roundThree = "Round 3 of 3";
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the timer thread uses it to reach the views.
     */
    private Handler mHandler = new Handler();
    /**
     * Cleared in onDestroyView and read by the timer thread and the time-out callback, so neither
     * keeps going after the view is gone.
     */
    private volatile boolean running = true;
    /**
     * Set as soon as any outcome starts; submit and the time-out path both check it, so only the
     * first of them runs.
     */
    private boolean roundOver = false;
    /**
     * randomProgressBarValue is the target; computedAnswer and userAnswer keep the target and
     * entry of a failed guess; currentScore is the score read when the view was created.
     */
    int randomProgressBarValue = 0, currentScore = 0, computedAnswer = 0, userAnswer = 0;
    AppSP sp;
    AdView adView;

    public FragmentLevelFourRoundThree() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the round-one layout; the round label is set afterwards by setBundle.
        return inflater.inflate(R.layout.frag_level_four_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The score is read once here, and giveScore adds its bonus to this snapshot rather than
        // to a fresh read.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        currentScore = sp.readInt("totalLevelScore");
        Global.startRunning();
        Global.alive();
        tvTapToContinue = (TextView)view.findViewById(R.id.tvTapToContinue);
        tvOops = (TextView)view.findViewById(R.id.tvOops);
        ivTimeOutCross = (ImageView)view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = (RelativeLayout)view.findViewById(R.id.rlTimeOutScreen);
        // initViews must run before setBundle, because setBundle writes to tvRoundPrompt, which is
        // found there.
        initViews(view);
        initializeProgressBar(view);
        setBundle();
        createAd(view);
    }

    /**
     * Requests a banner and shows it only once it has loaded; on failure it is set to GONE so it
     * takes no space in the layout.
     */
    public void createAd(View view){
        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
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
     * Finds the labels and keypad, routes every key to onClick, and fills the meter with the
     * hidden target.
     */
    public void initViews(View view){
        tvLevelPrompt = (TextView)view.findViewById(R.id.tvLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelPrompt, "quantify.ttf");
        tvRoundPrompt = (TextView)view.findViewById(R.id.tvRoundPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundPrompt, "quantify.ttf");
        etUserInput = (EditText)view.findViewById(R.id.etUserInput);
        btn1 = (Button)view.findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
        btn2 = (Button)view.findViewById(R.id.btn2);
        btn2.setOnClickListener(this);
        btn3 = (Button)view.findViewById(R.id.btn3);
        btn3.setOnClickListener(this);
        btn4 = (Button)view.findViewById(R.id.btn4);
        btn4.setOnClickListener(this);
        btn5 = (Button)view.findViewById(R.id.btn5);
        btn5.setOnClickListener(this);
        btn6 = (Button)view.findViewById(R.id.btn6);
        btn6.setOnClickListener(this);
        btn7 = (Button)view.findViewById(R.id.btn7);
        btn7.setOnClickListener(this);
        btn8 = (Button)view.findViewById(R.id.btn8);
        btn8.setOnClickListener(this);
        btn9 = (Button)view.findViewById(R.id.btn9);
        btn9.setOnClickListener(this);
        btn11 = (Button)view.findViewById(R.id.btn11);
        btn11.setOnClickListener(this);
        btn10 = (RelativeLayout) view.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);
        btn12 = (RelativeLayout) view.findViewById(R.id.btn12);
        btn12.setOnClickListener(this);

        progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        // nextInt(100) gives 0 to 99, inside the bar maximum of 100, so the meter's fill is
        // exactly the value to guess.
        randomProgressBarValue = new Random().nextInt(100);
        progressBar.setProgress(randomProgressBarValue);
        Debug.testingLog("meter: "+randomProgressBarValue);
    }

    public void initializeProgressBar(View view){
        progressbartimer = (ProgressBar) view.findViewById(R.id.progressbartimer);
        // Each loop adds 3 and sleeps at least 1 ms while running, so filling 60000 takes 20000
        // iterations and at least 20 seconds.
        progressbartimer.setMax(60000);
        progressbartimer.setProgress(0);
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                if (Global.running) {
                    // Ticks advance only while Global.running is set, so stopRunning pauses the
                    // count without ending the thread.
                    progressState = progressState + 3;
                    // Update the progress bar
                    mHandler.post(() -> {
                        progressbartimer.setProgress(progressState);
                    });
                }

                // On reaching 60000 the shared running state is stopped and destroy is set, so the
                // check below ends this loop right after the time-out is posted.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    mHandler.post(() -> {
                        // By the time this runs on the main thread a guess may already have ended
                        // the round or the view may be gone; either way the time-out screen is
                        // skipped.
                        if (roundOver || !running) {
                            return;
                        }
                        // Setting roundOver here makes any later submit tap do nothing.
                        roundOver = true;
                        // Block touches and show the time-out animation
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // The cross drops out first, the message stands up only after that ends,
                        // and touches come back one second after that.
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
                                        Handler mhandler = new Handler();
                                        // The one-second pause keeps the message on screen before
                                        // the tap prompt appears; the running check skips this
                                        // step if the view was destroyed meanwhile.
                                        mhandler.postDelayed(() -> {
                                            if (!running) {
                                                return;
                                            }
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            // The overlay gets its click listener only here, so
                                            // tapping leads on only after the whole sequence has
                                            // played.
                                            rlTimeOutScreen.setOnClickListener(view1 -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 3);
                                                // Reason 0 marks a time-out; lostState sends reason
                                                // 1 together with both answers.
                                                bundle.putInt("roundFailReason", 0);
                                                bundle.putString("levelResult", "fail");
                                                FragmentLevelFourFailed fragTwoFailed = new FragmentLevelFourFailed();
                                                fragTwoFailed.setArguments(bundle);
                                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.fragPlaceholder, fragTwoFailed);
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
                try {
                    // Setting destroy, here or from a submitted answer, or leaving the screen, ends
                    // the loop before 60000. It is checked before the sleep, so the thread exits
                    // without waiting.
                    if (Global.destroy || !running) {
                        break;
                    }
                    if (Global.isRunning()) {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Started once per view; the loop ends at 60000 ticks, when destroy is set, or when
        // running is cleared.
        mThread.start();
    }

    @Override
    public void onDestroyView() {
        // Clearing running lets the timer thread leave its loop at its next check and makes the
        // time-out callback return instead of touching views that are gone.
        running = false;
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.btn1):
                etUserInput.setText(etUserInput.getText().toString().concat("1"));
                // Moving the cursor to the end after setText keeps it after the newest digit.
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn2):
                etUserInput.setText(etUserInput.getText().toString().concat("2"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn3):
                etUserInput.setText(etUserInput.getText().toString().concat("3"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn4):
                etUserInput.setText(etUserInput.getText().toString().concat("4"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn5):
                etUserInput.setText(etUserInput.getText().toString().concat("5"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn6):
                etUserInput.setText(etUserInput.getText().toString().concat("6"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn7):
                etUserInput.setText(etUserInput.getText().toString().concat("7"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn8):
                etUserInput.setText(etUserInput.getText().toString().concat("8"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn9):
                etUserInput.setText(etUserInput.getText().toString().concat("9"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn11):
                etUserInput.setText(etUserInput.getText().toString().concat("0"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn10):
                etUserInput.setText("");
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case (R.id.btn12):
                // An empty entry, or a tap after an outcome has started, is ignored.
                if (!roundOver && !etUserInput.getText().toString().equals("")) {
                    // BigInteger parses digit strings too long for int, and min clamps them, so
                    // "99999999999" becomes 2147483647 and just misses the target instead of
                    // failing to parse.
                    int sub = new BigInteger(etUserInput.getText().toString()).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                    //Check difficulty
                    if (sp.readString("gameDifficultyLevel", "").equals("e")) {
                        if (checkMath(sub, randomProgressBarValue) <= 10) {
                            System.out.println("PASS, progress value is "+randomProgressBarValue);
                            // Stopping and setting destroy before leaving ends the timer thread,
                            // so its time-out cannot fire over the result screen.
                            Global.stopRunning();
                            Global.destroy = true;
                            winState();
                        } else {
                            Global.stopRunning();
                            Global.destroy = true;
                            // Kept for the failed screen, which receives them as cans and uans.
                            computedAnswer = randomProgressBarValue;
                            userAnswer = sub;
                            lostState();
                        }
                    } else if(sp.readString("gameDifficultyLevel", "").equals("m")) {
                        // Same flow as the branch above with a gap of at most 6; for target 40, 34
                        // and 46 pass.
                        if (checkMath(sub, randomProgressBarValue) <= 6) {
                            System.out.println("PASS, progress value is "+randomProgressBarValue);
                            Global.stopRunning();
                            Global.destroy = true;
                            winState();
                        } else {
                            Global.stopRunning();
                            Global.destroy = true;
                            computedAnswer = randomProgressBarValue;
                            userAnswer = sub;
                            lostState();
                        }
                    } else if(sp.readString("gameDifficultyLevel", "").equals("h")) {
                        // Same flow with a gap of at most 3; for target 40, 43 passes and 44
                        // loses.
                        if (checkMath(sub, randomProgressBarValue) <= 3) {
                            System.out.println("PASS, progress value is "+randomProgressBarValue);
                            Global.stopRunning();
                            Global.destroy = true;
                            winState();
                        } else {
                            Global.stopRunning();
                            Global.destroy = true;
                            computedAnswer = randomProgressBarValue;
                            userAnswer = sub;
                            lostState();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns the absolute difference, so checkMath(47, 52) and checkMath(52, 47) both give 5.
     * With both arguments non-negative, as onClick passes them, the subtraction cannot overflow.
     */
    public int checkMath(int variableA, int variableB){
        if(variableA >= variableB){
            return variableA - variableB;
        } else {
            return variableB - variableA;
        }
    }

    /**
     * Picks the round label from the levelRound argument and logs when the fragment was given no
     * arguments.
     */
    public void setBundle(){
        Bundle bundle = getArguments();
        if(bundle != null) {
            int roundno = bundle.getInt("levelRound");
            if(roundno == 1){
                tvRoundPrompt.setText(roundOne);
            } else if(roundno == 2) {
                tvRoundPrompt.setText(roundTwo);
            }
        } else {
            Debug.testingLog("Bundle in null");
        }
        // This line runs on every path, so the label ends as roundThree whatever levelRound held.
        tvRoundPrompt.setText(roundThree);
    }

    /**
     * Marks the round over, awards the speed bonus and replaces this screen with the passed
     * fragment in fragPlaceholder.
     */
    public void winState(){
        roundOver = true;
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");
        // progressState counts elapsed ticks, not remaining ones, so a quicker answer earns more:
        // at 35000 ticks the bonus is 20, at 48000 it is 10.
        giveScore(progressState);
        FragmentLevelFourPassed fragTwoFailed = new FragmentLevelFourPassed();
        fragTwoFailed.setArguments(bundle);
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragTwoFailed);
        transaction.commit();
    }

    /**
     * Adds a tiered bonus to the score read when the view was created, saves the sum and returns
     * it. Up to 30000 ticks earns 25, up to 40000 earns 20, up to 45000 earns 15, up to 50000
     * earns 10, and below 60000 earns 5. For 12000 ticks and a stored score of 50, 75 is saved and
     * returned. A value of 0, or 60000 and above, saves nothing and returns 0.
     */
    public int giveScore(int timeRemaining){
        // Each tier adds its bonus to currentScore and saves the sum under the same key that
        // onViewCreated reads.
        int reward = 0;
        if(timeRemaining > 0 && timeRemaining <= 30000){
            reward = 25;
            reward = currentScore + reward;
            sp.savePreferences("totalLevelScore", reward);
        } else if(timeRemaining > 30000 && timeRemaining <= 40000){
            reward = 20;
            reward = currentScore + reward;
            sp.savePreferences("totalLevelScore", reward);
        } else if(timeRemaining > 40000 && timeRemaining <= 45000){
            reward = 15;
            reward = currentScore + reward;
            sp.savePreferences("totalLevelScore", reward);
        } else if(timeRemaining > 45000 && timeRemaining <= 50000){
            reward = 10;
            reward = currentScore + reward;
            sp.savePreferences("totalLevelScore", reward);
        } else if(timeRemaining > 50000 && timeRemaining < 60000){
            reward = 5;
            reward = currentScore + reward;
            sp.savePreferences("totalLevelScore", reward);
        }
        System.out.println("score1: "+sp.readInt("totalLevelScore"));
        return reward;
    }

    /**
     * Plays the same drop, stand-up and one-second sequence as the time-out, then on tap opens the
     * failed screen with the target and the player's entry.
     */
    public void lostState(){
        roundOver = true;
        // Touches stay blocked until the delayed step below clears the flag, so no key or tap acts
        // while the animations play.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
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
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            // If the fragment has left its activity during the delay, no window or
                            // view is touched.
                            if (getLifecycleActivity() == null) return;
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            ivTimeOutCross.setVisibility(View.GONE);
                            tvOops.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);
                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 3);
                                bundle.putString("levelResult", "fail");
                                // Reason 1 marks a wrong guess, which is why cans and uans go
                                // along with it.
                                bundle.putInt("roundFailReason", 1);
                                bundle.putInt("cans", computedAnswer);
                                bundle.putInt("uans", userAnswer);
                                FragmentLevelFourFailed fragTwoFailed = new FragmentLevelFourFailed();
                                fragTwoFailed.setArguments(bundle);
                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragPlaceholder, fragTwoFailed);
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
}
