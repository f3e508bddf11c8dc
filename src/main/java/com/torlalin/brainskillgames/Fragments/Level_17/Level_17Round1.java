/*
 * Runs round one of level 17, where the player swipes away a shuffled list of colored bars before
 * a 60000-tick timer fills. Once the view exists, the bars go into a RecyclerView with a swipe
 * helper, and a background thread advances progressState and mirrors it to a progress bar through
 * a main-thread Handler. Each swipe reaches onSwiped, which either ends the round in lostState on
 * a wrong color and direction pair or, once no bars remain, calls winState to score the elapsed
 * ticks and open the next round's description. The timer, lostState and winState coordinate
 * through shared Global flags, and both the timeout and loss paths block touch input while their
 * animations play, then route a tap to Level_17Failed.
 */
package com.torlalin.brainskillgames.Fragments.Level_17;

import android.animation.Animator;
import android.app.Activity;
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

import androidx.annotation.NonNull;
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

/**
 * Hosts the round and receives swipe callbacks from RecyclerItem through its
 * RecyclerItemTouchHelperListener interface.
 */
public class Level_17Round1 extends Fragment implements RecyclerItem.RecyclerItemTouchHelperListener {

    RelativeLayout rlTimeOutScreen;
    RecyclerView recyclerView;
    /**
     * Shuffled bar list handed to the adapter; onSwiped reads each swiped bar's drawable from it
     * and checks whether it is empty to detect the win.
     */
    public List<ColorBars> randomBars;
    Level17_RecyclerViewAdapter level17_recyclerViewAdapter;
    ImageView ivTimeOutCross;
    TextView tvTapToContinue;
    AppSP sp;
    AdView adView;
    private ProgressBar progressbar;
    /**
     * Holds the most recently started timer thread; because it is static, each new instance of
     * this fragment overwrites it.
     */
    public static Thread mThread;

    Data data = new Data();
    ColorBars bars = new ColorBars();

