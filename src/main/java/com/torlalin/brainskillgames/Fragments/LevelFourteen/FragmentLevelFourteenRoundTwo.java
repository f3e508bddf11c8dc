/*
 * Runs one tap-timing round in which a ball image slides down and back up the screen over and
 * over, and a tap on the main layout freezes it and scores its height by which of eleven bands it
 * sits in. onViewCreated reads the display size and wires the views, then levitate chains
 * animation legs until onClick cancels them. checksum reads the ball's screen position and passes
 * it through the shared dp field to checkGameState, which highlights the matching band label and
 * hands that band's points to checkConditions. checkConditions keeps the shared attempt and score
 * counters and ends the round in winState, which adds to a stored level score and shows the passed
 * fragment, or in lostState, which plays a failure overlay before a tap opens the failed fragment.
 */
package com.torlalin.brainskillgames.Fragments.LevelFourteen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

public class FragmentLevelFourteenRoundTwo extends Fragment implements View.OnClickListener {

    private ImageView ivBall;
    RelativeLayout rlTimeOutScreen;
    RelativeLayout rlMain;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    private LinearLayout rlScale;
    AppSP sp;
    private int mWidth, mHeight;
    /**
     * Counter starts at 6 but the label always shows one less, so the player sees 5 attempts and
     * the round is decided once a tap brings it down to 1.
     */
    private int totalAttempts = 6;
    private int totalScoreToAchieve = 40;
    /**
     * Running total of band points for this round; winState and lostState read it, and the failed
     * fragment receives it as "score".
     */
    int currentScore = 0;
    private TextView totalScore;
    private TextView totalTarget;
    private TextView totalAttemptsLeft;
    private TextView tvScoreOne;
    private TextView tvScoreTwo;
    private TextView tvScoreThree;
    private TextView tvScoreFour;
    private TextView tvScoreFive;
    private TextView tvScoreSix;
    private TextView tvScoreSeven;
    private TextView tvScoreEight;
    private TextView tvScoreNine;
    private TextView tvScoreTen;
    private TextView tvScoreEleven;
    /**
     * Shown after the remaining-attempt number, e.g. "4 Attemps left".
     */
    private String attemptsPrefix = " Attemps left";
    private String scorePrefix = "Score: ";
    private String targetPrefix = "Target: ";
    ViewTreeObserver vto;
    private int x, y;
    /**
     * Band limits in pixels, refilled on every tap by checksum; within this class they are only
     * read there to pick a log line.
     */
    public float loc, loc1, loc2, loc3, loc4, loc5, loc6, loc7, loc8, loc9, loc10;
    /**
     * Ball position; its unit changes inside checksum, which ends with it back in pixels just
     * before checkGameState compares it against pixel dimensions.
     */
    public float dp;
    /**
     * Length in milliseconds of each single leg (down or up) of the levitate motion.
     */
    private long yourDuration = 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the round-one layout resource, so every view id looked up in the init methods
        // has to exist in that layout.
        return inflater.inflate(R.layout.frag_level_fourteen_round_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // sp must be set here before any tap can reach winState, because giveScore reads and
        // writes through it.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // Runs before initViews because initImageView uses mHeight to size the ball's travel.
        getDisplaySizes();
        initViews(view);
    }



    public void getDisplaySizes(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        mWidth = width;
        mHeight = height;

    }

    public void initViews(View view){
        initImageView(view);
        initScoringTextViews(view);
        initNumbersTextViews(view);
        initFailViews(view);
    }




    public void initImageView(View view){


        rlScale = view.findViewById(R.id.rlScale);
        rlMain = view.findViewById(R.id.rlMain);
        rlMain.setOnClickListener(this);

        ivBall = view.findViewById(R.id.ivBall);


        getLocation();

        Debug.testingLog("height: "+mHeight);



        // First downward leg starts 200 ms after setup; its distance is the screen height minus
        // 100 px, e.g. 1920 px tall gives 1820 px of travel.
        new Handler().postDelayed(() -> levitate(ivBall,mHeight-100,true),200);
    }

