/*
 * Runs one timed round of a six-question quiz. Each question shows three coloured buttons and a
 * statement, and one tap decides whether play goes on or is lost. onViewCreated shuffles the
 * questions and fills the first page of a ViewFlipper, then starts a background timer that raises
 * progressState toward 60000. Each correct tap fills and flips to the next page until the sixth
 * answer wins, which scores by elapsed progress and opens the description fragment. A wrong tap or
 * reaching the limit shows the same overlay, blocks touches during its animation, and then waits
 * for a tap that opens the failed fragment with a reason code of 1 or 0. The timer and both end
 * paths share the static flags in Global, and setting Global.destroy is what makes the timer loop
 * exit.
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
 * Listens for taps on all eighteen answer views (three per page, six pages) and dispatches them in
 * onClick.
 */
public class FragmentLevelThirteenRoundTwo extends Fragment implements View.OnClickListener {
    /**
     * Six entries each, filled in order rlView1..rlView6. Index i holds the view for flipper page
     * i, which is also the question index in questionCounter.
     */
    private RelativeLayout[] relativeLayouts;
    private RelativeLayout[] rlOne;
    private RelativeLayout[] rlTwo;
    private RelativeLayout[] rlThree;
    /**
     * Prefixes joined with 1..6 to build resource id names at runtime, for example "rlTwo" plus 3
     * gives "rlTwo3". Renaming an id in the layout breaks the lookup without a compile error.
     */
    String rlOnePrefix = "rlOne";
    String rlTwoPrefix = "rlTwo";
    String rlThreePrefix = "rlThree";
    String relativeLayoutsPrefix = "rlView";
    String textViewPrefix = "tvStatement";
    /**
     * Statement views per page, indexed like the RelativeLayout arrays. Only the page at
     * questionCounter gets text when its question is shown.
     */
    TextView[] textViews;
    private TextView tvStatementCount1;
    private TextView tvStatementCount2;
    private TextView tvStatementCount3;
    private TextView tvStatementCount4;
    private TextView tvStatementCount5;
    private TextView tvStatementCount6;
    private ViewFlipper viewFlipper;
    /**
     * Index of the current question in buttonsQuestionList and of the visible page. It stays
     * within 0..5 because showNextView ends the round instead of moving past 5.
     */
    int questionCounter = 0;
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    private ProgressBar progressbar;
    /**
     * Used by the timer thread to post progress updates to the Looper it was created on, rather
     * than touching the ProgressBar from the background thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so one reference is shared by every instance of this fragment. Each call to
     * initProgressbar overwrites it with the newly started timer.
     */
    public static Thread mThread;
    /**
     * Elapsed-time counter from 0 to 60000. Only the timer thread writes it; it is read on the UI
     * thread for the progress bar and by winState for the score. volatile makes each write visible
     * to those readers.
     */
    public volatile int progressState = 0;
    Data data = new Data();
    /**
     * Question currently on screen. onClick compares its button values against its right-answer
     * value, and showNextView replaces it with the next entry of the list.
     */
    ButtonsQuestion buttonsQuestion = new ButtonsQuestion();
    /**
     * Filled in initViews from data.getButtonsQuestionSetTwo() and shuffled. showNextView reads
     * indices up to 5, so the list needs at least six entries.
     */
    List<ButtonsQuestion> buttonsQuestionList = new ArrayList<>();
    /**
     * Preference store holding the running "totalLevelScore" that giveScore reads and writes.
     */
    AppSP sp;

    /**
     * Inflates frag_level_thirteen_round_one. Every id resolved below, including those built by
     * name, must exist in that layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_thirteen_round_one, container, false);
    }

    /**
     * The store is fetched before initViews, so sp is set before any win can call giveScore.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getContext());
        initViews(view);
    }

    /**
     * Resets the round and picks its first question, then wires the views. The question must be
     * chosen before init, because the text and background setup in init reads buttonsQuestion.
     */
    public void initViews(View view) {
        viewFlipper = view.findViewById(R.id.viewFlipper);

        // Reset here so that the index-0 lookups in init and the first showNextView start from
        // page 0.
        questionCounter = 0;
        // Called before init starts the timer thread, whose loop reads Global.running,
        // Global.isRunning() and Global.destroy on each pass.
        Global.startRunning();
        Global.alive();

        buttonsQuestionList = data.getButtonsQuestionSetTwo();
        // Shuffling makes the six questions appear in a different order each time. Entry 0 after
        // shuffling becomes the first question.
        Collections.shuffle(buttonsQuestionList);
        buttonsQuestion = buttonsQuestionList.get(questionCounter);

        init(view);
    }