    /**
     * Tick count from 0 up to 60000, written by the timer thread and read on the main thread by
     * the progress-bar posts and by giveScore, hence volatile.
     */
    public volatile int progressState = 0;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment; the timer thread uses it to push progress updates off its own thread.
     */
    private Handler mHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level17_round1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_level17);
        sp = AppSP.getInstance(getContext());
        // The Global calls come before init because init ends by starting the timer thread, which
        // reads Global.running and Global.destroy on every loop.
        Global.startRunning();
        Global.alive();
        init(view);
        createAd(view);
    }

    /**
     * Loads a banner into the layout's adView and ties its visibility to the load result: GONE
     * when loading fails, so it takes no layout space, and VISIBLE once an ad arrives.
     */
    public void createAd(View view) {
        //AD
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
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
        rlTimeOutScreen = view.findViewById((R.id.rlTimeOutScreenL3));
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
        randomBars = new ArrayList<>();
        // The shuffle reorders the list returned by getColors in place, so the adapter built from
        // it shows the bars in random order.
        randomBars = data.getColors();
        Collections.shuffle(randomBars);
        level17_recyclerViewAdapter = new Level17_RecyclerViewAdapter(randomBars, getContext());
        recyclerView.setAdapter(level17_recyclerViewAdapter);
        // attaching item touch helper to recycler view
        RecyclerItem itemTouchHelperCallback = new RecyclerItem(0, 12, this);
        // Swipes detected by this helper are reported back to onSwiped, with this fragment as the
        // listener.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);

        // The timer starts only after the list and swipe handling are in place.
        initProgressBar(view);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The color is read before the adapter removes the item, while position still points at
        // the swiped bar.
        int barColor = randomBars.get(position).getDrawable();

        level17_recyclerViewAdapter.removeItem(viewHolder.getAdapterPosition());
        // The emptiness check runs after the removal and after the direction test, so swiping the
        // last bar correctly ends the round through winState.
        // A right swipe loses only on a red bar and a left swipe only on a yellow bar. Every
        // other combination leaves the round running.
        if (direction == ItemTouchHelper.RIGHT) {
            if (barColor == R.drawable.bar_red) {
                // lostState sets Global.destroy, so the timer thread stops at its next check; the
                // return keeps a loss on the last bar from also reaching winState.
                lostState();
                return;
            }
        } else if (direction == ItemTouchHelper.LEFT) {
            if (barColor == R.drawable.bar_yellow) {
                lostState();
                return;
            }
        }
        if (randomBars.size() == 0) {
            winState();
        }
    }


    // Progress Bar: 01
    public void initProgressBar(View view) {

        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            // The loop ends either when progressState reaches 60000 or when Global.destroy
            // triggers the break below.
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += 1;
                    // Each tick posts its own update, but the lambda reads progressState only when
                    // it runs, so it may show a later value than the tick that posted it.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                // Timeout path: stopping the game and setting destroy makes the loop break right
                // after the UI work below has been scheduled.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    Activity activity = getLifecycleActivity();
                    // If the fragment is no longer attached, the thread simply returns and the
                    // timeout screen is never shown.
                    if (activity == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        //Disable user clickable activity
                        if (getLifecycleActivity() == null) {
                            return;
                        }
                        // Blocks every touch on the window while the timeout animations run; the
                        // flag is cleared only at the end of the chain below.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // Animation chain: the cross drops out over 1000 ms; 500 ms later it hides
                        // and the tap prompt rolls in over 1000 ms, then rolls out; 500 ms after
                        // that, touches are re-enabled and the overlay accepts a tap.
                        YoYo.with(Techniques.DropOut).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        new Handler().postDelayed(() -> {
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            YoYo.with(Techniques.RollIn).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator())
                                                    .withListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            YoYo.with(Techniques.RollOut).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator())
                                                                    .withListener(new Animator.AnimatorListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animator animation) {
                                                                        }

                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            // Touch input comes back only here, after the whole
                                                                            // sequence, and the click listener is attached at
                                                                            // the same moment, so the first accepted tap opens
                                                                            // the failed screen.
                                                                            new Handler().postDelayed(() -> {
                                                                                if (getLifecycleActivity() == null) {
                                                                                    return;
                                                                                }
                                                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                rlTimeOutScreen.setOnClickListener(v -> {
                                                                                    Bundle bundle = new Bundle();
                                                                                    // The timeout path sends reason 0, while lostState
                                                                                    // sends 1; both report round 1 with a fail result.
                                                                                    bundle.putInt("levelRound", 1);
                                                                                    bundle.putInt("roundFailReason", 0);
                                                                                    bundle.putString("levelResult", "fail");
                                                                                    Level_17Failed level17Failed = new Level_17Failed();
                                                                                    level17Failed.setArguments(bundle);

                                                                                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                                                    // Replaces this fragment in fragPlaceholder with the
                                                                                    // failed screen, which ends this round's UI.
                                                                                    fragmentTransaction.replace(R.id.fragPlaceholder, level17Failed);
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
                    // destroy is set by the timeout, lostState and winState, and each one ends the
                    // loop and the thread.
                    if (Global.destroy) {
                        break;
                    }
                    // While the game is paused, the loop skips the sleep and keeps spinning
                    // without adding ticks until Global reports running again.
                    if (!Global.isRunning()) {
                        continue;
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt only prints its trace; the loop carries on and checks the flags
                    // again on its next pass.
                    e.printStackTrace();
                }
            }
        });

        mThread.start();
    }

    /**
     * Called on the main thread from onSwiped once the last bar is gone; it scores the ticks used
     * so far, then replaces this fragment with Level_17Description, passing levelRound 2 and a win
     * result.
     */
    public void winState() {
        // Ends this round's timer thread, as lostState does, so it cannot end the next round's.
        Global.destroy = true;
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");
        // giveScore stores its result under totalLevelScore as a side effect, which is how the
        // score reaches the later screens.
        giveScore(progressState);
        Level_17Description level17Description = new Level_17Description();
        level17Description.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, level17Description);
        fragmentTransaction.commit();
    }

    /**
     * Maps elapsed ticks to a tiered score and writes it to totalLevelScore: up to 30000 gives 25,
     * up to 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5.
     * For example, 42000 ticks falls in the 40000 to 45000 tier and scores 15. At 0, or at 60000
     * and above, no branch matches, so it returns 0 and leaves the stored value as it was.
     */
    public int giveScore(int progressState) {
        int score1 = 0;
        if (progressState > 0 && progressState <= 30000) {
            score1 = 25;
            sp.savePreferences("totalLevelScore", score1);
        } else if (progressState > 30000 && progressState <= 40000) {
            score1 = 20;
            sp.savePreferences("totalLevelScore", score1);
        } else if (progressState > 40000 && progressState <= 45000) {
            score1 = 15;
            sp.savePreferences("totalLevelScore", score1);
        } else if (progressState > 45000 && progressState <= 50000) {
            score1 = 10;
            sp.savePreferences("totalLevelScore", score1);
        } else if (progressState > 50000 && progressState < 60000) {
            score1 = 5;
            sp.savePreferences("totalLevelScore", score1);
        }
        // Logs the value read back from storage, which is the earlier one whenever no tier
        // matched.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));

        return score1;
    }

    /**
     * Ends the round after a wrong swipe. It stops the timer through Global, shows the overlay and
     * cross, and blocks touches while the cross plays StandUp. It then shows the tap prompt and,
     * 500 ms later, re-enables touches and arms a tap that opens Level_17Failed.
     */
    public void lostState() {
        Global.stopRunning();
        Global.destroy = true;
        // The overlay is shown before the attachment check, so it still appears when the method
        // returns early without blocking touches.
        rlTimeOutScreen.setVisibility(View.VISIBLE);

        Activity activity = getLifecycleActivity();
        if (activity == null) {
            return;
        }
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivTimeOutCross.setVisibility(View.GONE);
                tvTapToContinue.setVisibility(View.VISIBLE);

                // Touches stay blocked for 500 ms after the cross animation ends; only then are
                // they re-enabled and the overlay tap armed.
                new Handler().postDelayed(() -> {
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    rlTimeOutScreen.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 1);
                        // This loss path sends reason 1, while the timeout path sends 0 with the
                        // same round and result.
                        bundle.putInt("roundFailReason", 1);
                        bundle.putString("levelResult", "fail");
                        Level_17Failed level17Failed = new Level_17Failed();
                        level17Failed.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragPlaceholder, level17Failed);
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
