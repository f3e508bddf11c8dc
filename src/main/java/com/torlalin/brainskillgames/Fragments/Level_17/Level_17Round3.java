/*
 * Runs a timed sorting round: a shuffled list of color bars is shown in a RecyclerView, and each
 * bar must be swiped right if yellow or green, left if red or blue. A background thread advances a
 * 60000-step progress bar while Global.running is set; reaching the end plays a time-out sequence,
 * and a tap then opens Level_17Failed with reason 0. A wrong swipe calls lostState, which leads to
 * Level_17Failed with reason 1. Emptying the list without a loss calls winState, which scores the
 * time and opens Level_17Passed. Global.destroy ends the round for both the thread and the win
 * check.
 */
package com.torlalin.brainskillgames.Fragments.Level_17;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Adapter.Level17_RecyclerViewAdapter;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Model.ColorBars;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives swipe results through RecyclerItem.RecyclerItemTouchHelperListener. Every outcome
 * leaves the round by replacing the fragment in R.id.fragPlaceholder.
 */
public class  Level_17Round3 extends Fragment implements RecyclerItem.RecyclerItemTouchHelperListener{

    RecyclerView recyclerView;
    Level17_RecyclerViewAdapter level17RecyclerViewAdapter;
    /**
     * Holds the bars still on screen, in shuffled order. The same list is given to the adapter,
     * and the win check in onSwiped reads its size after each removal.
     */
    public List<ColorBars> randomBars;
    Data data=new Data();
    ColorBars bars=new ColorBars();
    AppSP sp;
    /**
     * Static, so it holds the progress thread of the latest instance; winState interrupts whatever
     * thread it refers to.
     */
    public static Thread mThread;

    ////progress bar////
    private ProgressBar progressbar;
    /**
     * Timer ticks from 0 to 60000, written only by the progress thread. The main thread reads it
     * through the bar updates and winState, hence volatile.
     */
    public volatile int progressState = 0;
    /**
     * Bound to the looper of the thread that creates the fragment; the progress thread posts bar
     * updates through it.
     */
    private Handler mHandler = new Handler();
    ////progress bar////
    RelativeLayout rlTimeOutScreen;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;

    //banner ad inside the layout
    AdView adView;

    public Level_17Round3(){

    }

    /**
     * Reuses the round-1 layout, so the views looked up in init and createAd must exist in it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_level17_round1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_level17);
        sp = AppSP.getInstance(getContext());

        // Set before init starts the progress thread, since the thread only counts while
        // Global.running is true.
        Global.startRunning();
        Global.alive();

        // createAd runs after init, so the round and timer start whether or not an ad loads.
        init(view);
        createAd(view);

    }

    /**
     * The listener only switches visibility: the banner space is hidden on a failed load and shown
     * once an ad loads.
     */
    public void createAd(View v){
        // banner ad inside the layout
        adView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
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
        ////banner ad inside the layout
    }

    /**
     * Builds the round by filling and shuffling the bars, binding the adapter, enabling swipes and
     * starting the timer. It must run after Global.startRunning so the timer counts from the
     * start.
     */
    public void init(View view) {
        recyclerView=view.findViewById(R.id.recycler_level17);

        rlTimeOutScreen=view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross=view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue=view.findViewById(R.id.tvTapToContinue);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        randomBars = new ArrayList<>();
        randomBars = data.getColorsSet3();


        // Shuffled in place before the adapter is made, so the screen order and the randomBars
        // order match position for position.
        Collections.shuffle(randomBars);
        level17RecyclerViewAdapter=new Level17_RecyclerViewAdapter(randomBars,getContext());
        recyclerView.setAdapter(level17RecyclerViewAdapter);

        // Passes 0 and LEFT|RIGHT to RecyclerItem, with this fragment as the listener; each
        // finished swipe reaches onSwiped below.
        RecyclerItem itemTouchHelper=new RecyclerItem(0,ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT,this);
        new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(recyclerView);

        // Started last, so the time-out views found above are already set when the thread first
        // needs them.
        initProgressBar(view);



    }

