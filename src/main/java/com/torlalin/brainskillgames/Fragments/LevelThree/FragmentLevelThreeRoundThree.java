/*
 * Runs a timed round of seven true/false statements about shapes. The round loads a shuffled
 * question list and binds seven panels of views by resource-name prefix. It starts a background
 * timer thread that fills a 60000-step progress bar. Each correct tap flips the ViewFlipper to the
 * next panel. A wrong tap or a full bar shows a blocking overlay animation, after which a tap
 * opens the failed screen. Answering the seventh statement scores the elapsed progress and opens
 * the passed screen. The timer thread and the click handlers coordinate through Global's running
 * and destroy flags.
 */
package com.torlalin.brainskillgames.Fragments.LevelThree;

import android.animation.Animator;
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

/**
 * Receives every True and False button click itself, because each button's listener is set to this
 * fragment.
 */
public class FragmentLevelThreeRoundThree extends Fragment implements View.OnClickListener
{
    /**
     * Preference store for the running total score, read and written by giveScore.
     */
    AppSP sp;
    /**
     * Overlay shown on time-out or a wrong answer; it gets its click listener only after its
     * animation finishes.
     */
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    /**
     * Each of the view arrays below holds seven entries, index 0 to 6, resolved from the prefix
     * plus a number from 1 to 7.
     */
    private RelativeLayout [] relativeLayouts;
    private String relativeLayoutsPrefix = "rlView";

    private TextView [] textViews;
    private String textViewsPrefix = "tvStatement";

    private ImageView [] imageViews;
    private String imageViewsPrefix = "ivStatement";

    private RelativeLayout [] btnStatementTrue;
    private String btnStatementTruePrefix = "btnStatementTrue";

    private RelativeLayout [] btnStatementFalse;
    private String btnStatementFalsePrefix = "btnStatementFalse";

    /**
     * Statement counter labels, looked up only so their font can be changed.
     */
    private TextView tvStatementCount1, tvStatementCount2, tvStatementCount3, tvStatementCount4, tvStatementCount5, tvStatementCount6, tvStatementCount7;

    private ProgressBar progressbar;
    private ViewFlipper statementViewFlipper;
    /**
     * The question currently on screen; the click handler compares the tapped button against its
     * isTrue value.
     */
    private Questions questions;
    private List<Questions> questionsList;
    /**
     * Index into questionsList and into the view arrays; runs from 0 to 6.
     */
    private int questionCounter;

