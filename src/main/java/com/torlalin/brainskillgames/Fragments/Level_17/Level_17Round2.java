/*
 * Runs the second round of level 17, a one-minute swipe-sorting game: a shuffled list of colored
 * bars is shown in a RecyclerView, and each bar must be swiped left or right by its color. A
 * background thread advances a progress bar about once per millisecond while Global.running is
 * set, and it stops once Global.destroy is set, which the time-out path, lostState and winState
 * all do. A wrong swipe or a time-out shows an overlay animation and then, on a tap, replaces this
 * fragment with Level_17Failed. Swiping every bar correctly scores the elapsed ticks and moves to
 * Level_17Description for round three.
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

import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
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

public class Level_17Round2 extends Fragment implements RecyclerItem.RecyclerItemTouchHelperListener {
    AppSP sp;
    AdView adView;
    /**
     * The shuffled bars handed to the adapter; onSwiped reads each swiped bar's drawable from this
     * list, and an empty list triggers the win.
     */
    public List<ColorBars> randomBars;
    Data data = new Data();
    ColorBars bars = new ColorBars();
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    RelativeLayout rlTimeOutScreen;
    /**
     * Holds the timer thread started by initProgressBar; because the field is static, each new
     * instance's thread replaces the reference.
     */
    public static Thread mThread;
    Level17_RecyclerViewAdapter level17_recyclerViewAdapter;
    RecyclerView recyclerView;
    private ProgressBar progressbar;
    /**
     * Elapsed ticks, from 0 up to 60000. Only the timer thread writes it, while the main thread
     * reads it in the posted progress updates and in winState, hence volatile.
     */
    public volatile int progressState = 0;
    /**
     * Bound to the looper of the thread that creates the fragment, so progress updates posted from
     * the timer thread run there.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level17_round1, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_level17);
        sp = AppSP.getInstance(getContext());
        // Both Global calls come before init, which starts the timer thread that reads
        // Global.running and Global.destroy.
        Global.startRunning();
        Global.alive();
        init(view);
        createAd(view);
    }

    public void createAd(View view){

        //ADD THE EVENT LISTENER TO FIND OUT IF AD IS LOADED
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd. The ad view is shown only on a successful load
        // and is removed from the layout on failure.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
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

    public void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_level17);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreenL3);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new
                LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        randomBars = new ArrayList<>();

        // Builds this round's bar set and shuffles it in place, so each play gets a new order; the
        // adapter is given this same list object.
        randomBars = data.getColorsSet2();
        Collections.shuffle(randomBars);

        level17_recyclerViewAdapter = new Level17_RecyclerViewAdapter(randomBars, getContext());
        recyclerView.setAdapter(level17_recyclerViewAdapter);

        // No drag directions and swipes both ways; this fragment is passed as the listener that
        // receives each swipe in onSwiped.
        ItemTouchHelper.SimpleCallback simpleCallback = new RecyclerItem(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, Level_17Round2.this);
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);

        // The timer starts only after the list and the swipe handling are in place.
        initProgressBar(view);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Read the bar's drawable before removing it, because removal shifts later items into this
        // position.
        int lastDraw = randomBars.get(position).getDrawable();

        level17_recyclerViewAdapter.removeItem(viewHolder.getAdapterPosition());

        // Yellow bars belong on the right, and red and blue on the left. Any other drawable falls
        // through both switches and counts as neither right nor wrong. For example, a blue bar
        // swiped right calls lostState.
        if (direction == ItemTouchHelper.RIGHT) {
            switch (lastDraw) {
                case R.drawable.bar_yellow:
                    break;
                case R.drawable.bar_blue:
                    lostState();
                    break;
                case R.drawable.bar_red:
                    lostState();
                    break;
            }
        } else if (direction == ItemTouchHelper.LEFT) {
            switch (lastDraw) {
                case R.drawable.bar_red:
                    break;
                case R.drawable.bar_blue:
                    break;
                case R.drawable.bar_yellow:
                    lostState();
                    break;
            }
        }
        // An empty list after removal means every bar has been swiped, and the round is won
        // unless that last swipe was wrong.
        if (randomBars.size() == 0 && !Global.destroy) {
            winState();
        }
    }

    public void initProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        // Each tick is one unit, so 60 * 1000 ticks fill the bar. With a 1 ms sleep per counted
        // tick, this is at least one minute of unpaused play.
        progressbar.setMax((60 * 1000));
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            while (progressState < (60 * 1000)) {
                if (Global.running) {
                    // Counting happens only while Global.running is true, so a paused game freezes
                    // the bar. Each tick posts its own UI update to mHandler.
                    progressState++;
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Time-out is reached when the count hits 60000. Stopping the game and setting
                // destroy first makes this loop break below, and it keeps onSwiped from calling
                // winState afterwards.
                if (progressState >= (60 * 1000)) {
                    Global.stopRunning();
                    Global.destroy = true;
                    // The activity can be gone if the fragment was detached; the thread then ends
                    // without touching any views.
                    if (getLifecycleActivity() == null)
                        return;
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        if (getLifecycleActivity() == null)
                            return;
                        // FLAG_NOT_TOUCHABLE stops the whole window from taking touches while the
                        // animations run, so the overlay cannot be tapped before its listener is
                        // set.
                        getLifecycleActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // The chain runs as follows. The cross drops out over 1 s. After 500 ms
                        // the cross is hidden and the tap prompt rolls in over 1 s and back out.
                        // After another 500 ms, touches are restored and the overlay's click
                        // listener is installed.
                        YoYo.with(Techniques.DropOut)
                                .duration(1000)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Skips the rest of the chain if the fragment lost its
                                        // activity during the drop-out.
                                        if (getLifecycleActivity() == null)
                                            return;
                                        new Handler().postDelayed(() -> {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            YoYo.with(Techniques.RollIn)
                                                    .duration(1000)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            YoYo.with(Techniques.RollOut)
                                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                    .interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            new Handler().postDelayed(() -> {
                                                                                // Checked again because the activity may have gone
                                                                                // during the animations and the 500 ms delay.
                                                                                if (getLifecycleActivity() == null)
                                                                                    return;
                                                                                getLifecycleActivity().getWindow().clearFlags(
                                                                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                                                                );

                                                                                rlTimeOutScreen.setOnClickListener(view -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    // roundFailReason 0 marks a time-out, while
                                                                                    // lostState sends 1 for a wrong swipe; both paths
                                                                                    // pass levelRound 2, this round's number.
                                                                                    bundle.putInt("levelRound", 2);
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");

                                                                                    Level_17Failed level17_failed = new Level_17Failed();
                                                                                    level17_failed.setArguments(bundle);

                                                                                    FragmentTransaction transaction =
                                                                                            getLifecycleActivity()
                                                                                                    .getSupportFragmentManager().beginTransaction();
                                                                                    transaction.replace(R.id.fragPlaceholder, level17_failed);
                                                                                    transaction.commit();
                                                                                });
                                                                            }, 500);
                                                                        }

                                                                        @Override
                                                                        public void onAnimationCancel(Animator animation) {

                                                                        }

                                                                        @Override
                                                                        public void onAnimationRepeat(Animator animation) {

                                                                        }
                                                                    }).playOn(tvTapToContinue);
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    }).playOn(tvTapToContinue);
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
                    // lostState and winState also set destroy, so a wrong swipe or a win ends this
                    // thread on its next pass.
                    if (Global.destroy || getLifecycleActivity() == null)
                        break;
                    // While the game is paused, the loop skips the sleep and goes round again
                    // without counting.
                    if (!Global.isRunning())
                        continue;
                    // The 1 ms sleep paces one tick per pass, so the tick count stays at or below
                    // the elapsed milliseconds of running play.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        // Counting starts immediately from progressState's current value, which is 0 for a new
        // fragment.
        mThread.start();
    }

    public void winState() {
        // Ends this round's timer thread, as lostState does, so it cannot end the next round's.
        Global.destroy = true;

        // Sends round 3 and a win result on to Level_17Description.
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "win");
        // progressState is the tick count at the moment of the final swipe. For example, 35000
        // ticks score 20.
        giveScore(progressState);

        Level_17Description test = new Level_17Description();
        test.setArguments(bundle);

        // The score is stored before the transaction, so it is saved even though this fragment is
        // replaced right after.
        FragmentTransaction transaction = getLifecycleActivity()
                .getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, test);
        transaction.commit();
    }

    /**
     * Maps elapsed ticks to points and adds nonzero points to the stored "totalLevelScore".
     */
    public int giveScore(int lostTime) {
        int score;
        // Fewer ticks earn more points. Up to 30000 gives 25, up to 40000 gives 20, up to 45000
        // gives 15, up to 50000 gives 10, and below 60000 gives 5. Zero ticks, negative ticks, or
        // 60000 and above fall to the else branch and add nothing to the store.
        if (lostTime > 0 && lostTime <= 30 * 1000) {
            score = 25;
            sp.savePreferences("totalLevelScore", sp.readInt("totalLevelScore") + 25);
        } else if (lostTime > (30 * 1000) && lostTime <= (40 * 1000)) {
            score = 20;
            sp.savePreferences("totalLevelScore", sp.readInt("totalLevelScore") + 20);
        } else if (lostTime > (40 * 1000) && lostTime <= (45 * 1000)) {
            score = 15;
            sp.savePreferences("totalLevelScore", sp.readInt("totalLevelScore") + 15);
        } else if (lostTime > (45 * 1000) && lostTime <= (50 * 1000)) {
            score = 10;
            sp.savePreferences("totalLevelScore", sp.readInt("totalLevelScore") + 10);
        } else if (lostTime > (50 * 1000) && lostTime < (60 * 1000)) {
            score = 5;
            sp.savePreferences("totalLevelScore", sp.readInt("totalLevelScore") + 5);
        } else {
            score = 0;
        }
        // Logs the stored running total after any update.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return score;
    }

    /**
     * Ends the round on a wrong swipe. It stops the timer the same way the time-out does, then
     * shows the overlay with a shorter animation chain and waits for a tap.
     */
    public void lostState() {
        Global.stopRunning();
        Global.destroy = true;

        // The overlay is made visible even if the activity is already gone; only the window flag
        // and the animation need the activity.
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        if(getLifecycleActivity() == null)
            return;
        getLifecycleActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        ivTimeOutCross.setVisibility(View.VISIBLE);

        // StandUp runs with the library's default duration. When it ends, the cross gives way to
        // the tap prompt at once, and the tap listener is installed 500 ms later.
        YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivTimeOutCross.setVisibility(View.GONE);
                tvTapToContinue.setVisibility(View.VISIBLE);

                new Handler().postDelayed(() -> {
                            // Guards against the fragment losing its activity during the 500 ms
                            // wait.
                            if (getLifecycleActivity() == null)
                                return;
                            getLifecycleActivity().getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            );

                            // Tapping the overlay leaves for Level_17Failed with roundFailReason
                            // 1, the wrong-swipe reason.
                            rlTimeOutScreen.setOnClickListener(view -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 2);
                                bundle.putInt("roundFailReason", 1);
                                bundle.putString("levelResult", "fail");
                                Level_17Failed level17_failed = new Level_17Failed();
                                level17_failed.setArguments(bundle);

                                FragmentTransaction transaction =
                                        getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragPlaceholder, level17_failed);
                                transaction.commit();
                            });
                        }

                        , 500);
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
