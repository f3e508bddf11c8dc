/*
 * Runs one timed round of five multiple-choice questions. When the view is created, the question
 * list is shuffled and five slots of views are looked up by composed resource names. A background
 * thread then fills a progress bar toward 60000. onClick checks the tapped option against
 * `answer`: a correct answer flips the ViewFlipper to the next slot through loadNextQuestion, and
 * a wrong one ends the round in lostState. A full bar ends the round through the time-out screen,
 * and a correct fifth answer ends it in winState, which scores the elapsed progress.
 * questionCounter indexes both the question list and every view array, and Global's running and
 * destroy flags tell the timer thread when to stop.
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
 * Each answer button in every slot uses this fragment as its click listener, so one onClick
 * handles all taps and tells them apart by view id.
 */
public class Level_19FirstRound extends Fragment implements View.OnClickListener{
    
    /**
     * Holds one page per question slot; showNext is called once per correct answer, so the visible
     * page stays in step with questionCounter.
     */
    private ViewFlipper statementViewFlipper;
    /**
     * Slot arrays indexed 0 to answerSlotCount-1, where index i holds the view whose resource name
     * ends in i+1.
     */
    private TextView[] textViews;
    /**
     * One array per option position, so btnAnswerThree[2] is the third option button on the third
     * question's page.
     */
    private Button[] btnAnswerOne, btnAnswerTwo, btnAnswerThree, btnAnswerFour;
    private RelativeLayout[] relativeLayouts;
    
    /**
     * The question currently shown, always questionsList.get(questionCounter) once initViews has
     * run.
     */
    private Level19Question questions;
    private List<Level19Question> questionsList;

    /**
     * Correct answer text of the current question; onClick compares the tapped option's text
     * against it, and loadNextQuestion replaces it whenever questions changes.
     */
    public String answer;

    /**
     * Each prefix is joined with a 1-based slot number to form a resource id name, for example
     * "rlViewLTen" + 1 gives "rlViewLTen1".
     */
    private String relativeLayoutPrefix = "rlViewLTen";
    private String textViewsPrefix = "tvStatementLTen";
    private String btnAnswerOnePrefix = "btnAnswerOneLTen";
    private String btnAnswerTwoPrefix = "btnAnswerTwoLTen";
    private String btnAnswerThreePrefix = "btnAnswerThreeLTen";
    private String btnAnswerFourPrefix = "btnAnswerFourLTen";

    /**
     * Index of the question on screen, from 0 to 4; a correct answer while it is 4 wins the round.
     */
    private int questionCounter = 0;
    /**
     * Sizes every view array, so only the first five entries of the shuffled list are ever shown.
     */
    private int answerSlotCount = 5;

    private ProgressBar progressbar;
    /**
     * Elapsed time in bar units, up to 60000. The timer thread writes it, while the posted UI
     * updates and giveScore read it; volatile makes those reads see the latest write.
     */
    public volatile int progressState = 0;
    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. The timer
     * posts setProgress through it instead of touching the bar from its own thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so it holds the timer of the most recently set-up round, shared by all instances of
     * this class.
     */
    public  static Thread mThread;

    /**
     * Overlay views reused by both the time-out sequence and lostState.
     */
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    /**
     * Preference store, assigned in onViewCreated and read only by giveScore.
     */
    AppSP sp;

    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; views are looked up later in onViewCreated.
        View rootView = inflater.inflate(R.layout.level19_first_round, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned before any path can reach giveScore.
        sp = AppSP.getInstance(getContext());

        // These Global calls come before initViews starts the timer thread, whose loop reads
        // Global.running, Global.isRunning() and Global.destroy.
        Global.startRunning();
        Global.alive();

        initViews(view);

        // Ad setup only touches adView, so it runs after the game views are ready.
        createAd(view);
    }

