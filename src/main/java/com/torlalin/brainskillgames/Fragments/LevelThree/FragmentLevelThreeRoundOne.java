/*
 * Runs a timed round of six true-or-false statements, each shown with a shape image on its own
 * page of a ViewFlipper. initViews loads and shuffles the questions, binds six sets of page views
 * by built resource names, and starts a background thread that raises a shared progress value
 * toward 60000 while the round runs. Each click checks the chosen button against the current
 * question. A right answer flips to the next page or, after the sixth, scores the elapsed progress
 * and opens the description fragment. A wrong answer or a full progress bar stops the timer and
 * shows an overlay that, once its animations end, opens the failed fragment; the Global running
 * and destroy flags are shared by the clicks, the timer thread and onDestroy.
 */
package com.torlalin.brainskillgames.Fragments.LevelThree;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Questions;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered as the click listener for all twelve answer buttons, so onClick sorts presses by view
 * id.
 */
public class FragmentLevelThreeRoundOne extends Fragment implements View.OnClickListener{

    private ViewFlipper statementViewFlipper;
    /**
     * Six entries each; index i holds the views of the i-th statement page, filled by name lookups
     * in the init methods.
     */
    private RelativeLayout[] btnStatementTrue,btnStatementFalse, relativeLayouts;
    private TextView[] textViews;
    private TextView tvStatementCount1,tvStatementCount2,tvStatementCount3,tvStatementCount4,tvStatementCount5,tvStatementCount6;

    /**
     * Filled and shuffled in initViews; it needs at least six entries because questionCounter
     * reaches 5 and is passed to get.
     */
    private List<Questions> questionsList;
    /**
     * The question whose statement is on screen; onClick judges every button against it, whichever
     * page the button sits on, and showNextStatement sets it to null before moving on.
     */
    private Questions questions;
    /**
     * Indexes both questionsList and the page arrays, from 0 to 5, so page i shows list entry i.
     */
    private int questionCounter;

    private ImageView[] imageViews;

