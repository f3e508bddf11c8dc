/*
 * A timed odd-one-out round: the constructor fills a 12 by 7 grid with one character and hides a
 * single different one in a random cell, and onViewCreated maps that grid row by row onto 84
 * buttons and starts a background thread that fills a progress bar. The thread and the click
 * handler share the Global running and destroy flags, and setting destroy ends the thread. A
 * correct tap adds a time-based score and opens the description fragment for round 4. A wrong tap
 * or a full bar plays a chain of animations and, once the player taps the overlay, opens the
 * failed fragment with round 3 and a reason code.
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
import androidx.fragment.app.FragmentManager;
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

public class FragmentLevelOneRoundThree extends Fragment implements View.OnClickListener {

    //declaring variables
    private Thread mThread;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment. The timer thread sends its progress-bar updates through it.
     */
    private Handler mHandler;
    private Random random;

    /**
     * One button per grid cell in row-major order, so index i matches cell [i / 7][i % 7].
     */
    private Button[] buttons;
    private ProgressBar progressBarLevelOneRoundOne;
    /**
     * The single differing character. A tap counts as right only when the button text equals this.
     */
    private String characterToFind = "5";
    private String otherCharacter = "S";
    /**
     * Button ids are looked up by name as this prefix followed by a number from 1 to 84.
     */
    private String buttonPrefix = "btnLevelOneRoundOne";
    /**
     * Flat index of the target cell, used to colour its button green after a wrong tap. It stays 0
     * until initButtons sets it.
     */
    int rightAnswerLocation = 0;
    /**
     * Written by the timer thread and read on the click path by giveScore, hence volatile. It
     * counts from 0 to 60000 in steps of 5.
     */
    private volatile int progressState = 0;

    AppSP sp;

    RelativeLayout rlResultLevelOneRoundOne;
    ImageView ivCross;
    TextView tvOops;
    TextView tvTapToContinue;


    /**
     * The 12 rows times 7 columns give exactly the 84 cells that initButtons assigns to buttons.
     */
    private String[][] levelOneRoundOneArrayOne = new String[12][7];

    public FragmentLevelOneRoundThree() {
        //filling the array with other character
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 7; j++) {
                levelOneRoundOneArrayOne[i][j] = otherCharacter;
            }
        }
        // Logs all 84 cells while each one still holds the other character.
        printArray(levelOneRoundOneArrayOne, 12, 7);
        random = new Random();
        // Picks one cell. For example, randomX 2 and randomY 3 puts the target at flat index 2*7+3
        // = 17, which is the button whose id ends in 18.
        int randomX = random.nextInt(12);
        int randomY = random.nextInt(7);
        Debug.testingLog("randomX: " + randomX);
        Debug.testingLog("randomY: " + randomY);
        // Only this one cell is overwritten, so the grid holds exactly one target.
        levelOneRoundOneArrayOne[randomX][randomY] = characterToFind;
        //setting up the handler for updating progressBarLevelOneRoundOne
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_one_round_one,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sp = AppSP.getInstance(this.getLifecycleActivity().getApplicationContext());
        // Called before initProgressBar starts the timer thread, which reads Global.running and
        // Global.destroy on every pass.
        Global.startRunning();
        Global.alive();

        //initializing views
        initButtons(view);
        initProgressBar(view);
        // The overlay views are looked up after the thread has started. The thread only touches
        // them once the bar is full.
        rlResultLevelOneRoundOne = view.findViewById(R.id.rlResultLevelOneRoundOne);
        ivCross = view.findViewById(R.id.ivCross);
        tvOops = view.findViewById(R.id.tvOops);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
    }

    public void initButtons(View view){

        //initializing buttons
        buttons = new Button[84];

        //finding buttons by their id names and setting click listeners
        for(int i = 0 ; i < buttons.length ; i++){
            // The id is resolved from its name at runtime. The i+1 offset exists because the names
            // start at 1, so buttons[0] uses suffix 1 and buttons[83] uses suffix 84.
            int resourceId = getResources().getIdentifier(buttonPrefix + (i+1) , "id", getLifecycleActivity().getPackageName());
            buttons[i] = view.findViewById(resourceId);
            buttons[i].setOnClickListener(this);

            Debug.testingLog("button location" + i);
        }

        //assigning characters to buttons
        List<String> charactersToAssignToButtons = new ArrayList<>();
        // Flattens the grid row by row so the list order matches the button order: cell [i][j]
        // lands at index i*7+j.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 7; j++) {
                charactersToAssignToButtons.add(levelOneRoundOneArrayOne[i][j]);
            }
        }

        // Each button shows its cell's character, so exactly one of the 84 buttons shows the
        // target.
        for(int i = 0 ; i < charactersToAssignToButtons.size() ; i++){
            buttons[i].setText(charactersToAssignToButtons.get(i));
        }

        //getting right answers location
        for(int i = 0 ; i < charactersToAssignToButtons.size() ; i++){
            // Stops at the one target cell and stores its index. In the example above it stores
            // 17.
            if(charactersToAssignToButtons.get(i) == characterToFind){
                rightAnswerLocation = i;
                break;
            }
        }
    }

    public void initProgressBar(View view){
        //initializing progressBarLevelOneRoundOne
        progressBarLevelOneRoundOne = view.findViewById(R.id.progressBarLevelOneRoundOne);
        // The bar's maximum equals the timer's stop value, so a full bar means the time is up.
        progressBarLevelOneRoundOne.setMax(60000);
        progressBarLevelOneRoundOne.setProgress(0);

        // Each pass in which the shared running flag is set adds 5 and posts the new value, then
        // sleeps 1 ms. Reaching 60000 takes 12000 such passes, so a round lasts at least 12
        // seconds of sleep alone.
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                if(Global.running) {
                    progressState = progressState + 5;
                    // The view is updated through mHandler rather than directly from this worker
                    // thread.
                    mHandler.post(() -> progressBarLevelOneRoundOne.setProgress(progressState));
                }
                // Timeout branch. Setting destroy here also makes the check further down end the
                // loop after this pass.
                if(progressState >= 60000){
                    Global.stopRunning();
                    Global.destroy = true;
                    // If the fragment has already left its activity, there is no window to show
                    // the result on, so the thread simply ends.
                    if(this.getLifecycleActivity() == null){
                        return;
                    }
                    this.getLifecycleActivity().runOnUiThread(()->{
                        // Blocks all touches while the failure animation plays, so no grid button
                        // can be tapped once time is up.
                        this.getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlResultLevelOneRoundOne.setVisibility(View.VISIBLE);
                        ivCross.setVisibility(View.VISIBLE);

                        // The cross fades in, then the oops text stands up, then after 250 ms both
                        // hide and the tap-to-continue text rolls in. Each step starts from the
                        // previous step's onAnimationEnd.
                        YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                tvOops.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // A short pause keeps the oops text on screen before it is
                                        // replaced.
                                        new Handler().postDelayed(()->{
                                            tvOops.setVisibility(View.GONE);
                                            ivCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.RollIn).withListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    if(FragmentLevelOneRoundThree.this.getLifecycleActivity() == null){
                                                        return;
                                                    }
                                                    // Touch returns only now, so the overlay's click
                                                    // listener below is the first thing the player can
                                                    // tap.
                                                    FragmentLevelOneRoundThree.this.getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                    // Tapping the overlay blocks touch again and rolls
                                                    // the text out. When that animation ends, the failed
                                                    // fragment is swapped in.
                                                    rlResultLevelOneRoundOne.setOnClickListener((v)->{
                                                        if(FragmentLevelOneRoundThree.this.getLifecycleActivity() == null){
                                                            return;
                                                        }
                                                        FragmentLevelOneRoundThree.this.getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                        YoYo.with(Techniques.RollOut).withListener(new Animator.AnimatorListener() {
                                                            @Override
                                                            public void onAnimationStart(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                Bundle data = new Bundle();
                                                                // Tells the failed screen this was round 3. Reason 0
                                                                // marks a timeout, while the wrong-tap path in
                                                                // wrongAnswer sends 1.
                                                                data.putInt("levelRound", 3);
                                                                data.putString("levelResult", "fail");
                                                                data.putInt("roundFailReason",0);

                                                                Fragment fragment = new FragmentLevelOneRoundTwoFailed();
                                                                fragment.setArguments(data);
                                                                FragmentManager fragmentManager = FragmentLevelOneRoundThree.this.getLifecycleActivity().getSupportFragmentManager();
                                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                // Replaces whatever occupies fragPlaceholder, which
                                                                // removes this fragment.
                                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                                                                fragmentTransaction.commit();
                                                                // Clears the flag set when the overlay was tapped,
                                                                // so the next screen accepts touches.
                                                                FragmentLevelOneRoundThree.this.getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animation) {

                                                            }
                                                        }).playOn(tvTapToContinue);
                                                    });
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            }).playOn(tvTapToContinue);
                                        },250);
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
                        }).playOn(ivCross);
                    });
                }
                try {
                    // Once a tap or the timeout sets destroy, the loop exits on its next pass.
                    if(Global.destroy){
                        break;
                    }
                    // While paused, the loop adds nothing and skips the sleep, rechecking the
                    // flags at once. progressState therefore stays frozen until running is set
                    // again.
                    if(!Global.isRunning()){
                        continue;
                    }
                    // One millisecond per step of 5 sets the speed of the bar.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop carries on.
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Debug helper that logs each cell with its indices. It is called once, from the constructor.
     */
    public void printArray(String[][] arrayToPrint, int mSize, int nSize){
        for(int i = 0; i < mSize; i++){
            for(int j = 0; j < nSize; j++){
                Debug.testingLog("array[" + i + "][" + j + "]: " + arrayToPrint[i][j]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Finds the tapped grid button by comparing view ids and stops at the first match.
        for(int i = 0 ; i < buttons.length ; i++){
            if(buttons[i].getId() == v.getId()) {
                Debug.testingLog(" button number -> " + buttons[i].getText());
                //check answer
                if(buttons[i].getText().toString().equals(characterToFind)){

                    // Stopping the timer first means giveScore reads the progress as it stood at
                    // the moment of the tap.
                    Global.stopRunning();
                    Global.destroy = true;
                    rightAnswer();

                }else{
                    //show the wrong answer in red and the right one in green
                    Global.stopRunning();
                    Global.destroy = true;
                    // Touch stays blocked through the 1500 ms pause and the animations.
                    // wrongAnswer clears it once the tap-to-continue text has rolled in.
                    this.getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    buttons[i].setTextColor(Color.RED);
                    // Reveals the target using the index found in initButtons.
                    buttons[rightAnswerLocation].setTextColor(Color.GREEN);
                    // Delays the overlay so the player can see the red and green marks before the
                    // grid is covered.
                    new Handler().postDelayed(()->{
                        wrongAnswer();
                    },1500);
                }
                break;
            }
        }
    }

    public void rightAnswer(){
        //fragment transaction to next round with string data
        Bundle data = new Bundle();
        // Moves on to round 4 with a win result.
        data.putInt("levelRound", 4);
        data.putString("levelResult", "win");

        // Adds this round's points to the stored total before leaving. The returned total is not
        // used here.
        giveScore(progressState);

        Fragment fragment = new FragmentLevelOneDescription();
        fragment.setArguments(data);
        FragmentManager fragmentManager = this.getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Maps progress to points and adds them to the stored total. Progress up to 30000 earns 25, up
     * to 40000 earns 20, up to 45000 earns 15, up to 50000 earns 10, and anything below 60000
     * earns 5. For example, 42000 with a stored total of 50 saves and returns 65.
     */
    public int giveScore(int progress){
        int score = sp.readInt("totalLevelScore");
        if(progress > 0 && progress <= 30*1000) {
            score = score + 25;
            sp.savePreferences("totalLevelScore",score);
        }else if(progress > 30*1000 && progress <= 40*1000) {
            score = score + 20;
            sp.savePreferences("totalLevelScore",score);
        }else if(progress > 40*1000 && progress <= 45*1000) {
            score = score + 15;
            sp.savePreferences("totalLevelScore",score);
        }else if(progress > 45*1000 && progress <= 50*1000) {
            score = score + 10;
            sp.savePreferences("totalLevelScore",score);
        }else if(progress > 50*1000 && progress < 60*1000) {
            score = score + 5;
            sp.savePreferences("totalLevelScore",score);
        }else{
            score = 0;
        }
        // Reads the total back from storage after any save, so it shows the saved value.
        System.out.println("score2: " + sp.readInt("totalLevelScore"));
        // Returns the new running total, not just this round's points.
        return score;
    }

    /**
     * Runs the same overlay animation chain as the timeout branch of the timer thread, but sends
     * reason 1 to the failed screen. It is reached 1500 ms after a wrong tap, with touch still
     * blocked.
     */
    public void wrongAnswer(){
        //shows the failed animation then goes to the failed screen
        rlResultLevelOneRoundOne.setVisibility(View.VISIBLE);
        ivCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                tvOops.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Skips the rest of the chain if the fragment has left its activity, since
                        // the window and fragment manager are both reached through it.
                        if(FragmentLevelOneRoundThree.this.getLifecycleActivity() == null){
                            return;
                        }
                        // The same 250 ms pause as the timeout path, so the oops text stays
                        // visible before the tap-to-continue prompt appears.
                        new Handler().postDelayed(()->{
                            tvOops.setVisibility(View.GONE);
                            ivCross.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.RollIn).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if(FragmentLevelOneRoundThree.this.getLifecycleActivity() == null){
                                        return;
                                    }
                                    // Gives back the touch that onClick blocked, so the overlay
                                    // can now be tapped.
                                    FragmentLevelOneRoundThree.this.getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    rlResultLevelOneRoundOne.setOnClickListener((q)->{
                                        if(FragmentLevelOneRoundThree.this.getLifecycleActivity() == null){
                                            return;
                                        }
                                        // Blocks touch again so a second tap cannot start another
                                        // roll-out while this one runs.
                                        FragmentLevelOneRoundThree.this.getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        YoYo.with(Techniques.RollOut).withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                Bundle data = new Bundle();
                                                data.putInt("levelRound", 3);
                                                data.putString("levelResult", "fail");
                                                // Reason 1 marks a wrong tap, while the timeout path
                                                // sends 0.
                                                data.putInt("roundFailReason",1);

                                                Fragment fragment = new FragmentLevelOneRoundTwoFailed();
                                                fragment.setArguments(data);
                                                FragmentManager fragmentManager = FragmentLevelOneRoundThree.this.getLifecycleActivity().getSupportFragmentManager();
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                // Replacing the placeholder content removes this
                                                // round and shows the failed screen with the data
                                                // above.
                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                                                fragmentTransaction.commit();
                                                // Clears the touch block so the failed screen
                                                // responds to input.
                                                FragmentLevelOneRoundThree.this.getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        }).playOn(tvTapToContinue);
                                    });
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).playOn(tvTapToContinue);
                        },250);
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
        }).playOn(ivCross);
    }
}
