/*
 * Runs a timed tile round: the constructor builds 24 numbers, 1 to 70 in steps of 3, shuffles them
 * onto a 24-tile board, and records where each one lands. onViewCreated binds the tiles and their
 * labels by generated resource names, starts a background thread that fills a 60000-step progress
 * bar, and loads a banner ad. Each tap is checked in onClick against the next number in ascending
 * order. 24 correct taps lead to winState, which scores the progress reached and shows the passed
 * fragment, while a wrong tap or a full bar leads to the failed fragment. The thread and the taps
 * coordinate through the shared Global running and destroy flags and the volatile progressState.
 */
package com.torlalin.brainskillgames.Fragments.LevelNine;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements OnClickListener so one onClick serves all 24 tiles, telling them apart by view id.
 */
public class FragmentLevelNineRoundTwo extends Fragment implements View.OnClickListener {

    /**
     * Index i of relativeLayouts and textViews is the same board cell; onClick relies on this
     * pairing to read the label of the tapped tile.
     */
    private RelativeLayout[] relativeLayouts;
    private TextView[] textViews;
    /**
     * Count of numbers copied into oddAscendingArray; it must not exceed size or the 24-element
     * arrays, or the constructor's copy loop goes out of range.
     */
    int arraySize=24;

    private ProgressBar progressbar;
    private Thread mThread;
    /**
     * Written by the progress thread and read on the UI thread by the posted bar update and by
     * winState, hence volatile; it runs from 0 to 60000 in steps of 2.
     */
    private volatile int progressState = 0;
    /**
     * Index into oddAscendingArray of the number the player must tap next, and also the count of
     * correct taps so far; 24 means the board is cleared.
     */
    private int arrayPointer = 0;
    /**
     * Tile and label ids are these prefixes plus 1 to 24, resolved at run time in initializeRL and
     * initializeTextViews.
     */
    private String relativeLayoutPrefix = "rlLevelTwoRoundOne";
    private String textViewPrefix = "tvLevelTwoRoundOne";
    /**
     * Running value of the constructor's sequence; after 23 steps of difference it ends at 70.
     */
    int n=1;
    private RelativeLayout rlTimeOutScreen;
    private TextView tvTapToContinue, tvOops;
    private ImageView ivTimeOutCross;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that constructs the
     * fragment; the progress thread uses it to update the bar.
     */
    private Handler mHandler;
    private int size = 24;
    int difference=3;
    /**
     * Numbers in the order the player must tap them; oddAscendingArrayGameBoard holds the same
     * strings shuffled, and locations[i] is the board index of oddAscendingArray[i].
     */
    String oddAscendingArray[] = new String[24];
    String oddAscendingArrayGameBoard[] = new String[24];
    int[] locations = new int[24];
    AdView adView;
    AppSP sp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_level_nine_round_two, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sp must be set before any tap can reach winState, since giveScore reads and writes the
        // total through it.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // The running flag gates the progress thread, so it is set before initViews starts that
        // thread.
        Global.startRunning();
        Global.alive();

