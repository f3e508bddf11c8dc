/*
 * Runs one timed search round: a 12 by 7 grid of buttons all showing "7" except one hidden "1",
 * and the player must tap the "1" before a 60000-step progress bar fills. The constructor builds
 * the grid, and onViewCreated binds it to the buttons and starts a worker thread that advances the
 * bar and plays the failure overlay when the bar is full. A tap is resolved in onClick: the right
 * cell is scored by elapsed progress and leads to the level description, while a wrong cell marks
 * both cells and plays the same overlay. A tap halts the worker through the shared Global destroy
 * flag, and both failure paths block touches on the window while the overlay animates.
 */
package com.torlalin.brainskillgames.Fragments.LevelOne;

import android.animation.Animator;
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

/**
 * this is where round one is displayed
 */
public class FragmentLevelOneRoundOne extends Fragment implements View.OnClickListener {

    /**
     * Holds the 84 grid buttons in row-major order, so index i*7+j matches grid cell [i][j];
     * filled by initButtons.
     */
    private Button[] buttons;

    /**
     * Worker that drives the progress bar; interrupted in onDestroyView.
     */
    private Thread mThread;
    private ProgressBar progressBarLevelOneRoundOne;
    RelativeLayout rlResultLevelOneRoundOne;
    ImageView ivCross;
    TextView tvOops, tvTapToContinue;

    // holds the number to be drawn
    private String characterToFind = "1";

    // holds the other random characters
    private String otherCharacter = "7";

    /**
     * Prefix of the layout ids looked up in initButtons; a suffix from 1 to 84 completes each
     * name.
     */
    private String buttonPrefix = "btnLevelOneRoundOne"; // this is the prefix of the buttons to be drawn

    String roundOne = "Round 1 of 2";
    String roundTwo = "Round 2 of 2";
    String timeOut = "Time is up!";

    /**
     * Index into buttons of the cell holding characterToFind, found in initButtons and used to
     * color that cell green after a wrong tap.
     */
    int rightAnswerLocation = 0;

    /**
     * Grid of 12 rows by 7 columns built in the constructor; every cell holds otherCharacter
     * except one that holds characterToFind.
     */
    private String[][] levelOneRoundOneArrayOne = new String[12][7]; // this is the array being used
    private Random random;

    /**
     * Elapsed progress in steps of 5 up to 60000; volatile because the worker thread writes it
     * while the UI thread reads it for the bar and for giveScore.
     */
    private volatile int progressState = 0;

    /**
     * Created in the constructor, so it posts to the thread that built the fragment; the worker
     * uses it to push progress updates to the bar.
     */
    private Handler mHandler;

    AppSP sp;

