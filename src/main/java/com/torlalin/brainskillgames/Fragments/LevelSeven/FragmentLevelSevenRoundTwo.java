/*
 * Runs the recall half of a card-order round: the player must tap, in order, the card positions
 * received under "list", and "size" says how many correct taps finish the round. A background
 * thread fills a 60000-step progress bar while Global reports the game as running. Each tap is
 * checked against the next expected position. A full bar or a wrong tap stops the game through
 * Global and plays a cross-and-oops animation, and a later tap on that screen swaps in the failed
 * fragment. A complete sequence is scored by the bar's value and swaps in the description fragment
 * for round 3.
 */
package com.torlalin.brainskillgames.Fragments.LevelSeven;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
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

import java.util.ArrayList;

public class FragmentLevelSevenRoundTwo extends Fragment implements View.OnClickListener {
    RelativeLayout[] relativeLayouts;
    /**
     * Expected card positions in tap order, as zero-based indexes into relativeLayouts; setBundle
     * replaces it with the list from the arguments.
     */
    ArrayList<Integer> locationsList;
    TextView[] textViews;
    /**
     * Card ids are built from this prefix plus 1 to 30, the same names the show-cards screen uses,
     * so a position means the same card in both layouts.
     */
    String relativeLayoutsPrefix = "rlLevelSevenRoundOne";
    String textViewsPrefix = "tv";
    /**
     * Digit written on the i-th expected card when the order is revealed after a wrong tap.
     */
    int[] digits = {1, 2, 3, 4, 5, 6};
    /**
     * Number of correct taps needed to win; stays 0 when there are no arguments.
     */
    int size = 0;
    /**
     * Index into locationsList of the next expected tap; rises by one per correct tap.
     */
    int loc = 0;
    ImageView ivTimeOutCross;
    TextView tvOops;
    TextView tvTapToContinue;
    RelativeLayout rlTimeOutScreen;
    AdView adView;
    int locations[];
    private Thread mThread;

    /**
     * Written by the timer thread and read on the main thread for scoring; volatile so the main
     * thread sees the latest value.
     */
    private volatile int progressState = 0;
    private Handler mHandler;
    ProgressBar progressbar;


    public FragmentLevelSevenRoundTwo() {
        // Handler() binds to the Looper of the thread that builds the fragment; the timer thread
        // posts bar updates through it.
        mHandler = new Handler();
    }

