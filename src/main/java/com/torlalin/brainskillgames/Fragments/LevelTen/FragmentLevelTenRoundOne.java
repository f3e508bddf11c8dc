/*
 * Runs a timed multiple-choice maths round with six question slots in a ViewFlipper, each holding
 * a statement and four answer buttons, which are filled one at a time from a shuffled question
 * list. A background thread raises progressState while the shared Global running flag is set and
 * mirrors it into a progress bar. When progressState reaches 60000, the thread plays a time-out
 * animation, and once that finishes, tapping the overlay replaces this fragment with the failed
 * screen. onClick compares the tapped option with the current correct answer: a match calls
 * loadNextQuestion, which fills and flips to the next slot or, after the sixth, scores the elapsed
 * time and opens the description screen. A wrong pick highlights the answers, stops the timer
 * through Global and runs a similar overlay sequence with a different fail reason. initViews must
 * wire every slot before any click or timer event, since all paths index the slot arrays by
 * questionCounter.
 */
package com.torlalin.brainskillgames.Fragments.LevelTen;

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
import com.torlalin.brainskillgames.Model.MathsQuestions;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One listener serves all 24 answer buttons (six slots times four option columns), and onClick
 * tells them apart by view id.
 */
public class FragmentLevelTenRoundOne extends Fragment implements View.OnClickListener{

    /**
     * Resource-name prefixes. Each init method appends the slot number 1 to 6 and resolves the
     * name with getIdentifier, so array index 0 maps to "rlViewLTen1" and index 5 maps to
     * "rlViewLTen6".
     */
    private String relativeLayoutPrefix     = "rlViewLTen";
    private String textViewsPrefix          = "tvStatementLTen";
    private String btnAnswerOnePrefix       = "btnAnswerOneLTen";
    private String btnAnswerTwoPrefix       = "btnAnswerTwoLTen";
    private String btnAnswerThreePrefix     = "btnAnswerThreeLTen";
    private String btnAnswerFourPrefix      = "btnAnswerFourLTen";

    /**
     * Overlay shown on time-out or on a wrong answer. Its cross image and tap prompt are animated
     * in turn, and the overlay itself then becomes the tap target that leaves the round.
     */
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    AdView adView;
    /**
     * Preference store that giveScore writes the round score into.
     */
    AppSP sp;

    /**
     * Per-slot view arrays of length slotCount, indexed in step with questionCounter. Only entries
     * up to the current counter have been given question text.
     */
    private RelativeLayout[] relativeLayouts;
    private TextView[] textViews;
    private Button[] btnAnswerOne;
    private Button[] btnAnswerTwo;
    private Button[] btnAnswerThree;
    private Button[] btnAnswerFour;

    /**
     * Index of the current question and slot, from 0 to 5. loadNextQuestion raises it by one per
     * correct answer and treats 5 as the last question.
     */
    private int questionCounter = 0;
    /**
     * Number of slots. It must match the numbered ids in the layout and the six cases per option
     * column in onClick.
     */
    private int slotCount = 6;
    /**
     * Question currently on screen. Every onClick case reads its option text from this object,
     * whichever slot's button was tapped.
     */
    private MathsQuestions questions;
    private List<MathsQuestions> questionsList;
    private ViewFlipper statementViewFlipper;
    /**
     * Correct answer text of the current question. Each onClick case compares the chosen option
     * against it with equals, so an option counts only if its text matches exactly.
     */
    public String answer;

    /**
     * Handler through which the timer thread sends progress-bar updates, so that setProgress runs
     * on this handler's looper rather than on the timer thread.
     */
    private Handler mHandler;
    private ProgressBar progressbar;
    /**
     * Elapsed timer ticks. The timer thread writes the value, while the posted progress updates
     * and winState read it on the UI thread; volatile makes each write visible across those
     * threads. 60000 is the time-out value and the upper bound of giveScore's bands.
     */
    public volatile int progressState = 0;
    /**
     * Static handle to the most recently started timer thread. roundThread keeps the same thread
     * for this instance so that onDestroyView can interrupt it.
     */
    public static Thread mThread;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    public FragmentLevelTenRoundOne() {
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_ten_round_one,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sp = AppSP.getInstance(getContext());

        Global.startRunning();
        Global.alive();

        initViews(view);
        createAd(view);
    }

    @Override
    public void onDestroyView() {
        if (roundThread != null) roundThread.interrupt();
        super.onDestroyView();
    }

