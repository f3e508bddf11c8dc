/*
 * Builds the results screen shown after level 18 is passed. It divides the stored total level
 * score by 5 and maps it to 1 to 5 stars and brains, then updates the saved star and brain totals.
 * It also starts a background thread that reveals the star images one by one, and may preload an
 * interstitial ad. Taps on the background, replay, share and next buttons are handled in onClick:
 * they return to the menu, restart level 18, share a screenshot, or open level 19 if it is
 * unlocked. The star thread is built in setBundle and started at the end of initViews, so
 * setBundle must run first.
 */
package com.torlalin.brainskillgames.Fragments.Level_18;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level_18;
import com.torlalin.brainskillgames.Level_19;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One click handler serves the background layout and all three action buttons, switching on the
 * clicked view's id.
 */
public class Level_18Passed extends Fragment implements View.OnClickListener {

    private RelativeLayout rlMainLayout;
    private TextView tvLevelNumber;
    private TextView tvCongrats;
    private TextView tvBrains;
    private TextView tvPromptMsg;
    private TextView tvRoundCount;
    private TextView tvTapToContinue;
    private RelativeLayout btnReplayRound;
    private Button btnShareLevel;
    private RelativeLayout btnNextLevel;
    /**
     * Five star slots, filled by initImageViews from the ids ivStart1 to ivStart5.
     */
    private ImageView[] imageViews;
    AppSP sp;
    /**
     * stars and brains always get the same value, and both stay 0 when scores falls outside 1 to
     * 10.
     */
    int scores = 0, stars = 0, brains = 0;

    /**
     * Created in setBundle and started in initViews; calling start before setBundle would throw a
     * NullPointerException.
     */
    Thread imageLoadingThread;

    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";

    /**
     * Cleared when the background is tapped so the star thread stops after its current half-second
     * sleep.
     */
    boolean running = true;

    /**
     * Stays null until the ad load callback succeeds, and is set back to null if loading fails.
     */
    InterstitialAd mInterstitialAd;

    private String imageViewPrefix = "ivStart";

