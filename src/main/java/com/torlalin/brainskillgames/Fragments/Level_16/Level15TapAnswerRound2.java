/*
 * Runs a timed round of five multiple-choice questions. The shuffled questions fill one row of a
 * ViewFlipper at a time, and a tap on one of that row's four buttons either moves to the next row
 * or ends the round as a loss. A background thread counts progressState from 0 to 60000, one step
 * per pass with a 1 ms sleep, and mirrors each step onto the progress bar; reaching 60000 ends the
 * round as a time-out. The timer and the answer paths meet only through the Global running and
 * destroy flags, and the win, loss and time-out paths each set destroy so the loop breaks. A fifth
 * correct answer adds a score banded by progressState and opens the description fragment; a loss
 * or time-out plays a cross animation, then waits for a tap on the overlay before opening the
 * failed fragment.
 */
package com.torlalin.brainskillgames.Fragments.Level_16;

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
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One onClick serves every answer button, and each button's ID fixes both its row and its answer
 * slot.
 */
public class Level15TapAnswerRound2 extends Fragment implements View.OnClickListener {

    /**
     * Holds one child per question row. loadNextQuestion fills row questionCounter and then calls
     * showNext, so the flipper's child order must match row numbers 1 to 5 for the filled row to
     * be the one shown.
     */
    private ViewFlipper statementViewFlipper;
    /**
     * Correct answer of the current question, set in initViews and again in loadNextQuestion.
     * onClick compares it with the tapped slot's text taken from the question object, not with the
     * button's label.
     */
    public String answer;
    /**
     * Full-screen overlay for a loss or a time-out. Its click listener is attached only after the
     * closing animation and delay, and that listener is the only way on to the failed fragment.
     */
    RelativeLayout rlTimeOutScreen;
    private RelativeLayout[] relativeLayouts;
    /**
     * Stem for the runtime ID lookup: initRL appends index plus one, so index 0 resolves
     * rlViewLTen1 and index 4 resolves rlViewLTen5.
     */
    private String relativeLayoutPrefix = "rlViewLTen";
    private TextView[] textViews;
    private String textViewsPrefix = "tvStatementLTen";
    /**
     * The four button arrays are parallel and indexed by row. For example, btnAnswerTwo[3] is the
     * second answer of row 4, resolved from the ID btnAnswerTwoLTen4.
     */
    private Button[] btnAnswerOne;
    private String btnAnswerOnePrefix = "btnAnswerOneLTen";
    private Button[] btnAnswerTwo;
    private String btnAnswerTwoPrefix = "btnAnswerTwoLTen";
    private Button[] btnAnswerThree;
    private String btnAnswerThreePrefix = "btnAnswerThreeLTen";
    private Button[] btnAnswerFour;
    private String btnAnswerFourPrefix = "btnAnswerFourLTen";
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    /**
     * Question set 2 from Data, shuffled once in initViews. Indices up to 4 are read, so the set
     * needs at least five questions or get throws.
     */
    private List<Level16Question> questionsList;
    /**
     * Question for the current row. onClick reads its answer getters, so it has to change together
     * with questionCounter, as loadNextQuestion does.
     */
    private Level16Question questions;
    /**
     * Index of the current question and of its row in every view array. It starts at 0 and
     * loadNextQuestion raises it to 4 at most.
     */
    private int questionCounter = 0;
    /**
     * Length of every view array. loadNextQuestion's fixed limit of 4 matches a value of 5 here.
     */
    private int rowCount=5;
    private ProgressBar progressbar;
    /**
     * Timer ticks from 0 to 60000, written by the worker thread. It is volatile so the UI thread
     * reads the latest count in the posted progress updates and in giveScore.
     */
    public volatile int progressState = 0;
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment. The worker uses it to hand each tick to the progress bar.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so every instance shares one reference, which holds whichever thread initProgressBar
     * started last.
     */
    public static Thread mThread;
    AdView adView;
    /**
     * Preference wrapper that holds totalLevelScore across rounds.
     */
    AppSP sp;

    public Level15TapAnswerRound2() {
        // Required empty public constructor
    }