    /**
     * Moves the view by Y and, when that leg ends normally, calls itself with -Y, so the view
     * swings between its start and start+Y every yourDuration ms until the animation is cancelled;
     * with animated false nothing moves.
     */
    public void levitate(final View movableView, final float Y, boolean animated) {
        if(animated) {
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            // translationYBy is relative, so the swing only stays between 0 and Y because onClick
            // resets translationY to 0 before each restart.
            movableView.animate().translationYBy(Y).setDuration(yourDuration).setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
                // Each leg gets its own listener and so its own flag; a cancel affects only the
                // leg that is running.
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Cancelling also ends the animator, so without this check onClick's cancel
                    // would immediately start a new leg from the frozen spot.
                    if (!cancelled) {
                        levitate(movableView, -Y, true);
                    }
                }
            });
        }
    }



    public void initScoringTextViews(View view){
        totalScore = view.findViewById(R.id.totalScore);
        totalAttemptsLeft = view.findViewById(R.id.totalAttemptsLeft);
        totalTarget = view.findViewById(R.id.totalTarget);

        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),totalScore,"quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),totalAttemptsLeft,"quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),totalTarget,"quantify.ttf");



        totalScore.setText(scorePrefix+String.valueOf(currentScore));
        // Shows totalAttempts minus one, matching checkConditions, so the starting value 6 appears
        // as "5 Attemps left".
        totalAttemptsLeft.setText((totalAttempts-1)+attemptsPrefix);
        totalTarget.setText(targetPrefix+String.valueOf(totalScoreToAchieve));

    }

    public void initNumbersTextViews(View view){
        tvScoreOne = view.findViewById(R.id.tvScoreOne);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreOne,"quantify.ttf");

        tvScoreTwo = view.findViewById(R.id.tvScoreTwo);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreTwo,"quantify.ttf");

        tvScoreThree = view.findViewById(R.id.tvScoreThree);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreThree,"quantify.ttf");

        tvScoreFour = view.findViewById(R.id.tvScoreFour);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreFour,"quantify.ttf");

        tvScoreFive = view.findViewById(R.id.tvScoreFive);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreFive,"quantify.ttf");

        tvScoreSix = view.findViewById(R.id.tvScoreSix);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreSix,"quantify.ttf");

        tvScoreSeven = view.findViewById(R.id.tvScoreSeven);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreSeven,"quantify.ttf");

        tvScoreEight = view.findViewById(R.id.tvScoreEight);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreEight,"quantify.ttf");

        tvScoreNine = view.findViewById(R.id.tvScoreNine);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreNine,"quantify.ttf");

        tvScoreTen = view.findViewById(R.id.tvScoreTen);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreTen,"quantify.ttf");

        tvScoreEleven = view.findViewById(R.id.tvScoreEleven);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(),tvScoreEleven,"quantify.ttf");
    }

    public void initFailViews(View view){
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

    }

    /**
     * Taps on rlMain are the round's only input; lostState later removes this listener once its
     * overlay is in place.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.rlMain) {

            Debug.testingLog("rlMainTouched!");
            // Stopping the ball before checksum makes the scored position the spot where the tap
            // froze it.
            ivBall.clearAnimation();
            ivBall.animate().cancel();
            checksum();
            // The ball stays frozen for 1 s and then restarts from translation 0; rlMain stays
            // clickable in that second, so each further tap scores the same frozen position again
            // and posts another restart.
            new Handler().postDelayed(() -> {

                ivBall.setTranslationY(0);
                levitate(ivBall, mHeight - 100, true);
            }, 1000);
        }
    }

    /**
     * Picks a band from dp in steps of the _48sdp dimension, colours that band's label red and
     * every other label grey, and scores the band; points rise 5,6,7,8,9,10 up to the sixth band
     * and fall back 9,8,7,6,5 after it.
     */
    public void checkGameState(){

        // The first band starts at _1sdp rather than 0, so a dp below _1sdp matches no branch and
        // the tap uses no attempt and adds no points.
        if (dp >= getResources().getDimension(R.dimen._1sdp) && (dp < getResources().getDimension(R.dimen._48sdp))){
            tvScoreOne.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            // Worked example: if _48sdp resolved to 100 px, a ball at 350 px falls in [300, 400),
            // which is the fourth branch, so tvScoreFour turns red and 8 points are scored.
            checkConditions(5);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)) && (dp <  getResources().getDimension(R.dimen._48sdp)*2)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            checkConditions(6);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)*2) && (dp <  getResources().getDimension(R.dimen._48sdp)*3)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            checkConditions(7);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)*3) && (dp < getResources().getDimension(R.dimen._48sdp)*4)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            checkConditions(8);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)*4) && (dp < getResources().getDimension(R.dimen._48sdp)*5)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            checkConditions(9);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)*5) && (dp < getResources().getDimension(R.dimen._48sdp)*6)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            // Sixth band, [5 × _48sdp, 6 × _48sdp), is the only one worth the maximum of 10
            // points.
            checkConditions(10);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)*6) && (dp < getResources().getDimension(R.dimen._48sdp)*7)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            // Past the sixth band the points count down again, mirroring the bands below it.
            checkConditions(9);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)*7) && (dp < getResources().getDimension(R.dimen._48sdp)*8)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            checkConditions(8);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)*8) && (dp < getResources().getDimension(R.dimen._48sdp)*9)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            checkConditions(7);

        }else if ((dp >= getResources().getDimension(R.dimen._48sdp)*9) && (dp < getResources().getDimension(R.dimen._48sdp)*10)){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#EC1E24"));
            tvScoreEleven.setTextColor(Color.parseColor("#4D4E4E"));
            checkConditions(6);

        }else if (dp >= getResources().getDimension(R.dimen._48sdp)*10){
            tvScoreOne.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTwo.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreThree.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFour.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreFive.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSix.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreSeven.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEight.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreNine.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreTen.setTextColor(Color.parseColor("#4D4E4E"));
            tvScoreEleven.setTextColor(Color.parseColor("#EC1E24"));

            checkConditions(5);
        }

    }
    /**
     * Same pixel-to-dp conversion as in checksum, but without the scaling back to pixels. It runs once during
     * view setup and only stores x, y and dp.
     */
    private void getLocation(){

        vto = ivBall.getViewTreeObserver();
        int location[] = new int[2];
        ivBall.getLocationOnScreen(location);
        x = location[0];
        y = location[1];

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Within this class checkGameState only runs from checksum, which overwrites dp first, so
        // the value stored here only reaches the log lines below.
        dp = y / (displayMetrics.densityDpi / 160f);

        Debug.testingLog("LOCATION -> x: " + x + ", y: " + y);
        Debug.testingLog("dp: "+dp);

    }

    /**
     * Uses one attempt and adds score, then decides the round: while more than one attempt remains
     * it only ends on reaching the target, and at exactly one it must end in a win or a loss.
     */
    public void checkConditions(int score){

        totalAttempts--;
        // Shows one less than the counter, so after the first tap 6 becomes 5 and the label reads
        // 4.
        totalAttemptsLeft.setText((totalAttempts-1)+attemptsPrefix);

        currentScore+=score;
        totalScore.setText(scorePrefix+currentScore);

        // Example: four 10-point taps leave totalAttempts at 2 with 40 points, so winState runs
        // early; five 5-point taps leave it at 1 with 25, so lostState runs.
        if (totalAttempts>1){
            if (currentScore>=totalScoreToAchieve){
                winState();
            }
        }else if (totalAttempts==1){
            if (currentScore<totalScoreToAchieve){
                lostState();
            }else if (currentScore>=totalScoreToAchieve){
                winState();
            }
        }

    }

    /**
     * Ends the round as a win: credits the stored level score and swaps this fragment for the
     * passed screen.
     */
    public void winState(){


        System.out.println("win state");

        Bundle b = new Bundle();
        // Tells the passed fragment which round of level fourteen was won.
        b.putInt("levelRound",2);
        b.putString("levelResult","win");

        Fragment fragment = new FragmentLevelFourteenPassed();
        fragment.setArguments(b);


        // 20000 lies in giveScore's first bracket, so each win adds 25 to "totalLevelScore"; the
        // returned total is ignored here.
        giveScore(20000);

        FragmentManager manager = getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Replacing the fragment in fragPlaceholder removes this round from the container.
        transaction.replace(R.id.fragPlaceholder, fragment);
        transaction.commit();
    }
    /**
     * Adds a bracketed bonus to the stored "totalLevelScore" and returns the new total, not the
     * bonus. (0, 30000] adds 25, (30000, 40000] adds 20, (40000, 45000] adds 15, (45000, 50000]
     * adds 10 and (50000, 60000) adds 5. Any other value, including 0, negatives
     * and anything from 60000 up, returns 0 and saves nothing.
     */
    public int giveScore(int skyValue){

        int score = sp.readInt("totalLevelScore");

        if (skyValue>0 && skyValue<=30000){
            score+=25;
            sp.savePreferences("totalLevelScore",score);
        }else if (skyValue>30000 && skyValue<=40000){
            score+=20;
            sp.savePreferences("totalLevelScore",score);
        }else if (skyValue>40000 && skyValue<=45000){
            score+=15;
            sp.savePreferences("totalLevelScore",score);
        }else if (skyValue>45000 && skyValue<=50000){
            score+=10;
            sp.savePreferences("totalLevelScore",score);
        }else if (skyValue>50000 && skyValue<60000){
            score+=5;
            sp.savePreferences("totalLevelScore",score);
        }else {
            score = 0;
        }

        System.out.println("score2: "+sp.readInt("totalLevelScore"));

        return score;
    }

    /**
     * Ends the round as a loss: flags the shared Global state, then plays the failure overlay and
     * waits for a tap before opening the failed fragment.
     */
    public void lostState(){
        System.out.println("lost state");
        Global.stopRunning();
        Global.destroy = true;

        // View work is skipped once the fragment has no activity, though the Global flags above
        // are already set.
        if (getLifecycleActivity() == null){
            return;
        }
        getLifecycleActivity().runOnUiThread(() -> {
            rlTimeOutScreen.setVisibility(View.VISIBLE);
            // Makes the whole window ignore touches while the failure animations play, so no tap
            // reaches rlMain or the overlay mid-sequence.
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            ivTimeOutCross.setVisibility(View.VISIBLE);

            if(getLifecycleActivity() == null) return;

            // Two chained animations: the cross drops out over 1200 ms, and only when that ends
            // does the tap prompt fade in over 700 ms.
            YoYo.with(Techniques.DropOut).duration(1200).pivot(Float.MAX_VALUE,Float.MAX_VALUE).interpolate(
                    new AccelerateDecelerateInterpolator()
            ).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the cross after its drop so only the prompt remains over the timeout
                    // screen.
                    ivTimeOutCross.setVisibility(View.GONE);
                    tvTapToContinue.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(700).pivot(Float.MAX_VALUE,Float.MAX_VALUE).interpolate(
                            new AccelerateDecelerateInterpolator()
                    ).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removes the round's tap handler before touches are re-enabled, so no
                            // further tap is scored after a loss.
                            rlMain.setOnClickListener(null);
                            if (getLifecycleActivity() == null) return;
                            // Touches come back only here, at the end of the fade-in; until then
                            // the window blocks all input.
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // From here a tap anywhere on the timeout screen leaves the round.
                            rlTimeOutScreen.setOnClickListener(v -> {


                                Bundle b = new Bundle();
                                b.putInt("levelRound",2);
                                b.putInt("roundFailReason",1);
                                b.putString("levelResult","fail");
                                // Passes this round's score, along with round 2 and fail reason 1,
                                // to the failed fragment.
                                b.putInt("score",currentScore);

                                Fragment fragment = new FragmentLevelFourteenFailed();
                                fragment.setArguments(b);

                                FragmentManager manager = getLifecycleActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = manager.beginTransaction();

                                transaction.replace(R.id.fragPlaceholder, fragment);
                                transaction.commit();
                            });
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
            }).playOn(ivTimeOutCross);

        });
    }

    /**
     * Reads the frozen ball's screen position, rebuilds the band limits and logs which band it
     * fell in, then hands the position in dp to checkGameState, which does the actual scoring.
     */
    private void checksum() {


        vto = ivBall.getViewTreeObserver();
        int location[] = new int[2];
        ivBall.getLocationOnScreen(location);
        x = location[0];
        y = location[1];

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixels to density-independent units: at densityDpi 480 the factor is 3, so y = 900 px
        // gives dp = 300.
        dp = y / (displayMetrics.densityDpi / 160f);

        Debug.testingLog("LOCATION -> x: " + x + ", y: " + y);
        Debug.testingLog("dp: "+dp);

        // y keeps the dp value truncated to an int; from here on it is only logged.
        y = (int) dp;


        // getDimension returns pixels, so these limits are in the same unit dp is converted back
        // to below.
        loc = getResources().getDimension(R.dimen._1sdp);
        loc1 = getResources().getDimension(R.dimen._48sdp);
        loc2 = getResources().getDimension(R.dimen._48sdp)*2;
        loc3 = getResources().getDimension(R.dimen._48sdp)*3;
        loc4 = getResources().getDimension(R.dimen._48sdp)*4;
        loc5 = getResources().getDimension(R.dimen._48sdp)*5;
        loc6 = getResources().getDimension(R.dimen._48sdp)*6;
        loc7 = getResources().getDimension(R.dimen._48sdp)*7;
        loc8 = getResources().getDimension(R.dimen._48sdp)*8;
        loc9 = getResources().getDimension(R.dimen._48sdp)*9;
        loc10 = getResources().getDimension(R.dimen._48sdp)*10;

        Debug.testingLog("*********************************************");
        Debug.testingLog("dimen: "+loc);
        Debug.testingLog("dimen: "+loc1);
        Debug.testingLog("dimen: "+loc2);
        Debug.testingLog("dimen: "+loc3);
        Debug.testingLog("dimen: "+loc4);
        Debug.testingLog("dimen: "+loc5);
        Debug.testingLog("dimen: "+loc6);
        Debug.testingLog("dimen: "+loc7);
        Debug.testingLog("dimen: "+loc8);
        Debug.testingLog("dimen: "+loc9);
        Debug.testingLog("dimen: "+loc10);
        Debug.testingLog("*********************************************");

        // Scales dp back to pixels, e.g. 300 × 3 = 900, so dp ends up as the screen y as a float,
        // in the same unit as the band limits.
        dp = dp * (displayMetrics.densityDpi / 160f);
        Debug.testingLog("dp*2: "+dp);


        // These strict comparisons only choose a log line; a position exactly on a limit logs
        // nothing here, while checkGameState's >= tests still score it.
        if (dp>loc && dp<loc1){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._1sdp));
        }else if (dp>loc1 && dp<loc2){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*1f);
        }else if (dp>loc2 && dp<loc3){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*2);
        }else if (dp>loc3 && dp<loc4){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*3);
        }else if (dp>loc4 && dp<loc5){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*4);
        }else if (dp>loc5 && dp<loc6){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*5);
        }else if (dp>loc6 && dp<loc7){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*6);
        }else if (dp>loc7 && dp<loc8){
            Debug.testingLog("8"+getResources().getDimension(R.dimen._48sdp)*7);
        }else if (dp>loc8 && dp<loc9){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*8);
        }else if (dp>loc9 && dp<loc10){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*9);
        }else if (dp>loc10){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*10);
        }

        Debug.testingLog("*********************************************");
        Debug.testingLog("dp: "+dp);
        Debug.testingLog("y: "+y);
        Debug.testingLog("*********************************************");
        // Must run last, because checkGameState reads the pixel value of dp set just above.
        checkGameState();

    }
}
