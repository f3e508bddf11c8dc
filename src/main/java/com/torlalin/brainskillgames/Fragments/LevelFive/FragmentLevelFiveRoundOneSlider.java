/*
 * Shows the first round of level five: ten shape images, drawn at random with repeats from ten
 * drawables, slide past in a ViewFlipper once per second while a 1000-step progress bar drains
 * during each image. After the tenth image has slid in, flipping stops. One second later
 * startFragment picks one of the shown images at random, counts its copies and passes both to
 * FragmentLevelFiveRoundOne. The image order is fixed in the constructor, so initializeImageViews
 * and startFragment both see the same imagesArray.
 */
package com.torlalin.brainskillgames.Fragments.LevelFive;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.Random;

public class FragmentLevelFiveRoundOneSlider extends Fragment {

    /*
     * Declaration of view and its objects
     */
    private ViewFlipper                             viewFlipper;
    private TextView                                tvPrompt;
    private ProgressBar                             progressbar;

    /*
     * Declaration of variables involved in shuffle of images
     */
    int[]                  array = new int[]{
            R.drawable.shape_1, R.drawable.shape_2, R.drawable.shape_3,
            R.drawable.shape_4, R.drawable.shape_5, R.drawable.shape_6,
            R.drawable.shape_7, R.drawable.shape_8, R.drawable.shape_9,
            R.drawable.shape_10};
    int                    flipCounter = 0;
    int                    randomGeneratedNumber = 0;

    /**
     * Images in slide order, one entry per ivFlip view; filled in the constructor and read by
     * initializeImageViews and startFragment.
     */
    int[]                  imagesArray;
    int                    progressStatus = 1000;

    /*
     * Declaration of variable for identification of image views
     */
    private ImageView[]   imageViews;

    private String        imageViewsPrefix = "ivFlip";

    private Thread mThread;
    private Handler mHandler;

    CountDownTimer        countDownTimer;
    /**
     * Set by onPause and cleared by onResume; while it is set, a running CountDownTimer cancels
     * itself on its next tick.
     */
    boolean pause = false;

    AdView                adView;

    Random random = new Random();

    public FragmentLevelFiveRoundOneSlider() {
        imagesArray                 = new int[10];
        // Each slot draws from all ten drawables on its own, so a shape can repeat or be left out;
        // for example two slots may both get shape_3.
        for (int i = 0; i < imagesArray.length; i++) {
            randomGeneratedNumber   = random.nextInt(10);
            imagesArray[i]          = array[randomGeneratedNumber];
        }
        mHandler                    = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_level_five_round_one_slider, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewFlipper                 = view.findViewById(R.id.viewFlipper);

        tvPrompt                    = view.findViewById(R.id.tvPrompt);
        progressbar                 = view.findViewById(R.id.progressbar);
        // The maximum of 1000 matches the 1000 ms CountDownTimer in timerProgress, so
        // millisUntilFinished maps straight onto progress.
        progressbar.setMax(1000);
        progressbar.setProgress(1000);

        /*
         * Further Initializations
         */
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPrompt, "quantify.ttf");
        initializeImageViews(view);
        setViewFlipper(view);

        /*
         * Ad
         */
        createAd(view);

    }

    /*
     * Creating prefetched banner ad
     */
    public void createAd(View view) {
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

    public void initializeImageViews(View view) {
        imageViews = new ImageView[10];
        for (int i = 0; i < imageViews.length; i++) {
            // getIdentifier turns the names ivFlip1 to ivFlip10 into view ids, so the layout must
            // define all ten.
            int resId       = getResources().getIdentifier(imageViewsPrefix + (i + 1), "id", getLifecycleActivity().getPackageName());
            imageViews[i]   = view.findViewById(resId);
        }

        for (int j = 0; j < imageViews.length; j++) {
            imageViews[j].setBackgroundResource(imagesArray[j]);
        }
    }

    public void setViewFlipper(View view) {
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));
        // The 1000 ms flip interval equals the timer duration, so the bar drains once for each
        // image.
        viewFlipper.setFlipInterval(1000);
        viewFlipper.startFlipping();

        Animation.AnimationListener flipListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Child index 9 is the tenth image; once its slide-in ends, flipping stops and the
                // round moves on.
                if (viewFlipper.getDisplayedChild() == 9) {
                    viewFlipper.stopFlipping();
                    /*
                     * Cancel countDownTimer
                     */
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = null;
                    timerProgress(1000, 1);
                    // The one-second delay lets the last image's timer run down before the next
                    // screen opens.
                    new Handler().postDelayed(() -> {
                        startFragment();
                    }, 1000);
                } else {
                    Debug.testingLog("HELLO, " + viewFlipper.getChildCount());

                    /*
                     * Cancel countDownTimer
                     */
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = null;
                    timerProgress(1000, 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // The listener sits on the in-animation, which runs once per flip, so it fires after each
        // image has fully slid in.
        viewFlipper.getInAnimation().setAnimationListener(flipListener);
    }

    public void timerProgress(int duration, int interval) {
        // With a 1 ms interval, each tick sets the bar to the milliseconds left; for example 600
        // ms left shows 600 of 1000.
        countDownTimer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself when paused, but this tick still updates the bar.
                if (pause) {
                    countDownTimer.cancel();
                }
                int timeLeft = (int) (millisUntilFinished);
                progressbar.setProgress(timeLeft);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        pause = false;
    }

    public void startFragment() {
        ArrayList<Integer> duplicates = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            duplicates.add(imagesArray[i]);
        }

        // nextInt(10) yields 0 to 9, so the pick is by position among all ten. The count
        // below includes all ten slots, so occurrences is at least 1.
        int                selected = duplicates.get(new Random().nextInt(10));
        int                occurrences = 0;
        for (int i = 0; i < duplicates.size(); i++) {
            // selected is an int, so each Integer from the list is unboxed and compared by value;
            // for images a, b, a, c, a and five that are not a, picking a gives 3.
            if (duplicates.get(i) == selected) {
                occurrences++;
            }
        }

        // After the delay the fragment may no longer be attached, so nothing starts when there is
        // no activity.
        Context             context = getLifecycleActivity();

        if (context != null) {
            System.out.println("" + occurrences);
            Bundle              bundle = new Bundle();
            // These keys must match those read by FragmentLevelFiveRoundOne.setBundle.
            bundle.putInt("selectedImage", selected);
            bundle.putInt("selectedImageCount", occurrences);
            bundle.putInt("levelRound", 1);

            FragmentLevelFiveRoundOne fragmentLevelThreeRoundOne       = new FragmentLevelFiveRoundOne();
            fragmentLevelThreeRoundOne.setArguments(bundle);

            FragmentTransaction fragmentTransaction     = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragPlaceholder, fragmentLevelThreeRoundOne);
            // commitAllowingStateLoss lets the replace go through even if the activity saved its
            // state during the delay.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
