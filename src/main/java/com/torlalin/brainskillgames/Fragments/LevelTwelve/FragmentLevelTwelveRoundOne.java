package com.torlalin.brainskillgames.Fragments.LevelTwelve;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * One round of level 12: the pizza is shown in one of three boxes, the boxes are swapped around,
 * and the box holding the pizza must be tapped before the bar fills. Rounds two to five are
 * subclasses that only pass shorter times and more, faster swaps.
 */
public class FragmentLevelTwelveRoundOne extends Fragment implements View.OnClickListener {

    private ProgressBar progressbar;
    private Thread mThread;
    private RelativeLayout[] relativeLayouts;
    private ImageView[] pizzas;
    private String relativeLayoutsPrefix = "rlLevelTwelveBox";
    private String pizzasPrefix = "ivLevelTwelvePizza";
    TextView tvTapToContinue, tvOops;
    ImageView ivTimeOutCross;
    RelativeLayout rlTimeOutScreen;
    private Handler mHandler;
    private volatile int progressState = 0;
    AdView adView;
    AppSP sp;

    // progressStep is added to the 60000 bar each millisecond, shuffleSpeed is one swap in ms
    private final int round, progressStep, shuffles, shuffleSpeed;
    int pizzaLocation;
    // slots[i] is the place (0..2) where box i stands now; box i starts in place i
    int[] slots = {0, 1, 2};
    Random random = new Random();

    // Round 1: 15 s on the timer, 5 swaps of 600 ms each.
    public FragmentLevelTwelveRoundOne() {
        this(1, 4, 5, 600);
    }

