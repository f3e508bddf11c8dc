/*
 * Runs the answer screen of level five's first round. The player sees one shape image taken from
 * the arguments and types, on an on-screen keypad, how many times it appeared. A background thread
 * fills a 60000-step progress bar while Global.running is set. If the bar reaches the end, a
 * timeout animation plays and a tap then opens FragmentLevelFiveFailed. A submit sets
 * Global.destroy to end that thread; a correct count is scored by elapsed progress and opens
 * FragmentLevelFiveDescription, while a wrong one plays the same failure animation with a
 * different fail reason.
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

/**
 * Acts as its own keypad listener: btn1 to btn9 and btn11 enter digits, btn10 clears the field and
 * btn12 submits the answer.
 */
public class FragmentLevelFiveRoundOne extends Fragment implements View.OnClickListener {

    private ImageView ivSelectedImage;
    private EditText etImageCount;
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn11;
    private RelativeLayout btn10, btn12;
    private TextView tvRound;
    private String                roundOne = "Round 1 of 2";
    private String                roundTwo = "Round 2 of 2";
    /**
     * The correct answer, copied from the "selectedImageCount" argument by setBundle; it stays 0
     * when the fragment has no arguments.
     */
    private int                   selectedImageCount = 0;
    private ProgressBar            progressbar_p;
    private Thread                 mThread;
    /**
     * Elapsed time in progress-bar units, from 0 to 60000. The timer thread advances it, and it is
     * read on the main thread by the posted bar updates and by winState for scoring, so it is
     * volatile.
     */
    private volatile int                    progressState = 0;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment; the timer thread uses it to set the bar from the UI side.
     */
    private Handler mHandler = new Handler();
    AppSP                         sp;
    TextView    tvTapToContinue, tvOops;
    AdView      adView;
    ImageView   ivTimeOutCross;
    RelativeLayout rlTimeOutScreen;
    public FragmentLevelFiveRoundOne() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_level_five_round_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // giveScore writes the score through this store, so it must be set before a submit can
        // reach winState.
        sp                       =  AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        tvTapToContinue         = view.findViewById(R.id.tvTapToContinue);
        tvOops                  = view.findViewById(R.id.tvOops);
        ivTimeOutCross         = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen        = view.findViewById(R.id.rlTimeOutScreen);
        // The Global state is set here, before initializeProgressBar starts the timer thread,
        // which reads Global.running, Global.isRunning() and Global.destroy on every pass.
        Global.startRunning();
        Global.alive();
        // initViews has to run before setBundle, because setBundle sets the background of
        // ivSelectedImage.
        initViews(view);
        initializeProgressBar(view);
        setBundle();
        createAd(view);

    }

    /*
     * Creating prefetched banner ad
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is shown only once an ad loads and is set to GONE if loading fails, so a
        // missing ad takes no room in the layout.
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
     * Finds every keypad key and routes its clicks to onClick; btn10 and btn12 are RelativeLayouts
     * rather than Buttons but take the same listener.
     */
    public void initViews(View view) {
        ivSelectedImage     = view.findViewById(R.id.ivSelectedImage);
        etImageCount        = view.findViewById(R.id.etImageCount);

        btn1               = view.findViewById(R.id.btn1);
        btn1.setOnClickListener(this);

        btn2               = view.findViewById(R.id.btn2);
        btn2.setOnClickListener(this);

        btn3               = view.findViewById(R.id.btn3);
        btn3.setOnClickListener(this);

        btn4               = view.findViewById(R.id.btn4);
        btn4.setOnClickListener(this);

        btn5               = view.findViewById(R.id.btn5);
        btn5.setOnClickListener(this);


        btn6               = view.findViewById(R.id.btn6);
        btn6.setOnClickListener(this);



        btn7               = view.findViewById(R.id.btn7);
        btn7.setOnClickListener(this);


        btn8               = view.findViewById(R.id.btn8);
        btn8.setOnClickListener(this);


        btn9               = view.findViewById(R.id.btn9);
        btn9.setOnClickListener(this);


        btn10              = view.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);


        btn11               = view.findViewById(R.id.btn11);
        btn11.setOnClickListener(this);


        btn12               = view.findViewById(R.id.btn12);
        btn12.setOnClickListener(this);
    }

    public void initializeProgressBar(View view) {
        progressbar_p = null;
        progressbar_p = view.findViewById(R.id.progressbar_p);
        // A maximum of 60000 with steps of 5 makes 12000 steps, and each running pass sleeps at
        // least about 1 ms twice, so a full bar takes roughly 24 seconds or more.
        progressbar_p.setMax(60000);
        progressbar_p.setProgress(0);
        // The worker changes only progressState and the Global flags itself; every view change is
        // posted to mHandler or run through runOnUiThread.
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                // While Global.running is false the count stands still, so the timer pauses
                // without the thread ending.
                if (Global.running) {
                    progressState += 5;
                    // The lambda reads progressState when it runs, not when it is posted, so the
                    // bar may show a slightly later value; because the value only grows, the bar
                    // still moves forward.
                    mHandler.post(() -> progressbar_p.setProgress(progressState));
                }
                /*
                 * Showing time out screen when progress bar finishes
                 */
                if (progressState >= 60000) {
                    // Setting Global.destroy makes the check after the first sleep break out of
                    // the loop once the timeout screen has been queued.
                    Global.stopRunning();
                    Global.destroy = true;

                    getLifecycleActivity().runOnUiThread(() -> {
                        // Touch is blocked on the whole window while the cross drops out and the
                        // Oops text stands up, so no key can be pressed during the animation.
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

                                        // One second after the Oops animation, touch is restored
                                        // and the screen waits for a tap; the null check covers
                                        // the fragment having lost its activity during that delay.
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
                                                // This timeout path sends roundFailReason 0, and
                                                // lostState's wrong-answer path sends 1; both pass
                                                // levelRound 1 and levelResult fail.
                                                bundle.putInt("roundFailReason", 0);
                                                bundle.putString("levelResult", "fail");
                                                FragmentLevelFiveFailed fragmentLevelFourFailed = new FragmentLevelFiveFailed();
                                                fragmentLevelFourFailed.setArguments(bundle);
                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelFourFailed);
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
                    Thread.sleep(1);

                    // Checked right after the first sleep, so the loop ends within about a
                    // millisecond of a submit or timeout setting Global.destroy.
                    if (Global.destroy) {
                        break;
                    }

                    // When not running, the pass skips the second sleep and only polls, about once
                    // per millisecond.
                    if (!Global.isRunning()) {
                        continue;
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes on until destroy is set or
                    // the bar is full.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    @Override
    public void onClick(View v) {
        // Digit keys append to the current text, so pressing 1 then 2 gives "12".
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
                etImageCount.setText("");
                break;

            case R.id.btn11:
                etImageCount.setText(etImageCount.getText().toString().concat("0"));
                break;

            case R.id.btn12:
                String answer = etImageCount.getText().toString();
                // Nothing entered yet, ignore the submit
                if (answer.isEmpty()) {
                    break;
                }
                // Integer.parseInt throws NumberFormatException for values above 2147483647. The
                // keypad puts no limit on length, so such an answer is counted as wrong.
                boolean correct;
                try {
                    correct = Integer.parseInt(answer) == selectedImageCount;
                } catch (NumberFormatException e) {
                    correct = false;
                }
                // Both outcomes set Global.destroy, which makes the timer thread leave its loop at
                // its next check.
                if (correct) {
                    Global.stopRunning();
                    Global.destroy = true;
                    winState();
                    break;
                } else {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                    break;
                }
        }
    }

    /**
     * Reads the image and the correct count sent by FragmentLevelFiveRoundOneSlider.startFragment.
     * Bundle.getInt returns 0 for an absent key, so missing keys give a count of 0 and resource 0,
     * which sets no background.
     */
    public void setBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Integer selectedImage       = bundle.getInt("selectedImage");
            Integer imageCount          = bundle.getInt("selectedImageCount");
            bundle.getInt("levelRound");

            ivSelectedImage.setBackgroundResource(selectedImage);
            selectedImageCount          = imageCount;
        } else {
            Debug.testingLog("Bundle in null");
        }
    }

    /**
     * Scores from progressState before replacing this fragment, then passes levelRound 2 and
     * levelResult win to FragmentLevelFiveDescription.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");

        giveScore(progressState);

        FragmentLevelFiveDescription fragmentLevelThreeDescription = new FragmentLevelFiveDescription();
        fragmentLevelThreeDescription.setArguments(bundle);


        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelThreeDescription);
        fragmentTransaction.commit();
    }

    /**
     * Runs the same touch-blocking cross-and-Oops sequence as the timeout in
     * initializeProgressBar, but directly, since onClick already runs on the UI thread; only
     * roundFailReason differs, 1 here.
     */
    public void lostState() {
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

                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 1);
                                bundle.putString("levelResult", "fail");
                                bundle.putInt("roundFailReason", 1);
                                FragmentLevelFiveFailed fragmentLevelFourFailed = new FragmentLevelFiveFailed();
                                fragmentLevelFourFailed.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelFourFailed);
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
     * Lower elapsed progress means a faster answer and a higher score. Up to 30000 gives 25, up to
     * 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5; for
     * example 42000 scores 15. A value of 0, or of 60000 or more, fits no band, returns 0 and
     * saves nothing.
     */
    public int giveScore (int timerProgress) {
        int score = 0;
        if (timerProgress > 0 && timerProgress <= 30000) {
            score = 25;
            sp.savePreferences("totalLevelScore", 25);
        } else if (timerProgress > 30000 && timerProgress <= 40000) {
            score = 20;
            sp.savePreferences("totalLevelScore", 20);
        } else if (timerProgress > 40000 && timerProgress <= 45000) {
            score = 15;
            sp.savePreferences("totalLevelScore", 15);
        } else if (timerProgress > 45000 && timerProgress <= 50000) {
            score = 10;
            sp.savePreferences("totalLevelScore", 10);
        } else if (timerProgress > 50000 && timerProgress < 60000) {
            score = 5;
            sp.savePreferences("totalLevelScore", 5);
        }

        // Reads the stored value back for logging; when no band matched, this shows whatever was
        // saved there before.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return score;
    }
}