    /**
     * Null until initProgressBar starts the thread, which is why onDestroyView checks it before
     * interrupting.
     */
    private Thread roundThread;

    /**
     * Loads and shuffles the question set, makes the first entry the current question, binds the
     * overlay views, then wires every slot. The init calls rely on questions and questionCounter
     * being set first, because each writes the current question's text into slot 0.
     */
    public void initViews(View view)
    {
        statementViewFlipper = (ViewFlipper)view.findViewById(R.id.statementViewFlipper);
        Data data = new Data();
        questionsList           = new ArrayList<>();
        // Collections.shuffle rearranges this list in place, so the returned list must support
        // element replacement. It also needs at least six entries for loadNextQuestion to reach
        // index 5.
        questionsList           = data.getMathQuestionSetZero();

        // Shuffling means each play presents the questions in a different order, while slots are
        // still filled strictly from index 0 upward.
        Collections.shuffle(questionsList);

        questions               = new MathsQuestions();

        // Starts from index 0 of the shuffled list. loadNextQuestion later reads the following
        // entries in order.
        questions               = questionsList.get(questionCounter);
        answer                  = questions.getCorrectAnswer();

        // These overlay views are used by both the time-out path in the timer thread and
        // lostState. They must be bound before initProgressBar starts the thread.
        rlTimeOutScreen = (RelativeLayout)view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = (ImageView)view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = (TextView)view.findViewById(R.id.tvTapToContinue);

        // The order of these calls matters only for initProgressBar, which comes last so the timer
        // starts after every button is wired.
        initRL(view);
        initTV(view);
        initB1(view);
        initB2(view);
        initB3(view);
        initB4(view);
        initProgressBar(view);
    }

    public void createAd(View view)
    {
        // The listener hides the ad view when loading fails and shows it once an ad has loaded, so
        // visibility follows the load result.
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

    public void initRL(View view)
    {
        relativeLayouts = new RelativeLayout[slotCount];
        for(int i = 0; i < relativeLayouts.length; i++)
        {
            String IDCompiler = relativeLayoutPrefix+(i+1);
            int resourceID = getResources().getIdentifier(IDCompiler,"id",getLifecycleActivity().getPackageName());
            relativeLayouts[i] = (RelativeLayout) view.findViewById(resourceID);
        }
    }

    public void initTV(View view)
    {
        textViews = new TextView[slotCount];
        for(int i = 0; i < textViews.length; i++)
        {
            String IDCompiler = textViewsPrefix+(i+1);
            int resourceID = getResources().getIdentifier(IDCompiler,"id",getLifecycleActivity().getPackageName());
            textViews[i] = (TextView) view.findViewById(resourceID);
            // Applies the statement font to every slot, including slots whose text is set later by
            // loadNextQuestion.
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),textViews[i],"helvetica.ttf");
        }

