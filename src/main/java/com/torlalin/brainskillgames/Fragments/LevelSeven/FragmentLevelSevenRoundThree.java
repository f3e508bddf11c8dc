/*
 * Runs the recall phase of a memory round: the player taps, in order, the card positions passed in
 * under "list", up to the count under "size", before a 60000-step progress bar fills. Views are
 * found by building resource names, then a worker thread advances the bar while Global.running is
 * set. Correct taps turn cards red and, once all are found, winState scores by bar progress and
 * opens the passed screen. A wrong tap reveals every position and calls lostState, and a full bar
 * plays the same overlay animation; both end on the failed screen, and each outcome sets
 * Global.destroy so the worker stops.
 */
package com.torlalin.brainskillgames.Fragments.LevelSeven;

import android.animation.Animator;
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

public class FragmentLevelSevenRoundThree extends Fragment implements View.OnClickListener
{

    AdView adView;
    /**
     * Resource names are built as this prefix plus a 1-based index, so index 0 is looked up as
     * rlLevelSevenRoundOne1 and index 29 as rlLevelSevenRoundOne30.
     */
    String relativeLayoutsPrefix = "rlLevelSevenRoundOne";
    String textViewsPrefix = "tv";

    RelativeLayout[] relativeLayouts;
    TextView[] textViews;
    ProgressBar progressbar;
    private Thread mThread;

    private RelativeLayout rlTimeOutScreen;
    private ImageView ivTimeOutCross;
    private TextView tvOops;
    private TextView tvTapToContinue;

    /**
     * Digit written on the i-th expected position when the answer is revealed after a wrong tap;
     * seven entries, one per position in tap order.
     */
    int[] digits = {1, 2, 3, 4, 5, 6, 7};
    /**
     * Number of correct taps needed to win, read from the "size" argument; it stays 0 when there
     * are no arguments.
     */
    int size = 0;
    /**
     * Index into locationsList of the next position the player must tap; it only moves forward,
     * and only on a correct tap.
     */
    int loc = 0;

    /**
     * Counted by the timer thread and read on the main thread for both the bar and the score;
     * volatile so each thread sees the latest value.
     */
    private volatile int progressState = 0;
    int[] locations;
    ArrayList<Integer> locationsList;
    int[] array = new int[30];
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment; the timer thread uses it to update the bar.
     */
    private Handler mHandler = new Handler();

