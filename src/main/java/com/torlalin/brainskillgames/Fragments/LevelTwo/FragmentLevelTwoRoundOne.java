/*
 * Runs one timed round in which the player taps the numbers 1 to 24 in ascending order on a
 * shuffled 24-cell board. The constructor shuffles the numbers and records where each one landed.
 * onViewCreated binds the cells and labels and starts a background thread that fills a progress
 * bar until it reaches 60000. onClick checks each tap against arrayPointer, the shared cursor into
 * the ascending sequence: a correct tap advances it and disables the cell, while a wrong tap marks
 * the tapped cell red and the expected cell green, then shows the loss screen. The timer thread,
 * the tap handler and onDestroy all end the round by setting Global.destroy, which breaks the
 * timer loop.
 */
package com.torlalin.brainskillgames.Fragments.LevelTwo;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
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

public class FragmentLevelTwoRoundOne extends Fragment implements View.OnClickListener{

    private RelativeLayout rlTapToContinue;
    private RelativeLayout rlOops;
    private RelativeLayout rlTimeOutCross;
    private RelativeLayout rlTimeOutScreen;
    /**
     * Board cells, where index i is board position i and pairs with textViews[i]; onClick relies
     * on that pairing to read the tapped cell's label.
     */
    private RelativeLayout[]relativeLayouts;
    /**
     * Index into ascendingNumbersArrayT of the next number the player must tap, which also equals
     * the count of correct taps so far; reaching 24 wins the round.
     */
    private int arrayPointer = 0;
    /**
     * Each prefix is joined with 1 to 24 to form a resource id name, so the layout must define all
     * 24 names, because the lookups are used without a null check.
     */
    private String relativeLayoutPrefix = "rlLevelTwoRoundOne", textViewPrefix = "tvLevelTwoRoundOne";
    private TextView[]textViews;
    private TextView tvTapToContinue;
    private TextView tvOops;
    private Handler mHandler;
    /**
     * Sizes the three arrays below, while every loop that walks them uses a literal 24, so the two
     * must stay equal.
     */
    private int sizeOfArray = 24;
    /**
     * In this class, only the timer thread increments this, by 2 on each running pass up to the
     * 60000 limit; the UI thread reads it for the progress bar and the score, hence volatile.
     */
    public volatile int progressState = 0;
    private ProgressBar progressbar;
    /**
     * Static, so it holds whichever timer thread was started last.
     */
    public static Thread mThread;
    /**
     * The expected tap order, "1" through "24".
     */
    private String[] ascendingNumbersArrayT = new String[sizeOfArray];
    /**
     * The same numbers after shuffling; entry i is the label shown in board cell i.
     */
    private String[] ascendingNumbersGameBoard = new String[sizeOfArray];
    /**
     * rightOrderLocation[i] is the board index of number i+1; for example, if "1" was shuffled
     * into cell 7, then rightOrderLocation[0] is 7, and a wrong tap uses this to highlight the
     * correct cell.
     */
    private int []rightOrderLocation = new int[sizeOfArray];
    AdView adView;

    AppSP sp;


    /**
     * The board is built at construction, before any view exists, so every new instance gets its
     * own fresh shuffle.
     */
    public FragmentLevelTwoRoundOne() {

        for (int i = 0; i < ascendingNumbersArrayT.length; i++) {
            ascendingNumbersArrayT[i] = String.valueOf(i + 1);
            ascendingNumbersGameBoard[i] = String.valueOf(i + 1);
        }


        ArrayList<String> textList = new ArrayList<>();
        for (int i = 0; i < ascendingNumbersGameBoard.length; i++) {
            textList.add(ascendingNumbersGameBoard[i]);
        }

        // Shuffles the list with the default random source; the fixed copy above is left untouched
        // as the reference order.
        Collections.shuffle(textList);


        for (int i = 0; i < ascendingNumbersGameBoard.length; i++) {
            ascendingNumbersGameBoard[i] = textList.get(i);
        }


        // board position of each number in ascending order
        for (int i = 0; i < ascendingNumbersArrayT.length; i++) {
            // Each number appears exactly once on the board, so this 24-by-24 scan sets each entry
            // exactly once.
            for (int j = 0; j < ascendingNumbersGameBoard.length; j++) {
                if (ascendingNumbersArrayT[i].equals(ascendingNumbersGameBoard[j])) {
                    rightOrderLocation[i] = j;
                }
            }
        }

        printGameBoard(ascendingNumbersArrayT);
        Debug.testingLog("******************************");
        printGameBoard(ascendingNumbersGameBoard);
        Debug.testingLog("******************************");
        printGameBoardLocations(rightOrderLocation);

        arrayPointer = 0;
        // A no-argument Handler binds to the constructing thread's looper, and the timer thread
        // posts progress updates through it, so the fragment must be constructed on the UI thread.
        mHandler = new Handler();

    }