    int[] array = new int[30];
    AppSP sp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_level_seven_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These Global calls come before initViews, so the timer thread started there sees the
        // state they set.
        Global.startRunning();
        Global.alive();
        initViews(view);
    }

    public void initViews(View view) {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
        locationsList = new ArrayList<>();

        // setBundle must run before initRelativeLayouts, which reads locationsList, and before any
        // tap, since onClick compares against it.
        setBundle();
        initRelativeLayouts(view);
        initTextViews(view);
        initializeProgressBar(view);

        createAd(view);

    }

    public void createAd(View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Hides the banner when no ad loads and shows it once one does; GONE takes no layout
        // space.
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


    public void initRelativeLayouts(View view) {
        // Fixed at 30 cards: the layout needs ids rlLevelSevenRoundOne1 to rlLevelSevenRoundOne30,
        // or findViewById returns null and setTag throws.
        relativeLayouts = new RelativeLayout[30];
        locations = new int[locationsList.size()];

        // each card keeps its own index as tag
        for (int i = 0; i < relativeLayouts.length; i++) {
            String relName = relativeLayoutsPrefix;
            relName = relName + (i + 1);
            // Example: i = 0 looks up rlLevelSevenRoundOne1, stores it at index 0 and tags it with
            // 0.
            int id = getResources().getIdentifier(relName, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(id);
            relativeLayouts[i].setTag(i);
            relativeLayouts[i].setOnClickListener(this);
        }
        // Logs every card's tag to standard output.
        for (int i = 0; i < relativeLayouts.length; i++) {
            System.out.println("tag: " + relativeLayouts[i].getTag());
        }

    }

    public void initTextViews(View view) {
        textViews = new TextView[30];
        // textViews[i] pairs with relativeLayouts[i] because both use suffix i + 1, so the reveal
        // in onClick can label a card by the same position.
        for (int i = 0; i < textViews.length; i++) {
            String tvName = textViewsPrefix;
            tvName = tvName + (i + 1);
            int id = getResources().getIdentifier(tvName, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(id);
        }
    }

    public void setBundle() {
        Bundle bundle = getArguments();
        // Reset before reading, so a missing bundle leaves size 0 and locationsList as the empty
        // list made in initViews.
        size = 0;
        if (bundle != null) {
            locationsList = bundle.getIntegerArrayList("list");
            size = bundle.getInt("size");

        }
    }

    public void initializeProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        // The bar runs from 0 to 60000 in steps of 4. That makes 15000 steps, each followed by a
        // sleep of at least 1 ms, so a full bar takes at least about 15 seconds of running time.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        // advances the timer while the game runs; shows the time-out screen when it is full
        mThread = new Thread(() -> {
            // Ends when the bar is full, when onDestroyView interrupts the thread, or through the
            // break checks below.
            while (progressState < 60000 && !Thread.currentThread().isInterrupted()) {
                if (Global.running) {
                    progressState += 4;
                    // Views may only be touched on the main thread, so the new value is posted to
                    // mHandler.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }
                if (progressState >= 60000) {
                    // Setting destroy ends this loop at the break check below and makes onClick
                    // ignore further taps.
                    Global.stopRunning();
                    Global.destroy = true;
                    Activity activity = getLifecycleActivity();
                    // The fragment may already be detached; without an activity there is nothing
                    // to show, so the thread ends.
                    if (activity == null) {
                        break;
                    }
                    activity.runOnUiThread(() -> {
                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        // Blocks every touch on the window while the animations play; the flag is
                        // cleared one second after the oops animation ends.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);
                        // The cross drops out, then the oops text stands up, then after a 1000 ms
                        // delay the screen asks for a tap.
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
                                            if (getLifecycleActivity() == null) {
                                                return;
                                            }
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            // A tap here opens the failed fragment with
                                            // roundFailReason 0 for a time-out; lostState sends 1
                                            // for a wrong card.
                                            rlTimeOutScreen.setOnClickListener(v -> {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("levelRound", 2);
                                                bundle.putInt("roundFailReason", 0);
                                                bundle.putString("levelResult", "fail");

                                                FragmentLevelSevenFailed failed = new FragmentLevelSevenFailed();
                                                failed.setArguments(bundle);

                                                FragmentTransaction trans = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                trans.replace(R.id.fragPlaceholder, failed);
                                                trans.commit();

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
                    // onClick also sets destroy on a win or a wrong tap, so the timer stops
                    // however the round ends.
                    if (Global.destroy) {
                        break;
                    }
                    // While the game is not running, the loop skips the sleep and checks again at
                    // once without advancing the bar.
                    if (Global.isRunning()) {
                        Thread.sleep(1);
                    } else {
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        });
        mThread.start();
    }

    @Override
    public void onDestroyView() {
        if (mThread != null) {
            // Ends the timer thread with the view; otherwise it would keep posting to progressbar
            // after the view is gone.
            mThread.interrupt();
        }
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        // pos is found by comparing view ids, so a view with this listener that is not one of the
        // 30 cards returns early.
        int pos = -1;

        for (int i = 0; i < relativeLayouts.length; i++) {
            if (relativeLayouts[i].getId() == v.getId()) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            return;
        }
        // After a win, a loss or a time-out, every further tap is ignored.
        if (Global.destroy) {
            return;
        }
        System.out.println("loc: " + loc + "- r" + relativeLayouts[pos].getTag() + " - l:" + locationsList.get(loc));

        // The tag set in initRelativeLayouts is the card's zero-based index. Example: with list
        // [7, 2, …] and loc 0, only the card tagged 7 matches.
        if (relativeLayouts[pos].getTag() == locationsList.get(loc)) {
            // The tapped card turns red, and cards already tapped stay red.
            relativeLayouts[locationsList.get(loc)].setBackgroundResource(R.drawable.card_red);
            loc++;
            // When loc reaches size, every expected position has been tapped in order.
            if (loc >= size) {
                Global.stopRunning();
                Global.destroy = true;
                // winState scores from progressState at this moment, so a lower bar gives more
                // points.
                winState();
                System.out.println("we are done");
            }

        } else {
            // Stops the timer and locks out further taps before the answer is shown.
            Global.stopRunning();
            Global.destroy = true;
            // reveal the right order before showing the failure screen
            for (int i = 0; i < locationsList.size(); i++) {
                // Each expected card turns red and shows digits[i]; for example, list entry 2
                // shows 3. digits has six entries, so this needs at most six positions.
                relativeLayouts[locationsList.get(i)].setBackgroundResource(R.drawable.card_red);
                textViews[locationsList.get(i)].setText("" + digits[i]);
                textViews[locationsList.get(i)].setTextColor(Color.WHITE);
            }
            // The 2000 ms delay keeps the revealed order visible before lostState covers the
            // screen.
            new Handler().postDelayed(this::lostState, 2000);
            System.out.println("!match");
        }
    }

    public void winState() {
        Bundle bundle = new Bundle();
        // Hands round 3 to the description fragment with result "sc".
        bundle.putInt("levelRound", 3);
        bundle.putString("levelResult", "sc");
        // The return value is not used here, because giveScore has already saved the new total.
        giveScore(progressState);
        FragmentLevelSevenDescription description = new FragmentLevelSevenDescription();
        description.setArguments(bundle);

        FragmentTransaction trans = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragPlaceholder, description);
        trans.commit();
    }

    /**
     * Adds points by bar value and saves the total under "totalLevelScore". Bands: up to 30000
     * gives 25, up to 40000 gives 20, up to 45000 gives 15, up to 50000 gives 10, below 60000
     * gives 5. Example: 36000 adds 20.
     */
    public int giveScore(int milliSeconds) {
        // Starts from the saved total and adds one band's points; the total is saved only when a
        // band matches.
        int currentScore = sp.readInt("totalLevelScore");

        if (milliSeconds > 0 && milliSeconds <= 30000) {
            currentScore += 25;
            sp.savePreferences("totalLevelScore", currentScore);
        } else if (milliSeconds > 30000 && milliSeconds <= 40000) {
            currentScore += 20;
            sp.savePreferences("totalLevelScore", currentScore);
        } else if (milliSeconds > 40000 && milliSeconds <= 45000) {
            currentScore += 15;
            sp.savePreferences("totalLevelScore", currentScore);
        } else if (milliSeconds > 45000 && milliSeconds <= 50000) {
            currentScore += 10;
            sp.savePreferences("totalLevelScore", currentScore);
        } else if (milliSeconds >= 50000 && milliSeconds < 60000) {
            currentScore += 5;
            sp.savePreferences("totalLevelScore", currentScore);
        } else {
            // A value of 0, or a full bar of 60000, matches no band: nothing is saved, and 0 is
            // returned while the stored total stays as it was.
            currentScore = 0;
        }
        System.out.println("score: "+sp.readInt("totalLevelScore"));

        return currentScore;
    }


    /**
     * Plays the same time-out screen sequence as the timer thread, but the final tap sends
     * roundFailReason 1 for a wrong card.
     */
    public void lostState() {
        // The delayed call from onClick may run after the fragment has left its activity; then
        // nothing is shown.
        if (getLifecycleActivity() == null) {
            return;
        }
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
                        new Handler().postDelayed(() -> {
                            if (getLifecycleActivity() == null) {
                                return;
                            }
                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            ivTimeOutCross.setVisibility(View.GONE);
                            tvOops.setVisibility(View.GONE);
                            tvTapToContinue.setVisibility(View.VISIBLE);

                            rlTimeOutScreen.setOnClickListener(v -> {
                                Bundle bundle = new Bundle();
                                bundle.putInt("levelRound", 2);
                                bundle.putString("levelResult", "fail");
                                bundle.putInt("roundFailReason", 1);

                                FragmentLevelSevenFailed failed = new FragmentLevelSevenFailed();
                                failed.setArguments(bundle);

                                FragmentTransaction trans = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                trans.replace(R.id.fragPlaceholder, failed);
                                trans.commit();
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
