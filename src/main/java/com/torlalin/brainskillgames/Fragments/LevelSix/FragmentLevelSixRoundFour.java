/*
 * Runs one timed round of a find-the-odd-tile game: the constructor picks one of 30 slots at
 * random, and once the view exists that tile is drawn in the light shade while the other 29 stay
 * dark. A background thread fills a 60000-step progress bar as the clock. A tap wins, loses, or is
 * ignored when it hits something other than a tile. Taps and the timer both end the round through
 * the shared Global flags, which also make the timer thread exit. A correct tap awards points by
 * elapsed progress and opens the description screen; a wrong tap or a timeout plays a cross
 * animation and then opens the failed screen.
 */
package com.torlalin.brainskillgames.Fragments.LevelSix;

import android.animation.Animator;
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
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.Random;

public class FragmentLevelSixRoundFour extends Fragment implements View.OnClickListener {
    /**
     * Holds the 30 tiles; index i is the view whose id name is the prefix followed by i+1, and it
     * lines up with colorArray[i].
     */
    private RelativeLayout[] relativeLayouts;
    /**
     * Tile ids are looked up by name as this prefix plus 1 to 30, e.g. rlLevelSixRoundOne7 for
     * index 6.
     */
    private String relativeLayoutsPrefix = "rlLevelSixRoundOne";

    private ProgressBar progressbar; // initiate progress bar
    private Thread mThread; // thread variable
    /**
     * Volatile because the timer thread writes it while the UI thread reads it in winState and in
     * posted progress updates.
     */
    private volatile int progressState = 0;// variable holding progress
    private Handler mHandler; // handler variable

    /**
     * After construction exactly one entry is 1 (the light tile, at randomLocation) and every
     * other entry is 0.
     */
    int[] colorArray = new int[30];
    AppSP sp;
    int randomLocation;
    Random random;
    /**
     * Set by the first correct tap so further taps on that tile during the 500 ms win delay don't
     * schedule winState again.
     */
    private boolean winPending = false;

    /**
     * Debug dump of colorArray to standard output; the bound 30 matches the array length.
     */
    public void printArray(){
        for (int i = 0; i < 30; i++) {
            System.out.println("array["+i+"]: "+colorArray[i]);
        }
    }

    /**
     * Picking the slot here fixes the answer before any view exists; initializeRL later paints
     * that index. nextInt(30) gives 0 to 29, which matches the array bounds.
     */
    public FragmentLevelSixRoundFour() {
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = 0;
        }

        printArray();
        random = new Random();
        randomLocation = random.nextInt(30);
        colorArray[randomLocation]=1;

        System.out.println("*************************************");
        printArray();

