/*
 * Runs one timed round of five multiple-choice questions. When the view is created it shuffles a
 * question set, fills the first of five slots, and starts a worker thread that counts
 * progressState up to 60000 while Global.running is true. Each answer tap compares that column's
 * answer for the current question with the field answer. A correct answer fills and flips to the
 * next slot through loadNextQuestion, and after the fifth correct answer winState scores by
 * elapsed ticks. A wrong answer or a full progress bar shows the time-out overlay, blocks touches
 * while it animates, then waits for a tap to open the failed screen. questionCounter indexes both
 * the shuffled list and every slot array, and Global.destroy stops the worker loop.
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
 * Registers itself as the click listener for every answer button in every slot, so the single
 * onClick below handles all taps by view ID.
 */
public class Level15TapAnswerRound3 extends Fragment implements View.OnClickListener {

    /**
     * Preference store set in onViewCreated; giveScore reads and rewrites the "totalLevelScore"
     * key through it.
     */
    AppSP sp;

    // AdView
    AdView adView;

    //RelativeLayout
    private RelativeLayout[] relativeLayouts;
    /**
     * Joined with a 1-based index to form layout ID names: "rlViewLTen" + 1 gives "rlViewLTen1",
     * looked up at runtime in initRL.
     */
    private String relativeLayoutPrefix = "rlViewLTen";


    //Button
    private Button[] btnAnswerOne;
    /**
     * Four parallel arrays, one per answer column, each indexed by slot; index i in every array
     * belongs to the same question slot.
     */
    private Button[] btnAnswerTwo;
    private Button[] btnAnswerThree;
    private Button[] btnAnswerFour;
    /**
     * Each prefix is joined with 1 to slotCount, so the layout must define IDs from "…LTen1"
     * through "…LTen5" for each column.
     */
    private String btnAnswerOnePrefix = "btnAnswerOneLTen";
    private String btnAnswerTwoPrefix = "btnAnswerTwoLTen";
    private String btnAnswerThreePrefix = "btnAnswerThreeLTen";
    private String btnAnswerFourPrefix = "btnAnswerFourLTen";


    /**
     * One statement view per slot; only the slot at questionCounter ever receives question text.
     */
    private TextView[] textViews;
    private String textViewsPrefix = "tvStatementLTen";

    /**
     * Sizes every slot array; with 5 slots the valid indices are 0 to 4, and loadNextQuestion
     * treats index 4 as the last question.
     */
    private int slotCount = 5;
    /**
     * Filled and shuffled once in initViews; entries 0 to 4 are then used in order as
     * questionCounter advances.
     */
    private List<Level16Question> questionsList;
    /**
     * Current question object, always the entry of questionsList at questionCounter.
     */
    private Level16Question questions;
    /**
     * Shared index for the question list and all slot arrays; starts at 0 and only
     * loadNextQuestion raises it.
     */
    private int questionCounter = 0;

    /**
     * Correct answer of the current question; every onClick case compares the tapped column's
     * answer against this field, so it must be updated together with questions.
     */
    public String answer;

    //ViewFlipper
    private ViewFlipper statementViewFlipper;

    //Thread
    public volatile int progressState = 0; // To show the state of our progress bar
    /**
     * Created when the fragment is constructed, so it is bound to the looper of the thread that
     * constructs it.
     */
    private Handler mHandler = new Handler(); // Posts progress updates to the UI thread
    /**
     * Static, so the reference is shared by all instances; it is assigned and started only in
     * initProgressBar.
     */
    public static Thread mThread; // Our thread
    /**
     * Its maximum is set to 60000 so one worker tick equals one progress unit.
     */
    private ProgressBar progressbar;

    //RelativeLayout
    RelativeLayout rlTimeOutScreen;

    //ImageView
    ImageView ivTimeOutCross;

    /**
     * Shown only after the time-out or wrong-answer animation, as the prompt to tap the overlay.
     */
    TextView tvTapToContinue;

