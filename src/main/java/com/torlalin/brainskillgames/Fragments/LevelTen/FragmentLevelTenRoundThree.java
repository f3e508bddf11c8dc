/*
 * Runs one round of level ten as a timed six-question arithmetic quiz laid out on six pages of a
 * ViewFlipper, each page holding a statement and four answer buttons. initViews shuffles a
 * question set, fills the first page and starts a background counter that ticks toward 60000 while
 * Global reports running, posting each value to the progress bar. A tap on any answer button lands
 * in onClick, which compares the chosen option with the current correct answer and either advances
 * through loadNextQuestion or shows the wrong-answer overlay through lostState. After the sixth
 * correct answer, winState adds a score banded by the elapsed ticks and swaps in the passed
 * screen. A timeout or a wrong answer ends on the failed screen once the overlay animation
 * finishes and the player taps it. questionCounter, questions and answer are kept in step by
 * onClick and loadNextQuestion, and Global.destroy is what ends the counter thread.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.MathsQuestions;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so the fragment itself receives taps from all twenty-four answer
 * buttons (four options on each of six pages) registered in initB1 to initB4.
 */
public class FragmentLevelTenRoundThree extends Fragment implements View.OnClickListener{

    /**
     * Resource id name prefixes. Appending 1 through viewCount gives names such as rlViewLTen1 to
     * rlViewLTen6, or btnAnswerTwoLTen4, which the init methods look up at runtime.
     */
    private String relativeLayoutPrefix = "rlViewLTen";
    private String textViewsPrefix = "tvStatementLTen";
    private String btnAnswerOnePrefix = "btnAnswerOneLTen";
    private String btnAnswerTwoPrefix = "btnAnswerTwoLTen";
    private String btnAnswerThreePrefix = "btnAnswerThreeLTen";
    private String btnAnswerFourPrefix = "btnAnswerFourLTen";
    /**
     * Each view array is indexed by page, 0 to 5, so index questionCounter is the page that holds
     * the current question.
     */
    private RelativeLayout[] relativeLayouts;
    private TextView[] textViews;
    private Button[] btnAnswerOne;
    private Button[] btnAnswerTwo;
    private Button[] btnAnswerThree;
    private Button[] btnAnswerFour;
    private ViewFlipper statementViewFlipper;
    /**
     * Shuffled question pool; only indices 0 to 5 are ever read, one question per page.
     */
    private List<MathsQuestions> questionsList;
    /**
     * Question currently on screen; onClick reads the option texts from this object rather than
     * from the buttons.
     */
    private MathsQuestions questions;
    /**
     * Index of the current question and page, from 0 to 5; loadNextQuestion adds one per correct
     * answer and declares a win at 5.
     */
    private int questionCounter = 0;
    /**
     * Number of pages and answer-button sets. The init methods size their arrays with it, and the
     * last index that loadNextQuestion uses, 5, equals viewCount - 1.
     */
    private int viewCount = 6;
    /**
     * Correct answer text of the current question; every case in onClick compares the tapped
     * option's text against it.
     */
    public String answer;
    private ProgressBar progressbar;
    /**
     * Elapsed ticks written by the counter thread and read on the main thread for the bar and the
     * score. volatile makes each written value visible to the reader. Reaching 60000 means the
     * round has timed out.
     */
    public volatile int progressState = 0;
    /**
     * Static, so the field holds whichever counter thread was started last by any instance of this
     * fragment.
     */
    public static Thread mThread;
    /**
     * Handler built with no looper argument, so it posts to the looper of the thread that
     * constructed the fragment; the bar updates from the counter thread go through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Preferences helper set in onViewCreated; giveScore reads and writes totalLevelScore through
     * it.
     */
    AppSP sp;
    /**
     * Overlay shared by the timeout and wrong-answer endings. After its animation finishes it
     * becomes the tap target that opens the failed screen.
     */
    RelativeLayout rlTimeOutScreen;
    /**
     * Prompt shown after the cross animation; it is the view animated in the second stage of both
     * ending sequences.
     */
    TextView tvTapToContinue;
    ImageView ivTimeOutCross;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain every numbered id name built from the prefixes, plus
        // the flipper, progress bar and overlay views.
        return inflater.inflate(R.layout.frag_level_ten_round_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // sp must be set here before any win can happen, since giveScore dereferences it without a
        // check.
        sp = AppSP.getInstance(getContext());

        // Global's running state gates the counter thread: only while running does it count and
        // sleep one millisecond per tick.
        Global.startRunning();
        Global.alive();

        // Runs after the view exists because every lookup below goes through the inflated view.
        initViews(view);
    }

