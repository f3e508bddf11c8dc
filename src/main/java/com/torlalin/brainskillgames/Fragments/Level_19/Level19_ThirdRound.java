/*
 * Runs a timed, five-question multiple-choice round: questions from the third Level 19 set are
 * shuffled, and each one is written into its own slot of statement text and four answer buttons,
 * with a ViewFlipper advancing to the next slot. A background thread counts progressState up
 * towards 60000 while Global.running is set and mirrors it onto a progress bar; reaching the limit
 * shows the time-out overlay. Every answer button routes to onClick, which either moves on through
 * loadNextQuestion or ends the round through lostState. Answering the fifth question calls
 * winState, which adds a score based on the elapsed ticks to the stored total and opens
 * Level19_Passed. Both loss paths open Level19_Failed once the player taps the overlay.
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
import com.torlalin.brainskillgames.Model.Level19Question;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the click listener of every answer button, so a single onClick decides what
 * each button press means by its view id.
 */
public class Level19_ThirdRound extends Fragment implements View.OnClickListener {
    /**
     * One container per question slot; index i holds the view whose resource name ends in i + 1.
     */
    private RelativeLayout[] relativeLayouts;
    /**
     * Statement text per slot, filled only when that slot's question becomes current.
     */
    private TextView[] textViews;
    /**
     * Four parallel arrays indexed by slot, so btnAnswerTwo[3] is the second answer button of the
     * fourth slot.
     */
    private Button[] btnAnswerOne, btnAnswerTwo, btnAnswerThree, btnAnswerFour;
    private ViewFlipper statementViewFlipper;
    private ProgressBar progressbar;
    /**
     * Shuffled questions; the entry at questionCounter is the one shown in slot questionCounter,
     * so at least five entries are needed.
     */
    private List<Level19Question> questionsList;
    /**
     * Current question; onClick reads its answer texts to judge a press, whichever slot the
     * pressed button belongs to.
     */
    private Level19Question questions;
    /**
     * Overlay views shared by the time-out path in initProgressBar and the wrong-answer path in
     * lostState.
     */
    TextView tvTapToContinue;
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    /**
     * Static, so it holds the timer thread of the most recently created instance of this round.
     */
    public static Thread mThread;

    // resource id name prefixes, completed with a 1-based index
    private String relativeLayoutPrefix = "rlViewLTen";
    private String textViewsPrefix = "tvStatementLTen";
    private String btnAnswerOnePrefix = "btnAnswerOneLTen";
    private String btnAnswerTwoPrefix = "btnAnswerTwoLTen";
    private String btnAnswerThreePrefix = "btnAnswerThreeLTen";
    private String btnAnswerFourPrefix = "btnAnswerFourLTen";

    /**
     * Index of the current question and slot, from 0 up to 4; loadNextQuestion treats 4 as the
     * last question.
     */
    private int questionCounter = 0;
    /**
     * Size of every view array; the loops in initRL, initTV and initB1 to initB4 look up suffixes
     * 1 to slotCount.
     */
    private int slotCount = 5;
    /**
     * Timer ticks elapsed, written only by the timer thread and read on the UI thread by the
     * progress bar update and by winState; volatile so those reads see the latest count.
     */
    public volatile int progressState = 0;
    /**
     * Built when the fragment is constructed, so posts run on the Looper of the constructing
     * thread, which is where the progress bar is updated.
     */
    private Handler mHandler = new Handler();
    /**
     * Correct answer of the current question, set together with questions in initViews and
     * loadNextQuestion; every onClick case compares against it.
     */
    public String answer;
    AdView adView;
    /**
     * Preference store holding the running total that giveScore updates.
     */
    AppSP sp;