    /**
     * Root view kept so the share handler can hide and restore the action button row.
     */
    private View fragView = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before the button lookups, so the star thread and score texts are set up
        // before any button can be clicked.
        initViews(view);
        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);
        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);
        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);
    }


    public void initViews(View view) {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        // Integer division drops the remainder; a stored total of 37 gives 37 / 5 = 7, which
        // setBundle maps to 4 stars.
        scores = sp.readInt("totalLevelScore") / 5;

        Debug.testingLog("final: " + scores);
        initTextViews(view);
        initImageViews(view);
        // Must run before imageLoadingThread.start() below, because this call is where the thread
        // is created.
        setBundle();

        // The ad is only preloaded when the "noAds" flag is false or unset, matching the check
        // before showInterstitial in onClick.
        if (!sp.readBool("noAds", false)) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }

        imageLoadingThread.start();
    }

    public void initTextViews(View view) {
        rlMainLayout = view.findViewById(R.id.rlMainLayout);
        rlMainLayout.setOnClickListener(this);

        tvLevelNumber = view.findViewById(R.id.tvLevelNumber);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvLevelNumber, "quantify.ttf");
        tvCongrats = view.findViewById(R.id.tvCongrats);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvCongrats, "quantify.ttf");
        tvBrains = view.findViewById(R.id.tvBrains);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrains, "quantify.ttf");
        tvPromptMsg = view.findViewById(R.id.tvPromptMsg);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPromptMsg, "quantify.ttf");
        tvRoundCount = view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");
        tvTapToContinue = view.findViewById(R.id.tvTapToContinue);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvTapToContinue, "quantify.ttf");

    }

    /**
     * Looks up each id by name at runtime, so ivStart1 to ivStart5 must exist in the inflated
     * layout for every slot to be found.
     */
    public void initImageViews(View view) {
        imageViews = new ImageView[5];
        for (int i = 0; i < imageViews.length; i++) {
            String curImageViewRes = imageViewPrefix + (i + 1);
            int curImageViewId = getResources().getIdentifier(curImageViewRes, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(curImageViewId);
        }
    }

    public void setBundle() {
        Bundle level15Data = new Bundle();
        if (level15Data != null) {
            System.out.println("bundle is not null");
            tvLevelNumber.setText("Level 18");
            tvCongrats.setText("Congrats!");
            tvRoundCount.setText("Round 2 of 2");
            // Each band of two points adds a star, for example scores 5 falls in the 5 to 6 band
            // and gives 3 stars and 3 brains. Only a full 9 or 10 swaps the prompt to the praise
            // message.
            if (scores > 0 && scores <= 2) {
                stars = 1;
                brains = 1;
                tvPromptMsg.setText(beFaster);

            } else if (scores > 2 && scores <= 4) {
                stars = 2;
                brains = 2;
                tvPromptMsg.setText(beFaster);
            } else if (scores > 4 && scores <= 6) {
                stars = 3;
                brains = 3;
                tvPromptMsg.setText(beFaster);
            } else if (scores > 6 && scores <= 8) {
                stars = 4;
                brains = 4;
                tvPromptMsg.setText(beFaster);
            } else if (scores > 8 && scores <= 10) {
                stars = 5;
                brains = 5;
                tvPromptMsg.setText(goodEyes);
            }

            // Appending an empty string turns the int into text, so setText gets a string rather
            // than a resource id.
            tvBrains.setText(brains + "");
            // Stars are only recorded when this result beats the stored best and the stored best
            // is under 5. The running total grows by the difference, so going from 2 to 4 adds
            // 2.
            int storedStars = sp.readInt("level18Stars");
            if (stars > sp.readInt("level18Stars")) {
                if (storedStars < 5) {
                    sp.savePreferences("totalNoOfStars", sp.readInt("totalNoOfStars") + stars - storedStars);
                    sp.savePreferences("level18Stars", stars);
                }
            }
            // Unlike stars, brains are added on every pass with no best-score check, so replaying
            // the level keeps raising the brain total.
            sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") + brains);
            // For each earned star the thread asks the UI thread to paint that slot after a 1000
            // ms delay, then sleeps 500 ms before the next one. Star i therefore appears about
            // 1000 + 500 × i ms after the thread starts, and the loop exits early if the activity
            // is gone or running is cleared.
            imageLoadingThread = new Thread(() -> {
                        for (int i = 0; i < stars; i++) {
                            if (getLifecycleActivity() == null) {
                                return;
                            }

                            // The lambda needs an effectively final copy of the loop index to know
                            // which image view to paint.
                            int finalI = i;
                            getLifecycleActivity().runOnUiThread(()
                                    -> new Handler().postDelayed(()
                                    -> {

                                imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red);

                            }, 1000));
                            if (i >= stars) {
                                if (getLifecycleActivity() == null) {
                                    return;
                                }

                                getLifecycleActivity().runOnUiThread(() -> {
                                });
                            }
                            try {
                                Thread.sleep(500);
                                if (!running) {
                                    return;

                                }
                            } catch (Exception e) {
                            }
                        }

                    }
            );

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Stops the star animation and shows the ad only if it has already finished loading.
            // It then opens the menu and finishes this activity with no transition animation.
            case R.id.rlMainLayout: {
                running = false;
                if (!sp.readBool("noAds", false)) {
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else {
                    Debug.testingLog("Ads are closed");
                }

                Intent playIntent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(playIntent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
            }
            break;
            // Restarts level 18 by launching its activity fresh and finishing the current one.
            case R.id.btnReplayRound: {
                Intent level14Intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_18.class);
                getLifecycleActivity().startActivity(level14Intent);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
            }
            break;


            case R.id.btnShareLevel: {

                // The action buttons are hidden so they do not appear in the screenshot. They are
                // made visible again on every exit path below.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);


                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                Bitmap bitmap = getScreenshot(getView());

                // The screenshot always goes to one fixed file at the root of external storage, so
                // each share overwrites the previous image.
                String fullPath = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";


                try {
                    FileOutputStream stream = new FileOutputStream(new File(fullPath));
                    // JPEG at quality 100. The bitmap is recycled only after a successful write
                    // and close, and either exception returns before any share intent is built.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("file://" + fullPath));
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // startActivity returns without waiting for the user to choose, so the buttons are
                // restored as soon as the chooser is launched.
                startActivity(Intent.createChooser(shareIntent, "Share"));


                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);

            }
            break;
            case R.id.btnNextLevel: {
                // The level list is zero-based, so index 18 is the nineteenth entry, the level
                // that follows this one.
                ArrayList levelDataObj = new ArrayList();
                Data levelDataReference = new Data();
                levelDataObj = levelDataReference.getData(getContext());
                Levels nextLevel = (Levels) levelDataObj.get(18);
                if (!nextLevel.isUnlocked()) {
                    // 85 is the star total passed in as the requirement for the next level; the
                    // dialog shows how far the player still is from it.
                    showLockDialog(85);
                } else if (nextLevel.isUnlocked()) {
                    Intent nextLevelIntent = new Intent(getLifecycleActivity().getApplicationContext(), Level_19.class);
                    getLifecycleActivity().startActivity(nextLevelIntent);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0, 0);
                }
            }
            break;
        }
    }

    /**
     * A full-screen themed dialog with a transparent background that only closes through its OK
     * button, because touches outside it are ignored.
     */
    public void showLockDialog(int totalNoOfStarForLock) {

        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        dialog.setCanceledOnTouchOutside(false);


        TextView lockTitle = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), lockTitle, "quantify.ttf");

        TextView lockmsg = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), lockmsg, "quantify.ttf");

        Button btnLockDialog = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnLockDialog, "quantify.ttf");

        // The shortfall is the required total minus the saved star total, for example 85 - 70 = 15
        // more stars.
        lockmsg.setText("You need " + (totalNoOfStarForLock - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars");
        btnLockDialog.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }



    /**
     * Loading is asynchronous, and the result only lands in mInterstitialAd when the callback
     * fires. A tap that comes before that finds null and skips the ad.
     */
    public void InterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }


    /**
     * Only logs when no ad is ready, so navigation in onClick goes ahead whether or not an ad is
     * shown.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, " + "showing");
        } else {
            System.out.println("interstitial, " + "not showing");
        }
    }

    /**
     * The drawing cache is copied into a new bitmap before the cache is turned off. The returned
     * image therefore stays usable after caching stops.
     */
    private Bitmap getScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

}