    public void initViews(View view)
    {
        statementViewFlipper = (ViewFlipper)view.findViewById(R.id.statementViewFlipper);
        Data data = new Data();
        questionsList = new ArrayList<>();
        questionsList = data.getMathQuestionSetTwo();
        // Shuffling gives a different order each round. The list needs at least six entries, since
        // loadNextQuestion reads indices up to 5 and get throws past the end.
        Collections.shuffle(questionsList);
        questions = new MathsQuestions();
        // Page 0 starts with the first shuffled question, and answer is taken from it before the
        // buttons are filled.
        questions = questionsList.get(questionCounter);
        answer = questions.getCorrectAnswer();

        // Overlay views used by both the counter thread's timeout path and lostState.
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        // Each init method also writes the current question into its page view, so questions must
        // be set before these calls.
        initRL(view);
        initTV(view);
        initB1(view);
        initB2(view);
        initB3(view);
        initB4(view);

        // Started last, after every view the counter thread touches has been found.
        initProgressBar(view);
    }

    public void initRL(View view)
    {
        // One slot per page; the loop fills index i from the id name ending in i + 1.
        relativeLayouts = new RelativeLayout[viewCount];

        for(int i = 0; i < relativeLayouts.length; i++)
        {
            String rlIdentifier = relativeLayoutPrefix + (i + 1);
            // getIdentifier maps a name such as rlViewLTen3 to its id at runtime and returns 0
            // when no such id exists, so each numbered name from 1 to viewCount must be in the
            // layout.
            int rlID = getResources().getIdentifier(rlIdentifier, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = (RelativeLayout) view.findViewById(rlID);
        }
    }

    public void initTV(View view)
    {
        textViews = new TextView[viewCount];

        for(int i = 0; i < textViews.length; i++)
        {
            String tvIdentifier = textViewsPrefix  + (i + 1);
            int tvID = getResources().getIdentifier(tvIdentifier, "id", getLifecycleActivity().getPackageName());
            textViews[i] = (TextView) view.findViewById(tvID);
            // The font goes on all six statement views up front, so later pages match when they
            // are flipped in.
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "helvetica.ttf");
        }
        // Only the current page gets its text now; the other pages are filled one at a time in
        // loadNextQuestion.
        textViews[questionCounter].setText(questions.getQuestion());
    }


    public void initB1(View view)
    {
        // Same numbered lookup as initRL, for the first option button on each page.
        btnAnswerOne = new Button[viewCount];

        for(int i = 0; i < btnAnswerOne.length; i++)
        {
            String b1Identifier = btnAnswerOnePrefix  + (i + 1);
            int b1ID = getResources().getIdentifier(b1Identifier, "id", getLifecycleActivity().getPackageName());
            btnAnswerOne[i] = (Button) view.findViewById(b1ID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerOne[i], "quantify.ttf");
            // Every button on every page routes to onClick, which tells them apart by id.
            btnAnswerOne[i].setOnClickListener(this);
        }
        // Only the current page's first option is labelled now; later pages are labelled as they
        // are reached.
        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
    }


    public void initB2(View view)
    {
        // Same pattern for the second option: numbered lookup, font, shared click listener, and a
        // label only on the current page.
        btnAnswerTwo = new Button[viewCount];

        for(int i = 0; i < btnAnswerTwo.length; i++)
        {
            String b2Identifier = btnAnswerTwoPrefix  + (i + 1);
            int b2ID = getResources().getIdentifier(b2Identifier, "id", getLifecycleActivity().getPackageName());
            btnAnswerTwo[i] = (Button) view.findViewById(b2ID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerTwo[i], "quantify.ttf");
            btnAnswerTwo[i].setOnClickListener(this);
        }
        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
    }


