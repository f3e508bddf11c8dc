/*
 * Runs one timed round of a multiple-choice quiz with five questions from a shuffled set, each
 * shown on its own page of a view flipper with a statement and four answer buttons. A background
 * thread counts progressState up toward 60000 while Global reports the round as running, and
 * mirrors the count into a progress bar on the UI thread; reaching the limit plays a timeout
 * overlay. A correct tap marks the button green and fills and shows the next page. The fifth
 * correct answer scores the round from the elapsed count and swaps in the description screen. A
 * wrong tap marks the choice red and the correct one green, then plays a losing overlay whose
 * later tap opens the failed screen; the Global running and destroy flags, shared with the timer
 * thread, stop the count on the win, loss and timeout paths.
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
 * Handles all twenty answer buttons itself, and onClick tells them apart by view id. Views,
 * question state and the timer are only set up in onViewCreated, so none of the handlers may run
 * before it.
 */
public class Level15TapAnswerRound1 extends Fragment implements View.OnClickListener {
    private ViewFlipper statementViewFlipper;
    private Level16Question questions;
    private List<Level16Question> questionsList;
    /**
     * Correct answer text of the current question. onClick compares the tapped choice against it,
     * and loadNextQuestion replaces it for each new question.
     */
    public String answer;
    /**
     * One button per slot for the first choice, where index 0 to 4 is the slot, filled by initB1
     * from the ids btnAnswerOneLTen1 to btnAnswerOneLTen5. The other three button arrays follow
     * the same scheme.
     */
    private Button[] btnAnswerOne;
    private Button[] btnAnswerTwo;
    private Button[] btnAnswerThree;
    private Button[] btnAnswerFour;
    /**
     * With a suffix from 1 to slotCount, these prefixes form the id names looked up at runtime, so
     * a renamed view in the layout needs the matching prefix changed here.
     */
    private String btnAnswerOnePrefix = "btnAnswerOneLTen", btnAnswerTwoPrefix = "btnAnswerTwoLTen",
            btnAnswerThreePrefix = "btnAnswerThreeLTen", btnAnswerFourPrefix = "btnAnswerFourLTen";
    private String textViewsPrefix = "tvStatementLTen", relativeLayoutPrefix = "rlViewLTen";
    /**
     * Index of both the current slot and the current list entry, 0 to 4. Only loadNextQuestion
     * moves it, and only forward.
     */
    private int questionCounter = 0;
    private RelativeLayout[] relativeLayouts;
    /**
     * Every view array is built with this length. The hard-coded 4 in loadNextQuestion is the last
     * index under this value, so the two must change together.
     */
    private int slotCount = 5;
    private TextView[] textViews;
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    /**
     * Elapsed ticks, 0 to 60000, written only by the timer thread and read on the UI thread by the
     * progress bar post and by winState. It is volatile so those reads see the latest count.
     */
    public volatile int progressState = 0;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment. The timer uses it to reach the progress bar.
     */
    private Handler mHandler = new Handler();
    private ProgressBar progressbar;
    /**
     * Being static, it refers to the timer thread most recently started by any instance, while
     * timerThread keeps this instance's own thread for onDestroyView.
     */
    public static Thread mThread;
    private Thread timerThread;
    AppSP sp;
    AdView adView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; every view lookup waits for onViewCreated.
        return inflater.inflate(R.layout.fragment_level15tap_answer_round1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sp = AppSP.getInstance(getContext());
        // The Global calls come before initViews because initViews ends by starting the timer
        // thread, whose loop counts only while Global.running is set and exits once Global.destroy
        // is set.
        Global.startRunning();
        Global.alive();
        initViews(view);
        createAd(view);
    }

