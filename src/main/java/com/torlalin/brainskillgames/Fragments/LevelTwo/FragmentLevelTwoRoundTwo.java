/*
 * Runs a timed round in which 24 shuffled numbers sit on a grid and the player must tap them in
 * order from 24 down to 1. The constructor builds the shuffled board and a lookup of where each
 * number landed. onViewCreated binds the 24 cells and their labels by resource name, loads an ad
 * and starts a worker thread that fills a 60000-step progress bar. onClick checks each tap against
 * the expected number and ends in winState, which scores by elapsed progress, or, after a wrong
 * tap, in lostState. The thread and the end states share the Global running and destroy flags,
 * which stop the timer once the round is decided.
 */
package com.torlalin.brainskillgames.Fragments.LevelTwo;

import android.animation.Animator;
import android.annotation.SuppressLint;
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

/**
 * Clicks are matched to cells by view id, and each cell index is shared by relativeLayouts,
 * textViews and descendingNumbersGameBoard.
 */
public class FragmentLevelTwoRoundTwo extends Fragment implements View.OnClickListener
{

    // index of the number that must be tapped next; counts down from the highest
    private int arrayPointer = 23;
    /**
     * Cell ids are looked up as this prefix plus 1 to 24, e.g. rlLevelTwoRoundTwo1 for index 0, so
     * the layout must declare all 24.
     */
    private String relativeLayoutPrefix = "rlLevelTwoRoundTwo";
    private String textViewPrefix = "tvLevelTwoRoundTwo";
    private RelativeLayout[] relativeLayouts;
    private TextView[] textViews;
    private int sizeOfArray = 24;
    private ProgressBar progressbar;
    private Handler mHandler;
    private Thread mThread;
    /**
     * Elapsed time in bar units, written by the worker thread and read on the UI thread by the
     * progress post and by winState; volatile so both threads see the latest value.
     */
    private volatile int progressState = 0;
    private RelativeLayout rlTapToContinue;
    private RelativeLayout rlTimeOutCross;
    private TextView tvTapToContinue;
    private TextView tvOops;
    private int currentScore = 0;
    /**
     * Holds "1" to "24" in order; the entry at arrayPointer is the number expected next.
     */
    private String[] descendingNumbersArrayT = new String[24];
    /**
     * The same numbers shuffled; entry i is the label shown on cell i.
     */
    private String[] descendingNumbersGameBoard = new String[24];
    /**
     * rightOrderLocation[i] is the cell index holding number i+1, used to highlight the correct
     * cell after a wrong tap.
     */
    private int[] rightOrderLocation = new int[24];
    /**
     * Logs the first 24 entries, so the array must hold at least 24.
     */
    public void printGameBoard(String[] array)
    {

        for (int i = 0; i < 24; i++)
        {
            Debug.testingLog("array[" + i + "]: " + array[i]);
        }


    }

    public void printGameBoardLocations(int[] int_array)
    {

        for (int i = 0; i < 24; i++)
        {
            Debug.testingLog("int_array[" + i + "]: " + int_array[i]);
        }


    }

    RelativeLayout rlOops;

    AdView adView;
    RelativeLayout rlTimeOutScreen;

