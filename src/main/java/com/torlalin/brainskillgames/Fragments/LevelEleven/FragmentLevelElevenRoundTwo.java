/*
 * A timed memory-matching round: twenty cards holding ten drawable pairs are shuffled when the
 * fragment is built, shown face up for five seconds, then turned face down. After that a
 * background thread counts up to 60000 while the player turns cards over two at a time. Control
 * runs from onViewCreated to findViews, which binds the views and schedules animateAll and
 * initializeProgressBar. Taps go from onClick to updateClicks and flipCard, and the pair is judged
 * when the second flip's animation ends; shared counters click, moves and progressState, plus the
 * Global flags, tie the steps together. Matching all ten pairs leads to winState and the passed
 * fragment, while a count of 60000 leads to a time-out overlay and the failed fragment, and the
 * window's FLAG_NOT_TOUCHABLE blocks touches while animations run.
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

public class FragmentLevelElevenRoundTwo extends Fragment implements View.OnClickListener {

    /**
     * Time-out overlay, its falling cross and its prompt text; the counter thread makes them
     * visible only when the count reaches 60000.
     */
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    /**
     * Each of these holds only the most recently created first-half and second-half flip animator.
     * Every flip method adds its listener to the animator it has just built, in the same call, so
     * reassigning them does not send one card's callback to another.
     */
    private ObjectAnimator mRotateAnimation;
    private ObjectAnimator mRotateAnimation1;

    AppSP sp;
    /**
     * Number of distinct faces taken from card_front. Each is dealt twice, so 2 * cardTypeCount
     * must equal the 20 card views, and it cannot exceed card_front's 10 entries.
     */
    private int cardTypeCount = 10;
    /**
     * click counts the picks in the current turn (0, 1 or 2), and moves counts matched cards,
     * growing by 2 per pair, so 20 means all ten pairs are found.
     */
    private int click = 0;
    private int moves = 0;
    /**
     * Deck indices of the first and second pick of the turn; -1 means no pick is stored.
     */
    private int clickedLocationOne = -1;
    private int clickedLocationTwo = -1;
    /**
     * Face views, tappable containers and back views, all indexed 0..19 in the same order as
     * cards, so index i in each array is the same card.
     */
    private ImageView[] card_f;
    private FrameLayout[] frameLayouts;
    private ImageView[] card_b;
    private ProgressBar progressbar;

    private int[] card_front = {
            R.drawable.card_1,
            R.drawable.card_2,
            R.drawable.card_3,
            R.drawable.card_4,
            R.drawable.card_5,
            R.drawable.card_6,
            R.drawable.card_7,
            R.drawable.card_8,
            R.drawable.card_9,
            R.drawable.card_10
    };
    /**
     * View id names are built as prefix plus a one-based number, for example index 0 gives card_1,
     * card_f1 and card_b1.
     */
    private String frameLayoutsPrefix = "card_";
    private String card_fPrefix = "card_f";
    private String card_bPrefix = "card_b";

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; the counter thread posts its progress-bar updates through it.
     */
    private Handler mHandler;
    /**
     * Static, so only the most recently started counter thread is referenced, whichever instance
     * started it.
     */
    public static Thread mThread;
    /**
     * Volatile because the counter thread writes it while the main thread reads it in the posted
     * progress updates and in winState's scoring. It rises by one per tick, up to 60000.
     */
    public volatile int progressState = 0;
    /**
     * Drawable id of the face at each deck position; two cards match when their entries are equal.
     */
    List<Integer> cards = new ArrayList<>();

    /**
     * Builds the deck by adding the first cardTypeCount faces twice and shuffling, so each face
     * sits at exactly two random positions. This runs once per instance, so the layout stays fixed
     * for the whole round.
     */
    public FragmentLevelElevenRoundTwo() {
        for (int i=0;i<cardTypeCount;i++){
            cards.add(card_front[i]);
        }
        for (int i=0;i<cardTypeCount;i++){
            cards.add(card_front[i]);
        }
        Collections.shuffle(cards);
        mHandler=new Handler();
    }

    /**
     * Debug helper that prints the deck to standard output, one position per line.
     */
    public void printList() {
        for (int i = 0; i < cards.size(); i++) {
            System.out.println("cards[" + i + "]: " + cards.get(i));
        }
        System.out.println("**************************************************");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain the ids card_1..card_20, card_f1..card_f20,
        // card_b1..card_b20, progressbar and the three time-out views, because the find methods
        // look them up by these names.
        return inflater.inflate(R.layout.frag_level_eleven_round_one,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Blocks all touches during the five-second preview; the delayed task in findViews lifts
        // the block.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        Global.startRunning();
        Global.alive();
        // With running2 true and destroy2 false the counter loop keeps ticking and does not exit.
        // findViews sets them again just before starting the counter.
        Global.running2 = true;
        Global.destroy2 = false;
        findViews(view);
    }

    public void findViews(@NonNull final View view) {
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        findFrameLayouts(view);
        findCardF(view);
        findCardB(view);
        // This local Handler shadows the field of the same name.
        Handler mHandler=new Handler();
        // After the 5000 ms preview the cards flip face down, touches are allowed again and the
        // timer starts. The null check skips all of this if the fragment has been detached in the
        // meantime.
        mHandler.postDelayed(() -> {
            if (getLifecycleActivity()!=null) {
                animateAll();
                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Global.running2 = true;
                Global.destroy2 = false;
                initializeProgressBar(view);
            }
        },5000);
    }

    /**
     * Looks up the twenty containers by name and makes this fragment their click listener. If an
     * id is missing, findViewById returns null and setOnClickListener throws.
     */
    public void findFrameLayouts(View view) {
        frameLayouts = new FrameLayout[20];
        for (int i = 0; i < frameLayouts.length; i++) {
            String s = frameLayoutsPrefix + (i + 1);
            int id = getResources().getIdentifier(s, "id", getLifecycleActivity().getPackageName());
            frameLayouts[i] = view.findViewById(id);
            frameLayouts[i].setOnClickListener(this);
        }
    }

    public void findCardF(View view) {
        card_f = new ImageView[20];
        for (int i = 0; i < card_f.length; i++) {
            String s = card_fPrefix + (i + 1);
            int id = getResources().getIdentifier(s, "id", getLifecycleActivity().getPackageName());
            card_f[i] = view.findViewById(id);
            // Container, face view and deck entry share index i, so tapping card_(i+1) reveals
            // cards.get(i).
            card_f[i].setBackgroundResource(cards.get(i));
        }
    }

    /**
     * Backs start hidden, which is why the faces are visible during the preview until animateAll
     * swaps them.
     */
    public void findCardB(View view) {
        card_b = new ImageView[20];
        for (int i = 0; i < card_b.length; i++) {
            String s = card_bPrefix + (i + 1);
            int id = getResources().getIdentifier(s, "id", getLifecycleActivity().getPackageName());
            card_b[i] = view.findViewById(id);
            card_b[i].setBackgroundResource(R.drawable.card_back);
            card_b[i].setVisibility(View.GONE);
        }
    }

    public void initializeProgressBar(View view) {
        progressbar=view.findViewById(R.id.progressbar);
        // The maximum equals the count limit, so the bar's progress is the raw progressState.
        progressbar.setMax(60000);
        progressbar.setProgress(0);
        mThread=new Thread(() -> {
            // Each loop step adds one tick only while running2 is true and then sleeps at least 1
            // ms. A full run to 60000 therefore takes at least about a minute, and clearing
            // running2 holds the count where it is.
            while (progressState<60000) {
                if (Global.running2==true) {
                    progressState++;
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                System.out.println("progress: "+progressState);
                // At the limit, the flags stop further ticking, and destroy2 = true makes the try
                // block below break right after the overlay is scheduled, which ends the thread.
                if (progressState>=60000) {
                    Global.stopRunning();
                    Global.destroy=true;
                    Global.running2=false;
                    Global.destroy2=true;
                    System.out.println("system");
                    // If the fragment is detached there is no activity to run UI work on, so the
                    // thread returns without showing the overlay.
                    if (getLifecycleActivity()==null) return;
                    // View changes must happen on the main thread. Touches are blocked so nothing
                    // can be tapped while the overlay animates.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // The cross drops out over 1200 ms, then the prompt fades in over 700 ms.
                        // The overlay gets its tap handler only after the fade ends, so the
                        // animation cannot be skipped.
                        YoYo.with(Techniques.DropOut)
                                .duration(1200)
                                .pivot(YoYo.CENTER_PIVOT,YoYo.CENTER_PIVOT)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        ivTimeOutCross.setVisibility(View.GONE);
                                        //fade in textveiw
                                        tvTapToContinue.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeIn)
                                                .duration(700)
                                                .pivot(YoYo.CENTER_PIVOT,YoYo.CENTER_PIVOT)
                                                .interpolate(new AccelerateDecelerateInterpolator())
                                                .withListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                        // A tap on the overlay replaces this round with the
                                                        // failed screen, passing round 2, fail reason 0 and
                                                        // result fail.
                                                        rlTimeOutScreen.setOnClickListener(view1 -> {
                                                            Bundle args = new Bundle();
                                                            args.putInt("levelRound",2);
                                                            args.putInt("roundFailReason",0);
                                                            args.putString("levelResult", "fail");
                                                            FragmentLevelElevenFailed fragment = new FragmentLevelElevenFailed();
                                                            fragment.setArguments(args);
                                                            FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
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
                    // destroy2, whether set above or elsewhere, ends the loop. While running2 is
                    // false the thread does not sleep here and the count does not change.
                    if (Global.destroy2 == true) break;
                    else if (Global.running2==true) {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Adds the score for the current count to the saved total, then replaces this fragment with
     * the passed screen using slide animations. The score is read before the transaction, while
     * progressState still holds the elapsed count.
     */
    public void winState() {
        Bundle args= new Bundle();
        args.putInt("levelRound",2);
        args.putString("levelResult", "win");
        giveScore(progressState);
        FragmentLevelElevenPassed fragment=new FragmentLevelElevenPassed();
        fragment.setArguments(args);
        FragmentTransaction transaction=getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
        transaction.replace(R.id.fragPlaceholder,fragment);
        transaction.commit();
        if (getLifecycleActivity()!=null){
            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Maps elapsed ticks to points and adds them to the stored totalLevelScore. The bands are
     * (0,30000] gives 25, (30000,40000] gives 20, (40000,45000] gives 15, (45000,50000] gives 10
     * and (50000,60000) gives 5. For example, 35000 falls in the second band, so 20 is added. A
     * count of 0, or 60000 and above, adds nothing and saves nothing. winState ignores the
     * returned value.
     */
    public int giveScore(int progressState){
        int score1=0;
        if (progressState>0 && progressState<=30000){
            score1+=25;
            sp.savePreferences("totalLevelScore",sp.readInt("totalLevelScore")+25);
        }
        else if (progressState>30000 && progressState <=40000){
            score1+=20;
            sp.savePreferences("totalLevelScore",sp.readInt("totalLevelScore")+20);
        }
        else if (progressState>40000 && progressState <=45000){
            score1+=15;
            sp.savePreferences("totalLevelScore",sp.readInt("totalLevelScore")+15);
        }
        else if (progressState>45000 && progressState <=50000){
            score1+=10;
            sp.savePreferences("totalLevelScore",sp.readInt("totalLevelScore")+10);
        }
        else if (progressState>50000&& progressState <60000){
            score1+=5;
            sp.savePreferences("totalLevelScore",sp.readInt("totalLevelScore")+5);
        }
        System.out.println("score1: "+sp.readInt("totalLevelScore"));
        return score1;
    }

    /**
     * Turns every card face down in two halves. The face rotates 0 to 90 degrees over 400 ms, then
     * at its end the back replaces it and rotates from -90 to 0 over another 400 ms, so the card
     * appears to turn edge-on and come back showing its back.
     */
    public void animateAll() {
        for (int i = 0; i < 20; i++) {
            // A final copy of the index, so each listener acts on its own card and not on the
            // loop's last value.
            final int loc = i;
            mRotateAnimation = (ObjectAnimator) ObjectAnimator.ofFloat(card_f[i], "rotationY", 0f, 90f)
                    .setDuration(400);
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
                    mRotateAnimation1 = (ObjectAnimator) ObjectAnimator.ofFloat(card_b[loc], "rotationY", -90f, 0f)
                            .setDuration(400);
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
     * Turns one card face up using the reverse of animateAll's two halves, at 100 ms each. The
     * pair is judged only when the second half ends, so both faces are fully shown before a match
     * or mismatch is handled. After the first pick click is 1 at that point, so nothing more
     * happens.
     */
    public void flipCard(int loc) {
        card_b[loc].setVisibility(View.VISIBLE);
        mRotateAnimation = (ObjectAnimator) ObjectAnimator.ofFloat(card_b[loc], "rotationY", 0f, 90f)
                .setDuration(100);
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
                mRotateAnimation1 = (ObjectAnimator) ObjectAnimator.ofFloat(card_f[loc], "rotationY", -90f, 0f)
                        .setDuration(100);
                mRotateAnimation1.setInterpolator(new AccelerateInterpolator());
                mRotateAnimation1.start();
                mRotateAnimation1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (click==2) {
                            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Cards match when their deck entries hold the same drawable id.
                            if (cards.get(clickedLocationOne).equals(cards.get(clickedLocationTwo))) {
                                getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // Resets the turn and counts the two matched cards. winState runs
                                // once, when moves reaches exactly 20, that is, when all ten pairs
                                // are matched.
                                click = 0;
                                moves += 2;
                                if (moves>=20){
                                    if (moves==20){
                                        System.out.println("You Win!");
                                        winState();
                                    }
                                }
                                // Matched cards lose their listeners for good, so they can never
                                // be picked again.
                                frameLayouts[clickedLocationOne].setOnClickListener(null);
                                frameLayouts[clickedLocationTwo].setOnClickListener(null);
                                clickedLocationOne = -1;
                                clickedLocationTwo = -1;
                                Handler mHandler= new Handler();
                                // Touches come back 500 ms after a match.
                                mHandler.postDelayed(() -> {
                                    if (getLifecycleActivity()!=null) {
                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    }
                                },500);
                            }
                            else {
                                // On a mismatch click resets at once. After 1000 ms, long enough
                                // to see both faces, the cards flip back and get their listeners
                                // again. The indices are cleared last because reInitListeners
                                // reads them.
                                getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                click = 0;
                                Handler aHandler= new Handler();
                                aHandler.postDelayed(()->{
                                    flipBackCards(clickedLocationOne);
                                    flipBackCards(clickedLocationTwo);
                                    reInitListeners();
                                    clickedLocationOne = -1;
                                    clickedLocationTwo = -1;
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
     * Gives both picked cards their listeners back after a mismatch. Both indices must still be
     * valid here, since -1 would be out of the array's range.
     */
    public void reInitListeners() {
        frameLayouts[clickedLocationOne].setOnClickListener(this);
        frameLayouts[clickedLocationTwo].setOnClickListener(this);
    }

    /**
     * Turns a face-up card back down in two 100 ms halves, blocking touches until 200 ms after the
     * back has finished rotating in. Both cards of a mismatch run this at the same time, and each
     * one clears the block on its own.
     */
    public void flipBackCards(final int loc) {
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        card_f[loc].setVisibility(View.VISIBLE);
        mRotateAnimation = (ObjectAnimator) ObjectAnimator.ofFloat(card_f[loc], "rotationY", 0f, 90f)
                .setDuration(100);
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
                mRotateAnimation1 = (ObjectAnimator) ObjectAnimator.ofFloat(card_b[loc], "rotationY", -90f, 0f)
                        .setDuration(100);
                mRotateAnimation1.setInterpolator(new AccelerateInterpolator());
                mRotateAnimation1.start();
                mRotateAnimation1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Handler mHandler= new Handler();
                        mHandler.postDelayed(() -> {
                            if (getLifecycleActivity()!=null) {
                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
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

    @Override
    public void onClick(View v) {
        // Maps the tapped container's id, card_1 to card_20, to deck index 0 to 19.
        switch (v.getId()) {
            case R.id.card_1: {
                updateClicks(0);
            }
            break;
            case R.id.card_2: {
                updateClicks(1);
            }
            break;
            case R.id.card_3: {
                updateClicks(2);
            }
            break;
            case R.id.card_4: {
                updateClicks(3);
            }
            break;
            case R.id.card_5: {
                updateClicks(4);
            }
            break;
            case R.id.card_6: {
                updateClicks(5);
            }
            break;
            case R.id.card_7: {
                updateClicks(6);
            }
            break;
            case R.id.card_8: {
                updateClicks(7);
            }
            break;
            case R.id.card_9: {
                updateClicks(8);
            }
            break;
            case R.id.card_10: {
                updateClicks(9);
            }
            break;
            case R.id.card_11: {
                updateClicks(10);
            }
            break;
            case R.id.card_12: {
                updateClicks(11);
            }
            break;
            case R.id.card_13: {
                updateClicks(12);
            }
            break;
            case R.id.card_14: {
                updateClicks(13);
            }
            break;
            case R.id.card_15: {
                updateClicks(14);
            }
            break;
            case R.id.card_16: {
                updateClicks(15);
            }
            break;
            case R.id.card_17: {
                updateClicks(16);
            }
            break;
            case R.id.card_18: {
                updateClicks(17);
            }
            break;
            case R.id.card_19: {
                updateClicks(18);
            }
            break;
            case R.id.card_20: {
                updateClicks(19);
            }
            break;
        }
    }

    /**
     * Records a pick and flips the card over. Removing that card's listener stops the same card
     * from being chosen as both picks of a turn.
     */
    public void updateClicks(int location) {
        if (click == 0) {
            click++;
            clickedLocationOne = location;
            flipCard(location);
            frameLayouts[clickedLocationOne].setOnClickListener(null);
        } else if (click == 1) {
            click++;
            clickedLocationTwo = location;
            flipCard(location);
            frameLayouts[clickedLocationTwo].setOnClickListener(null);
            // After the second pick touches stay blocked until flipCard's end handling, or the
            // delayed tasks it schedules, lifts the block.
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else if (click == 2) {
            // A tap that arrives while two picks are still waiting only resets click to 0; no card
            // is flipped.
            click = 0;
            System.out.println("click: " + click);
        }
    }
}
