/*
 * Runs one timed round of a colour-button quiz in which six shuffled questions from question set
 * three are shown one per page of a ViewFlipper, each page with a statement and three coloured
 * buttons. initViews picks the questions, then init looks up the views, fills the first page and
 * starts a background thread that moves a progress bar toward 60000 and posts each update to the
 * UI thread. Each tap in onClick compares the tapped button's colour with the question's answer
 * colour: a correct tap flips to the next page through showNextView, and a wrong one calls
 * lostState. The round ends in one of three ways: winState after the sixth correct answer,
 * lostState after a wrong one, or a time-out screen when the bar fills. Each of these sets
 * Global.destroy so the timer loop stops. A win adds a time-based bonus to the stored total level
 * score, and both losing paths open the failed screen with a fail reason once the overlay is
 * tapped.
 */
package com.torlalin.brainskillgames.Fragments.LevelThirteen;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Model.ButtonsQuestion;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener for all eighteen answer buttons (three columns of six), which
 * initRlOne, initRlTwo and initRlThree register.
 */
public class FragmentLevelThirteenRoundThree extends Fragment implements View.OnClickListener {

    // variables
    String rlOnePrefix = "rlOne";
    /**
     * Together with rlOnePrefix, these prefixes form resource id names by appending a 1-based page
     * index, so index 2 of the rlThree array is looked up as "rlThree3".
     */
    String rlTwoPrefix = "rlTwo";
    String rlThreePrefix = "rlThree";

    /**
     * Prefix for the six page containers, which initRelativeLayouts resolves as "rlView1" to
     * "rlView6".
     */
    String relativeLayoutsPrefix =  "rlView";
    /**
     * Prefix for the six statement text views, one per page, resolved the same way as
     * "tvStatement1" to "tvStatement6".
     */
    String textViewPrefix = "tvStatement";

    // Instances
    private ViewFlipper viewFlipper;

    // RelativeLayouts
    private RelativeLayout[] rlOne;
    /**
     * Each button array holds six views, one per page. Only the entry at questionCounter gets a
     * background from the current question, and the other pages are painted when showNextView
     * reaches them.
     */
    private RelativeLayout[] rlTwo;
    private RelativeLayout[] rlThree;

    // TextViews
    TextView tvTapToContinue;

    // Arrays
    private RelativeLayout[] relativeLayouts;

    /**
     * Indexed like the button arrays, so questionCounter selects the view that receives the
     * current question's statement.
     */
    TextView[] textViews;

    // Statement counters
    private TextView  tvStatementCount1, tvStatementCount2,  tvStatementCount3,  tvStatementCount4, tvStatementCount5, tvStatementCount6;

    // TimeOutScreen
    RelativeLayout rlTimeOutScreen;
    /**
     * The cross icon and the tap-to-continue text are animated on top of rlTimeOutScreen in both
     * the time-out sequence and the wrong-answer sequence.
     */
    ImageView ivTimeOutCross;

    /**
     * Preferences wrapper fetched in onViewCreated. giveScore reads and writes the running total
     * under the key "totalLevelScore".
     */
    AppSP sp; // instance

    // Counters
    int questionCounter = 0;

    // Buttons Question
    Data data = new Data();
    /**
     * Holds the question currently on screen. onClick ignores taps while it is null, and that
     * happens only after the sixth correct answer, because showNextView clears it before winning.
     */
    ButtonsQuestion buttonsQuestion = new ButtonsQuestion();
    /**
     * Filled from question set three and shuffled in initViews. Entries at indices 0 to 5 are read
     * as the round goes on, so the set needs at least six questions.
     */
    List<ButtonsQuestion> buttonsQuestionList = new ArrayList<>();

    // timer
    public static Thread mThread;
    private ProgressBar progressbar;
    /**
     * Written by the timer thread and read on the UI thread, both by the posted progress updates
     * and by winState when scoring. volatile makes each write visible to the other thread, and
     * only the timer thread writes it.
     */
    public volatile int progressState = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. The timer
     * thread uses it to post progress-bar updates.
     */
    private Handler mHandler = new Handler();

