/*
 * Runs a timed round of five multiple-choice questions. The questions are shuffled and shown one
 * per row of a view flipper, and each row has four answer buttons. A background thread raises a
 * shared progress value toward 60000 and posts it to the progress bar. When that limit is reached,
 * the round ends with a timeout overlay, and tapping it opens the fail fragment. onClick compares
 * the tapped option with the current correct answer: a match advances through loadNextQuestion,
 * and a miss recolors the buttons and calls lostState. After the fifth correct answer, winState
 * adds a time-based bonus to the stored total score and swaps in the description fragment; the
 * timer and every ending path share the Global running/destroy flags.
 */
package com.torlalin.brainskillgames.Fragments.Level_19;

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
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Level19Question;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are indexed 0 to n-1 across the five per-row view arrays, and index questionCounter is the
 * row that holds the question now being answered.
 */
public class Level19_SecondRound
        extends Fragment implements View.OnClickListener {
    /**
     * One container per question row, resolved by name in initRL.
     */
    private RelativeLayout[] relativeLayouts;
    private TextView[] textViews;
    /**
     * These four arrays hold the first, second, third and fourth option button of every row. A
     * click handler finds the row from the view ID and reads the same index across all four
     * arrays.
     */
    private Button[] btnAnswerOne;
    private Button[] btnAnswerTwo;
    private Button[] btnAnswerThree;
    private Button[] btnAnswerFour;
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    private ViewFlipper statementViewFlipper;
    private Level19Question questions;
    private List<Level19Question> questionsList;
    /**
     * Resource ID names are built as prefix plus a 1-based row number, so row index 0 maps to a
     * name ending in 1 and row index 4 to one ending in 5.
     */
    private String relativeLayoutPrefix = "rlViewLTen";
    private String textViewsPrefix = "tvStatementLTen";
    private String btnAnswerOnePrefix = "btnAnswerOneLTen";
    private String btnAnswerTwoPrefix = "btnAnswerTwoLTen";
    private String btnAnswerThreePrefix = "btnAnswerThreeLTen";
    private String btnAnswerFourPrefix = "btnAnswerFourLTen";

    /**
     * Index of the current question in questionsList and of its row in the view arrays. It starts
     * at 0 and is raised by loadNextQuestion up to 4.
     */
    private int questionCounter = 0;
    /**
     * Correct answer text of the current question. onClick compares a tapped option's text with
     * it, and loadNextQuestion replaces it whenever the question changes.
     */
    public String answer;
    /**
     * Number of rows and so the length of every view array. It also matches the five questions per
     * round implied by the questionCounter == 4 finish check.
     */
    private int n = 5;

    private ProgressBar progressbar;
    /**
     * Elapsed-time counter written by the timer thread and read on the UI thread by winState for
     * scoring. It is volatile so the reader sees the latest write, and it runs from 0 up to 60000.
     */
    public volatile int progressState = 0;
    public static Thread mThread;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment. The timer thread posts progress-bar updates through it instead of touching the
     * view directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Preference store holding the cumulative totalLevelScore that giveScore reads and rewrites.
     */
    AppSP sp;
    AdView adView;

    public Level19_SecondRound() {
        // Required empty public constructor
    }

    /**
     * Every view ID looked up later, including the generated row IDs, must exist in this inflated
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.level19_first_round, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The preference store is obtained here because giveScore needs it once the round is won.
        sp = AppSP.getInstance(getContext());

        // The timer loop in initProgressBar advances only while Global.running is set and stops
        // once Global.destroy is true. These calls therefore come before initViews, which starts
        // that thread.
        Global.startRunning();
        Global.alive();

        initViews(view);
        createAd(view);
    }

    /**
     * The question must be loaded before the row initialisers run, because initTV and initB1 to
     * initB4 write the current question's text into row 0.
     */
    public void initViews(View view){
        statementViewFlipper = view.findViewById(R.id.statementViewFlipper);
        Data s = new Data();
        questionsList = new ArrayList<>();
        questionsList = s.getLevel19QuestionsSet2();
        // The shuffle gives each round a random question order. The list needs at least five
        // entries, since loadNextQuestion reads indices up to 4.
        Collections.shuffle(questionsList);
        questions = new Level19Question();
        // questionCounter is still 0 here, so this takes the first shuffled question, and its
        // correct answer becomes the reference for the first tap.
        questions = questionsList.get(questionCounter);
        answer = questions.getCorrectAnswer();

        // The overlay, cross icon and tap prompt are shared by both the timeout path and
        // lostState.
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        // Rows, statements and buttons are wired first, and the progress bar comes last because
        // initProgressBar starts the timer thread at once.
        initRL(view);
        initTV(view);
        initB1(view);
        initB2(view);
        initB3(view);
        initB4(view);
        initProgressBar(view);
    }

    /**
     * Requests a banner ad for this screen.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adView.loadAd(adRequest1);

        // The listener controls visibility, so the banner takes no space when loading fails and is
        // shown only after an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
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
     * Resolves each row container by name through getIdentifier against the activity's package and
     * stores it at index i. For example, i = 2 looks up rlViewLTen3.
     */
    public void initRL(View view){
        relativeLayouts = new RelativeLayout[n];
        for(int i = 0; i < relativeLayouts.length; i++) {
            String relativeLayoutID = relativeLayoutPrefix+(i+1);
            int resID = getResources().getIdentifier(relativeLayoutID, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(resID);
        }
    }

    /**
     * Resolves the statement views the same way and applies the quantify.ttf font to each of them.
     */
    public void initTV(View view){
        textViews = new TextView[n];
        for(int i = 0; i < textViews.length; i++) {
            String textViewID = textViewsPrefix+(i+1);
            int resID1 = getResources().getIdentifier(textViewID, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(resID1);
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),textViews[i],"quantify.ttf");
        }
        // Only row 0 gets its text here; later rows are filled by loadNextQuestion as the round
        // reaches them.
        textViews[questionCounter].setText(questions.getQuestion());
    }

    /**
     * Resolves the first-option buttons btnAnswerOneLTen1 to btnAnswerOneLTen5, sets their font,
     * and registers this fragment as click listener, so every tap is routed to onClick.
     */
    public void initB1(View view){
        btnAnswerOne = new Button[n];
        for(int i = 0; i < btnAnswerOne.length; i++) {
            String textButton1ID = btnAnswerOnePrefix+(i+1);
            int resID1 = getResources().getIdentifier(textButton1ID, "id", getLifecycleActivity().getPackageName());
            btnAnswerOne[i] = view.findViewById(resID1);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnAnswerOne[i],"quantify.ttf");
            btnAnswerOne[i].setOnClickListener(this);
        }
        // As with the statements, only the current row's button is labelled at start.
        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
    }

    /**
     * Same lookup and wiring for the second-option buttons, labelled with getAnswerTwo for row 0
     * only.
     */
    public void initB2(View view){
        btnAnswerTwo = new Button[n];
        for(int i = 0; i < btnAnswerTwo.length; i++) {
            String textButton2ID = btnAnswerTwoPrefix+(i+1);
            int resID1 = getResources().getIdentifier(textButton2ID, "id", getLifecycleActivity().getPackageName());
            btnAnswerTwo[i] = view.findViewById(resID1);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnAnswerTwo[i],"quantify.ttf");
            btnAnswerTwo[i].setOnClickListener(this);
        }
        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
    }

    /**
     * Same lookup and wiring for the third-option buttons, labelled with getAnswerThree for row 0
     * only.
     */
    public void initB3(View view){
        btnAnswerThree = new Button[n];
        for(int i = 0; i < btnAnswerThree.length; i++) {
            String textButton3ID = btnAnswerThreePrefix+(i+1);
            int resID1 = getResources().getIdentifier(textButton3ID, "id", getLifecycleActivity().getPackageName());
            btnAnswerThree[i] = view.findViewById(resID1);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnAnswerThree[i],"quantify.ttf");
            btnAnswerThree[i].setOnClickListener(this);
        }
        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
    }

    /**
     * Same lookup and wiring for the fourth-option buttons, labelled with getAnswerFour for row 0
     * only.
     */
    public void initB4(View view){
        btnAnswerFour = new Button[n];
        for(int i = 0; i < btnAnswerFour.length; i++) {
            String textButton4ID = btnAnswerFourPrefix+(i+1);
            int resID1 = getResources().getIdentifier(textButton4ID, "id", getLifecycleActivity().getPackageName());
            btnAnswerFour[i] = view.findViewById(resID1);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnAnswerFour[i],"quantify.ttf");
            btnAnswerFour[i].setOnClickListener(this);
        }
        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
    }

    /**
     * Sets up the bar and starts the round clock on a separate thread. The bar range and the loop
     * limit are both 60000, and giveScore's brackets use the same scale.
     */
    public void initProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // The thread adds 2 per pass while the game is running, so it takes 30000 passes to reach
        // 60000. Each pass also sleeps at least 1 ms, so a full round lasts at least about 30
        // seconds of running time.
        mThread = new Thread(() -> {
            while(progressState < 60000) {
                // While Global.running is false, the counter holds still, which pauses the clock
                // without ending the thread.
                if (Global.running) {
                    progressState += 2;
                    // The bar is updated through the handler because the view may only be changed
                    // on the thread that owns it, not on this worker.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // This is the timeout branch, reached once the counter hits 60000.
                if (progressState >= 60000) {
                    // Clearing running and setting destroy stops this loop, and the check at the
                    // bottom breaks out on this same pass.
                    Global.stopRunning();
                    Global.destroy = true;

                    // If the fragment is no longer attached to an activity, the thread ends
                    // without showing the overlay.
                    if(getLifecycleActivity() == null) return;

                    // All view and window changes for the timeout are moved onto the UI thread.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if(getLifecycleActivity() == null) return;
                        // Touches are blocked for the whole window while the animations play, so
                        // neither the answer buttons nor the overlay react until the flag is
                        // cleared later.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // This is a chain of animations. The cross drops out over 1000 ms, and
                        // after a 500 ms pause the tap prompt rolls in over 1000 ms and then rolls
                        // out.
                        YoYo.with(Techniques.DropOut)
                                .duration(1000)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {}

                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        // This 500 ms pause comes after the drop-out ends; then
                                        // the cross is hidden and the prompt is shown.
                                        new Handler().postDelayed(() -> {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.RollIn)
                                                    .duration(1000)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {}

                                                        @Override
                                                        public void onAnimationEnd(Animator animation)
                                                        {
                                                            // No duration is set here, so the roll-out uses the
                                                            // animation library's default length.
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {}

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation)
                                                                        {
                                                                            // After a further 500 ms, touches are enabled again
                                                                            // and only then does the overlay get its tap
                                                                            // handler. This keeps the player from skipping the
                                                                            // sequence.
                                                                            new Handler().postDelayed(() -> {
                                                                                if(getLifecycleActivity() == null) return;
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                // A tap on the overlay replaces this fragment with
                                                                                // the fail screen. roundFailReason 0 marks a
                                                                                // timeout, and lostState passes 1 for a wrong
                                                                                // answer.
                                                                                rlTimeOutScreen.setOnClickListener((View view1) -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    // levelRound 2 tells the fail fragment which round
                                                                                    // ended.
                                                                                    bundle.putInt("levelRound",2);
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");

                                                                                    Level19_Failed fragment= new Level19_Failed();
                                                                                    fragment.setArguments(bundle);
                                                                                    FragmentManager manager = getLifecycleActivity().getSupportFragmentManager();
                                                                                    FragmentTransaction transaction = manager.beginTransaction();
                                                                                    transaction.replace(R.id.fragPlaceholder, fragment);
                                                                                    transaction.commit();
                                                                                });
                                                                            }, 500);
                                                                        }
                                                                        @Override
                                                                        public void onAnimationCancel(Animator animation) {}

                                                                        @Override
                                                                        public void onAnimationRepeat(Animator animation) {}
                                                                    }).playOn(tvTapToContinue);
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {}

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {}
                                                    }).playOn(tvTapToContinue);
                                        }, 500);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {}

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {}
                                }).playOn(ivTimeOutCross);
                    });
                }
                // Any path that sets Global.destroy (timeout, wrong answer or win) ends this
                // thread on its next check. The 1 ms sleep happens only while the game is running.
                try {
                    if(Global.destroy) {
                        break;
                    } else if (Global.isRunning()) {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the sleep is only printed, and the loop carries on.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * button1 is the tapped wrong option and always turns red. The first of the other three whose
     * text equals answer turns green, and if none matches, nothing turns green. Example: if
     * button3 holds the correct text, button1 turns red and button3 turns green.
     */
    public void changeColor(Button button1, Button button2, Button button3, Button button4, String answer) {
        button1.setBackgroundColor(Color.RED);
        if(button2.getText().toString().equals(answer)) {
            button2.setBackgroundColor(Color.GREEN);
        } else if(button3.getText().toString().equals(answer)) {
            button3.setBackgroundColor(Color.GREEN);
        }
        else if(button4.getText().toString().equals(answer)) {
            button4.setBackgroundColor(Color.GREEN);
        }
    }

    /**
     * A view ID ending in k is handled with array index k-1. The tapped text is always checked
     * against the current question in questions, so the index only chooses which row's buttons are
     * recolored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnAnswerOneLTen1:
                // answer and check1 both come from the current question's correct answer. The
                // first decides the outcome, and the second is passed to changeColor for
                // highlighting.
                String option1 = questions.getAnswerOne();
                String check1 = questions.getCorrectAnswer();

                // On a correct tap, the button turns green and the round advances; it may be won
                // if this was the fifth question.
                if(option1.equals(answer)) {
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    // On a wrong tap, the tapped button goes first and the other three of the same
                    // row follow, then the round is lost.
                    changeColor(btnAnswerOne[0],btnAnswerTwo[0],btnAnswerThree[0],btnAnswerFour[0], check1);
                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen2:
                String option2 = questions.getAnswerOne();
                String check2 = questions.getCorrectAnswer();

                if(option2.equals(answer)) {
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    // The order of the last three arguments differs between cases. It matters only
                    // if more than one option carries the correct text, because changeColor
                    // highlights the first match in argument order.
                    changeColor(btnAnswerOne[1],btnAnswerFour[1],btnAnswerThree[1],btnAnswerTwo[1], check2);
                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen3:
                String option3 = questions.getAnswerOne();
                String check3 = questions.getCorrectAnswer();

                if(option3.equals(answer)) {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[2],btnAnswerFour[2],btnAnswerThree[2],btnAnswerTwo[2], check3);
                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen4:
                String option4 = questions.getAnswerOne();
                String check4 = questions.getCorrectAnswer();

                if(option4.equals(answer)) {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[3],btnAnswerFour[3],btnAnswerThree[3],btnAnswerTwo[3], check4);
                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen5:
                String option5 = questions.getAnswerOne();
                String check5 = questions.getCorrectAnswer();

                if(option5.equals(answer)) {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[4],btnAnswerFour[4],btnAnswerThree[4],btnAnswerTwo[4], check5);
                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen6:
                String option6 = questions.getAnswerOne();
                String check6 = questions.getCorrectAnswer();

                if(option6.equals(answer)) {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[5],btnAnswerFour[5],btnAnswerThree[5],btnAnswerTwo[5], check6);
                    lostState();
                }
                break;


            // Cases for the second-option column read getAnswerTwo and otherwise follow the same
            // pattern as the first column.
            case R.id.btnAnswerTwoLTen1:
                String option7 = questions.getAnswerTwo();
                String check7 = questions.getCorrectAnswer();

                if(option7.equals(answer)) {
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[0],btnAnswerOne[0],btnAnswerThree[0],btnAnswerFour[0], check7);
                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen2:
                String option8 = questions.getAnswerTwo();
                String check8 = questions.getCorrectAnswer();

                if(option8.equals(answer)) {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[1],btnAnswerOne[1],btnAnswerFour[1],btnAnswerThree[1], check8);
                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen3:
                String option9 = questions.getAnswerTwo();
                String check9 = questions.getCorrectAnswer();

                if(option9.equals(answer)) {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[2],btnAnswerOne[2],btnAnswerFour[2],btnAnswerThree[2], check9);
                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen4:
                String option10 = questions.getAnswerTwo();
                String check10 = questions.getCorrectAnswer();

                if(option10.equals(answer)) {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[3],btnAnswerOne[3],btnAnswerFour[3],btnAnswerThree[3], check10);
                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen5:
                String option11 = questions.getAnswerTwo();
                String check11 = questions.getCorrectAnswer();

                if(option11.equals(answer)) {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[4],btnAnswerOne[4],btnAnswerFour[4],btnAnswerThree[4], check11);
                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen6:
                String option12 = questions.getAnswerTwo();
                String check12 = questions.getCorrectAnswer();

                if(option12.equals(answer)) {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[5],btnAnswerOne[5],btnAnswerFour[5],btnAnswerThree[5], check12);
                    lostState();
                }
                break;

            // Cases for the third-option column read getAnswerThree, with the tapped button passed
            // first to changeColor.
            case R.id.btnAnswerThreeLTen1:
                String option13 = questions.getAnswerThree();
                String check13 = questions.getCorrectAnswer();

                if(option13.equals(answer)) {
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[0],btnAnswerTwo[0],btnAnswerOne[0],btnAnswerFour[0], check13);
                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen2:
                String option14 = questions.getAnswerThree();
                String check14 = questions.getCorrectAnswer();

                if(option14.equals(answer)) {
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[1],btnAnswerTwo[1],btnAnswerOne[1],btnAnswerFour[1], check14);
                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen3:
                String option15 = questions.getAnswerThree();
                String check15 = questions.getCorrectAnswer();

                if(option15.equals(answer)) {
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[2],btnAnswerTwo[2],btnAnswerOne[2],btnAnswerFour[2], check15);
                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen4:
                String option16 = questions.getAnswerThree();
                String check16 = questions.getCorrectAnswer();

                if(option16.equals(answer)) {
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[3],btnAnswerTwo[3],btnAnswerOne[3],btnAnswerFour[3], check16);
                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen5:
                String option17 = questions.getAnswerThree();
                String check17 = questions.getCorrectAnswer();

                if(option17.equals(answer)) {
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[4],btnAnswerTwo[4],btnAnswerOne[4],btnAnswerFour[4], check17);
                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen6:
                String option18 = questions.getAnswerThree();
                String check18 = questions.getCorrectAnswer();

                if(option18.equals(answer)) {
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[5],btnAnswerTwo[5],btnAnswerOne[5],btnAnswerFour[5], check18);
                    lostState();
                }
                break;

            // Cases for the fourth-option column read getAnswerFour, with the tapped button passed
            // first to changeColor.
            case R.id.btnAnswerFourLTen1:
                String option19 = questions.getAnswerFour();
                String check19 = questions.getCorrectAnswer();

                if(option19.equals(answer)) {
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[0],btnAnswerThree[0],btnAnswerTwo[0],btnAnswerOne[0], check19);
                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen2:
                String option20 = questions.getAnswerFour();
                String check20 = questions.getCorrectAnswer();

                if(option20.equals(answer)) {
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[1],btnAnswerThree[1],btnAnswerTwo[1],btnAnswerOne[1], check20);
                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen3:
                String option21 = questions.getAnswerFour();
                String check21 = questions.getCorrectAnswer();

                if(option21.equals(answer)) {
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[2],btnAnswerThree[2],btnAnswerTwo[2],btnAnswerOne[2], check21);
                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen4:
                String option22 = questions.getAnswerFour();
                String check22 = questions.getCorrectAnswer();

                if(option22.equals(answer)) {
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[3],btnAnswerThree[3],btnAnswerTwo[3],btnAnswerOne[3], check22);
                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen5:
                String option23 = questions.getAnswerFour();
                String check23 = questions.getCorrectAnswer();

                if(option23.equals(answer)) {
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[4],btnAnswerThree[4],btnAnswerTwo[4],btnAnswerOne[4], check23);
                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen6:
                String option24 = questions.getAnswerFour();
                String check24 = questions.getCorrectAnswer();

                if(option24.equals(answer)) {
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[5],btnAnswerThree[5],btnAnswerTwo[5],btnAnswerOne[5], check24);
                    lostState();
                }
                break;
        }
    }

    /**
     * Advances to the next question after a correct answer, or ends the round as a win when the
     * current question was the fifth.
     */
    public void loadNextQuestion(){
        // questionCounter 4 means the fifth question has just been answered correctly. The clock
        // is stopped and destroyed before winState so that progressState no longer changes while
        // it is scored.
        if(questionCounter == 4)
        {
            Global.stopRunning();
            Global.destroy = true;
            winState();
        }
        else if(questionCounter >= 0 && questionCounter <=4)
        {
            // The counter is raised before the question is read, so the list index and the row
            // index stay equal. For example, moving from 1 to 2 loads the third shuffled question
            // into the row whose IDs end in 3.
            questionCounter++;
            questions = null;
            questions = questionsList.get(questionCounter);
            textViews[questionCounter].setText(questions.getQuestion());
            btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
            btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
            btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
            btnAnswerFour[questionCounter].setText(questions.getAnswerFour());

            answer = "";
            // answer must be replaced here so the next tap is judged against the new question, not
            // the previous one.
            answer = questions.getCorrectAnswer();

            // The flipper slides to its next child. Its children must be in the same order as the
            // numbered rows for the filled row to be the one shown.
            statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
            statementViewFlipper.setFlipInterval(700);
            statementViewFlipper.showNext();

        }
    }

    /**
     * Handles a completed round: it scores the time used and opens the description fragment.
     */
    public void winState(){
        Bundle bundle = new Bundle();
        // levelRound 3 and levelResult win are passed to the next fragment.
        bundle.putInt("levelRound",3);
        bundle.putString("levelResult", "win");

        // The score uses the counter value at the moment of the win. giveScore updates the stored
        // total itself, so its return value is not needed here.
        giveScore(progressState);

        Level19_Description fragment= new Level19_Description();
        fragment.setArguments(bundle);
        FragmentManager manager = getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragment);
        transaction.commit();
    }

    /**
     * Ends the round after a wrong answer with an overlay sequence similar to the timeout, but
     * shorter.
     */
    public void lostState() {
        // These flags stop the timer thread on its next pass, so the timeout branch cannot run
        // afterwards.
        Global.stopRunning();
        Global.destroy = true;

        // The overlay is made visible before the attachment check, so it appears even if the
        // window flags below are skipped.
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        if(getLifecycleActivity() == null) return;
        // Touches are blocked until the cross animation and the following pause have finished.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ivTimeOutCross.setVisibility(View.VISIBLE);
        // The StandUp animation on the cross uses the library's default duration. When it ends,
        // the prompt is shown at once, with no roll-in step as in the timeout path.
        YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener()  {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {}
            @Override
            public void onAnimationEnd(@NonNull Animator animation)
            {
                ivTimeOutCross.setVisibility(View.GONE);
                tvTapToContinue.setVisibility(View.VISIBLE);
                // After 500 ms, touches are re-enabled and the overlay tap is armed.
                new Handler().postDelayed(() -> {
                    if(getLifecycleActivity() == null) return;
                    getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    rlTimeOutScreen.setOnClickListener(view -> {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound",2);
                        // roundFailReason 1 marks a wrong answer, unlike 0 for a timeout.
                        bundle.putInt("roundFailReason", 1);
                        bundle.putString("levelResult", "fail");
                        Level19_Failed fragment= new Level19_Failed();
                        fragment.setArguments(bundle);
                        FragmentManager manager = getLifecycleActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.fragPlaceholder, fragment);
                        transaction.commit();
                    });
                }, 500);
            }
            @Override
            public void onAnimationCancel(@NonNull Animator animation) {}

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {}
        }).playOn(ivTimeOutCross);
    }

    /**
     * Adds points to the stored totalLevelScore based on how far the clock had run. Smaller
     * progress means a faster finish and more points.
     */
    public int giveScore(int progress){
        int score = sp.readInt("totalLevelScore");
        // Brackets on the 0 to 60000 scale: up to 30000 adds 25, up to 40000 adds 20, up to 45000
        // adds 15, up to 50000 adds 10, and below 60000 adds 5. For example, progress 42000 with a
        // stored total of 100 saves and returns 115.
        if(progress > 0 && progress <= 30000) {
            score = score + 25;
            sp.savePreferences("totalLevelScore", score);
        }
        else if (progress > 30000 && progress <= 40000) {
            score = score + 20;
            sp.savePreferences("totalLevelScore", score);
        }
        else if (progress > 40000 && progress <= 45000) {
            score = score + 15;
            sp.savePreferences("totalLevelScore", score);
        }
        else if (progress > 45000 && progress <= 50000) {
            score = score + 10;
            sp.savePreferences("totalLevelScore", score);
        }
        else if (progress > 50000 && progress < 60000) {
            score = score + 5;
            sp.savePreferences("totalLevelScore", score);
        }
        else {
            // Progress of 0, or of 60000 and above, adds nothing. The stored total is left
            // unchanged, and 0 is returned instead of the total.
            score = 0;
        }
        // Prints the total as read back from the preference store after any save.
        System.out.println("score2: " + sp.readInt("totalLevelScore"));
        // The return value is the new total, or 0 in the last case, not the number of points just
        // added.
        return score;
    }
}