    /**
     * Requests a banner ad and toggles its visibility by result: hidden if loading fails, shown
     * once it loads.
     */
    public void createAd(View view){
        adView = (AdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener(){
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
     * Picks the first question and builds all slot views. The order matters: questions and answer
     * must be set before initTV and the initB methods write slot 0, and the progress bar comes
     * last so the timer starts only after every view it touches exists.
     */
    public void initViews(View view){
        statementViewFlipper = view.findViewById(R.id.statementViewFlipper);
        
        // Data supplies the question set; the empty ArrayList created next is replaced by that
        // list straight away.
        Data data = new Data();
        questionsList = new ArrayList<>();
        
        questionsList = data.getLevel19QuestionsSet1();
        // Shuffles the returned list in place, so each play shows a different first five
        // questions.
        Collections.shuffle(questionsList);
        
        questions = new Level19Question();
        // questionCounter is 0 here, so this is the first shuffled question.
        questions = questionsList.get(questionCounter);

        // Must be set before the first tap, because onClick compares against this field.
        answer = questions.getCorrectAnswer();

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
     * Looks up the five slot containers. Each id name is built from the prefix and the 1-based
     * slot number and resolved at runtime with getIdentifier.
     */
    public void initRL(View view){
        relativeLayouts = new RelativeLayout[answerSlotCount];

        for (int i=0; i < relativeLayouts.length; i++){
            // For i = 0 this yields "rlViewLTen1", so array index and name number differ by one.
            String answerSlot = relativeLayoutPrefix;
            String id = answerSlot + (i+1);

            int relativeLayoutID = getResources().getIdentifier(id, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(relativeLayoutID);
        }
    }
    
    /**
     * Looks up the five statement views and applies the font to every one of them. Only the
     * current slot gets text.
     */
    public void initTV(View view){
        textViews = new TextView[answerSlotCount];
        
        for (int i=0; i < textViews.length; i++){
            String answerSlot = textViewsPrefix;
            String id = answerSlot + (i+1);
            
            int textViewID = getResources().getIdentifier(id, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(textViewID);

            // Every slot is styled now, even those still empty, so later slots need no styling
            // when loadNextQuestion fills them.
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), textViews[i], "quantify.ttf");
        }
        // Only the slot at questionCounter (0 at this point) gets text; later slots are filled as
        // they are reached.
        textViews[questionCounter].setText(questions.getQuestion());
    }

    /**
     * Looks up, styles and registers the click listener for the first-option button in each slot,
     * then sets the current slot's text. initB2, initB3 and initB4 repeat this for the other
     * option positions.
     */
    public void initB1(View view){
        btnAnswerOne = new Button[answerSlotCount];

        for (int i=0; i < btnAnswerOne.length; i++){
            String answerSlot = btnAnswerOnePrefix;
            String id = answerSlot + (i+1);

            int buttonID = getResources().getIdentifier(id, "id", getLifecycleActivity().getPackageName());
            btnAnswerOne[i] = view.findViewById(buttonID);

            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerOne[i], "quantify.ttf");
            // The listener goes on every slot's button, not only the visible one, so taps on later
            // pages reach onClick too.
            btnAnswerOne[i].setOnClickListener(this);
        }
        // Text comes from getAnswerOne, the same getter onClick uses for this position, so the
        // compared text matches what the button shows.
        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
    }

    /**
     * Same steps as initB1, for the second option of each question.
     */
    public void initB2(View view){
        btnAnswerTwo = new Button[answerSlotCount];

        for (int i=0; i < btnAnswerTwo.length; i++){
            String answerSlot = btnAnswerTwoPrefix;
            String id = answerSlot + (i+1);

            int buttonID = getResources().getIdentifier(id, "id", getLifecycleActivity().getPackageName());
            btnAnswerTwo[i] = view.findViewById(buttonID);

            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerTwo[i], "quantify.ttf");
            btnAnswerTwo[i].setOnClickListener(this);
        }
        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
    }

    /**
     * Same steps as initB1, for the third option of each question.
     */
    public void initB3(View view){
        btnAnswerThree = new Button[answerSlotCount];

        for (int i=0; i < btnAnswerThree.length; i++){
            String answerSlot = btnAnswerThreePrefix;
            String id = answerSlot + (i+1);

            int buttonID = getResources().getIdentifier(id, "id", getLifecycleActivity().getPackageName());
            btnAnswerThree[i] = view.findViewById(buttonID);

            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerThree[i], "quantify.ttf");
            btnAnswerThree[i].setOnClickListener(this);
        }
        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
    }

    /**
     * Same steps as initB1, for the fourth option of each question.
     */
    public void initB4(View view){
        btnAnswerFour = new Button[answerSlotCount];

        for (int i=0; i < btnAnswerFour.length; i++){
            String answerSlot = btnAnswerFourPrefix;
            String id = answerSlot + (i+1);

            int buttonID = getResources().getIdentifier(id, "id", getLifecycleActivity().getPackageName());
            btnAnswerFour[i] = view.findViewById(buttonID);

            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnAnswerFour[i], "quantify.ttf");
            btnAnswerFour[i].setOnClickListener(this);
        }
        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
    }