    /**
     * Judges one swipe by comparing direction with ItemTouchHelper.LEFT (4) and RIGHT (8); a bar
     * swiped the wrong way calls lostState. A correct swipe only removes the bar, and a drawable
     * matching none of the four colors is removed without effect.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {

        // Read before removeItem, because removal shifts later bars up and position would then
        // point at the next one.
        int itemColor=randomBars.get(position).getDrawable();
        //get removed item value for checking

        level17RecyclerViewAdapter.removeItem(viewHolder.getAdapterPosition());


        // right swipes take yellow/green bars, left swipes take red/blue bars
        if (direction == 8 || direction == 4) {
            // Example: a red bar swiped right falls to the bar_red branch and loses. The same bar
            // swiped left matches the first check in the LEFT branch and passes.
            if (direction == 8) {

                if (itemColor == R.drawable.bar_yellow) {

                } else if (itemColor == R.drawable.bar_green) {

                }else if (itemColor == R.drawable.bar_blue) {
                    lostState();
                }else if (itemColor == R.drawable.bar_red) {
                    lostState();
                }

            } else if (direction == 4) {

                if (itemColor == R.drawable.bar_red) {

                } else if (itemColor == R.drawable.bar_blue) {

                }else if (itemColor == R.drawable.bar_yellow) {
                    lostState();
                }else if (itemColor == R.drawable.bar_green) {
                    lostState();
                }

            }

        }
        // Global.destroy blocks a win when the last bar was a wrong swipe or time already ran out.
        // For example, a blue final bar swiped right calls lostState first, so the empty list is
        // ignored.
        if (randomBars.size() == 0 && !Global.destroy) {
            winState();
        }

    }

    /**
     * Runs the round clock on a new thread. Each loop while Global.running adds one step and
     * sleeps 1 ms, so 60000 steps take at least a minute of running time. Clearing Global.running
     * freezes the count without ending the thread.
     */
    public void initProgressBar(View view) {

        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread=new Thread(() -> {

            // Ends on reaching 60000 steps or on an interrupt from winState; the break statements
            // below also end it.
            while (progressState < 60000 && !Thread.currentThread().isInterrupted()) {

                if (Global.running) {
                    progressState++;

                    // The posted lambda reads progressState when it runs on the main thread, so
                    // the bar can show a slightly later value than the one just counted.
                    mHandler.post(() -> progressbar.setProgress(progressState));

                }

                // Time-out: sets the same flags as lostState, so onSwiped can no longer win and
                // the destroy check below breaks out of the loop.
                if (progressState >= 60000) {

                    Global.stopRunning();
                    Global.destroy = true;

                    // With no attached activity there is no UI to update, so the thread returns
                    // here.
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);

                        //if the activity is in background then don't do anything

                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        // Blocks all touches on the window while the time-out animation plays, so
                        // no swipe or tap can change the outcome mid-sequence.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // The cross drops out for 1 s. After 500 ms the tap text rolls in for 1 s,
                        // then rolls out, and 500 ms after that touches are re-enabled and the
                        // screen becomes tappable.
                        YoYo.with(Techniques.DropOut).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        new Handler().postDelayed(() -> {
                                            ivTimeOutCross.setVisibility(View.GONE);

                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.RollIn).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            YoYo.with(Techniques.RollOut).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            new Handler().postDelayed(() -> {

                                                                                if(getLifecycleActivity()==null){
                                                                                    return;
                                                                                }
                                                                                // Touches come back only here, and the click
                                                                                // listener is set at the same moment, so a tap
                                                                                // before the sequence finishes does nothing.
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                rlTimeOutScreen.setOnClickListener(v -> {

                                                                                    Bundle bundle = new Bundle();
                                                                                    // roundFailReason 0 marks a time-out; lostState
                                                                                    // sends 1 for a wrong swipe.
                                                                                    bundle.putInt("levelRound", 3);
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");
                                                                                    Level_17Failed failFragment = new Level_17Failed();
                                                                                    failFragment.setArguments(bundle);

                                                                                    FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                                                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                                    fragmentTransaction.replace(R.id.fragPlaceholder, failFragment);
                                                                                    fragmentTransaction.commit();
                                                                                });

                                                                            }, 500);

                                                                        }

                                                                        @Override
                                                                        public void onAnimationCancel(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationRepeat(Animator animation) {

                                                                        }
                                                                    })
                                                                    .playOn(tvTapToContinue);
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    })
                                                    .playOn(tvTapToContinue);

                                        }, 500);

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

                    // Checked after each pass, so a loss from lostState also stops the thread on
                    // its next loop.
                    if (Global.destroy) {
                        break;
                    }
                    // While paused, continue skips the sleep and goes straight back to the loop
                    // test.
                    if (!Global.isRunning()) {
                        continue;
                    }

                    //noinspection BusyWait
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt during sleep clears the interrupted flag, so this break is what
                    // ends the loop here.
                    e.printStackTrace();
                    break;
                }
            }
        });
        mThread.start();

    }

    /**
     * Ends the round as a win by interrupting the timer and scoring the current progressState
     * through giveScore, whose return value is not used. It then replaces the round with
     * Level_17Passed tagged as round 3.
     */
    public void winState() {
        mThread.interrupt();
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");
        //set score
        giveScore(progressState);

        Level_17Passed passedFragment = new Level_17Passed();
        passedFragment.setArguments(bundle);

        FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, passedFragment);
        fragmentTransaction.commit();


    }

    /**
     * Adds a bonus to the stored totalLevelScore according to how far the clock ran: up to 30000
     * steps gives +25, up to 40000 +20, up to 45000 +15, up to 50000 +10, and below 60000 +5.
     * Example: progress 42000 falls in the third band, so a stored 100 becomes 115, which is saved
     * and returned. It returns the new total, not the bonus.
     */
    public int giveScore(int progress) {
        int totalScore = 0;
        totalScore = sp.readInt("totalLevelScore");

        if (progress > 0 && progress <= 30000) {
            totalScore = totalScore + 25;
            sp.savePreferences("totalLevelScore", totalScore);
        } else if (progress > 30000 && progress <= 40000) {
            totalScore = totalScore + 20;
            sp.savePreferences("totalLevelScore", totalScore);
        } else if (progress > 40000 && progress <= 45000) {
            totalScore = totalScore + 15;
            sp.savePreferences("totalLevelScore", totalScore);
        } else if (progress > 45000 && progress <= 50000) {
            totalScore = totalScore + 10;
            sp.savePreferences("totalLevelScore", totalScore);
        } else if (progress > 50000 && progress < 60000) {
            totalScore = totalScore + 5;
            sp.savePreferences("totalLevelScore", totalScore);
        } else {
            // Progress of 0, or 60000 and above, saves nothing and returns 0 rather than the
            // stored total.
            totalScore = 0;
        }
        System.out.println("score2: " + sp.readInt("totalLevelScore"));

        return totalScore;

    }

    /**
     * Ends the round on a wrong swipe. It stops the clock and sets Global.destroy so the thread
     * exits and no win follows, then plays the cross animation before a tap opens Level_17Failed.
     */
    public void lostState() {
        Global.stopRunning();
        Global.destroy = true;

        // Shown before the activity check, so the overlay appears even if the rest of the sequence
        // is skipped.
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        //if the activity is in background then don't do anything

        if(getLifecycleActivity()==null){
            return;
        }
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


          ivTimeOutCross.setVisibility(View.VISIBLE);

        // StandUp runs with no duration set. When it ends, the cross hides and the tap text shows
        // at once, and touches come back 500 ms later.
        YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivTimeOutCross.setVisibility(View.GONE);


                tvTapToContinue.setVisibility(View.VISIBLE);

                new Handler().postDelayed(() -> {
                    if(getLifecycleActivity()==null){
                        return;
                    }
                    getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    rlTimeOutScreen.setOnClickListener(view -> {

                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 3);
                        // Reason 1 marks a wrong swipe, as opposed to 0 for a time-out.
                        bundle.putInt("roundFailReason", 1);
                        bundle.putString("levelResult", "fail");
                        Level_17Failed failFragment = new Level_17Failed();
                        failFragment.setArguments(bundle);

                        FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragPlaceholder, failFragment);
                        fragmentTransaction.commit();
                    });

                }, 500);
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