    public void printGameBoard(String []array){
        for(int i = 0; i < 24; i++){
            Debug.testingLog("array[" + i + "]: " + array[i]);
        }
    }

    public void printGameBoardLocations(int []array){
        for(int i = 0; i < 24; i++){
            Debug.testingLog("array[" + i + "]: " + array[i]);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_two_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored for giveScore, which writes the round score through it.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // Called before the timer thread starts, because that thread's loop reads Global's running
        // and destroy state on every pass.
        Global.startRunning();
        Global.alive();


        // Cells and labels must both be bound before any tap, since onClick matches the tapped
        // cell by id and then reads the label at the same index.
        initializeRL(view);
        initializeTextViews(view);
        initializeProgressBar(view);
        createAd(view);


    }

    public void createAd(View view){
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The banner is hidden when loading fails and shown once an ad arrives.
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


    public void initializeRL(View view){
        rlTapToContinue = view.findViewById(R.id.rlTapToContinue);
        rlOops = view.findViewById(R.id.rlOops);
        rlTimeOutCross = view.findViewById(R.id.rlTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        relativeLayouts = new RelativeLayout[24];

        for(int i = 0; i < relativeLayouts.length; i++){
            String temp = this.relativeLayoutPrefix;
            temp += (i+1);
            int id = 0;
            // Resolves the id by name at runtime; for i = 0 the name is the prefix followed by
            // "1".
            id = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);
            // All cells share one listener, and onClick finds which cell was tapped by comparing
            // ids.
            relativeLayouts[i].setOnClickListener(this);
        }

    }

    public void initializeTextViews(View view){

        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvTapToContinue, "quantify.ttf");
        tvOops = view.findViewById(R.id.tvOops);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOops, "quantify.ttf");

        textViews = new TextView[24];


        for(int i = 0; i < textViews.length; i++){
            String temp = this.textViewPrefix;
            temp += (i+1);
            int id = 0;
            id = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(id);

        }

        // The label text written here is what onClick compares against the expected number, so the
        // labels carry the board state.
        for(int i = 0; i < 24; i++){
            textViews[i].setText(ascendingNumbersGameBoard[i]);
        }

    }