    /**
     * Written by the timer thread and read on the UI thread by posted runnables and winState,
     * hence volatile; counts up to 60000 in steps of 2.
     */
    public volatile int progressState = 0;
    /**
     * Receives the progress-bar updates posted from the timer thread.
     */
    private Handler mHandler = new Handler();
    public static Thread mThread;

    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The round's views come from this layout, so every id looked up below must exist in it.
        View view = inflater.inflate(R.layout.frag_level_three_round_two, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getContext());
        // initViews must run before any click can arrive, since it fills the arrays and sets the
        // current question that onClick reads.
        initViews(view);
        createAd(view);
    }

    public void createAd(View view)
    {
        // Loads the banner ad and keeps it visible only on success, so a failed load takes no
        // space.
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The order here matters: the first question must be chosen before initTextViews and
     * initImageViews, which write it into panel questionCounter, and initProgressBar starts the
     * timer last.
     */
    public void initViews(View view)
    {
        statementViewFlipper = view.findViewById(R.id.statementViewFlipper);
        questionCounter = 0;
        questionsList = new ArrayList<>();
        // The list must hold at least seven questions, because showNextStatement reads indexes up
        // to 6.
        questionsList = new Data().getQuestionsLevelThreeRoundThree(getLifecycleActivity().getApplicationContext());
        // Shuffling makes each play of the round show the statements in a different order.
        Collections.shuffle(questionsList);
        questions = new Questions();
        questions = questionsList.get(questionCounter);

        System.out.println("question: " + questions.getShapeQuestion());
        System.out.println("shape: " + questions.getShapeImage());
        System.out.println("T/F: " + questions.isTrue());
        System.out.println("Counter: " + questionCounter);

        // These are called before the timer thread starts, and its loop reads Global.running and
        // Global.destroy.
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

        // Each counter label gets the same custom font; they take no other setup.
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
     * Looks up rlView1 to rlView7 by name at run time, so the layout ids must follow that exact
     * naming.
     */
    public void initRelativeLayouts(View view)
    {
        relativeLayouts = new RelativeLayout[7];
        for (int i = 0 ; i < relativeLayouts.length ; i++)
        {
            String temp = relativeLayoutsPrefix + (i + 1);
            // getIdentifier returns 0 when no id has that name, and findViewById then yields null
            // for that slot.
            int id = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);
        }
    }

    /**
     * Binds tvStatement1 to tvStatement7 and applies the custom font to each of them.
     */
    public void initTextViews(View view)
    {
        textViews = new TextView[7];
        for (int i = 0 ; i < textViews.length ; i++)
        {
            String temp = textViewsPrefix + (i + 1);
            int id = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(id);
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "quantify.ttf");
        }
        // Only the first panel is filled now; later panels are filled by showNextStatement just
        // before they are flipped in.
        textViews[questionCounter].setText(questions.getShapeQuestion());
    }

    public void initImageViews(View view)
    {
        imageViews = new ImageView[7];
        for (int i = 0 ; i < imageViews.length ; i++)
        {
            String temp = imageViewsPrefix + (i + 1);
            int id = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(id);
        }
        // The shape drawable is set as the background of the panel's image view.
        imageViews[questionCounter].setBackgroundResource(questions.getShapeImage());
    }

    /**
     * Binds btnStatementTrue1 to btnStatementTrue7; the loop dereferences each result, so a
     * missing id fails here.
     */
    public void initBtnStatementTrue(View view)
    {
        btnStatementTrue = new RelativeLayout[7];
        for (int i = 0 ; i < btnStatementTrue.length ; i++)
        {
            String temp = btnStatementTruePrefix + (i + 1);
            int id = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            btnStatementTrue[i] = view.findViewById(id);
            btnStatementTrue[i].setOnClickListener(this);
        }
    }

    /**
     * Binds btnStatementFalse1 to btnStatementFalse7 in the same way as the True buttons.
     */
    public void initBtnStatementFalse(View view)
    {
        btnStatementFalse = new RelativeLayout[7];
        for (int i = 0 ; i < btnStatementFalse.length ; i++)
        {
            String temp = btnStatementFalsePrefix + (i + 1);
            int id = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            btnStatementFalse[i] = view.findViewById(id);
            btnStatementFalse[i].setOnClickListener(this);
        }
    }

    /**
     * The bar's maximum is 60000 and its progress starts at 0. The thread below adds 2 per loop
     * and sleeps 1 ms, so a full bar needs 30000 running iterations.
     */
    public void initProgressBar(View view)
    {
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // Timer thread: advances the progress bar and shows the time-out screen when it fills up
        mThread = new Thread(() ->
        {
            // The loop ends when the bar fills, or returns early once Global.destroy is set.
            while (progressState < 60000)
            {
                // While Global.running is false, progress is frozen but the loop keeps going.
                if (Global.running)
                {
                    progressState = progressState + 2;
                    // The view may only be touched on the UI thread, so the new value is posted
                    // through the handler instead of set from this thread.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Time-out path: the flags are set first so that the next destroy check ends this
                // thread after the overlay is scheduled.
                if (progressState >= 60000)
                {
                    Global.stopRunning();
                    Global.destroy = true;

                    // Overlay work is pushed to the UI thread. The sequence is: the cross drops
                    // out over 1000 ms, a 500 ms pause follows, then the tap text rolls in and
                    // rolls out, and after another 500 ms touches are re-enabled.
                    getLifecycleActivity().runOnUiThread(() ->
                    {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        // The null check comes after the overlay is shown and guards only the
                        // window calls that follow.
                        if (getLifecycleActivity() == null) return;
                        // FLAG_NOT_TOUCHABLE blocks input to the window while the animation plays,
                        // so no answer button can be tapped mid-sequence.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.DropOut).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator)
                            {
                                // After the drop-out finishes, the cross is swapped for the
                                // tap-to-continue text.
                                new Handler().postDelayed(() ->
                                {
                                    ivTimeOutCross.setVisibility(View.GONE);
                                    tvTapToContinue.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.RollIn).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener()
                                    {
                                        @Override
                                        public void onAnimationStart(Animator animator)
                                        {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator)
                                        {
                                            // RollOut is chained on the same text view once the
                                            // roll-in ends.
                                            YoYo.with(Techniques.RollOut).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener()
                                            {
                                                @Override
                                                public void onAnimationStart(Animator animator)
                                                {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator)
                                                {
                                                    new Handler().postDelayed(() ->
                                                    {
                                                        // Input comes back only here, at the end of the
                                                        // chain, so the overlay cannot be tapped before its
                                                        // animation ends.
                                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                        // Tapping the overlay replaces this fragment with
                                                        // the failed screen for round 3.
                                                        rlTimeOutScreen.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View view)
                                                            {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("levelRound", 3);
                                                                // Reason 0 marks a time-out, while lostState sends 1
                                                                // for a wrong answer.
                                                                bundle.putInt("roundFailReason", 0);
                                                                bundle.putString("levelResult", "fail");

                                                                FragmentLevelThreeFailed fragmentLevelThreeFailed = new FragmentLevelThreeFailed();
                                                                fragmentLevelThreeFailed.setArguments(bundle);
                                                                FragmentTransaction fm = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                fm.replace(R.id.fragPlaceholder, fragmentLevelThreeFailed);
                                                                fm.commit();
                                                            }
                                                        });
                                                    }, 500);
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator)
                                                {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator)
                                                {

                                                }
                                            }).playOn(tvTapToContinue);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator)
                                        {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator)
                                        {

                                        }
                                    }).playOn(tvTapToContinue);
                                }, 500);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator)
                            {

                            }
                        }).playOn(ivTimeOutCross);
                    });
                }
                try
                {
                    // Checked on every pass, so setting Global.destroy from a click, a win, a
                    // time-out or onDestroy ends the thread.
                    if (Global.destroy) return;

                    // While paused, the sleep is skipped and the loop goes straight back to its
                    // checks.
                    if (!Global.isRunning()) continue;

                    // A 1 ms pause per 2 progress units; an interrupt only prints its stack trace
                    // and the loop carries on.
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        });
        // The thread is kept in a static field, and it starts as soon as the views are bound.
        mThread.start();


    }

    /**
     * Each True and False button is judged against the current question, not against the panel it
     * belongs to. A True tap is right when isTrue() is true, and a False tap is right when it is
     * false. A wrong tap stops the timer, sets destroy and shows the loss overlay.
     */
    @Override
    public void onClick(View view)
    {
        // The fourteen cases repeat one pattern: True buttons advance on a true statement, False
        // buttons advance on a false one.
        switch (view.getId())
        {
            case R.id.btnStatementTrue1:
                if (questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    // Stopping the timer before lostState keeps the time-out path from also firing
                    // while the loss overlay plays.
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse1:
                if (!questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue2:
                if (questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse2:
                if (!questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue3:
                if (questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse3:
                if (!questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue4:
                if (questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse4:
                if (!questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue5:
                if (questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse5:
                if (!questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue6:
                if (questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse6:
                if (!questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue7:
                if (questions.isTrue())
                {
                    showNextStatement();
                }
                else
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse7:
                if (!questions.isTrue())
                {
                    showNextStatement();
                }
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
     * Moves to the next statement, or ends the round as a win once the seventh has been answered.
     * For example, with questionCounter at 5 a correct tap sets it to 6 and shows panel seven. The
     * next correct tap, with the counter at 6, goes to winState.
     */
    public void showNextStatement()
    {
        // The current question is cleared first; on the win path it stays null, since the fragment
        // is then replaced.
        questions = null;

        if (questionCounter != 6)
        {
            // Given the outer check and a counter that starts at 0 and only grows here, this range
            // holds for every counter value that reaches it.
            if (questionCounter >= 0 && questionCounter <= 6)
            {
                questionCounter = questionCounter + 1;
                // The counter is bumped before the read, so this fetches the question for the
                // panel about to be shown.
                questions = questionsList.get(questionCounter);

                System.out.println("question: " + questions.getShapeQuestion());
                System.out.println("shape: " + questions.getShapeImage());
                System.out.println("T/F: " + questions.isTrue());
                System.out.println("Counter: " + questionCounter);

                // The panel is filled before showNext so it already has its content when it slides
                // in.
                textViews[questionCounter].setText(questions.getShapeQuestion());
                imageViews[questionCounter].setBackgroundResource(questions.getShapeImage());

                statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
                statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
                statementViewFlipper.setFlipInterval(700);
                // showNext moves the flipper one child forward, so its children must be the seven
                // panels in order.
                statementViewFlipper.showNext();
            }
        }
        else
        {
            // The timer is stopped before scoring, so progressState holds the elapsed time that
            // giveScore uses.
            Global.stopRunning();
            Global.destroy = true;
            winState();
        }
    }

    /**
     * Adds the time-based score to the stored total and replaces this fragment with the passed
     * screen for round 3.
     */
    public void winState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");
        // The return value is not used here; the score takes effect through the preference that
        // giveScore writes.
        giveScore(progressState);

        FragmentLevelThreePassed fragmentLevelThreePassed = new FragmentLevelThreePassed();
        fragmentLevelThreePassed.setArguments(bundle);
        FragmentTransaction fm = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.fragPlaceholder, fragmentLevelThreePassed);
        fm.commit();
    }

    /**
     * Shows the loss overlay for a wrong answer. The cross plays StandUp; when it ends, the cross
     * is swapped for the tap text, and 500 ms later touches are re-enabled and the overlay becomes
     * a link to the failed screen.
     */
    public void lostState()
    {
        // The overlay is made visible before the activity null check, so it shows even when the
        // return is taken.
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        if (getLifecycleActivity() == null) return;
        // The window ignores touches until the delayed runnable below clears this flag.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // Unlike the time-out path, the tap text appears at once and has no roll-in and
                // roll-out.
                ivTimeOutCross.setVisibility(View.GONE);
                tvTapToContinue.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() ->
                {
                    getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    rlTimeOutScreen.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putInt("levelRound", 3);
                            // Reason 1 tells the failed screen the round was lost to a wrong
                            // answer, not to time.
                            bundle.putInt("roundFailReason", 1);
                            bundle.putString("levelResult", "fail");

                            FragmentLevelThreeFailed fragmentLevelThreeFailed = new FragmentLevelThreeFailed();
                            fragmentLevelThreeFailed.setArguments(bundle);
                            FragmentTransaction fm = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            fm.replace(R.id.fragPlaceholder, fragmentLevelThreeFailed);
                            fm.commit();
                        }
                    });
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        }).playOn(ivTimeOutCross);
    }

    /**
     * Maps the elapsed progress to a bonus and adds it to the stored total. The brackets are: up
     * to 30000 gives 25, up to 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, and
     * below 60000 gives 5. For example, a stored total of 100 and a time of 42000 falls in the
     * third bracket, so 115 is saved and returned.
     */
    public int giveScore(int time)
    {
        // The stored running total is read first, so each win adds to earlier rounds instead of
        // replacing them.
        int prevScore = sp.readInt("totalLevelScore");

        // Each bracket's lower bound is exclusive, so 30000 earns 25 and 30002 earns 20.
        if (time > 0 && time <= 30000)
        {
            prevScore += 25;
            sp.savePreferences("totalLevelScore", prevScore);
        }
        else if (time > 30000 && time <= 40000)
        {
            prevScore += 20;
            sp.savePreferences("totalLevelScore", prevScore);
        }
        else if (time > 40000 && time <= 45000)
        {
            prevScore += 15;
            sp.savePreferences("totalLevelScore", prevScore);
        }
        else if (time > 45000 && time <= 50000)
        {
            prevScore += 10;
            sp.savePreferences("totalLevelScore", prevScore);
        }
        else if (time > 50000 && time < 60000)
        {
            prevScore += 5;
            sp.savePreferences("totalLevelScore", prevScore);
        }
        else
        {
            // A time of 0 or of 60000 and above lands here: it returns 0 and saves nothing, so the
            // stored total stays unchanged.
            prevScore = 0;
        }
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        // Returns the new total on a scoring path and 0 otherwise, not the bonus alone.
        return prevScore;
    }

    /**
     * When the fragment is destroyed, the flags are set so the timer thread exits at its next
     * destroy check and no longer posts to views that are gone.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Global.stopRunning();
        Global.destroy = true;
    }
}
