/*
 * Runs a timed tap-in-order round: 24 tiles show the odd numbers 1 to 47 in shuffled positions,
 * and the player must tap them in ascending order before a 60000-step progress bar fills. The
 * constructor builds the sequence and its shuffled layout. onViewCreated finds the tiles and
 * overlays, requests an ad and starts the timer thread, and onClick checks each tap against the
 * next expected value. A correct 24th tap scores the elapsed steps and opens the description
 * fragment; a wrong tap or a timeout shows an overlay whose tap opens the failed fragment. The
 * timer thread and the UI share progressState, destroyed and the Global running and destroy flags,
 * and each ending path sets a flag that makes the thread stop.
 */
package com.torlalin.brainskillgames.Fragments.LevelNine;

import android.animation.Animator;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentLevelNineRoundOne extends Fragment implements View.OnClickListener {


    /**
     * Tile containers and their number labels, both indexed 0 to 23; index i holds the views whose
     * id names end in i + 1.
     */
    private RelativeLayout[] relativeLayouts;
    private TextView[] textViews;
    /**
     * Id-name prefixes; the 1-based tile index is appended to each to look up a view by resource
     * name.
     */
    private String relativeLayoutPrefix = "rlLevelTwoRoundOne";
    private String textViewPrefix = "tvLevelTwoRoundOne";
    /**
     * Elapsed timer steps, from 0 up to 60000; written by the timer thread and read on the UI
     * thread by posted progress updates and by winState, hence volatile.
     */
    private volatile int progressState = 0;
    /**
     * Index into array of the next value the player must tap; it also counts correct taps, so 24
     * means the round is won.
     */
    private int arrayPointer = 0;
    private RelativeLayout rlTimeOutScreen;
    private ImageView ivTimeOutCross;
    private TextView tvOops, tvTapToContinue;
    private ProgressBar progressbar;
    private Thread mThread;
    /**
     * Set by onDestroy so the timer thread returns at its next loop check even when Global.destroy
     * was never set.
     */
    private volatile boolean destroyed = false;
    private int size = 24;
    /**
     * Start value and step of the sequence; the constructor advances n until it ends at 47 after
     * 24 terms.
     */
    int n = 1;
    int difference = 2;
    /**
     * array holds the sequence in the required tap order, arrayList holds the same String objects
     * shuffled into display order, and locations maps a sequence index to the tile that shows it.
     */
    String[] array = new String[size];
    ArrayList<String> arrayList = new ArrayList<>();
    int[] locations = new int[size];
    AppSP sp;
    private Handler mHandler;
    AdView adView;

    /**
     * Logs each entry with its index through Debug.testingLog, one line per element.
     */
    public void printStringArray(String arr[])
    {
        for (int i = 0; i < arr.length; i++) {
            Debug.testingLog("array[" + i + "]:" + arr[i]);
        }
    }

    /**
     * Builds the answer sequence and its shuffled layout before any view exists, so the tile order
     * is fixed for the life of this instance.
     */
    public FragmentLevelNineRoundOne() {

        for(int i = 0; i < size; i++){

            // Example: term 0 is 1 and each later term adds 2, giving 1, 3, 5 and so on up to 47.
            if(i==0)
            {
                array[i] = String.valueOf(n);
            }
            else {
                n = n + difference;
                array[i] = String.valueOf(n);
            }

        }

        for(int i = 0; i < array.length; i++)
        {
            arrayList.add(array[i]);
        }


        // Only arrayList is shuffled; array keeps ascending order and is what onClick checks taps
        // against.
        Collections.shuffle(arrayList);

        // locations[i] is the shuffled position of array[i]
        for(int i = 0; i < array.length; i++){
            for(int j = 0; j < arrayList.size(); j++){
                // The reference comparison finds the match because arrayList holds the same String
                // objects as array and each value appears once. Example: if "1" lands at shuffled
                // index 7, locations[0] becomes 7.
                if(array[i] == arrayList.get(j)){
                    locations[i] = j;
                }

            }
        }

             // This handler is bound to the looper of the thread running the constructor; the
             // timer thread posts its progress bar updates through it.
             mHandler = new Handler();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_level_nine_round_one, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // The Global state is set before initViews starts the timer thread, which reads
        // Global.running and Global.destroy on every loop.
        Global.startRunning();
        Global.alive();
        initViews(view);

        createAd(view);
    }

    /**
     * Requests a banner for the layout's adView; the listener hides the view if loading fails and
     * shows it once an ad arrives.
     */
    public void createAd(View view) {

        adView = view.findViewById(R.id.adView);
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
     * The order matters: the text views take the shuffled list filled by the constructor, and
     * initializeProgressBar starts the timer thread, so it runs last, after the overlay views it
     * uses on timeout are found.
     */
    public void initViews(View view) {

        initializeRL(view);
        initializeTextViews(view);
        initOverlayViews(view);
        initializeProgressBar(view);

    }

    /**
     * Resolves the 24 tile containers by resource name and registers this fragment as their click
     * listener; each name from rlLevelTwoRoundOne1 to rlLevelTwoRoundOne24 has to exist in the
     * inflated layout.
     */
    public void initializeRL(View view) {
        relativeLayouts = new RelativeLayout[24];
        int rlId;
        String rlName;

        for (int i = 0; i < relativeLayouts.length; i++) {
            rlName = relativeLayoutPrefix + (i + 1);
            rlId = this.getResources().getIdentifier(rlName, "id", getLifecycleActivity().getPackageName());
            relativeLayouts[i] = view.findViewById(rlId);
            relativeLayouts[i].setOnClickListener(this);
        }
    }

    public void initializeTextViews(View view) {
        textViews = new TextView[24];
        int tvId;
        String tvName;


        for (int i = 0; i < textViews.length; i++) {
            tvName = textViewPrefix + (i + 1);
            tvId = this.getResources().getIdentifier(tvName, "id", getLifecycleActivity().getPackageName());
            textViews[i] = view.findViewById(tvId);

        }

        // Tile i shows arrayList.get(i), the shuffled value, so tile indices match the positions
        // stored in locations.
        for (int i = 0; i < 24; i++) {
            textViews[i].setText(arrayList.get(i));
        }

    }

    /**
     * Overlay views shared by the timeout ending and the wrong-tap ending.
     */
    public void initOverlayViews(View view) {
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        tvOops = view.findViewById(R.id.tvOops);
        ivTimeOutCross = view.findViewById(R.id.ivTimeOutCross);
        rlTimeOutScreen = view.findViewById(R.id.rlTimeOutScreen);
    }

    /**
     * Each loop of the timer thread adds 2 while Global.running is set, so reaching the maximum of
     * 60000 takes 30000 steps, each followed by a 1 ms sleep while running.
     */
    public void initializeProgressBar(View view) {
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(60000);
        progressbar.setProgress(0);


        mThread = new Thread(() -> {
            while (progressState < 60000) {

                if (Global.running) {
                    // Update the progress status
                    progressState += 2;

                    // Update the progress bar
                    mHandler.post(() -> {
                        progressbar.setProgress(progressState);
                    });

                }

                // Timeout path: stop the game globally and set Global.destroy so the exit check
                // below ends this loop, then build the timeout overlay on the UI thread.
                if (progressState >= 60000) {


                    Global.stopRunning();
                    Global.destroy = true;

                    getLifecycleActivity().runOnUiThread(() -> {
                        if (getLifecycleActivity() == null) {
                            return;
                        }
                        // Blocks all window touches while the cross and Oops animations play, so
                        // no tile tap can land after the timeout; the block is cleared when the
                        // second animation ends.
                        getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        rlTimeOutScreen.setVisibility(View.VISIBLE);
                        ivTimeOutCross.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                                tvOops.setVisibility(View.VISIBLE);
                                // In the second stage Oops bounces in over 1200 ms, and only after
                                // it finishes are touches enabled again and the tap-to-continue
                                // prompt shown.
                                YoYo.with(Techniques.BounceIn).duration(1200).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator())
                                        .withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {


                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                if (getLifecycleActivity() == null) return;
                                                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                ivTimeOutCross.setVisibility(View.GONE);
                                                tvOops.setVisibility(View.GONE);
                                                tvTapToContinue.setVisibility(View.VISIBLE);
                                                YoYo.with(Techniques.BounceInLeft).duration(1000).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(new AccelerateDecelerateInterpolator()).playOn(tvTapToContinue);

                                                // A tap on the overlay leaves the round for the
                                                // failed fragment.
                                                rlTimeOutScreen.setOnClickListener(view1 -> {
                                                    //navigate on click
                                                    Bundle bundle = new Bundle();
                                                    // Timeout result: round 1 failed with reason code 0;
                                                    // lostState sends 1 for a wrong tap.
                                                    bundle.putInt("levelRound", 1);
                                                    bundle.putString("levelResult", "fail");
                                                    bundle.putInt("roundFailReason", 0);
                                                    FragmentLevelNineFailed fragmentLevelNineFailed = new FragmentLevelNineFailed();
                                                    fragmentLevelNineFailed.setArguments(bundle);
                                                    FragmentTransaction fragmentTransaction2 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                                                    fragmentTransaction2.replace(R.id.fragPlaceholder, fragmentLevelNineFailed);
                                                    fragmentTransaction2.commit();
                                                });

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
                        }).playOn(ivTimeOutCross);


                    });


                }

                try {
                    // This exit check runs on every loop, so a win, a loss, a timeout or onDestroy
                    // each end the thread at its next step.
                    if (Global.destroy || destroyed) {
                        return;
                    }

                    // Sleeping only while running paces the count at one step per millisecond or
                    // slower; while running is cleared, the loop keeps checking without sleeping.
                    if (Global.isRunning()) {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });
        mThread.start();
    }


    @Override
    public void onClick(View view) {

        // Maps the clicked view back to its tile index by id; a click from a view that is not a
        // tile leaves pos at -1 and is ignored.
        int pos = -1;

        for (int i = 0; i < relativeLayouts.length; i++) {
            if (relativeLayouts[i].getId() == view.getId()) {
                pos = i;
                break;
            }
        }

        if (pos == -1) {
            return;
        }

        // A tap is correct when the tile's text equals the next value in ascending order. Example:
        // after 1 and 3 are tapped, arrayPointer is 2 and only the tile showing 5 matches.
        if (textViews[pos].getText().toString().equals(array[arrayPointer])) {
            arrayPointer++;
            // The 24th correct tap ends the round; Global.destroy stops the timer thread, and
            // winState scores the progressState reached so far.
            if (arrayPointer >= 24) {
                Global.stopRunning();
                Global.destroy = true;
                winState();
            }

            YoYo.with(Techniques.ZoomOut).duration(300).playOn(textViews[pos]);
            // A cleared tile stops responding to taps.
            relativeLayouts[pos].setOnClickListener(null);


        } else {
            // Wrong tap: stop the timer, then mark the tapped tile red and the tile holding the
            // expected value green, found through locations[arrayPointer].
            Global.stopRunning();
            Global.destroy = true;
            // avoid mis-touch
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


            textViews[pos].setTextColor(Color.RED);
            textViews[locations[arrayPointer]].setTextColor(Color.GREEN);

            // repeat(-1) flashes both tiles without limit until the fragment is replaced.
            YoYo.with(Techniques.Flash).repeat(-1).playOn(relativeLayouts[pos]);
            YoYo.with(Techniques.Flash).repeat(-1).playOn(textViews[pos]);
            YoYo.with(Techniques.Flash).repeat(-1).playOn(relativeLayouts[locations[arrayPointer]]);
            YoYo.with(Techniques.Flash).repeat(-1).playOn(textViews[locations[arrayPointer]]);

            Handler handler = new Handler();
            // After 2000 ms the loss overlay appears; lostState sets the touch block again, and
            // the clear right after it enables touches so the overlay can take its tap once its
            // animation ends.
            handler.postDelayed(() -> {
                lostState();
                if (getLifecycleActivity() == null) {
                    return;
                }
                getLifecycleActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }, 2000);


        }


    }

    /**
     * Reports the won round to the description fragment as levelRound 2, after saving the score
     * for the elapsed time.
     */
    public void winState() {
        Bundle bundle = new Bundle();
        bundle.putInt("levelRound", 2);
        bundle.putString("levelResult", "win");

        giveScore(progressState);
        FragmentLevelNineDescription fragmentFifthLeveldescription = new FragmentLevelNineDescription();
        fragmentFifthLeveldescription.setArguments(bundle);

        FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragmentFifthLeveldescription);
        transaction.commit();

    }

    /**
     * Maps elapsed steps to points in bands and saves them under totalLevelScore. Example: 42000
     * falls in the band above 40000 up to 45000 and yields 15; 0, or 60000 and above, returns 0
     * without writing, so any earlier saved value stays.
     */
    public int giveScore(int progressState) {

        int score = progressState;

        if (score > 0 && score <= 30000)
        {
            score = 25;
            sp.savePreferences("totalLevelScore", 25);
        } else if (score > 30000 && score <= 40000)
        {
            score = 20;
            sp.savePreferences("totalLevelScore", 20);
        } else if (score > 40000 && score <= 45000)
        {
            score = 15;
            sp.savePreferences("totalLevelScore", 15);
        } else if (score > 45000 && score <= 50000)
        {
            score = 10;
            sp.savePreferences("totalLevelScore", 10);
        } else if (score > 50000 && score < 60000)
        {
            score = 5;
            sp.savePreferences("totalLevelScore", 5);
        } else {
            score = 0;
        }

        // Prints the value read back from preferences, which is the earlier stored value when no
        // band matched.
        System.out.println("score1: " + sp.readInt("totalLevelScore"));
        return score;
    }


    /**
     * Shows the overlay for a wrong tap; unlike the timeout path it plays a StandUp animation on
     * the cross and sends failure reason 1.
     */
    public void lostState() {

            // Returns early when the fragment is no longer attached to an activity, since the 2000
            // ms delay can outlast it.
            if(getLifecycleActivity() == null) {
                return;
            }
            getLifecycleActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            rlTimeOutScreen.setVisibility(View.VISIBLE);
            ivTimeOutCross.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.StandUp).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ivTimeOutCross.setVisibility(View.GONE);
                    tvOops.setVisibility(View.GONE);
                    tvTapToContinue.setVisibility(View.VISIBLE);

                    rlTimeOutScreen.setOnClickListener(view -> {
                        //navigate on click
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 1);
                        bundle.putString("levelResult", "fail");
                        bundle.putInt("roundFailReason", 1);
                        FragmentLevelNineFailed fragmentLevelNineFailed = new FragmentLevelNineFailed();
                        fragmentLevelNineFailed.setArguments(bundle);

                        FragmentTransaction fragmentTransaction2 = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction2.replace(R.id.fragPlaceholder, fragmentLevelNineFailed);
                        fragmentTransaction2.commit();
                    });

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
     * Clears the global running state and sets destroyed so the timer thread leaves its loop at
     * the next check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.stopRunning();
        destroyed = true;

    }
}
