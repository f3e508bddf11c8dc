/*
 * Runs one timed round of a find-the-odd-symbol grid: 84 buttons show "Q" except one random cell
 * showing "0", and the player must tap that cell before a background timer fills a progress bar.
 * The constructor builds the grid, then onViewCreated binds the buttons to it and starts the timer
 * thread. The timer thread and onClick share progressState and the flags in Global, and these
 * decide which outcome ends the round. A correct tap adds a time-banded bonus to the stored total
 * and opens the passed screen. A wrong tap or a full bar plays an overlay animation chain and,
 * after the player taps, opens the failed screen with a reason code.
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

public class FragmentLevelOneRoundFour extends Fragment implements View.OnClickListener {

    // Initializing Buttons
    private Button[] buttons;

    /**
     * Bar whose maximum is set to 60000 in initProgressBar, so it shows progressState directly
     * with no scaling.
     */
    private ProgressBar progressBarLevelOneRoundOne;
    RelativeLayout rlResultLevelOneRoundOne;
    ImageView ivCross;
    TextView tvOops, tvTapToContinue;

    /**
     * Created in the constructor and used by the timer thread to post bar updates back to the
     * thread whose looper this Handler was bound to when it was constructed.
     */
    private Handler mHandler;
    private Thread mThread;
    /**
     * Timer count from 0 to 60000, written only by the timer thread in steps of 5. It is read by
     * the posted bar updates and by rightAnswer for scoring, and volatile makes those reads see
     * the latest write.
     */
    private volatile int progressState = 0;

    /**
     * The single target symbol; the grid stores this same object, which lets initButtons find it
     * with a reference comparison.
     */
    private String characterToFind = "0";
    private String otherCharacter = "Q";
    /**
     * Grid button ids are looked up by name as this prefix followed by 1 to 84.
     */
    private String buttonPrefix = "btnLevelOneRoundOne";

    AppSP sp;

    /**
     * 12 rows by 7 columns gives 84 cells, one per button; cell [x][y] is shown on button index
     * x*7+y.
     */
    private String[][] levelOneRoundOneArrayOne = new String[12][7];

    private Random random;

    /**
     * Index in buttons of the target cell, used to paint it green after a wrong tap.
     */
    int rightAnswerLocation = 0;

    /**
     * Guards the correct-tap path so a repeated tap on the target cannot score and commit the
     * passed screen twice.
     */
    private boolean answered = false;

    /**
     * The grid is built at construction time, so the target's position is fixed for this instance
     * before any view exists.
     */
    public FragmentLevelOneRoundFour() {

        // Populate Array with default "Other Character"
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 7; y++) {
                levelOneRoundOneArrayOne[x][y] = otherCharacter;
            }
        }

        // Print Array Testing
        printArray(levelOneRoundOneArrayOne, 12, 7);

        // nextInt(12) and nextInt(7) give 0..11 and 0..6, so the target always lands inside the
        // grid and replaces exactly one "Q".
        random = new Random();

        // Find array location of "Character To Find" randomly
        int randomX = random.nextInt(12);
        int randomY = random.nextInt(7);

        Debug.testingLog("randomX: " + randomX);
        Debug.testingLog("randomY: " + randomY);

        // Example: randomX 2 and randomY 3 put the target at flattened index 2*7+3 = 17, which is
        // shown on button btnLevelOneRoundOne18.
        levelOneRoundOneArrayOne[randomX][randomY] = characterToFind;

        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id this class looks up, including the 84 grid buttons and the overlay views, must
        // exist in this layout.
        return inflater.inflate(R.layout.frag_level_one_round_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preference store used by giveScore to read and write totalLevelScore.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // Start The Timer
        Global.startRunning();
        // These Global calls come before initProgressBar, whose thread reads Global.running,
        // Global.isRunning() and Global.destroy on every pass.
        Global.alive();

        // Initialize buttons
        initButtons(view);

        // Initialize Progress Bar
        initProgressBar(view);

        // Initialize Result RelativeLayout
        rlResultLevelOneRoundOne = view.findViewById(R.id.rlResultLevelOneRoundOne);
        // The overlay views are looked up after the timer thread starts; the thread touches them
        // only once progressState reaches 60000.
        ivCross = view.findViewById(R.id.ivCross);
        tvOops = view.findViewById(R.id.tvOops);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
    }

    /**
     * Binds the 84 grid buttons by generated id name, writes each cell's symbol onto its button
     * and records which index holds the target.
     */
    public void initButtons(View v){

        // 84 matches the 12 x 7 grid, and the text loop below uses the same flattened index.
        this.buttons = new Button[84];

        // Initialize Buttons with for loop from array
        for (int i = 0; i < buttons.length; i++){
            String buttonID = buttonPrefix + (i + 1);

            // Each name from btnLevelOneRoundOne1 to btnLevelOneRoundOne84 must resolve to a view
            // in the layout; otherwise findViewById returns null and setOnClickListener throws.
            int buttonIDInt = getResources().getIdentifier(buttonID, "id", getLifecycleActivity().getPackageName());
            buttons[i] = v.findViewById(buttonIDInt);
            buttons[i].setOnClickListener(this);
            Debug.testingLog("button location" + i);
        }

        // Flattens the grid row by row, so list position = x*7 + y, matching the button numbering.
        List<String> buttonTextList = new ArrayList<>();

        // Replace Button Text with array value
        for (int x = 0; x < 12; x++){
            for (int y = 0; y < 7; y++){
                buttonTextList.add(levelOneRoundOneArrayOne[x][y]);
            }
        }
        for (int i = 0; i < buttonTextList.size(); i++){
            buttons[i].setText(buttonTextList.get(i));
        }

        // Find the location of the right answer same as "Character To Find"
        for (int i = 0; i < buttonTextList.size(); i++){
            // Compares references, not contents. It matches because the target cell holds the same
            // object assigned from characterToFind, while every other cell holds otherCharacter;
            // the loop stops at the single hit.
            if (buttonTextList.get(i) == characterToFind){
                rightAnswerLocation = i;
                break;
            }
        }
    }

    /**
     * Starts a worker thread that raises progressState from 0 toward 60000 in steps of 5 while
     * Global is running. The thread also drives the timeout overlay once the count is reached.
     */
    public void initProgressBar(View view) {
        progressBarLevelOneRoundOne = view.findViewById(R.id.progressBarLevelOneRoundOne);

        // Advance the timer in a background thread
        progressBarLevelOneRoundOne.setMax(60000);
        progressBarLevelOneRoundOne.setProgress(0);
        mThread = new Thread(() -> {
            // 60000 / 5 = 12000 steps are needed. With a sleep of at least 1 ms after each step
            // while running, the bar takes at least about 12 seconds to fill.
            while (progressState < 60000) {

                // Counting happens only while Global.running is set, so the bar holds its position
                // whenever that flag is cleared.
                if(Global.running){
                    progressState += 5;
                    // The posted lambda reads progressState when it runs, not when it is posted,
                    // so the bar can jump to a later value.
                    mHandler.post(() -> progressBarLevelOneRoundOne.setProgress(progressState));
                }
                // Timeout branch. Stopping Global and setting destroy makes the check further down
                // end this loop once the overlay has been queued.
                if(progressState >= 60000){
                    Global.stopRunning();
                    Global.destroy = true;
                    // Leaves the thread when the fragment has no activity, so nothing is posted to
                    // a screen that is gone.
                    if(getLifecycleActivity() == null) {
                        return;
                    }
                    // View changes must run on the main thread, so the whole overlay chain is
                    // posted there.
                    getLifecycleActivity().runOnUiThread(() -> {
                        // Blocks every touch on the window during the overlay, so no grid button
                        // can be tapped after time runs out.
                        getLifecycleActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlResultLevelOneRoundOne.setVisibility(View.VISIBLE);

                        ivCross.setVisibility(View.VISIBLE);
                        // Chain of steps, each started from the previous one's onAnimationEnd: the
                        // cross fades in, "Oops" stands up, and after 250 ms both are hidden and
                        // the tap prompt rolls in.
                        YoYo.with(Techniques.FadeIn)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        tvOops.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.StandUp)
                                                .withListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        // 250 ms pause after StandUp before "Oops" is
                                                        // swapped for the prompt.
                                                        new android.os.Handler().postDelayed(
                                                                () -> {
                                                                    tvOops.setVisibility(View.GONE);
                                                                    ivCross.setVisibility(View.GONE);

                                                                    tvTapToContinue.setVisibility(View.VISIBLE);
                                                                    YoYo.with(Techniques.RollIn).withListener(
                                                                            new Animator.AnimatorListener() {
                                                                                @Override
                                                                                public void onAnimationStart(Animator animator) {

                                                                                }

                                                                                @Override
                                                                                public void onAnimationEnd(Animator animator) {

                                                                                    // Checks the activity again because this callback
                                                                                    // runs after several animations and a delay, by
                                                                                    // which time the fragment may be detached.
                                                                                    if(getLifecycleActivity() == null) {
                                                                                        return;
                                                                                    }

                                                                                    // Touches are enabled only now, so the overlay tap
                                                                                    // listener set next is the first thing the player
                                                                                    // can use.
                                                                                    getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                                                    rlResultLevelOneRoundOne.setOnClickListener(view -> {
                                                                                        // Blocks touches again so the overlay cannot be
                                                                                        // tapped a second time while the prompt rolls out.
                                                                                        getLifecycleActivity().getWindow().setFlags(
                                                                                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                                                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                                                        // The failed screen is shown only after the roll-out
                                                                                        // ends.
                                                                                        YoYo.with(Techniques.RollOut)
                                                                                                .withListener(new Animator.AnimatorListener() {
                                                                                                    @Override
                                                                                                    public void onAnimationStart(Animator animator) {

                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationEnd(Animator animator) {

                                                                                                        Bundle bundle = new Bundle();
                                                                                                        // Same keys and round number as rightAnswer, but
                                                                                                        // with the result "fail".
                                                                                                        bundle.putInt("levelRound", 4);
                                                                                                        bundle.putString("levelResult", "fail");
                                                                                                        // 0 = Time, 1 = Wrong Answer
                                                                                                        bundle.putInt("roundFailReason", 0);
                                                                                                        FragmentLevelOneRoundTwoFailed fragmentLevelOneRoundTwoFailed = new FragmentLevelOneRoundTwoFailed();
                                                                                                        fragmentLevelOneRoundTwoFailed.setArguments(bundle);
                                                                                                        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();

                                                                                                        // Replacing the fragPlaceholder content removes this
                                                                                                        // round from the screen.
                                                                                                        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelOneRoundTwoFailed);

                                                                                                        //Execute Fragment Commit
                                                                                                        fragmentTransaction.commit();

                                                                                                        // Clears the block set on tap so the failed screen
                                                                                                        // can receive touches.
                                                                                                        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationRepeat(Animator animator) {

                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationCancel(Animator animator) {

                                                                                                    }
                                                                                                }).playOn(tvTapToContinue);
                                                                                    });
                                                                                }

                                                                                @Override
                                                                                public void onAnimationRepeat(Animator animator) {

                                                                                }

                                                                                @Override
                                                                                public void onAnimationCancel(Animator animator) {

                                                                                }
                                                                            }
                                                                    ).playOn(tvTapToContinue);
                                                                }, 250);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }
                                                }).playOn(tvOops);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }
                                }).playOn(ivCross);
                    });
                }
                // Any path that sets Global.destroy ends the loop at this check: the timeout
                // branch above or either branch of onClick.
                try {
                    if(Global.destroy){
                        break;
                    } else if(Global.isRunning()) {
                        // The thread sleeps only while Global is running.
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is printed and the loop goes on, so only Global.destroy or
                    // reaching 60000 ends it.
                    e.printStackTrace();
                }
            }
        });
        // The thread starts during onViewCreated, so the round is timed from the moment the view
        // is set up.
        mThread.start();
    }

    /**
     * Logs every cell of an m by n array, one line per cell; the constructor calls it with 12 and
     * 7 to dump the grid.
     */
    public void printArray(String[][] arrayToPrint, int m, int n){
        for(int i = 0; i < m; i++) {
            for(int j = 0; j < n; j++) {
                Debug.testingLog("array[" + i + "][" + j + "]: " + arrayToPrint[i][j]);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 means the tapped view matched no grid button.
        int cell = -1;

        // Find the button location from View
        for (int i = 0; i < buttons.length; i++){
            // Linear scan by view id, at most 84 comparisons.
            if (buttons[i].getId() == v.getId()){
                cell = i;
                break;
            }
        }

        // Not one of the grid buttons
        if (cell < 0) {
            return;
        }

        Debug.testingLog(" button number -> " + buttons[cell].getText());

        // Compares the button text by content, unlike the reference check in initButtons.
        if (buttons[cell].getText().toString().equals(characterToFind)){
            // A second tap on the target after the first one is ignored here.
            if (answered) {
                return;
            }
            answered = true;
            // Stopping Global and setting destroy ends the timer thread at its next check, so
            // progressState stays close to the value giveScore receives.
            Global.stopRunning();
            Global.destroy = true;
            rightAnswer();
        } else {
            // Wrong tap. The timer stops in the same way, but the round ends in failure, and
            // answered is left unchanged.
            Global.stopRunning();
            Global.destroy = true;

            // Blocks all touches during the 1500 ms reveal so no further grid tap reaches onClick;
            // wrongAnswer clears the block once its prompt has rolled in.
            getLifecycleActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // The tapped cell turns red and the target found in initButtons turns green, so the
            // player sees both before the overlay.
            buttons[cell].setTextColor(Color.RED);
            buttons[rightAnswerLocation].setTextColor(Color.GREEN);

            // 1500 ms leaves the colours visible before the overlay chain starts.
            new android.os.Handler().postDelayed(
                    () -> {
                        wrongAnswer();
                    }, 1500);
        }
    }

    /**
     * Sends the win result for round 4 to the passed screen after adding the time bonus to the
     * stored total.
     */
    public void rightAnswer(){

        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 4);
        bundle.putString("levelResult", "win");

        // progressState is the count reached at the tap, so faster answers fall into higher bonus
        // bands.
        giveScore(progressState);

        FragmentLevelOneRoundTwoPassed fragmentLevelOneRoundTwoPassed = new FragmentLevelOneRoundTwoPassed();
        fragmentLevelOneRoundTwoPassed.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();

        // Replacing the fragPlaceholder content removes this round.
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelOneRoundTwoPassed);

        //Execute Fragment Commit
        fragmentTransaction.commit();
    }

    /**
     * Adds a bonus chosen by the elapsed count to the stored totalLevelScore, saves it and returns
     * the new total. Example: progressState 42000 falls in the band above 40000 and up to 45000,
     * so 15 is added, and a stored 50 becomes 65, which is saved and returned.
     */
    public int giveScore(int progressState) {
        //score 25
        int score = sp.readInt("totalLevelScore");

        // Each band excludes its lower bound and includes its upper one: 30000 earns 25 and 30005
        // earns 20.
        if(progressState > 0 && progressState <=30000){
            score = score + 25;
            sp.savePreferences("totalLevelScore", score);
        }
        //score 20
        else if(progressState > 30000 && progressState <=40000){
            score = score + 20;
            sp.savePreferences("totalLevelScore", score);
        }
        //score 15
        else if(progressState > 40000 && progressState <=45000){
            score = score + 15;
            sp.savePreferences("totalLevelScore", score);
        }
        //score 10
        else if(progressState > 45000 && progressState <= 50000){
            score = score + 10;
            sp.savePreferences("totalLevelScore", score);
        }
        //score 5
        else if(progressState > 50000 && progressState < 60000){
            // 60000 itself is excluded, so a completely filled bar earns nothing.
            score = score + 5;
            sp.savePreferences("totalLevelScore", score);
        } else {
            // For a count of 0, or 60000 and above, nothing is saved and 0 is returned instead of
            // the stored total.
            score = 0;
        }

        // Prints the total read back from storage, which equals score in every branch except the
        // last.
        System.out.println("score2: " + sp.readInt("totalLevelScore"));

        return score;
    }

    /**
     * This follows the same overlay sequence as the timeout path but reports roundFailReason 1.
     * Its tap handler removes itself instead of blocking touches again before the transition.
     */
    public void wrongAnswer(){

        // When this runs, the window is still untouchable from onClick, so the overlay cannot be
        // tapped until the prompt has rolled in.
        rlResultLevelOneRoundOne.setVisibility(View.VISIBLE);

        ivCross.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        tvOops.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.StandUp)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Same 250 ms pause as in the timeout path before the
                                        // prompt replaces "Oops".
                                        new android.os.Handler().postDelayed(
                                                () -> {
                                                    tvOops.setVisibility(View.GONE);
                                                    ivCross.setVisibility(View.GONE);

                                                    tvTapToContinue.setVisibility(View.VISIBLE);
                                                    YoYo.with(Techniques.RollIn).withListener(
                                                            new Animator.AnimatorListener() {
                                                                @Override
                                                                public void onAnimationStart(Animator animator) {

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animator animator) {
                                                                    // Clears the touch block that onClick set before the
                                                                    // 1500 ms delay, so the overlay tap below can be
                                                                    // received.
                                                                    getLifecycleActivity().getWindow().clearFlags(
                                                                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                                                    );

                                                                    rlResultLevelOneRoundOne.setOnClickListener(view -> {
                                                                        // Removing the listener first means a second tap
                                                                        // during RollOut cannot start another transition.
                                                                        view.setOnClickListener(null);
                                                                        YoYo.with(Techniques.RollOut)
                                                                                .withListener(new Animator.AnimatorListener() {
                                                                                    @Override
                                                                                    public void onAnimationStart(Animator animator) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationEnd(Animator animator) {

                                                                                        Bundle bundle = new Bundle();
                                                                                        bundle.putInt("levelRound", 4);
                                                                                        bundle.putString("levelResult", "fail");
                                                                                        // 0 = Time, 1 = Wrong Answer
                                                                                        bundle.putInt("roundFailReason", 1);
                                                                                        FragmentLevelOneRoundTwoFailed fragmentLevelOneRoundTwoFailed = new FragmentLevelOneRoundTwoFailed();
                                                                                        fragmentLevelOneRoundTwoFailed.setArguments(bundle);
                                                                                        // The transaction runs after RollOut ends, so the
                                                                                        // overlay has finished animating before this round
                                                                                        // is replaced.
                                                                                        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();

                                                                                        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelOneRoundTwoFailed);

                                                                                        //Execute Fragment Commit
                                                                                        fragmentTransaction.commit();


                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationRepeat(Animator animator) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationCancel(Animator animator) {

                                                                                    }
                                                                                }).playOn(tvTapToContinue);
                                                                    });
                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animator animator) {

                                                                }

                                                                @Override
                                                                public void onAnimationCancel(Animator animator) {

                                                                }
                                                            }
                                                    ).playOn(tvTapToContinue);
                                                }, 250);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }
                                }).playOn(tvOops);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }
                }).playOn(ivCross);
    }
}