    /**
     * Inflates the layout that holds the flipper pages, the progress bar and the time-out overlay
     * that init looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_thirteen_round_one, container, false);
    }

    /**
     * Gets the preferences wrapper before initViews, so sp is already set by the time a win calls
     * giveScore.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getContext());
        initViews(view);
    }

    /**
     * Order matters here: the shuffled list and the first question must be chosen before init,
     * because every init method paints page questionCounter from buttonsQuestion. Resetting the
     * counter to 0 makes the first page show list entry 0.
     */
    public void initViews(View view){
        viewFlipper = view.findViewById(R.id.viewFlipper);
        questionCounter =0;
        Global.startRunning();
        Global.alive();
        buttonsQuestionList = data.getButtonsQuestionSetThree();
        // Shuffling changes the question order on each play, and whichever question lands at index
        // 0 goes on the first page.
        Collections.shuffle(buttonsQuestionList);
        buttonsQuestion = buttonsQuestionList.get(questionCounter);
        init(view);
    }

    /**
     * initSecondScreen runs before initProgressbar because the timer thread's time-out branch uses
     * the overlay, cross and tap-text views it looks up. The three button inits also depend on
     * buttonsQuestion already being chosen.
     */
    public void init(View view){
        initSecondScreen(view);
        initRelativeLayouts(view);
        initTextViews(view);
        initRlOne(view);
        initRlTwo(view);
        initRlThree(view);
        initStatementCount(view);
        initProgressbar(view);
    }

    public void initSecondScreen(View view){
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
    }

    /**
     * Looks up each container id by name at runtime rather than through R.id constants.
     * getIdentifier returns 0 when no resource with that name exists.
     */
    public void initRelativeLayouts(View view){
        relativeLayouts = new RelativeLayout[6];
        int id;
        for(int i = 0; i < relativeLayouts.length; i++){
            id = getResources().getIdentifier(relativeLayoutsPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);
        }
    }

    /**
     * Sets the quantify.ttf font on all six statement views, then writes the current question's
     * statement into page questionCounter, which is 0 here. Html.fromHtml renders any markup in
     * the statement string.
     */
    public void initTextViews(View view){
        textViews = new TextView[6];
        int id;
        for(int i = 0; i < textViews.length; i++){
            id = getResources().getIdentifier(textViewPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(id);
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "quantify.ttf");
        }
        // Assigning statements
        textViews[questionCounter].setText(Html.fromHtml(buttonsQuestion.getStatement()));
    }

