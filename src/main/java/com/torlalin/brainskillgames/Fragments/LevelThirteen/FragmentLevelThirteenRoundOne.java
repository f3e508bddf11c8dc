/*
 * Runs one timed round of six questions. initViews shuffles a question set, and each question
 * supplies a statement and three button backgrounds for one page of a ViewFlipper; the page views
 * are found by building id names from prefixes plus 1 to 6. onClick judges a tap by comparing the
 * tapped slot's background resource with the question's right answer: a match flips to the next
 * page through showNextView, and a miss goes to lostState. A worker thread started in
 * initProgressbar raises the shared progressState toward 60000 and shows a time-out overlay when
 * it gets there. Every way out stops the timer through Global's running and destroy flags and
 * replaces this fragment in fragPlaceholder: a win goes to the description fragment with a score
 * based on elapsed progress, and a miss or time-out goes to the failed fragment.
 */
package com.torlalin.brainskillgames.Fragments.LevelThirteen;

import android.animation.Animator;
import android.annotation.SuppressLint;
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
 * Also acts as the click listener for all eighteen answer slots registered in initRlOne, initRlTwo
 * and initRlThree, so onClick dispatches on the tapped view's id.
 */
public class FragmentLevelThirteenRoundOne extends Fragment implements View.OnClickListener {


    /**
     * Preference store that giveScore uses to save and read back the round's score; it is set in
     * onViewCreated before any view setup.
     */
    AppSP sp;
    private ViewFlipper viewFlipper;

    /**
     * Each prefix is joined with 1 to 6 to form a view id name looked up at run time, so the
     * layout must define rlOne1 through rlOne6 and likewise for every other prefix.
     */
    String rlOnePrefix = "rlOne";
    String rlTwoPrefix = "rlTwo";
    String rlThreePrefix = "rlThree";
    String relativeLayoutsPrefix = "rlView";
    String textViewPrefix = "tvStatement";

    /**
     * Index i in each of these arrays belongs to the flipper page whose id names end in i + 1, for
     * example index 0 holds rlOne1, rlTwo1 and rlThree1.
     */
    private RelativeLayout[] relativeLayouts;
    private RelativeLayout[] rlOne;
    private RelativeLayout[] rlTwo;
    private RelativeLayout[] rlThree;

    TextView[] textViews;
    /**
     * Index of the current question and of the current flipper page; it runs from 0 to 5 and
     * indexes both buttonsQuestionList and every view array.
     */
    int questionCounter = 0;

    Data data = new Data();
    /**
     * The question on screen now; showNextView replaces it after each correct answer.
     */
    ButtonsQuestion buttonsQuestion = new ButtonsQuestion();
    /**
     * Replaced in initViews by the shuffled set, which must hold at least six entries because
     * showNextView reads indexes up to 5.
     */
    List<ButtonsQuestion> buttonsQuestionList = new ArrayList<>();

    //TextViews
    private TextView tvStatementCount1;
    private TextView tvStatementCount2;
    private TextView tvStatementCount3;
    private TextView tvStatementCount4;
    private TextView tvStatementCount5;
    private TextView tvStatementCount6;

    //Time out
    private ProgressBar progressbar;
    /**
     * Progress in bar units, written by the timer thread and read on the UI thread by the bar
     * update and by winState, hence volatile; 60000 means time is up.
     */
    public volatile int progressState = 0;
    /**
     * Created with the fragment; the timer thread posts progress-bar updates through it so the bar
     * is not touched from the worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so it refers only to the most recently started timer thread.
     */
    public static Thread mThread;

    //SecondScreen Views
    RelativeLayout rlTimeOutScreen;
    /**
     * The overlay and these two views are shared by the time-out path and lostState; the overlay
     * later becomes the tap target that opens the failed fragment.
     */
    TextView tvTapToContinue;
    ImageView ivTimeOutCross;