    AppSP sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_level_seven_round_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Called before initViews starts the timer thread, which counts only while Global.running
        // is set and leaves its loop once Global.destroy is set.
        Global.startRunning();
        Global.alive();
        initViews(view);
        createAd(view);
    }

    @Override
    public void onDestroyView()
    {
        // Interrupting ends the timer loop, either through the isInterrupted check in its
        // condition or through the InterruptedException thrown from its sleep.
        if (mThread != null) {
            mThread.interrupt();
        }
        super.onDestroyView();
    }

    public void createAd(View view)
    {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        // The banner is hidden when loading fails and shown when an ad arrives, so the layout only
        // gives it room when it has something to show.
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

    public void initViews(View view)
    {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        //Timer on screen views
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);

        locationsList = new ArrayList<>();
        // setBundle has to run before initRelativeLayouts, which sizes locations from
        // locationsList; it may replace the empty list created just above with the one from the
        // arguments.
        setBundle();
        initRelativeLayouts(view);
        initTextViews(view);
        initializeProgressBar(view);
    }

    public void initRelativeLayouts(View view)
    {
        int resId;
        relativeLayouts = new RelativeLayout[30];
        locations = new int[locationsList.size()];

        for (int i = 0; i < relativeLayouts.length; i++)
        {
            //Find relative layout ids
            String relativeLayoutId = relativeLayoutsPrefix + (i+1);
            // getIdentifier resolves the view id from its name at run time, within the activity's
            // package.
            resId = getResources().getIdentifier(relativeLayoutId, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(resId);

            //Set tag to relative layout
            relativeLayouts[i].setTag(i);

            //Assign click listener
            relativeLayouts[i].setOnClickListener(this);
        }

        for (int i = 0; i < relativeLayouts.length; i++)
        {
            System.out.println("tag: " + relativeLayouts[i].getTag());
        }
    }

    public void initTextViews(View view) {
        int resId;
        textViews = new TextView[30];

        for (int i = 0; i < textViews.length; i++) {
            //Find text view ids
            String textViewId = textViewsPrefix + (i + 1);
            // Same naming scheme as the cards, so textViews[i] pairs with relativeLayouts[i] by
            // index, which onClick relies on when writing the revealed digits.
            resId = getResources().getIdentifier(textViewId, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(resId);
        }
    }

    public void setBundle() {
        Bundle bundle = getArguments();
        size = 0;

        if (bundle != null) {
            // Entries are used directly as indexes into the thirty-element view arrays, so each
            // one must lie between 0 and 29.
            locationsList = bundle.getIntegerArrayList("list");
            size = bundle.getInt("size");
        }
    }

    public void initializeProgressBar(View view)
    {
        progressbar = view.findViewById(R.id.progressbar);
        // With steps of 4 per loop pass, a full bar of 60000 takes 15000 passes; at a sleep of 1
        // ms per pass that is at least 15 seconds of running time.
        progressbar.setMax(60000);
        progressbar.setProgress(0);

        mThread = new Thread(() ->
        {
            while (progressState < 60000 && !Thread.currentThread().isInterrupted()) {
                if (Global.running) {
                    progressState += 4;
                    // The posted lambda reads progressState when it runs on the main thread, not
                    // when it is posted, so the bar shows the newest count.
                    mHandler.post(() -> progressbar.setProgress(progressState));
                }

                // Entered on the pass that brings the count to 60000; setting Global.destroy makes
                // the check further down break out of the loop on that same pass, so the time-out
                // sequence is scheduled once.
                if (progressState >= 60000 && !Thread.currentThread().isInterrupted()) {
                    Global.stopRunning();
                    Global.destroy = true;

                    //Time out.
                    getLifecycleActivity().runOnUiThread(() ->
                    {
                        if (getLifecycleActivity() == null) {
                            return;
                        }
                        // Touch input to the whole window is blocked while the cross and message
                        // animate, so no card can be tapped after time runs out; the flag is
                        // cleared a second after the second animation ends.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        // The cross drops out first; when that ends the "oops" text appears and
                        // stands up, and only then a 1000 ms delay swaps both for the
                        // tap-to-continue prompt.
                        YoYo.with(Techniques.DropOut)
                                .withListener(new Animator.AnimatorListener() {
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

                                                    // Tapping the overlay opens the failed screen with
                                                    // roundFailReason 0 for running out of time, whereas
                                                    // lostState passes 1 for a wrong tap.
                                                    rlTimeOutScreen.setOnClickListener(view1 ->
                                                    {
                                                        Bundle failedBundle = new Bundle();
                                                        failedBundle.putInt("levelRound", 3);
                                                        failedBundle.putInt("roundFailReason", 0);
                                                        failedBundle.putString("levelResult", "fail");

                                                        FragmentLevelSevenFailed fragmentLevelSevenFailed = new FragmentLevelSevenFailed();
                                                        fragmentLevelSevenFailed.setArguments(failedBundle);
                                                        FragmentTransaction failedFragment = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                        failedFragment.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                                                        failedFragment.replace(R.id.fragPlaceholder, fragmentLevelSevenFailed);
                                                        failedFragment.commit();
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
                                })
                                .playOn(ivTimeOutCross);
                    });
                }

                try
                {
                    // Win, loss and time-out all set Global.destroy, and this check, besides an
                    // interrupt, is what ends the loop early. Clearing Global.running alone only
                    // pauses the counting.
                    if (Global.destroy) {
                        break;
                    }
                    // While paused the loop returns straight to its condition without sleeping,
                    // and progressState stays put until Global.running is set again.
                    if (!Global.isRunning()) {
                        continue;
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        });

        mThread.start();
    }

    @Override
    public void onClick(View view)
    {
        // Finds the tapped card by comparing view ids across all thirty cards; -1 means the view
        // is none of them.
        int counter = -1;
        for (int i = 0; i < relativeLayouts.length; i++)
        {
            if (relativeLayouts[i].getId() == view.getId()) {
                counter = i;
                break;
            }
        }
        // Taps after every expected position has been used are ignored, which keeps loc from
        // indexing past the end of the list.
        if (counter == -1 || loc >= locationsList.size()) {
            return;
        }
        System.out.println("loc: " + loc + "- r" + relativeLayouts[counter].getTag() + " - l:" + locationsList.get(loc));
        // The tapped card's tag, its index, is checked against the position expected at loc; with
        // locationsList starting 12, 5, 20 and loc 1, only the card at index 5 counts as correct.
        if (relativeLayouts[counter].getTag() == locationsList.get(loc))
        {
            // On this branch the expected position equals counter, so this colours the card that
            // was just tapped.
            relativeLayouts[locationsList.get(loc)].setBackgroundResource(R.drawable.card_red);
            loc += 1;
            // Win when loc reaches size, so with size 7 the player needs seven correct taps in a
            // row; any wrong tap before that ends the round.
            if (loc >= size) {
                Global.stopRunning();
                Global.destroy = true;
                winState();
                System.out.println("we are done");

            }
        }else
        {
            // Stopping the timer here keeps the bar from running out while the answer is on
            // screen, and the destroy flag ends the worker loop.
            Global.stopRunning();
            Global.destroy = true;
            // Reveals every expected position in red with its order number: the i-th position gets
            // digits[i], so the first shows 1 and the seventh shows 7.
            for (int i = 0; i < locationsList.size(); i++)
            {
                relativeLayouts[locationsList.get(i)].setBackgroundResource(R.drawable.card_red);
                textViews[locationsList.get(i)].setText(String.valueOf(digits[i]));
                textViews[locationsList.get(i)].setTextColor(Color.WHITE);
            }

            // The two-second delay leaves the revealed answer visible before lostState covers the
            // screen.
            new Handler().postDelayed(() ->
            {
                lostState();
            }, 2000);

            System.out.println("!match");
        }
    }

    public void winState() {
        Bundle passFragmentBundle = new Bundle();
        passFragmentBundle.putInt("levelRound", 3);
        passFragmentBundle.putString("levelResult", "win");

        // Scores from progressState as it stands when the last correct tap lands; the returned
        // value is not used here.
        giveScore(progressState);

        //Pass Fragment
        FragmentLevelSevenPassed fragmentLevelSevenPassed = new FragmentLevelSevenPassed();
        fragmentLevelSevenPassed.setArguments(passFragmentBundle);

        FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelSevenPassed);
        fragmentTransaction.commit();
    }

    /**
     * Adds a bonus to the saved totalLevelScore by how far the bar had got, the earlier the
     * higher: up to 30000 adds 25, up to 40000 adds 20, up to 45000 adds 15, up to 50000 adds 10,
     * and below 60000 adds 5. For example, progressState 42000 with a saved total of 100 adds 15
     * and saves 115.
     */
    public int giveScore(int progressState) {
        int totalLevelScore = sp.readInt("totalLevelScore");

        if (progressState> 0 && progressState <= 30000) {
            totalLevelScore += 25; // fast
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else if (progressState > 30000 && progressState <= 40000) {
            totalLevelScore += 20; // medium fast
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else if (progressState > 40000 && progressState <= 45000) {
            totalLevelScore += 15; // medium
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else if (progressState > 45000 && progressState <= 50000) {
            totalLevelScore += 10;
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else if (progressState > 50000 && progressState < 60000) {
            totalLevelScore += 5;
            sp.savePreferences("totalLevelScore", totalLevelScore);
        } else {
            // Reached for a progressState of 0 or of at least 60000; the method then returns 0 and
            // leaves the saved total unchanged.
            totalLevelScore = 0;
        }

        // Prints the value read back from storage, not the local total.
        System.out.println("score: " + sp.readInt("totalLevelScore"));
        return totalLevelScore;
    }

    /**
     * Plays the same overlay sequence as a time-out, but the tap to continue passes
     * roundFailReason 1, the wrong-tap case.
     */
    public void lostState()
    {
        // Window touches stay blocked through both animations and are restored only with the
        // tap-to-continue prompt.
        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        rlTimeOutScreen.setVisibility(View.VISIBLE);
        ivTimeOutCross.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.DropOut)
                .withListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        tvOops.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.StandUp)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The one-second pause after the "oops" animation comes
                                        // before touches are restored and the overlay becomes
                                        // tappable.
                                        new Handler().postDelayed(() -> {
                                            if (getLifecycleActivity() == null) {
                                                return;
                                            }
                                            getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            ivTimeOutCross.setVisibility(View.GONE);
                                            tvOops.setVisibility(View.GONE);
                                            tvTapToContinue.setVisibility(View.VISIBLE);

                                            rlTimeOutScreen.setOnClickListener(view1 ->
                                            {
                                                Bundle failedBundle = new Bundle();
                                                failedBundle.putInt("levelRound", 3);
                                                failedBundle.putString("levelResult", "fail");
                                                failedBundle.putInt("roundFailReason", 1);

                                                FragmentLevelSevenFailed fragmentLevelSevenFailed = new FragmentLevelSevenFailed();
                                                fragmentLevelSevenFailed.setArguments(failedBundle);
                                                FragmentTransaction failedFragment = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                failedFragment.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                                                failedFragment.replace(R.id.fragPlaceholder, fragmentLevelSevenFailed);
                                                failedFragment.commit();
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
                })
                .playOn(ivTimeOutCross);
    }
}