    /**
     * Prefixes joined with the numbers 1 to 6 to form resource id names; for example "rlView" + 3
     * gives rlView3.
     */
    private String relativeLayoutsPrefix = "rlView";
    private String textViewsPrefix = "tvStatement";
    private String imageViewsPrefix = "ivStatement";
    private String btnStatementTruePrefix = "btnStatementTrue";
    private String btnStatementFalsePrefix = "btnStatementFalse";
    /**
     * Static, so each new view creation replaces the reference held by the class.
     */
    public static Thread mThread;
    /**
     * Written by the timer thread and read on the UI thread by the posted progress update and by
     * winState, hence volatile; 60000 means time is up.
     */
    public volatile int progressState = 0;
    private ProgressBar progressbar;
    /**
     * Built with the no-argument constructor when the fragment is constructed, so it posts to that
     * thread's looper; the timer thread uses it to reach the progress bar.
     */
    private Handler mHandler = new Handler();
    AppSP sp;
    /**
     * Overlay shown on a time-out or a wrong answer; once its animations finish it takes the tap
     * that leaves the round.
     */
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    AdView adView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_level_three_round_one,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // sp has to be set before any answer can reach giveScore, which writes through it.
        sp = AppSP.getInstance(getContext());
        initViews(view);
        createAd(view);

    }

    /**
     * Loads a banner into the layout's adView; the listener shows it only after a load succeeds
     * and sets it to GONE when loading fails, so it takes no space.
     */
    public void createAd(View view){
        adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Order matters: the question list and the first question must exist before initTextViews and
     * initImageViews fill page 0. The overlay views are looked up before initProgressBar starts
     * the thread whose time-out path uses them.
     */
    public void initViews(View view){
        statementViewFlipper = view.findViewById(R.id.statementViewFlipper);

        questionCounter = 0;
        questionsList = new ArrayList<>();
        Data data = new Data();
        // The list returned by Data replaces the empty one made just above.
        questionsList = data.getQuestionsLevelThreeRoundOne(getLifecycleActivity().getApplicationContext());

        // Shuffling in place gives a new order each round; the first six entries after it are the
        // ones played.
        Collections.shuffle(questionsList);
        questions = new Questions();
        // First question, for page 0, since questionCounter was just reset to 0.
        questions = questionsList.get(questionCounter);

        // Global state is started here, before initProgressBar launches the thread that polls
        // Global.running and Global.destroy.
        Global.startRunning();
        Global.alive();

        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        initRelativeLayouts(view);
        initTextViews(view);
        initImageViews(view);
        initBtnStatementTrue(view);
        initBtnStatementFalse(view);
        initProgressBar(view);

        // The six count labels get the same typeface as the statements, one by one.
        tvStatementCount1 = view.findViewById(R.id.tvStatementCount1);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvStatementCount1,"quantify.ttf");
        tvStatementCount2 = view.findViewById(R.id.tvStatementCount2);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvStatementCount2,"quantify.ttf");
        tvStatementCount3 = view.findViewById(R.id.tvStatementCount3);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvStatementCount3,"quantify.ttf");
        tvStatementCount4 = view.findViewById(R.id.tvStatementCount4);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvStatementCount4,"quantify.ttf");
        tvStatementCount5 = view.findViewById(R.id.tvStatementCount5);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvStatementCount5,"quantify.ttf");
        tvStatementCount6 = view.findViewById(R.id.tvStatementCount6);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvStatementCount6,"quantify.ttf");
    }

    /**
     * Looks up rlView1 to rlView6 by name into indices 0 to 5; getIdentifier returns 0 when no id
     * of that name exists.
     */
    public void initRelativeLayouts(View view){
        relativeLayouts = new RelativeLayout[6];

        for(int i = 0; i < relativeLayouts.length; ++i){
            String varName = relativeLayoutsPrefix + (i + 1);
            int resID = getResources().getIdentifier(varName,"id",getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(resID);
        }
    }

    public void initTextViews(View view){
        textViews = new TextView[6];

        for(int i = 0; i < textViews.length; ++i){
            String varName = textViewsPrefix + (i+1);
            int resID = getResources().getIdentifier(varName,"id",getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(resID);
            Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),textViews[i],"quantify.ttf");
        }
        // Only page 0 gets its text now; showNextStatement fills the other pages one at a time as
        // they are reached.
        textViews[questionCounter].setText(questions.getShapeQuestion());
    }

    public void initImageViews(View view){
        imageViews = new ImageView[6];

        for(int i = 0; i < imageViews.length; ++i){
            String varName = imageViewsPrefix + (i+1);
            int resID = getResources().getIdentifier(varName,"id",getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(resID);
        }
        // Same for the image: only page 0 is set here, the rest are set when their page is shown.
        imageViews[questionCounter].setBackgroundResource(questions.getShapeImage());
    }

    /**
     * Binds btnStatementTrue1 to btnStatementTrue6 and makes this fragment their listener, so each
     * press arrives in onClick.
     */
    public void initBtnStatementTrue(View view){
        btnStatementTrue = new RelativeLayout[6];

        for(int i=0;i<btnStatementTrue.length;++i) {
            String varName = btnStatementTruePrefix + (i+1);
            int resID = getResources().getIdentifier(varName,"id",getLifecycleActivity().getPackageName());
            btnStatementTrue[i] = (RelativeLayout) view.findViewById(resID);
            btnStatementTrue[i].setOnClickListener(this);

        }
    }

    /**
     * Binds btnStatementFalse1 to btnStatementFalse6 the same way, with this fragment as listener.
     */
    public void initBtnStatementFalse(View view){
        btnStatementFalse = new RelativeLayout[6];

        for(int i=0;i<btnStatementFalse.length;++i) {
            String varName = btnStatementFalsePrefix + (i+1);
            int resID = getResources().getIdentifier(varName,"id",getLifecycleActivity().getPackageName());
            btnStatementFalse[i] = (RelativeLayout) view.findViewById(resID);
            btnStatementFalse[i].setOnClickListener(this);

        }
    }

    /**
     * Sets the bar to a range of 0 to 60000 and starts the timer thread. Each pass while
     * Global.running adds 2 and then sleeps 1 ms, so a full bar takes 30000 passes, roughly 30
     * seconds or more.
     */
    public void initProgressBar(View view){
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(()->{
            while (progressState < 60000) {
                if(Global.running){
                    progressState+=2;
                    // The lambda reads progressState when it runs on the handler's thread, not
                    // when it is posted, so a queued update may show a later value.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Time-out path: the timer is stopped and destroy is set, so the break below ends
                // the loop after this block has run once.
                if(progressState >= 60000){
                    Global.stopRunning();
                    Global.destroy = true;
                    // By the time the bar fills the fragment may have no host activity, and
                    // without one there is no UI thread to post to.
                    if(getLifecycleActivity() == null)
                        return;
                    // View and window changes must happen on the UI thread, so the whole overlay
                    // sequence is posted there.
                    getLifecycleActivity().runOnUiThread(() ->{
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if(getLifecycleActivity() == null)
                            return;
                        // Blocks every touch on the window while the animations play, so no answer
                        // button can be pressed after time is up; the flag is cleared once the
                        // last animation ends.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // A chain of three animations: the cross drops out over 1000 ms; 500 ms
                        // later it is hidden and the tap prompt rolls in over 1000 ms; then the
                        // prompt rolls out, and 500 ms after that touches are allowed again.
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
                                        new Handler().postDelayed(() ->{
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
                                                                                if(getLifecycleActivity() == null)
                                                                                    return;
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                                                // Only from here does a tap on the overlay leave the
                                                                                // round. It opens the failed screen with
                                                                                // roundFailReason 0 for the time-out, while the
                                                                                // wrong-answer path passes 1.
                                                                                rlTimeOutScreen.setOnClickListener(view -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putInt("levelRound",1);
                                                                                    bundle.putInt("roundFailReason",0);
                                                                                    bundle.putString("levelResult","fail");
                                                                                    FragmentLevelThreeFailed frag = new FragmentLevelThreeFailed();
                                                                                    frag.setArguments(bundle);
                                                                                    FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    ft.replace(R.id.fragPlaceholder,frag);
                                                                                    ft.commit();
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
                // destroy is set by a time-out, by a wrong or final answer and by onDestroy, and
                // it ends the thread. While running is off, the loop returns to its checks without
                // sleeping and without adding progress.
                try {
                    if(Global.destroy)
                        break;
                    if(!Global.isRunning())
                        continue;
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt only prints its trace; the loop keeps going until its own
                    // conditions end it.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Each true button wants questions.isTrue() to be true and each false button wants it false. A
     * match moves on; a mismatch stops the timer, sets destroy so the thread exits, and plays the
     * lost sequence. For example, if isTrue() is false, any btnStatementFalse advances and any
     * btnStatementTrue loses.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnStatementTrue1:
                if(questions.isTrue())
                    showNextStatement();
                else{
                    // The timer stops before lostState, so the bar cannot fill while the lost
                    // overlay plays, which would also start the time-out overlay.
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse1:
                if(!questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue2:
                if(questions.isTrue())
                    showNextStatement();
                else {
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
               break;

            case R.id.btnStatementFalse2:
                if(!questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue3:
                if(questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse3:
                if(!questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue4:
                if(questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse4:
                if(!questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue5:
                if(questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse5:
                if(!questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementTrue6:
                if(questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;

            case R.id.btnStatementFalse6:
                if(!questions.isTrue())
                    showNextStatement();
                else{
                    Global.stopRunning();
                    Global.destroy = true;
                    lostState();
                }
                break;
        }
    }

    /**
     * Moves to the next statement or ends the round. questions is set to null first, and on the
     * last page it stays null after winState.
     */
    public void showNextStatement(){

        questions = null;

        // A counter of 5 means the sixth statement was just answered right, so the round is won
        // with the current progressState.
        if(questionCounter == 5){
            Global.stopRunning();
            Global.destroy = true;
            winState();
        }else if (questionCounter >= 0 && questionCounter <= 5){
            questionCounter++;
            questions = questionsList.get(questionCounter);
            System.out.println("question: " + questions.getShapeQuestion());
            System.out.println("shape: " + questions.getShapeImage());
            System.out.println("T/F: " + questions.isTrue());
            System.out.println("Counter: " + questionCounter);
            textViews[questionCounter].setText(questions.getShapeQuestion());
            imageViews[questionCounter].setBackgroundResource(questions.getShapeImage());
            // The slide animations are set before showNext so that this flip uses them; the flip
            // interval applies to automatic flipping, not to showNext.
            statementViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
            statementViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
            statementViewFlipper.setFlipInterval(700);
            statementViewFlipper.showNext();
        }
    }

    /**
     * The score comes from progressState at the moment of the last right answer; then the
     * description fragment replaces this one, with levelRound 2 and levelResult win in its
     * arguments.
     */
    public void winState(){
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound",2);
        bundle.putString("levelResult","win");
        giveScore(progressState);
        FragmentLevelThreeDescription frag = new FragmentLevelThreeDescription();
        frag.setArguments(bundle);
        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragPlaceholder,frag);
        ft.commit();
    }

    /**
     * Plays the wrong-answer overlay: touches are blocked and the cross plays StandUp. When it
     * ends the prompt appears, and 500 ms later touches return and a tap on the overlay opens the
     * failed screen with roundFailReason 1.
     */
    public void lostState(){
        // The overlay is made visible before the host check, so it shows even when the window
        // flags cannot be set.
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        if(getLifecycleActivity() == null)
            return;
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.StandUp)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivTimeOutCross.setVisibility(View.GONE);
                        tvTapToContinue.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(() ->{
                            if(getLifecycleActivity() == null)
                                return;
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound",1);
                                bundle.putInt("roundFailReason",1);
                                bundle.putString("levelResult","fail");
                                FragmentLevelThreeFailed frag = new FragmentLevelThreeFailed();
                                frag.setArguments(bundle);
                                FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fragPlaceholder,frag);
                                ft.commit();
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
     * Maps elapsed progress to points and saves them under totalLevelScore: up to 30000 gives 25,
     * up to 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5.
     * For example, 42000 falls in the third band and saves 15. At 0, or at 60000 and above, no
     * band matches, so nothing is saved and 0 is returned.
     */
    public int giveScore(int progressState){
        int score =0;

        if(progressState > 0 && progressState <= 30000){
            score = 25;
            sp.savePreferences("totalLevelScore",25);
        }else if (progressState > 30000 && progressState <= 40000){
            score = 20;
            sp.savePreferences("totalLevelScore",20);
        }else if (progressState > 40000 && progressState <= 45000){
            score = 15;
            sp.savePreferences("totalLevelScore",15);
        }else if (progressState > 45000 && progressState <= 50000){
            score = 10;
            sp.savePreferences("totalLevelScore",10);
        }else if (progressState > 50000 && progressState < 60000){
            score = 5;
            sp.savePreferences("totalLevelScore",5);
        }

        // Prints the value read back from preferences, which is the previously stored one when no
        // band matched.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));

        return score;
    }

    /**
     * Stops the timer and sets destroy so the background thread leaves its loop instead of running
     * on after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        Global.destroy = true;
    }
}