    FragmentLevelTwelveRoundOne(int round, int progressStep, int shuffles, int shuffleSpeed) {
        this.round = round;
        this.progressStep = progressStep;
        this.shuffles = shuffles;
        this.shuffleSpeed = shuffleSpeed;
        pizzaLocation = random.nextInt(3);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_twelve_round, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taps stay blocked while the pizza is shown and the boxes move.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        Global.startRunning();
        Global.alive();

        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvTapToContinue, "quantify.ttf");
        tvOops = view.findViewById(R.id.tvOops);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOops, "quantify.ttf");
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);

        relativeLayouts = new RelativeLayout[3];
        pizzas = new ImageView[3];
        for (int i = 0; i < relativeLayouts.length; i++) {
            relativeLayouts[i] = view.findViewById(getResources().getIdentifier(relativeLayoutsPrefix + (i + 1), "id", getLifecycleActivity().getPackageName()));
            pizzas[i] = view.findViewById(getResources().getIdentifier(pizzasPrefix + (i + 1), "id", getLifecycleActivity().getPackageName()));
        }
        pizzas[pizzaLocation].setVisibility(View.VISIBLE);

        // The pizza is shown for 1.5 s, then hidden, and the shuffling starts.
        new Handler().postDelayed(() -> {
            if (getLifecycleActivity() == null)
                return;
            pizzas[pizzaLocation].setVisibility(View.INVISIBLE);
            shuffle(shuffles);
        }, 1500);

        createAd(view);
    }

    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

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

    /**
     * Swaps the boxes standing in two random places, then calls itself until no swaps are left.
     * The boxes slide by translationX, so each view keeps its own pizza.
     */
    public void shuffle(int swapsLeft) {
        if (getLifecycleActivity() == null)
            return;
        if (swapsLeft == 0) {
            startRound();
            return;
        }
        int placeA = random.nextInt(3);
        int placeB = (placeA + 1 + random.nextInt(2)) % 3;
        int boxA = boxAt(placeA), boxB = boxAt(placeB);
        slots[boxA] = placeB;
        slots[boxB] = placeA;

        float placeWidth = relativeLayouts[1].getLeft() - relativeLayouts[0].getLeft();
        AnimatorSet swap = new AnimatorSet();
        swap.playTogether(
                ObjectAnimator.ofFloat(relativeLayouts[boxA], "translationX", (placeB - boxA) * placeWidth),
                ObjectAnimator.ofFloat(relativeLayouts[boxB], "translationX", (placeA - boxB) * placeWidth));
        swap.setDuration(shuffleSpeed);
        swap.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shuffle(swapsLeft - 1);
            }
        });
        swap.start();
    }

    private int boxAt(int place) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == place)
                return i;
        }
        return -1;
    }

    /**
     * The boxes have stopped: taps are allowed again and the timer starts.
     */
    public void startRound() {
        getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        for (RelativeLayout box : relativeLayouts) {
            box.setOnClickListener(this);
        }
        initializeProgressBar();
    }

    @Override
    public void onClick(View v) {
        // One answer per round: the timer stops and the boxes take no further taps.
        Global.stopRunning();
        Global.destroy = true;
        for (RelativeLayout box : relativeLayouts) {
            box.setOnClickListener(null);
        }
        pizzas[pizzaLocation].setVisibility(View.VISIBLE);

        if (v == relativeLayouts[pizzaLocation]) {
            YoYo.with(Techniques.Tada)
                    .duration(500)
                    .playOn(v);
            new Handler().postDelayed(() -> {
                if (getLifecycleActivity() != null)
                    winState();
            }, 500);
        } else {
            // The tapped box and the one with the pizza flash before the fail overlay.
            YoYo.with(Techniques.Flash)
                    .playOn(v);
            YoYo.with(Techniques.Flash)
                    .playOn(relativeLayouts[pizzaLocation]);
            new Handler().postDelayed(() -> lostState(1), 2000);
        }
    }

    public void initializeProgressBar() {
        progressbar.setProgress(0);

        mThread = new Thread(() -> {
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += progressStep;
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;

                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> lostState(0));
                }

                try {
                    // A tap, the time-out or leaving the level sets destroy, which ends the thread.
                    if (Global.destroy) {
                        break;
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Rounds 1 to 4 open the description of the next round, round 5 the passed screen.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", round < 5 ? round + 1 : 5);
        bundle.putString("levelResult", "win");

        giveScore(progressState);

        Fragment fragment = round < 5 ? new FragmentLevelTwelveDescription() : new FragmentLevelTwelvePassed();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Round 1 starts "totalLevelScore" afresh, later rounds add to it: 25 for a fast answer down
     * to 5 for a late one, so five rounds give at most 125.
     */
    public int giveScore(int progressState) {
        int score;
        if (progressState <= 30000) {
            score = 25;
        } else if (progressState <= 40000) {
            score = 20;
        } else if (progressState <= 45000) {
            score = 15;
        } else if (progressState <= 50000) {
            score = 10;
        } else {
            score = 5;
        }
        int total = round == 1 ? score : sp.readInt("totalLevelScore") + score;
        sp.savePreferences("totalLevelScore", total);
        System.out.println("score" + round + ": " + total);
        return score;
    }

    /**
     * The fail overlay: the cross drops, "Oops" stands up, and a tap on "tap to continue" opens the
     * failed screen. reason 0 is the time-out, 1 a wrong box.
     */
    public void lostState(int reason) {
        if (getLifecycleActivity() == null) {
            return;
        }
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.DropOut)
                .onEnd(dropOut -> {
                    tvOops.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.StandUp)
                            .onEnd(standUp -> new Handler().postDelayed(() -> {
                                if (getLifecycleActivity() == null) {
                                    return;
                                }
                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                ivTimeOutCross.setVisibility(View.GONE);
                                tvOops.setVisibility(View.GONE);
                                tvTapToContinue.setVisibility(View.VISIBLE);
                                rlTimeOutScreen.setOnClickListener(view -> {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("levelRound", round);
                                    bundle.putString("levelResult", "fail");
                                    bundle.putInt("roundFailReason", reason);
                                    FragmentLevelTwelveFailed fragment = new FragmentLevelTwelveFailed();
                                    fragment.setArguments(bundle);
                                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                                    fragmentTransaction.commit();
                                });
                            }, 1000))
                            .playOn(tvOops);
                })
                .playOn(ivTimeOutCross);
    }

}