    public void initializeProgressBar(View view) {

        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        // Uses the same 60000 limit as the timer loop, so the bar is full exactly at time-out.
        progressbar.setMax(60000);
        progressbar.setProgress(0);


        // Each running pass adds 2, so reaching 60000 takes 30000 passes, each followed by a sleep
        // of at least 1 ms.
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += 2;
                    // The posted lambda reads the volatile field when it runs, so it can show a
                    // value later than the one just written.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Checked right after the increment; setting destroy here makes the check below
                // break the loop, so the time-out sequence is posted only once.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    // View changes must run on the UI thread, not on this worker thread.
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if (getLifecycleActivity() == null)
                            return;
                        // Blocks all touches while the cross drops in; onAnimationEnd clears the
                        // flag so the time-out screen can be tapped.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlTimeOutCross.setVisibility(View.VISIBLE);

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


                                        rlOops.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.StandUp).playOn(rlOops);
                                        Global.stopRunning();
                                        Global.destroy = true;
                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                        // The screen only leads on once the animation has ended;
                                        // roundFailReason 0 marks a time-out, while lostState
                                        // sends 1.
                                        rlTimeOutScreen.setOnClickListener(view -> {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("levelRound", 1);
                                            bundle.putInt("roundFailReason", 0);
                                            bundle.putString("levelResult", "fail");
                                            FragmentLevelTwoFailed fragmentLevelTwoFailed = new FragmentLevelTwoFailed();
                                            fragmentLevelTwoFailed.setArguments(bundle);

                                            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelTwoFailed);
                                            fragmentTransaction.commit();
                                        });
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                })
                                .playOn(rlTimeOutCross);
                    });

                }

                // destroy is checked first so a finished round ends the thread; while paused, the
                // loop skips the sleep and goes round again without adding time.
                try {
                    if (Global.destroy)
                        break;
                    if (!Global.isRunning())
                        continue;
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        });

        mThread.start();
    }


    @Override
    public void onClick(View view) {
        int index = -1;
        // Linear search for the tapped cell; index stays -1 if the view is not one of the 24
        // cells.
        for(int i = 0; i < relativeLayouts.length; i++){
            if(relativeLayouts[i].getId()== view.getId()){
                index = i;
                break;
            }
        }
        if(index == -1){
            return;
        }
        // Example: after three correct taps arrayPointer is 3, so only the cell labelled "4"
        // counts as correct.
        if(textViews[index].getText().toString().equals(ascendingNumbersArrayT[arrayPointer]) ){
            arrayPointer++;
            Debug.testingLog("array pointer:" + arrayPointer);
            // The timer is stopped before winState, so the progressState used for scoring no
            // longer changes.
            if(arrayPointer >= 24){
                Global.stopRunning();
                Global.destroy = true;
                winState();
            }

            YoYo.with(Techniques.ZoomOut).duration(300).playOn(textViews[index]);
            // Removing the listener stops an already-cleared cell from being tapped again and
            // advancing the cursor twice.
            relativeLayouts[index].setOnClickListener(null);
        }else{
            Global.stopRunning();
            Global.destroy = true;
            // Touches stay blocked while the red and green hints are shown, so no further tap can
            // be judged.
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            textViews[index].setTextColor(Color.RED);

            // This runs only when the cursor is still below 24, because the last correct tap
            // removes the last listener, so the index stays in range.
            textViews[rightOrderLocation[arrayPointer]].setTextColor(Color.GREEN);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    lostState();
                }
            };
            // Leaves the hints visible for 2000 ms before the loss screen appears.
            handler.postDelayed(runnable, 2000);
        }



    }


    /**
     * levelRound 2 is passed to the description fragment, and the score is set from the frozen
     * progress count.
     */
    public void winState(){
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");
        giveScore(progressState);
        FragmentLevelTwoDiscription fragmentLevelTwoDiscription = new FragmentLevelTwoDiscription();
        fragmentLevelTwoDiscription.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelTwoDiscription);
        fragmentTransaction.commit();
    }

    /**
     * Maps the progress count to a score band; for example, 35000 falls in the band from 30001 to
     * 40000 and scores 20. A value of 0, or 60000 and above, scores 0 and saves nothing.
     */
    public int giveScore(int time){
        int score = 0;
        if(time > 0 && time <= 30000){
            score = 25;

            sp.savePreferences("totalLevelScore", score);
        }else if(time > 30000 && time <= 40000){
            score = 20;

            sp.savePreferences("totalLevelScore", score);
        }else if(time > 40000 && time <= 45000){
            score = 15;

            sp.savePreferences("totalLevelScore", score);
        }else if(time > 45000 && time <= 50000){
            score = 10;

            sp.savePreferences("totalLevelScore", score);
        }else if(time > 50000 && time < 60000){
            score = 5;

            sp.savePreferences("totalLevelScore", score);
        }
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return score;
    }

    /**
     * Runs the same drop-and-oops sequence as the time-out path, but the failed fragment receives
     * roundFailReason 1.
     */
    public void lostState(){
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        if (getLifecycleActivity() == null)
            return;
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        rlTimeOutCross.setVisibility(View.VISIBLE);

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


                        rlOops.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.StandUp).playOn(rlOops);
                        Global.stopRunning();
                        Global.destroy = true;
                        // Re-enables touches that were blocked during the hint delay and the
                        // animation, so the time-out screen's listener can fire.
                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlTimeOutScreen.setOnClickListener(view -> {
                            Bundle bundle = new Bundle();
                            bundle.putInt("levelRound", 1);
                            bundle.putString("levelResult", "fail");
                            bundle.putInt("roundFailReason", 1);
                            FragmentLevelTwoFailed fragmentLevelTwoFailed = new FragmentLevelTwoFailed();
                            fragmentLevelTwoFailed.setArguments(bundle);

                            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelTwoFailed);
                            fragmentTransaction.commit();
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(rlTimeOutCross);
    }

    /**
     * Sets the same stop state as a finished round, so the timer thread breaks out once the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        Global.destroy = true;
    }
}