    /**
     * Registers this fragment as the click listener on all six first-column buttons, then paints
     * only the current page's button. The value from getButtonOne is passed directly to
     * setBackgroundResource, so it is a drawable or colour resource id.
     */
    public void initRlOne(View view){
        rlOne = new RelativeLayout[6];
        int id;
        for(int i = 0; i < rlOne.length; i++){
            id = getResources().getIdentifier(rlOnePrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            rlOne[i] = view.findViewById(id);
            rlOne[i].setOnClickListener(this);
        }
        // Assigning buttonBackgroundColor
        rlOne[questionCounter].setBackgroundResource(buttonsQuestion.getButtonOne());
    }

    /**
     * Same pattern as initRlOne for the second column, painted from getButtonTwo.
     */
    public void initRlTwo(View view){
        rlTwo = new RelativeLayout[6];
        int id;
        for(int i = 0; i < rlTwo.length; i++){
            id = getResources().getIdentifier(rlTwoPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            rlTwo[i] = view.findViewById(id);
            rlTwo[i].setOnClickListener(this);
        }
        // Assigning buttonBackgroundColor
        rlTwo[questionCounter].setBackgroundResource(buttonsQuestion.getButtonTwo());
    }

    /**
     * Same pattern for the third column, painted from getButtonThree.
     */
    public void initRlThree(View view){
        rlThree = new RelativeLayout[6];
        int id;
        for(int i = 0; i < rlThree.length; i++){
            id = getResources().getIdentifier(rlThreePrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            rlThree[i] = view.findViewById(id);
            rlThree[i].setOnClickListener(this);
        }
        // Assigning buttonBackgroundColor
        rlThree[questionCounter].setBackgroundResource(buttonsQuestion.getButtonThree());
    }

    /**
     * Starts the round's countdown on a background thread. Progress grows by 3 on each pass while
     * Global.running is true, so the bar fills after 20000 advancing passes, each followed by a 1
     * ms sleep while running. Passes made while not running add nothing, so that time is not
     * counted.
     */
    public void initProgressbar(View view){
        progressbar = view.findViewById(R.id.progressbar);
        // 60 * 1000 is both the bar's maximum and the loop limit, so the bar is full exactly when
        // the time-out branch fires.
        progressbar.setMax(60 * 1000);
        progressbar.setProgress(0);
        // Kept in a public static field, so it refers to the thread most recently started here and
        // is shared by every instance of this fragment.
        mThread = new Thread(() -> {
            // Start long running operation in a background thread
            while (progressState < 60 * 1000) {
                // Progress and the bar update advance only while Global.running is true. The
                // posted lambda reads progressState when it runs, so it may show a slightly later
                // value than the one current at posting.
                if(Global.running) {
                    // Example: after 10000 advancing passes progressState is 30000, the highest
                    // value that still earns the top bonus in giveScore.
                    progressState += 3;
                    // update the progress bar
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Time-out branch: it stops the game and sets Global.destroy first, so the destroy
                // check below breaks the loop in this same pass and the branch runs only once.
                if(progressState >= 60 * 1000) { // TIME FINISHED
                    Global.stopRunning();
                    Global.destroy = true;
                    // Returning here ends the thread when the fragment has no activity, because
                    // the overlay cannot be shown on a window that does not exist.
                    if(getLifecycleActivity() == null) return;
                    // View changes must happen on the UI thread, so the whole time-out sequence is
                    // handed over with runOnUiThread from this background loop.
                    getLifecycleActivity().runOnUiThread(()-> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if(getLifecycleActivity() == null) return;
                        // Blocking touches on the whole window keeps taps off both the answer
                        // buttons and the overlay while the animations play. The flag is cleared
                        // only after the last animation of the chain.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // Starts the chain: the cross drops out. After 500 ms the cross is hidden
                        // and the tap text rolls in, then rolls out, and 500 ms after that touches
                        // are restored.
                        YoYo.with(Techniques.DropOut)
                                .duration(1000)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Waits 500 ms after the drop-out before swapping the
                                        // cross for the tap-to-continue text.
                                        new Handler().postDelayed(()-> {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            YoYo.with(Techniques.RollIn)
                                                    .duration(1000)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animator) {
                                                            // Rolls the same text back out. Only when this
                                                            // animation ends is the overlay made tappable.
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animator) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animator) {
                                                                            // A second 500 ms pause follows the roll-out. The
                                                                            // activity check stops the sequence if the fragment
                                                                            // has been detached meanwhile.
                                                                            new Handler().postDelayed(()-> {
                                                                                if(getLifecycleActivity() == null) return;
                                                                                // Touches return only here, so the overlay cannot be
                                                                                // tapped before the whole chain has finished.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                // A tap on the overlay replaces this fragment in
                                                                                // fragPlaceholder with the failed screen for round
                                                                                // 3. This time-out path sends roundFailReason 0,
                                                                                // while lostState sends 1.
                                                                                rlTimeOutScreen.setOnClickListener(view1 -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound", 3);
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");
                                                                                    FragmentLevelThirteenFailed frag = new FragmentLevelThirteenFailed();
                                                                                    frag.setArguments(bundle);
                                                                                    FragmentTransaction fragT = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    fragT.replace(R.id.fragPlaceholder, frag);
                                                                                    fragT.commit();
                                                                                });

                                                                            }, 500);
                                                                        }

                                                                        @Override
                                                                        public void onAnimationCancel(Animator animator) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationRepeat(Animator animator) {

                                                                        }
                                                                    })
                                                                    .playOn(tvTapToContinue);
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animator) {

                                                        }
                                                    })
                                                    .playOn(tvTapToContinue);
                                        }, 500);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                })
                                .playOn(ivTimeOutCross);
                    });
                }
                try {
                    // The destroy flag is set by a win, by a wrong answer, by a timeout and by
                    // onDestroy, and it ends the loop in every one of these cases.
                    if(Global.destroy) break;
                    // Sleeps only while running. The 1 ms pause sets the pace of the 3-step
                    // increments, so a shorter sleep fills the bar faster in real time.
                    if(Global.isRunning()){
                        Thread.sleep(1);  // reduce the time here for smooth filling task
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged. The loop goes on and stops at the next destroy
                    // check or when progress reaches 60000.
                    e.printStackTrace();
                }
            }
        });
        // Start the operation
        mThread.start();
    }

    /**
     * Finds the six statement counter labels and gives each one the quantify.ttf font, the same
     * font used on the statement views.
     */
    public void initStatementCount(View view){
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
    }

    /**
     * Resolves a tap by column, not by page: any of the six rlOne views is judged with
     * getButtonOne, rlTwo views with getButtonTwo and rlThree views with getButtonThree, always
     * against the current question. Type 0 counts the tap correct when the button colour equals
     * getRightAnswerButtonColor, and type 1 counts it correct when the colours differ. For any
     * other type the tap does nothing. Example: for a type 1 question whose second button equals
     * the answer colour, a tap on any rlTwo view goes to lostState.
     */
    @Override
    public void onClick(View view) {
        // Null here means the round is already won. Returning keeps a late tap from calling
        // getType on a missing question.
        if (buttonsQuestion == null) return;
        switch (view.getId()) {
            // The six first-column cases are identical. Which page was tapped matters only in that
            // just the current page is on screen.
            case R.id.rlOne1:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlOne2:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlOne3:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlOne4:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlOne5:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlOne6:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            /// rl Three button
            case R.id.rlThree1:
                // Third column: the same equal/not-equal rule, using getButtonThree.
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlThree2:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlThree3:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlThree4:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlThree5:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
            case R.id.rlThree6:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            // rl Two Button
            case R.id.rlTwo1:
                // Second column: the same rule, using getButtonTwo.
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo2:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo3:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo4:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo5:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo6:
                if (buttonsQuestion.getType() == 0) {  // Equal
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {  // not Equal
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
        }
    }

    /**
     * Advances after a correct answer. With questionCounter at 5, the sixth answer wins the round.
     * Otherwise the counter moves on, the next page's statement and three buttons are painted from
     * the next list entry, and the flipper slides to that page. Example: after the answer on the
     * third page (counter 2), the counter becomes 3 and the views with suffix 4 get list entry 3.
     */
    public void showNextView(){
        // Cleared first so that onClick ignores any further tap if this call ends in a win. The
        // else branch assigns the next question again.
        buttonsQuestion = null;
        if(questionCounter == 5){
            // Setting Global.destroy makes the timer thread leave its loop at its next check, so
            // progressState stops near the value that winState scores.
            Global.stopRunning();
            Global.destroy = true;
            // Win Round state
            winState();
        } else if(questionCounter >= 0 && questionCounter <= 5){
            // The counter is raised before use, so it indexes the page about to be shown, not the
            // one just answered.
            questionCounter++;
            buttonsQuestion = buttonsQuestionList.get(questionCounter);
            System.out.println("question: " + buttonsQuestion.getStatement());
            System.out.println("Counter: " + questionCounter);
            textViews[questionCounter].setText(Html.fromHtml(buttonsQuestion.getStatement()));
            rlOne[questionCounter].setBackgroundResource(buttonsQuestion.getButtonOne());
            rlTwo[questionCounter].setBackgroundResource(buttonsQuestion.getButtonTwo());
            rlThree[questionCounter].setBackgroundResource(buttonsQuestion.getButtonThree());
            // The in and out animations are set before showNext so that this flip uses them.
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
            viewFlipper.setFlipInterval(700);
            viewFlipper.showNext();
        }
    }

    /**
     * Builds the result arguments (round 3, "win"), adds the time bonus for the current
     * progressState to the stored total, then replaces this fragment in fragPlaceholder with the
     * passed screen.
     */
    public void winState(){
        System.out.println("win state");
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");

        giveScore(progressState);
        FragmentLevelThirteenPassed frag = new FragmentLevelThirteenPassed();
        frag.setArguments(bundle);
        FragmentTransaction fragT = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragT.replace(R.id.fragPlaceholder, frag);
        fragT.commit();
    }

    /**
     * Ends the round on a wrong answer. It stops the timer, shows the overlay, blocks the window
     * and drops the cross. When the animation ends it shows the tap text, and 500 ms later it
     * restores touches and waits for a tap that opens the failed screen.
     */
    public void lostState(){
        System.out.println("lost state");
        Global.stopRunning();
        // With Global.destroy set, the timer thread leaves its loop at its next check, so the bar
        // stops moving behind the overlay.
        Global.destroy = true;
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        // The overlay is already visible at this point. Without an activity the window flags and
        // animations are skipped.
        if(getLifecycleActivity() == null) return;
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);
        // Unlike the time-out path, this plays the drop-out with the library's default duration
        // and shows the tap text without rolling it in or out.
        YoYo.with(Techniques.DropOut)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ivTimeOutCross.setVisibility(View.GONE);
                        tvTapToContinue.setVisibility(View.VISIBLE);
                        // The 500 ms delay runs after the cross is hidden. Touches stay blocked
                        // until it fires, so the overlay's click listener cannot be triggered
                        // early.
                        new Handler().postDelayed(()-> {
                            if(getLifecycleActivity() == null) return;
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 3);
                                bundle.putInt("roundFailReason", 1);  // 1 = wrong answer
                                bundle.putString("levelResult", "fail");
                                FragmentLevelThirteenFailed frag = new FragmentLevelThirteenFailed();
                                frag.setArguments(bundle);
                                FragmentTransaction fragT = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragT.replace(R.id.fragPlaceholder, frag);
                                fragT.commit();
                            });
                        }, 500);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(ivTimeOutCross);
    }

    // Level Score
    public int giveScore(int progressState){
        // Adds a bonus to the stored total according to how far the timer got. Up to 30000 adds
        // 25, up to 40000 adds 20, up to 45000 adds 15, up to 50000 adds 10, and anything below
        // 60000 adds 5. The lower bound of each band is exclusive. Example: 42000 lies in (40000,
        // 45000] and adds 15, so a stored total of 100 becomes 115 and is saved.
        int score1 = sp.readInt("totalLevelScore");
        // A progress of 0 or less fails this first test and every band below, so it falls through
        // to the else.
        if(progressState > 0 && progressState <= 30 * 1000){  // excellent
            score1 += 25;
            sp.savePreferences("totalLevelScore", score1);
        } else if(progressState > 30*1000 && progressState <= 40 * 1000){ // good
            score1 += 20;
            sp.savePreferences("totalLevelScore", score1);
        } else if(progressState > 40 * 1000 && progressState <= 45 * 1000) { // difficult
            score1 += 15;
            sp.savePreferences("totalLevelScore", score1);
        } else if(progressState > 45 * 1000 && progressState <= 50 * 1000){ // Average
            score1 += 10;
            sp.savePreferences("totalLevelScore", score1);
        } else if(progressState > 50 * 1000 && progressState < 60 * 1000) { // Very difficult
            score1 += 5;
            sp.savePreferences("totalLevelScore", score1);
        } else {
            // For progress at or below 0, or at 60000 and above, nothing is saved: the stored
            // total stays unchanged and 0 is returned.
            score1 = 0;
        }
        // Prints the stored value, which is the new total whenever a band matched.
        System.out.println("score1: "+ sp.readInt("totalLevelScore"));
        // Returns the new running total, not the bonus alone, or 0 when no band matched.
        return score1;
    }

    /**
     * Ends the game state when the fragment is destroyed. With Global.destroy set, the timer
     * thread leaves its loop at its next check instead of running on after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        Global.destroy = true;
    }
}