    /**
     * Inflates fragment_level15tap_answer_round1. Every fixed ID and every prefix-built ID looked
     * up later has to exist in it, or the lookup yields null and the first call on that view
     * throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_level15tap_answer_round1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Obtained first because giveScore reads and writes totalLevelScore through it.
        sp = AppSP.getInstance(getContext());

        // Called before initViews, which starts the timer thread, and that thread counts only
        // while Global.running is true.
        Global.startRunning();
        Global.alive();

        initViews(view);
        createAd(view);
    }

    /**
     * Loads and shuffles the questions and picks the first one, then wires the views. The row
     * initializers read questions and questionCounter to label row 1, so they must run after both
     * are set. The progress bar comes last, so the timer starts only once every button has its
     * label and listener.
     */
    public void initViews(View view) {
        statementViewFlipper = (ViewFlipper) view.findViewById(R.id.statementViewFlipper);

        Data data = new Data();

        questionsList = new ArrayList<>();

        questionsList = data.getLevel16QuestionsSet2();
        // The shuffle works in place, so the round plays the first five entries of a new order
        // each time.
        Collections.shuffle(questionsList);

        questions = new Level16Question();
        // questionCounter is 0 here, so row 1 gets the first shuffled question.
        questions = questionsList.get(questionCounter);

        // Kept in step with questions. onClick compares against this field rather than calling
        // getCorrectAnswer again.
        answer = questions.getCorrectAnswer();

        // These three views are shared by the time-out path and lostState, and both reveal and
        // animate them in the same order.
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        initRL(view);
        initTV(view);
        initB1(view);
        initB2(view);
        initB3(view);
        initB4(view);
        initProgressBar(view);
    }

