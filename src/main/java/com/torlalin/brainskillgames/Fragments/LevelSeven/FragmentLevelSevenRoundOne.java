/*
 * Runs the recall phase of level seven round one: the player must tap the cards whose positions
 * arrive in the "list" argument, in that order, before a 60000-unit progress bar fills. setBundle
 * runs before the cards are wired, because onClick reads locationsList and size. A background
 * thread advances the bar while Global.running is set and plays the time-out animation when the
 * bar is full. A wrong tap first reveals the answer and then plays the same animation through
 * lostState. Both failure paths end on FragmentLevelSevenFailed with a different roundFailReason,
 * while completing the sequence scores the elapsed time in giveScore and moves on through
 * FragmentLevelSevenDescription.
 */
package com.torlalin.brainskillgames.Fragments.LevelSeven;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

public class FragmentLevelSevenRoundOne extends Fragment implements View.OnClickListener {
    AdView adView;
    /**
     * Card container ids are this prefix plus 1 to 30, resolved by name in initRelativeLayouts.
     */
    String relativeLayoutsPrefix = "rlLevelSevenRoundOne";
    String textViewsPrefix = "tv";
    /**
     * Thirty cards indexed 0 to 29; that index is the position value stored in locationsList.
     */
    RelativeLayout[] relativeLayouts;
    TextView[] textViews;
    /**
     * Expected card positions in tap order, replaced by the "list" argument in setBundle; without
     * arguments it stays the empty list made in initViews.
     */
    ArrayList<Integer> locationsList;
    /**
     * Order labels written onto the revealed cards after a wrong tap; entry i labels the i-th
     * position in locationsList.
     */
    int[] digits = new int[]{1, 2, 3, 4, 5};
    /**
     * Number of correct taps needed to win, read from the "size" argument; zero when there are no
     * arguments.
     */
    int size = 0;
    AppSP sp;