    @Override
    public void onDestroyView() {
        // Interrupting ends the timer loop, either through its isInterrupted check or through the
        // InterruptedException thrown from sleep, so the thread stops posting updates for views
        // that are being torn down.
        if (timerThread != null) {
            timerThread.interrupt();
        }
        super.onDestroyView();
    }
    /**
     * Requests a banner for the layout's adView. The listener hides the view when loading fails
     * and shows it once an ad arrives, so the banner only takes space when there is something to
     * show.
     */
    public void createAd(View view){
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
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
    public void initViews(View view) {
        statementViewFlipper = view.findViewById(R.id.statementViewFlipper);
        Data data = new Data();
        questionsList = new ArrayList<>();
        // The list from Data replaces the empty one just created. It must hold at least five
        // questions, because loadNextQuestion reads entries up to index 4.
        questionsList = data.getLevel16QuestionsSet1();
        // Shuffling reorders the list in place, so which five questions are asked and in what
        // order vary between rounds. Entry 0 becomes the first question.
        Collections.shuffle(questionsList);
        questions = new Level16Question();
        questions = questionsList.get(questionCounter);
        // Cached for onClick, which compares against this field rather than asking the question
        // each time.
        answer = questions.getCorrectAnswer();
        // The overlay, its cross and the tap prompt are shared by the timeout path in the timer
        // thread and by lostState.
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        // Order matters here. initTV and the initB methods write slot questionCounter from
        // questions, so questions must already be set. initProgressBar runs last, so the timer
        // starts only once every view it touches exists.
        initRL(view);
        initTV(view);
        initB1(view);
        initB2(view);
        initB3(view);
        initB4(view);
        initProgressBar(view);
    }
    /**
     * Builds each id name as prefix plus slot number, so index 0 maps to rlViewLTen1 and index 4
     * to rlViewLTen5.
     */
    public void initRL(View view){
        relativeLayouts = new RelativeLayout[slotCount];
        for (int counter = 0; counter < relativeLayouts.length; counter++) {
            String relativeLayoutName = relativeLayoutPrefix + (counter + 1);
            // getIdentifier returns 0 when no resource of that name exists, so each name from 1 to
            // slotCount has to be an id in this layout.
            int relativeLayoutId = getResources().getIdentifier(relativeLayoutName, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[counter] = view.findViewById(relativeLayoutId);
        }

    }

    /**
     * Looks up all five statement views and sets their font, but writes text only into the current
     * slot. Later slots get their statement in loadNextQuestion when the round reaches them.
     */
    public void initTV(View view) {
        textViews = new TextView[slotCount];
        for (int counter = 0; counter < textViews.length; counter++) {
            String tvName = textViewsPrefix + (counter + 1);
            int tvId = getResources().getIdentifier(tvName, "id", getLifecycleActivity().getPackageName());
            textViews[counter] = view.findViewById(tvId);
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[counter],"helvetica.ttf");
        }
        // questionCounter is still 0 here, so only the first page shows a statement at start.
        textViews[questionCounter].setText(questions.getQuestion());
    }

    /**
     * Looks up the first-choice buttons the same way and registers this fragment as their
     * listener, so every answer tap lands in onClick.
     */
    public void initB1(View view) {
        btnAnswerOne = new Button[slotCount];
        for (int counter = 0; counter < btnAnswerOne.length; counter++) {
            String letterBtnNameOne = btnAnswerOnePrefix + (counter + 1);
            int lBtnIdOne = getResources().getIdentifier(letterBtnNameOne, "id", getLifecycleActivity().getPackageName());
            btnAnswerOne[counter] = view.findViewById(lBtnIdOne);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerOne[counter],"quantify.ttf");
            btnAnswerOne[counter].setOnClickListener(this);

        }
        // Only the current slot's button is labeled now; the others stay as the layout defines
        // them until their question comes up.
        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
    }