    /**
     * Requests a banner for the adView in the layout. The listener hides the view when loading
     * fails and shows it when an ad arrives, so a failed request leaves no empty space.
     */
    public void createAd(View view){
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
     * Builds the row array of length rowCount by resolving names at runtime rather than through
     * fixed R.id fields.
     */
    public void initRL(View view){
        relativeLayouts = new RelativeLayout[rowCount];

        for (int index = 0; index < relativeLayouts.length ; index++) {
            String relativeLayoutName = relativeLayoutPrefix + (index + 1);

            // getIdentifier searches the id resources of the host activity's package and returns 0
            // for an unknown name.
            int relativeLayoutId = getResources().getIdentifier(relativeLayoutName, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[index]= view.findViewById(relativeLayoutId);

        }
    }


    /**
     * Fills textViews from tvStatementLTen1 to tvStatementLTen5 and applies helvetica.ttf to each.
     * Only row questionCounter gets its question text now; the later rows stay blank until
     * loadNextQuestion reaches them.
     */
    public void initTV(View view) {
        textViews = new TextView[rowCount];

        for (int index = 0; index < textViews.length ; index++) {
            String textViewName = textViewsPrefix + (index + 1);

            int textViewId = getResources().getIdentifier(textViewName, "id", getLifecycleActivity().getPackageName());
            textViews[index]= view.findViewById(textViewId);
            // Each call uses the application context taken from getLifecycleActivity, so the
            // fragment has to be attached when initViews runs.
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[index], "helvetica.ttf");
        }

        // Labels row 1 only, because questionCounter is 0 at this point.
        textViews[questionCounter].setText(questions.getQuestion());

    }

    /**
     * Resolves slot one of every row, btnAnswerOneLTen1 to 5, applies quantify.ttf, routes clicks
     * to onClick, and labels only the current row.
     */
    public void initB1(View view) {
        btnAnswerOne = new Button[rowCount];

        for (int index = 0; index < btnAnswerOne.length ; index++) {
            String btnAnswerOneName = btnAnswerOnePrefix + (index + 1);

            int btnAnswerOneId = getResources().getIdentifier(btnAnswerOneName, "id", getLifecycleActivity().getPackageName());
            btnAnswerOne[index]= view.findViewById(btnAnswerOneId);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerOne[index], "quantify.ttf");
            // All the buttons share this fragment's onClick, which judges a tap against the
            // current question whichever row the button sits in.
            btnAnswerOne[index].setOnClickListener(this);

        }

        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());

    }

    /**
     * Slot-two version of initB1: it resolves btnAnswerTwoLTen1 to 5 and labels the current row
     * with getAnswerTwo.
     */
    public void initB2(View view) {
        btnAnswerTwo = new Button[rowCount];

        for (int index = 0; index < btnAnswerTwo.length ; index++) {
            String btnAnswerTwoName = btnAnswerTwoPrefix + (index + 1);

            int btnAnswerTwoId = getResources().getIdentifier(btnAnswerTwoName, "id", getLifecycleActivity().getPackageName());
            btnAnswerTwo[index]= view.findViewById(btnAnswerTwoId);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerTwo[index], "quantify.ttf");
            btnAnswerTwo[index].setOnClickListener(this);

        }

        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
    }

    /**
     * Slot-three version of initB1: it resolves btnAnswerThreeLTen1 to 5 and labels the current
     * row with getAnswerThree.
     */
    public void initB3(View view) {
        btnAnswerThree = new Button[rowCount];

        for (int index = 0; index < btnAnswerThree.length ; index++) {
            String btnAnswerThreeName = btnAnswerThreePrefix + (index + 1);

            int btnAnswerThreeId = getResources().getIdentifier(btnAnswerThreeName, "id", getLifecycleActivity().getPackageName());
            btnAnswerThree[index]= view.findViewById(btnAnswerThreeId);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerThree[index], "quantify.ttf");
            btnAnswerThree[index].setOnClickListener(this);

        }

        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
    }

    /**
     * Slot-four version of initB1: it resolves btnAnswerFourLTen1 to 5 and labels the current row
     * with getAnswerFour.
     */
    public void initB4(View view) {
        btnAnswerFour = new Button[rowCount];

        for (int index = 0; index < btnAnswerFour.length ; index++) {
            String btnAnswerFourName = btnAnswerFourPrefix + (index + 1);

            int btnAnswerFourId = getResources().getIdentifier(btnAnswerFourName, "id", getLifecycleActivity().getPackageName());
            btnAnswerFour[index]= view.findViewById(btnAnswerFourId);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerFour[index], "quantify.ttf");
            btnAnswerFour[index].setOnClickListener(this);

        }

        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
    }

    /**
     * Sets the bar to 60000 steps and starts the worker that advances it. With one step per pass
     * and a 1 ms sleep, a full run takes at least 60 seconds of running time, and longer when
     * sleeps overshoot.
     */
    public void initProgressBar(View view) {
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            // The loop ends when the count reaches 60000 or when the try block below finds
            // Global.destroy set by any exit path.
            while (progressState < 60000) {
                // Counts only while the round is running, so a paused round keeps its elapsed
                // ticks.
                if(Global.running) {
                    progressState += 1;
                    // Each tick is posted through mHandler. The lambda reads progressState when it
                    // runs, so a queued update can show a later count than the tick that posted
                    // it.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }


                // Time-out branch. It sets the flags first so the destroy check below breaks the
                // loop on this same pass, then hands the overlay sequence to the UI thread.
                if (progressState >= 60000) {

                    Global.stopRunning();
                    Global.destroy = true;

                    // If no activity is returned, the thread ends here and no overlay is shown.
                    if (getLifecycleActivity() == null) {
                        return;
                    } else {
                        getLifecycleActivity().runOnUiThread(() -> {
                            rlTimeOutScreen.setVisibility(View.VISIBLE);

                            // Checked again because this runnable runs later on the UI thread, and
                            // the activity may be gone by then.
                            if (getLifecycleActivity() == null) {
                                return;
                            } else {
                                // Block touches while the time-out animation plays
                                getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                ivTimeOutCross.setVisibility(View.VISIBLE);
                                // Time-out sequence: the cross drops out over 1000 ms. After 500
                                // ms the cross hides and the prompt rolls in over 1000 ms, then
                                // rolls out. After another 500 ms touch returns and the overlay
                                // gets its click listener.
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

                                                // This Handler is created inside a callback of an
                                                // animation started on the UI thread, so its delayed
                                                // step also runs there.
                                                new Handler().postDelayed(() -> {
                                                    ivTimeOutCross.setVisibility(View.GONE);
                                                    tvTapToContinue.setVisibility(View.VISIBLE);

                                                    // The prompt became visible just above, so RollIn
                                                    // animates a view that is already shown.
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
                                                                    // No duration is set here, so RollOut uses the
                                                                    // library's default duration.
                                                                    YoYo.with(Techniques.RollOut)
                                                                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                            .interpolate(new AccelerateDecelerateInterpolator())
                                                                            .withListener(new Animator.AnimatorListener() {
                                                                                @Override
                                                                                public void onAnimationStart(Animator animation) {

                                                                                }

                                                                                @Override
                                                                                public void onAnimationEnd(Animator animation) {
                                                                                    new Handler().postDelayed(() -> {
                                                                                        // The activity is checked a third time because 500
                                                                                        // ms have passed since the last check.
                                                                                        if (getLifecycleActivity() == null) {
                                                                                            return;
                                                                                        } else {
                                                                                            // Touch comes back only now, so the window ignores
                                                                                            // every tap during the whole animation, and the
                                                                                            // listener below is the first thing a tap can reach.
                                                                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                            // A tap replaces this fragment in fragPlaceholder
                                                                                            // with the failed screen. The transaction is
                                                                                            // committed at once, with no back-stack entry.
                                                                                            rlTimeOutScreen.setOnClickListener(v -> {

                                                                                                Bundle bundle = new Bundle();
                                                                                                // A time-out reports levelRound 2 and
                                                                                                // roundFailReason 0. A wrong answer in lostState
                                                                                                // reports levelRound 2 and roundFailReason 1.
                                                                                                bundle.putInt("levelRound", 2);
                                                                                                bundle.putInt("roundFailReason", 0);
                                                                                                bundle.putString("levelResult", "fail");

                                                                                                Level15TapAnswerFailed level15TapAnswerFailed= new Level15TapAnswerFailed();
                                                                                                level15TapAnswerFailed.setArguments(bundle);

                                                                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                                fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerFailed);
                                                                                                fragmentTransaction.commit();

                                                                                            });
                                                                                        }
                                                                                    }, 500);

                                                                                }

                                                                                @Override
                                                                                public void onAnimationCancel(Animator animation) {

                                                                                }

                                                                                @Override
                                                                                public void onAnimationRepeat(Animator animation) {

                                                                                }
                                                                            }).playOn(tvTapToContinue);
                                                                }

                                                                @Override
                                                                public void onAnimationCancel(Animator animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animator animation) {

                                                                }
                                                            }).playOn(tvTapToContinue);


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
                        });
                    }

                    }
                // Checked on every pass. destroy ends the thread whichever path set it. While the
                // round is paused, continue skips the sleep and goes straight back to the while
                // test.
                try {
                    if (Global.destroy) {
                        break;
                    } else if (!Global.isRunning()) {
                        continue;
                    }
                    // One millisecond per tick sets the pace: 60000 ticks take at least a minute
                    // of running time.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on and still stops on the count
                    // or on the destroy flag.
                    e.printStackTrace();
                }
            }
        });
        // Started at the end of initViews, after every button has its label and listener.
        mThread.start();
    }


    /**
     * Shows the result of a wrong tap. The first argument, the tapped button, turns red. Of the
     * other three, the first whose label equals Answer turns green. If two labels match, only the
     * earlier one turns green; if none match, only the red button changes.
     */
    public void changeColor(Button btnOne, Button btnTwo, Button btnThree, Button btnFour, String Answer){


        btnOne.setBackgroundColor(Color.RED);

        if(btnTwo.getText().toString().equals(Answer)){
            btnTwo.setBackgroundColor(Color.GREEN);
        }else if(btnThree.getText().toString().equals(Answer)){
            btnThree.setBackgroundColor(Color.GREEN);
        }else if(btnFour.getText().toString().equals(Answer)){
            btnFour.setBackgroundColor(Color.GREEN);
        }

    }

    /**
     * Each case ties a button ID to a row index and an answer slot. If that slot's text in the
     * current question equals answer, the button turns green and the round moves on. Otherwise
     * changeColor marks the tap red and the right button green, and lostState ends the round. For
     * example, tapping btnAnswerThreeLTen2 reads getAnswerThree of the current question and, on a
     * miss, passes btnAnswerThree[1] first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAnswerOneLTen1:
                String answerONE = questions.getAnswerOne();
                // This value equals the answer field here, since both come from getCorrectAnswer
                // of the same question.
                String correctAnswerONE = questions.getCorrectAnswer();

                if(answerONE.equals(answer)){
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    // The green colour stays on the old row, which the flipper then slides out.
                    loadNextQuestion();
                }else{
                    changeColor(btnAnswerOne[0], btnAnswerTwo[0], btnAnswerThree[0], btnAnswerFour[0], correctAnswerONE);
                    // changeColor runs first so the colours are set before the overlay covers the
                    // row.
                    lostState();
                }

                break;

            case R.id.btnAnswerTwoLTen1:
                String answerTWO = questions.getAnswerTwo();
                String correctAnswerTWO = questions.getCorrectAnswer();

                if(answerTWO.equals(answer)){
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else{
                    changeColor(btnAnswerTwo[0], btnAnswerOne[0], btnAnswerThree[0], btnAnswerFour[0], correctAnswerTWO);
                    lostState();
                }

                break;

            case R.id.btnAnswerThreeLTen1:
                String answerTHREE = questions.getAnswerThree();
                String correctAnswerTHREE = questions.getCorrectAnswer();

                if(answerTHREE.equals(answer)){
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else{
                    changeColor(btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], btnAnswerFour[0], correctAnswerTHREE);
                    lostState();
                }

                break;

            case R.id.btnAnswerFourLTen1:
                String answerFOUR = questions.getAnswerFour();
                String correctAnswerFOUR = questions.getCorrectAnswer();

                if(answerFOUR.equals(answer)){
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else{
                    changeColor(btnAnswerFour[0], btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], correctAnswerFOUR);
                    lostState();
                }

                break;

            // Row 2 cases use index 1. Which other three buttons follow the tapped one, and in
            // what order, varies by slot. The order matters only if more than one label equals the
            // correct answer.
            case R.id.btnAnswerOneLTen2:
                String answerONE1 = questions.getAnswerOne();
                String correctAnswerONE1 = questions.getCorrectAnswer();

                if (answerONE1.equals(answer)) {
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], correctAnswerONE1);
                    lostState();
                }

                break;

            case R.id.btnAnswerTwoLTen2:
                String answerTWO1 = questions.getAnswerTwo();
                String correctAnswerTWO1 = questions.getCorrectAnswer();

                if (answerTWO1.equals(answer)) {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], correctAnswerTWO1);
                    lostState();
                }

                break;

            case R.id.btnAnswerThreeLTen2:
                String answerTHREE1 = questions.getAnswerThree();
                String correctAnswerTHREE1 = questions.getCorrectAnswer();

                if (answerTHREE1.equals(answer)) {
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], correctAnswerTHREE1);
                    lostState();
                }

                break;

            case R.id.btnAnswerFourLTen2:
                String answerFOUR1 = questions.getAnswerFour();
                String correctAnswerFOUR1 = questions.getCorrectAnswer();

                if (answerFOUR1.equals(answer)) {
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], correctAnswerFOUR1);
                    lostState();
                }

                break;

            // Row 3 cases use index 2, with the same check and the same calls as rows 1 and 2.
            case R.id.btnAnswerOneLTen3:
                String answerONE2 = questions.getAnswerOne();
                String correctAnswerONE2 = questions.getCorrectAnswer();

                if (answerONE2.equals(answer)) {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], correctAnswerONE2);
                    lostState();
                }

                break;

            case R.id.btnAnswerTwoLTen3:
                String answerTWO2 = questions.getAnswerTwo();
                String correctAnswerTWO2 = questions.getCorrectAnswer();

                if (answerTWO2.equals(answer)) {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], correctAnswerTWO2);
                    lostState();
                }

                break;

            case R.id.btnAnswerThreeLTen3:
                String answerTHREE2 = questions.getAnswerThree();
                String correctAnswerTHREE2 = questions.getCorrectAnswer();

                if (answerTHREE2.equals(answer)) {
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], correctAnswerTHREE2);
                    lostState();
                }

                break;

            case R.id.btnAnswerFourLTen3:
                String answerFOUR2 = questions.getAnswerFour();
                String correctAnswerFOUR2 = questions.getCorrectAnswer();

                if (answerFOUR2.equals(answer)) {
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], correctAnswerFOUR2);
                    lostState();
                }

                break;

            // Row 4 cases use index 3. A correct tap here moves questionCounter to 4 and flips to
            // the last row.
            case R.id.btnAnswerOneLTen4:
                String answerONE3 = questions.getAnswerOne();
                String correctAnswerONE3 = questions.getCorrectAnswer();

                if (answerONE3.equals(answer)) {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], correctAnswerONE3);
                    lostState();
                }

                break;

            case R.id.btnAnswerTwoLTen4:
                String answerTWO3 = questions.getAnswerTwo();
                String correctAnswerTWO3 = questions.getCorrectAnswer();

                if (answerTWO3.equals(answer)) {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], correctAnswerTWO3);
                    lostState();
                }

                break;

            case R.id.btnAnswerThreeLTen4:
                String answerTHREE3 = questions.getAnswerThree();
                String correctAnswerTHREE3 = questions.getCorrectAnswer();

                if (answerTHREE3.equals(answer)) {
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], correctAnswerTHREE3);
                    lostState();
                }

                break;

            case R.id.btnAnswerFourLTen4:
                String answerFOUR3 = questions.getAnswerFour();
                String correctAnswerFOUR3 = questions.getCorrectAnswer();

                if (answerFOUR3.equals(answer)) {
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], correctAnswerFOUR3);
                    lostState();
                }

                break;

            // Row 5 cases use index 4. A correct tap here reaches loadNextQuestion with
            // questionCounter at 4, which ends the round as a win.
            case R.id.btnAnswerOneLTen5:
                String answerONE4 = questions.getAnswerOne();
                String correctAnswerONE4 = questions.getCorrectAnswer();

                if (answerONE4.equals(answer)) {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], correctAnswerONE4);
                    lostState();
                }

                break;

            case R.id.btnAnswerTwoLTen5:
                String answerTWO4 = questions.getAnswerTwo();
                String correctAnswerTWO4 = questions.getCorrectAnswer();

                if (answerTWO4.equals(answer)) {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], correctAnswerTWO4);
                    lostState();
                }

                break;

            case R.id.btnAnswerThreeLTen5:
                String answerTHREE4 = questions.getAnswerThree();
                String correctAnswerTHREE4 = questions.getCorrectAnswer();

                if (answerTHREE4.equals(answer)) {
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], correctAnswerTHREE4);
                    lostState();
                }

                break;

            case R.id.btnAnswerFourLTen5:
                String answerFOUR4 = questions.getAnswerFour();
                String correctAnswerFOUR4 = questions.getCorrectAnswer();

                if (answerFOUR4.equals(answer)) {
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], correctAnswerFOUR4);
                    lostState();
                }

                break;

            case R.id.btnAnswerOneLTen6:
                String answerONE5 = questions.getAnswerOne();
                String correctAnswerONE5 = questions.getCorrectAnswer();

                if (answerONE5.equals(answer)) {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], correctAnswerONE5);
                    lostState();
                }

                break;

            case R.id.btnAnswerTwoLTen6:
                String answerTWO5 = questions.getAnswerTwo();
                String correctAnswerTWO5 = questions.getCorrectAnswer();

                if (answerTWO5.equals(answer)) {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], correctAnswerTWO5);
                    lostState();
                }

                break;

            case R.id.btnAnswerThreeLTen6:
                String answerTHREE5 = questions.getAnswerThree();
                String correctAnswerTHREE5 = questions.getCorrectAnswer();

                if (answerTHREE5.equals(answer)) {
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], correctAnswerTHREE5);
                    lostState();
                }

                break;

            case R.id.btnAnswerFourLTen6:
                String answerFOUR5 = questions.getAnswerFour();
                String correctAnswerFOUR5 = questions.getCorrectAnswer();

                if (answerFOUR5.equals(answer)) {
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], correctAnswerFOUR5);
                    lostState();
                }

                break;

        }
    }

    /**
     * Moves the round on by one question, or wins it after the fifth. Trace: correct answers at
     * counters 0, 1, 2 and 3 raise it to 1, 2, 3 and 4 and fill rows 2 to 5. The fifth correct
     * answer finds 4 and calls winState instead.
     */
    public void loadNextQuestion(){
        if(questionCounter == 4){
            // The flags are set before winState so the timer thread stops at its next check, and
            // giveScore reads the count close to the moment of the win.
            Global.stopRunning();
            Global.destroy = true;
            winState();
        }else if(questionCounter >=0 && questionCounter <=4){
            questionCounter += 1;

            questions = null;

            // Reads the next shuffled question; the index here runs from 1 to 4.
            questions = questionsList.get(questionCounter);

            // The new row is labelled before showNext, so the view that slides in already shows
            // its question and answers.
            textViews[questionCounter].setText(questions.getQuestion());

            btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
            btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
            btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
            btnAnswerFour[questionCounter].setText(questions.getAnswerFour());

            answer = "";
            // Updated together with questions, so the next tap is judged against the new question.
            answer = questions.getCorrectAnswer();

            // The animations are set before showNext so the change of row slides. The application
            // context keeps the loaded animations from holding the activity.
            statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(),R.anim.slide_in_left));
            statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(),R.anim.slide_out_right));
            statementViewFlipper.setFlipInterval(700);
            statementViewFlipper.showNext();
        }
    }

    /**
     * Scores first, then reports round 3 with levelResult win to the description fragment,
     * replacing this one in fragPlaceholder.
     */
    public void winState(){
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");
        // Passes progressState as the timer left it, so a faster win falls into a higher band.
        giveScore(progressState);

        Level15TapAnswerDescription level15TapAnswerDescription = new Level15TapAnswerDescription();
        level15TapAnswerDescription.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerDescription);
        fragmentTransaction.commit();
    }


    /**
     * Ends the round on a wrong answer. The flags stop the timer, then a shorter sequence than the
     * time-out plays: the cross drops out over 1000 ms, the prompt appears 500 ms later with no
     * animation, and after a further 500 ms touch returns and the overlay is armed.
     */
    public void lostState(){
        Global.stopRunning();
        Global.destroy = true;

        // The overlay is shown before the null check, so it appears even when no activity is
        // returned. The animation and the listener follow only if an activity is returned.
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        if (getLifecycleActivity() == null) {
            return;
        } else {
            // Block touches while the wrong-answer animation plays
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            ivTimeOutCross.setVisibility(View.VISIBLE);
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

                            // Two nested 500 ms delays: the first swaps the cross for the prompt,
                            // the second restores touch and arms the overlay.
                            new Handler().postDelayed(() -> {
                                ivTimeOutCross.setVisibility(View.GONE);
                                tvTapToContinue.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(() -> {
                                    if (getLifecycleActivity() == null) {
                                        return;
                                    } else {
                                        // Touch returns after 1000 ms of animation plus two 500 ms
                                        // delays, so taps in the first two seconds after the wrong
                                        // answer are ignored.
                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        // Clicks on the overlay are handled only from here on, and
                                        // each one opens a new failed fragment.
                                        rlTimeOutScreen.setOnClickListener(v -> {

                                            Bundle bundle = new Bundle();
                                            bundle.putInt("levelRound", 2);
                                            bundle.putInt("roundFailReason", 1);
                                            bundle.putString("levelResult", "fail");

                                            Level15TapAnswerFailed level15TapAnswerFailed= new Level15TapAnswerFailed();
                                            level15TapAnswerFailed.setArguments(bundle);

                                            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(R.id.fragPlaceholder, level15TapAnswerFailed);
                                            fragmentTransaction.commit();

                                        });
                                    }
                                }, 500);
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
    }


    /**
     * Adds points by elapsed ticks and saves the new total. Up to 30000 ticks gives 25 points, up
     * to 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5. For
     * example, 42000 ticks adds 15, turning a stored 40 into 55. A count of 0, or of 60000 or
     * more, falls to the else branch, which saves nothing and returns 0.
     */
    public int giveScore(int progressState) {
        int totalLevelScore = sp.readInt("totalLevelScore");

        // Each band has a lower bound that excludes the band before it, so exactly one branch
        // applies. A count of exactly 30000 falls in the 25-point band.
        if (progressState > 0 && progressState <= 30000) {
            totalLevelScore += 25;
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else if (progressState > 30000 && progressState <= 40000) {
            totalLevelScore += 20;
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else if (progressState > 40000 && progressState <= 45000) {
            totalLevelScore += 15;
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else if (progressState > 45000 && progressState <= 50000) {
            totalLevelScore += 10;
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else if (progressState > 50000 && progressState < 60000) {
            totalLevelScore += 5;
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else {
            totalLevelScore = 0;

        }

        // Reads the total back from storage after saving, so when a band matched the printed value
        // is the new one.
        System.out.println("score2: "+ sp.readInt("totalLevelScore"));
        return totalLevelScore;
    }

}
