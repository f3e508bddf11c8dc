/*
 * Runs a timing round in which a ball sweeps down and up the screen. Each tap on the main layout
 * freezes the ball, scores its vertical position and restarts it a second later. onViewCreated
 * reads the screen size and wires the views, then levitate loops the ball through chained property
 * animations until the shared ballStopped flag is set. A tap goes from onClick to checksum, which
 * stores the ball's screen position in the dp field, and then to checkGameState, which picks one
 * of eleven bands and passes its points to checkConditions. checkConditions updates the attempts
 * and score texts and ends the round one of two ways: winState stores level points with giveScore
 * and opens the next fragment, or lostState plays a failure overlay and opens the failed fragment
 * on tap.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

/**
 * Holds the round's state across taps: the score and attempt counters, the ballStopped flag that
 * both the animation loop and the tap handler read, and the dp field that checksum writes and
 * checkGameState reads.
 */
public class FragmentLevelFourteenRoundOne extends Fragment implements View.OnClickListener{
    /**
     * Screen size in pixels, filled by getDisplaySizes; mHeight minus 100 sets how far each sweep
     * moves the ball.
     */
    private int mWidth, mHeight;
    private LinearLayout rlScale;
    private ImageView ivBall;
    ViewTreeObserver vto;

    /**
     * Labels of the eleven position bands; checkGameState turns the hit band red and every other
     * one grey.
     */
    private TextView tvScoreOne,tvScoreTwo,tvScoreThree,tvScoreFour,tvScoreFive,tvScoreSix,tvScoreSeven,tvScoreEight,tvScoreNine,tvScoreTen,tvScoreEleven;
    private TextView totalScore,totalAttemptsLeft,totalTarget;
    /**
     * Drops by one per scored tap. The label shows this value minus one, so it reads 4 at start,
     * and checkConditions decides the round when it reaches 1, after four scored taps.
     */
    private int totalAttempts=5;
    /**
     * Points needed to win; with at most 10 per tap, four taps must average 7.5.
     */
    private int totalScoreToAchieve=30;
    private String attemptsPrefix=" Attemps left";
    private String scorePrefix  ="Score: ";
    private String targetPrefix ="Target: ";
    /**
     * Running sum of band scores; it is passed to the failed fragment when the round is lost.
     */
    int currentScore=0;

    /**
     * Milliseconds for each one-way sweep of the ball, so a full down-and-up cycle takes 4000 ms.
     */
    private long yourDuration=2000;

    /**
     * Set while the ball is frozen after a tap and when the view is torn down. levitate reads it
     * at the end of each sweep to decide whether to go on, and onClick reads it to ignore taps
     * during the pause.
     */
    private boolean ballStopped;

    /**
     * Ball position shared between checksum and checkGameState. checksum first stores dp units
     * here, then multiplies back, so the field holds the pixel value that checkGameState compares
     * against pixel thresholds.
     */
    public float dp;

    /**
     * Band thresholds in pixels, recomputed on each tap by checksum and used there only for
     * logging.
     */
    public float loc;
    public float loc1;
    public float loc2;
    public float loc3;
    public float loc4;
    public float loc5;
    public float loc6;
    public float loc7;
    public float loc8;
    public float loc9;
    public float loc10;

    /**
     * Last screen position of the ball in pixels; checksum later overwrites y with the truncated
     * dp value.
     */
    private int x, y;