    /**
     * The order matters: the overlay views must be found before the timer can reach its limit, and
     * initProgressbar comes last because it starts the thread that may use them.
     */
    public void init(View view) {
        initSecondScreen(view);
        initRelativeLayouts(view);
        initTextViews(view);
        initRlOne(view);
        initRlTwo(view);
        initRlThree(view);
        initStatementCount(view);
        initProgressbar(view);
    }

    /**
     * Looks up the overlay shared by the time-out and wrong-answer paths: the screen itself, its
     * cross image and its tap-to-continue text.
     */
    public void initSecondScreen(View view) {
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
    }

    /**
     * Resolves rlView1..rlView6 by name with getIdentifier. The array is filled here but not read
     * elsewhere in this class.
     */
    public void initRelativeLayouts(View view) {
        relativeLayouts = new RelativeLayout[6];
        for (int i = 0; i < relativeLayouts.length; i++) {
            String rlRoundThreePrefixText = relativeLayoutsPrefix + (i + 1);
            // getLifecycleActivity() must be non-null here. This holds while onViewCreated is
            // running.
            int idFive = getResources().getIdentifier(rlRoundThreePrefixText, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(idFive);
        }
    }

    /**
     * Finds tvStatement1..tvStatement6, gives each the quantify.ttf font, and writes the first
     * question's statement.
     */
    public void initTextViews(View view) {
        textViews = new TextView[6];
        for (int i = 0; i < textViews.length; i++) {
            String tvPrefixText = textViewPrefix + (i + 1);
            int tvId = getResources().getIdentifier(tvPrefixText, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(tvId);
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "quantify.ttf");
        }
        // questionCounter is 0 at this point, so only page 0's statement is filled. Later pages
        // get their text in showNextView just before they are flipped in.
        textViews[questionCounter].setText(Html.fromHtml(buttonsQuestion.getStatement()));
    }

    /**
     * Finds rlOne1..rlOne6, registers this fragment as click listener on each, and paints page 0's
     * first button.
     */
    public void initRlOne(View view) {
        rlOne = new RelativeLayout[6];
        for (int i = 0; i < rlOne.length; i++) {
            String rlOnePrefixText = rlOnePrefix + (i + 1);
            int rlOneId = getResources().getIdentifier(rlOnePrefixText, "id", getLifecycleActivity().getPackageName());
            rlOne[i] = view.findViewById(rlOneId);
            // Each of the six views gets the listener, but only the one on the visible page can
            // normally be tapped. onClick judges a tap by its row (One, Two or Three), not by its
            // page.
            rlOne[i].setOnClickListener(this);
        }
        // getButtonOne() is passed to setBackgroundResource, so it is a drawable resource id.
        // onClick compares these same ints to decide correctness.
        rlOne[questionCounter].setBackgroundResource(buttonsQuestion.getButtonOne());
    }

    /**
     * Same as initRlOne for the second button of each page, painted from getButtonTwo().
     */
    public void initRlTwo(View view) {
        rlTwo = new RelativeLayout[6];
        for (int i = 0; i < rlTwo.length; i++) {
            String rlTwoPrefixText = rlTwoPrefix + (i + 1);
            int rlTwoId = getResources().getIdentifier(rlTwoPrefixText, "id", getLifecycleActivity().getPackageName());
            rlTwo[i] = view.findViewById(rlTwoId);
            rlTwo[i].setOnClickListener(this);
        }
        rlTwo[questionCounter].setBackgroundResource(buttonsQuestion.getButtonTwo());
    }

    /**
     * Same as initRlOne for the third button of each page, painted from getButtonThree().
     */
    public void initRlThree(View view) {
        rlThree = new RelativeLayout[6];
        for (int i = 0; i < rlThree.length; i++) {
            String rlThreePrefixText = rlThreePrefix + (i + 1);
            int rlThreeId = getResources().getIdentifier(rlThreePrefixText, "id", getLifecycleActivity().getPackageName());
            rlThree[i] = view.findViewById(rlThreeId);
            rlThree[i].setOnClickListener(this);
        }
        rlThree[questionCounter].setBackgroundResource(buttonsQuestion.getButtonThree());
    }

    /**
     * Sets the bar range to 0..60000 and starts the timer thread, which runs until the limit is
     * hit or Global.destroy is set.
     */
    public void initProgressbar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        // Must match the 60000 limit tested in the loop, so that a full bar coincides with the
        // time-out.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // Timer thread: advances the progress while running and shows the time-out screen at the limit
        mThread = new Thread(() -> {
            // Each pass adds 3 while running and then sleeps 1 ms. The limit therefore takes 20000
            // advancing passes, that is at least 20000 ms of running time (60000 / 3 × 1 ms).
            while (progressState < 60000) {
                // The increment is skipped while Global.running is false, so paused time does not
                // count toward the limit or the score.
                if (Global.running) {
                    progressState += 3;
                    // setProgress runs on mHandler's Looper, not on this thread. By the time it
                    // runs it reads the latest progressState, which may be ahead of the value just
                    // added.
                    mHandler.post(() -> {
                        progressbar.setProgress(progressState);
                    });
                }
                // Reached once. Setting Global.destroy here makes the check at the bottom of the
                // same pass break the loop, so the time-out sequence cannot start twice.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    // If the fragment is detached, the thread returns without showing the overlay.
                    if (getLifecycleActivity() == null) return;
                    // All overlay and animation work below touches views, so it is moved to the UI
                    // thread.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if (getLifecycleActivity() == null) return;
                        // FLAG_NOT_TOUCHABLE makes the window ignore touches while the animations
                        // play. This stops taps on the answer buttons or the overlay before the
                        // tap listener is installed.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // Time-out sequence: the cross drops out over 1000 ms, then after 500 ms
                        // the text rolls in over 1000 ms and rolls out. After a further 500 ms
                        // touches are re-enabled and the overlay starts waiting for a tap.
                        YoYo.with(Techniques.DropOut)
                                .duration(1000)
                                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Handler() with no Looper argument binds to the calling
                                        // thread's Looper. Here that is the UI thread, because
                                        // animation callbacks run there.
                                        new Handler().postDelayed(() -> {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.RollIn)
                                                    .duration(1000)
                                                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            // No duration is set for RollOut, so the library's
                                                            // default length applies.
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {
                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            // The overlay listener is only installed after this
                                                                            // delay, so no tap can open the failed fragment
                                                                            // before the animations have finished.
                                                                            new Handler().postDelayed(() -> {
                                                                                if (getLifecycleActivity() == null) return;
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                                                // The listener is installed on the whole time-out
                                                                                // screen, so any tap on it leaves the round.
                                                                                rlTimeOutScreen.setOnClickListener((view) -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound", 2);
                                                                                    // Reason 0 marks a time-out; lostState passes 1 for
                                                                                    // a wrong answer. Round 2 and "fail" are the same on
                                                                                    // both paths.
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");

                                                                                    FragmentLevelThirteenFailed flfl = new FragmentLevelThirteenFailed();
                                                                                    flfl.setArguments(bundle);

                                                                                    FragmentTransaction fragmentTransaction1 = getLifecycleActivity()
                                                                                            .getSupportFragmentManager()
                                                                                            .beginTransaction();

                                                                                    fragmentTransaction1.replace(R.id.fragPlaceholder, flfl);
                                                                                    fragmentTransaction1.commit();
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
                    });

                }
                try {
                    // The destroy check comes before the running check, so a destroyed round exits
                    // even while paused. This covers onDestroy, winState's caller and lostState.
                    if (Global.destroy) break;
                    // While not running, continue skips the sleep and goes straight back to the
                    // loop condition, so the thread keeps polling without advancing progressState.
                    if (!Global.isRunning()) continue;
                    // An InterruptedException is only printed. The loop keeps going until its
                    // limit or Global.destroy ends it.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Started last in init, after every view the time-out path uses has been looked up.
        mThread.start();
    }

    /**
     * Finds the six page counter labels and applies the quantify.ttf font to each. Their text is
     * not changed in this class.
     */
    public void initStatementCount(View view) {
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
     * Each tap is judged only by its row and the current question, not by which page it came from.
     * Type 0 means the tapped button's value must equal getRightAnswerButtonColor(); type 1 means
     * it must differ. Any other type leaves the tap without effect.
     */
    @Override
    public void onClick(View view) {
        // Example: if getButtonTwo() equals the right-answer value and the others differ, then for
        // type 0 only an rlTwo tap advances. For type 1 an rlTwo tap loses and rlOne or rlThree
        // taps advance.
        switch (view.getId()) {
            case R.id.rlOne1:
                // The six rlOne cases below are identical: each compares getButtonOne() with the
                // right-answer value.
                if (buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    }
                    else {
                        lostState();
                    }
                }
                else if(buttonsQuestion.getType() == 1) {
                    // Type 1 inverts the test. Any first button whose value differs from the
                    // right-answer value is the correct choice.
                    if(buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    }
                    else {
                        lostState();
                    }
                }
                break;

            case R.id.rlOne2:
                if (buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    }
                    else {
                        lostState();
                    }
                }
                else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    }
                    else {
                        lostState();
                    }
                }
                break;

            case R.id.rlOne3:
                if (buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlOne4:
                if (buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlOne5:
                if (buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlOne6:
                if (buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonOne() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonOne() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            // The six rlTwo cases repeat the rlOne logic with getButtonTwo().
            case R.id.rlTwo1:
                if (buttonsQuestion.getType() == 0) {
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo2:
                if (buttonsQuestion.getType() == 0) {
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo3:
                if (buttonsQuestion.getType() == 0) {
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo4:
                if (buttonsQuestion.getType() == 0) {
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo5:
                if (buttonsQuestion.getType() == 0) {
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlTwo6:
                if (buttonsQuestion.getType() == 0) {
                    if (buttonsQuestion.getButtonTwo() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if (buttonsQuestion.getType() == 1) {
                    if (buttonsQuestion.getButtonTwo() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            // The six rlThree cases repeat the rlOne logic with getButtonThree().
            case R.id.rlThree1:
                if(buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlThree2:
                if(buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlThree3:
                if(buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlThree4:
                if(buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlThree5:
                if(buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;

            case R.id.rlThree6:
                if(buttonsQuestion.getType() == 0) {
                    if(buttonsQuestion.getButtonThree() == buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                } else if(buttonsQuestion.getType() == 1) {
                    if(buttonsQuestion.getButtonThree() != buttonsQuestion.getRightAnswerButtonColor()) {
                        showNextView();
                    } else {
                        lostState();
                    }
                }
                break;
        }
    }

    /**
     * Ends the round with a win after the sixth question (counter 5). Otherwise it loads the next
     * question into the next page and flips to it. For example, a correct tap at counter 2 fills
     * page 3 from list entry 3 and shows it.
     */
    public void showNextView() {
        // Cleared before either branch. On the win branch it stays null, and the fragment is
        // replaced right away in winState.
        buttonsQuestion = null;
        // A correct answer on the last page ends the round. Global.destroy is set first so that
        // the timer loop breaks rather than later timing out over the win.
        if(questionCounter == 5) {
            Global.stopRunning();
            Global.destroy = true;
            winState();
        } else if(questionCounter >=0 && questionCounter <= 5) {
            // Incremented before indexing, so the page about to be shown receives the new
            // question. The else-if allows only 0..4 here, keeping the index at most 5.
            ++questionCounter;
            buttonsQuestion = buttonsQuestionList.get(questionCounter);
            System.out.println("question: " + buttonsQuestion.getStatement());
            System.out.println("Counter: " + questionCounter);

            // The target page must be filled before showNext, so it already shows its content as
            // it slides in.
            textViews[questionCounter].setText(Html.fromHtml(buttonsQuestion.getStatement()));
            rlOne[questionCounter].setBackgroundResource(buttonsQuestion.getButtonOne());
            rlTwo[questionCounter].setBackgroundResource(buttonsQuestion.getButtonTwo());
            rlThree[questionCounter].setBackgroundResource(buttonsQuestion.getButtonThree());

            // In and out animations are set on each flip, just before showNext, which moves to the
            // next child, that is, the page at the new questionCounter.
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
            viewFlipper.setFlipInterval(700);
            viewFlipper.showNext();
        }
    }

    /**
     * Scores the round from the progress reached at the moment of the win, then replaces the round
     * with the level's description fragment set to round 3.
     */
    public void winState() {
        System.out.println("win state");
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");
        // The return value is ignored. giveScore has already saved the new total to preferences by
        // the time it returns.
        giveScore(progressState);


        // Receives levelRound 3 and levelResult "win" through the bundle built above.
        FragmentLevelThirteenDescription fld = new FragmentLevelThirteenDescription();
        fld.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getLifecycleActivity()
                .getSupportFragmentManager()
                .beginTransaction();

        fragmentTransaction.replace(R.id.fragPlaceholder, fld);
        fragmentTransaction.commit();
    }

    /**
     * Wrong-answer path, which mirrors the time-out ending with its own animation. The overlay and
     * listener lead to the failed fragment with roundFailReason 1.
     */
    public void lostState() {
        System.out.println("lost state");
        // The overlay is shown before the activity check, so it appears even if the method returns
        // on the next line.
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        // Returning here skips the animation, the timer stop and the tap listener.
        if (getLifecycleActivity() == null) return;
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ivTimeOutCross.setVisibility(View.VISIBLE);
        // Like the time-out, this path ends the timer, so a time-out cannot follow the wrong tap.
        Global.stopRunning();
        Global.destroy = true;
        // StandUp runs with the library's default duration. When it ends, the cross is hidden
        // after 500 ms and the text shown, and 500 ms later touches return and the overlay waits
        // for a tap.
        YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on the UI thread's Looper, since animation callbacks are delivered there.
                new Handler().postDelayed(() -> {
                    ivTimeOutCross.setVisibility(View.GONE);
                    tvTapToContinue.setVisibility(View.VISIBLE);

                    // Touches stay blocked until here, so the overlay cannot be tapped through
                    // before its listener is attached.
                    new Handler().postDelayed(() -> {
                        if (getLifecycleActivity() == null) return;
                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        // A tap anywhere on the overlay replaces this round with the failed
                        // fragment.
                        rlTimeOutScreen.setOnClickListener((view) -> {
                            Bundle bundle = new Bundle();
                            bundle.putInt("levelRound", 2);
                            // 1 marks a wrong answer, set apart from the time-out path's 0.
                            bundle.putInt("roundFailReason", 1);
                            bundle.putString("levelResult", "fail");

                            FragmentLevelThirteenFailed flfl = new FragmentLevelThirteenFailed();
                            flfl.setArguments(bundle);

                            FragmentTransaction fragmentTransaction1 = getLifecycleActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction();

                            fragmentTransaction1.replace(R.id.fragPlaceholder, flfl);
                            fragmentTransaction1.commit();
                        });
                    }, 500);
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
     * Adds a speed bonus to the stored "totalLevelScore" and returns the new total. The bonus
     * depends on the progress value passed in.
     */
    public int giveScore(int progressState) {
        // The stored total is read first, so the bonus accumulates across rounds. Example: a
        // stored 100 with progressState 42000 falls in the 40000..45000 band, so 115 is saved and
        // returned.
        int score = sp.readInt("totalLevelScore");
        // Bands: up to 30000 adds 25, up to 40000 adds 20, up to 45000 adds 15, up to 50000 adds
        // 10, and below 60000 adds 5.
        if(progressState > 0 && progressState <= 30000) {
            score = score + 25;
            sp.savePreferences("totalLevelScore", score);
        } else if(progressState > 30000 && progressState <= 40000) {
            score = score + 20;
            sp.savePreferences("totalLevelScore", score);
        } else if(progressState > 40000 && progressState <= 45000) {
            score = score + 15;
            sp.savePreferences("totalLevelScore", score);
        } else if(progressState > 45000 && progressState <= 50000) {
            score = score + 10;
            sp.savePreferences("totalLevelScore", score);
        } else if(progressState > 50000 && progressState < 60000) {
            score = score + 5;
            sp.savePreferences("totalLevelScore", score);
        } else {
            // Reached for progressState 0 or at least 60000. Nothing is saved, so the stored total
            // is unchanged, and 0 is returned rather than that total.
            score = 0;
        }
        // Reads back the stored value. In the else branch this is the old total, not the returned
        // 0.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return score;
    }

    /**
     * Leaving the fragment sets Global.destroy, which makes the timer loop break at its next check
     * and stops it from showing the time-out overlay later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        Global.destroy = true;
    }
}
