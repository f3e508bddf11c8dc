/*
 * Runs one timed round of a 20-card memory game in which the player turns over two cards at a time
 * and looks for matching pairs. The constructor builds a shuffled deck holding two copies of each
 * of ten faces. onViewCreated and findViews bind the card views, show the faces for five seconds,
 * turn every card face down, then start a background thread that fills a 60000-step progress bar.
 * Each tap goes through onClick and updateClicks to flipCard, whose end callback compares the two
 * chosen cards using the shared fields click, clickedLocationOne, clickedLocationTwo and moves.
 * Finding all ten pairs calls winState, which saves a score and shows the description fragment;
 * filling the bar shows a time-out overlay that leads to the failed fragment.
 */
package com.torlalin.brainskillgames.Fragments.LevelEleven;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles the round as a fragment and acts as the click listener for all 20 card containers, so
 * every tap reaches onClick.
 */
public class FragmentLevelElevenRoundOne extends Fragment implements View.OnClickListener {
    private ProgressBar progressbar;

    /**
     * Number of distinct faces; the deck holds 2 * n cards, so n = 10 fills exactly the 20 card
     * views and uses every entry of card_front.
     */
    private int n=10;
    /**
     * Holds the most recently started first-half flip; every flip method reassigns it, so it only
     * ever refers to the latest card.
     */
    private ObjectAnimator mRotateAnimation;
    /**
     * Holds the most recently started second-half flip, reassigned in the same way as
     * mRotateAnimation.
     */
    private ObjectAnimator mRotateAnimation1;
    private  FrameLayout[] frameLayouts;
    /**
     * Counts how many cards of the current attempt are face up (0, 1 or 2); the match check in
     * flipCard runs only while it is 2.
     */
    private int click=0;
    /**
     * Counts matched cards, two per pair, so it reaches 20 when all ten pairs are found.
     */
    private int moves=0;
    /**
     * Board index (0–19) of the first card of the current attempt, or -1 when none is chosen.
     */
    private int clickedLocationOne=-1;
    private int clickedLocationTwo=-1;
    private int[] card_front={R.drawable.card_1,R.drawable.card_2,R.drawable.card_3,R.drawable.card_4,R.drawable.card_5,R.drawable.card_6,
            R.drawable.card_7,R.drawable.card_8,R.drawable.card_9,R.drawable.card_10};
    /**
     * Deck order: entry i is the face drawable shown by card view i, fixed when findCardF assigns
     * the backgrounds.
     */
    List<Integer> cards;
    /**
     * Prefixes that form the view id names card_1..card_20, card_f1..card_f20 and
     * card_b1..card_b20, looked up by name at runtime.
     */
    private String frameLayoutsPrefix ="card_" ;
    private String card_fPrefix="card_f";
    private String card_bPrefix="card_b";
    private ImageView[] card_f;

    private ImageView[] card_b;
    RelativeLayout rlTimeOutScreen;
    /**
     * Elapsed round time in progress-bar units from 0 up to 60000; the background thread writes it
     * and giveScore reads it on a win.
     */
    public double progressState=0;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    AppSP sp;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; the progress updates go through it.
     */
    private Handler mHandler ;
    /**
     * Static, so it holds only the most recently started progress thread.
     */
    public static Thread mThread;

    /**
     * Adds each of the ten faces twice and shuffles, so every face ends up at exactly two random
     * positions among the 20.
     */
    public FragmentLevelElevenRoundOne()
    {
        cards=new ArrayList<>();

        for(int i=0;i<n;i++)
        {
            cards.add(card_front[i]);
        }
        for(int i=0;i<n;i++)
        {
            cards.add(card_front[i]);
        }
        Collections.shuffle(cards);
        mHandler=new Handler();
    }

    /**
     * Prints the deck order to standard output, one line per position.
     */
    public void printList()
    {
        for(int i=0;i<cards.size();i++)
        {
            System.out.println("cards["+i+"]: "+cards.get(i));
        }
        System.out.println("**************************************************");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_eleven_round_one,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Blocks all touches on the activity window during the five-second face-up preview; the
        // delayed task in findViews clears the flag.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        Global.startRunning();
        Global.alive();

        // findViews needs the deck already built, because findCardF reads cards by board index.
        findViews(view);


    }

    /**
     * Binds the overlay views and all card views, then schedules the end of the preview.
     */
    public void findViews(View view)
    {
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        findFrameLayouts(view);
        findCardF(view);
        findCardB(view);

        // After 5000 ms it turns all cards face down, allows touches and starts the timer. The
        // null check skips all of this if the fragment has lost its activity by then.
        new Handler().postDelayed(() -> {
            if(getLifecycleActivity()!=null)
            {
                animateAll();

                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                Global.startRunning();
                Global.alive();

                initializeProgressBar(view);
            }

        }, 5000);
    }