    /**
     * Public no-argument constructor, which the Android framework needs to recreate the fragment.
     */
    public Level19_ThirdRound() { }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain every id looked up by name in the init methods and every id
        // listed in onClick.
        View view= inflater.inflate(R.layout.level19_first_round, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched before anything else, since giveScore reads and writes the total through it.
        sp = AppSP.getInstance(getContext());

        // Called before initViews starts the timer thread, whose loop reads Global.running and
        // Global.destroy on every pass, so whatever these calls set is in place for its first
        // pass.
        Global.startRunning();
        Global.alive();

        // Views come before the ad so the question and timer start without waiting on the ad
        // request.
        initViews(view);
        createAd(view);
    }

    public void createAd(View view)
    {
        // The banner is shown when an ad loads and removed from layout with GONE when loading
        // fails, so a failed ad leaves no empty space.
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }
        });
    }

    public void initViews(View view) {
        statementViewFlipper = (ViewFlipper) view.findViewById(R.id.statementViewFlipper);

        // Loads the third question set and shuffles it, so the order of the five questions differs
        // from one play to the next.
        Data data = new Data();
        questionsList = new ArrayList<>();
        questionsList = data.getLevel19QuestionsSet3();
        Collections.shuffle(questionsList);
        questions = new Level19Question();
        // questionCounter is still 0 here, so the first shuffled question becomes current and its
        // correct answer is cached in answer.
        questions = questionsList.get(questionCounter);
        answer = questions.getCorrectAnswer();

        rlTimeOutScreen = (RelativeLayout) view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = (ImageView) view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = (TextView) view.findViewById(R.id.tvTapToContinue);

        // These read questions and questionCounter, so they must follow the lines above;
        // initProgressBar runs last so the clock starts only once every view is found.
        initRL(view);
        initTV(view);
        initB1(view);
        initB2(view);
        initB3(view);
        initB4(view);
        initProgressBar(view);
    }

    public void initRL(View view) {
        relativeLayouts = new RelativeLayout[slotCount];
        // Resolves each slot view by building its resource name at runtime, for example i = 2
        // gives "rlViewLTen3"; getIdentifier returns 0 when no id of that name exists.
        for(int i = 0; i< relativeLayouts.length; i++) {
            String name = relativeLayoutPrefix + (i+1);
            int id = getResources().getIdentifier(name, "id",
                    getLifecycleActivity().getPackageName());
            relativeLayouts[i] = (RelativeLayout) view.findViewById(id);
        }
    }

    public void initTV(View view) {
        textViews = new TextView[slotCount];
        for(int i = 0; i< textViews.length; i++) {
            String name = textViewsPrefix + (i + 1);
            int id = getResources().getIdentifier(name, "id",
                    getLifecycleActivity().getPackageName());
            textViews[i] = (TextView) view.findViewById(id);
            // Each statement view is given the font file named here through the shared Global
            // helper.
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "quantify.ttf");
        }
        // Only slot 0 gets text now; later slots are filled by loadNextQuestion just before the
        // flipper moves to them.
        textViews[questionCounter].setText(questions.getQuestion());
    }

    public void initB1(View view) {
        btnAnswerOne = new Button[slotCount];
        for(int i = 0; i< btnAnswerOne.length; i++) {
            String name = btnAnswerOnePrefix + (i + 1);
            int id = getResources().getIdentifier(name, "id",
                    getLifecycleActivity().getPackageName());
            btnAnswerOne[i] = (Button) view.findViewById(id);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerOne[i], "quantify.ttf");
            // Every button in all five slots shares this fragment's onClick, which tells them
            // apart by id.
            btnAnswerOne[i].setOnClickListener(this);
        }
        // Writes the first question's first answer into slot 0; initB2 to initB4 do the same for
        // the other three answers.
        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
    }

    public void initB2(View view) {
        btnAnswerTwo = new Button[slotCount];
        for(int i = 0; i< btnAnswerTwo.length; i++) {
            String name = btnAnswerTwoPrefix + (i + 1);
            int id = getResources().getIdentifier(name, "id",
                    getLifecycleActivity().getPackageName());
            btnAnswerTwo[i] = (Button) view.findViewById(id);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerTwo[i], "quantify.ttf");
            btnAnswerTwo[i].setOnClickListener(this);
        }
        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
    }

    public void initB3(View view) {
        btnAnswerThree = new Button[slotCount];
        for(int i = 0; i< btnAnswerThree.length; i++) {
            String name = btnAnswerThreePrefix + (i + 1);
            int id = getResources().getIdentifier(name, "id",
                    getLifecycleActivity().getPackageName());
            btnAnswerThree[i] = (Button) view.findViewById(id);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerThree[i], "quantify.ttf");
            btnAnswerThree[i].setOnClickListener(this);
        }
        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
    }

    public void initB4(View view) {
        btnAnswerFour = new Button[slotCount];
        for(int i = 0; i< btnAnswerFour.length; i++) {
            String name = btnAnswerFourPrefix + (i + 1);
            int id = getResources().getIdentifier(name, "id",
                    getLifecycleActivity().getPackageName());
            btnAnswerFour[i] = (Button) view.findViewById(id);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerFour[i], "quantify.ttf");
            btnAnswerFour[i].setOnClickListener(this);
        }
        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
    }

    public void initProgressBar(View view) {
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        // The maximum matches the 60000 limit of the timer loop, so a full bar means time is up.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // Start the lengthy operation in a background thread
        mThread =  new Thread(() -> {
            while (progressState < 60000) {
                // When Global.running is false the count freezes, which pauses the clock without
                // ending the thread.
                if(Global.running)
                {
                    // Update the progress bar
                    progressState += 1;

                    // The lambda reads progressState when it runs on the handler's thread, so it
                    // may show a count a few ticks later than the one just written.
                    mHandler.post(() -> {
                        progressbar.setProgress(progressState);
                    });
                }
                // Time-out path, reached only by the clock running out; the wrong-answer path is
                // lostState.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    // Setting destroy makes the check in the try block below return, ending this
                    // thread after the overlay is scheduled.
                    Global.destroy = true;

                    // If the fragment is no longer attached, the thread ends without showing the
                    // overlay.
                    if(getLifecycleActivity() == null)
                        return;

                    // View changes must happen on the UI thread, so the whole overlay sequence is
                    // handed to runOnUiThread.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        // time's up state
                        if(getLifecycleActivity() == null)
                            return;

                        // FLAG_NOT_TOUCHABLE stops the window receiving touches, so answer buttons
                        // and the overlay ignore taps while the animations play.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // Drops the cross; when it ends, a 500 ms pause follows, then the
                        // tap-to-continue text rolls in and rolls out before touches are allowed
                        // again.
                        YoYo.with (Techniques.DropOut)
                                .duration(1000)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Created in an animation callback on the UI thread, so
                                        // the delayed step also runs there.
                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with (Techniques.RollIn)
                                                    .duration(1000)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            // Played on the same text view once RollIn ends; its
                                                            // end callback starts the final 500 ms wait.
                                                            YoYo.with (Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            Handler handler2 = new Handler();
                                                                            // The activity is checked again because up to a
                                                                            // second of delays and animations has passed since
                                                                            // the last check.
                                                                            handler2.postDelayed(() -> {
                                                                                if (getLifecycleActivity() == null)
                                                                                    return;

                                                                                // Touch input returns only now, so a tap cannot
                                                                                // leave the round before the time-out animations
                                                                                // finish.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                // The overlay becomes the way out: tapping it
                                                                                // replaces this fragment with Level19_Failed.
                                                                                rlTimeOutScreen.setOnClickListener(view1 -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound", 3);
                                                                                    // Reason 0 marks a time-out; lostState sends 1 for a
                                                                                    // wrong answer, so Level19_Failed can tell them
                                                                                    // apart.
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");

                                                                                    Level19_Failed failed = new Level19_Failed();
                                                                                    failed.setArguments(bundle);
                                                                                    FragmentTransaction transaction =
                                                                                            getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    transaction.replace(R.id.fragPlaceholder, failed);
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
                                }).playOn(ivTimeOutCross);
                    });
                }
                try {
                    // Both the win path and both loss paths set Global.destroy, so this is the
                    // normal way the thread ends.
                    if(Global.destroy) {
                        return;
                    }

                    // While paused the loop goes straight to the next pass without sleeping.
                    if(!Global.isRunning())
                        continue;

                    // At least 1 ms per counted tick, which fixes the pace of the 60000-tick
                    // clock.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep is only logged; the loop keeps going until
                    // destroy or the limit stops it.
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }

    /**
     * Marks btn1, the pressed wrong button, red, then tests the other three in argument order and
     * marks green only the first whose text equals Answer; if none matches, no button turns green.
     */
    public void changeColor(Button btn1, Button btn2, Button btn3,
                            Button btn4, String Answer)
    {
        btn1.setBackgroundColor(Color.RED);

        // Compares the text shown on each button, so this relies on the slot's buttons having been
        // filled from the current question.
        if(btn2.getText().toString().equals(Answer))
            btn2.setBackgroundColor(Color.GREEN);
        else if(btn3.getText().toString().equals(Answer))
            btn3.setBackgroundColor(Color.GREEN);
        else if(btn4.getText().toString().equals(Answer))
            btn4.setBackgroundColor(Color.GREEN);
    }

    @Override
    public void onClick(View v) {
        // There is one case per button id; each takes the pressed button's answer from the current
        // question, goes on when it equals answer, and otherwise colours the buttons and ends the
        // round.
        switch (v.getId()) {
            // Fourth button of slot 1, index 0 in the arrays.
            case R.id.btnAnswerFourLTen1:
                String btnAnswerFourFirst = questions.getAnswerFour();
                String correctAnswerFirst = questions.getCorrectAnswer();

                // A correct press turns the button green and moves on at once; the green stays on
                // the previous slot as the flipper leaves it.
                if(btnAnswerFourFirst.equals(answer)) {
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    // The pressed button is passed first so it turns red; the other three of the
                    // same slot follow, and their order matters only when two of them carry the
                    // correct answer text.
                    changeColor(btnAnswerFour[0], btnAnswerThree[0],
                            btnAnswerTwo[0], btnAnswerOne[0], correctAnswerFirst);

                    // Any wrong press ends the round immediately; there is no second try.
                    lostState();
                }
                break;

            // Same steps for slot 2, index 1; the remaining cases follow this pattern with the
            // index one less than the id suffix.
            case R.id.btnAnswerFourLTen2:
                String btnAnswerFourSecond = questions.getAnswerFour();
                String correctAnswerSecond = questions.getCorrectAnswer();

                if(btnAnswerFourSecond.equals(answer)) {
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[1], btnAnswerThree[1],
                            btnAnswerTwo[1], btnAnswerOne[1], correctAnswerSecond);

                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen3:
                String btnAnswerFourThird = questions.getAnswerFour();
                String correctAnswerThird = questions.getCorrectAnswer();

                if(btnAnswerFourThird.equals(answer)) {
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[2], btnAnswerThree[2],
                            btnAnswerTwo[2], btnAnswerOne[2], correctAnswerThird);

                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen4:
                String btnAnswerFourFourth = questions.getAnswerFour();
                String correctAnswerFourth = questions.getCorrectAnswer();

                if(btnAnswerFourFourth.equals(answer)) {
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[3], btnAnswerThree[3],
                            btnAnswerTwo[3], btnAnswerOne[3], correctAnswerFourth);

                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen5:
                String btnAnswerFourFifth = questions.getAnswerFour();
                String correctAnswerFifth = questions.getCorrectAnswer();

                if(btnAnswerFourFifth.equals(answer)) {
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[4], btnAnswerThree[4],
                            btnAnswerTwo[4], btnAnswerOne[4], correctAnswerFifth);

                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen6:
                String btnAnswerFourSixth = questions.getAnswerFour();
                String correctAnswerSixth = questions.getCorrectAnswer();

                if(btnAnswerFourSixth.equals(answer)) {
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[5], btnAnswerThree[5],
                            btnAnswerTwo[5], btnAnswerOne[5], correctAnswerSixth);

                    lostState();
                }
                break;

            // First button of slot 1; judged by getAnswerOne against answer, exactly as the
            // fourth-button cases are.
            case R.id.btnAnswerOneLTen1:
                String btnAnswerOneFirst = questions.getAnswerOne();
                String correctAnswerOneFirst = questions.getCorrectAnswer();

                if(btnAnswerOneFirst.equals(answer)) {
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[0], btnAnswerTwo[0],
                            btnAnswerThree[0], btnAnswerFour[0], correctAnswerOneFirst);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen2:
                String btnAnswerOneSecond = questions.getAnswerOne();
                String correctAnswerOneSecond = questions.getCorrectAnswer();

                if(btnAnswerOneSecond.equals(answer)) {
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    // For slots 2 and up the other buttons are passed in a different order than in
                    // slot 1, which changes the outcome only when the correct answer text appears
                    // on more than one button.
                    changeColor(btnAnswerOne[1], btnAnswerFour[1],
                            btnAnswerThree[1], btnAnswerTwo[1], correctAnswerOneSecond);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen3:
                String btnAnswerOneThird = questions.getAnswerOne();
                String correctAnswerOneThird = questions.getCorrectAnswer();

                if(btnAnswerOneThird.equals(answer)) {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[2], btnAnswerFour[2],
                            btnAnswerThree[2], btnAnswerTwo[2], correctAnswerOneThird);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen4:
                String btnAnswerOneFourth = questions.getAnswerOne();
                String correctAnswerOneFourth = questions.getCorrectAnswer();

                if(btnAnswerOneFourth.equals(answer)) {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[3], btnAnswerFour[3],
                            btnAnswerThree[3], btnAnswerTwo[3], correctAnswerOneFourth);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen5:
                String btnAnswerOneFifth = questions.getAnswerOne();
                String correctAnswerOneFifth = questions.getCorrectAnswer();

                if(btnAnswerOneFifth.equals(answer)) {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[4], btnAnswerFour[4],
                            btnAnswerThree[4], btnAnswerTwo[4], correctAnswerOneFifth);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen6:
                String btnAnswerOneSixth = questions.getAnswerOne();
                String correctAnswerOneSixth = questions.getCorrectAnswer();

                if(btnAnswerOneSixth.equals(answer)) {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[5], btnAnswerFour[5],
                            btnAnswerThree[5], btnAnswerTwo[5], correctAnswerOneSixth);
                    lostState();
                }
                break;

            // Third-button cases, judged by getAnswerThree.
            case R.id.btnAnswerThreeLTen1:
                String btnAnswerThreeFirst = questions.getAnswerThree();
                String correctAnswerThreeFirst = questions.getCorrectAnswer();

                if(btnAnswerThreeFirst.equals(answer)) {
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[0], btnAnswerTwo[0],
                            btnAnswerOne[0], btnAnswerFour[0], correctAnswerThreeFirst);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen2:
                String btnAnswerThreeSecond = questions.getAnswerThree();
                String correctAnswerThreeSecond = questions.getCorrectAnswer();

                if(btnAnswerThreeSecond.equals(answer)) {
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[1], btnAnswerTwo[1],
                            btnAnswerOne[1], btnAnswerFour[1], correctAnswerThreeSecond);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen3:
                String btnAnswerThreeThird = questions.getAnswerThree();
                String correctAnswerThreeThird = questions.getCorrectAnswer();

                if(btnAnswerThreeThird.equals(answer)) {
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[2], btnAnswerTwo[2],
                            btnAnswerOne[2], btnAnswerFour[2], correctAnswerThreeThird);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen4:
                String btnAnswerThreeFourth = questions.getAnswerThree();
                String correctAnswerThreeFourth = questions.getCorrectAnswer();

                if(btnAnswerThreeFourth.equals(answer)) {
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[3], btnAnswerTwo[3],
                            btnAnswerOne[3], btnAnswerFour[3], correctAnswerThreeFourth);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen5:
                String btnAnswerThreeFifth = questions.getAnswerThree();
                String correctAnswerThreeFifth = questions.getCorrectAnswer();

                if(btnAnswerThreeFifth.equals(answer)) {
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[4], btnAnswerTwo[4],
                            btnAnswerOne[4], btnAnswerFour[4], correctAnswerThreeFifth);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen6:
                String btnAnswerThreeSixth = questions.getAnswerThree();
                String correctAnswerThreeSixth = questions.getCorrectAnswer();

                if(btnAnswerThreeSixth.equals(answer)) {
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[5], btnAnswerTwo[5],
                            btnAnswerOne[5], btnAnswerFour[5], correctAnswerThreeSixth);
                    lostState();
                }
                break;

            // Second-button cases, judged by getAnswerTwo.
            case R.id.btnAnswerTwoLTen1:
                String btnAnswerTwoFirst = questions.getAnswerTwo();
                String correctAnswerTwoFirst = questions.getCorrectAnswer();

                if(btnAnswerTwoFirst.equals(answer)) {
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[0], btnAnswerOne[0],
                            btnAnswerThree[0], btnAnswerFour[0], correctAnswerTwoFirst);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen2:
                String btnAnswerTwoSecond = questions.getAnswerTwo();
                String correctAnswerTwoSecond = questions.getCorrectAnswer();

                if(btnAnswerTwoSecond.equals(answer)) {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[1], btnAnswerOne[1],
                            btnAnswerFour[1], btnAnswerThree[1], correctAnswerTwoSecond);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen3:
                String btnAnswerTwoThird = questions.getAnswerTwo();
                String correctAnswerTwoThird = questions.getCorrectAnswer();

                if(btnAnswerTwoThird.equals(answer)) {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[2], btnAnswerOne[2],
                            btnAnswerFour[2], btnAnswerThree[2], correctAnswerTwoThird);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen4:
                String btnAnswerTwoFourth = questions.getAnswerTwo();
                String correctAnswerTwoFourth = questions.getCorrectAnswer();

                if(btnAnswerTwoFourth.equals(answer)) {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[3], btnAnswerOne[3],
                            btnAnswerFour[3], btnAnswerThree[3], correctAnswerTwoFourth);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen5:
                String btnAnswerTwoFifth = questions.getAnswerTwo();
                String correctAnswerTwoFifth = questions.getCorrectAnswer();

                if(btnAnswerTwoFifth.equals(answer)) {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[4], btnAnswerOne[4],
                            btnAnswerFour[4], btnAnswerThree[4], correctAnswerTwoFifth);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen6:
                String btnAnswerTwoSixth = questions.getAnswerTwo();
                String correctAnswerTwoSixth = questions.getCorrectAnswer();

                if(btnAnswerTwoSixth.equals(answer)) {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[5], btnAnswerOne[5],
                            btnAnswerFour[5], btnAnswerThree[5], correctAnswerTwoSixth);
                    lostState();
                }
                break;
        }
    }

    /**
     * Called after a correct answer; moves the counter to the next slot, fills that slot from the
     * next question, and flips to it, or ends the round as won after the fifth question.
     */
    public void loadNextQuestion() {
        // Counter 4 means the fifth and final question was just answered correctly, so the clock
        // and thread are stopped before scoring.
        if(questionCounter==4) {
            Global.stopRunning();
            Global.destroy = true;
            winState();
            return;
        }

        // Keeps the counter within 0 to 4 so the index below stays inside the five-entry view
        // arrays.
        if(questionCounter < 0 || questionCounter > 4)
            return;

        // Example: after a correct answer in slot 0 the counter becomes 1, and the second shuffled
        // question is written into the second slot.
        questionCounter = questionCounter + 1;
        questions = null;
        // Needs the shuffled list to hold at least five entries, since indexes up to 4 are read
        // here.
        questions = questionsList.get(questionCounter);
        // The slot is filled before showNext, so its text is already in place when it slides in.
        textViews[questionCounter].setText(questions.getQuestion());
        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
        answer = "";
        // Refreshing answer is required, since every onClick case compares against it.
        answer = questions.getCorrectAnswer();
        // Sets the slide animations used by showNext; they are reloaded on every call.
        statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
        statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
        statementViewFlipper.setFlipInterval(700);
        // Advances the flipper by one child to reveal the slot just filled.
        statementViewFlipper.showNext();
    }

    /**
     * Reached only from loadNextQuestion after the clock and thread are stopped, so progressState
     * no longer changes while the score is worked out.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");
        // Adds this round's points to the stored total before the next screen opens; the returned
        // value is not used here.
        giveScore(progressState);

        Level19_Passed passed = new Level19_Passed();
        passed.setArguments(bundle);
        // Replaces this fragment in the shared placeholder container, which removes the round from
        // view.
        FragmentTransaction transaction =
                getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, passed);
        transaction.commit();
    }


    /**
     * Wrong-answer loss: stops the clock and thread first so the time-out path cannot also fire,
     * then runs a shorter overlay sequence than the time-out path.
     */
    public void lostState() {
        Global.stopRunning();
        Global.destroy = true;

        // Shown before the attachment check, so the overlay appears even if the method returns
        // early below.
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        if(getLifecycleActivity() == null)
            return;

        // Blocks all touches until the animation and the 500 ms wait are over, so no further
        // answers can be pressed.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);
        // The StandUp animation on the cross replaces the drop and roll sequence used by the
        // time-out path.
        YoYo.with (Techniques.StandUp)
                .duration(1000)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The cross is hidden and the prompt shown as soon as the animation ends,
                        // with no extra animation on the prompt.
                        ivTimeOutCross.setVisibility(View.GONE);
                        tvTapToContinue.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        // Waits 500 ms after the animation before giving touches back and arming
                        // the overlay.
                        handler.postDelayed(() -> {
                            if (getLifecycleActivity() == null)
                                return;

                            // The flag must be cleared here or the overlay tap below could never
                            // arrive.
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Tapping the overlay opens Level19_Failed in place of this round.
                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 3);
                                // Reason 1 marks a wrong answer, as opposed to 0 for a time-out.
                                bundle.putInt("roundFailReason", 1);
                                bundle.putString("levelResult", "fail");

                                Level19_Failed failed = new Level19_Failed();
                                failed.setArguments(bundle);
                                FragmentTransaction transaction =
                                        getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragPlaceholder, failed);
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
                .playOn(ivTimeOutCross);
    }

    /**
     * Adds band points for the elapsed ticks to the stored total, saves it and returns the new
     * total; example: a stored 100 and progress 35000 fall in the 20-point band, so 120 is saved
     * and returned.
     */
    public int giveScore(int progress)
    {
        int score = 0;
        // The running total across rounds; the band points are added on top of it.
        score = sp.readInt("totalLevelScore");

        // The bands are (0, 30000] giving 25, (30000, 40000] giving 20, (40000, 45000] giving 15,
        // (45000, 50000] giving 10 and (50000, 60000) giving 5.
        if(progress>0 && progress <=30000) {
            // Example: progress 12000 is in the first band, so 25 is added; the fastest answers
            // earn the most.
            score += 25;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progress > 30000 && progress <=40000){
            score += 20;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progress > 40000 && progress <=45000){
            score += 15;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progress > 45000 && progress <=50000){
            score += 10;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progress > 50000 && progress <60000){
            score += 5;
            sp.savePreferences("totalLevelScore", score);
        }
        else {
            // For progress of 0 or of 60000 and above nothing is saved and 0 is returned instead
            // of the stored total.
            score = 0;
        }
        // Reads the total back from preferences, so the printed value is the saved one rather than
        // the local score.
        System.out.println("score2: "+ sp.readInt("totalLevelScore"));
        // Returns the new total, or 0 when no band applied, not the points added in this round.
        return score;
    }
}
