/*
 * Runs round 1 of level 20: the player taps an apple while a background thread fills a progress
 * bar toward 60000. When the bar is full, the tap count is compared with the target stored under
 * "randomValue". A match saves a score of 25 and moves to the level description for round 2;
 * otherwise the tap count is saved and a time-out screen leads to the failed screen. The thread
 * pauses and stops through the flags in Global, which onViewCreated sets before the thread starts.
 * A banner ad is loaded and hidden if it fails.
 */
package com.torlalin.brainskillgames.Fragments.Level_20;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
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

public class Level20_Round1 extends Fragment implements View.OnClickListener {

    /**
     * Static, so the progress thread is reachable from outside this fragment.
     */
    public static Thread mThread;
    private ImageView apple;
    /**
     * Written by the progress thread and read by the posted UI updates, hence volatile; it starts
     * at 0 for each fragment instance.
     */
    public volatile int progressState=0;
    private ProgressBar progressbar;
    private Handler mHandler = new Handler();
    AdView adView;
    /**
     * Target tap count read from AppSP in onViewCreated.
     */
    int randomValue;
    private int tap_Counter=0;
    AppSP sp;
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.level20_first_round,container,false);
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getContext());
        // These calls come before initProgressBar, which starts the thread that reads
        // Global.running and Global.destroy.
        Global.startRunning();
        Global.alive();
        createAd(view);
        initProgressBar(view);
        apple = view.findViewById(R.id.img_apple);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        apple.setOnClickListener(this);
        randomValue = sp.readInt("randomValue");
        tap_Counter =0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_apple:
                // Every tap counts, including fast repeats; the count is compared with randomValue
                // only when time runs out.
                tap_Counter++;
                //ScaleAnimation for when apple tapped..
                final ScaleAnimation animation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setInterpolator(new OvershootInterpolator());
                apple.startAnimation(animation);
                break;
            default:
                break;
        }
    }
    public void initProgressBar(View v){
        progressbar=v.findViewById(R.id.progressbar);
        progressbar.setMax(60000);  //for Milliseconds

        progressbar.setProgress(0);  // Main Progress

        // Start long running operation in a background thread
        mThread=  new Thread(() -> {
            // Each running pass adds 9 and sleeps about 1 ms, so the bar fills after 6667 passes,
            // at least about 6.7 seconds; 59994 + 9 = 60003 is the first value at or past 60000.
            while (progressState < 60000) {

                {
                    //for Milliseconds
                    if (Global.running) {
                        progressState = progressState + 9;
                        // Update the progress bar
                        mHandler.post(() -> progressbar.setProgress(progressState));
                    }
                    // Setting destroy makes the check after this block return, so the end-of-round
                    // handling runs once.
                    if (progressState >= 60000) {
                        Global.stopRunning();
                        Global.destroy = true;
                        if (tap_Counter == randomValue) {
                            winState();
                        }
                        else{
                            sp.savePreferences("tapCounter", tap_Counter);
                            // The fragment may be detached by now; then nothing is shown.
                            if(getLifecycleActivity() == null){
                                return;
                            }
                            getLifecycleActivity().runOnUiThread(() -> {
                                rlTimeOutScreen.setVisibility(View.VISIBLE);
                                if(getLifecycleActivity() == null){
                                    return;
                                }
                                final Window window = getLifecycleActivity().getWindow();
                                // Blocks all touches while the cross animation plays; they are
                                // re-enabled 500 ms after it ends, and only then does the time-out
                                // screen get its click listener.
                                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                ivTimeOutCross.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        ivTimeOutCross.setVisibility(View.GONE);
                                        tvTapToContinue.setVisibility(View.VISIBLE);
                                        new Handler().postDelayed(() -> {
                                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            if(getLifecycleActivity() == null){
                                                return;
                                            }
                                            rlTimeOutScreen.setOnClickListener(view -> {
                                                // Round 1, fail reason 0 and result "fail" are
                                                // handed to the failed screen.
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound",1);
                                                bundle.putInt("roundFailReason",0);
                                                bundle.putString("levelResult", "fail");
                                                Level20_Failed fragment = new Level20_Failed();
                                                fragment.setArguments(bundle);
                                                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                                                fragmentTransaction.commit();
                                            });
                                        },500);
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
                    }
                }
                try {
                    if(Global.destroy){
                        return;
                    }else{
                        // While paused, the loop goes round again without sleeping or adding
                        // progress, until Global.running is set again.
                        if(!Global.isRunning()){
                            continue;
                        }
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        mThread.start();

    }
    public void createAd(View v){
        adView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Hides the banner when loading fails so it takes no space, and shows it when an ad
        // arrives.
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
    public void winState(){
        Bundle bundle = new Bundle();
        // The description screen receives round 2 as the next round and a "win" result.
        bundle.putInt("levelRound",2);
        bundle.putString("levelResult", "win");
        // winning this round always gives the full score
        sp.savePreferences("totalLevelScore", 25);
        Level_20Description fragment = new Level_20Description();
        fragment.setArguments(bundle);
        // Returns before the transaction if the fragment is already detached; the score has been
        // saved either way.
        if (getLifecycleActivity() == null) {
            return;
        }
        FragmentManager manager = getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fragPlaceholder,fragment);
        ft.commit();
    }

    /**
     * Maps elapsed progress to a score and saves it; for example, 35000 falls in 30001-40000 for
     * 20. A value of 0, or 60000 and above, returns 0 without saving, so the printed value is
     * whatever was stored before.
     */
    public int giveScore(int progressState){
        int score2 = 0;
        if (progressState>0 && progressState<=30000){
            score2 =25;
            sp.savePreferences("totalLevelScore", 25);
        }
        else if(progressState>30000 && progressState<=40000){
            score2 =20;
            sp.savePreferences("totalLevelScore", 20);
        }
        else if(progressState>40000 && progressState<=45000){
            score2 =15;
            sp.savePreferences("totalLevelScore", 15);
        }
        else if(progressState>45000 && progressState<=50000){
            score2 =10;
            sp.savePreferences("totalLevelScore", 10);
        }
        else if(progressState>50000 && progressState<60000){
            score2 =5;
            sp.savePreferences("totalLevelScore", 5);
        }
        else
            score2=0;
        System.out.println("score1: "+sp.readInt("totalLevelScore"));
        return score2;
    }

}