    public void initB3(View view)
    {
        // Same pattern for the third option.
        btnAnswerThree = new Button[viewCount];

        for(int i = 0; i < btnAnswerThree.length; i++)
        {
            String b3Identifier = btnAnswerThreePrefix  + (i + 1);
            int b3ID = getResources().getIdentifier(b3Identifier, "id", getLifecycleActivity().getPackageName());
            btnAnswerThree[i] = (Button) view.findViewById(b3ID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerThree[i], "quantify.ttf");
            btnAnswerThree[i].setOnClickListener(this);
        }
        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
    }


    public void initB4(View view)
    {
        // Same pattern for the fourth option.
        btnAnswerFour = new Button[viewCount];

        for(int i = 0; i < btnAnswerFour.length; i++)
        {
            String b4Identifier = btnAnswerFourPrefix  + (i + 1);
            int b4ID = getResources().getIdentifier(b4Identifier, "id", getLifecycleActivity().getPackageName());
            btnAnswerFour[i] = (Button) view.findViewById(b4ID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerFour[i], "quantify.ttf");
            btnAnswerFour[i].setOnClickListener(this);
        }
        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
    }


    public void initProgressBar(View view) {

        progressbar = view.findViewById(R.id.progressbar);
        // Max 60000 equals the thread's stop value, so a full bar coincides with the timeout.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // Counter thread: while Global.running is set it adds one tick and sleeps about a
        // millisecond, so 60000 ticks take at least a minute of running time. Each new value is
        // posted to the bar through mHandler.
        mThread = new Thread(() -> {
            // Loops until the count reaches 60000 or Global.destroy is set by a win, a loss or the
            // timeout branch below.
            while (progressState < 60000) {

                // While Global is not running the count stays put, so the bar and the later score
                // pause with it.
                if (Global.running) {
                    progressState += 1;
                    // Views must be changed on the thread of mHandler's looper, so the bar update
                    // is posted there instead of being set from this thread.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Timeout branch. It runs at most once, because setting Global.destroy below makes
                // the exit check after it leave the loop on the same pass.
                if (progressState >= 60000) {

                    // Stopping Global first freezes any further counting before the overlay
                    // appears.
                    Global.stopRunning();
                    // destroy makes the break in the try block fire on this same pass.
                    Global.destroy = true;

                    // Without an attached activity there is no window to show the overlay in, so
                    // the thread returns and ends.
                    if (getLifecycleActivity() == null) {
                        return;
                    }

                    // Everything below changes views, so it is handed to the UI thread.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        // FLAG_NOT_TOUCHABLE stops the window receiving touches, so neither the
                        // answer buttons nor the overlay react to taps until the animation chain
                        // clears it.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // Chain of steps: the cross drops out over 1000 ms, then after 500 ms the
                        // prompt rolls in over 1000 ms and rolls out, and 500 ms later input is
                        // restored and the overlay becomes clickable. Each step starts from the
                        // previous step's onAnimationEnd, which fixes the order.
                        YoYo.with(Techniques.DropOut)
                                .duration(1000)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        // A Handler made with no looper argument binds to the
                                        // current thread's looper, here the one running the
                                        // animation callbacks, so the delayed view changes stay on
                                        // that thread.
                                        new Handler().postDelayed(() -> {

                                            // The cross is hidden before the prompt appears, so
                                            // the two never show together.
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            YoYo.with(Techniques.RollIn)
                                                    .duration(1000)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {

                                                            // RollOut has no duration set, so it runs for the
                                                            // library's default length.
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {
                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {

                                                                            // The half-second pause lets the prompt settle
                                                                            // before taps are accepted again.
                                                                            new Handler().postDelayed(() -> {
                                                                                // The delay can outlast the fragment's attachment,
                                                                                // so the activity is checked again before its window
                                                                                // is used.
                                                                                if (getLifecycleActivity() == null) return;

                                                                                // Touches come back only now, so the tap that moves
                                                                                // on cannot land while the animations play.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                                                // The tap on the overlay, not the timeout itself,
                                                                                // performs the switch to the failed screen.
                                                                                rlTimeOutScreen.setOnClickListener(v -> {

                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound", 3);
                                                                                    // Arguments for a timeout: levelRound 3 and
                                                                                    // roundFailReason 0. A wrong answer in lostState
                                                                                    // sends levelRound 3 and roundFailReason 1.
                                                                                    bundle.putInt("roundFailReason", 0); //Timeout.
                                                                                    bundle.putString("levelResult", "fail");

                                                                                    FragmentLevelTenFailed fragmentFailed = new FragmentLevelTenFailed();
                                                                                    fragmentFailed.setArguments(bundle);

                                                                                    // Replacing the content of fragPlaceholder removes
                                                                                    // this fragment and ends the round.
                                                                                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    transaction.replace(R.id.fragPlaceholder, fragmentFailed);
                                                                                    transaction.commit();
                                                                                });
                                                                            }, 500);
                                                                        }

                                                                        @Override
                                                                        public void onAnimationCancel(Animator animation) {
                                                                        }

                                                                        @Override
                                                                        public void onAnimationRepeat(Animator animation) {
                                                                        }
                                                                    })
                                                                    .playOn(tvTapToContinue);
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {
                                                        }
                                                    })
                                                    .playOn(tvTapToContinue);
                                        }, 500);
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

                // destroy is checked on every pass, so a win or loss set on the UI thread ends
                // this loop within one iteration.
                try {
                    if (Global.destroy) {
                        break;
                    }
                    // Sleeps only while running; when paused, the loop repeats without counting or
                    // sleeping.
                    if (Global.isRunning()) {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the sleep is only printed; the loop goes on to its next
                    // pass.
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }


    /**
     * Marks a wrong pick: b1, the tapped button, turns red, and the first of b2, b3 and b4 whose
     * shown text equals Answer turns green, checked in that order. If none matches, only the red
     * mark appears. Example: with Answer 12 and b3 showing 12, b3 goes green and b4 is never
     * examined.
     */
    public void changeColor(Button b1, Button b2, Button b3, Button b4, String Answer)
    {
        b1.setBackgroundColor(Color.RED);
        // Compares the button's current label, so this page's buttons must already carry the
        // current question's texts, which the init methods and loadNextQuestion set.
        if(b2.getText().toString().equals(Answer))
        {
            b2.setBackgroundColor(Color.GREEN);
        }
        else if (b3.getText().toString().equals(Answer))
        {
            b3.setBackgroundColor(Color.GREEN);
        }
        else if(b4.getText().toString().equals(Answer))
        {
            b4.setBackgroundColor(Color.GREEN);
        }
    }


    /**
     * Twenty-four cases, one per button: the id names the option (one to four) and the page (1 to
     * 6, array index 0 to 5). Each case reads the option's text from the current question object
     * and compares it with answer. A match paints that button green and calls loadNextQuestion; a
     * mismatch calls changeColor with the tapped button first and then lostState.
     */
    @Override
    public void onClick(View v) {

        // a holds the chosen option's text and result the correct answer used for the green
        // highlight; each case overwrites both before use.
        String a = "";
        String result = "";
        switch (v.getId())
        {
            // Option one on page 1; array index 0 is the first page.
            case R.id.btnAnswerOneLTen1:
                a = questions.getAnswerOne();
                result = questions.getCorrectAnswer();
                // String equality, so an option counts as correct only when its text matches the
                // correct answer exactly.
                if(a.equals(answer))
                {
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    // The tapped button goes first so it turns red; the other three buttons on the
                    // same page are searched for the correct text.
                    changeColor(btnAnswerOne[0], btnAnswerTwo[0], btnAnswerThree[0], btnAnswerFour[0], result);
                    lostState();
                }
                break;

            // From page 2 on, changeColor receives the remaining buttons in the order four, three,
            // two; the order only sets which one is checked first.
            case R.id.btnAnswerOneLTen2:
                a = questions.getAnswerOne();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen3:
                a = questions.getAnswerOne();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen4:
                a = questions.getAnswerOne();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen5:
                a = questions.getAnswerOne();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen6:
                a = questions.getAnswerOne();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], result);
                    lostState();
                }
                break;

            // Option two cases: the same check using getAnswerTwo and btnAnswerTwo at each page
            // index, with option one passed first among the others.
            case R.id.btnAnswerTwoLTen1:
                a = questions.getAnswerTwo();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerTwo[0], btnAnswerOne[0], btnAnswerThree[0], btnAnswerFour[0], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen2:
                a = questions.getAnswerTwo();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen3:
                a = questions.getAnswerTwo();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen4:
                a = questions.getAnswerTwo();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen5:
                a = questions.getAnswerTwo();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen6:
                a = questions.getAnswerTwo();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], result);
                    lostState();
                }
                break;

            // Option three cases: the same check using getAnswerThree and btnAnswerThree.
            case R.id.btnAnswerThreeLTen1:
                a = questions.getAnswerThree();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], btnAnswerFour[0], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen2:
                a = questions.getAnswerThree();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen3:
                a = questions.getAnswerThree();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen4:
                a = questions.getAnswerThree();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen5:
                a = questions.getAnswerThree();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen6:
                a = questions.getAnswerThree();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], result);
                    lostState();
                }
                break;

            // Option four cases: the same check using getAnswerFour, with the other buttons passed
            // as three, two, one.
            case R.id.btnAnswerFourLTen1:
                a = questions.getAnswerFour();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerFour[0], btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen2:
                a = questions.getAnswerFour();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen3:
                a = questions.getAnswerFour();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen4:
                a = questions.getAnswerFour();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen5:
                a = questions.getAnswerFour();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], result);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen6:
                a = questions.getAnswerFour();
                result = questions.getCorrectAnswer();
                if(a.equals(answer))
                {
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else
                {
                    changeColor(btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], result);
                    lostState();
                }
                break;


            // Any other view id is ignored.
            default:
                break;
        }
    }


    /**
     * Advances after a correct answer. On the sixth question it stops the timer and wins;
     * otherwise it moves the counter one page on, fills that page from the next shuffled question,
     * updates answer and flips to it. Example: after a correct answer at counter 2, counter
     * becomes 3, questionsList.get(3) fills textViews[3] and the four button arrays at index 3,
     * and the flipper shows its next child.
     */
    public void loadNextQuestion()
    {
        // Counter 5 is the last page, so a correct answer here completes all six questions.
        if(questionCounter == 5)
        {
            // Stopping Global and setting destroy before winState makes the counter thread stop
            // counting and leave its loop.
            Global.stopRunning();
            Global.destroy = true;
            winState();
        }
        else
        {
            if(questionCounter >= 0 && questionCounter <= 5)
            {
                // The counter stays within 0 to 5 because the branch above takes 5, so the new
                // index fits the six-element arrays.
                questionCounter = questionCounter + 1;
                questions = null;
                questions = questionsList.get(questionCounter);
                textViews[questionCounter].setText(questions.getQuestion());
                btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
                btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
                btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
                btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
                // answer must change together with questions, since onClick's checks read this
                // field.
                answer = "";
                answer = questions.getCorrectAnswer();
                // The slide animations are set before showNext so the page change is animated.
                statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
                statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
                // The flip interval only affects automatic flipping; showNext below moves exactly
                // one child.
                statementViewFlipper.setFlipInterval(700);
                statementViewFlipper.showNext();
            }
        }
    }


    /**
     * Scores the round from elapsed ticks, then replaces this fragment with the passed screen,
     * using levelRound 3 and no roundFailReason.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        // levelRound 3 tells the passed screen which round was completed.
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");

        // Scores with the tick count at the moment of winning. The return value is not used here;
        // only the saved preference carries the result.
        giveScore(progressState);

        FragmentLevelTenPassed fragmentPassed = new FragmentLevelTenPassed();

        fragmentPassed.setArguments(bundle);
        // Replacing fragPlaceholder swaps in the passed screen and removes this one.
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragmentPassed);
        transaction.commit();
    }

    /**
     * Handles a wrong answer: stops the timer, shows the overlay with touch blocked, then plays
     * the cross drop-out, a 500 ms pause, the prompt's StandUp animation and another 500 ms pause.
     * After that, input returns and a tap on the overlay opens the failed screen. changeColor has
     * already marked the buttons when this runs.
     */
    public void lostState()
    {
        // Stopping Global and setting destroy halts the counter thread, so the bar freezes at its
        // current value.
        Global.stopRunning();
        Global.destroy = true;

        rlTimeOutScreen.setVisibility(View.VISIBLE);

        // Checked after the overlay is shown and before the activity's window is used.
        if (getLifecycleActivity() == null) {
            return;
        }

        // Blocks touches so no further answer can be tapped while the animations run.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        // Each step below starts from the previous step's onAnimationEnd, which keeps the sequence
        // in order.
        YoYo.with(Techniques.DropOut)
                .duration(1000)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The new Handler binds to the looper of the thread running this callback,
                        // so the delayed view changes run on it.
                        new Handler().postDelayed(() -> {

                            ivTimeOutCross.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);

                            // StandUp has no duration set, so the library default applies.
                            YoYo.with(Techniques.StandUp)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                            // This 500 ms wait runs after StandUp ends, and the
                                            // activity may be gone by then, hence the check
                                            // inside.
                                            new Handler().postDelayed(() -> {

                                                if (getLifecycleActivity() == null) {
                                                    return;
                                                }

                                                // Touch returns only after the whole sequence, as in
                                                // the timeout path.
                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                // As in the timeout path, the switch to the failed
                                                // screen waits for the player's tap.
                                                rlTimeOutScreen.setOnClickListener(v -> {

                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("levelRound", 3);
                                                    bundle.putInt("roundFailReason", 1); //wrong answer
                                                    bundle.putString("levelResult", "fail");

                                                    FragmentLevelTenFailed fragmentFailed = new FragmentLevelTenFailed();
                                                    fragmentFailed.setArguments(bundle);

                                                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                    transaction.replace(R.id.fragPlaceholder, fragmentFailed);
                                                    transaction.commit();
                                                });
                                            }, 500);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    })
                                    .playOn(tvTapToContinue);
                        }, 500);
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
     * Adds a bonus to the saved totalLevelScore based on ticks used: up to 30000 gives 25, up to
     * 40000 gives 20, up to 45000 gives 15, below 50000 gives 10 and below 60000 gives 5. At the
     * boundaries, 45000 earns 15 and 50000 earns 5. Example: a saved 40 with 35000 ticks saves and
     * returns 60. Zero, or 60000 and above, falls to the last branch.
     */
    public int giveScore(int progressState) {
        // Reads the stored total first; each scoring branch writes the new total straight back.
        int currentScore = sp.readInt("totalLevelScore");

        if(progressState > 0 && progressState <= 30000) {
            currentScore = currentScore + 25;
            sp.savePreferences("totalLevelScore", currentScore);
        } else if(progressState > 30000 && progressState <= 40000){
            currentScore = currentScore + 20;
            sp.savePreferences("totalLevelScore", currentScore);

        } else if(progressState > 40000 && progressState <= 45000){
            currentScore = currentScore + 15;
            sp.savePreferences("totalLevelScore", currentScore);
        } else if(progressState > 45000 && progressState < 50000){
            currentScore = currentScore + 10;
            sp.savePreferences("totalLevelScore", currentScore);

        } else if(progressState >= 50000 && progressState < 60000){
            currentScore = currentScore + 5;
            sp.savePreferences("totalLevelScore", currentScore);

        } else {
            // Only the local result becomes 0; the stored total is left as it was.
            currentScore = 0;
        }

        // Prints the stored total after any save to standard output.
        System.out.println("score1: "+ sp.readInt("totalLevelScore"));
        // Returns the new total for a scoring branch, or 0 from the last branch.
        return currentScore;

    }
}