    int[] locations;
    int[] array = new int[30];
    ProgressBar progressbar;
    private TextView tvTapToContinue, tvOops;
    private ImageView ivTimeOutCross;
    private RelativeLayout rlTimeOutScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_seven_round_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called before initViews starts the progress thread, whose loop reads Global.running and
        // Global.destroy.
        Global.startRunning();
        Global.alive();
        initViews(view);
        createAd(view);
    }

    /**
     * Hides the banner when loading fails and shows it once an ad arrives.
     */
    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);

            }


        });


    }

    public void initViews(View view) {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        locationsList = new ArrayList<>();

        // setBundle runs first so locationsList and size are in place before any card can be
        // tapped.
        setBundle();
        initRelativeLayouts(view);
        initTextViews(view);
        initializeProgressBar(view);

    }

    public void initRelativeLayouts(View view) {
        relativeLayouts = new RelativeLayout[30];
        locations = new int[locationsList.size()];

        for (int i = 0; i < relativeLayouts.length; i++) {
            String s = relativeLayoutsPrefix + (i + 1);
            int id = getResources().getIdentifier(s, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);
            // The tag equals the card's zero-based index (i % 30 is just i below 30), which
            // onClick compares with the expected position.
            relativeLayouts[i].setTag(i%30);
            relativeLayouts[i].setOnClickListener(this);
        }
        for (int i = 0; i < relativeLayouts.length; i++) {
            System.out.println("tag: " + relativeLayouts[i].getTag());
        }
    }

    public void initTextViews(View view) {
        textViews = new TextView[30];
        for (int i = 0; i < textViews.length; i++) {
            String s = textViewsPrefix + (i + 1);
            int id = getResources().getIdentifier(s, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(id);

        }
    }

    /**
     * Reads the expected positions and the win count; with no arguments the list made in initViews
     * and a size of zero are kept.
     */
    public void setBundle() {
        Bundle bundle = getArguments();
        size = 0;

        if (bundle != null) {
            System.out.println("bundle is not null");
            locationsList = bundle.getIntegerArrayList("list");
            size = bundle.getInt("size");
        } else {
            System.out.println("bundle is null");
        }

    }

    /**
     * Index into locationsList of the next card the player must tap, which also counts the correct
     * taps so far.
     */
    int loc = 0;
    /**
     * Set on the first wrong tap so later taps are ignored while the answer is shown.
     */
    private boolean failed = false;

    public void initializeProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        // The bar runs to 60000 and the thread adds 4 per pass, so a full run takes 15000 passes,
        // each followed by a sleep of at least one millisecond while running.
        progressbar.setMax(60000);
        progressbar.setProgress(0);
        mThread = new Thread(() -> {
            while (progressState < 60000) {
                if (Global.running) {
                    progressState += 4;
                    // The bar is updated through mHandler so the view is touched on its looper
                    // rather than on this worker thread.
                    mHandler.post(() -> {
                        progressbar.setProgress(progressState);

                    });
                }

                // Time-out: setting destroy makes this loop break at its sleep check, and the
                // overlay work is queued onto the main thread.
                if (progressState >= 60000) {
                    Global.stopRunning();
                    Global.destroy = true;
                    getLifecycleActivity().runOnUiThread(() -> {
                        // block touches while the time-out animation plays
                        getLifecycleActivity().getWindow().setFlags(16, 16);
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // The cross drops out, then the oops text stands up, then after a one
                        // second pause the overlay accepts a tap.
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
                                        new Handler().postDelayed(() -> {
                                            // The activity may be gone after the animations and
                                            // the delay, so the callback stops early in that case.
                                            if (getLifecycleActivity() == null) return;
                                            getLifecycleActivity().getWindow().clearFlags(16);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);
                                            // Tapping the overlay opens the failed screen;
                                            // roundFailReason 0 marks a time-out, while lostState
                                            // sends 1 for a wrong card.
                                            rlTimeOutScreen.setOnClickListener(v -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 1);
                                                bundle.putInt("roundFailReason", 0);
                                                bundle.putString("levelResult", "fail");
                                                FragmentLevelSevenFailed fragment = new FragmentLevelSevenFailed();
                                                fragment.setArguments(bundle);

                                                FragmentTransaction ft = getLifecycleActivity()
                                                        .getSupportFragmentManager()
                                                        .beginTransaction();

                                                ft.replace(R.id.fragPlaceholder, fragment);
                                                ft.commit();
                                            });
                                        }, 1000);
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
                    // Once destroy is set by a win, a wrong tap or the time-out, the loop exits
                    // here; otherwise it sleeps one millisecond per pass while running.
                    if (!Global.destroy) {
                        if (Global.isRunning()) {
                            Thread.sleep(1);
                        }
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        mThread.start();


    }

    /**
     * Written by the progress thread and read on the main thread, hence volatile; its value at the
     * winning tap is what giveScore scores.
     */
    private volatile int progressState = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this fragment.
     */
    private Handler mHandler = new Handler();
    private Thread mThread;

    @Override
    public void onClick(View v) {
        if (failed) return;
        int index = -1;
        // All thirty cards share this listener, so the tapped card is found by matching view ids.
        for (int i = 0; i < relativeLayouts.length; i++) {
            if (relativeLayouts[i].getId() == v.getId()) {
                index = i;
                break;

            }
        }
        if (index == -1) {
            return;
        }

        System.out.println("loc: " + loc + "- r" + relativeLayouts[index].getTag() + " - l:" + locationsList.get(loc));
        // A match means the tapped card's index equals the next expected position. Example: with
        // list [7, 22, 3, 15, 0], tapping card 7 first colours it and sets loc to 1, so card 22 is
        // expected next.
        if (relativeLayouts[index].getTag() == locationsList.get(loc)) {
            relativeLayouts[locationsList.get(loc)].setBackgroundResource(R.drawable.card_red);
            loc++;

            // With size 5, the fifth correct tap makes loc 5 and wins; destroy is set first so the
            // progress thread exits at its next check.
            if (loc >= size) {
                Global.stopRunning();
                Global.destroy = true;
                winState();
                System.out.println("we are done");
            }
        } else {
            // Wrong card: the timer is stopped the same way, and failed blocks any further taps.
            Global.stopRunning();
            Global.destroy = true;
            failed = true;

            // reveal the correct cards with their order numbers
            for (int i = 0; i < locationsList.size(); i++) {
                // Continuing the example, a wrong second tap colours cards 7, 22, 3, 15 and 0 and
                // labels them 1 to 5; digits has five entries, so this expects at most five
                // positions.
                relativeLayouts[locationsList.get(i)].setBackgroundResource(R.drawable.card_red);
                textViews[locationsList.get(i)].setText(String.valueOf(digits[i]));
                textViews[locationsList.get(i)].setTextColor(Color.WHITE);
            }

            System.out.println("!match");
            // The two second delay keeps the revealed answer visible before the failure overlay
            // covers it.
            new Handler().postDelayed(() -> {
                lostState();


            }, 2000);
        }
    }

    /**
     * Round one is passed: the elapsed time is scored and stored, then the description fragment is
     * opened with levelRound 2 and result "sc".
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "sc");
        giveScore(progressState);


        FragmentLevelSevenDescription fragment = new FragmentLevelSevenDescription();
        fragment.setArguments(bundle);

        FragmentTransaction ft = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragPlaceholder, fragment);
        ft.commit();

    }

    /**
     * Maps elapsed progress to points and stores them under totalLevelScore: up to 30000 gives 25,
     * up to 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, and below 60000 gives 5.
     * For example, 42000 falls in the third band and gives 15. At 0, or at 60000 and above, no
     * band matches, so 0 is returned and nothing is saved.
     */
    public int giveScore(int progressState) {
        int score = 0;
        if (progressState > 0 && progressState <= 30000) {
            score = 25;
            sp.savePreferences("totalLevelScore", 25);
        } else if (progressState > 30000 && progressState <= 40000) {
            score = 20;
            sp.savePreferences("totalLevelScore", 20);
        } else if (progressState > 40000 && progressState <= 45000) {
            score = 15;
            sp.savePreferences("totalLevelScore", 15);
        } else if (progressState > 45000 && progressState <= 50000) {
            score = 10;
            sp.savePreferences("totalLevelScore", 10);
        } else if (progressState > 50000 && progressState < 60000) {
            score = 5;
            sp.savePreferences("totalLevelScore", 5);
        }

        System.out.println("score: " + sp.readInt("totalLevelScore"));
        return score;
    }

    /**
     * Plays the same overlay sequence as the time-out, but the failed screen receives
     * roundFailReason 1. It runs from a delayed callback, so it returns early when the fragment
     * has no activity.
     */
    public void lostState() {
        if (getLifecycleActivity() == null) return;
        // Touches stay blocked until both animations and the one second pause finish, then
        // clearFlags restores them.
        getLifecycleActivity().getWindow().setFlags(16, 16);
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
                        new Handler().postDelayed(() -> {
                            if (getLifecycleActivity() == null) return;
                            getLifecycleActivity().getWindow().clearFlags(16);
                            ivTimeOutCross.setVisibility(View.GONE);
                            tvOops.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);
                            rlTimeOutScreen.setOnClickListener(v -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 1);
                                bundle.putString("levelResult", "fail");
                                bundle.putInt("roundFailReason", 1);
                                FragmentLevelSevenFailed fragment = new FragmentLevelSevenFailed();
                                fragment.setArguments(bundle);

                                FragmentTransaction ft = getLifecycleActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction();

                                ft.replace(R.id.fragPlaceholder, fragment);
                                ft.commit();
                            });
                        }, 1000);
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
