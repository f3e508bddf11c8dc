/*
 * Runs one round of a meter-guessing game. A progress bar is set to a random value from 0 to 99,
 * the player types a guess on an on-screen keypad, and the guess passes if it lies within a
 * tolerance set by the stored difficulty. A worker thread fills a 60000-unit timer bar and ends
 * when time runs out or when a submit sets Global.destroy. A pass adds a time-based bonus to the
 * saved totalLevelScore and moves to FragmentLevelFourDescription. A miss or a timeout plays the
 * same drop-and-stand animation, then waits for a tap on the overlay before moving to
 * FragmentLevelFourFailed.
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

import java.util.Random;

public class FragmentLevelFourRoundTwo extends Fragment implements View.OnClickListener {
    private TextView tvLevelPrompt, tvRoundPrompt;
    /**
     * setBundle may set any of these three, but its last call always leaves roundTwo on screen.
     */
    private String roundOne = "Round 1 of 3", roundTwo = "Round 2 of 3", roundThree = "Round 3 of 3";
    /**
     * The keypad's zero key is btn11, which appends "0"; btn10 (clear) and btn12 (submit) are
     * declared below as RelativeLayouts, not Buttons.
     */
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn11;
    private RelativeLayout btn10,btn12;
    private EditText etUserInput;
    private ProgressBar progressBar;
    private Thread mThread;
    /**
     * Elapsed timer units, from 0 to 60000. It is volatile because the worker thread writes it
     * while UI-thread code reads it: the posted setProgress calls and winState, which turns it
     * into a bonus.
     */
    private volatile int progressState = 0;
    /**
     * The timer thread posts its setProgress calls through this handler instead of setting the bar
     * from the worker thread.
     */
    private Handler mHandler = new Handler();
    private ProgressBar progressbartimer;
    private boolean running = true;
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvOops;
    TextView tvTapToContinue;
    /**
     * Chosen in initViews from 0 to 99. It is both what the meter shows and the target that
     * checkMath measures the guess against.
     */
    int randomProgressBarValue = 0;


    /**
     * Score saved before this round, read once in onViewCreated. giveScore adds its bonus to this
     * value rather than to a fresh read.
     */
    int currentScore = 0;
    AppSP sp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout named for round one is reused, so this round relies on the same view ids.
        return inflater.inflate(R.layout.frag_level_four_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // currentScore must be read before any submit, since winState's bonus is added on top of
        // it.
        currentScore = sp.readInt("totalLevelScore");
        // These Global calls come before initializeProgressBar starts the thread, whose loop only
        // advances the counter while Global.running is true.
        Global.startRunning();
        Global.alive();

        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        // initViews must run before setBundle, which writes to tvRoundPrompt, and before any click
        // can reach onClick.
        initViews(view);
        initializeProgressBar(view);
        setBundle();
        createAd(view);
    }

    AdView adView;
    /**
     * Loads one banner ad into the adView from the layout. The listener hides the view when
     * loading fails and shows it once an ad arrives, so a failed load leaves no empty space.
     */
    public void createAd(View v){
        adView = v.findViewById(R.id.adView);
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

    public void initViews(View v) {
        tvLevelPrompt = v.findViewById(R.id.tvLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelPrompt, "quantify.ttf");
        tvRoundPrompt = v.findViewById(R.id.tvRoundPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundPrompt, "quantify.ttf");
        etUserInput = v.findViewById(R.id.etUserInput);
        btn1 = (Button) v.findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
        btn2 = (Button) v.findViewById(R.id.btn2);
        btn2.setOnClickListener(this);
        btn3 = (Button) v.findViewById(R.id.btn3);
        btn3.setOnClickListener(this);
        btn4 = (Button) v.findViewById(R.id.btn4);
        btn4.setOnClickListener(this);
        btn5 = (Button) v.findViewById(R.id.btn5);
        btn5.setOnClickListener(this);
        btn6 = (Button) v.findViewById(R.id.btn6);
        btn6.setOnClickListener(this);
        btn7 = (Button) v.findViewById(R.id.btn7);
        btn7.setOnClickListener(this);
        btn8 = (Button) v.findViewById(R.id.btn8);
        btn8.setOnClickListener(this);
        btn9 = (Button) v.findViewById(R.id.btn9);
        btn9.setOnClickListener(this);
        btn11 = v.findViewById(R.id.btn11);
        btn11.setOnClickListener(this);
        btn10 = v.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);

        btn12 = v.findViewById(R.id.btn12);
        btn12.setOnClickListener(this);

        progressBar = v.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        Random random = new Random();
        // nextInt(100) returns 0 to 99, so the meter can show 0 but never the full 100 of its max.
        randomProgressBarValue = random.nextInt(100);
        progressBar.setProgress(randomProgressBarValue);
        Debug.testingLog("meter: " + randomProgressBarValue);
    }

    public void initializeProgressBar(View v) {
        progressbartimer = v.findViewById(R.id.progressbartimer);
        // The max of 60000 matches the loop bound below. Each tick adds 3, so 20000 ticks fill the
        // bar.
        progressbartimer.setMax(60000);
        progressbartimer.setProgress(0);


        // Countdown thread; shows the time-out screen once the timer fills up
        mThread = new Thread(() -> {
            // Each pass made while Global.running is true adds 3 and then sleeps 1 ms, so a full
            // run takes at least about 20 seconds. While the flag is false the counter stays where
            // it is, which pauses the timer.
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += 3;
                    mHandler.post(() -> progressbartimer.setProgress(progressState));

                }
                // 60000 is a multiple of 3, so the counter lands exactly on the bound. Setting
                // Global.destroy makes the check in the try block break out of the loop at the end
                // of this same pass.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    // If the fragment is no longer attached, the thread ends without touching any
                    // views.
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                        // Touches are blocked on the whole window so the animations cannot be
                        // interrupted. The flag is cleared in the delayed callback below, one
                        // second after the second animation ends.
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
                                        new Handler().postDelayed(() -> {
                                            if (getLifecycleActivity() == null) {
                                                return;
                                            }
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);

                                            tvTapToContinue.setVisibility(View.VISIBLE);


                                            // Only a tap on the overlay moves on. roundFailReason
                                            // is 0 here, while lostState sends 1 together with
                                            // both answers.
                                            rlTimeOutScreen.setOnClickListener(view -> {
                                                Bundle b = new Bundle();
                                                   b.putInt("levelRound", 2);
                                                  b.putInt("roundFailReason", 0);
                                                   b.putString("levelResult", "fail");

                                                FragmentLevelFourFailed failed = new FragmentLevelFourFailed();
                                                failed.setArguments(b);
                                                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                ft.replace(R.id.fragPlaceholder, failed);
                                                ft.commit();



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
                    // Global.destroy is set either by the timeout branch above or by a submit in
                    // onClick, so either one ends this thread.
                    if (Global.destroy) {
                        break;
                    }

                    // A pass sleeps 1 ms only while Global.isRunning() is true. Otherwise the loop
                    // repeats at once, printing on each pass.
                    if (Global.isRunning()) {
                        Thread.sleep(1);
                        System.out.println("running...");
                    } else System.out.println("stopped...");

                } catch (InterruptedException e) {
                    // An interrupt only prints the stack trace. The loop continues until the
                    // counter or Global.destroy ends it.
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }


    @Override
    public void onClick(View v) {

        // Each digit key appends its digit to the current text. setSelection then moves the cursor
        // to the end, because setText would otherwise leave it elsewhere.
        switch (v.getId()) {
            case R.id.btn1:
                String text = etUserInput.getText().toString();
                etUserInput.setText(text.concat("1"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn2:
                String text1 = etUserInput.getText().toString();
                etUserInput.setText(text1.concat("2"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn3:
                String text2 = etUserInput.getText().toString();
                etUserInput.setText(text2.concat("3"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn4:
                String text3 = etUserInput.getText().toString();
                etUserInput.setText(text3.concat("4"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn5:
                String text4 = etUserInput.getText().toString();
                etUserInput.setText(text4.concat("5"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn6:
                String text5 = etUserInput.getText().toString();
                etUserInput.setText(text5.concat("6"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn7:
                String text6 = etUserInput.getText().toString();
                etUserInput.setText(text6.concat("7"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn8:
                String text7 = etUserInput.getText().toString();
                etUserInput.setText(text7.concat("8"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            case R.id.btn9:
                String text8 = etUserInput.getText().toString();
                etUserInput.setText(text8.concat("9"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;
            // btn11 is the zero key.
            case R.id.btn11:
                String text9 = etUserInput.getText().toString();
                etUserInput.setText(text9.concat("0"));
                etUserInput.setSelection(etUserInput.getText().length());
                break;

            // btn10 empties the input, and the cursor is reset to position 0.
            case R.id.btn10:
                etUserInput.setText("");
                etUserInput.setSelection(etUserInput.getText().length());
                break;

            case R.id.btn12:
                // Submit: the allowed distance from the meter value depends on the difficulty
                if (!etUserInput.getText().toString().equals("")) {
                    // The keypad appends only digits, so the text is a non-negative number. A
                    // string too long for an int makes parseInt throw NumberFormatException, so
                    // such an answer is capped at Integer.MAX_VALUE.
                    int userAnswer;
                    try {
                        userAnswer = Integer.parseInt(etUserInput.getText().toString());
                    } catch (NumberFormatException e) {
                        userAnswer = Integer.MAX_VALUE;
                    }

                    // The guess passes if its distance from the meter is at most 10 on "e", 6 on
                    // "m" or 3 on "h". Any other stored value, including the "" default, makes
                    // submit do nothing and leaves the timer running. For example, meter 42 and
                    // guess 50 are 8 apart, which passes on "e" but fails on "m" and "h".
                    if (sp.readString("gameDifficultyLevel", "").equals("e")) {
                        int score =  checkMath(userAnswer, randomProgressBarValue);
                        if (score <= 10) {
                            System.out.println("PASS, progress value is " +randomProgressBarValue);
                            Global.stopRunning();
                            // Setting Global.destroy lets the timer thread exit on its next check
                            // before the screen is replaced.
                            Global.destroy = true;

                            winState();

                        } else {
                            Global.stopRunning();
                            Global.destroy = true;
                            // Both answers are stored in fields because lostState's tap handler
                            // reads them later. The local userAnswer shadows the field, which is
                            // why this one is written as this.userAnswer.
                            computedAnswer = randomProgressBarValue;
                            this.userAnswer = userAnswer;
                            lostState();

                        }


                    }
                  else if (sp.readString("gameDifficultyLevel", "").equals("m")) {
                        int score =  checkMath(userAnswer, randomProgressBarValue);
                        if (score <= 6) {
                            System.out.println("PASS, progress value is " +randomProgressBarValue);
                            Global.stopRunning();
                            Global.destroy = true;
                            winState();

                        } else {
                            Global.stopRunning();
                            Global.destroy = true;
                            computedAnswer = (randomProgressBarValue);
                            this.userAnswer = userAnswer;

                          lostState();

                        }


                    }

                    else if (sp.readString("gameDifficultyLevel", "").equals("h")) {
                        int score = checkMath(userAnswer, randomProgressBarValue);
                        if (score <= 3) {
                            System.out.println("PASS, progress value is " +randomProgressBarValue);
                            Global.stopRunning();
                            Global.destroy = true;
                            winState();

                        } else {
                            Global.stopRunning();
                            Global.destroy = true;
                            computedAnswer = randomProgressBarValue;
                            this.userAnswer = userAnswer;
                           lostState();

                        }
                    }
                }
                break;
        }

    }

    public void setBundle() {
        // The arguments are optional. Without them only a log line is written, and the prompt
        // still gets roundTwo below.
        Bundle b = this.getArguments();
        if (b != null) {
            int i = b.getInt("levelRound");
            if (i == 1) {
                tvRoundPrompt.setText(roundOne);
            } else if (i == 2) {
                tvRoundPrompt.setText(roundTwo);
            } else if (i == 3) {
                tvRoundPrompt.setText(roundThree);
            }

        } else {
            Debug.testingLog("Bundle in null");
        }
        // Runs unconditionally after the branches above, so whatever levelRound the bundle held,
        // the prompt ends up as roundTwo.
        tvRoundPrompt.setText(roundTwo);
    }

    /**
     * The bonus is based on progressState at the moment of submit, so a faster correct answer
     * earns more. The description fragment receives levelRound 3 and levelResult "win".
     */
    public void winState(){
        Bundle b = new Bundle();
        b.putInt("levelRound", 3);
        b.putString("levelResult", "win");
        giveScore(progressState);
        FragmentLevelFourDescription fourDescription = new FragmentLevelFourDescription();
        fourDescription.setArguments(b);
        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragPlaceholder, fourDescription);
        ft.commit();
    }

    /**
     * Adds a bonus to currentScore by elapsed timer units: (0, 30000] gives +25, (30000, 40000]
     * gives +20, (40000, 45000] gives +15, (45000, 50000] gives +10 and (50000, 60000) gives +5.
     * For example, 36000 saves currentScore + 20. A time matching no band saves nothing and
     * returns 0.
     */
    public int giveScore(int progressTime){
        int i =0;
        // The bands are checked in ascending order and do not overlap, so at most one save
        // happens. Each save overwrites totalLevelScore with the score from round entry plus the
        // bonus.
        if(progressTime>0 && progressTime <=30000 ){
           i= (currentScore + 25);
            sp.savePreferences("totalLevelScore", i);

        }
       else if(progressTime>30000 && progressTime<=40000){
            i = (currentScore + 20);
            sp.savePreferences("totalLevelScore", i);
        }
       else if(progressTime>40000 && progressTime<=45000){
            i = (currentScore + 15);
            sp.savePreferences("totalLevelScore", i);
        }
       else if(progressTime>45000 && progressTime<=50000){
            i = (currentScore + 10);
            sp.savePreferences("totalLevelScore", i);
        }
       else if(progressTime>50000 && progressTime<60000){
            i = (currentScore + 5);
            sp.savePreferences("totalLevelScore", i);
        }
        System.out.println("score1: "+sp.readInt("totalLevelScore"));

    return i;
    }

    /**
     * Both fields are set in onClick right before lostState runs, and they are sent to the failed
     * screen only when the overlay is tapped.
     */
    int computedAnswer = 0;
    int userAnswer = 0;
    /**
     * Plays the same animation sequence as the timeout branch, but on the caller's thread. onClick
     * is its only caller, so it runs on the UI thread, and the window stays untouchable until the
     * delayed callback clears the flag.
     */
    public void lostState(){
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

                        new Handler().postDelayed(() -> {
                            if ( getLifecycleActivity() == null) {
                                return;
                            }
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            ivTimeOutCross.setVisibility(View.GONE);
                            tvOops.setVisibility(View.GONE);

                            tvTapToContinue.setVisibility(View.VISIBLE);



                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle b = new Bundle();
                                b.putInt("levelRound", 2);
                                b.putString("levelResult", "fail");
                              b.putInt("roundFailReason", 1);
                                // "cans" carries the meter value and "uans" carries the player's
                                // guess, both captured at submit time.
                                b.putInt("cans", computedAnswer);

                                b.putInt("uans", userAnswer);

                                FragmentLevelFourFailed failed = new FragmentLevelFourFailed();
                                failed.setArguments(b);
                                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fragPlaceholder, failed);
                                ft.commit();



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
     * Returns the distance between a and b; for example, 37 and 42 give 5, and equal values give 0
     * through the first branch. The submit path passes a non-negative guess of at most
     * Integer.MAX_VALUE and a meter value of 0 to 99, so neither subtraction can overflow there.
     */
    public int checkMath(int a, int b){
        int i=0;
        if(a>=b){
            i=a-b;
        }
        else if(b>a){
            i=b-a;
        }
        return i;
    }
}
