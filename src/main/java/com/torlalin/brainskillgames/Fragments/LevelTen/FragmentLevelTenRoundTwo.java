/*
 * Runs a timed round of six multiple-choice maths questions, each on its own ViewFlipper page with
 * four answer buttons. onViewCreated sets the shared Global timer flags. initViews shuffles the
 * question set, fills page one, looks up the six-page view arrays by resource name and starts a
 * worker thread that advances the progress bar. A tap in onClick checks the chosen answer against
 * the current question: a right answer turns green and loadNextQuestion flips to the next page,
 * and after the sixth question winState scores the elapsed time and opens the level description. A
 * wrong answer, or a full progress bar, stops the timer through Global and starts the loss or
 * time-out animation chain in the listener classes, which ends on the failed screen.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

import android.app.Activity;
import android.content.Context;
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
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.MathsQuestions;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentLevelTenRoundTwo extends Fragment implements View.OnClickListener {
    /**
     * Six pages, one per question; loadNextQuestion moves it forward one page after each correct
     * answer.
     */
    private ViewFlipper statementViewFlipper;
    /**
     * Package-private, like ivTimeOutCross and tvTapToContinue, because the animation listener
     * classes in this package show and hide these views and attach the final tap handling to the
     * overlay.
     */
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    /**
     * Preference store holding the running "totalLevelScore" that giveScore reads and rewrites.
     */
    AppSP sp;

    // relative layouts
    private RelativeLayout[] relativeLayouts;
    /**
     * Each prefix is joined with 1 to 6 to find view ids by name; array index i always maps to
     * suffix i + 1, so "rlViewLTen" + 3 gives "rlViewLTen3" for page index 2.
     */
    private String relativeLayoutPrefix = "rlViewLTen";

    // text views
    private TextView[] textViews;
    private String textViewsPrefix = "tvStatementLTen";

    // buttons
    private Button[] btnAnswerOne;
    private String btnAnswerOnePrefix = "btnAnswerOneLTen";

    private Button[] btnAnswerTwo;
    private String btnAnswerTwoPrefix = "btnAnswerTwoLTen";

    private Button[] btnAnswerThree;
    private String btnAnswerThreePrefix = "btnAnswerThreeLTen";

    private Button[] btnAnswerFour;
    private String btnAnswerFourPrefix = "btnAnswerFourLTen";

    // to hold questions
    private List<MathsQuestions> questionsList;
    /**
     * Current question; onClick compares its answer strings, not the button labels, with answer.
     */
    private MathsQuestions questions;

    // hold current questions index
    private int questionCounter = 0;

    // # of items in a view flipper
    private int itemCount = 6;

    /**
     * Correct answer text of the current question, refreshed in loadNextQuestion and compared with
     * equals in onClick.
     */
    public String answer;

    // progress bar variables
    private ProgressBar progressbar;
    /**
     * Timer worker started in initProgressBar; static, so every instance of this fragment shares
     * the one reference.
     */
    public static Thread mThread;
    /**
     * Counts timer steps from 0 to 60000. The timer thread writes it and the main thread reads it
     * (bar updates, scoring in winState), hence volatile.
     */
    public volatile int progressState = 0;
    /**
     * Created along with the fragment, so posted progress updates run on the looper of the thread
     * that constructed it.
     */
    private Handler mHandler = new Handler();

    /**
     * Only inflates the layout; all view lookups wait for onViewCreated, which receives this view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_level_ten_round_one, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The Global flags are set before initViews because initProgressBar starts the thread that
        // polls Global.running and Global.destroy.
        sp = AppSP.getInstance(getContext());
        Global.startRunning();
        Global.alive();
        initViews(view);
    }

    /**
     * Order matters. questions and answer are set first because initTV and initB1 to initB4 write
     * the first question into page index 0. initProgressBar runs last, so the timer starts only
     * after every view is in place.
     */
    public void initViews(View v) {
        statementViewFlipper = v.findViewById(R.id.statementViewFlipper);

        Data d = new Data();
        questionsList = new ArrayList<>();

        // get the list of questions from set 1
        questionsList = d.getMathQuestionSetOne();

        // randomise question list
        Collections.shuffle(questionsList);

        // get first question from list
        questions = new MathsQuestions(); // initialise questions object

        // The shuffled order decides the round; questionsList needs at least six entries, since
        // loadNextQuestion reads indices up to 5.
        questions = questionsList.get(questionCounter); // questionCounter = 0, to get first question

        // get questions answer
        answer = questions.getCorrectAnswer();

        // Time-out overlay views, used by lostState, by the timer thread and by the listener
        // chain.
        rlTimeOutScreen = v.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = v.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = v.findViewById(R.id.tvTapToContinue);
        initRL(v);
        initTV(v);
        initB1(v);
        initB2(v);
        initB3(v);
        initB4(v);
        initProgressBar(v);
    }

    // initialise relative layouts
    public void initRL(View v) {
        // itemCount gives one slot per flipper page.
        relativeLayouts = new RelativeLayout[itemCount];

        for (int i = 0; i < relativeLayouts.length; i++) {
            String resourceName = relativeLayoutPrefix + (i + 1);

            // getIdentifier resolves the id from its name at run time and returns 0 when no id has
            // that name.
            int resID = getResources().getIdentifier(resourceName, "id", getLifecycleActivity().getPackageName());

            relativeLayouts[i] = v.findViewById(resID);
        }

    }

    // initialise textviews
    public void initTV(View v) {
        textViews = new TextView[itemCount];
        // Application context is enough for loading the font asset.
        Context context = getLifecycleActivity().getApplicationContext();

        String fontString = "helvetica.ttf";

        for (int i = 0; i < textViews.length; i++) {
            String resourceName = textViewsPrefix + (i + 1);

            int resID = getResources().getIdentifier(resourceName, "id", getLifecycleActivity().getPackageName());

            textViews[i] = v.findViewById(resID);
            // Each statement view gets the helvetica font whether or not its page has a question
            // yet.
            Global.changeTextViewFont(context, textViews[i], fontString);
        }

        // set first item to have the first question
        textViews[questionCounter].setText(questions.getQuestion());
    }

    // initialise buttons
    public void initB1(View v) {
        // Same name lookup as initRL. Each button gets the quantify font and this fragment as its
        // click listener, which routes every answer tap to onClick. Only the slot at
        // questionCounter (0 here) gets text now; the others are filled as loadNextQuestion
        // reaches their page.
        btnAnswerOne = new Button[itemCount];
        Context context = getLifecycleActivity().getApplicationContext();

        String fontString = "quantify.ttf";

        for (int i = 0; i < btnAnswerOne.length; i++) {
            String resourceName = btnAnswerOnePrefix + (i + 1);

            int resID = getResources().getIdentifier(resourceName, "id", getLifecycleActivity().getPackageName());

            btnAnswerOne[i] = v.findViewById(resID);
            Global.changeButtonTextFont(context, btnAnswerOne[i], fontString);

            btnAnswerOne[i].setOnClickListener(this);
        }

        // set first item to have first answer
        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
    }

    /**
     * Same as initB1, for the second answer button on each page.
     */
    public void initB2(View v) {
        btnAnswerTwo = new Button[itemCount];
        Context context = getLifecycleActivity().getApplicationContext();

        String fontString = "quantify.ttf";

        for (int i = 0; i < btnAnswerTwo.length; i++) {
            String resourceName = btnAnswerTwoPrefix + (i + 1);

            int resID = getResources().getIdentifier(resourceName, "id", getLifecycleActivity().getPackageName());

            btnAnswerTwo[i] = v.findViewById(resID);
            Global.changeButtonTextFont(context, btnAnswerTwo[i], fontString);

            btnAnswerTwo[i].setOnClickListener(this);
        }


        // set first item to have first answer
        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
    }

    /**
     * Same as initB1, for the third answer button on each page.
     */
    public void initB3(View v) {
        btnAnswerThree = new Button[itemCount];
        Context context = getLifecycleActivity().getApplicationContext();

        String fontString = "quantify.ttf";

        for (int i = 0; i < btnAnswerThree.length; i++) {
            String resourceName = btnAnswerThreePrefix + (i + 1);

            int resID = getResources().getIdentifier(resourceName, "id", getLifecycleActivity().getPackageName());

            btnAnswerThree[i] = v.findViewById(resID);
            Global.changeButtonTextFont(context, btnAnswerThree[i], fontString);

            btnAnswerThree[i].setOnClickListener(this);
        }


        // set first item to have first answer
        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
    }

    /**
     * Same as initB1, for the fourth answer button on each page.
     */
    public void initB4(View v) {
        btnAnswerFour = new Button[itemCount];
        Context context = getLifecycleActivity().getApplicationContext();

        String fontString = "quantify.ttf";

        for (int i = 0; i < btnAnswerFour.length; i++) {
            String resourceName = btnAnswerFourPrefix + (i + 1);

            int resID = getResources().getIdentifier(resourceName, "id", getLifecycleActivity().getPackageName());

            btnAnswerFour[i] = v.findViewById(resID);
            Global.changeButtonTextFont(context, btnAnswerFour[i], fontString);

            btnAnswerFour[i].setOnClickListener(this);
        }


        // set first item to have first answer
        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
    }

    /**
     * The bar counts 0 to 60000 timer steps. The worker adds one step and then sleeps 1 ms, so a
     * full bar takes at least 60000 × 1 ms, about a minute of running time, plus scheduling
     * delays.
     */
    public void initProgressBar(View v){
        progressbar = v.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            // The loop ends on a full bar, or through the destroy check below once a win, a loss
            // or the time-out branch has set Global.destroy.
            while (progressState < 60000) {
                // Steps are added only while Global.running is true, so a stopped timer freezes
                // progressState where it is.
                if (Global.running) {
                    progressState = progressState+1;

                    // ProgressBar must be changed on the main thread, so the new value is posted
                    // instead of being set from this worker.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Time-out uses the same stop sequence as lostState, run on the UI thread because
                // it touches views.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    // Setting destroy makes the check below return, so this branch runs only once.
                    Global.destroy = true;
                    Activity activity = getLifecycleActivity();
                    // With the fragment detached there is nothing to show, and the thread just
                    // ends.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        // Blocks every touch on the window while the cross animates;
                        // TimeUpRollOutListener clears the flag again before the overlay takes
                        // taps.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // DropOut on the cross starts the time-out chain: TimeUpListener, then
                        // TimeUpRollInListener, then TimeUpRollOutListener.
                        YoYo.with(Techniques.DropOut).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new TimeUpListener(FragmentLevelTenRoundTwo.this)).playOn(ivTimeOutCross);
                    });
                }

                try {
                    // destroy is checked before sleeping, so a win, loss or time-out ends the
                    // thread on its next pass.
                    if (Global.destroy) {
                        return;
                    }
                    // While stopped but not destroyed, the loop goes round again without sleeping.
                    if (!Global.isRunning()) {
                        continue;
                    }

                    // This 1 ms pause paces the bar at about one step per millisecond.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts counting at once; the round's elapsed time is measured from here.
        mThread.start();
    }

    // method to highlight correct answer button
    public void changeColor(Button first, Button second, Button third, Button fourth, String key) {
        // first is the tapped button and goes red. The first of the other three whose label equals
        // key goes green; if none matches, only the red shows.
        first.setBackgroundColor(Color.RED);

        if (second.getText().toString().equals(key)) {
            second.setBackgroundColor(Color.GREEN);
        } else if (third.getText().toString().equals(key)) {
            third.setBackgroundColor(Color.GREEN);
        } else if (fourth.getText().toString().equals(key)) {
            fourth.setBackgroundColor(Color.GREEN);
        }
    }

    /**
     * Each of the 24 answer buttons has its own case, matched by id. The button's page index picks
     * which views get recoloured, but the compared text always comes from the current question. A
     * match turns the tapped button green and advances; a mismatch marks it red, shows the right
     * one through changeColor and calls lostState.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Second answer button on pages 1 to 6 (indices 0 to 5).
            case R.id.btnAnswerTwoLTen1:
                String answerTwo1 = questions.getAnswerTwo();
                String correctAnswer1 = questions.getCorrectAnswer();

                // Example: if the current question's second answer is "12" and answer is "12",
                // page 0's second button turns green and loadNextQuestion flips on.
                if (answerTwo1.equals(answer)) {
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[0], btnAnswerOne[0], btnAnswerThree[0], btnAnswerFour[0], correctAnswer1);

                    // The loss path stops the timer; nothing here advances questionCounter.
                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen2:
                String answerTwo2 = questions.getAnswerTwo();
                String correctAnswer2 = questions.getCorrectAnswer();

                if (answerTwo2.equals(answer)) {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    // From page index 1 on, the other buttons are passed as one, four, three. This
                    // order only decides which one goes green when more than one label equals the
                    // correct answer.
                    changeColor(btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], correctAnswer2);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen3:
                String answerTwo3 = questions.getAnswerTwo();
                String correctAnswer3 = questions.getCorrectAnswer();

                if (answerTwo3.equals(answer)) {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], correctAnswer3);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen4:
                String answerTwo4 = questions.getAnswerTwo();
                String correctAnswer4 = questions.getCorrectAnswer();

                if (answerTwo4.equals(answer)) {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], correctAnswer4);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen5:
                String answerTwo5 = questions.getAnswerTwo();
                String correctAnswer5 = questions.getCorrectAnswer();

                if (answerTwo5.equals(answer)) {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], correctAnswer5);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen6:
                String answer6Two = questions.getAnswerTwo();
                String correctAnswer6 = questions.getCorrectAnswer();

                if (answer6Two.equals(answer)) {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], correctAnswer6);

                    lostState();
                }
                break;
            // Third answer button on each page; same pattern, checking the others in the order
            // two, one, four.
            case R.id.btnAnswerThreeLTen1:
                String answerThree1 = questions.getAnswerThree();
                String ThreeCorrectAnswer1 = questions.getCorrectAnswer();

                if (answerThree1.equals(answer)) {
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], btnAnswerFour[0], ThreeCorrectAnswer1);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen2:
                String answerThree2 = questions.getAnswerThree();
                String ThreeCorrectAnswer2 = questions.getCorrectAnswer();

                if (answerThree2.equals(answer)) {
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], ThreeCorrectAnswer2);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen3:
                String answerThree3 = questions.getAnswerThree();
                String ThreeCorrectAnswer3 = questions.getCorrectAnswer();

                if (answerThree3.equals(answer)) {
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], ThreeCorrectAnswer3);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen4:
                String answerThree4 = questions.getAnswerThree();
                String ThreeCorrectAnswer4 = questions.getCorrectAnswer();

                if (answerThree4.equals(answer)) {
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], ThreeCorrectAnswer4);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen5:
                String answerThree5 = questions.getAnswerThree();
                String ThreeCorrectAnswer5 = questions.getCorrectAnswer();

                if (answerThree5.equals(answer)) {
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], ThreeCorrectAnswer5);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen6:
                String answerThree6 = questions.getAnswerThree();
                String ThreeCorrectAnswer6 = questions.getCorrectAnswer();

                if (answerThree6.equals(answer)) {
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], ThreeCorrectAnswer6);

                    lostState();
                }
                break;
            // Fourth answer button on each page; same pattern, checking the others in the order
            // three, two, one.
            case R.id.btnAnswerFourLTen1:
                String answerFour1 = questions.getAnswerFour();
                String fourCorrectAnswer1 = questions.getCorrectAnswer();

                if (answerFour1.equals(answer)) {
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[0], btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], fourCorrectAnswer1);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen2:
                String answerFour2 = questions.getAnswerFour();
                String fourCorrectAnswer2 = questions.getCorrectAnswer();

                if (answerFour2.equals(answer)) {
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], fourCorrectAnswer2);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen3:
                String answerFour3 = questions.getAnswerFour();
                String fourCorrectAnswer3 = questions.getCorrectAnswer();

                if (answerFour3.equals(answer)) {
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], fourCorrectAnswer3);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen4:
                String answerFour4 = questions.getAnswerFour();
                String fourCorrectAnswer4 = questions.getCorrectAnswer();

                if (answerFour4.equals(answer)) {
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], fourCorrectAnswer4);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen5:
                String answerFour5 = questions.getAnswerFour();
                String fourCorrectAnswer5 = questions.getCorrectAnswer();

                if (answerFour5.equals(answer)) {
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], fourCorrectAnswer5);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen6:
                String answerFour6 = questions.getAnswerFour();
                String fourCorrectAnswer6 = questions.getCorrectAnswer();

                if (answerFour6.equals(answer)) {
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], fourCorrectAnswer6);

                    lostState();
                }
                break;
            // First answer button on each page. Page index 0 checks the others as two, three,
            // four, and later pages as four, three, two.
            case R.id.btnAnswerOneLTen1:
                String answerOne1 = questions.getAnswerOne();
                String correctAnswer12 = questions.getCorrectAnswer();

                if (answerOne1.equals(answer)) {
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[0], btnAnswerTwo[0], btnAnswerThree[0], btnAnswerFour[0], correctAnswer12);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen2:
                String answerOne2 = questions.getAnswerOne();
                String correctAnswer22 = questions.getCorrectAnswer();

                if (answerOne2.equals(answer)) {
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], correctAnswer22);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen3:
                String answerOne3 = questions.getAnswerOne();
                String correctAnswer32 = questions.getCorrectAnswer();

                if (answerOne3.equals(answer)) {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], correctAnswer32);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen4:
                String answerOne4 = questions.getAnswerOne();
                String correctAnswer42 = questions.getCorrectAnswer();

                if (answerOne4.equals(answer)) {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], correctAnswer42);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen5:
                String answerOne5 = questions.getAnswerOne();
                String correctAnswer52 = questions.getCorrectAnswer();

                if (answerOne5.equals(answer)) {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], correctAnswer52);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen6:
                String answer6One = questions.getAnswerOne();
                String correctAnswer62 = questions.getCorrectAnswer();

                if (answer6One.equals(answer)) {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], correctAnswer62);

                    lostState();
                }
                break;
            default:
                break;
        }
    }

    // loads next level question
    public void loadNextQuestion() {
        // A value of 5 means the sixth and last question was just answered. The timer is stopped
        // and its thread told to end before winState reads progressState for scoring.
        if (questionCounter == 5) {
            Global.stopRunning();
            Global.destroy = true;
            winState();
        } else if(questionCounter >= 0 && questionCounter <= 5) {
            // update questionCounter to get next question
            questionCounter = questionCounter + 1;

            questions = null;
            // Example: after a correct answer at index 2 the counter becomes 3, the fourth
            // shuffled question is loaded, written into page index 3, and the flipper slides to
            // it.
            questions = questionsList.get(questionCounter);

            // update UI elements with new question data
            textViews[questionCounter].setText(questions.getQuestion());

            // Later pages were left blank by initB1 to initB4, so their buttons are filled just
            // before the page is shown.
            btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
            btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
            btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
            btnAnswerFour[questionCounter].setText(questions.getAnswerFour());

            // update correct answer
            answer = "";
            // answer must follow questions, because onClick compares the tapped slot's text with
            // it.
            answer = questions.getCorrectAnswer();

            // Animations
            statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            // The in and out animations are set before showNext, so this flip slides.
            statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
            statementViewFlipper.setFlipInterval(700);
            // Moves exactly one page, keeping the visible page in step with questionCounter.
            statementViewFlipper.showNext();

        }
    }

    // user wins round 2, go to the level description
    public void winState() {
        // Arguments for FragmentLevelTenDescription: levelRound 3 and levelResult "win".
        Bundle b = new Bundle();
        b.putInt("levelRound", 3);
        b.putString("levelResult", "win");

        // give user score based on performance
        giveScore(progressState);

        // Scoring runs before this replacement, while progressState still holds the finishing
        // time.
        FragmentLevelTenDescription frag = new FragmentLevelTenDescription();
        frag.setArguments(b);
        // Replaces the whole round in fragPlaceholder; loadNextQuestion has already set the flags
        // that end the timer thread.
        FragmentTransaction fr = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fr.replace(R.id.fragPlaceholder, frag);
       fr.commit();
    }

    // user has lost round 2, show the fail screen
    public void lostState() {
        // Stops steps and ends the timer thread, so the bar stays where the wrong answer was
        // given.
        Global.stopRunning();
        Global.destroy = true;
        // The overlay is shown before the null check, which only guards the window and animation
        // calls.
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        if (getLifecycleActivity() == null) {
            return;
        }

        // Makes the window untouchable so no further answer can be tapped during the animation;
        // LostStandUpListener clears the flag later.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        // Starts the loss chain: LostListener, then LostStandUpListener, which finally routes a
        // tap on the overlay to the failed screen.
        YoYo.with(Techniques.DropOut).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new LostListener(FragmentLevelTenRoundTwo.this)).playOn(ivTimeOutCross);
    }

    // give user score
    public int giveScore(int playTime) {
        // Adds a time bonus to the stored total: up to 30000 steps gives 25, up to 40000 gives 20,
        // up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5. For example,
        // playTime 42000 falls in (40000, 45000], so a stored 100 becomes 115 and is saved.
        int score = sp.readInt("totalLevelScore");
        if (playTime > 0 && playTime <= 30000) {
            score = score + 25;
            sp.savePreferences("totalLevelScore", score);
        } else if (playTime > 30000 && playTime <= 40000) {
            score = score + 20;
            sp.savePreferences("totalLevelScore", score);
        } else if (playTime > 40000 && playTime <= 45000) {
            score = score + 15;
            sp.savePreferences("totalLevelScore", score);
        } else if (playTime > 45000 && playTime <= 50000) {
            score = score + 10;
            sp.savePreferences("totalLevelScore", score);
        } else if (playTime > 50000 && playTime < 60000) {
            score = score + 5;
            sp.savePreferences("totalLevelScore", score);
        } else {
            // A playTime of 0, or of at least 60000, saves nothing and returns 0 instead of the
            // stored total.
            score = 0;
        }

        System.out.println("score1: " + sp.readInt("totalLevelScore"));

        // Returns the new total, or 0 as above; winState does not use the value.
        return score;
    }

}