    /**
     * Sets up the bar and starts the timer thread; the thread keeps running until the bar fills or
     * Global.destroy is set.
     */
    public void initProgressBar(View view){
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);

        // 60000 matches the loop limit and the upper edge of giveScore's bands.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // Timer thread: advances the progress bar and shows the time-out screen when it fills up
         mThread = new Thread(() -> {
            // Ends when progress reaches 60000, or earlier through the return that runs once
            // Global.destroy is true.
            while (progressState < 60000) {
                if (Global.running) {
                    // Each active pass adds 2 and then sleeps at least 1 ms. Filling 60000
                    // therefore takes 30000 passes, which is at least about 30 seconds of running
                    // time.
                    progressState += 2;
                    // The posted lambda reads progressState when it runs, so it may show a later
                    // value than the one just written.
                    mHandler.post(() -> {
                        progressbar.setProgress(progressState);
                    });
                }
                // Time-out path. It runs at most once, because destroy is set here and the check
                // below then returns.
                if (progressState >= 60000) {
                    // Stops the clock and marks the round finished, so the check further down ends
                    // this thread.
                    Global.stopRunning();
                    Global.destroy = true;

                    // If the fragment has no activity any more, the thread ends without showing
                    // the time-out screen.
                    if (getLifecycleActivity() == null) {
                        return;
                    }

                    // View and window changes must run on the main thread, so the whole time-out
                    // sequence is posted there.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        // Blocks all touches on the window while the animations play, so no answer
                        // can be tapped after the time-out.
                        getLifecycleActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // Chained sequence: the cross drops out over one second, then after 500 ms
                        // the tap-to-continue text rolls in over one second, then rolls out, and
                        // 500 ms after that touches return and a tap on the overlay opens the
                        // failed screen.
                        YoYo.with(Techniques.DropOut)
                                .duration(1000)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {}
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Created inside an animation callback on the main thread,
                                        // so the delayed step also runs there.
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

                                                            // No duration is set here, so the library's default
                                                            // applies.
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
                                                                                // The activity may be gone after the delays, so the
                                                                                // window and transaction steps are skipped in that
                                                                                // case.
                                                                                if (getLifecycleActivity() == null) {
                                                                                    return;
                                                                                }

                                                                                // Touches are restored only at this point, so the
                                                                                // overlay click below is the first input accepted
                                                                                // after the time-out.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                // Tapping the overlay passes round 1 and fail reason
                                                                                // 0 to the failed screen; lostState passes reason 1,
                                                                                // which separates a time-out from a wrong answer.
                                                                                rlTimeOutScreen.setOnClickListener(view -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound", 1);
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");

                                                                                    Level19_Failed frag = new Level19_Failed();
                                                                                    frag.setArguments(bundle);

                                                                                    // Replaces this fragment in fragPlaceholder, which
                                                                                    // ends this round's screen.
                                                                                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    fragmentTransaction.replace(R.id.fragPlaceholder, frag);
                                                                                    fragmentTransaction.commit();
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
                                    public void onAnimationCancel(Animator animation) {}
                                    @Override
                                    public void onAnimationRepeat(Animator animation) {}
                                })
                                .playOn(ivTimeOutCross);
                    });
                }

                try {
                    // Checked before sleeping. Time-out, wrong answer and win all set destroy, so
                    // the thread ends after any of the three.
                    if (Global.destroy) {
                        return;
                    }

                    // While not running, the loop skips the sleep and goes round again without
                    // advancing progress.
                    if (!Global.isRunning()) {
                        continue;
                    }

                    // One millisecond pause per pass, which sets the pace of the bar.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop carries on with the next pass.
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }

    /**
     * btn1 is the tapped wrong button and turns red. The other three are then checked in argument
     * order, and only the first whose text equals Answer turns green. If none matches, only the
     * red mark is shown.
     */
    public void changeColor(Button btn1, Button btn2, Button btn3, Button btn4, String Answer){
        btn1.setBackgroundColor(Color.RED);
        if (btn2.getText().toString().equals(Answer)){
            btn2.setBackgroundColor(Color.GREEN);
        } else if (btn3.getText().toString().equals(Answer)) {
            btn3.setBackgroundColor(Color.GREEN);
        }else if (btn4.getText().toString().equals(Answer)) {
            btn4.setBackgroundColor(Color.GREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case takes the option text for the tapped button's position from the current
        // question, not from the button, and compares it with answer. A match turns that button
        // green and calls loadNextQuestion. A mismatch passes the tapped button first to
        // changeColor and then calls lostState.
        switch (v.getId()){
            // The number at the end of the id, minus one, gives the slot index, so
            // btnAnswerFourLTen1 uses index 0 of each array.
            case R.id.btnAnswerFourLTen1:
                String CBFourQ1 = questions.getAnswerFour();
                String answerQ1 = questions.getCorrectAnswer();
                // answer and getCorrectAnswer hold the same text, since loadNextQuestion updates
                // the field whenever questions changes.
                if (CBFourQ1.equals(answer)) {
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    // Example: if option four is tapped on the first page and option two is
                    // correct, btnAnswerFour[0] turns red and btnAnswerTwo[0] turns green.
                    changeColor(btnAnswerFour[0], btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], answerQ1);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen2:
                String CBFourQ2 = questions.getAnswerFour();
                String answerQ2 = questions.getCorrectAnswer();
                if (CBFourQ2.equals(answer)) {
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], answerQ2);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen3:
                String CBFourQ3 = questions.getAnswerFour();
                String answerQ3 = questions.getCorrectAnswer();
                if (CBFourQ3.equals(answer)) {
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], answerQ3);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen4:
                String CBFourQ4 = questions.getAnswerFour();
                String answerQ4 = questions.getCorrectAnswer();
                if (CBFourQ4.equals(answer)) {
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], answerQ4);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen5:
                String CBFourQ5 = questions.getAnswerFour();
                String answerQ5 = questions.getCorrectAnswer();
                if (CBFourQ5.equals(answer)) {
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], answerQ5);