    /**
     * rlMain takes the taps; rlTimeOutScreen is the failure overlay that lostState shows and later
     * makes tappable.
     */
    RelativeLayout rlMain,rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    /**
     * Preference store that giveScore writes level points into; it is assigned in onViewCreated
     * before any tap can be scored.
     */
    AppSP sp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_level_fourteen_round_one, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sp must be set here, before any tap can reach winState and giveScore.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Screen size is read before initViews because initImageView uses mHeight to set the sweep
        // distance.
        getDisplaySizes();
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        // The flag is set before cancelling so that an end callback arriving after the cancel
        // passes false to levitate and the loop does not restart on a destroyed view.
        ballStopped = true;
        ivBall.animate().cancel();
        super.onDestroyView();
    }

    /**
     * Stores the full display size in pixels from the resources' display metrics.
     */
    public void getDisplaySizes(){
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * All four run synchronously inside onViewCreated, so every view field is set before any click
     * or delayed callback can run.
     */
    public void initViews(View view){
        initImageView(view);
        initScoringTextViews(view);
        initNumbersTextViews(view);
        initFailViews(view);
    }

    public void initImageView(View view){
        rlScale = (LinearLayout)view.findViewById(R.id.rlScale);
        rlMain = (RelativeLayout)view.findViewById(R.id.rlMain);
        // Taps anywhere on the main layout count as a shot; lostState removes this listener once
        // the round is lost.
        rlMain.setOnClickListener(this);
        ivBall = (ImageView)view.findViewById(R.id.ivBall);
        // This early reading fills x, y and dp, but checksum reads the position again on every
        // tap, so scoring never uses these values.
        getLocation();
        Debug.testingLog("height: "+mHeight);
        ballStopped = false;
        Handler h = new Handler();
        // The first sweep starts 200 ms later through a handler on the main thread and moves the
        // ball down by the screen height minus 100 px; on a 1920 px tall screen that is 1820 px.
        h.postDelayed(()->levitate(ivBall,mHeight-100,true),200);
    }

    // Moves the view by Y, then back by -Y, over and over.
    public void levitate(final View movableView, final float Y, boolean start) {
        // With start false nothing is scheduled, which is how the loop ends. Each call moves the
        // ball relative to its current translation, so alternating Y and -Y keeps it between its
        // rest position and Y below it.
        if(start){
            DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
            // setListener replaces the animator's listener, so only the callback from the latest
            // sweep stays attached.
            movableView.animate()
                    .translationYBy(Y)
                    .setDuration(yourDuration)
                    .setInterpolator(sDecelerator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Flipping the sign sends the ball back the other way, and the current
                            // ballStopped value decides whether that next sweep starts.
                            levitate(movableView, -Y, !ballStopped);
                        }
                    });
        }
    }

    public void initScoringTextViews(View view){
        totalScore = (TextView)view.findViewById(R.id.totalScore);
        totalAttemptsLeft = (TextView)view.findViewById(R.id.totalAttemptsLeft);
        totalTarget = (TextView)view.findViewById(R.id.totalTarget);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), totalScore,"quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), totalAttemptsLeft,"quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), totalTarget,"quantify.ttf");
        // Initial texts read Score: 0, 4 attempts left and Target: 30, from the fields above.
        totalScore.setText(scorePrefix+currentScore);
        totalAttemptsLeft.setText((totalAttempts-1)+attemptsPrefix);
        totalTarget.setText(targetPrefix+totalScoreToAchieve);
    }

    public void initNumbersTextViews(View view){
        // Each of the eleven band labels gets the quantify.ttf font; their colours are changed
        // only by checkGameState.
        tvScoreOne = (TextView)view.findViewById(R.id.tvScoreOne);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreOne,"quantify.ttf");
        tvScoreTwo = (TextView)view.findViewById(R.id.tvScoreTwo);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreTwo,"quantify.ttf");
        tvScoreThree = (TextView)view.findViewById(R.id.tvScoreThree);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreThree,"quantify.ttf");
        tvScoreFour = (TextView)view.findViewById(R.id.tvScoreFour);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreFour,"quantify.ttf");
        tvScoreFive = (TextView)view.findViewById(R.id.tvScoreFive);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreFive,"quantify.ttf");
        tvScoreSix = (TextView)view.findViewById(R.id.tvScoreSix);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreSix,"quantify.ttf");
        tvScoreSeven = (TextView)view.findViewById(R.id.tvScoreSeven);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreSeven,"quantify.ttf");
        tvScoreEight = (TextView)view.findViewById(R.id.tvScoreEight);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreEight,"quantify.ttf");
        tvScoreNine = (TextView)view.findViewById(R.id.tvScoreNine);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreNine,"quantify.ttf");
        tvScoreTen = (TextView)view.findViewById(R.id.tvScoreTen);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreTen,"quantify.ttf");
        tvScoreEleven = (TextView)view.findViewById(R.id.tvScoreEleven);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvScoreEleven,"quantify.ttf");
    }

    public void initFailViews(View view){
        // The overlay views are found here but left untouched until lostState shows the overlay,
        // the cross and then the tap prompt.
        rlTimeOutScreen = (RelativeLayout)view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = (ImageView)view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = (TextView)view.findViewById(R.id.tvTapToContinue);
    }

    @Override
    public void onClick(View view) {
        // Only rlMain is registered with this listener, so only one case is handled and any other
        // id does nothing.
        switch (view.getId()){
            case R.id.rlMain:
                Debug.testingLog("rlMainTouched!");
                // Ignores taps while the ball is frozen, so one sweep scores at most once and the
                // one-second pause cannot be skipped.
                if (ballStopped) break;
                // The flag is set before cancelling so that the levitate end callback reached
                // through the cancel does not start a new sweep.
                ballStopped = true;
                ivBall.clearAnimation();
                ivBall.animate().cancel();
                // The animation is stopped before the position is read, so the ball stays exactly
                // where it is measured.
                checksum();
                Handler handler = new Handler();
                // After 1000 ms the ball is reset and the loop restarts. The getView check skips
                // this when the view is gone, for example after winState has replaced the
                // fragment.
                handler.postDelayed(()-> {
                    if (getView() == null) return;
                    ballStopped = false;
                    // Resetting translation to 0 matters because levitate moves relative to the
                    // current translation; without it the next sweep would start from wherever the
                    // tap stopped the ball.
                    ivBall.setTranslationY(0);
                    levitate(ivBall,mHeight-100,true);
                },1000);
                break;
        }
    }

    /**
     * This maps the pixel ball position onto eleven bands, each one _48sdp tall. It turns that
     * band's label red and all the others grey, then scores the tap. Band scores rise from 5 at
     * the edges to 10 in the sixth band: 5, 6, 7, 8, 9, 10, 9, 8, 7, 6, 5. If dp is below _1sdp,
     * no branch runs and the tap costs no attempt. Lower bounds are inclusive and upper bounds
     * exclusive, so a value exactly on a boundary belongs to the higher band.
     */
    public void checkGameState(){
        // getDimension returns pixels, so these bounds are in pixels and match the pixel value
        // checksum leaves in dp. If _48sdp resolved to 150 px, a ball at 620 px would fall in
        // [600, 750), the fifth band, and score 9.
        if (dp >= getResources().getDimension(R.dimen._1sdp) && dp < getResources().getDimension(R.dimen._48sdp)){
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
            checkConditions(5);
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp) && dp < getResources().getDimension(R.dimen._48sdp)*2){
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
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*2 && dp < getResources().getDimension(R.dimen._48sdp)*3){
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
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*3 && dp < getResources().getDimension(R.dimen._48sdp)*4){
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
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*4 && dp < getResources().getDimension(R.dimen._48sdp)*5){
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
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*5 && dp < getResources().getDimension(R.dimen._48sdp)*6){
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
            // The sixth band is the only one worth 10.
            checkConditions(10);
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*6 && dp < getResources().getDimension(R.dimen._48sdp)*7){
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
            checkConditions(9);
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*7 && dp < getResources().getDimension(R.dimen._48sdp)*8){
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
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*8 && dp < getResources().getDimension(R.dimen._48sdp)*9){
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
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*9 && dp < getResources().getDimension(R.dimen._48sdp)*10){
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
        }
        else if (dp >= getResources().getDimension(R.dimen._48sdp)*10){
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
     * Converts the screen y to dp by dividing by densityDpi / 160; with densityDpi 320, y = 500 px
     * gives 250 dp.
     */
    private void getLocation(){
        vto = ivBall.getViewTreeObserver();
        int[] location = new int[2];

        ivBall.getLocationOnScreen(location);
        x = location[0];
        y = location[1];
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        dp = y / (metrics.densityDpi / 160f);
        Debug.testingLog("LOCATION -> x: "+  x + ", y: "+  y);
        Debug.testingLog("dp: "+dp);
    }

    /**
     * Each call spends one attempt and adds the score before any decision, so the texts always
     * show the state after this tap.
     */
    public void checkConditions(int score){
        totalAttempts--;
        totalAttemptsLeft.setText((totalAttempts-1)+attemptsPrefix);
        currentScore+=score;
        totalScore.setText(scorePrefix+currentScore);
        // Before the last scored tap only a win can end the round: taps of 10, 10 and 10 reach 30
        // at totalAttempts 2 and call winState.
        if(totalAttempts>1){
            if(currentScore>=totalScoreToAchieve){
                winState();
            }
        }
        else if(totalAttempts==1){
            if(currentScore>=totalScoreToAchieve){
                winState();
            }
            else if(currentScore<totalScoreToAchieve){
                lostState();
            }
        }
    }

    public void winState(){
        System.out.println("win state");
        Bundle bundle = new Bundle();
        // levelRound 2 and levelResult win are the arguments the description fragment receives.
        bundle.putInt("levelRound",2);
        bundle.putString("levelResult","win");
        // 20000 falls in the first band of giveScore, so 25 level points are stored; the return
        // value is not used here.
        giveScore(20000);
        FragmentLevelFourteenDescription fragment = new FragmentLevelFourteenDescription();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager  = getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder,fragment);
        // After this replacement commits, the delayed restart posted by onClick finds no view and
        // returns.
        fragmentTransaction.commit();
    }

    /**
     * This maps a raw score onto stored level points: up to 30000 gives 25, up to 40000 gives 20,
     * up to 45000 gives 15, up to 50000 gives 10, and between 50000 and 60000 gives 5. A score of
     * zero or less, or 60000 and above matches no band. In that case nothing is
     * saved, 0 is returned, and the log shows whatever was stored before.
     */
    public int giveScore(int score) {
        int finalScore = 0;
        if (score>0 && score<=(1000*30)){
            finalScore = 25;
            // Every matching band writes the same key, so only the latest award is kept, not a
            // running total.
            sp.savePreferences("totalLevelScore",finalScore);
        }
        else if (score>(1000*30) && score<=(1000*40)){
            finalScore = 20;
            sp.savePreferences("totalLevelScore",finalScore);
        }
        else if (score>(1000*40) && score<=(1000*45)){
            finalScore = 15;
            sp.savePreferences("totalLevelScore",finalScore);
        }
        else if (score>(1000*45) && score<=(1000*50)){
            finalScore = 10;
            sp.savePreferences("totalLevelScore",finalScore);
        }
        else if (score>(1000*50) && score<(1000*60)){
            finalScore = 5;
            sp.savePreferences("totalLevelScore",finalScore);
        }
        System.out.println("score1: "+sp.readInt("totalLevelScore"));
        return finalScore;
    }

    public void lostState(){
        System.out.println("lost state");
        // These two Global calls run even when the activity is gone; only the UI work below is
        // skipped in that case.
        Global.stopRunning();
        Global.destroy = true;
        if(getLifecycleActivity()==null) {
            return;
        }
        else {
            // Called from onClick this is already on the UI thread, so runOnUiThread runs the
            // block straight away.
            getLifecycleActivity().runOnUiThread(() -> {
                rlTimeOutScreen.setVisibility(View.VISIBLE);
                final Window window = getLifecycleActivity().getWindow();
                // The window stops taking touches for the roughly 1.9 s of the two animations,
                // 1200 ms drop plus 700 ms fade, so neither the main layout nor the overlay reacts
                // until the prompt is shown.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                ivTimeOutCross.setVisibility(View.VISIBLE);
                if(getLifecycleActivity()==null) {
                    return;
                }
                else {
                    // The cross drops out first; only when that ends is it hidden and the tap
                    // prompt faded in, so the two animations run one after the other.
                    YoYo.with(Techniques.DropOut)
                            .duration(1200)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(new AccelerateDecelerateInterpolator())
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ivTimeOutCross.setVisibility(View.GONE);
                                    tvTapToContinue.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeIn)
                                            .duration(700)
                                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                            .interpolate(new AccelerateDecelerateInterpolator())
                                            .withListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // After the fade the main layout stops taking taps,
                                                    // so no further shots can be scored, and touches are
                                                    // allowed again so the overlay can be tapped.
                                                    rlMain.setOnClickListener(null);
                                                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                    // Tapping the overlay opens the failed fragment with
                                                    // round 1, result fail, reason 1 and the final
                                                    // currentScore, such as 29 in the losing example
                                                    // above.
                                                    rlTimeOutScreen.setOnClickListener((view)-> {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt("levelRound",1);
                                                            bundle.putString("levelResult","fail");
                                                            bundle.putInt("roundFailReason",1);
                                                            bundle.putInt("score",currentScore);
                                                            FragmentLevelFourteenFailed fragment = new FragmentLevelFourteenFailed();
                                                            fragment.setArguments(bundle);
                                                            FragmentManager fragmentManager  = getLifecycleActivity().getSupportFragmentManager();
                                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                            fragmentTransaction.replace(R.id.fragPlaceholder,fragment);
                                                            fragmentTransaction.commit();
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
                }
            });
        }
    }

    /**
     * This reads the ball's current screen position and converts it to dp, then logs the band
     * thresholds. It ends by handing off to checkGameState, which uses the pixel value left in the
     * field.
     */
    private void checksum(){
        vto = ivBall.getViewTreeObserver();
        int[] location = new int[2];
        // Same position read as in getLocation, repeated because the ball has moved since then.
        ivBall.getLocationOnScreen(location);
        x = location[0];
        y = location[1];
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        dp = y / (metrics.densityDpi / 160f);
        Debug.testingLog("LOCATION -> x: "+  x + ", y: "+  y);

        // y now holds the truncated dp value and is only logged; scoring uses the dp field below.
        y = (int) dp;
        // These eleven thresholds mirror the band bounds in checkGameState, in pixels.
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
        Debug.testingLog("dimen: "+ loc);
        Debug.testingLog("dimen: "+ loc1);
        Debug.testingLog("dimen: "+ loc2);
        Debug.testingLog("dimen: "+ loc3);
        Debug.testingLog("dimen: "+ loc4);
        Debug.testingLog("dimen: "+ loc5);
        Debug.testingLog("dimen: "+ loc6);
        Debug.testingLog("dimen: "+ loc7);
        Debug.testingLog("dimen: "+ loc8);
        Debug.testingLog("dimen: "+ loc9);
        Debug.testingLog("dimen: "+ loc10);
        Debug.testingLog("*********************************************");
        // The ball's dp position is multiplied by the density factor here before it is compared
        // with the pixel thresholds from getDimension. With densityDpi 480 (factor 3), a ball at
        // y = 600 px gives 200 dp, and this gives 600 again, the raw pixel value. The log label
        // says dp*2, but the value is multiplied by the density factor.
        dp=dp*(metrics.densityDpi / 160f);
        Debug.testingLog("dp*2: "+dp);
        // This chain only logs which band the ball is in. It uses strict comparisons, so a
        // position exactly on a threshold logs nothing here yet is still scored by checkGameState.
        if (dp>loc && dp<loc1){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._1sdp));
        }
        else if (dp>loc1 && dp<loc2){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*1);
        }
        else if (dp>loc2 && dp<loc3){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*2);
        }
        else if (dp>loc3 && dp<loc4){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*3);
        }
        else if (dp>loc4 && dp<loc5){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*4);
        }
        else if (dp>loc5 && dp<loc6){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*5);
        }
        else if (dp>loc6 && dp<loc7){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*6);
        }
        else if (dp>loc7 && dp<loc8){
            Debug.testingLog("8"+getResources().getDimension(R.dimen._48sdp)*7);
        }
        else if (dp>loc8 && dp<loc9){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*8);
        }
        else if (dp>loc9 && dp<loc10){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*9);
        }
        else if (dp>loc10){
            Debug.testingLog(">"+getResources().getDimension(R.dimen._48sdp)*10);
        }
        Debug.testingLog("*********************************************");
        Debug.testingLog("dp: "+dp);
        Debug.testingLog("y: "+y);
        Debug.testingLog("*********************************************");
        // This call has to follow the conversion back to pixels, because checkGameState compares
        // dp against pixel dimensions.
        checkGameState();
    }

}