    public Level15TapAnswerRound3() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false leaves attaching the inflated view to the fragment machinery.
        View v = inflater.inflate(R.layout.fragment_level15tap_answer_round1, container, false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup order matters: sp is needed by giveScore, and the Global flags are set before
        // initViews starts the worker thread, whose loop only counts while Global.running is true.
        super.onViewCreated(view, savedInstanceState);

        sp = AppSP.getInstance(getContext());

        // Must run before initProgressBar so the worker does not sit idle from its first pass.
        Global.startRunning();
        Global.alive();

        // initViews builds the questions, slots and timer; createAd only touches the ad view, so
        // the two are independent.
        initViews(view);
        createAd(view);
    }


    /**
     * Requests a banner for the adView in this layout and shows or hides it depending on whether
     * the ad loads.
     */
    public void createAd(View v) {
        adView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);

                // Hiding on failure frees the banner's space instead of leaving an empty area.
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
     * Prepares the round state before any view is filled: the question list must exist and
     * questions and answer must be set, because each init method below writes slot questionCounter
     * from questions.
     */
    public void initViews(View view) {
        statementViewFlipper = view.findViewById(R.id.statementViewFlipper);

        Data data = new Data();

        questionsList = new ArrayList<>();
        // The list from Data replaces the empty one just created, then shuffling gives a different
        // question order on each visit.
        questionsList = data.getLevel16QuestionsSet3();
        Collections.shuffle(questionsList);

        questions = new Level16Question();
        // questionCounter is 0 here, so the first shuffled question becomes current.
        questions = questionsList.get(questionCounter);
        answer = questions.getCorrectAnswer();

        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        // initRL does not depend on questions, but initTV and initB1 to initB4 each put text only
        // into slot 0 from the current question; the other slots are filled later by
        // loadNextQuestion.
        initRL(view);
        initTV(view);
        initB1(view);
        initB2(view);
        initB3(view);
        initB4(view);
        // Runs last, so the timer only starts once every view the time-out path touches has been
        // looked up.
        initProgressBar(view);
    }

    /**
     * Looks up the five slot containers by building names from relativeLayoutPrefix and resolving
     * them through getIdentifier against the host activity's package.
     */
    public void initRL(View view) {
        relativeLayouts = new RelativeLayout[slotCount];

        for (int i = 0; i < relativeLayouts.length; i++) {
            String name = relativeLayoutPrefix + (i + 1);
            // Resolving IDs by name ties this code to the naming pattern in the layout instead of
            // generated R constants.
            int resID = getResources().getIdentifier(name, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(resID);
        }

    }

    /**
     * Resolves the five statement views by name, sets the Helvetica font on each, and writes the
     * first question into slot questionCounter, which is 0 at this point.
     */
    public void initTV(View view) {
        textViews = new TextView[slotCount];

        for (int i = 0; i < textViews.length; i++) {
            String name = textViewsPrefix + (i + 1);
            int resID = getResources().getIdentifier(name, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(resID);
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "helvetica.ttf");
        }

        // Only slot 0 gets text now; later slots are written just before the flipper shows them.
        textViews[questionCounter].setText(questions.getQuestion());

    }

    /**
     * Resolves the first-column buttons for all five slots, sets their font, and attaches this
     * fragment as their click listener, then labels only slot 0 with the current question's first
     * answer.
     */
    public void initB1(View view) {
        btnAnswerOne = new Button[slotCount];

        for (int i = 0; i < btnAnswerOne.length; i++) {
            String name = btnAnswerOnePrefix + (i + 1);
            int resID = getResources().getIdentifier(name, "id", getLifecycleActivity().getPackageName());
            btnAnswerOne[i] = view.findViewById(resID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerOne[i], "quantify.ttf");
            btnAnswerOne[i].setOnClickListener(this);
        }

        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());

    }

