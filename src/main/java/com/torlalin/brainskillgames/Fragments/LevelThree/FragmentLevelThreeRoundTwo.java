/*
 * Runs one timed round of seven true-or-false shape statements, with a background counter racing
 * the player and an ad banner below. The statements are loaded and shuffled in initViews, and each
 * answer goes through onClick and showNextStatement, which flips a ViewFlipper to the next panel.
 * The worker thread from initProgressBar and the click handlers share progressState and the Global
 * running and destroy flags, and either side ends the round by setting destroy. A right answer on
 * the seventh statement scores the elapsed count and opens the description fragment. A wrong
 * answer or the counter reaching 60000 plays a failure overlay that opens the failed fragment when
 * tapped.
 */
package com.torlalin.brainskillgames.Fragments.LevelThree;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Questions;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentLevelThreeRoundTwo extends Fragment implements View.OnClickListener
{
    AppSP sp;
    RelativeLayout rlTimeOutScreen;
    TextView tvTapToContinue;
    AdView adView;
    ImageView ivTimeOutCross;
    /**
     * Each array holds seven views that belong to the seven statement panels, so index i of every
     * array refers to the same panel.
     */
    private RelativeLayout[] relativeLayouts, btnStatementTrue, btnStatementFalse;
    private TextView[] textViews;
    private ImageView[] imageViews;
    private ViewFlipper statementViewFlipper;
    /**
     * Each prefix is joined with the numbers 1 to 7 to build resource id names, so the layout must
     * define, for example, rlView1 to rlView7 and btnStatementTrue1 to btnStatementTrue7.
     */
    private String relativeLayoutsPrefix = "rlView", textViewsPrefix = "tvStatement", imageViewsPrefix = "ivStatement", btnStatementTruePrefix = "btnStatementTrue", btnStatementFalsePrefix = "btnStatementFalse";
    private TextView tvStatementCount1, tvStatementCount2, tvStatementCount3, tvStatementCount4, tvStatementCount5, tvStatementCount6, tvStatementCount7;
    /**
     * Zero-based index of the statement on screen, from 0 to 6, and also the index into
     * questionsList and the panel arrays.
     */
    private int questionCounter;
    private List<Questions> questionsList;
    /**
     * The statement being answered, or null once showNextStatement has consumed the last one,
     * which makes onClick ignore further taps.
     */
    private Questions questions;
    /**
     * Static, so it holds the latest worker thread started by initProgressBar for any instance of
     * this fragment.
     */
    @SuppressLint("StaticFieldLeak")
    public static Thread mThread;
    /**
     * Elapsed count written by the worker thread and read by posted UI updates and by winState;
     * volatile so those readers see the worker's writes.
     */
    public volatile int progressState = 0;
    /**
     * Created when the fragment is constructed, so its posts run on that thread's looper; the
     * worker uses it to push progress values to the bar.
     */
    private Handler mHandler = new Handler();
    private ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_level_three_round_two, container, false);
    }

    /**
     * Fetches the preference helper before initViews, because winState later reads and writes the
     * running score through sp.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getContext());
        initViews(view);
        createAd(view);
    }

    public void createAd(View view)
    {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Shows the banner only after an ad loads and removes it from the layout when loading
        // fails, so a failed load leaves no empty space.
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Order matters here: questions must be set before initTextViews and initImageViews, because
     * both fill the panel at questionCounter from it, and the timer thread is started last, after
     * every view it touches has been found.
     */
    public void initViews(View view)
    {
        statementViewFlipper = view.findViewById(R.id.statementViewFlipper);
        questionCounter = 0;

        questionsList = new ArrayList<>();
        // The first ArrayList is replaced at once by the list returned from Data; that list must
        // hold at least seven questions, since showNextStatement reads up to index 6 and get
        // throws IndexOutOfBoundsException otherwise.
        questionsList = new Data().getQuestionsLevelThreeRoundTwo(getLifecycleActivity().getApplicationContext());
        // Shuffling gives a new order of statements each time the round starts; only the first
        // seven after the shuffle are ever shown.
        Collections.shuffle(questionsList);

        questions = new Questions();
        // Picks the first shuffled statement, index 0, as the one shown on the first panel.
        questions = questionsList.get(questionCounter);

        System.out.println("question: " + questions.getShapeQuestion());
        System.out.println("shape: " + questions.getShapeImage());
        System.out.println("T/F: " + questions.isTrue());
        System.out.println("Counter: " + questionCounter);

        // Sets the shared Global state before initProgressBar starts the worker loop that checks
        // it.
        Global.startRunning();
        Global.alive();
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        initRelativeLayouts(view);
        initTextViews(view);
        initImageViews(view);
        initBtnStatementTrue(view);
        initBtnStatementFalse(view);
        initProgressBar(view);

        // The seven count labels are only looked up and given the same font; nothing else in this
        // class changes them.
        tvStatementCount1 = view.findViewById(R.id.tvStatementCount1);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvStatementCount1, "quantify.ttf");
        tvStatementCount2 = view.findViewById(R.id.tvStatementCount2);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvStatementCount2, "quantify.ttf");
        tvStatementCount3 = view.findViewById(R.id.tvStatementCount3);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvStatementCount3, "quantify.ttf");
        tvStatementCount4 = view.findViewById(R.id.tvStatementCount4);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvStatementCount4, "quantify.ttf");
        tvStatementCount5 = view.findViewById(R.id.tvStatementCount5);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvStatementCount5, "quantify.ttf");
        tvStatementCount6 = view.findViewById(R.id.tvStatementCount6);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvStatementCount6, "quantify.ttf");
        tvStatementCount7 = view.findViewById(R.id.tvStatementCount7);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvStatementCount7, "quantify.ttf");
    }

    /**
     * Looks up rlView1 to rlView7 by name, since the ids are numbered rather than referenced one
     * by one.
     */
    public void initRelativeLayouts(View view)
    {
        relativeLayouts = new RelativeLayout[7];

        for (int i = 0; i < relativeLayouts.length; i++)
        {
            String rlViewId = relativeLayoutsPrefix + (i + 1);
            // getIdentifier resolves the built name to an id in the app's package at run time.
            @SuppressLint("DiscouragedApi") int resourceId = getResources().getIdentifier(rlViewId, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(resourceId);
        }
    }

    public void initTextViews(View view)
    {
        textViews = new TextView[7];

        for (int i = 0; i < textViews.length; i++)
        {
            String tvStatementId = textViewsPrefix + (i + 1);
            @SuppressLint("DiscouragedApi") int resourceId = getResources().getIdentifier(tvStatementId, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(resourceId);
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "quantify.ttf");
        }

        // Only the current panel gets text now; later panels are filled one at a time by
        // showNextStatement just before they are flipped in.
        textViews[questionCounter].setText(questions.getShapeQuestion());
    }

    public void initImageViews(View view)
    {
        imageViews = new ImageView[7];

        for (int i = 0; i < imageViews.length; i++)
        {
            String ivStatementId = imageViewsPrefix + (i + 1);
            @SuppressLint("DiscouragedApi") int resourceId = getResources().getIdentifier(ivStatementId, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(resourceId);
        }

        // The statement's shape is set as the image view's background drawable, using the resource
        // id the statement holds.
        imageViews[questionCounter].setBackgroundResource(questions.getShapeImage());
    }

    /**
     * Every True button uses this fragment as its click listener, so all answers pass through
     * onClick.
     */
    public void initBtnStatementTrue(View view)
    {
        btnStatementTrue = new RelativeLayout[7];

        for (int i = 0; i < btnStatementTrue.length; i++)
        {
            String btnStatementTrueId = btnStatementTruePrefix + (i + 1);
            @SuppressLint("DiscouragedApi") int resourceId = getResources().getIdentifier(btnStatementTrueId, "id", getLifecycleActivity().getPackageName());
            btnStatementTrue[i] = view.findViewById(resourceId);
            // If a numbered id is absent from the layout, findViewById gives null and this call
            // throws, so the layout must provide all seven buttons.
            btnStatementTrue[i].setOnClickListener(this);
        }
    }

    /**
     * Same lookup as the True buttons, for btnStatementFalse1 to btnStatementFalse7, with the same
     * listener.
     */
    public void initBtnStatementFalse(View view)
    {
        btnStatementFalse = new RelativeLayout[7];

        for (int i = 0; i < btnStatementFalse.length; i++)
        {
            String btnStatementFalseId = btnStatementFalsePrefix + (i + 1);
            @SuppressLint("DiscouragedApi") int resourceId = getResources().getIdentifier(btnStatementFalseId, "id", getLifecycleActivity().getPackageName());
            btnStatementFalse[i] = view.findViewById(resourceId);
            btnStatementFalse[i].setOnClickListener(this);
        }
    }

    public void initProgressBar(View view)
    {
        progressbar = view.findViewById(R.id.progressbar);
        // The bar's maximum equals the worker's stop value of 60000, so a full bar means the round
        // has timed out.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // The worker adds 2 to progressState on each pass while Global.running is set and sleeps
        // about 1 ms between passes; for example, 15000 passes give a count of 30000, half the
        // bar.
        mThread = new Thread(() ->
        {
            while (progressState < 60000)
            {
                // While the round is paused the count holds still, but the loop keeps checking the
                // flags.
                if (Global.running)
                {
                    // Update the progress status
                    progressState += 2;

                    // Update the progress bar
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Reached once the count hits 60000; the timeout sequence below then runs on the
                // UI thread, and the loop leaves at the destroy check that follows.
                if (progressState >= 60000)
                {
                    // Setting destroy here also makes the worker leave its loop on this same pass,
                    // so the timeout sequence is queued only once.
                    Global.stopRunning();
                    Global.destroy = true;

                    getLifecycleActivity().runOnUiThread(() ->
                    {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        // If the fragment has been detached by the time this runs, it stops after
                        // showing the overlay and no animations or navigation follow.
                        if (getLifecycleActivity() == null)
                            return;

                        // Blocks all touches on the window while the timeout animations play, so
                        // the player cannot answer or tap through early.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // The timeout sequence runs in steps: the cross drops out, then after 500
                        // ms the tap-to-continue text rolls in and then rolls out, and 500 ms
                        // after that touches are allowed again.
                        YoYo.with(Techniques.DropOut).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                // Each 500 ms delay starts only after the previous animation ends,
                                // so the steps never overlap.
                                new Handler().postDelayed(() ->
                                {
                                    ivTimeOutCross.setVisibility(View.GONE);
                                    tvTapToContinue.setVisibility(View.VISIBLE);

                                    YoYo.with(Techniques.RollIn).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener()
                                    {
                                        @Override
                                        public void onAnimationStart(Animator animation) {}

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {}

                                        @Override
                                        public void onAnimationCancel(Animator animation) {}

                                        @Override
                                        public void onAnimationEnd(Animator animation)
                                        {
                                            YoYo.with(Techniques.RollOut).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener()
                                            {
                                                @Override
                                                public void onAnimationStart(Animator animation) {}

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {}

                                                @Override
                                                public void onAnimationCancel(Animator animation) {}

                                                @Override
                                                public void onAnimationEnd(Animator animation)
                                                {
                                                    new Handler().postDelayed(() ->
                                                    {
                                                        // Touch is given back only after the whole sequence
                                                        // ends, so the overlay's tap listener set next is
                                                        // the first thing the player can use.
                                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                        // Tapping anywhere on the overlay replaces this
                                                        // fragment with the failed screen; the listener is
                                                        // set only after the animations, so an early tap
                                                        // does nothing.
                                                        rlTimeOutScreen.setOnClickListener(click ->
                                                        {
                                                            // lost level
                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt("levelRound", 2);
                                                            // Reason 0 marks a timeout, while lostState sends 1
                                                            // for a wrong answer, so the failed screen can tell
                                                            // the two apart.
                                                            bundle.putInt("roundFailReason", 0);
                                                            bundle.putString("levelResult", "fail");

                                                            FragmentLevelThreeFailed fragmentLevelThreeFailed = new FragmentLevelThreeFailed();
                                                            fragmentLevelThreeFailed.setArguments(bundle);

                                                            FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                            transaction.replace(R.id.fragPlaceholder, fragmentLevelThreeFailed);
                                                            transaction.commit();
                                                        });
                                                    }, 500);
                                                }

                                            }).playOn(tvTapToContinue);
                                        }

                                    }).playOn(tvTapToContinue);
                                }, 500);
                            }

                        }).playOn(ivTimeOutCross);
                    });
                }

                // The destroy check comes before the sleep, so a finished or destroyed round ends
                // the loop without waiting another millisecond.
                try
                {
                    if (Global.destroy)
                        break;
                    // A paused round skips the sleep and goes straight back to the loop check.
                    if (!Global.isRunning())
                        continue;
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only printed; the loop then continues and exits only through
                    // destroy or the count reaching 60000.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    @Override
    public void onClick(View v)
    {
        // No current question once the last statement has been answered.
        if (questions == null)
            return;

        // All seven True buttons share one rule and all seven False buttons share the opposite
        // rule; which panel's button was tapped does not matter, since the check always uses the
        // current statement.
        switch (v.getId())
        {
            // A True answer is right when the statement is true; a wrong answer stops the counter
            // and sets destroy before lostState, so the worker cannot also run the timeout
            // sequence.
            case R.id.btnStatementTrue1:
                if (questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementTrue2:
                if (questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementTrue3:
                if (questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementTrue4:
                if (questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementTrue5:
                if (questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementTrue6:
                if (questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementTrue7:
                if (questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            // A False answer is right when the statement is false; for example, tapping False on a
            // true statement goes to lostState.
            case R.id.btnStatementFalse1:
                if (!questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementFalse2:
                if (!questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementFalse3:
                if (!questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementFalse4:
                if (!questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementFalse5:
                if (!questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementFalse6:
                if (!questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;

            case R.id.btnStatementFalse7:
                if (!questions.isTrue())
                    showNextStatement();
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
            break;
        }
    }

    /**
     * Advances to the next statement, or ends the round with a win once the seventh, at index 6,
     * has been answered.
     */
    public void showNextStatement()
    {
        // Cleared first, so after the last statement it stays null and onClick ignores further
        // taps while the win transition runs.
        questions = null;

        // Index 6 is the seventh and final statement; stopping the counter here freezes
        // progressState at the value that giveScore then scores.
        if (questionCounter == 6)
        {
            Global.stopRunning();
            Global.destroy = true;
            winState();
        }
        else
        {
            // questionCounter never exceeds 5 in this branch, so after the increment it stays
            // within the seven-element arrays; for example, answering index 2 moves to index 3 and
            // fills the fourth panel.
            if (questionCounter >= 0 && questionCounter <= 6)
            {
                questionCounter++;

                questions = questionsList.get(questionCounter);

                System.out.println("question: " + questions.getShapeQuestion());
                System.out.println("shape: " + questions.getShapeImage());
                System.out.println("T/F: " + questions.isTrue());
                System.out.println("Counter: " + questionCounter);

                // The next panel is filled just before the flip, so it shows the new statement as
                // it slides in.
                textViews[questionCounter].setText(questions.getShapeQuestion());
                imageViews[questionCounter].setBackgroundResource(questions.getShapeImage());

                statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
                statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
                statementViewFlipper.setFlipInterval(700);
                // Assumes the flipper's children are the seven panels in the same order as the
                // arrays, so showNext moves to the panel at questionCounter.
                statementViewFlipper.showNext();
            }
        }
    }

    /**
     * Tells the description fragment that round 3 comes next, after adding this round's score.
     */
    public void winState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");

        // give score
        giveScore(progressState);

        // The score is saved before the transaction, because this fragment's timer fields are no
        // longer used once it is replaced.
        FragmentLevelThreeDescription fragmentLevelThreeDescription = new FragmentLevelThreeDescription();
        fragmentLevelThreeDescription.setArguments(bundle);

        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragmentLevelThreeDescription);
        transaction.commit();
    }

    /**
     * Shows the wrong-answer overlay and blocks touch for the cross animation, then allows a tap
     * that opens the failed screen.
     */
    public void lostState()
    {
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        // If the fragment is already detached, only the overlay is shown and the animation and tap
        // listener are skipped.
        if (getLifecycleActivity() == null)
            return;

        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation)
            {
                ivTimeOutCross.setVisibility(View.GONE);
                tvTapToContinue.setVisibility(View.VISIBLE);

                // Unlike the timeout path, the tap text appears at once with no roll animation,
                // and the tap becomes active 500 ms after the cross has dropped out.
                new Handler().postDelayed(() ->
                {
                    getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    rlTimeOutScreen.setOnClickListener(click ->
                    {
                        // lost level
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 2);
                        // Reason 1 marks a wrong answer, as opposed to 0 for a timeout.
                        bundle.putInt("roundFailReason", 1);
                        bundle.putString("levelResult", "fail");

                        FragmentLevelThreeFailed fragmentLevelThreeFailed = new FragmentLevelThreeFailed();
                        fragmentLevelThreeFailed.setArguments(bundle);

                        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragPlaceholder, fragmentLevelThreeFailed);
                        transaction.commit();
                    });
                }, 500);
            }

        }).playOn(ivTimeOutCross);
    }

    /**
     * The argument passed is progressState, the elapsed count, so a lower value means a faster
     * finish and a larger bonus; every band adds a base 5.
     */
    public int giveScore(int timeLeft)
    {
        // The running total is read from preferences and increased, so scores build up across
        // rounds.
        int totalScore = sp.readInt("totalLevelScore");

        // Bands of elapsed count: up to 30000 adds 25, up to 40000 adds 20, up to 45000 adds 15,
        // up to 50000 adds 10, and below 60000 adds 5; for example, 35000 with a stored 100 saves
        // and returns 120.
        if (timeLeft > 0 && timeLeft <= 30000)
        {
            totalScore = (totalScore + 20) + 5;
            sp.savePreferences("totalLevelScore", totalScore);
        }
        else if (timeLeft > 30000 && timeLeft <= 40000)
        {
            totalScore = (totalScore + 15) + 5;
            sp.savePreferences("totalLevelScore", totalScore);
        }
        else if (timeLeft > 40000 && timeLeft <= 45000)
        {
            totalScore = (totalScore + 10) + 5;
            sp.savePreferences("totalLevelScore", totalScore);
        }
        else if (timeLeft > 45000 && timeLeft <= 50000)
        {
            totalScore = (totalScore + 5) + 5;
            sp.savePreferences("totalLevelScore", totalScore);
        }
        else if (timeLeft > 50000 && timeLeft < 60000)
        {
            // Last band for a win just before the limit; for example, 55000 with a stored 100
            // saves and returns 105.
            totalScore = totalScore + 5;
            sp.savePreferences("totalLevelScore", totalScore);
        }
        else
            totalScore = 0;

        // A count of 0 or 60000 and above saves nothing and returns 0, leaving the stored total
        // unchanged as printed here.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));

        // The return value is ignored by winState; only the saved preference carries the score
        // forward.
        return totalScore;
    }

    /**
     * Stopping the counter and setting destroy makes the worker thread leave its loop when this
     * fragment goes away before the round ends.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Global.stopRunning();
        Global.destroy = true;
    }
}