    public FragmentLevelThirteenRoundOne() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.frag_level_thirteen_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sp must be ready before any score is given; initViews then looks up every view and
        // starts the timer.
        sp = AppSP.getInstance(getContext());
        initViews(view);
    }

    public void initViews(View view) {
        viewFlipper = view.findViewById(R.id.viewFlipper);
        // Reset to 0 so the first question lands on the first flipper page.
        questionCounter = 0;

        // These calls come before initProgressbar starts the thread, which reads Global.running
        // and Global.destroy: it advances only while running and returns once destroy is true.
        Global.startRunning();
        Global.alive();

        buttonsQuestionList = data.getButtonsQuestionSetOne();
        // Shuffling gives a new question order each time the view is created, and the first
        // shuffled entry fills page 0.
        Collections.shuffle(buttonsQuestionList);
        buttonsQuestion = buttonsQuestionList.get(questionCounter);
        init(view);
    }

    /**
     * Order matters here: the overlay views and every slot and statement array are filled before
     * initProgressbar starts the timer whose end shows the overlay.
     */
    public void init(View v) {

        initSecondScreen(v);
        initRelativeLayouts(v);
        initTextViews(v);
        initRlOne(v);
        initRlTwo(v);
        initRlThree(v);

        initStatementCount(v);
        initProgressbar(v);

    }

    public void  initSecondScreen(View view) {
        //SecondScreen Views
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
    }

    public void initRelativeLayouts(View view) {
        int id;
        relativeLayouts = new RelativeLayout[6];

        for (int i = 0; i < relativeLayouts.length; i++) {

            // Looks up rlView(i + 1) by name, for example i = 0 resolves the id named rlView1 in
            // the app's package.
            id = getResources().getIdentifier(relativeLayoutsPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);

        }
    }

    public void initTextViews(View view) {
        int id;
        textViews = new TextView[6];

        for (int i = 0; i < textViews.length; i++) {
            id = getResources().getIdentifier(textViewPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(id);
            // Each statement view gets the quantify.ttf font through Global before any text is
            // set.
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "quantify.ttf");
        }

        // Only page 0 receives text here because questionCounter is 0; showNextView fills each
        // later page just before flipping to it.
        textViews[questionCounter].setText(Html.fromHtml(buttonsQuestion.getStatement()));
    }


    public void initRlOne(View view) {
        int ids;
        rlOne = new RelativeLayout[6];

        for (int i = 0; i < rlOne.length; i++) {
            ids = getResources().getIdentifier(rlOnePrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            rlOne[i] = view.findViewById(ids);
            // Every slot on every page shares this fragment as listener; onClick compares
            // first-column slots against getButtonOne.
            rlOne[i].setOnClickListener(this);

        }
        // The background set here is the same value onClick compares with the right answer, so a
        // slot's look and its correctness come from one field.
        rlOne[questionCounter].setBackgroundResource(buttonsQuestion.getButtonOne());
    }

    public void initRlTwo(View view) {
        int ids;
        rlTwo = new RelativeLayout[6];


        for (int i = 0; i < rlTwo.length; i++) {

            ids = getResources().getIdentifier(rlTwoPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            rlTwo[i] = view.findViewById(ids);
            rlTwo[i].setOnClickListener(this);
        }
        // Second-column slots take the question's second button background, which onClick checks
        // for any rlTwo tap.
        rlTwo[questionCounter].setBackgroundResource(buttonsQuestion.getButtonTwo());
    }

    public void initRlThree(View view) {
        int ids;
        rlThree = new RelativeLayout[6];


        for (int i = 0; i < rlThree.length; i++) {

            ids = getResources().getIdentifier(rlThreePrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            rlThree[i] = view.findViewById(ids);
            rlThree[i].setOnClickListener(this);
        }
        // Third-column slots take the question's third button background, which onClick checks for
        // any rlThree tap.
        rlThree[questionCounter].setBackgroundResource(buttonsQuestion.getButtonThree());
    }




    //msec
    public void initProgressbar(View v) {
        progressbar = v.findViewById(R.id.progressbar);
        // The max of 60000 matches the loop bound and the top of the score bands in giveScore.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            // Each pass adds 3 while Global.running and then sleeps 1 ms, so it takes at least
            // 20000 passes, or at least 20 seconds of running time, to reach 60000.
            while (progressState < 60000) {
                if (Global.running) {
                    progressState = progressState + 3;
                    // The lambda reads progressState when it runs on the handler's thread, so the
                    // bar may show a value slightly past the one just written.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                if (progressState >= 60000) {

                    // Stopping first freezes progress, and destroy makes the check below end this
                    // loop on its next pass.
                    Global.stopRunning();
                    Global.destroy = true;

                    // A null activity means the fragment is detached, so the thread returns
                    // without touching the overlay.
                    if (getLifecycleActivity() == null) {
                        return;
                    }

                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        // Blocks every touch on the window while the time-out animations play, so
                        // neither a slot nor the overlay can be tapped mid-sequence; the flag is
                        // cleared only at the end of the chain.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // The chain runs as follows: the cross drops out over 1000 ms; 500 ms
                        // later the cross is hidden and the tap prompt rolls in over 1000 ms; the
                        // prompt then rolls out; and 500 ms after that touches return and the
                        // overlay starts listening for a tap.
                        YoYo.with(Techniques.DropOut).duration(1000).
                                pivot(Float.MAX_VALUE, Float.MAX_VALUE).
                                interpolate(new AccelerateDecelerateInterpolator()).
                                withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Created inside runOnUiThread callbacks, so the delayed
                                        // step also runs on the UI thread.
                                        new Handler().postDelayed(() -> {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.RollIn).duration(1000)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE).
                                                    interpolate(new AccelerateDecelerateInterpolator()).
                                                    withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            YoYo.with(Techniques.RollOut).
                                                                    pivot(Float.MAX_VALUE, Float.MAX_VALUE).
                                                                    interpolate(new AccelerateDecelerateInterpolator()).
                                                                    withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            new Handler().postDelayed(() -> {
                                                                                if (getLifecycleActivity() == null) {
                                                                                    return;
                                                                                }

                                                                                // Touches come back only here, and the click
                                                                                // listener is attached right after, so the first
                                                                                // accepted tap on the overlay leaves the round.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                rlTimeOutScreen.setOnClickListener(view -> {

                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound", 1);
                                                                                    // Reason 0 marks a time-out, while lostState sends 1
                                                                                    // for a wrong answer; both report round 1 as failed.
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");

                                                                                    FragmentLevelThirteenFailed fragmentFailed = new FragmentLevelThirteenFailed();
                                                                                    fragmentFailed.setArguments(bundle);

                                                                                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager()
                                                                                            .beginTransaction();
                                                                                    // Replaces the fragment held in fragPlaceholder,
                                                                                    // this round, with the failed screen carrying the
                                                                                    // bundle.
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
                                }).playOn(ivTimeOutCross);

                    });
                }

                try {
                    // Checked on every pass, so a win, a wrong answer, a time-out or onDestroy
                    // each make the thread return on its next pass.
                    if (Global.destroy)
                        return;
                    // Sleeps only while running; the 1 ms pause sets the pace of the bar.
                    if (Global.isRunning())
                        Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop carries on.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Gives the six count labels the same font as the statements; their text is not set here.
     */
    public void initStatementCount(View view) {

        //Statement View Counts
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
     * R.id values are not compile-time constants in every build setup, which lint flags in a
     * switch; the suppression keeps this switch on view ids.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The page number in the id does not change the test. Every rlOne case checks getButtonOne
        // of the current question, every rlTwo case checks getButtonTwo, and every rlThree case
        // checks getButtonThree. For example, if the second button holds the right-answer
        // resource, a tap on any rlTwo slot advances and a tap on any rlOne or rlThree slot loses.
        switch (view.getId()) {
            case R.id.rlOne1:
                // Both sides are drawable resource ids, so equality means this slot shows the
                // right-answer background.
                if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                    lostState();
                }
                break;

            case R.id.rlOne2:
                if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                    lostState();
                }
                break;

            case R.id.rlOne3:
                if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                 lostState();
                }
                break;

            case R.id.rlOne4:
                if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                   lostState();
                }
                break;

            case R.id.rlOne5:
                if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                 lostState();
                }
                break;

            case R.id.rlOne6:
                if (buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                   lostState();
                }
                break;

            case R.id.rlTwo1:
                if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                  lostState();
                }
                break;

            case R.id.rlTwo2:
                if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                 lostState();
                }
                break;

            case R.id.rlTwo3:
                if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                  lostState();
                }
                break;


            case R.id.rlTwo4:
                if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                  lostState();
                }
                break;

            case R.id.rlTwo5:
                if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                  lostState();
                }
                break;

            case R.id.rlTwo6:
                if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                  lostState();
                }
                break;

            case R.id.rlThree1:
                if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                 lostState();
                }
                break;

            case R.id.rlThree2:
                if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                  lostState();
                }
                break;

            case R.id.rlThree3:
                if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                  lostState();
                }
                break;

            case R.id.rlThree4:
                if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                  lostState();
                }
                break;

            case R.id.rlThree5:
                if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                 lostState();
                }
                break;

            case R.id.rlThree6:
                if (buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                    showNextView();
                } else {
                 lostState();
                }
                break;

            // Taps on views with no listed id do nothing.
            default:
                break;

        }
    }

    /**
     * onClick calls this after a correct tap. With the counter at 5 the sixth answer was just
     * given, so the round ends in winState. Otherwise the counter moves up, the next question
     * fills that index and the flipper slides forward. For example, counter 2 becomes 3, question
     * 3 fills textViews[3] and the slots at index 3, and showNext moves to the fourth page, which
     * relies on the flipper's children following the array order.
     */
    public void showNextView() {
        // Cleared first and filled again only in the advance branch, so after the last question it
        // stays null.
        buttonsQuestion = null;

        if (questionCounter == 5) {
            Global.stopRunning();
            Global.destroy = true;
            winState();

        } else if ((questionCounter >= 0) && (questionCounter <= 5)) {
            // Since the counter is not 5 here, this branch covers 0 to 4 and leaves the counter at
            // most 5, the last valid index.
            questionCounter++;
            buttonsQuestion = buttonsQuestionList.get(questionCounter);

            System.out.println("question: " + buttonsQuestion.getStatement());
            System.out.println("Counter: " + questionCounter);

            textViews[questionCounter].setText(Html.fromHtml(buttonsQuestion.getStatement()));


            rlOne[questionCounter].setBackgroundResource(buttonsQuestion.getButtonOne());
            rlTwo[questionCounter].setBackgroundResource(buttonsQuestion.getButtonTwo());
            rlThree[questionCounter].setBackgroundResource(buttonsQuestion.getButtonThree());


            // Set before showNext so the incoming page slides in from the left and the old one
            // slides out to the right.
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));

            // The flip interval only affects automatic flipping; the page change here comes from
            // the showNext call.
            viewFlipper.setFlipInterval(700);
            viewFlipper.showNext();
        }

    }

    public void winState() {
        // Reached from showNextView after the flags were stopped, so progressState no longer
        // changes and is the elapsed time used for scoring.
        System.out.println("win state");

        Bundle bundle = new Bundle();
        // A win passes round 2 to the description fragment, while both failure paths pass round 1.
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");
        // The score is saved through sp here, and the returned value is not added to the bundle.
        giveScore(progressState);

        FragmentLevelThirteenDescription fragmentDescription = new FragmentLevelThirteenDescription();
        fragmentDescription.setArguments(bundle);

        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        // Replaces this round in fragPlaceholder with the description fragment carrying the
        // bundle.
        transaction.replace(R.id.fragPlaceholder, fragmentDescription);
        transaction.commit();

    }

    /**
     * Entered from any wrong tap. It stops the timer through the flags, shows the overlay and
     * blocks touches while the cross stands up. When that animation ends it shows the tap prompt,
     * and 500 ms later it re-enables touches and waits for a tap that opens the failed fragment.
     */
    public void lostState() {
        System.out.println("lost state");
        Global.stopRunning();
        Global.destroy = true;



        rlTimeOutScreen.setVisibility(View.VISIBLE);

        if (getLifecycleActivity() == null) {
            return;
        }

        // As on the time-out path, touches stay blocked until the delayed step below clears the
        // flag.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ivTimeOutCross.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.StandUp).
                withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivTimeOutCross.setVisibility(View.GONE);
                        tvTapToContinue.setVisibility(View.VISIBLE);
                        // Animation callbacks arrive on the UI thread, so this Handler and its
                        // delayed step run there as well.
                        new Handler().postDelayed(() -> {
                            if (getLifecycleActivity() == null) {
                                return;
                            }

                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            rlTimeOutScreen.setOnClickListener(view -> {


                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 1);
                                // Reason 1 tells the failed fragment the round was lost by a wrong
                                // answer rather than by time.
                                bundle.putInt("roundFailReason", 1);
                                bundle.putString("levelResult", "fail");

                                FragmentLevelThirteenFailed fragmentFailed = new FragmentLevelThirteenFailed();
                                fragmentFailed.setArguments(bundle);

                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager()
                                        .beginTransaction();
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
                }).playOn(ivTimeOutCross);
    }

    /**
     * value is progressState at the moment of winning, so a lower value means a faster finish. Up
     * to 30000 gives 25, up to 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10 and
     * below 60000 gives 5. For example, 42000 scores 15. A value of 0, or 60000 and
     * above matches no band, so 0 is returned and nothing is saved.
     */
    public int giveScore(int value) {
        int score = 0;
        if ((value > 0) && (value <= 30000)) {
            score = 25;
            // Each band writes its own score value under the totalLevelScore key, and values
            // outside every band write nothing.
            sp.savePreferences("totalLevelScore", 25);
        } else if ((value > 30000) && (value <= 40000)) {
            score = 20;
            sp.savePreferences("totalLevelScore", 20);
        } else if ((value > 40000) && (value <= 45000)) {
            score = 15;
            sp.savePreferences("totalLevelScore", 15);
        } else if ((value > 45000) && (value <= 50000)) {
            score = 10;
            sp.savePreferences("totalLevelScore", 10);
        } else if ((value > 50000) && (value < 60000)) {
            score = 5;
            sp.savePreferences("totalLevelScore", 5);
        }

        // Reads the key back only to log it; when no band matched, this logs whatever the key
        // already held.
        System.out.println("score1: "+sp.readInt("totalLevelScore"));

        return score;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer as the fragment goes away; destroy makes the worker return on its next
        // pass instead of posting more bar updates.
        Global.stopRunning();
        Global.destroy = true;


    }
}