    /**
     * Same pattern as initB1 for the second answer column.
     */
    public void initB2(View view) {
        btnAnswerTwo = new Button[slotCount];

        for (int i = 0; i < btnAnswerTwo.length; i++) {
            String name = btnAnswerTwoPrefix + (i + 1);
            int resID = getResources().getIdentifier(name, "id", getLifecycleActivity().getPackageName());
            btnAnswerTwo[i] = view.findViewById(resID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerTwo[i], "quantify.ttf");
            btnAnswerTwo[i].setOnClickListener(this);
        }

        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());

    }

    /**
     * Same pattern as initB1 for the third answer column.
     */
    public void initB3(View view) {
        btnAnswerThree = new Button[slotCount];

        for (int i = 0; i < btnAnswerThree.length; i++) {
            String name = btnAnswerThreePrefix + (i + 1);
            int resID = getResources().getIdentifier(name, "id", getLifecycleActivity().getPackageName());
            btnAnswerThree[i] = view.findViewById(resID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerThree[i], "quantify.ttf");
            btnAnswerThree[i].setOnClickListener(this);
        }

        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());

    }

    /**
     * Same pattern as initB1 for the fourth answer column.
     */
    public void initB4(View view) {
        btnAnswerFour = new Button[slotCount];

        for (int i = 0; i < btnAnswerFour.length; i++) {
            String name = btnAnswerFourPrefix + (i + 1);
            int resID = getResources().getIdentifier(name, "id", getLifecycleActivity().getPackageName());
            btnAnswerFour[i] = view.findViewById(resID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerFour[i], "quantify.ttf");
            btnAnswerFour[i].setOnClickListener(this);
        }

        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());

    }

    /**
     * Starts the round timer: a worker thread raises progressState by 1 per pass and mirrors it
     * onto the progress bar, and when it reaches 60000 it runs the time-out sequence on the UI
     * thread.
     */
    public void initProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        // Start lengthy operation in a background thread

        progressbar.setMax(60000);
        // The bar starts empty even though progressState may keep a value from an earlier use of
        // this instance.
        progressbar.setProgress(0);

        // Each counted pass adds 1 and then sleeps at least 1 ms, so filling the bar to 60000
        // takes at least about a minute of running time; the same count later feeds giveScore when
        // the round is won.
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                // While Global.running is false the count freezes, so the timer pauses without the
                // thread ending.
                if (Global.running) {
                    progressState += 1;

                    // Progress bar writes must happen on the thread owning the view, so each tick
                    // is posted through mHandler instead of being set here.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Time-out: stopping and setting destroy makes the check at the bottom of this
                // pass end the thread after the UI work is queued.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;

                    // Returns without UI work if the fragment is no longer attached to an
                    // activity.
                    if (getLifecycleActivity() == null)
                        return;

                    // All overlay and animation work must run on the UI thread, so it is handed to
                    // runOnUiThread from the worker.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        // Checked again because the activity can detach between queuing this block
                        // and running it.
                        if (getLifecycleActivity() == null)
                            return;

                        // Blocks all touches on the window so no answer can be tapped while the
                        // time-out animation plays; the flag is cleared later in the chain.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // First stage of a chained sequence: drop the cross out over 1 s, wait 500
                        // ms, roll the prompt in, roll it out, wait 500 ms, then re-enable
                        // touches.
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

                                        // Pauses 500 ms after the drop animation before swapping
                                        // the cross for the prompt text.
                                        new Handler().postDelayed(() -> {

                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            // Rolls the tap-to-continue prompt into view over 1 s.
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

                                                            // Starts when RollIn ends and plays on the same
                                                            // prompt view.
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            // A further 500 ms pause before the screen accepts
                                                                            // input again.
                                                                            new Handler().postDelayed(() -> {
                                                                                if (getLifecycleActivity() == null)
                                                                                    return;

                                                                                // Touches work again from this point, so the overlay
                                                                                // click below becomes reachable.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                                                // The overlay only gets its click handler after the
                                                                                // whole animation chain, so an earlier tap cannot
                                                                                // leave the screen.
                                                                                rlTimeOutScreen.setOnClickListener(v -> {
                                                                                    Bundle bundle1 = new Bundle();
                                                                                    bundle1.putInt("levelRound", 3);
                                                                                    // Reason 0 marks a time-out; lostState sends 1 for a
                                                                                    // wrong answer, so the failed screen can tell the
                                                                                    // two cases apart.
                                                                                    bundle1.putInt("roundFailReason", 0);
                                                                                    bundle1.putString("levelResult", "fail");
                                                                                    Level15TapAnswerFailed l15f1 = new Level15TapAnswerFailed();
                                                                                    l15f1.setArguments(bundle1);
                                                                                    // Replaces whatever fills fragPlaceholder with the
                                                                                    // failed screen, ending this round's UI.
                                                                                    FragmentTransaction ft1 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    ft1.replace(R.id.fragPlaceholder, l15f1);
                                                                                    ft1.commit();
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
                                }).playOn(ivTimeOutCross);

                    });

                }
                // Exits the thread once any path (time-out, win or wrong answer) has set
                // Global.destroy.
                try {
                    if (Global.destroy)
                        return;
                    // Sleeps only while the round is running, which paces the count at roughly one
                    // tick per millisecond.
                    if (Global.isRunning())
                        Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Marks the tapped button red and then colours green the first of the other three whose
     * visible text equals Answer. Because it matches on button text, the order of b2 to b4 does
     * not matter. For example, if the tapped button is wrong and b3 shows the correct answer, b2
     * stays as is and b3 turns green.
     */
    public void changeColor(Button btnToRed, Button b2, Button b3, Button b4, String Answer) {
        btnToRed.setBackgroundColor(Color.RED);
        if (b2.getText().toString().equals(Answer))
            b2.setBackgroundColor(Color.GREEN);
        else if (b3.getText().toString().equals(Answer))
            b3.setBackgroundColor(Color.GREEN);
        else if (b4.getText().toString().equals(Answer))
            b4.setBackgroundColor(Color.GREEN);
    }

    /**
     * Identifies the tapped button by ID. The column fixes which answer of the current question is
     * checked and the number fixes the slot index. A correct answer turns that button green and
     * advances; a wrong one reveals the right answer through changeColor and ends the round in
     * lostState.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Fourth-column cases: the tapped button is passed first and the remaining columns of
            // the same slot follow.
            case R.id.btnAnswerFourLTen1:
                String answerFour1 = questions.getAnswerFour();
                String answer0 = questions.getCorrectAnswer();
                // The check uses the answer field, while the local correct-answer value is passed
                // only to changeColor; both come from the same current question.
                if (answerFour1.equals(answer)) {
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[0], btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], answer0);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen2:
                String answerFour2 = questions.getAnswerFour();
                String answer1 = questions.getCorrectAnswer();
                if (answerFour2.equals(answer)) {
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], answer1);
                    lostState();
                }

                break;

            case R.id.btnAnswerFourLTen3:
                String answerFour3 = questions.getAnswerFour();
                String answer2 = questions.getCorrectAnswer();
                if (answerFour3.equals(answer)) {
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], answer2);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen4:
                String answerFour4 = questions.getAnswerFour();
                String answer3 = questions.getCorrectAnswer();
                if (answerFour4.equals(answer)) {
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], answer3);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen5:
                String answerFour5 = questions.getAnswerFour();
                String answer4 = questions.getCorrectAnswer();
                if (answerFour5.equals(answer)) {
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], answer4);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen6:
                String answerFour6 = questions.getAnswerFour();
                String answer5 = questions.getCorrectAnswer();
                if (answerFour6.equals(answer)) {
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], answer5);
                    lostState();
                }
                break;

            // First-column cases follow the same check with the getAnswerOne text of the current
            // question.
            case R.id.btnAnswerOneLTen1:
                String answerOne1 = questions.getAnswerOne();
                String answer00 = questions.getCorrectAnswer();
                if (answerOne1.equals(answer)) {
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[0], btnAnswerTwo[0], btnAnswerThree[0], btnAnswerFour[0], answer00);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen2:
                String answerOne2 = questions.getAnswerOne();
                String answer01 = questions.getCorrectAnswer();
                if (answerOne2.equals(answer)) {
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], answer01);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen3:
                String answerOne3 = questions.getAnswerOne();
                String answer02 = questions.getCorrectAnswer();
                if (answerOne3.equals(answer)) {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], answer02);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen4:
                String answerOne4 = questions.getAnswerOne();
                String answer03 = questions.getCorrectAnswer();
                if (answerOne4.equals(answer)) {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], answer03);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen5:
                String answerOne5 = questions.getAnswerOne();
                String answer04 = questions.getCorrectAnswer();
                if (answerOne5.equals(answer)) {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], answer04);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen6:
                String answerOne6 = questions.getAnswerOne();
                String answer05 = questions.getCorrectAnswer();
                if (answerOne6.equals(answer)) {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], answer05);
                    lostState();
                }
                break;

            // Third-column cases follow the same check with the getAnswerThree text.
            case R.id.btnAnswerThreeLTen1:
                String answerThree1 = questions.getAnswerThree();
                String answer000 = questions.getCorrectAnswer();
                if (answerThree1.equals(answer)) {
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], btnAnswerFour[0], answer000);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen2:
                String answerThree2 = questions.getAnswerThree();
                String answer001 = questions.getCorrectAnswer();
                if (answerThree2.equals(answer)) {
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], answer001);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen3:
                String answerThree3 = questions.getAnswerThree();
                String answer002 = questions.getCorrectAnswer();
                if (answerThree3.equals(answer)) {
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], answer002);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen4:
                String answerThree4 = questions.getAnswerThree();
                String answer003 = questions.getCorrectAnswer();
                if (answerThree4.equals(answer)) {
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], answer003);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen5:
                String answerThree5 = questions.getAnswerThree();
                String answer004 = questions.getCorrectAnswer();
                if (answerThree5.equals(answer)) {
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], answer004);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen6:
                String answerThree6 = questions.getAnswerThree();
                String answer005 = questions.getCorrectAnswer();
                if (answerThree6.equals(answer)) {
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], answer005);
                    lostState();
                }
                break;

            // Second-column cases follow the same check with the getAnswerTwo text.
            case R.id.btnAnswerTwoLTen1:
                String answerTwo1 = questions.getAnswerTwo();
                String answer0000 = questions.getCorrectAnswer();
                if (answerTwo1.equals(answer)) {
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[0], btnAnswerOne[0], btnAnswerThree[0], btnAnswerFour[0], answer0000);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen2:
                String answerTwo2 = questions.getAnswerTwo();
                String answer0001 = questions.getCorrectAnswer();
                if (answerTwo2.equals(answer)) {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], answer0001);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen3:
                String answerTwo3 = questions.getAnswerTwo();
                String answer0002 = questions.getCorrectAnswer();
                if (answerTwo3.equals(answer)) {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], answer0002);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen4:
                String answerTwo4 = questions.getAnswerTwo();
                String answer0003 = questions.getCorrectAnswer();
                if (answerTwo4.equals(answer)) {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], answer0003);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen5:
                String answerTwo5 = questions.getAnswerTwo();
                String answer0004 = questions.getCorrectAnswer();
                if (answerTwo5.equals(answer)) {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], answer0004);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen6:
                String answerTwo6 = questions.getAnswerTwo();
                String answer0005 = questions.getCorrectAnswer();
                if (answerTwo6.equals(answer)) {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], answer0005);
                    lostState();
                }

                break;

        }
    }

    /**
     * Advances the round after a correct answer. With questionCounter at 4 the fifth question has
     * just been answered, so the timer stops and winState runs. Otherwise the counter rises by
     * one, for example from 0 to 1, and slot 1 receives the next question, its four answers and
     * the new correct answer before the flipper moves on.
     */
    public void loadNextQuestion() {
        if (questionCounter == 4) {
            // Stopping the timer before winState keeps the progressState passed to giveScore from
            // growing further.
            Global.stopRunning();
            Global.destroy = true;
            winState();
        } else if (questionCounter >= 0 && questionCounter <= 4) {
            questionCounter += 1;
            questions = null;
            // The list and the slot arrays share this index, so slot n always shows shuffled
            // question n.
            questions = questionsList.get(questionCounter);
            textViews[questionCounter].setText(questions.getQuestion());
            btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
            btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
            btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
            btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
            answer = "";
            // Refreshed only after questions changes, so the next onClick compares against the new
            // question's answer.
            answer = questions.getCorrectAnswer();


            // New question views slide in from the left and the old ones slide out to the right;
            // loading uses the application context of the host activity.
            statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
            statementViewFlipper.setFlipInterval(700);
            // Advances the flipper by one child, in step with the counter increment above.
            statementViewFlipper.showNext();
        }
    }

    /**
     * Records the round as won: adds the time-based score to the stored total, then replaces the
     * placeholder with the passed screen with round 3 and result "win" as arguments.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");
        // Uses progressState as it is at the win, after the timer was stopped in loadNextQuestion.
        giveScore(progressState);
        Level15TapAnswerPassed l5f3 = new Level15TapAnswerPassed();
        l5f3.setArguments(bundle);
        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragPlaceholder, l5f3);
        ft.commit();
    }

    /**
     * Handles a wrong answer. It stops the timer, shows the same overlay as the time-out path with
     * a StandUp animation on the cross, then enables a tap that opens the failed screen with
     * roundFailReason 1.
     */
    public void lostState() {
        Global.stopRunning();
        Global.destroy = true;
        // The overlay is shown before the activity check, so it appears even if the rest of the
        // sequence is skipped.
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        if (getLifecycleActivity() == null)
            return;

        // Blocks touches during the animation so further answer buttons cannot be pressed.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.StandUp)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the cross animation, the cross is replaced by the tap-to-continue
                        // prompt.
                        ivTimeOutCross.setVisibility(View.GONE);
                        tvTapToContinue.setVisibility(View.VISIBLE);

                        // Waits 500 ms, then restores touches and arms the overlay click.
                        new Handler().postDelayed(() -> {
                            if (getLifecycleActivity() == null)
                                return;

                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle3 = new Bundle();
                                bundle3.putInt("levelRound", 3);
                                // Reason 1 marks a wrong answer, as opposed to 0 for a time-out.
                                bundle3.putInt("roundFailReason", 1);
                                bundle3.putString("levelResult", "fail");
                                Level15TapAnswerFailed l15f3 = new Level15TapAnswerFailed();
                                l15f3.setArguments(bundle3);
                                FragmentTransaction ft3 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                ft3.replace(R.id.fragPlaceholder, l15f3);
                                ft3.commit();
                            });
                        }, 500);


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
     * Maps elapsed ticks to a bonus and adds it to the stored "totalLevelScore". The bands are: up
     * to 30000 gives +25, up to 40000 gives +20, up to 45000 gives +15, up to 50000 gives +10, and
     * below 60000 gives +5. For example, a stored total of 100 with 42000 ticks falls in the third
     * band, so 115 is saved and returned.
     */
    public int giveScore(int timerProgress) {
        int score = sp.readInt("totalLevelScore");

        // The lower bounds are exclusive and the upper bounds inclusive, so 30000 earns 25 while
        // 30001 earns 20.
        if (timerProgress > 0 && timerProgress <= 30000) {
            score += 25;
            sp.savePreferences("totalLevelScore", score);
        } else if (timerProgress > 30000 && timerProgress <= 40000) {
            score += 20;
            sp.savePreferences("totalLevelScore", score);
        } else if (timerProgress > 40000 && timerProgress <= 45000) {
            score += 15;
            sp.savePreferences("totalLevelScore", score);
        } else if (timerProgress > 45000 && timerProgress <= 50000) {
            score += 10;
            sp.savePreferences("totalLevelScore", score);
        } else if (timerProgress > 50000 && timerProgress < 60000) {
            score += 5;
            sp.savePreferences("totalLevelScore", score);
        } else {
            // At 0 ticks or 60000 and above no band applies: the method returns 0 and the stored
            // total is left unchanged.
            score = 0;
        }

        // Reads the total back from preferences, so it prints the saved value rather than the
        // local score.
        System.out.println("score2: " + sp.readInt("totalLevelScore"));

        return score;
    }

}