        initViews(view);
        createAd(view);
    }
    /**
     * The round is built here, before any view exists, so initializeTextViews can label the tiles
     * straight from oddAscendingArrayGameBoard.
     */
    public FragmentLevelNineRoundTwo() {
        ArrayList<Integer> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {

            // The first value is 1 and each later one adds difference to n: 1, 4, 7, and so on up
            // to 1 + 3 × 23 = 70, giving 24 distinct values.
            if (i == 0) {
                list.add(1);
            } else {
                list.add(n += difference);
           }
        }

        for (int i = 0; i < arraySize; i++) {
            oddAscendingArray[i] = list.get(i).toString();
        }
        // Shuffling happens after the ascending copy is taken, so oddAscendingArray keeps the
        // sorted order and only the board order changes.
        Collections.shuffle(list);
        for (int i = 0; i < list.size(); i++) {
            oddAscendingArrayGameBoard[i] = list.get(i).toString();
        }

        // Board position of each number in ascending order
        for (int i = 0; i < oddAscendingArray.length; i++) {
            for (int j = 0; j < oddAscendingArrayGameBoard.length; j++) {
                // The values are distinct, so each i matches exactly one j; for example, if 1
                // landed on board index 5, locations[0] becomes 5.
                if (oddAscendingArray[i].equals(oddAscendingArrayGameBoard[j])) {
                    locations[i] = j;
                }
            }
        }

        mHandler = new Handler();
    }
    /**
     * The banner starts hidden or shown according to the listener's result: shown on load, removed
     * from the layout on failure.
     */
    public void createAd(View view) {
        adView=(AdView)view.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // GONE rather than INVISIBLE frees the banner's space in the layout.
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
     * The views are bound before initializeProgressBar starts the thread, since its timeout branch
     * shows rlTimeOutScreen, ivTimeOutCross and tvOops.
     */
    public void initViews(View view) {
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        initializeRL(view);
        initializeTextViews(view);

        initializeProgressBar(view);

    }

    public void initializeRL(View view) {
        relativeLayouts = new RelativeLayout[24];
        for (int i = 0; i < relativeLayouts.length; i++) {
            String relativeLayoutName = this.relativeLayoutPrefix + (i + 1);
            // The layout must define rlLevelTwoRoundOne1 through rlLevelTwoRoundOne24 for every
            // cell to be found and given a listener.
            int relativeLayoutID = getResources().getIdentifier(relativeLayoutName, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(relativeLayoutID);
            // Every tile shares this fragment as its listener; onClick removes it from a tile once
            // that tile is tapped correctly.
            relativeLayouts[i].setOnClickListener(this);
        }
    }

    public void initializeTextViews(View view) {
        textViews = new TextView[24];
        for (int i = 0; i < textViews.length; i++) {
            String textViewName = this.textViewPrefix + (i + 1);
            int textViewID = getResources().getIdentifier(textViewName, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(textViewID);
        }

        // Board cell i shows oddAscendingArrayGameBoard[i], which is why locations can map a
        // number straight to a text view index.
        for (int i = 0; i < 24; i++) {
            textViews[i].setText(oddAscendingArrayGameBoard[i]);
        }
    }

    public void initializeProgressBar(View view) {
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        // With steps of 2, 30000 running iterations fill the bar, and nearly each one is followed
        // by Thread.sleep(1), so a full round takes at least about 30 seconds of running time.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            // Progress advances only while Global.running is set, so the pauses after a win or
            // onDestroy freeze the bar; a wrong tap also sets destroy, which ends this thread.
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += 2;
                    // The bar is a UI view, so its update is posted through mHandler instead of
                    // being set from this thread; the posted lambda reads progressState when it
                    // runs, which may be a few steps later.
                    mHandler.post(() -> {
                        progressbar.setProgress(progressState);
                    });
                }

                // Once the bar is full, destroy is set so the check below returns and the thread
                // ends right after scheduling the timeout screen.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy=true;

                    // The UI work runs in sequence: block touches, drop the cross in, stand tvOops
                    // up, then after one more second allow touches again and wait for a tap on the
                    // timeout screen.
                    getLifecycleActivity().runOnUiThread(() -> {
                        if(getLifecycleActivity()==null)
                            return;
                        // FLAG_NOT_TOUCHABLE keeps the window from taking touches, so no tile can
                        // be tapped while the timeout animations play.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.DropOut)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        tvOops.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.StandUp)
                                                .withListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        if(getLifecycleActivity()==null)return;
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(() -> {
                                                            if (getLifecycleActivity() == null) return;
                                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                            ivTimeOutCross.setVisibility(View.GONE);
                                                            tvOops.setVisibility(View.GONE);
                                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                                            // Tapping the timeout screen replaces this fragment
                                                            // with the failed fragment; roundFailReason 0 marks
                                                            // a timeout, while lostState sends 1 for a wrong
                                                            // tap.
                                                            rlTimeOutScreen.setOnClickListener(v -> {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("levelRound",2);
                                                                bundle.putInt("roundFailReason",0);
                                                                bundle.putString("levelResult", "fail");
                                                                FragmentLevelNineFailed failed = new FragmentLevelNineFailed();
                                                                failed.setArguments(bundle);
                                                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                transaction.replace(R.id.fragPlaceholder, failed);
                                                                transaction.commit();
                                                            });
                                                        }, 1000);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {

                                                    }
                                                }).playOn(tvOops);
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
                    // destroy is tested before the running flag, so once destroy is set the thread
                    // ends even while paused.
                    if (Global.destroy) {
                        return;
                    }
                    // While paused, continue skips the sleep and loops straight back to the while
                    // test.
                    if (!Global.isRunning()) {
                        continue;
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on with the next step.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }


    @Override
    public void onClick(View v) {
        // Finds the tapped tile by matching view ids; the break stops the scan at the first match.
        for (int i = 0; i < relativeLayouts.length; i++) {
            if (relativeLayouts[i].getId() == v.getId()) {
                // Compares the label text with the expected number as strings; both sides come
                // from the same Integer.toString values built in the constructor.
                if (textViews[i].getText().toString().equals(oddAscendingArray[arrayPointer])) {
                    arrayPointer++;
                    Debug.testingLog("array pointer:" + arrayPointer);
                    if (arrayPointer >= 24) {
                        winState();
                        // winState reads progressState, which is still the time used when this tap
                        // lands. Ending the thread keeps it from running on over the Passed screen.
                        Global.stopRunning();
                        Global.destroy = true;
                    }

                    YoYo.with(Techniques.ZoomOut)
                            .duration(300)
                            .playOn(textViews[i]);

                    // Removing the listener keeps a cleared tile from being tapped again, where
                    // its number would no longer match the next expected one and would count as a
                    // wrong tap.
                    relativeLayouts[i].setOnClickListener(null);
                } else {

                    // A wrong tap ends the round at once: clearing the running flag freezes the
                    // bar and setting destroy ends the progress thread.
                    Global.stopRunning();
                    Global.destroy = true;
                    getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    textViews[i].setTextColor(Color.RED);
                    // locations[arrayPointer] is the board index of the number that should have
                    // been tapped; for example, if 7 was expected and sits at board index 12, tile
                    // 12 turns green while the tapped tile turns red. arrayPointer is below 24
                    // here, since every listener is gone once it reaches 24.
                    textViews[locations[arrayPointer]].setTextColor(Color.GREEN);
                    // The flashes repeat without limit, so both tiles stay marked through the
                    // 2-second delay below.
                    YoYo.with(Techniques.Flash)
                            .repeat(YoYo.INFINITE)
                            .playOn(relativeLayouts[i]);
                    YoYo.with(Techniques.Flash)
                            .repeat(YoYo.INFINITE)
                            .playOn(textViews[i]);
                    YoYo.with(Techniques.Flash)
                            .repeat(YoYo.INFINITE)
                            .playOn(relativeLayouts[locations[arrayPointer]]);
                    YoYo.with(Techniques.Flash)
                            .repeat(YoYo.INFINITE)
                            .playOn(textViews[locations[arrayPointer]]);

                    Handler handler = new Handler();
                    // Touches stay blocked for 2000 ms so the player sees the marked tiles;
                    // lostState then blocks them again for its own animation.
                    handler.postDelayed(() -> {
                        if(getLifecycleActivity()==null)return;
                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        lostState();
                    }, 2000);
                }
                break;
            }
        }
    }

    /**
     * Saves the score through giveScore before the transaction commits, then hands levelRound 3
     * and levelResult win to FragmentLevelNinePassed.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound",3);
        bundle.putString("levelResult", "win");
        giveScore(progressState);
        FragmentLevelNinePassed passed = new FragmentLevelNinePassed();
        passed.setArguments(bundle);
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, passed);
        transaction.commit();
    }
    /**
     * Adds points to the stored "totalLevelScore" by time used: (0, 30000] +25, (30000, 40000]
     * +20, (40000, 45000] +15, (45000, 50000] +10, (50000, 60000) +5. Any other value adds nothing
     * and returns 0. Otherwise it returns the new total, not the points added. Example: total 100
     * and progress 35000 give a saved and returned 120.
     */
    public int giveScore(int score) {
        int score1=sp.readInt("totalLevelScore");
        if (score > 0 && score <= 30000) {
            score1=score1+25;
            sp.savePreferences("totalLevelScore", score1);
        } else if (score > 30000 && score <= 40000) {
            score1=score1+20;
            sp.savePreferences("totalLevelScore", score1);
        } else if (score > 40000 && score <= 45000) {
            score1=score1+15;
            sp.savePreferences("totalLevelScore", score1);
        } else if (score > 45000 && score <= 50000) {
            score1=score1+10;
            sp.savePreferences("totalLevelScore", score1);
        } else if (score > 50000 && score < 60000) {
            score1=score1+5;
            sp.savePreferences("totalLevelScore", score1);
        } else{
            score1=0;
        }
        // Prints the stored total, which in the else branch is still the old one even though 0 is
        // returned.
        System.out.println("score1: "+sp.readInt("totalLevelScore"));
        return score1;
    }

    /**
     * Plays the same cross and Oops sequence as the timeout path of the progress thread, but is
     * called on the UI thread directly and sends roundFailReason 1.
     */
    public void lostState() {
        // Returns early if the fragment has lost its activity during the 2-second delay in
        // onClick.
        if(getLifecycleActivity()==null)return;
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tvOops.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.StandUp)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The one-second pause after tvOops stands up keeps
                                        // touches blocked a little longer before the
                                        // tap-to-continue prompt appears.
                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            if(getLifecycleActivity()==null)return;
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            // Only this listener on rlTimeOutScreen leads on;
                                            // levelResult fail with roundFailReason 1 marks a
                                            // wrong tap.
                                            rlTimeOutScreen.setOnClickListener(v -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound",2);
                                                bundle.putString("levelResult", "fail");
                                                bundle.putInt("roundFailReason",1);
                                                FragmentLevelNineFailed failed = new FragmentLevelNineFailed();
                                                failed.setArguments(bundle);
                                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.fragPlaceholder, failed);
                                                transaction.commit();
                                            });
                                        }, 1000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).playOn(tvOops);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(ivTimeOutCross);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only the running flag, which freezes the progress loop; destroy is left as it
        // was.
        Global.stopRunning();
    }
}