    /**
     * Looks up card_1..card_20 by name, so array index i matches id card_(i+1), the same mapping
     * onClick uses. If an id is missing, findViewById returns null and the setOnClickListener call
     * throws.
     */
    public void findFrameLayouts(View view)
    {
        frameLayouts=new FrameLayout[20];
        for(int i=0;i<frameLayouts.length;i++)
        {
            String text =frameLayoutsPrefix +(i+1);
            int id = getResources().getIdentifier(text, "id", getLifecycleActivity().getPackageName());
            frameLayouts[i] = view.findViewById(id);

            frameLayouts[i].setOnClickListener(this);
        }
    }

    /**
     * Gives front image i the face at deck position i. The fronts stay visible, which forms the
     * preview that animateAll later hides.
     */
    public void findCardF(View view)
    {
        card_f=new ImageView[20];
        for(int i=0;i<card_f.length;i++)
        {
            String text =card_fPrefix +(i+1);
            int id = getResources().getIdentifier(text, "id", getLifecycleActivity().getPackageName());
            card_f[i] = view.findViewById(id);
            card_f[i].setBackgroundResource(cards.get(i));
        }
    }


    /**
     * Every back starts GONE; animateAll and flipBackCards make a back visible when a card turns
     * face down.
     */
    public void findCardB(View view)
    {
        card_b=new ImageView[20];
        for(int i=0;i<card_b.length;i++)
        {
            String text =card_bPrefix +(i+1);
            int id = getResources().getIdentifier(text, "id", getLifecycleActivity().getPackageName());
            card_b[i] = view.findViewById(id);
            card_b[i].setBackgroundResource(R.drawable.card_back);
            card_b[i].setVisibility(View.GONE);
        }
    }


