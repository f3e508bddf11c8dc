/*
 * Shows the memorising phase of the counting round: the constructor fills ten slots with shape
 * drawables drawn at random with repeats, and a ViewFlipper slides through them once per second
 * while a progress bar drains for each slide. When the child at index 9 has slid in, flipping
 * stops and, a second later, startFragment picks one of the shown images, counts how often it
 * appears and hands image and count to FragmentLevelFiveRoundTwo. The picks are made before any
 * view exists; initializeImageViews only copies them into the ivFlip views.
 */
package com.torlalin.brainskillgames.Fragments.LevelFive;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragmentLevelFiveRoundTwoSlider extends Fragment {
    private ViewFlipper viewFlipper;
    AdView adView;

    /**
     * Pool of ten shapes to draw from; a shape can be picked for several slots or for none.
     */
    int[] array = {
            R.drawable.shape_11,
            R.drawable.shape_12,
            R.drawable.shape_13,
            R.drawable.shape_14,
            R.drawable.shape_15,
            R.drawable.shape_16,
            R.drawable.shape_17,
            R.drawable.shape_18,
            R.drawable.shape_19,
            R.drawable.shape_20
    };

    int[] imagesArray;
    int flipCounter = 0;
    int randomGeneratedNumber = 0;
    int progressStatus = 1000;
    private ProgressBar progressbar;
    private ImageView[] imageViews;
    /**
     * Slot views are found by name as ivFlip1 to ivFlip10, so the layout must use exactly those
     * ids.
     */
    private String imageViewsPrefix = "ivFlip";
    private TextView tvPrompt;
    CountDownTimer countDownTimer;
    boolean pause = false;
    Random random = new Random();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_level_five_round_two_slider, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewFlipper = view.findViewById(R.id.viewFlipper);
        tvPrompt = view.findViewById(R.id.tvPrompt);
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setMax(1000);
        progressbar.setProgress(1000);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPrompt, "quantify.ttf");
        initializeImageViews(view);
        setViewFlipper(view);
        createAd(view);
    }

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

    /**
     * Each of the ten slots draws independently with nextInt(10), giving an index 0 to 9 into the
     * pool; the repeats this produces are what the next screen asks the player to count.
     */
    public FragmentLevelFiveRoundTwoSlider() {
        imagesArray = new int[10];
        for (int i = 0; i < imagesArray.length; i++) {

            randomGeneratedNumber = random.nextInt(10);

            imagesArray[i] = array[randomGeneratedNumber];

        }
    }

    public void initializeImageViews(View view) {

        imageViews = new ImageView[10];
        for (int i = 0; i < imageViews.length; i++) {
            String imageViewsPrefixHolder = imageViewsPrefix;
            String buttonIdName = imageViewsPrefixHolder + (i + 1);
            // Resolves the id by name at runtime; for i = 0 this looks up ivFlip1, so
            // imageViews[0] matches imagesArray[0].
            int buttonId = getResources().getIdentifier(buttonIdName, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(buttonId);
        }

        // Backgrounds are set only after all ten views are found, so the slot order matches the
        // drawn order.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setBackgroundResource(imagesArray[i]);
        }
    }

    public void setViewFlipper(View view) {

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_in_left));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.slide_out_right));

        // One slide every 1000 ms, matching the one-second countdown started after each slide
        // arrives.
        viewFlipper.setFlipInterval(1000);

        viewFlipper.startFlipping();

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Each time a slide finishes entering, a new one-second countdown refills the bar
                // to 1000 and drains it.
                timerProgress(1000, 1);
                // After the tenth slide the answer screen opens a second later, and only if the
                // fragment still has its activity, so a user who left meanwhile is not sent on.
                if (viewFlipper.getDisplayedChild() == 9) {
                    viewFlipper.stopFlipping();
                    new Handler().postDelayed(() -> {
                        if (getLifecycleActivity() != null) startFragment();
                    }, 1000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        // The listener sits on the in-animation only, so it fires once per slide entering, not
        // once per slide leaving.
        viewFlipper.getInAnimation().setAnimationListener(animationListener);

    }

    /**
     * The bar's max is 1000 and millisInFuture is 1000, so each tick shows the milliseconds left;
     * about 400 ms in, the bar sits near 600.
     */
    public void timerProgress(int millisInFuture, int countDownInterval) {
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                if (pause)
                    countDownTimer.cancel();
                int mCounter = (int) millisUntilFinished;
                progressbar.setProgress(mCounter);
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Picking from the shown list means the chosen image appears at least once, so mCount is
     * between 1 and 10. Example: if shape_12 fills three slots and is picked, mCount is 3 and
     * FragmentLevelFiveRoundTwo expects the answer 3.
     */
    public void startFragment() {
        //get the images in an int array and place it in an empty list
        List<Integer> myImages = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            myImages.add(imagesArray[i]);
        }
        //select an image randomly
        int myImageNumber = (int) myImages.get(new Random().nextInt(myImages.size()));
        //count the images repeated
        int mCount = 0;
        for (int i = 0; i < myImages.size(); i++) {
            if ((int) myImages.get(i) == myImageNumber) {
                mCount++;
            }
        }
        System.out.println("" + mCount);

        Bundle bundle = new Bundle();
        bundle.putInt("selectedImage", myImageNumber);
        bundle.putInt("selectedImageCount", mCount);
        bundle.putInt("levelRound", 1);

        FragmentLevelFiveRoundTwo fragmentLevelFiveRoundTwo = new FragmentLevelFiveRoundTwo();
        fragmentLevelFiveRoundTwo.setArguments(bundle);

        FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragPlaceholder, fragmentLevelFiveRoundTwo);
        // This runs from a delayed Handler and may come after the activity saved its state; this
        // commit form does not throw then, though the change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

}
