/*
 * Runs one timed round of a find-the-odd-tile game. Thirty tiles are drawn dark except one light
 * tile at a random index, and the player must tap that tile before a progress bar fills. The
 * constructor picks the index, and onViewCreated wires up the tiles, the timer thread and a banner
 * ad. The first accepted tap in onClick decides the round; roundDecided guards against more. A
 * background thread raises the shared volatile progressState and shows a time-out overlay at
 * 60000. A correct tap scores that value through giveScore and opens the passed screen, while a
 * wrong tap or a time-out ends on the failed screen.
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
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.Random;

public class FragmentLevelSixRoundFive extends Fragment implements View.OnClickListener {
    /**
     * Created in the constructor, so it is bound to the looper of the constructing thread; the
     * timer thread posts its progress-bar updates through it.
     */
    private Handler mHandler;
    private Thread mThread;
    private ProgressBar progressbar;
    private RelativeLayout[] relativeLayouts;
    private String relativeLayoutsPrefix = "rlLevelSixRoundOne";
    /**
     * Written only by the timer thread in steps of 4 up to 60000, and read on the main thread by
     * winState; volatile makes that read see the latest step.
     */
    private volatile int progressState = 0;
    /**
     * Set by the first tap on a tile so that every later tap is ignored, even while the result
     * animation is still playing.
     */
    private boolean roundDecided = false;
    TextView tvTapToContinue, tvOops;
    ImageView ivTimeOutCross;
    RelativeLayout rlTimeOutScreen;
    AppSP sp;
    AdView adView;

    /**
     * One slot per tile, in the same order as relativeLayouts; the target tile's slot holds 1 and
     * every other slot holds 0.
     */
    int[] colorArray = new int[30];
    Random random;

    /**
     * Debug dump of colorArray to standard output, called twice by the constructor.
     */
    public void printArray(){
        for(int i=0;i<colorArray.length;i++){
            System.out.println("array["+i+"]: "+colorArray[i]);
        }
    }

    /**
     * Index 0 to 29 of the target tile, used both to mark colorArray and to paint and flash that
     * tile.
     */
    int randomLocation;
    public FragmentLevelSixRoundFive() {
        // ANDing with zero sets every slot to 0, so after the assignment below exactly one slot
        // holds 1.
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = colorArray[i] & 0;
        }
        printArray();

        random = new Random();
        // nextInt(30) returns 0 to 29, one index per tile; for example 7 makes the tile whose id
        // ends in 8 the light one.
        randomLocation = random.nextInt(30);
        colorArray[randomLocation] = 1;

        System.out.println("*************************************");
        printArray();

        mHandler = new Handler();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_six_round_three, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because giveScore reads and writes the running total through it later.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Sets the running state before initializeProgressBar starts the thread, because the
        // thread only adds progress while Global.running is set.
        Global.startRunning();
        Global.alive();

        tvTapToContinue = (TextView) view.findViewById(R.id.tvTapToContinue);
        tvOops = (TextView) view.findViewById(R.id.tvOops);
        ivTimeOutCross = (ImageView) view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = (RelativeLayout) view.findViewById(R.id.rlTimeOutScreen);
        // Needs randomLocation, which the constructor has already chosen, to paint the target
        // tile.
        initializeRL(view);
        initializeProgressBar(view);
        createAd(view);
    }

    /**
     * Shows the banner only after an ad loads and hides it with GONE on failure, so an empty ad
     * slot takes no layout space.
     */
    public void createAd(View view){
        adView = (AdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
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
     * Looks up each tile by resource name, the prefix plus 1 to 30; index 0 uses
     * "rlLevelSixRoundOne1". The layout must contain all thirty ids, because each result is
     * dereferenced at once.
     */
    public void initializeRL(View view) {
        relativeLayouts = new RelativeLayout[30];
        for (int i = 0; i < relativeLayouts.length; i++) {
            String rlId = relativeLayoutsPrefix + (i + 1);
            int resID = getResources().getIdentifier(rlId, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = (RelativeLayout) (view.findViewById(resID));
            relativeLayouts[i].setOnClickListener(this);
            // Every tile starts dark; only the target is repainted light below.
            relativeLayouts[i].setBackgroundResource(R.drawable.brown_dark);
        }

        // This loop only stops at index randomLocation, so it has the same effect as repainting
        // relativeLayouts[randomLocation] directly.
        for (int i = 0; i < relativeLayouts.length; i++) {
            if (i == randomLocation) {
                relativeLayouts[i].setBackgroundResource(R.drawable.brown_light);
                break;
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Maps the clicked view back to its tile index by comparing ids; the index stays -1 if no
        // tile matches.
        int position = -1;
        for (int i = 0; i < relativeLayouts.length; i++) {
            if (relativeLayouts[i].getId() == view.getId()) {
                position = i;
                break;
            }

        }
        if (position < 0 || roundDecided) return;
        roundDecided = true;
        // A slot holding 1 can only be randomLocation, so this branch means the correct tile was
        // tapped.
        if (colorArray[position] == 1) {
            YoYo.with(Techniques.Tada).duration(500).playOn(relativeLayouts[position]);
            // The round stops at the tap, so the timer can't run out during this 500 ms delay and
            // the score reflects the tap time.
            Global.stopRunning();
            // Makes the timer thread return at its next check, so the time-out overlay cannot
            // appear after the round has been decided.
            Global.destroy = true;
            new Handler().postDelayed(()->{
                //tapped on correct. goto next round
                winState();
            }, 500);
        } else {
            Global.stopRunning();
            Global.destroy=true;
            //tapped on wrong. goto fail Fragment
            YoYo.with(Techniques.Flash).repeat(YoYo.INFINITE).playOn(relativeLayouts[position]);
            YoYo.with(Techniques.Flash).repeat(YoYo.INFINITE).playOn(relativeLayouts[randomLocation]);
            new Handler().postDelayed(()->{
                lostState();
            }, 2000);
        }
    }


    public void initializeProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        // The maximum matches the loop limit of 60000, so a full bar is the same moment as a
        // time-out.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            // Each running pass adds 4 and sleeps 1 ms, so filling the bar takes 15000 passes,
            // which is at least about 15 seconds of running time.
            while (progressState < 60000 && !Thread.currentThread().isInterrupted()) {
                if(Global.running){
                    progressState += 4;
                    // Views may only be touched on the main thread, so the value is posted there;
                    // the lambda reads progressState when it runs, not when it is posted.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Time-out: the round is stopped and marked for destruction before the overlay is
                // shown.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    // Returns without an overlay if the fragment is no longer attached to an
                    // activity.
                    if(getLifecycleActivity() == null) return;
                    getLifecycleActivity().runOnUiThread(() -> {
                        // Blocks all touches while the cross and the "oops" text animate, so no
                        // tile tap can start a second outcome.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.DropOut)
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
                                                        // One second after the text stands up, touches come
                                                        // back on and the overlay waits for a tap to
                                                        // continue.
                                                        new Handler().postDelayed(() -> {
                                                            if (getLifecycleActivity() == null) return;
                                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                            ivTimeOutCross.setVisibility(View.GONE);
                                                            tvOops.setVisibility(View.GONE);
                                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                                            rlTimeOutScreen.setOnClickListener((v) -> {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("levelRound", 5);
                                                                // Reason 0 marks a time-out; lostState sends reason
                                                                // 1 for a wrong tap.
                                                                bundle.putInt("roundFailReason", 0);
                                                                bundle.putString("levelResult", "fail");

                                                                FragmentLevelSixFailed levelSixFailed = new FragmentLevelSixFailed();
                                                                levelSixFailed.setArguments(bundle);
                                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                fragmentTransaction.replace(R.id.fragPlaceholder, levelSixFailed);
                                                                fragmentTransaction.commit();
                                                            });

                                                        }, 1000);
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
                                .playOn(ivTimeOutCross);

                    });
                }
                try {
                    // Ends the thread once any outcome has set Global.destroy, including the
                    // time-out branch above.
                    if(Global.destroy) return;

                    // While the round is paused, the loop re-checks without sleeping or adding
                    // progress until it runs again, is destroyed or is interrupted.
                    if(!Global.isRunning()) {
                        continue;
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });

        mThread.start();
    }

    @Override
    public void onDestroyView() {
        // Stops the timer thread when the view goes away, so it does not keep posting to views
        // that are gone.
        if (mThread != null) mThread.interrupt();
        super.onDestroyView();
    }

    /**
     * Runs 500 ms after a correct tap. The score is saved before the activity check, so it is
     * recorded even if the screen change is skipped.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 5);
        bundle.putString("levelResult", "win");
        giveScore(progressState);

        FragmentLevelSixPassed levelSixPassed = new FragmentLevelSixPassed();
        levelSixPassed.setArguments(bundle);
        if (getLifecycleActivity() == null) return;
        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, levelSixPassed);
        transaction.commit();
    }

    /**
     * Adds points to the stored total by how far the bar had run when the tile was tapped: up to
     * 30000 gives 25, up to 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10 and below
     * 60000 gives 5. For example, 42000 adds 15.
     */
    public int giveScore(int progressState) {
        int totalLevelSixScore1 = sp.readInt("totalLevelScore");

        if (progressState > 0 && progressState <= 30000) {
            totalLevelSixScore1 += 25;
            sp.savePreferences("totalLevelScore", totalLevelSixScore1);
        }else if(progressState > 30000 && progressState <= 40000){
            totalLevelSixScore1 += 20;
            sp.savePreferences("totalLevelScore", totalLevelSixScore1);
        }else if(progressState > 40000 && progressState <= 45000){
            totalLevelSixScore1 += 15;
            sp.savePreferences("totalLevelScore", totalLevelSixScore1);
        }else if(progressState > 45000 && progressState <= 50000){
            totalLevelSixScore1 += 10;
            sp.savePreferences("totalLevelScore", totalLevelSixScore1);
        }else if(progressState > 50000 && progressState < 60000){
            totalLevelSixScore1 += 5;
            sp.savePreferences("totalLevelScore", totalLevelSixScore1);
        }else{
            // A value of 0, or 60000 and above, saves nothing and returns 0.
            totalLevelSixScore1 = 0;
        }
        System.out.println("score1: "+sp.readInt("totalLevelScore"));
        return totalLevelSixScore1;
    }

    /**
     * Runs 2 seconds after a wrong tap. It plays the same cross, "oops" and tap-to-continue
     * sequence as the time-out path, with touches blocked until the final wait ends.
     */
    public void lostState() {
        if (getLifecycleActivity() == null) return;
        getLifecycleActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut)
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
                                        new Handler().postDelayed(() -> {
                                            if (getLifecycleActivity() == null) return;
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            rlTimeOutScreen.setOnClickListener((view) -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 5);
                                                bundle.putString("levelResult", "fail");
                                                // Reason 1 tells the failed screen that a wrong tile
                                                // was tapped, as opposed to a time-out.
                                                bundle.putInt("roundFailReason", 1);

                                                FragmentLevelSixFailed levelSixFailed = new FragmentLevelSixFailed();
                                                levelSixFailed.setArguments(bundle);
                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                fragmentTransaction.replace(R.id.fragPlaceholder, levelSixFailed);
                                                fragmentTransaction.commit();
                                            });
                                        }, 1000);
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
                .playOn(ivTimeOutCross);
    }


}