    /**
     * Builds the puzzle before any view exists: the grid is filled with otherCharacter, then one
     * random cell is overwritten, so exactly one cell holds characterToFind.
     */
    public FragmentLevelOneRoundOne() {
        // fill the array with the other character first then insert the number on a random basis
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 7; j++) {
                levelOneRoundOneArrayOne[i][j] = otherCharacter;
            }
        }

        // Logs all 84 cells before the target is placed.
        printArray(levelOneRoundOneArrayOne, 12, 7);

        // put an random location to put the character to be found in the array

        random = new Random();

        // Row in [0, 11] and column in [0, 6]; for example randomX 2 and randomY 3 become button
        // index 2*7+3 = 17, the view btnLevelOneRoundOne18.
        int randomX = random.nextInt(12);
        int randomY = random.nextInt(7);

        Debug.testingLog("randomX: " + randomX);
        Debug.testingLog("randomY: " + randomY);

        // Stores the same String object as characterToFind, which the identity check in
        // initButtons depends on.
        levelOneRoundOneArrayOne[randomX][randomY] = characterToFind;

        mHandler = new Handler();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.frag_level_one_round_one, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preferences accessor used by giveScore to store the round score.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        Global.startRunning();
        Global.alive();

        // initiate the buttons array
        initButtons(view);

        initProgressBar(view);

        // Overlay shown on failure, whether by timeout or by a wrong tap; ivCross, tvOops and
        // tvTapToContinue are its animated children.
        rlResultLevelOneRoundOne = (RelativeLayout) view.findViewById(R.id.rlResultLevelOneRoundOne);

         ivCross = (ImageView) view.findViewById(R.id.ivCross);

         tvOops = (TextView) view.findViewById(R.id.tvOops);
         tvTapToContinue = (TextView) view.findViewById(R.id.tvTapToContinue);
    }

    @Override
    public void onDestroyView() {
        // Interrupting makes the worker's loop condition or its sleep end the thread, so it stops
        // touching views that are gone.
        if (mThread != null)
            mThread.interrupt();
        // Drops pending progress updates posted through mHandler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Binds the grid to the layout: looks up the buttons by generated resource names, copies the
     * grid text onto them in row-major order and records where the target landed.
     */
    public void initButtons(View view) {
        // number of columns
        int numberOfColumns = 7;

        // number of rows
        int numberOfRows = 12;
        // 84 buttons, which must exist in the layout as btnLevelOneRoundOne1 to
        // btnLevelOneRoundOne84; if one is missing, findViewById returns null and the listener
        // call below fails.
        int numberOfElement = numberOfColumns * numberOfRows;

        buttons = new Button[numberOfElement];

        for (int i = 0; i < buttons.length; i++) {
            // Names are 1-based while the array is 0-based, so index 0 maps to
            // btnLevelOneRoundOne1.
            String buttonString = buttonPrefix + (i + 1);
            int buttonId = getResources().getIdentifier(buttonString,
                    "id", getLifecycleActivity().getPackageName());
            buttons[i] = (Button) view.findViewById(buttonId);
            // implements an onclick listener
            buttons[i].setOnClickListener(this);
            Debug.testingLog("button location" + i);
        }

        // put the array to be dislayed in a list
        List<String> buttonArray = new ArrayList<>();

        // convert the array into list for easier manipulation
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 7; j++) {
                // Row-major flattening: cell [i][j] lands at index i*7+j, the same order as the
                // buttons array.
                buttonArray.add(levelOneRoundOneArrayOne[i][j]);
            }
        }

        // the magic that puts the arraylist on the screen known as buttons
        for (int i = 0; i < buttonArray.size(); i++) {
            buttons[i].setText(buttonArray.get(i));
        }

        // obtain the actual location of the right answer
        for (int i = 0; i < buttonArray.size(); i++) {
            // The identity comparison matches because the target cell holds the very String object
            // assigned from characterToFind, while the other cells hold the otherCharacter
            // literal; the loop stops at the first and only match.
            if (buttonArray.get(i) == characterToFind) {
                rightAnswerLocation = i;

                break;
            }
        }
    }

    /**
     * Sets up a bar from 0 to 60000 and starts a thread that adds 5 per pass while Global.running
     * is set and sleeps 1 ms per pass, so filling the bar takes at least 12000 passes, about 12
     * seconds or more. On reaching the end, it shows the failure overlay once and exits.
     */
    public void initProgressBar(View view) {

        progressBarLevelOneRoundOne = (ProgressBar) view.findViewById(R.id.progressBarLevelOneRoundOne);
        // the progress bar runs up to 60000
        progressBarLevelOneRoundOne.setMax(60000);
        progressBarLevelOneRoundOne.setProgress(0);

        mThread = new Thread(() -> {
            // The loop ends when the bar is full, on interrupt, when Global.destroy is set, or on
            // an InterruptedException during the sleep.
            while (progressState < 60000 && !Thread.currentThread().isInterrupted()) {
                if (Global.running) {
                    progressState = progressState + 5;
                    // Progress is pushed through mHandler because views may only be changed on the
                    // thread that owns them.
                    mHandler.post(() -> progressBarLevelOneRoundOne.setProgress(progressState));
                }
                // Timeout path: it runs once, because Global.destroy is set here and the check
                // below breaks the loop in the same pass.
                if (progressState >= 60000) {
                    // Stops further progress steps before the overlay starts.
                    Global.stopRunning();
                    Global.destroy = true;

                    // Without an activity the overlay cannot be shown, so the thread just ends.
                    if (getLifecycleActivity() == null)
                        break;


                    getLifecycleActivity().runOnUiThread( () -> {
                        // Blocks touches on the whole window while the overlay animates, so
                        // neither the grid buttons nor the overlay react until the tap prompt is
                        // ready.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                        // The overlay plays a chain: the cross fades in, then Oops stands up, then
                        // after 250 ms both hide and the tap prompt rolls in; each step starts in
                        // the previous step's onAnimationEnd.
                        rlResultLevelOneRoundOne.setVisibility(RelativeLayout.VISIBLE);
                        ivCross.setVisibility(ImageView.VISIBLE);

                        // animate all displays
                        YoYo.with(Techniques.FadeIn)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Oops appears only once the cross has finished fading in.
                                        tvOops.setVisibility(TextView.VISIBLE);
                                        YoYo.with(Techniques.StandUp)
                                                .withListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        // Pauses 250 ms on the main looper before swapping
                                                        // Oops and the cross for the tap prompt.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                tvOops.setVisibility(TextView.GONE);
                                                                ivCross.setVisibility(ImageView.GONE);
                                                                tvTapToContinue.setVisibility(TextView.VISIBLE);
                                                                YoYo.with(Techniques.RollIn)
                                                                        .withListener(new Animator.AnimatorListener() {
                                                                            @Override
                                                                            public void onAnimationStart(Animator animator) {

                                                                            }

                                                                            @Override
                                                                            public void onAnimationEnd(Animator animator) {
                                                                                // The activity may be gone by the time the roll-in
                                                                                // ends, so touches are re-enabled only while it
                                                                                // still exists.
                                                                                if (getLifecycleActivity() == null)
                                                                                    return;
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                // The tap listener is set only after the prompt has
                                                                                // fully rolled in, so an earlier tap on the overlay
                                                                                // does nothing.
                                                                                rlResultLevelOneRoundOne.setOnClickListener(new View.OnClickListener() {

                                                                                    @Override
                                                                                    public void onClick(View view) {
                                                                                        // The prompt rolls out before the screen changes.
                                                                                        YoYo.with(Techniques.RollOut)
                                                                                                .withListener(new Animator.AnimatorListener() {
                                                                                                    @Override
                                                                                                    public void onAnimationStart(Animator animator) {

                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationEnd(Animator animator) {
                                                                                                        // Timeout result: round 1 failed with
                                                                                                        // roundFailReason 0, while a wrong tap sends reason
                                                                                                        // 1 from wrongAnswer.
                                                                                                        Bundle bundle = new Bundle();
                                                                                                        bundle.putInt("levelRound", 1);
                                                                                                        bundle.putString("levelResult", "fail");
                                                                                                        bundle.putInt("roundFailReason", 0);

                                                                                                        FragmentLevelOneRoundTwoFailed fragmentLevelOneRoundTwoFailed = new FragmentLevelOneRoundTwoFailed();
                                                                                                        fragmentLevelOneRoundTwoFailed.setArguments(bundle);

                                                                                                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                                        // Replaces this fragment in the shared placeholder,
                                                                                                        // which tears down this view and triggers
                                                                                                        // onDestroyView.
                                                                                                        ft.replace(R.id.fragPlaceholder, fragmentLevelOneRoundTwoFailed);
                                                                                                        ft.commit();
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationCancel(Animator animator) {

                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationRepeat(Animator animator) {

                                                                                                    }
                                                                                                })
                                                                                                .playOn(tvTapToContinue);
                                                                                    }
                                                                                });
                                                                            }

                                                                            @Override
                                                                            public void onAnimationCancel(Animator animator) {

                                                                            }

                                                                            @Override
                                                                            public void onAnimationRepeat(Animator animator) {

                                                                            }
                                                                        })
                                                                        .playOn(tvTapToContinue);
                                                            }
                                                        }, 250);


                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {

                                                    }
                                                })
                                                .playOn(tvOops);


                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                })
                                .playOn(ivCross);
                    });
                }
                try {
                    // Exits once either the timeout path or a tap in onClick has set
                    // Global.destroy.
                    if (Global.destroy)
                        break;

                    // only sleep 1 ms per step while the timer is running
                    if (!Global.isRunning())
                        continue;
                        Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt during the sleep, such as the one from onDestroyView, ends the
                    // thread.
                    break;
                }
            }
        });

        mThread.start();
    }

    /**
     * Debug helper that logs each cell of an m by n grid; m and n must not exceed the grid's
     * dimensions.
     */
    public void printArray(String[][] arrayToPrint, int m, int n) {
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                Debug.testingLog("array[" + i + "][" + j + "]: " + arrayToPrint[i][j]);
            }
        }
    }

    /**
     * Resolves a tap by matching the clicked view's id against the 84 buttons; only ids in the
     * grid are handled.
     */
    @Override
    public void onClick(View view) {
        // find out which button was clicked
        int buttonNumber = -1;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getId() == view.getId()) {
                buttonNumber = i;
                break;
            }
        }

        // Views other than grid buttons leave the round untouched.
        if (buttonNumber == -1)
            return;

        Debug.testingLog(" button number -> " + buttons[buttonNumber].getText());

        // Compares the button text, not its index, so the check holds whichever cell the
        // constructor picked.
        if (buttons[buttonNumber].getText().toString().equals(characterToFind)) {
            // right answer
            Global.stopRunning();
            // Setting destroy makes the worker exit on its next pass, so the bar stops near the
            // progressState that rightAnswer scores.
            Global.destroy = true;
            rightAnswer();
        } else {
            // wrong answer
            Global.stopRunning();
            Global.destroy = true;

            // Blocks further taps while the two cells are colored and during the 1500 ms pause
            // before the overlay.
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            buttons[buttonNumber].setTextColor(Color.RED);
            // Green marks the target so the player sees where it was.
            buttons[rightAnswerLocation].setTextColor(Color.GREEN);

            // The delay leaves time to see the red and green cells before the overlay covers the
            // grid.
            new Handler().postDelayed(() -> wrongAnswer(), 1500);
        }
    }

    /**
     * Win path: stores the score for the elapsed progress, then replaces this fragment with the
     * level description set to round 2.
     */
    public void rightAnswer() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");

        // The returned score is not used here; only the stored preference carries it.
        giveScore(progressState);

        // show the description for round 2 of level 1
        FragmentLevelOneDescription fLOC = new FragmentLevelOneDescription();
        fLOC.setArguments(bundle);
        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragPlaceholder, fLOC);
        ft.commit();
    }

    /**
     * Maps elapsed progress to a score, where less time scores higher: up to 30000 gives 25, up to
     * 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5. For
     * example, 32000 falls in the second band and stores 20. A time of 0, from a tap before the
     * first step, or of 60000 or more matches no band, stores nothing and returns 0.
     */
    public int giveScore(int time) {
        int scoreReceived = 0;
        if (time > 0 && time <= 30000) {
            // highest score
            scoreReceived = 25;
            sp.savePreferences("totalLevelScore", 25);
        } else if (time > 30000 && time <= 40000) {
            scoreReceived = 20;
            sp.savePreferences("totalLevelScore", 20);
        } else if (time > 40000 && time <= 45000) {
            scoreReceived = 15;
            sp.savePreferences("totalLevelScore", 15);
        } else if (time > 45000 && time <= 50000) {
            scoreReceived = 10;
            sp.savePreferences("totalLevelScore", 10);
        } else if (time > 50000 && time < 60000) {
            scoreReceived = 5;
            sp.savePreferences("totalLevelScore", 5);
        }

        // Prints the value now stored under totalLevelScore.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));

        return scoreReceived;
    }

    /**
     * Wrong-tap result screen: plays the same cross, Oops and tap-prompt chain as the timeout
     * path, then on tap moves to the failed screen with roundFailReason 1.
     */
    public void wrongAnswer() {
        rlResultLevelOneRoundOne.setVisibility(RelativeLayout.VISIBLE);
        ivCross.setVisibility(ImageView.VISIBLE);

        // animate all displays
        YoYo.with(Techniques.FadeIn)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        tvOops.setVisibility(TextView.VISIBLE);
                        YoYo.with(Techniques.StandUp)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // The same 250 ms pause as in the timeout chain.
                                        new Handler().postDelayed( () -> {
                                                tvOops.setVisibility(TextView.GONE);
                                                ivCross.setVisibility(ImageView.GONE);
                                                tvTapToContinue.setVisibility(TextView.VISIBLE);
                                                YoYo.with(Techniques.RollIn)
                                                        .withListener(new Animator.AnimatorListener() {
                                                            @Override
                                                            public void onAnimationStart(Animator animator) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animator) {
                                                                if (getLifecycleActivity() == null)
                                                                    return;

                                                                    // Re-enables the touches that onClick disabled, so
                                                                    // the overlay can now be tapped.
                                                                    getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                    rlResultLevelOneRoundOne.setOnClickListener( view -> {
                                                                        // Touches are blocked again at once, so a second tap
                                                                        // cannot restart the roll-out and commit a second
                                                                        // transaction.
                                                                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                        YoYo.with(Techniques.RollOut)
                                                                                .withListener(new Animator.AnimatorListener() {
                                                                                    @Override
                                                                                    public void onAnimationStart(Animator animator) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationEnd(Animator animator) {
                                                                                        Bundle bundle = new Bundle();
                                                                                        bundle.putInt("levelRound", 1);
                                                                                        bundle.putString("levelResult", "fail");
                                                                                        // Reason 1 marks a wrong tap; reason 0 marks a
                                                                                        // timeout.
                                                                                        bundle.putInt("roundFailReason", 1);

                                                                                        FragmentLevelOneRoundTwoFailed fragmentLevelOneRoundTwoFailed = new FragmentLevelOneRoundTwoFailed();
                                                                                        fragmentLevelOneRoundTwoFailed.setArguments(bundle);

                                                                                        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                        ft.replace(R.id.fragPlaceholder, fragmentLevelOneRoundTwoFailed);
                                                                                        ft.commit();
                                                                                        // Restores touch for the next screen, since the flag
                                                                                        // is set on the activity's window and outlives this
                                                                                        // fragment.
                                                                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationCancel(Animator animator) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationRepeat(Animator animator) {

                                                                                    }
                                                                                })
                                                                                .playOn(tvTapToContinue);
                                                                    });
                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animator) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animator) {

                                                            }
                                                        })
                                                        .playOn(tvTapToContinue);
                                            }, 250);


                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                })
                                .playOn(tvOops);


                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(ivCross);
    }
}
