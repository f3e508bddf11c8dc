/*
 * Runs one timed round of a find-the-smiles game: a 96-tile grid is filled from a shuffled list of
 * five smiles and 91 sad faces, and the player must tap every smile before a 60000-step progress
 * bar fills. A worker thread advances the bar while the shared Global running flag is on, posting
 * each value to the UI through a Handler, and shows a timeout overlay at the cap. onClick checks
 * each tap: the fifth smile scores by how far the bar has filled and opens the description screen,
 * while a sad face or the timeout plays an overlay sequence, then waits for a tap to open the
 * failure screen. Every ending stops the Global flag and sets Global.destroy, which ends the
 * worker loop.
 */
package com.torlalin.brainskillgames.Fragments.LevelEight;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentManager;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FragmentLevelEightRoundOne extends Fragment implements View.OnClickListener {
    /**
     * Grid size, 6 by 16 = 96 tiles; the array field below repeats the same 6*16, so both must
     * change together to keep index i pointing at the same tile in array and relativeLayouts.
     */
    int arraySize = 6*16;
    String relativeLayoutPrefix = "rlFace";
    Random random;
    private ProgressBar progressbar;
    private RelativeLayout[] relativeLayouts;
    /**
     * Written by the worker thread and read on the main thread by winState and posted Runnables;
     * counts from 0 up to 60000 in steps of 2.
     */
    private volatile int progressState = 0;
    private Handler mHandler;
    private boolean running = true;
    private Thread mThread;
    /**
     * Distinct smiles tapped so far; reaching 5 ends the round as a win.
     */
    private int faceCounter = 0;
    AppSP sp;

    private TextView tvTapToContinue, tvOops;
    private ImageView ivTimeOutCross;
    private RelativeLayout rlTimeOutScreen;
    AdView adView;

    /**
     * Entry i is 1 for a smile or -1 for a sad face, for the tile whose id is rlFace(i+1).
     */
    int[] array = new int[6*16];

    public FragmentLevelEightRoundOne() {
        // five smiling faces hidden among sad ones, in random order
        ArrayList<Integer> before = new ArrayList<>();

        // Fills 96 - 5 = 91 sad slots, so the list ends up exactly arraySize long once the five
        // smiles are added.
        for (int i = 0; i < arraySize - 5; i++) {
            before.add(-1);
        }

        for (int i = 0; i < 5; i++) {
            before.add(1);
        }
        Collections.shuffle(before);
        for (int i = 0; i < before.size(); i++) {
            array[i] = before.get(i);
        }

        // A no-argument Handler binds to the Looper of the constructing thread, so the worker's
        // posts run there; construction must happen on the UI thread for those posts to touch
        // views.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_eight_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // The worker only advances progress while this flag is on, so it is switched on before
        // initializeProgressBar starts the thread.
        Global.startRunning();
        Global.alive();

        tvTapToContinue = (TextView) view.findViewById(R.id.tvTapToContinue);
        tvOops = (TextView) view.findViewById(R.id.tvOops);
        ivTimeOutCross = (ImageView) view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = (RelativeLayout) view.findViewById(R.id.rlTimeOutScreen);

        initRelativeLayouts(view);
        initializeProgressBar(view);
        createAd(view);
    }

    /**
     * The ad view's visibility follows the load result: hidden when loading fails, shown once an
     * ad arrives.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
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
     * The layout must define ids rlFace1 through rlFace96, because each is looked up by name at
     * runtime and used at once.
     */
    public void initRelativeLayouts(View view){
        relativeLayouts = new RelativeLayout[arraySize];

        for(int i = 0; i < relativeLayouts.length; i++){
            // Ids are 1-based while the array is 0-based; for example i = 0 looks up "rlFace1".
            String buttonID = relativeLayoutPrefix  + (i + 1);
            int id = getResources().getIdentifier(buttonID , "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = (RelativeLayout) view.findViewById(id);
            relativeLayouts[i].setOnClickListener(this);
            // The face drawn comes from the same shuffled array that onClick checks, so what the
            // player sees matches how a tap is judged.
            if(array[i] == 1){
                relativeLayouts[i].setBackgroundResource(R.drawable.ic_smile);
            }
            else {
                relativeLayouts[i].setBackgroundResource(R.drawable.ic_sad);
            }
        }
    }
    public void initializeProgressBar(View view){
        progressbar =  view.findViewById(R.id.progressbar);
        // 60000 in steps of 2 is 30000 ticks, each with at least a 1 ms sleep, so a full bar takes
        // roughly 30 seconds of running time or more.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = (new Thread(() -> {
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += 2;
                    // The posted Runnable reads progressState when it runs, not when posted, so
                    // the bar may show a slightly later value.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Checked in the same pass that reached the cap, so the timeout fires at once;
                // setting destroy makes the check below break the loop, so this block runs only
                // once.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    mHandler.post(() -> {
                        // The post can run after the fragment has left its activity; returning
                        // early avoids touching a window that is gone.
                        if (this.getLifecycleActivity() == null) {
                            return;
                        }
                        // Window flag 16 stays set through the drop and stand-up animations and is
                        // cleared only in the delayed step after them.
                        this.getLifecycleActivity().getWindow().setFlags(16, 16);
                        this.rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // The cross drops out, then the Oops text stands up, then after a 1000 ms
                        // pause the prompt to tap appears.
                        YoYo.with(Techniques.DropOut).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                tvOops.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            if (getLifecycleActivity() == null) {
                                                return;
                                            }
                                            getLifecycleActivity().getWindow().clearFlags(16);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            // The failure screen opens only when the player taps
                                            // the overlay; roundFailReason 0 marks the timeout
                                            // ending, while lostState sends 1 for a wrong tap.
                                            rlTimeOutScreen.setOnClickListener(view -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 1);
                                                bundle.putInt("roundFailReason", 0);
                                                bundle.putString("levelResult", "fail");
                                                FragmentLevelEightFailed frag = new FragmentLevelEightFailed();
                                                frag.setArguments(bundle);
                                                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                                ft.replace(R.id.fragPlaceholder, frag);
                                                ft.commit();
                                            });
                                        }, 1000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).playOn(tvOops);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        }).playOn(ivTimeOutCross);
                    });
                }
                // destroy is checked before sleeping, so a win or loss set from onClick ends the
                // thread within one tick.
                try {
                    if (Global.destroy) {
                        break;
                    }
                    // While the flag is off, progress holds and the loop re-checks both flags
                    // without sleeping.
                    if(!Global.isRunning()){
                       continue;
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }));
        mThread.start();
    }
    @Override
    public void onClick(View view){
        for(int i = 0; i < relativeLayouts.length; i++){
            if(relativeLayouts[i].getId() == view.getId()){
                if(array[i] == 1){
                    YoYo.with(Techniques.FadeOut).playOn(relativeLayouts[i]);
                    // Removing the listener means a faded smile cannot be counted a second time,
                    // so faceCounter counts distinct smiles.
                    relativeLayouts[i].setOnClickListener(null);
                    faceCounter++;
                    // For example, the tap on the fifth distinct smile brings faceCounter from 4
                    // to 5 and ends the round.
                    if(faceCounter >= 5){
                        Global.stopRunning();
                        Global.destroy = true;
                        winState();
                    }
                    break;
                }
                else {
                    Global.stopRunning();
                    Global.destroy = true;
                    // repeat(-1) keeps the wrong tile flashing until this fragment is replaced.
                    YoYo.with(Techniques.Flash).repeat(-1).playOn(relativeLayouts[i]);
                    lostState();
                    break;
                }
            }
        }
    }
    /**
     * Spins the given tile a full turn about its own centre every 1250 ms at constant speed,
     * repeating without end.
     */
    public void rotationAnimation(RelativeLayout relativeLayout){
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1250);
        relativeLayout.startAnimation(rotate);
    }
    /**
     * Scores by progressState at the moment of the winning tap, then replaces this fragment with
     * the description screen, passing levelRound 2.
     */
    public void winState(){
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        // giveScore writes the score to preferences itself; the score is not put into the bundle.
        giveScore(progressState);

        bundle.putString("levelResult", "win");
        FragmentLevelEightDescription frag = new FragmentLevelEightDescription();
        frag.setArguments(bundle);
        FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragPlaceholder, frag);
        ft.commit();
    }
    /**
     * Plays the same overlay sequence as the timeout, but the failure screen receives
     * roundFailReason 1.
     */
    public void lostState(){
        this.getLifecycleActivity().getWindow().setFlags(16, 16);
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tvOops.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            {
                                // The delayed step may run after the fragment is detached;
                                // returning leaves the overlay as it is rather than touching a
                                // missing window.
                                if (getLifecycleActivity() == null) {
                                    return;
                                }
                                getLifecycleActivity().getWindow().clearFlags(16);
                                ivTimeOutCross.setVisibility(View.GONE);
                                tvOops.setVisibility(View.GONE);
                                tvTapToContinue.setVisibility(View.VISIBLE);
                                rlTimeOutScreen.setOnClickListener(view -> {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("levelRound", 1);
                                    bundle.putInt("roundFailReason", 1);
                                    bundle.putString("levelResult", "fail");
                                    FragmentLevelEightFailed frag = new FragmentLevelEightFailed();
                                    frag.setArguments(bundle);
                                    FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.replace(R.id.fragPlaceholder, frag);
                                    ft.commit();
                                });
                            }
                        }, 1000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).playOn(tvOops);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).playOn(ivTimeOutCross);
    }
    /**
     * Maps elapsed progress to a score band: up to 30000 gives 25, up to 40000 gives 20, up to
     * 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5. For example, 42000 (21000
     * ticks) falls in the 15 band. A value of 0 or of 60000 and above gives 0 and writes nothing,
     * so the stored totalLevelScore keeps its earlier value.
     */
    public int giveScore(int progressState) {
        int score = 0;
        if (progressState > 0 && progressState <= 30000) {
            score = 25;
            sp.savePreferences("totalLevelScore", score);

        } else if (progressState > 30000 && progressState <= 40000) {
            score = 20;
            sp.savePreferences("totalLevelScore", score);

        } else if (progressState > 40000 && progressState <= 45000) {
            score = 15;
            sp.savePreferences("totalLevelScore", score);

        } else if (progressState > 45000 && progressState <= 50000) {
            score = 10;
            sp.savePreferences("totalLevelScore", score);

        } else if (progressState > 50000 && progressState < 60000) {
            score = 5;
            sp.savePreferences("totalLevelScore", score);

        }
        // Prints the stored value, which is the earlier one whenever no band matched.
        System.out.println("score1: "+sp.readInt("totalLevelScore"));


        return score;
    }
}