    /**
     * Mirrors initB1 for the second choice, using the ids btnAnswerTwoLTen1 to btnAnswerTwoLTen5.
     */
    public void initB2(View view) {
        btnAnswerTwo = new Button[slotCount];
        for (int counter = 0; counter < btnAnswerTwo.length; counter++) {
            String letterBtnNameTwo = btnAnswerTwoPrefix + (counter + 1);
            int lBtnIdTwo = getResources().getIdentifier(letterBtnNameTwo, "id", getLifecycleActivity().getPackageName());
            btnAnswerTwo[counter] = view.findViewById(lBtnIdTwo);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerTwo[counter],"quantify.ttf");
            btnAnswerTwo[counter].setOnClickListener(this);

        }
        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
    }

    /**
     * Mirrors initB1 for the third choice, using the btnAnswerThreeLTen ids.
     */
    public void initB3(View view) {
        btnAnswerThree = new Button[slotCount];
        for (int counter = 0; counter < btnAnswerThree.length; counter++) {
            String letterBtnNameThree = btnAnswerThreePrefix + (counter + 1);
            int lBtnIdThree = getResources().getIdentifier(letterBtnNameThree, "id", getLifecycleActivity().getPackageName());
            btnAnswerThree[counter] = view.findViewById(lBtnIdThree);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerThree[counter],"quantify.ttf");
            btnAnswerThree[counter].setOnClickListener(this);

        }
        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
    }

    /**
     * Mirrors initB1 for the fourth choice, using the btnAnswerFourLTen ids.
     */
    public void initB4(View view) {
        btnAnswerFour = new Button[slotCount];
        for (int counter = 0; counter < btnAnswerFour.length; counter++) {
            String letterBtnNameFour = btnAnswerFourPrefix + (counter + 1);
            int lBtnIdFour = getResources().getIdentifier(letterBtnNameFour, "id", getLifecycleActivity().getPackageName());
            btnAnswerFour[counter] = view.findViewById(lBtnIdFour);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerFour[counter],"quantify.ttf");
            btnAnswerFour[counter].setOnClickListener(this);

        }
        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
    }
    public void initProgressBar(View view){
        progressbar = view.findViewById(R.id.progressbar);
        // The maximum equals the tick limit used in the loop below, so a full bar coincides with
        // the timeout.
        progressbar.setMax(60000);
        progressbar.setProgress(0);
        // mThread and timerThread refer to the same thread. The lambda runs off the UI thread, so
        // each view change inside it goes through mHandler or runOnUiThread.
        mThread = timerThread = new Thread(() -> {
            // Runs until the count reaches 60000 or the thread is interrupted. With a
            // one-millisecond sleep per tick, a full round lasts at least about a minute of
            // running time, plus any time Global spends paused.
            while (progressState < 60000 && !Thread.currentThread().isInterrupted()) {
                // Counts only while Global.running is set, so a pause freezes progressState and
                // the bar at their current value.
                if (Global.running) {
                    progressState += 1;
                    // The posted lambda reads the field when it runs on the UI thread, so the bar
                    // can show a slightly later count than the one just written.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Timeout branch, taken on the tick that reaches 60000. It sets both Global flags
                // so the destroy check below breaks the loop in the same pass, which means the
                // overlay sequence is posted once.
                if (progressState >= 60000){
                    Global.stopRunning();
                    Global.destroy = true;
                    // Without an attached activity there is nothing to show; the return ends the
                    // thread.
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if (getLifecycleActivity() == null) {
                            return;
                        }
                        // Touches stay blocked for the whole animation chain, so neither the
                        // answer buttons nor the overlay react until the last step clears the flag
                        // and sets the overlay's listener.
                        getLifecycleActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // Timeline: the cross drops out over 1000 ms. After 500 ms the cross is
                        // hidden and the prompt rolls in over 1000 ms, then rolls straight out
                        // with the library's default duration. After another 500 ms input is
                        // restored.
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
                                        // Created inside the animation callback, which runs on the
                                        // UI thread, so the delayed step also runs there.
                                        new Handler().postDelayed(() -> {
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
                                                            // No duration is given here, so RollOut uses the
                                                            // YoYo default.
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            // Only after this final delay does the overlay
                                                                            // become tappable, so the failed screen cannot be
                                                                            // opened partway through the animations.
                                                                            new Handler().postDelayed(() -> {
                                                                                // The fragment may have been detached during the
                                                                                // animations. In that case the touch flag is left
                                                                                // set and no listener is attached.
                                                                                if (getLifecycleActivity() == null) {
                                                                                    return;
                                                                                }
                                                                                getLifecycleActivity().getWindow().clearFlags(
                                                                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                // The arguments carry levelRound 1, levelResult fail
                                                                                // and roundFailReason 0. The wrong-answer path in
                                                                                // lostState sends 1 instead, which keeps the two
                                                                                // endings apart.
                                                                                rlTimeOutScreen.setOnClickListener(view -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound", 1);
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");
                                                                                    Level15TapAnswerFailed level12FragFailed = new Level15TapAnswerFailed();
                                                                                    level12FragFailed.setArguments(bundle);
                                                                                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    // Replacing the content of fragPlaceholder swaps
                                                                                    // this round out for the failed screen.
                                                                                    fragmentTransaction.replace(R.id.fragPlaceholder, level12FragFailed);
                                                                                    fragmentTransaction.commit();
                                                                                });
                                                                            },500);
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

                                        },500);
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
                    // Runs on every pass, including the timeout pass. Once any ending has set
                    // Global.destroy, the loop exits here.
                    try {
                        if (Global.destroy){
                            break;
                        }
                        // While the round is not running, the pass skips the sleep and goes
                        // straight back to the loop condition.
                        if (!Global.isRunning()){
                            continue;
                        }
                        // One tick per sleep. A sleep can last longer than a millisecond, so the
                        // count measures at least, not exactly, the elapsed time.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                }
            }
        });
        mThread.start();
    }

    /**
     * Shows the result of a wrong tap. btn1, the tapped button, turns red, and the first of btn2,
     * btn3 and btn4 whose label equals Answer turns green; later matches are ignored, and if none
     * matches only the red mark appears. For example, tapping choice two when choice four holds
     * the answer passes two, one, three, four, and only four turns green.
     */
    public void changeColor(Button btn1,Button btn2,Button btn3,Button btn4,String Answer){
        btn1.setBackgroundColor(Color.RED);
        if (btn2.getText().toString().equals(Answer))btn2.setBackgroundColor(Color.GREEN);
        else if (btn3.getText().toString().equals(Answer))btn3.setBackgroundColor(Color.GREEN);
        else if (btn4.getText().toString().equals(Answer))btn4.setBackgroundColor(Color.GREEN);

    }
    @Override
    public void onClick(View view) {
        // Each slot has its own four ids, but every case judges against the current questions
        // object. The slot index only selects which buttons get recolored.
        switch (view.getId()){

            // Pattern shared by every case: take the tapped choice's text from the question and
            // compare it with answer. A match marks the button green and advances; anything else
            // recolors the slot and ends the round through lostState.
            case R.id.btnAnswerOneLTen1:
                String textAnswerOne1 = questions.getAnswerOne();
                String Answer1 = questions.getCorrectAnswer();
                // The comparison uses the question's text, not the button label. The two agree
                // because the initB methods and loadNextQuestion set the labels from the same
                // getters.
                if (textAnswerOne1.equals(answer)){
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    // The tapped button goes first. The order of the other three only matters if
                    // more than one of them carried the correct text.
                    changeColor(btnAnswerOne[0],btnAnswerTwo[0],btnAnswerThree[0],btnAnswerFour[0],Answer1);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen1:
                String textAnswerTwo1 = questions.getAnswerTwo();
                String Answer2 = questions.getCorrectAnswer();
                if (textAnswerTwo1.equals(answer)){
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[0],btnAnswerOne[0],btnAnswerThree[0],btnAnswerFour[0],Answer2);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen1:
                String textAnswerThree1 = questions.getAnswerThree();
                String Answer3 = questions.getCorrectAnswer();
                if (textAnswerThree1.equals(answer)) {
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[0],btnAnswerTwo[0],btnAnswerOne[0],btnAnswerFour[0],Answer3);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen1:
                String textAnswerFour1 = questions.getAnswerFour();
                String Answer4 = questions.getCorrectAnswer();
                if (textAnswerFour1.equals(answer)){
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[0],btnAnswerThree[0],btnAnswerTwo[0],btnAnswerOne[0],Answer4);
                    lostState();
                }
                break;

            // Second slot, index 1, handled the same way; only the order of the non-tapped buttons
            // passed to changeColor differs.
            case R.id.btnAnswerOneLTen2:
                String textAnswerTwo2 = questions.getAnswerOne();
                String Answer21 = questions.getCorrectAnswer();
                if (textAnswerTwo2.equals(answer)){
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[1],btnAnswerFour[1],btnAnswerThree[1],btnAnswerTwo[1],Answer21);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen2:
                String textAnswerOne2 = questions.getAnswerTwo();
                String Answer22 = questions.getCorrectAnswer();
                if (textAnswerOne2.equals(answer)) {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerTwo[1],btnAnswerOne[1],btnAnswerFour[1],btnAnswerThree[1],Answer22);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen2:
                String textAnswerThree2 = questions.getAnswerThree();
                String Answer23 = questions.getCorrectAnswer();
                if (textAnswerThree2.equals(answer)){
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[1],btnAnswerTwo[1],btnAnswerOne[1],btnAnswerFour[1],Answer23);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen2:
                String textAnswerFour2 = questions.getAnswerFour();
                String Answer24 = questions.getCorrectAnswer();
                if (textAnswerFour2.equals(answer)){
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[1],btnAnswerThree[1],btnAnswerTwo[1],btnAnswerOne[1],Answer24);
                    lostState();
                }
                break;

            // Third slot, index 2, same pattern.
            case R.id.btnAnswerOneLTen3:
                String textAnswerOne3 = questions.getAnswerOne();
                String Answer31 = questions.getCorrectAnswer();
                if (textAnswerOne3.equals(answer)) {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerOne[2],btnAnswerFour[2],btnAnswerThree[2],btnAnswerTwo[2],Answer31);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen3:
                String textAnswerTwo3 = questions.getAnswerTwo();
                String Answer32 = questions.getCorrectAnswer();
                if (textAnswerTwo3.equals(answer)) {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerTwo[2],btnAnswerOne[2],btnAnswerFour[2],btnAnswerThree[2],Answer32);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen3:
                String textAnswerThree3 = questions.getAnswerThree();
                String Answer33 = questions.getCorrectAnswer();
                if (textAnswerThree3.equals(answer)){
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[2],btnAnswerTwo[2],btnAnswerOne[2],btnAnswerFour[2],Answer33);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen3:
                String textAnswerFour3 = questions.getAnswerFour();
                String Answer34 = questions.getCorrectAnswer();
                if (textAnswerFour3.equals(answer)){
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[2],btnAnswerThree[2],btnAnswerTwo[2],btnAnswerOne[2],Answer34);
                    lostState();
                }
                break;

            // Fourth slot, index 3, same pattern.
            case R.id.btnAnswerOneLTen4:
                String textAnswerOne4 = questions.getAnswerOne();
                String Answer41 = questions.getCorrectAnswer();
                if (textAnswerOne4.equals(answer)) {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerOne[3],btnAnswerFour[3],btnAnswerThree[3],btnAnswerTwo[3],Answer41);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen4:
                String textAnswerTwo4 = questions.getAnswerTwo();
                String Answer42 = questions.getCorrectAnswer();
                if (textAnswerTwo4.equals(answer)) {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerTwo[3],btnAnswerOne[3],btnAnswerFour[3],btnAnswerThree[3],Answer42);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen4:
                String textAnswerThree4 = questions.getAnswerThree();
                String Answer43 = questions.getCorrectAnswer();
                if (textAnswerThree4.equals(answer)){
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[3],btnAnswerTwo[3],btnAnswerOne[3],btnAnswerFour[3],Answer43);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen4:
                String textAnswerFour4 = questions.getAnswerFour();
                String Answer44 = questions.getCorrectAnswer();
                if (textAnswerFour4.equals(answer)){
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[3],btnAnswerThree[3],btnAnswerTwo[3],btnAnswerOne[3],Answer44);
                    lostState();
                }
                break;

            // Fifth slot, index 4, the last question of the round. A correct tap here reaches the
            // win branch of loadNextQuestion.
            case R.id.btnAnswerOneLTen5:
                String textAnswerOne5 = questions.getAnswerOne();
                String Answer51 = questions.getCorrectAnswer();
                if (textAnswerOne5.equals(answer)) {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerOne[4],btnAnswerFour[4],btnAnswerThree[4],btnAnswerTwo[4],Answer51);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen5:
                String textAnswerTwo5 = questions.getAnswerTwo();
                String Answer52 = questions.getCorrectAnswer();
                if (textAnswerTwo5.equals(answer)) {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerTwo[4],btnAnswerOne[4],btnAnswerFour[4],btnAnswerThree[4],Answer52);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen5:
                String textAnswerThree5 = questions.getAnswerThree();
                String Answer53 = questions.getCorrectAnswer();
                if (textAnswerThree5.equals(answer)){
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[4],btnAnswerTwo[4],btnAnswerOne[4],btnAnswerFour[4],Answer53);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen5:
                String textAnswerFour5 = questions.getAnswerFour();
                String Answer54 = questions.getCorrectAnswer();
                if (textAnswerFour5.equals(answer)){
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[4],btnAnswerThree[4],btnAnswerTwo[4],btnAnswerOne[4],Answer54);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen6:
                String textAnswerOne6 = questions.getAnswerOne();
                String Answer61 = questions.getCorrectAnswer();
                if (textAnswerOne6.equals(answer)) {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerOne[5],btnAnswerFour[5],btnAnswerThree[5],btnAnswerTwo[5],Answer61);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen6:
                String textAnswerTwo6 = questions.getAnswerTwo();
                String Answer62 = questions.getCorrectAnswer();
                if (textAnswerTwo6.equals(answer)) {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }else {
                    changeColor(btnAnswerTwo[5],btnAnswerOne[5],btnAnswerFour[5],btnAnswerThree[5],Answer62);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen6:
                String textAnswerThree6 = questions.getAnswerThree();
                String Answer63 = questions.getCorrectAnswer();
                if (textAnswerThree6.equals(answer)){
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[5],btnAnswerTwo[5],btnAnswerOne[5],btnAnswerFour[5],Answer63);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen6:
                String textAnswerFour6 = questions.getAnswerFour();
                String Answer64 = questions.getCorrectAnswer();
                if (textAnswerFour6.equals(answer)){
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[5],btnAnswerThree[5],btnAnswerTwo[5],btnAnswerOne[5],Answer64);
                    lostState();
                }
                break;
        }
    }

    /**
     * Called after each correct answer. At the fifth question it ends the round with a win.
     * Otherwise it moves the counter on by one, fills that slot from the shuffled list, refreshes
     * answer and slides the flipper forward. For example, after the first correct tap the counter
     * goes from 0 to 1, and slot index 1 receives list entry 1.
     */
    public void loadNextQuestion(){
        //this method is to display next level question
        if (questionCounter == 4){
            // Stopping Global before winState freezes progressState, so the score uses the count
            // at the last correct tap. Setting destroy lets the timer loop exit.
            Global.stopRunning();
            Global.destroy = true;
            winState();
        }
        else if (questionCounter >= 0 && questionCounter <= 4) {
            // This branch only runs for counters 0 to 3, because 4 is caught above. After the
            // increment the counter is 1 to 4, inside the five-entry arrays and the list's first
            // five entries.
            questionCounter = questionCounter + 1;
            questions = null;
            questions = questionsList.get(questionCounter);
            // The new slot is filled before showNext, so its content is already set when the
            // flipper advances.
            textViews[questionCounter].setText(questions.getQuestion());
            btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
            btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
            btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
            btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
            answer = "";
            answer = questions.getCorrectAnswer();
            // The animations load through the activity, so this step needs the fragment still
            // attached.
            statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
            // The interval only affects automatic flipping; showNext moves exactly one page on its
            // own.
            statementViewFlipper.setFlipInterval(700);
            statementViewFlipper.showNext();
        }
    }
    /**
     * Finishes a won round. It scores from the frozen count, then replaces this fragment with the
     * description screen, passing levelRound 2 and levelResult win.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");
        // The return value is not used here; the score is kept through the preference that
        // giveScore writes before the transaction is committed.
        giveScore(progressState);
        Level15TapAnswerDescription level12DescriptionFragment = new Level15TapAnswerDescription();
        level12DescriptionFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, level12DescriptionFragment);
        fragmentTransaction.commit();
    }
    /**
     * Wrong-answer ending, run on the UI thread from onClick. It stops the count, shows the
     * overlay with touches blocked and plays StandUp on the cross. It then swaps the cross for the
     * tap prompt and, 500 ms later, restores touches and makes the overlay open the failed screen.
     */
    public void lostState() {
        Global.stopRunning();
        Global.destroy = true;
        // The overlay is shown before the attachment check; everything after the check needs the
        // activity window.
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        if (getLifecycleActivity() == null) {
            return;
        }
        getLifecycleActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);
        // Unlike the timeout chain, this path runs a single StandUp at the library's default
        // duration, with no RollIn or RollOut of the prompt.
        YoYo.with(Techniques.StandUp)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivTimeOutCross.setVisibility(View.GONE);
                        tvTapToContinue.setVisibility(View.VISIBLE);
                        // The prompt is visible for 500 ms before touches are restored and a tap
                        // on the overlay can act.
                        new Handler().postDelayed(() -> {
                            if (getLifecycleActivity() == null) {
                                return;
                            }
                            getLifecycleActivity().getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 1);
                                // 1 marks a wrong answer, while the timeout path sends 0.
                                bundle.putInt("roundFailReason", 1);
                                bundle.putString("levelResult", "fail");
                                Level15TapAnswerFailed level12FragFailed = new Level15TapAnswerFailed();
                                level12FragFailed.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.fragPlaceholder, level12FragFailed);
                                fragmentTransaction.commit();
                            });
                        },500);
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
     * Maps elapsed ticks to points, with fewer ticks scoring more. Up to 30000 gives 25, up to
     * 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5. For
     * example, progressState 42000 falls in the third band and yields 15. A count of 0, or of
     * 60000 and above, matches no band, returns 0 and writes nothing.
     */
    public int giveScore(int progress2 ){
        int score = 0;
        if (progress2 > 0 && progress2 <= 30000){
            score = 25;
            // Each band stores its points under totalLevelScore through AppSP, so the stored value
            // and the returned score match whenever a band applies.
            sp.savePreferences("totalLevelScore", 25);
        }
        else if (progress2 > 30000 && progress2 <= 40000){
            score = 20;
            sp.savePreferences("totalLevelScore", 20);
        }
        else if (progress2 > 40000 && progress2 <= 45000){
            score = 15;
            sp.savePreferences("totalLevelScore", 15);
        }
        else if (progress2 > 45000 && progress2 <= 50000){
            score = 10;
            sp.savePreferences("totalLevelScore", 10);
        }
        else if (progress2 > 50000 && progress2 < 60000){
            score = 5;
            sp.savePreferences("totalLevelScore", 5);
        }
        // Prints what AppSP now holds for the key. When no band matched, that is whatever was
        // stored before this call.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return score;
    }
}