    /**
     * Sets a bar maximum of 60000, matching the limit of the loop and of giveScore, and starts the
     * thread that advances it.
     */
    public void initializeProgressBar(View view) {

        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressbar.setMax((60 * 1000));
        progressbar.setProgress(0);   // Main Progress

        // Each pass adds 0.5 while Global.running is set, so 120000 counted passes fill the bar;
        // each pass then sleeps for 1 ms.
        mThread = new Thread(() ->
        {
            while (progressState < (60 * 1000)) {

                if (Global.running) {
                    progressState += 0.5;
                    // Progress is written on the handler's looper rather than on this worker
                    // thread; the cast drops the half step, so 1234.5 shows as 1234.
                    mHandler.post(() -> {
                        progressbar.setProgress((int) progressState);

                    });
                }

                // Time is up: stopping Global and setting Global.destroy makes the try block below
                // return, which ends this thread on the same pass.
                if (progressState >= (60 * 1000)) {
                    Global.stopRunning();
                    Global.destroy = true;

                    // Ends the thread without the overlay if the fragment is no longer attached.
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        // Blocks touches while the cross drops out, so the overlay cannot be
                        // dismissed before "tap to continue" appears.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);


                        // Chains two animations: the cross drops out over 1200 ms, then the tap
                        // text fades in over 700 ms, and only then are touches allowed again.
                        YoYo.with(Techniques.DropOut)
                                .duration(1200)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener()
                                {
                                    @Override
                                    public void onAnimationStart(Animator animation)
                                    {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        ivTimeOutCross.setVisibility(View.GONE);
                                        tvTapToContinue.setVisibility(View.VISIBLE);

                                        YoYo.with(Techniques.FadeIn)
                                                .duration(700)
                                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                .interpolate(new AccelerateDecelerateInterpolator())
                                                .withListener(new Animator.AnimatorListener()
                                                {
                                                    @Override
                                                    public void onAnimationStart(Animator animation)
                                                    {
                                                    }


                                                    @Override
                                                    public void onAnimationEnd(Animator animation)
                                                    {
                                                        // Allows touches again only after the fade-in ends,
                                                        // so the first tap that counts reaches the overlay
                                                        // listener set just below.
                                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                        // A tap on the overlay replaces this round with the
                                                        // failed screen, passing round 1, fail reason 0 and
                                                        // result "fail".
                                                        rlTimeOutScreen.setOnClickListener(view ->{

                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt("levelRound", 1);
                                                            bundle.putInt("roundFailReason", 0);
                                                            bundle.putString("levelResult", "fail");

                                                            FragmentLevelElevenFailed fragmentLevelElevenFailed = new FragmentLevelElevenFailed();
                                                            fragmentLevelElevenFailed.setArguments(bundle);
                                                            FragmentTransaction trans = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                            trans.replace(R.id.fragPlaceholder, fragmentLevelElevenFailed);
                                                            trans.commit();
                                                        });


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
                                .playOn(ivTimeOutCross);

                    });
                }

                try {
                    // Checked on every pass, so the thread ends soon after a timeout or after
                    // Global.destroy is set elsewhere.
                    if (Global.destroy)
                        return;

                    // While Global.isRunning() is false the pass skips the sleep and starts again
                    // without adding progress.
                    if(!Global.isRunning())
                        continue;

                    Thread.sleep(1);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Called from flipCard once moves reaches exactly 20. It saves the score for the elapsed time,
     * then replaces this fragment with the description screen, passing round 2 and result "win".
     */
    public void winState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");

        // Must read progressState before the fragment is replaced, because the timer thread keeps
        // changing the value.
        giveScore(progressState);

        FragmentLevelElevenDescription fragmentLevelElevenDescription = new FragmentLevelElevenDescription();
        fragmentLevelElevenDescription.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelElevenDescription);
        fragmentTransaction.commit();

        if (getLifecycleActivity() == null) {
            return;
        }
        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // The less progress has elapsed when the round is won, the higher the saved score.
    public int giveScore(double progressState)
    {
        int score=0;

        // Worked example: a win at progressState 35000 scores 20. Zero and 60000
        // or more match no branch, so 0 is returned and the saved preference is left unchanged.
        if(progressState > 0 && progressState <= 30000)
        {
            score=25;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progressState > 30000 && progressState <= 40000)
        {
            score=20;
            sp.savePreferences("totalLevelScore", score);
        }
        else if(progressState > 40000 && progressState <= 45000)
        {
            score=15;
            sp.savePreferences("totalLevelScore", score);

        }
        else if(progressState > 45000 && progressState <= 50000)
        {
            score=10;
            sp.savePreferences("totalLevelScore", score);

        }
        else if(progressState > 50000 && progressState <60000)
        {
            score=5;
            sp.savePreferences("totalLevelScore", score);
        }

        System.out.println("score1: "+ sp.readInt("totalLevelScore"));
        return score;
    }

    /**
     * For each of the 20 positions it turns the front edge-on (0° to 90° over 400 ms), then swaps
     * in the back and turns it from -90° to 0°, so each card seems to flip face down. All 20 flips
     * start at once.
     */
    public void animateAll()
    {
        for(int j=0;j<20;j++)
        {
            // A final copy of the index for the listener, because the loop variable j cannot be
            // captured.
            final int loc = j;
            mRotateAnimation =  ObjectAnimator.ofFloat(card_f[j], "rotationY", 0.0f, 90f).setDuration(400);
            mRotateAnimation.setInterpolator(new AccelerateInterpolator());

            mRotateAnimation.start();
            mRotateAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The swap happens while the card is edge-on at 90°, so neither image is seen
                    // turning the wrong way.
                    card_b[loc].setVisibility(View.VISIBLE);
                    card_f[loc].setVisibility(View.GONE);
                    mRotateAnimation1 =  ObjectAnimator.ofFloat(card_b[loc], "rotationY", -90f, 0f).setDuration(400);
                    mRotateAnimation1.setInterpolator(new AccelerateInterpolator());

                    mRotateAnimation1.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Turns a face-down card face up in two 100 ms halves (back 0° to 90°, then front -90° to 0°).
     * When the second half ends with click at 2, it judges the pair. That check runs once per
     * pair, because the first callback to see click == 2 sets click back to 0.
     */
    public void flipCard(int loc)
    {

        card_b[loc].setVisibility(View.VISIBLE);

        mRotateAnimation =  ObjectAnimator.ofFloat(card_b[loc], "rotationY", 0.0f, 90f).setDuration(100);
        mRotateAnimation.setInterpolator(new AccelerateInterpolator());

        mRotateAnimation.start();
        mRotateAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                card_f[loc].setVisibility(View.VISIBLE);
                card_b[loc].setVisibility(View.GONE);
                mRotateAnimation1 =  ObjectAnimator.ofFloat(card_f[loc], "rotationY", -90f, 0f).setDuration(100);
                mRotateAnimation1.setInterpolator(new AccelerateInterpolator());

                mRotateAnimation1.start();
                mRotateAnimation1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(click==2)
                        {
                            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Compares drawable ids: if positions 3 and 11 both hold card_4 they
                            // match, and moves goes up by 2.
                            if(cards.get(clickedLocationOne).equals(cards.get(clickedLocationTwo)))
                            {
                                getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                click=0;
                                moves=moves+2;
                                // With ten pairs, moves rises in steps of 2 and equals 20 exactly
                                // when the last pair is found, which triggers the win.
                                if(moves>=20)
                                {
                                    if(moves==20)
                                    {
                                        System.out.println("You Win!");

                                        winState();
                                    }
                                }

                                // Matched cards keep no click listener, so they stay face up and
                                // cannot be chosen again.
                                frameLayouts[clickedLocationOne].setOnClickListener(null);
                                frameLayouts[clickedLocationTwo].setOnClickListener(null);

                                clickedLocationOne=-1;
                                clickedLocationTwo=-1;

                                // Touches come back 500 ms after a match.
                                new Handler().postDelayed(() ->{

                                    if(getLifecycleActivity()!= null)
                                    {
                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    }

                                },500);
                            }
                            else
                            {
                                // Mismatch: click is reset at once, but the locations are kept
                                // until the delayed flip-back has used them.
                                getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                click=0;

                                // After a 1000 ms look at both faces, both cards are turned down
                                // and their listeners restored. The fields are reset to -1 only
                                // afterwards, because reInitListeners reads them.
                                new Handler().postDelayed(() ->{
                                    flipBackCards(clickedLocationOne);
                                    flipBackCards(clickedLocationTwo);
                                    reInitListeners();
                                    clickedLocationOne=-1;
                                    clickedLocationTwo=-1;
                                },1000);

                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });



    }


    /**
     * Gives both cards of a failed attempt back their click listener. Both location fields must
     * still hold indexes 0–19; with -1 the array access throws.
     */
    public void reInitListeners()
    {
        frameLayouts[clickedLocationOne].setOnClickListener(this);
        frameLayouts[clickedLocationTwo].setOnClickListener(this);
    }

    /**
     * Reverses flipCard: the front turns to 90°, the back replaces it and turns from -90° to 0°.
     * Touches stay blocked until 200 ms after the back settles.
     */
    public void flipBackCards(final int loc)
    {
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        card_f[loc].setVisibility(View.VISIBLE);
        mRotateAnimation =  ObjectAnimator.ofFloat(card_f[loc], "rotationY", 0.0f, 90f).setDuration(100);
        mRotateAnimation.setInterpolator(new AccelerateInterpolator());

        mRotateAnimation.start();
        mRotateAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                card_b[loc].setVisibility(View.VISIBLE);
                card_f[loc].setVisibility(View.GONE);
                mRotateAnimation1 =  ObjectAnimator.ofFloat(card_b[loc], "rotationY", -90f, 0f).setDuration(100);
                mRotateAnimation1.setInterpolator(new AccelerateInterpolator());

                mRotateAnimation1.start();
                mRotateAnimation1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        new Handler().postDelayed(() ->{
                            // Skips clearing the flag if the fragment has lost its activity during
                            // the delay.
                            if (getLifecycleActivity() == null) return;
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        },200);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Maps view id card_N to board index N-1, matching the order findFrameLayouts used for the
     * ids; ids that are not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.card_1:
                updateClicks(0);
                break;
            case R.id.card_2:
                updateClicks(1);
                break;
            case R.id.card_3:
                updateClicks(2);
                break;
            case R.id.card_4:
                updateClicks(3);
                break;
            case R.id.card_5:
                updateClicks(4);
                break;
            case R.id.card_6:
                updateClicks(5);
                break;
            case R.id.card_7:
                updateClicks(6);
                break;
            case R.id.card_8:
                updateClicks(7);
                break;
            case R.id.card_9:
                updateClicks(8);
                break;
            case R.id.card_10:
                updateClicks(9);
                break;
            case R.id.card_11:
                updateClicks(10);
                break;
            case R.id.card_12:
                updateClicks(11);
                break;
            case R.id.card_13:
                updateClicks(12);
                break;
            case R.id.card_14:
                updateClicks(13);
                break;
            case R.id.card_15:
                updateClicks(14);
                break;
            case R.id.card_16:
                updateClicks(15);
                break;
            case R.id.card_17:
                updateClicks(16);
                break;
            case R.id.card_18:
                updateClicks(17);
                break;
            case R.id.card_19:
                updateClicks(18);
                break;
            case R.id.card_20:
                updateClicks(19);
                break;
        }
    }

    /**
     * Records the tapped index as the first or second card of the attempt and starts its flip.
     * Removing the card's listener stops the same card from being counted twice in one attempt.
     */
    public void updateClicks(int location)
    {
        if(click==0)
        {
            click++;
            clickedLocationOne=location;
            flipCard(location);
            frameLayouts[clickedLocationOne].setOnClickListener(null);
        }
        else if(click==1)
        {
            click++;
            clickedLocationTwo=location;
            flipCard(location);

            frameLayouts[clickedLocationTwo].setOnClickListener(null);
            // After the second pick the whole window ignores touches until the match check in
            // flipCard allows them again.
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        else if(click==2)
        {
            // A tap that arrives while two cards are already up only resets the counter and flips
            // nothing.
            click=0;
            System.out.println("click: "+click);
        }

    }



}