        // The no-argument Handler binds to the looper of the thread that constructs the fragment;
        // the timer thread posts its progress updates through it.
        mHandler = new Handler();
    }

    TextView tvTapToContinue, tvOops; ImageView ivTimeOutCross; RelativeLayout rlTimeOutScreen;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_six_round_three, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AppSP is needed later by giveScore to read and save the running total.
        sp=AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // These are called before initializeProgressBar starts the timer thread, which checks
        // Global.running and Global.destroy on every pass.
        Global.startRunning();
        Global.alive();

        tvTapToContinue= (TextView) view.findViewById(R.id.tvTapToContinue);
        tvOops= (TextView) view.findViewById(R.id.tvOops);
        ivTimeOutCross = (ImageView) view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = (RelativeLayout) view.findViewById(R.id.rlTimeOutScreen);

        initializeRL(view);

        initializeProgressBar(view);

        createAd(view);
    }

    AdView adView;
    /**
     * Loads a banner into the layout's adView; the listener hides it on failure and shows it once
     * loaded, so the banner takes no space when no ad arrives.
     */
    public void createAd(View view){
        adView =(AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();


        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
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


    /**
     * Binds all 30 tiles by resource name, makes this fragment their click listener and paints
     * them dark, then lightens only the tile at randomLocation. Every name from prefix1 to
     * prefix30 must exist in the inflated layout, since each lookup result is used directly.
     */
    public void initializeRL(View view){
        relativeLayouts=new RelativeLayout[30];

        for (int i = 0; i < relativeLayouts.length;  i++) {

            String rlId=this.relativeLayoutsPrefix+(i+1);
            int resID = getResources().getIdentifier(rlId, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i]=(RelativeLayout) view.findViewById(resID);
            relativeLayouts[i].setOnClickListener(this);
            relativeLayouts[i].setBackgroundResource(R.drawable.red_dark);


        }

        // Ends on the first match, so only one tile gets the light background.
        for (int i = 0; i < relativeLayouts.length; i++) {
            if(i==randomLocation){
                relativeLayouts[i].setBackgroundResource(R.drawable.red_light);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays -1 unless the clicked view's id equals a tile's id.
        int correctButton=-1;


        for (int i = 0; i < relativeLayouts.length; i++) {
            if(relativeLayouts[i].getId()==v.getId()){
                correctButton=i;
                break;
            }
        }

        // the clicked view is not one of the tiles
        if(correctButton==-1){
            return;
        }

        // A 1 in colorArray marks the odd tile, so this is the win path.
        if(colorArray[correctButton]==1){
            if(winPending){
                return;
            }
            winPending=true;
            YoYo.with(Techniques.Tada).duration(500).playOn(relativeLayouts[correctButton]);
            // The round stops at the tap, so the timer can't run out during this 500 ms delay and
            // the score uses progressState from the tap.
            Global.stopRunning();
            // Setting destroy makes the timer thread return at its next flag check, so it stops
            // posting progress.
            Global.destroy=true;
            // The 500 ms delay lets the Tada animation finish before the fragment is replaced.
            new Handler().postDelayed(()->{

                winState();

            },500);
        }else{
            //game lost animations

            Global.stopRunning();
            Global.destroy=true;

            // repeat(-1) keeps both the tapped tile and the odd tile flashing until the screen is
            // left, showing the player where the right answer was.
            YoYo.with(Techniques.Flash).repeat(-1).playOn(relativeLayouts[correctButton]);
            YoYo.with(Techniques.Flash).repeat(-1).playOn(relativeLayouts[randomLocation]);

            // After 2 seconds of flashing, lostState starts the cross overlay.
            new Handler().postDelayed(()->{
                lostState();
            },2000);

        }
    }

    /**
     * Counts from 0 to 60000 in steps of 4, one step per loop pass with a 1 ms sleep, so a full
     * bar takes 15000 passes, about 15 seconds or more. Reaching 60000 is the timeout loss.
     */
    public void initializeProgressBar(View view){


        progressbar=(ProgressBar)view.findViewById(R.id.progressbar);
        progressbar.setMax(60000); // Maximum Progress is 60000
        progressbar.setProgress(0); // Progress Status Default is zero
        // Start the lengthy operation in a background thread
        mThread = new Thread( () ->{
            // While the progress is less than 60000
            while (progressState < 60000){ // Progress Counter

                if (Global.running) {
                    // Update the progress value
                    progressState = progressState + 4;
                    // Update the progress bar on screen with updated progress value
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Checked in the same pass as the last step, so the timeout fires as soon as the
                // counter hits 60000.
                if (progressState >= 60000) {
                    //game lost animations

                    Global.stopRunning();
                    Global.destroy=true;


                    // The fragment may already be detached; with no activity there is no window to
                    // show the timeout screen in.
                    if(getLifecycleActivity() == null) {
                        return;
                    }

                    getLifecycleActivity().runOnUiThread(()->{

                        // Blocks all touches on the window while the cross and text animate, so a
                        // tap can't reach the tiles or the overlay early.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // The cross drops out, then the Oops text stands up, then after a further
                        // second touches are allowed again and the overlay waits for a tap.
                        YoYo.with(Techniques.DropOut).withListener(new Animator.AnimatorListener() {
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

                                        //tap on screen
                                        new Handler().postDelayed(()-> {

                                            if(getLifecycleActivity()==null){
                                                return;
                                            }

                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            rlTimeOutScreen.setOnClickListener((view1) -> {
                                                Bundle bundle = new Bundle();
                                                // roundFailReason 0 marks a timeout; lostState sends
                                                // 1 for a wrong tile.
                                                bundle.putInt("levelRound",4);
                                                bundle.putInt("roundFailReason",0);
                                                bundle.putString("levelResult","fail");
                                                FragmentLevelSixFailed fragmentLevelSixFailed = new FragmentLevelSixFailed();
                                                fragmentLevelSixFailed.setArguments(bundle);
                                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.fragPlaceholder, fragmentLevelSixFailed);
                                                transaction.commit();
                                            });
                                        },1000);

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
                    // After any stop by win, loss or timeout, the thread ends here.
                    if(Global.destroy){
                        return;
                    }
                    // While paused, the pass skips the sleep and loops straight back to the flag
                    // checks without advancing the counter.
                    if(!Global.isRunning()){
                        continue;
                    }


                    // The 1 ms sleep paces the counter; without it the 15000 steps would finish
                    // almost at once.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }

    /**
     * Scores from the current progressState, then replaces this fragment with the description
     * screen, passing round 5 and a win result.
     */
    public void winState(){

        Bundle bundle = new Bundle();
        bundle.putInt("levelRound",5);
        bundle.putString("levelResult","win");
        // The returned total is not used here; giveScore has already saved it.
        giveScore(progressState);
        FragmentLevelSixDescription fragmentLevelSixDescription = new FragmentLevelSixDescription();
        fragmentLevelSixDescription.setArguments(bundle);
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragmentLevelSixDescription);
        transaction.commit();
    }
    /**
     * Adds a tier score to the stored totalLevelScore by how far the bar had filled: up to 30000
     * gives 25, up to 40000 gives 20, up to 45000 gives 15, below 50000 gives 10 and below 60000
     * gives 5. For example, progressState 42000 with a stored total of 60 saves and returns 75. A
     * value of 0, or of 60000 and up, saves nothing and returns 0.
     */
    public int giveScore(int progressState){
        int score=0;
        int totalLevelScore=sp.readInt("totalLevelScore");
        if (progressState>0 && progressState<=30000) {
            score=25;
            totalLevelScore+=score;
            sp.savePreferences("totalLevelScore",totalLevelScore);
        } else if (progressState>30000 && progressState<=40000) {
            score=20;
            totalLevelScore+=score;
            sp.savePreferences("totalLevelScore",totalLevelScore);
        } else if (progressState>40000 && progressState<=45000) {
            score=15;
            totalLevelScore+=score;
            sp.savePreferences("totalLevelScore",totalLevelScore);
        } else if (progressState>45000 && progressState<50000) {
            score=10;
            totalLevelScore+=score;
            sp.savePreferences("totalLevelScore",totalLevelScore);
        } else if (progressState>=50000 && progressState<60000) {
            score=5;
            totalLevelScore+=score;
            sp.savePreferences("totalLevelScore",totalLevelScore);
        } else {
            totalLevelScore=0;
        }

        // Reads back the saved value, so on the no-score branch it prints the unchanged stored
        // total rather than the returned 0.
        System.out.println("score1: "+sp.readInt("totalLevelScore"));
        return totalLevelScore;
    }

    /**
     * Wrong-tile loss: the same cross, Oops and tap-to-continue sequence as the timeout, but the
     * failed screen gets roundFailReason 1. It runs 2 seconds after the tap, from the Handler in
     * onClick.
     */
    public void lostState(){
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        rlTimeOutScreen.setVisibility(View.VISIBLE);

        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut).withListener(new Animator.AnimatorListener() {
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

                        //tap on screen
                        new Handler().postDelayed(()-> {

                            // Guards against the fragment being detached during the animations and
                            // the 1 second delay.
                            if(getLifecycleActivity()==null){
                                return;
                            }

                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            ivTimeOutCross.setVisibility(View.GONE);
                            tvOops.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);

                            //open the failed screen
                            rlTimeOutScreen.setOnClickListener((view) -> {

                                Bundle bundle = new Bundle();
                                // Round 4 failed because of a wrong tile, reason 1.
                                bundle.putInt("levelRound",4); bundle.putString("levelResult","fail"); bundle.putInt("roundFailReason",1);
                                FragmentLevelSixFailed fragmentLevelSixFailed = new FragmentLevelSixFailed();
                                fragmentLevelSixFailed.setArguments(bundle);
                                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragPlaceholder, fragmentLevelSixFailed);
                                transaction.commit();
                            });

                        },1000);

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

}
