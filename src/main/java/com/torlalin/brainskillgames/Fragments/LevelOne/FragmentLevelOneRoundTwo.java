/*
 * Runs one timed round of a find-the-character puzzle: the constructor fills a 12 by 7 grid with
 * "5" and puts one "3" at a random cell, and onViewCreated copies that grid row by row onto 84
 * buttons and starts a worker thread that fills a progress bar. The worker and onClick share
 * progressState, Global.running and Global.destroy. Whichever finishes first, the timer or a tap,
 * sets Global.destroy so the other path stops. A correct tap scores the elapsed time and moves to
 * the description screen. A wrong tap or a timeout shows the retry overlay, which leads to the
 * failed-round screen.
 */
package com.torlalin.brainskillgames.Fragments.LevelOne;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragmentLevelOneRoundTwo extends Fragment implements View.OnClickListener {

    private String characterToFind = "3";
    private String otherCharacter = "5";

    private Button[] buttons;
    private String buttonPrefix = "btnLevelOneRoundTwo";

    private ProgressBar progressBarLevelOneRoundOne;
    private volatile int progressState = 0;

    private Thread mThread;

    /**
     * Flat index of the single "3" in the 84 buttons, found in initButtons and used to colour the
     * correct button green after a wrong tap.
     */
    int rightAnswerLocation = 0;

    private RelativeLayout rlResultLevelOneRoundTwo,rlRetryLevelOneRoundTwo;
    private ImageView ivIconCrossLevelOneRoundTwo;
    private TextView tvWrongAnswerPromptLevelOneRoundTwo,tvRetryLevelOneRoundTwo;

    /**
     * Grid of 12 rows by 7 columns, which matches the 84 buttons; each button index equals row * 7
     * + column.
     */
    private String[][] levelOneRoundOneArrayOne = new String[12][7];

    private Handler mHandler;

    private Random random;

    AppSP sp;

    public FragmentLevelOneRoundTwo() {
        // initialize array

        for (int i=0;i<12;i++)
        {
            for (int j=0;j<7;j++)
            {
                levelOneRoundOneArrayOne[i][j] = otherCharacter;
            }
        }

        printArray(levelOneRoundOneArrayOne,12,7);

        random = new Random();

        // Row in 0..11 and column in 0..6, so exactly one cell holds the target. For example row
        // 2, column 3 ends up on button index 17.
        int randomX = random.nextInt(12);
        int randomY = random.nextInt(7);

        Debug.testingLog("randomX: " + randomX);
        Debug.testingLog("randomY: " + randomY);

        levelOneRoundOneArrayOne[randomX][randomY] = characterToFind;

        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_level_one_round_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Global.startRunning() and Global.alive() run before initProgressBar starts the worker,
        // which checks Global.running and Global.destroy on its very first pass.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // enable thread
        Global.startRunning();
        Global.alive();

        initButtons(view);

        initProgressBar(view);

        rlResultLevelOneRoundTwo = (RelativeLayout) view.findViewById(R.id.rlResultLevelOneRoundTwo);
        rlRetryLevelOneRoundTwo = (RelativeLayout) view.findViewById(R.id.rlRetryLevelOneRoundTwo);
        ivIconCrossLevelOneRoundTwo = (ImageView) view.findViewById(R.id.ivIconCrossLevelOneRoundTwo);
        tvWrongAnswerPromptLevelOneRoundTwo = (TextView) view.findViewById(R.id.tvWrongAnswerPromptLevelOneRoundTwo);
        tvRetryLevelOneRoundTwo = (TextView) view.findViewById(R.id.tvRetryLevelOneRoundTwo);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting ends the worker loop, either through its isInterrupted check or through the
        // InterruptedException from sleep. Removing the handler callbacks drops pending progress
        // updates and a delayed wrongAnswer.
        mThread.interrupt();
        mHandler.removeCallbacksAndMessages(null);
        // A wrong tap sets the window to not touchable, so it is cleared here to keep the next
        // screen usable if this view goes away before wrongAnswer runs.
        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void initButtons(View view)
    {
        // initialize buttons array
        buttons = new Button[84];

        for(int i=0; i<buttons.length; i++)
        {
            // Button ids are looked up by name, btnLevelOneRoundTwo1 to btnLevelOneRoundTwo84. So
            // the layout must define all 84 of them, or findViewById returns null and
            // setOnClickListener fails.
            String temp = buttonPrefix + (i+1);
            int id = getResources().getIdentifier(temp, "id", getLifecycleActivity().getPackageName());
            buttons[i] = (Button) view.findViewById(id);
            buttons[i].setOnClickListener(this);
            Debug.testingLog("button location" + i);
        }

        List<String> characterList = new ArrayList<>();

        // Flattens the grid row by row, so list order matches the button numbering.
        for (int i=0;i<12;i++)
        {
            for (int j=0;j<7;j++)
            {
                characterList.add(levelOneRoundOneArrayOne[i][j]);
            }
        }

        // set characters to buttons
        for (int i=0;i<characterList.size();i++)
        {
            buttons[i].setText(characterList.get(i));
        }

        // find right answer location
        for (int i = 0; i< characterList.size(); i++)
        {
            // The target cell holds the same String object as characterToFind, so this reference
            // comparison finds it. The loop stops at the first match, and there is only one.
            if (characterList.get(i) == characterToFind)
            {
                rightAnswerLocation = i;
                break;
            }
        }

    }

    public void initProgressBar(View view)
    {
        progressBarLevelOneRoundOne = (ProgressBar) view.findViewById(R.id.progressBarLevelOneRoundOne);
        // The bar runs in units of the worker's counter: 60000 in steps of 5 means 12000 steps,
        // each followed by a 1 ms sleep while running.
        progressBarLevelOneRoundOne.setMax(60000);
        progressBarLevelOneRoundOne.setProgress(0);

        mThread = new Thread(()->{
            // progressState is written only by this thread. It is volatile so the posted UI
            // updates and giveScore see the current value.
            while (progressState < 60000 && !Thread.currentThread().isInterrupted())
            {
                if(Global.running)
                {
                    progressState += 5;
                    // The posted lambda reads progressState when it runs on the UI thread, so it
                    // shows the newest value, not the value at posting time.
                    mHandler.post(()->
                            progressBarLevelOneRoundOne.setProgress(progressState));
                }

                if (progressState >= 60000)
                {
                    // Setting Global.destroy makes this loop return at its next check and blocks a
                    // later tap from also acting on the round.
                    Global.stopRunning();
                    Global.destroy = true;
                    // If the fragment has detached, there is no activity to show the timeout
                    // overlay, so the thread just ends.
                    if (getLifecycleActivity() == null)
                    {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(()->{
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlResultLevelOneRoundTwo.setVisibility(View.VISIBLE);
                        ivIconCrossLevelOneRoundTwo.setVisibility(View.VISIBLE);
                        tvWrongAnswerPromptLevelOneRoundTwo.setVisibility(View.VISIBLE);
                        rlRetryLevelOneRoundTwo.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn)
                                .duration(1000)
                                .playOn(tvRetryLevelOneRoundTwo);
                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        // on click listener on given screen

                        rlResultLevelOneRoundTwo.setOnClickListener(v ->
                        {
                            Bundle bundle = new Bundle();
                            bundle.putInt("levelRound",2);
                            bundle.putString("levelResult","fail");
                            // roundFailReason 0 marks a timeout; wrongAnswer passes 1 for a wrong
                            // tap.
                            bundle.putInt("roundFailReason",0);
                            Fragment fragment = new FragmentLevelOneRoundTwoFailed();
                            fragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                            fragmentTransaction.commit();
                        });

                    });
                }
                try
                {
                    // Once destroy is set, by a tap or a timeout, the thread exits. While
                    // Global.running is false the loop neither advances nor sleeps and keeps
                    // checking.
                    if(Global.destroy)
                    {
                        return;
                    }
                    else
                    {
                        if(Global.isRunning())
                        {
                            Thread.sleep(1);
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    return;
                }
            }
        });
        mThread.start();
    }

    public void printArray(String[][] array, int m, int n)
    {
        for (int i=0;i<m;i++)
        {
            for (int j=0;j<n;j++)
            {
                Debug.testingLog("array[" + i + "]" + "[" + j + "]: " + array[i][j]);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Stays -1 when the clicked view is not one of the grid buttons, and then the click is
        // ignored.
        int pos = -1;

        for(int i=0; i<buttons.length; i++)
        {
            if(buttons[i].getId() == view.getId())
            {
                pos=i;
                break;
            }

        }

        if (pos == -1)
        {
            return;
        }

        Debug.testingLog(" button number -> " +  buttons[pos].getText());


        // Compares by text, so any button showing "3" counts as correct.
        if(buttons[pos].getText().toString().equals(characterToFind))
        {
            Global.stopRunning();
            Global.destroy = true;
            rightAnswer();
        }
        else
        {
            Global.stopRunning();
            Global.destroy = true;
            // Touches are blocked during the 1.5 s highlight of the wrong (red) and right (green)
            // buttons. wrongAnswer clears the flag again.
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            buttons[pos].setTextColor(Color.RED);
            buttons[rightAnswerLocation].setTextColor(Color.GREEN);

            mHandler.postDelayed(() -> wrongAnswer(),1500);

        }

    }

    public void rightAnswer()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound",3);
        bundle.putString("levelResult","win");
        // Scores with the counter value at the moment of the tap; the return value is not used
        // here.
        giveScore(progressState);
        Fragment fragment = new FragmentLevelOneDescription();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Adds points to the stored totalLevelScore by how far the timer had run: up to 30000 earns
     * 25, up to 40000 earns 20, up to 45000 earns 15, up to 50000 earns 10, and below 60000 earns
     * 5. For example, 35000 adds 20.
     */
    public int giveScore(int progressState)
    {
        int score2 = sp.readInt("totalLevelScore");

        if(progressState>0 && progressState<=30000)
        {
            score2 = score2 + 25;
            sp.savePreferences("totalLevelScore",score2);
        }
        else if (progressState>30000 && progressState<=40000)
        {
            score2 = score2 + 20;
            sp.savePreferences("totalLevelScore",score2);
        }
        else if (progressState>40000 && progressState<=45000)
        {
            score2 = score2 + 15;
            sp.savePreferences("totalLevelScore",score2);
        }
        else if (progressState>45000 && progressState<=50000)
        {
            score2 = score2 + 10;
            sp.savePreferences("totalLevelScore",score2);
        }
        else if (progressState>50000 && progressState<60000)
        {
            score2 = score2 + 5;
            sp.savePreferences("totalLevelScore",score2);
        }
        else
        {
            // A counter of 0, or 60000 and above, saves nothing and only returns 0; the stored
            // total is unchanged.
            score2 = 0;
        }

        System.out.println("score2: " + sp.readInt("totalLevelScore"));

        return score2;
    }

    public void wrongAnswer()
    {
        // Shows the same overlay as the timeout path, but its click handler reports
        // roundFailReason 1.
        rlResultLevelOneRoundTwo.setVisibility(View.VISIBLE);
        ivIconCrossLevelOneRoundTwo.setVisibility(View.VISIBLE);
        tvWrongAnswerPromptLevelOneRoundTwo.setVisibility(View.VISIBLE);
        rlRetryLevelOneRoundTwo.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn)
                .duration(1000)
                .playOn(tvRetryLevelOneRoundTwo);
        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // on click listener on given screen

        rlResultLevelOneRoundTwo.setOnClickListener(v ->
        {
            Bundle bundle = new Bundle();
            bundle.putInt("levelRound",2);
            bundle.putString("levelResult","fail");
            bundle.putInt("roundFailReason",1);
            Fragment fragment = new FragmentLevelOneRoundTwoFailed();
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
            fragmentTransaction.commit();

        });
    }

}