    /**
     * Builds the board once per fragment instance, so each new instance gets a fresh shuffle.
     */
    public FragmentLevelTwoRoundTwo()
    {
        for (int i = 0; i < this.descendingNumbersArrayT.length; i++)
        {
            descendingNumbersArrayT[i] = String.valueOf(i+1);

        }
        for (int i = 0; i < descendingNumbersGameBoard.length; i++)
        {
            descendingNumbersGameBoard[i] = String.valueOf(i+1);
        }
        ArrayList<String> descendingNumbersGameBoardArrayList = new ArrayList<>();
        for (int i = 0; i < descendingNumbersGameBoard.length; i++)
        {
            descendingNumbersGameBoardArrayList.add(descendingNumbersGameBoard[i]);
        }
        // The shuffle runs on a list because Collections.shuffle takes a List, and the result is
        // copied back into the array.
        Collections.shuffle(descendingNumbersGameBoardArrayList);
        for (int i = 0; i < descendingNumbersGameBoard.length; i++)
        {
            descendingNumbersGameBoard[i] = descendingNumbersGameBoardArrayList.get(i);
        }

        // remember on which board cell each number ended up
        for (int i = 0; i< descendingNumbersArrayT.length; i++)
        {

            for (int j = 0; j< descendingNumbersGameBoard.length; j++)
            {

                // The numbers are unique, so each i matches exactly one j; e.g. if "24" landed on
                // cell 5, then rightOrderLocation[23] = 5.
                if (descendingNumbersArrayT[i].equals(descendingNumbersGameBoard[j]))
                {
                    rightOrderLocation[i] = j;
                }

            }

        }

        // Starts at the last index, so the first tap expected is "24".
        arrayPointer = sizeOfArray-1;

        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // and the timer thread posts its bar updates through it.
        mHandler = new Handler();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.frag_level_two_round_two, container, false);


    }

    /**
     * Set in onViewCreated; giveScore reads and writes the score through it, so scoring must not
     * happen before that.
     */
    AppSP sp;

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Sets the shared running state before the timer thread starts, since that thread only
        // advances while Global reports running.
        Global.startRunning();
        Global.alive();
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Score carried over from earlier rounds; giveScore adds this round's bonus to it.
        currentScore = sp.readInt("totalLevelScore");


       rlTapToContinue = view.findViewById(R.id.rlTapToContinue);

       rlOops = view.findViewById(R.id.rlOops);

       rlTimeOutCross = view.findViewById(R.id.rlTimeOutCross);

       rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        // Cells and labels must both be bound before any tap reaches onClick, which indexes both
        // arrays by the same position.
        initializeRL(view);
        initializeTextViews(view);
        initializeProgressBar(view);
        createAd(view);

    }

    /**
     * The banner is hidden if loading fails and shown only once an ad has loaded.
     */
    public void createAd(View view)
    {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
    public void initializeRL(View view)
    {
        this.relativeLayouts = new RelativeLayout[sizeOfArray];


        for (int index = 0; index < relativeLayouts.length; index++)
        {


            // The id is resolved by name at run time, so every name from 1 to 24 must exist in the
            // inflated layout.
            int resID = getResources().getIdentifier(relativeLayoutPrefix + (index + 1),
                    "id", this.getLifecycleActivity().getPackageName());


            relativeLayouts[index] = (RelativeLayout) view.findViewById(resID);
            // Every cell sends its clicks to onClick; a correctly tapped cell later has its
            // listener removed.
            relativeLayouts[index].setOnClickListener(this);

        }


    }

    public void initializeTextViews(View view)
    {

        this.textViews = new TextView[sizeOfArray];

        for (int index = 0; index < textViews.length; index++)
        {


            int resID = getResources().getIdentifier(textViewPrefix + (index + 1),
                    "id", this.getLifecycleActivity().getPackageName());


            textViews[index] = (TextView) view.findViewById(resID);

        }

        for (int index = 0; index < sizeOfArray; index++)
        {

            // Cell i shows the shuffled number at index i, which is the text onClick reads back to
            // judge a tap.
            this.textViews[index].setText(this.descendingNumbersGameBoard[index]);

        }

    }

    public void initializeProgressBar(View view)
    {

        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        // The bar runs from 0 to 60000, the same scale that giveScore's brackets use.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // Each pass of the worker loop adds 2 while running and sleeps 1 ms, so the bar fills
        // after 30000 passes, at least about 30 seconds of running time.
        mThread = new Thread(() ->
        {

            while (progressState < 60000)
            {

                if (Global.isRunning())
                {

                    progressState += 2;
                    // Views may only be changed on the UI thread, so the new value is posted
                    // through mHandler.
                    mHandler.post(() ->
                    {

                        progressbar.setProgress(progressState);

                    });

                    // Timeout path: stops the timer and sets destroy, so this thread returns at
                    // its next check below.
                    if (progressState >= 60000)
                    {

                        Global.stopRunning();
                        Global.destroy = true;

                        this.getLifecycleActivity().runOnUiThread(() ->
                        {

                            rlTimeOutScreen.setVisibility(View.VISIBLE);

                            // Blocks every touch on the window while the cross drops, so the
                            // player cannot tap cells or the timeout screen during the animation.
                            getLifecycleActivity().getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            rlTimeOutCross.setVisibility(View.VISIBLE);

                            YoYo.with(Techniques.DropOut)
                                    .interpolate(new AccelerateDecelerateInterpolator())
                                    .withListener(new Animator.AnimatorListener()
                                    {
                                        @Override
                                        public void onAnimationStart(Animator animator)
                                        {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator)
                                        {

                                            rlOops.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.StandUp).playOn(rlOops);
                                            Global.stopRunning();
                                            Global.destroy = true;

                                            // Touch comes back only after the animation, and only
                                            // from then on does a tap on the timeout screen open
                                            // the failed screen.
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            rlTimeOutScreen.setOnClickListener(v ->
                                            {

                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 2);
                                                // Reason 0 marks a timeout; lostState sends 1 for a
                                                // wrong tap.
                                                bundle.putInt("roundFailReason", 0);
                                                bundle.putString("levelResult", "fail");
                                                Fragment nextFrag = new FragmentLevelTwoFailed();
                                                nextFrag.setArguments(bundle);
                                                FragmentTransaction fr = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                fr.replace(R.id.fragPlaceholder, nextFrag);
                                                fr.commit();
                                            });

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator)
                                        {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator)
                                        {

                                        }
                                    }).playOn(rlTimeOutCross);


                        });


                    }


                }

                try
                {

                    // Checked on every pass, so a win, a wrong tap or the timeout ends this thread
                    // within one pass.
                    if (Global.destroy)
                    {

                        return;

                    }
                    // While not running, progressState is left unchanged.
                    if (Global.isRunning())
                    {

                        Thread.sleep(1);

                    }

                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

            }


        });

        mThread.start();

    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view)
    {

        int pos;
        // Finds the tapped cell by comparing view ids; pos ends at the array length when no cell
        // matches.
        for (pos = 0; pos < relativeLayouts.length; pos++)
        {

            if (relativeLayouts[pos].getId() == view.getId())
            {

                break;

            }

        }
        if (pos >= relativeLayouts.length)
        {
            return;
        }
        Debug.testingLog(" button number -> "+ (textViews[pos].getText()));
        Debug.testingLog(" CORRECT LOCATION -> "+(descendingNumbersArrayT[arrayPointer]));

        // Compares the label text, not the position, with the expected number; e.g. with
        // arrayPointer at 23, only the cell showing "24" is correct.
        if (this.textViews[pos].getText().toString().equals(descendingNumbersArrayT[arrayPointer]))
        {

            arrayPointer--;
            Debug.testingLog("array pointer:"+arrayPointer);

            // arrayPointer drops below 0 only after "1" is tapped, that is after all 24 correct
            // taps.
            if (arrayPointer < 0)
            {

                Global.stopRunning();
                Global.destroy = true;
                winState();

            }
            YoYo.with(Techniques.ZoomOut).duration(300).playOn(textViews[pos]);
            // Removing the listener stops the same cell from being tapped again, which would
            // otherwise be judged wrong because its number is no longer expected.
            relativeLayouts[pos].setOnClickListener(null);

        }
        else
        {
            Global.stopRunning();
            Global.destroy = true;
            // Wrong tap: the timer stops and touches are blocked, so no further taps are judged.
            getLifecycleActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            textViews[pos].setTextColor(Color.RED);

            // arrayPointer still points at the expected number, so this turns the cell that should
            // have been tapped green.
            textViews[rightOrderLocation[arrayPointer]].setTextColor(Color.GREEN);
            Handler h = new Handler();
            // The 2-second delay lets the player see the red and green labels before the failure
            // animation starts.
            h.postDelayed(() ->
            {

                lostState();


            }, 2000);

        }

    }


    /**
     * Sends round 2 and a win result to the passed screen, awarding the score before this fragment
     * is replaced.
     */
    public void winState()
    {

        Bundle b = new Bundle();
        b.putInt("levelRound", 2);
        b.putString("levelResult", "win");
        // progressState is the elapsed time at the last correct tap, because the timer was stopped
        // just before this call.
        giveScore(progressState);
        Fragment nextFrag = new FragmentLevelTwoPassed();
        nextFrag.setArguments(b);

        FragmentTransaction fr = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fr.replace(R.id.fragPlaceholder, nextFrag);
        fr.commit();

    }

    /**
     * Bonus by elapsed bar units: up to 30000 gives 25, up to 40000 gives 20, up to 45000 gives
     * 15, up to 50000 gives 10 and below 60000 gives 5; e.g. 42000 saves currentScore + 15. At 0,
     * or at 60000 and above, no bracket matches, nothing is saved and 0 is returned.
     */
    public int giveScore(int progressTime)
    {
        int score = 0;

        if (progressTime > 0 && progressTime <= 30000)
        {
            score = currentScore + 25;
            sp.savePreferences("totalLevelScore",score);
        }
        else if (progressTime > 30000 && progressTime <= 40000)
        {
            score = currentScore + 20;
            sp.savePreferences("totalLevelScore",score);

        }
        else if (progressTime > 40000 && progressTime <= 45000)
        {
            score = currentScore + 15;
            sp.savePreferences("totalLevelScore",score);

        }
        else if (progressTime > 45000 && progressTime <= 50000)
        {
            score = currentScore + 10;
            sp.savePreferences("totalLevelScore",score);

        }
        else if (progressTime > 50000 && progressTime < 60000)
        {
            score = currentScore + 5;
            sp.savePreferences("totalLevelScore",score);

        }
        System.out.println("score2: "+sp.readInt("totalLevelScore"));

        return score;
    }

    /**
     * Wrong-tap failure: runs the same touch-blocked drop animation as the timeout path, then a
     * tap on the timeout screen opens the failed screen with roundFailReason 1.
     */
    public void lostState()
    {
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        getLifecycleActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        rlTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator)
                    {

                        rlOops.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.StandUp).playOn(rlOops);
                        // Sets the flags again so the timer thread stays stopped and exits.
                        Global.stopRunning();
                        Global.destroy = true;

                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlTimeOutScreen.setOnClickListener(v ->
                        {

                            Bundle bundle = new Bundle();
                            bundle.putInt("levelRound", 2);
                            bundle.putString("levelResult", "fail");
                            bundle.putInt("roundFailReason",1);
                            Fragment nextFrag = new FragmentLevelTwoFailed();
                            nextFrag.setArguments(bundle);
                            FragmentTransaction fr = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            fr.replace(R.id.fragPlaceholder, nextFrag);
                            fr.commit();

                        });

                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {

                    }
                }).playOn(rlTimeOutCross);
    }

}