                    lostState();
                }
                break;
            case R.id.btnAnswerFourLTen6:
                String CBFourQ6 = questions.getAnswerFour();
                String answerQ6 = questions.getCorrectAnswer();
                if (CBFourQ6.equals(answer)) {
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], answerQ6);

                    lostState();
                }
                break;
            // First-option cases follow the same pattern, using getAnswerOne and btnAnswerOne as
            // the tapped button.
            case R.id.btnAnswerOneLTen1:
                String CBOneQ1 = questions.getAnswerOne();
                String answerQ1_1 = questions.getCorrectAnswer();
                if (CBOneQ1.equals(answer)) {
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[0], btnAnswerTwo[0], btnAnswerThree[0], btnAnswerFour[0], answerQ1_1);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen2:
                String CBOneQ2 = questions.getAnswerOne();
                String answerQ2_1 = questions.getCorrectAnswer();
                if (CBOneQ2.equals(answer)) {
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], btnAnswerTwo[1], answerQ2_1);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen3:
                String CBOneQ3 = questions.getAnswerOne();
                String answerQ3_1 = questions.getCorrectAnswer();
                if (CBOneQ3.equals(answer)) {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], btnAnswerTwo[2], answerQ3_1);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen4:
                String CBOneQ4 = questions.getAnswerOne();
                String answerQ4_1 = questions.getCorrectAnswer();
                if (CBOneQ4.equals(answer)) {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], btnAnswerTwo[3], answerQ4_1);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen5:
                String CBOneQ5 = questions.getAnswerOne();
                String answerQ5_1 = questions.getCorrectAnswer();
                if (CBOneQ5.equals(answer)) {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], btnAnswerTwo[4], answerQ5_1);

                    lostState();
                }
                break;
            case R.id.btnAnswerOneLTen6:
                String CBOneQ6 = questions.getAnswerOne();
                String answerQ6_1 = questions.getCorrectAnswer();
                if (CBOneQ6.equals(answer)) {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], btnAnswerTwo[5], answerQ6_1);

                    lostState();
                }
                break;
            // Third-option cases follow the same pattern, using getAnswerThree and btnAnswerThree
            // as the tapped button.
            case R.id.btnAnswerThreeLTen1:
                String CBThreeQ1 = questions.getAnswerThree();
                String answerQ1_2 = questions.getCorrectAnswer();
                if (CBThreeQ1.equals(answer)) {
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[0], btnAnswerTwo[0], btnAnswerOne[0], btnAnswerFour[0], answerQ1_2);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen2:
                String CBThreeQ2 = questions.getAnswerThree();
                String answerQ2_2 = questions.getCorrectAnswer();
                if (CBThreeQ2.equals(answer)) {
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[1], btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], answerQ2_2);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen3:
                String CBThreeQ3 = questions.getAnswerThree();
                String answerQ3_2 = questions.getCorrectAnswer();
                if (CBThreeQ3.equals(answer)) {
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[2], btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], answerQ3_2);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen4:
                String CBThreeQ4 = questions.getAnswerThree();
                String answerQ4_2 = questions.getCorrectAnswer();
                if (CBThreeQ4.equals(answer)) {
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[3], btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], answerQ4_2);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen5:
                String CBThreeQ5 = questions.getAnswerThree();
                String answerQ5_2 = questions.getCorrectAnswer();
                if (CBThreeQ5.equals(answer)) {
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[4], btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], answerQ5_2);

                    lostState();
                }
                break;
            case R.id.btnAnswerThreeLTen6:
                String CBThreeQ6 = questions.getAnswerThree();
                String answerQ6_2 = questions.getCorrectAnswer();
                if (CBThreeQ6.equals(answer)) {
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerThree[5], btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], answerQ6_2);

                    lostState();
                }
                break;
            // Second-option cases follow the same pattern, using getAnswerTwo and btnAnswerTwo as
            // the tapped button.
            case R.id.btnAnswerTwoLTen1:
                String CBTwoQ1 = questions.getAnswerTwo();
                String answerQ1_3 = questions.getCorrectAnswer();
                if (CBTwoQ1.equals(answer)) {
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[0], btnAnswerOne[0], btnAnswerThree[0], btnAnswerFour[0], answerQ1_3);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen2:
                String CBTwoQ2 = questions.getAnswerTwo();
                String answerQ2_3 = questions.getCorrectAnswer();
                if (CBTwoQ2.equals(answer)) {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[1], btnAnswerOne[1], btnAnswerFour[1], btnAnswerThree[1], answerQ2_3);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen3:
                String CBTwoQ3 = questions.getAnswerTwo();
                String answerQ3_3 = questions.getCorrectAnswer();
                if (CBTwoQ3.equals(answer)) {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[2], btnAnswerOne[2], btnAnswerFour[2], btnAnswerThree[2], answerQ3_3);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen4:
                String CBTwoQ4 = questions.getAnswerTwo();
                String answerQ4_3 = questions.getCorrectAnswer();
                if (CBTwoQ4.equals(answer)) {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[3], btnAnswerOne[3], btnAnswerFour[3], btnAnswerThree[3], answerQ4_3);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen5:
                String CBTwoQ5 = questions.getAnswerTwo();
                String answerQ5_3 = questions.getCorrectAnswer();
                if (CBTwoQ5.equals(answer)) {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[4], btnAnswerOne[4], btnAnswerFour[4], btnAnswerThree[4], answerQ5_3);

                    lostState();
                }
                break;
            case R.id.btnAnswerTwoLTen6:
                String CBTwoQ6 = questions.getAnswerTwo();
                String answerQ6_3 = questions.getCorrectAnswer();
                if (CBTwoQ6.equals(answer)) {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                } else {
                    changeColor(btnAnswerTwo[5], btnAnswerOne[5], btnAnswerFour[5], btnAnswerThree[5], answerQ6_3);

                    lostState();
                }
                break;
        }
    }
    
    /**
     * Called after each correct answer. It either ends the round with a win or fills the next slot
     * and flips to it.
     */
    public void loadNextQuestion(){

        // After correct answers at 0, 1, 2 and 3 the counter is 4, so a correct answer here is the
        // fifth and wins.
        if (questionCounter == 4){
            // Stopping the clock before winState keeps progressState fixed while giveScore reads
            // it.
            Global.stopRunning();
            Global.destroy = true;

            winState();
        } else {
            // Inside this branch the counter is 0 to 3, so the increment yields 1 to 4, which
            // stays within the five-slot arrays and the first five list entries.
            if (questionCounter >= 0 && questionCounter <= 4){
                questionCounter++;
                questions = null;
                questions = questionsList.get(questionCounter);

                // The next slot's texts are written before showNext brings its page into view.
                textViews[questionCounter].setText(questions.getQuestion());
                btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
                btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
                btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
                btnAnswerFour[questionCounter].setText(questions.getAnswerFour());

                answer = "";
                // Must change together with questions, because onClick compares against this
                // field.
                answer = questions.getCorrectAnswer();

                // New pages slide in from the left while old ones slide out to the right.
                statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
                statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
                // The flip interval only affects automatic flipping, which is not started here;
                // showNext alone moves the page.
                statementViewFlipper.setFlipInterval(700);
                statementViewFlipper.showNext();
            }
        }
    }

    /**
     * Win path: scores the frozen progress value, then replaces this fragment with the description
     * screen, passing round 2 and result "win".
     */
    public void winState(){
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");
        
        // progressState has stopped changing at this point, because loadNextQuestion stopped the
        // clock first.
        giveScore(progressState);

        Level19_Description frag = new Level19_Description();
        frag.setArguments(bundle);
        
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, frag);
        fragmentTransaction.commit();
    }

    /**
     * Wrong-answer path, called from onClick on the main thread. It ends the timer, plays a short
     * animation, and leaves the overlay as the only way on to the failed screen.
     */
    public void lostState(){
        Global.stopRunning();
        // Makes the timer thread return at its next check, so the time-out path cannot also start.
        Global.destroy = true;

        // The overlay is shown before the activity check, so it appears even if the remaining
        // steps are skipped.
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        if (getLifecycleActivity() == null) {
            return;
        }

        // Touch is blocked so no further answers can be tapped during the animation.
        getLifecycleActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ivTimeOutCross.setVisibility(View.VISIBLE);
        // StandUp runs with the library's default duration. When it ends, the cross is hidden and
        // the prompt shown, and after 500 ms touches return and the overlay click is armed.
        YoYo.with(Techniques.StandUp)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        ivTimeOutCross.setVisibility(View.GONE);
                        tvTapToContinue.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(() -> {
                            if (getLifecycleActivity() == null) {
                                return;
                            }

                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Fail reason 1 marks a wrong answer, unlike reason 0 from the
                            // time-out sequence.
                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 1);
                                bundle.putInt("roundFailReason", 1);
                                bundle.putString("levelResult", "fail");

                                Level19_Failed frag = new Level19_Failed();
                                frag.setArguments(bundle);

                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.fragPlaceholder, frag);
                                fragmentTransaction.commit();
                            });
                        }, 500);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                })
                .playOn(ivTimeOutCross);
    }
    
    /**
     * Maps elapsed progress to points: up to 30000 gives 25, up to 40000 gives 20, up to 45000
     * gives 15, up to 50000 gives 10, and anything below 60000 gives 5. For example, 35000 falls
     * in the second band and gives 20; exactly 50000 matches the 10-point band first.
     */
    public int giveScore(int progressState){
        int score = 0;
        if (progressState > 0 && progressState <= 30000){
            score = 25;
            // Each band writes the same key, replacing any stored total with this round's score.
            sp.savePreferences("totalLevelScore", 25);
        } else if (progressState > 30000 && progressState <= 40000){
            score = 20;
            sp.savePreferences("totalLevelScore", 20);
        } else if (progressState > 40000 && progressState <= 45000){
            score = 15;
            sp.savePreferences("totalLevelScore", 15);
        } else if (progressState > 45000 && progressState <= 50000){
            score = 10;
            sp.savePreferences("totalLevelScore", 10);
        } else if (progressState >= 50000 && progressState < 60000){
            score = 5;
            sp.savePreferences("totalLevelScore", 5);
        } else  score = 0;

        // Reads the key back and prints it to standard output.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return score;
    }
}