        // Only the first slot gets its statement now. Later slots are filled when loadNextQuestion
        // reaches them.
        textViews[questionCounter].setText(questions.getQuestion());
    }

    public void initB1(View view)
    {
        btnAnswerOne = new Button[slotCount];
        for(int i = 0; i < btnAnswerOne.length; i++)
        {
            String IDCompiler = btnAnswerOnePrefix+(i+1);
            int resourceID = getResources().getIdentifier(IDCompiler,"id",getLifecycleActivity().getPackageName());
            btnAnswerOne[i] = (Button)view.findViewById(resourceID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnAnswerOne[i],"quantify.ttf");
            // Registering the fragment itself as the listener is what routes every answer tap into
            // the single onClick switch.
            btnAnswerOne[i].setOnClickListener(this);
        }

        // Only slot 0 gets its option text here. The other slots are written by loadNextQuestion.
        btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
    }

    public void initB2(View view)
    {
        btnAnswerTwo = new Button[slotCount];
        for(int i = 0; i < btnAnswerTwo.length; i++)
        {
            String IDCompiler = btnAnswerTwoPrefix+(i+1);
            int resourceID = getResources().getIdentifier(IDCompiler,"id",getLifecycleActivity().getPackageName());
            btnAnswerTwo[i] = (Button)view.findViewById(resourceID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnAnswerTwo[i],"quantify.ttf");
            btnAnswerTwo[i].setOnClickListener(this);
        }

        btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
    }

    public void initB3(View view)
    {
        btnAnswerThree = new Button[slotCount];
        for(int i = 0; i < btnAnswerThree.length; i++)
        {
            String IDCompiler = btnAnswerThreePrefix+(i+1);
            int resourceID = getResources().getIdentifier(IDCompiler,"id",getLifecycleActivity().getPackageName());
            btnAnswerThree[i] = (Button)view.findViewById(resourceID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnAnswerThree[i],"quantify.ttf");
            btnAnswerThree[i].setOnClickListener(this);
        }

        btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
    }

    public void initB4(View view)
    {
        btnAnswerFour = new Button[slotCount];
        for(int i = 0; i < btnAnswerFour.length; i++)
        {
            String IDCompiler = btnAnswerFourPrefix+(i+1);
            int resourceID = getResources().getIdentifier(IDCompiler,"id",getLifecycleActivity().getPackageName());
            btnAnswerFour[i] = (Button)view.findViewById(resourceID);
            Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(),btnAnswerFour[i],"quantify.ttf");
            btnAnswerFour[i].setOnClickListener(this);
        }

        btnAnswerFour[questionCounter].setText(questions.getAnswerFour());
    }

    public void initProgressBar(View view)
    {
        progressbar = (ProgressBar)view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // Counts up roughly once per millisecond while running; reaching 60000 means time out
        mThread = new Thread(() -> {
            // The loop ends when the count reaches 60000 or the thread is interrupted. The checks
            // inside also end it once Global.destroy is set.
            while (progressState < 60000 && !Thread.currentThread().isInterrupted())
            {
                // Counting only while the shared running flag is set lets Global.stopRunning
                // freeze the clock, as lostState and loadNextQuestion do when the round ends.
                if (Global.running)
                {
                    progressState++;
                    // setProgress must run on the UI thread, so each tick posts it. The lambda
                    // reads progressState when it runs, so it can show a later value than the one
                    // just written.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Time-out. On the tick that reaches 60000, the flags are switched off and destroy
                // is set, so the check further down breaks out of the loop after this single post
                // of the overlay work.
                if(progressState>= (60*1000))
                {
                    Global.stopRunning();
                    Global.destroy = true;
                    // Returning here ends the thread without touching any views when the fragment
                    // no longer has an activity.
                    if(getLifecycleActivity()==null) return;
                    getLifecycleActivity().runOnUiThread(()->{
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if(getLifecycleActivity()==null) return;
                        // Blocks touches on the whole window while the animations play, so no
                        // answer can be tapped during the time-out sequence. The flag is cleared
                        // only at the end of the chain.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // The chain runs in this order: the cross drops out over 1000 ms; after
                        // 500 ms the cross is hidden and the tap prompt rolls in over 1000 ms;
                        // then the prompt rolls out; 500 ms later touches are restored and the
                        // overlay becomes clickable.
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
                                                            // No duration is set here, so RollOut uses YoYo's
                                                            // default length.
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            new Handler().postDelayed(()->{
                                                                                if(getLifecycleActivity()==null) return;
                                                                                // Touches come back only after the whole animation
                                                                                // chain, just before the overlay gets its listener.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                // The overlay listener is attached only now, so a
                                                                                // tap before the sequence ends does nothing. Tapping
                                                                                // afterwards replaces this fragment with the failed
                                                                                // screen.
                                                                                rlTimeOutScreen.setOnClickListener(view -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound", 1);
                                                                                    // roundFailReason 0 marks a time-out. lostState
                                                                                    // passes 1 for a wrong answer.
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult","fail");

                                                                                    FragmentLevelTenFailed fragmentLevelTenFailed = new FragmentLevelTenFailed();
                                                                                    fragmentLevelTenFailed.setArguments(bundle);

                                                                                    Fragment fragment = fragmentLevelTenFailed;
                                                                                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    // Replacing the fragment in fragPlaceholder removes
                                                                                    // this round's view, and onDestroyView then
                                                                                    // interrupts the timer thread.
                                                                                    transaction.replace(R.id.fragPlaceholder,fragment);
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
                                })
                                .playOn(ivTimeOutCross);
                    });

                }

                try {
                    // destroy is checked before the running flag, so a finished round leaves the
                    // loop. While the round is only paused, continue repeats the loop without
                    // counting or sleeping.
                    if(Global.destroy) break;
                    if(!Global.isRunning()) continue;
                    // Sleeping 1 ms per tick gives the nominal pace of 60000 ticks for the full
                    // limit, though real sleep lengths can run longer.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt from onDestroyView during sleep lands here and ends the loop.
                    e.printStackTrace();
                    break;
                }
            }
        });

        // Keeps an instance reference alongside the static one, so this fragment interrupts its
        // own thread.
        roundThread = mThread;
        mThread.start();
    }

    public void changeColor(Button one, Button two, Button three, Button four, String Answer)
    {
        one.setBackgroundColor(Color.RED);
        if(two.getText().toString().equals(Answer))
            two.setBackgroundColor(Color.GREEN);
        else if(three.getText().toString().equals(Answer))
            three.setBackgroundColor(Color.GREEN);
        else if(four.getText().toString().equals(Answer))
            four.setBackgroundColor(Color.GREEN);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId())
        {
            // First option column, slot 1, stored at array index 0. The button coloured comes from
            // the case's own index, while the option text always comes from the current question.
            case R.id.btnAnswerOneLTen1 :
                String o1 = questions.getAnswerOne();
                String a1 = questions.getCorrectAnswer();

                // answer and a1 both come from getCorrectAnswer of the current question, so the
                // comparison and the highlight in changeColor use the same text.
                if(o1.equals(answer))
                {
                    btnAnswerOne[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[0],btnAnswerTwo[0],btnAnswerThree[0],btnAnswerFour[0], a1);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen2 :
                String o2 = questions.getAnswerOne();
                String a2 = questions.getCorrectAnswer();

                if(o2.equals(answer))
                {
                    btnAnswerOne[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    // From slot 2 on, the other buttons are passed in a different order. That only
                    // changes which one changeColor checks first when looking for the correct
                    // text.
                    changeColor(btnAnswerOne[1],btnAnswerFour[1],btnAnswerThree[1],btnAnswerTwo[1], a2);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen3 :
                String o3 = questions.getAnswerOne();
                String a3 = questions.getCorrectAnswer();

                if(o3.equals(answer))
                {
                    btnAnswerOne[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[2],btnAnswerFour[2],btnAnswerThree[2],btnAnswerTwo[2], a3);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen4 :
                String o4 = questions.getAnswerOne();
                String a4 = questions.getCorrectAnswer();

                if(o4.equals(answer))
                {
                    btnAnswerOne[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[3],btnAnswerFour[3],btnAnswerThree[3],btnAnswerTwo[3], a4);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen5 :
                String o5 = questions.getAnswerOne();
                String a5 = questions.getCorrectAnswer();

                if(o5.equals(answer))
                {
                    btnAnswerOne[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[4],btnAnswerFour[4],btnAnswerThree[4],btnAnswerTwo[4], a5);
                    lostState();
                }
                break;

            case R.id.btnAnswerOneLTen6 :
                String o6 = questions.getAnswerOne();
                String a6 = questions.getCorrectAnswer();

                if(o6.equals(answer))
                {
                    btnAnswerOne[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerOne[5],btnAnswerFour[5],btnAnswerThree[5],btnAnswerTwo[5], a6);
                    lostState();
                }
                break;


            // Second option column. This uses the same pattern with getAnswerTwo, and the tapped
            // btnAnswerTwo button goes first into changeColor.
            case R.id.btnAnswerTwoLTen1 :
                String t1 = questions.getAnswerTwo();
                String a11 = questions.getCorrectAnswer();

                if(t1.equals(answer))
                {
                    btnAnswerTwo[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[0],btnAnswerOne[0],btnAnswerThree[0],btnAnswerFour[0], a11);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen2 :
                String t2 = questions.getAnswerTwo();
                String a12 = questions.getCorrectAnswer();

                if(t2.equals(answer))
                {
                    btnAnswerTwo[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[1],btnAnswerOne[1],btnAnswerFour[1],btnAnswerThree[1], a12);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen3 :
                String t3 = questions.getAnswerTwo();
                String a13 = questions.getCorrectAnswer();

                if(t3.equals(answer))
                {
                    btnAnswerTwo[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[2],btnAnswerOne[2],btnAnswerFour[2],btnAnswerThree[2], a13);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen4 :
                String t4 = questions.getAnswerTwo();
                String a14 = questions.getCorrectAnswer();

                if(t4.equals(answer))
                {
                    btnAnswerTwo[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[3],btnAnswerOne[3],btnAnswerFour[3],btnAnswerThree[3], a14);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen5 :
                String t5 = questions.getAnswerTwo();
                String a15 = questions.getCorrectAnswer();

                if(t5.equals(answer))
                {
                    btnAnswerTwo[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[4],btnAnswerOne[4],btnAnswerFour[4],btnAnswerThree[4], a15);
                    lostState();
                }
                break;

            case R.id.btnAnswerTwoLTen6 :
                String t6 = questions.getAnswerTwo();
                String a16 = questions.getCorrectAnswer();

                if(t6.equals(answer))
                {
                    btnAnswerTwo[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerTwo[5],btnAnswerOne[5],btnAnswerFour[5],btnAnswerThree[5], a16);
                    lostState();
                }
                break;

            // Third option column. This uses the same pattern with getAnswerThree, and
            // btnAnswerThree is passed as the red button on a miss.
            case R.id.btnAnswerThreeLTen1 :
                String th1 = questions.getAnswerThree();
                String a21 = questions.getCorrectAnswer();

                if(th1.equals(answer))
                {
                    btnAnswerThree[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[0],btnAnswerTwo[0],btnAnswerOne[0],btnAnswerFour[0], a21);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen2 :
                String th2 = questions.getAnswerThree();
                String a22 = questions.getCorrectAnswer();

                if(th2.equals(answer))
                {
                    btnAnswerThree[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[1],btnAnswerTwo[1],btnAnswerOne[1],btnAnswerFour[1], a22);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen3 :
                String th3 = questions.getAnswerThree();
                String a23 = questions.getCorrectAnswer();

                if(th3.equals(answer))
                {
                    btnAnswerThree[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[2],btnAnswerTwo[2],btnAnswerOne[2],btnAnswerFour[2], a23);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen4 :
                String th4 = questions.getAnswerThree();
                String a24 = questions.getCorrectAnswer();

                if(th4.equals(answer))
                {
                    btnAnswerThree[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[3],btnAnswerTwo[3],btnAnswerOne[3],btnAnswerFour[3], a24);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen5 :
                String th5 = questions.getAnswerThree();
                String a25 = questions.getCorrectAnswer();

                if(th5.equals(answer))
                {
                    btnAnswerThree[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[4],btnAnswerTwo[4],btnAnswerOne[4],btnAnswerFour[4], a25);
                    lostState();
                }
                break;

            case R.id.btnAnswerThreeLTen6 :
                String th6 = questions.getAnswerThree();
                String a26 = questions.getCorrectAnswer();

                if(th6.equals(answer))
                {
                    btnAnswerThree[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerThree[5],btnAnswerTwo[5],btnAnswerOne[5],btnAnswerFour[5], a26);
                    lostState();
                }
                break;

            // Fourth option column. This uses the same pattern with getAnswerFour, and the
            // remaining columns are passed to changeColor in reverse order.
            case R.id.btnAnswerFourLTen1 :
                String f1 = questions.getAnswerFour();
                String a31 = questions.getCorrectAnswer();

                if(f1.equals(answer))
                {
                    btnAnswerFour[0].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[0],btnAnswerThree[0],btnAnswerTwo[0],btnAnswerOne[0], a31);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen2 :
                String f2 = questions.getAnswerFour();
                String a32 = questions.getCorrectAnswer();

                if(f2.equals(answer))
                {
                    btnAnswerFour[1].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[1],btnAnswerThree[1],btnAnswerTwo[1],btnAnswerOne[1], a32);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen3 :
                String f3 = questions.getAnswerFour();
                String a33 = questions.getCorrectAnswer();

                if(f3.equals(answer))
                {
                    btnAnswerFour[2].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[2],btnAnswerThree[2],btnAnswerTwo[2],btnAnswerOne[2], a33);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen4 :
                String f4 = questions.getAnswerFour();
                String a34 = questions.getCorrectAnswer();

                if(f4.equals(answer))
                {
                    btnAnswerFour[3].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[3],btnAnswerThree[3],btnAnswerTwo[3],btnAnswerOne[3], a34);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen5 :
                String f5 = questions.getAnswerFour();
                String a35 = questions.getCorrectAnswer();

                if(f5.equals(answer))
                {
                    btnAnswerFour[4].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[4],btnAnswerThree[4],btnAnswerTwo[4],btnAnswerOne[4], a35);
                    lostState();
                }
                break;

            case R.id.btnAnswerFourLTen6 :
                String f6 = questions.getAnswerFour();
                String a36 = questions.getCorrectAnswer();

                if(f6.equals(answer))
                {
                    btnAnswerFour[5].setBackgroundColor(Color.GREEN);
                    loadNextQuestion();
                }
                else {
                    changeColor(btnAnswerFour[5],btnAnswerThree[5],btnAnswerTwo[5],btnAnswerOne[5], a36);
                    lostState();
                }
                break;

        }

    }

    /**
     * A counter of 5 means the sixth question was just answered, so the clock stops and winState
     * takes over. Otherwise the counter moves to the next slot, that slot's views get the new
     * question, and the flipper animates to it. For example, with the counter at 2, a correct
     * answer sets it to 3, fills the slot at index 3 and shows the next flipper child.
     */
    public void loadNextQuestion() {
        if (questionCounter == 5) {

            // The shared flags stop first, so the timer stops counting and its loop exits before
            // winState reads progressState for the score.
            Global.stopRunning();
            Global.destroy = true;
            winState();
        } else if (questionCounter >= 0 && questionCounter <= 5) {
            // The counter is raised before the lookups, so every array access below uses the new
            // slot index.
            questionCounter += 1;
            questions = null;
            questions = questionsList.get(questionCounter);

            textViews[questionCounter].setText(questions.getQuestion());

            btnAnswerOne[questionCounter].setText(questions.getAnswerOne());
            btnAnswerTwo[questionCounter].setText(questions.getAnswerTwo());
            btnAnswerThree[questionCounter].setText(questions.getAnswerThree());
            btnAnswerFour[questionCounter].setText(questions.getAnswerFour());

            answer = "";
            // The new correct answer replaces the old one before any further tap can be compared
            // against it.
            answer = questions.getCorrectAnswer();

            // The slide animations are set before showNext, so this flip slides in and out. The
            // flip interval applies only to automatic flipping.
            statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
            statementViewFlipper.setFlipInterval(700);
            statementViewFlipper.showNext();
        }
    }

    public void winState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult","win");
        // giveScore saves the score to preferences as a side effect, before the screen changes.
        giveScore(progressState);

        Fragment fragment = new FragmentLevelTenDescription();
        fragment.setArguments(bundle);
        // The replacement triggers onDestroyView, whose interrupt reaches a timer thread that has
        // already been told to stop through Global.
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder,fragment);
        transaction.commit();

    }

    public void lostState()
    {
        Global.stopRunning();
        Global.destroy = true;
        // The overlay becomes visible before the activity check, so even without an activity it
        // covers the buttons.
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        if(getLifecycleActivity()==null) return;
        // Window touches stay blocked until the StandUp animation has ended and 500 ms more have
        // passed, so no second answer can be tapped meanwhile.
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
                        new Handler().postDelayed(() -> {
                            ivTimeOutCross.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);

                            // StandUp runs with YoYo's default duration, and it is a single prompt
                            // animation where the time-out path plays two.
                            YoYo.with(Techniques.StandUp)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            new Handler().postDelayed(()->{
                                                if(getLifecycleActivity()==null) return;
                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                // As on the time-out path, the overlay becomes the
                                                // tap target only after the animations end.
                                                rlTimeOutScreen.setOnClickListener(view -> {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("levelRound", 1);
                                                    // roundFailReason 1 marks a wrong answer, unlike the
                                                    // 0 sent on time-out.
                                                    bundle.putInt("roundFailReason", 1);
                                                    bundle.putString("levelResult","fail");

                                                    FragmentLevelTenFailed fragmentLevelTenFailed = new FragmentLevelTenFailed();
                                                    fragmentLevelTenFailed.setArguments(bundle);

                                                    Fragment fragment = fragmentLevelTenFailed;
                                                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                    transaction.replace(R.id.fragPlaceholder,fragment);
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

    public int giveScore(int progressTime)
    {
        int score = 0;

        if(progressTime>0 && progressTime<=30000){
            score = 25;
            // Only a matched band writes totalLevelScore, always under the same key, with this
            // round's points.
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progressTime>30000 && progressTime<=40000)
        {
            score = 20;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progressTime>40000 && progressTime<=45000)
        {
            score = 15;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progressTime>45000 && progressTime<=50000)
        {
            score = 10;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progressTime>50000 && progressTime<60000)
        {
            score = 5;
            sp.savePreferences("totalLevelScore", score);
        }

        // Reads the preference back for console output, so it prints whatever value the store
        // holds under that key.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));

        return score;
    }

}
