/*
 * Shows the end screen for Level 14 after its second round, grading the run from the saved
 * "totalLevelScore" and updating star and brain totals in AppSP. onViewCreated wires the three
 * buttons and then calls initViews. initViews reads the score, binds the views, runs setBundle to
 * grade the run and build the star animation thread, loads an interstitial unless "noAds" is set,
 * and starts that thread. The running flag is shared by the thread and the main-layout tap. The
 * buttons replay the level, share a screenshot, or open Level_15 when it is unlocked. A tap on the
 * main layout returns to the menu, showing the interstitial first if one has loaded.
 */
package com.torlalin.brainskillgames.Fragments.LevelFourteen;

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

import com.torlalin.brainskillgames.Fragments.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.LevelReachTheTarget;
import com.torlalin.brainskillgames.Level_15;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.Model.Data;
import com.torlalin.brainskillgames.Model.Levels;
import com.torlalin.brainskillgames.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentLevelFourteenPassed extends Fragment implements View.OnClickListener {

    private RelativeLayout rlMainLayout;
    private TextView tvLevelNumber, tvCongrats, tvBrains, tvPromptMsg, tvRoundCount, tvTapToContinue;
    private ImageView[] imageViews;
    private RelativeLayout btnReplayRound;
    private Button btnShareLevel;
    private RelativeLayout btnNextLevel;
    /**
     * Holds the saved "totalLevelScore" divided by 5, which is the value setBundle grades into
     * stars.
     */
    int scores = 0;
    int stars = 0;
    int brains = 0;
    AppSP sp;
    /**
     * Cleared by a tap on the main layout; the star thread checks it after each sleep and stops
     * when it is false.
     */
    boolean running = true;
    String goodEyes = "You have good eyes";
    String beFaster = "Be faster for more stars";

    /**
     * Combined with 1 to 5 to form the resource names of the five star image views.
     */
    private String imageViewPrefix = "ivStart";

    private View fragView = null;

    InterstitialAd mInterstitialAd;

    /**
     * Built in setBundle and started only at the end of initViews.
     */
    Thread imageLoadingThread;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        fragView = inflater.inflate(R.layout.level15_tapanswer_passed, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnReplayRound = view.findViewById(R.id.btnReplayRound);
        btnReplayRound.setOnClickListener(this);
        btnShareLevel = view.findViewById(R.id.btnShareLevel);
        btnShareLevel.setOnClickListener(this);
        btnNextLevel = view.findViewById(R.id.btnNextLevel);
        btnNextLevel.setOnClickListener(this);

        initViews(view);
    }

    public void initViews(View view) {
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        // Integer division drops the remainder, so a saved total of 37 gives a score of 7.
        scores = sp.readInt("totalLevelScore") / 5;

        Debug.testingLog("final: " + scores);

        initTextViews(view);
        initImageViews(view);
        setBundle();
        // The interstitial is loaded here so it can be ready by the time the main layout is
        // tapped.
        if (!sp.readBool("noAds", false)) {
            InterstitialAd();
            Debug.testingLog("Ads are Showing");
        } else {
            Debug.testingLog("Ads are closed");
        }

        // This has to follow setBundle, because the thread is created there and would still be
        // null before it.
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

    public void initImageViews(View view) {
        int resourceId;
        int i;

        imageViews = new ImageView[5];

        for (i = 0; i < imageViews.length; i++) {
            String currentImageViewId = imageViewPrefix + (i + 1);
            // Looks up each id by name at run time, so the layout must define ivStart1 through
            // ivStart5.
            resourceId = this.getResources().getIdentifier(currentImageViewId, "id", getLifecycleActivity().getPackageName());
            imageViews[i] = view.findViewById(resourceId);
        }
    }

    public void setBundle() {
        Bundle bundle = new Bundle();
        System.out.println("bundle is not null");
        tvLevelNumber.setText("Level 14");
        tvCongrats.setText("Congrats!");
        tvRoundCount.setText("Round 2 of 2");

        // Each step of two score points earns one star and one brain. For example, a score of 7
        // falls in the 6–8 range and gives 4 stars and 4 brains. A score of 0 or above 10 matches
        // no branch, so stars and brains stay 0 and the prompt keeps its layout text.
        if ((scores > 0) && (scores <= 2)) {
            stars = 1;
            brains = 1;
            tvPromptMsg.setText(beFaster);
        } else if ((scores > 2) && (scores <= 4)) {
            stars = 2;
            brains = 2;
            tvPromptMsg.setText(beFaster);
        } else if ((scores > 4) && (scores <= 6)) {
            stars = 3;
            brains = 3;
            tvPromptMsg.setText(beFaster);
        } else if ((scores > 6) && (scores <= 8)) {
            stars = 4;
            brains = 4;
            tvPromptMsg.setText(beFaster);
        } else if ((scores > 8) && (scores <= 10)) {
            stars = 5;
            brains = 5;
            tvPromptMsg.setText(goodEyes);
        }

        tvBrains.setText("" + brains);

        int value = sp.readInt("levelFourteenStars");

        // Stars are saved only when this run beats the stored count and the stored count is below
        // 5. Only the gain is added to the total: with 2 stored and 4 earned, totalNoOfStars rises
        // by 2 and levelFourteenStars becomes 4.
        if ((stars > sp.readInt("levelFourteenStars")) && (value < 5)) {
            sp.savePreferences("totalNoOfStars", (sp.readInt("totalNoOfStars") + stars - value));
            sp.savePreferences("levelFourteenStars", stars);
        }

        // Unlike stars, brains are added to the total every time setBundle runs, even when the
        // grade is not better than before.
        sp.savePreferences("totalNoOfBrains", (sp.readInt("totalNoOfBrains") + brains));

        // Lights one star per earned star from a background thread. It exits early once the
        // activity is gone, because runOnUiThread needs it.
        imageLoadingThread = new Thread(() -> {
            for (int i = 0; i < stars; i++) {
                if (getLifecycleActivity() == null) return;
                int finalI = i;
                getLifecycleActivity().runOnUiThread(() -> {
                    // Each star is drawn 1000 ms after it is posted, and posts are about 500 ms
                    // apart. With 3 stars they appear at roughly 1.0 s, 1.5 s and 2.0 s.
                    new Handler().postDelayed(() -> {
                        imageViews[finalI].setBackgroundResource(R.drawable.ic_star_red);
                    }, 1000);
                });

                if (i >= stars) {
                    if (getLifecycleActivity() == null) return;
                    getLifecycleActivity().runOnUiThread(() -> {
                    });
                }

                // The 500 ms pause spaces out the stars. Checking running after the pause ends the
                // loop soon after the player leaves the screen.
                try {
                    Thread.sleep(500);
                    if (!running) {
                        return;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Starts the level again in a new activity and finishes this one.
            // overridePendingTransition(0, 0) turns off the switch animation.
            case R.id.btnReplayRound:
                Intent intent0 = new Intent(getLifecycleActivity().getApplicationContext(), LevelReachTheTarget.class);
                getLifecycleActivity().startActivity(intent0);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
            case R.id.btnShareLevel:
                // The action buttons are hidden so they are left out of the screenshot, and they
                // are shown again on every exit from this case.
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.INVISIBLE);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                Bitmap bitmap = getScreenshot(getView());

                // Each share writes to the same fixed file in external storage and overwrites the
                // previous screenshot.
                String path = (Environment.getExternalStorageDirectory() + "/" + "screenshot.jpg");

                // A failed write is logged and the share is abandoned.
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                    break;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out my score");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share"));
                fragView.findViewById(R.id.llActionButtons).setVisibility(View.VISIBLE);
                break;
            case R.id.btnNextLevel:
                // Reloads the level list and reads entry 14, the fifteenth item, to decide whether
                // Level_15 may open.
                List<Levels> levelsArrayList = new ArrayList<>();
                Data data = new Data();
                levelsArrayList = data.getData(getContext());
                Levels mLevel = levelsArrayList.get(14);
                // isUnlocked() returning true lets the player into Level_15, and false
                // shows the lock dialog.
                boolean isUnlocked = mLevel.isUnlocked();
                if (!isUnlocked) {
                    // The dialog shows 65 minus the saved totalNoOfStars as the number of stars
                    // still needed.
                    showLockDialog(65);
                } else if (isUnlocked) {
                    Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_15.class);
                    getLifecycleActivity().startActivity(intent);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.rlMainLayout:
                // Stops the star thread before leaving, so it posts no further updates to this
                // screen.
                running = false;
                if (!sp.readBool("noAds", false)) {
                    showInterstitial();
                    Debug.testingLog("Ads are Showing");
                } else {
                    Debug.testingLog("Ads are closed");
                }
                // Runs right after showInterstitial whether or not an ad was shown, so the menu
                // starts behind the interstitial.
                Intent intent1 = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
                getLifecycleActivity().startActivity(intent1);
                getLifecycleActivity().finish();
                getLifecycleActivity().overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Loads an interstitial with the unit id from the interstitial_ads string. The callback stores
     * the ad on success and clears the field on failure, which is what showInterstitial checks.
     */
    public void InterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd loadedInterstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = loadedInterstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * If no ad has finished loading yet, only a log line is written and the caller carries on.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Opens a modal dialog that cannot be dismissed by touching outside it. Only its OK button
     * closes it.
     */
    public void showLockDialog(int levelNumber) {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView levelLocked = dialog.findViewById(R.id.levelLocked);
        Global.changeTextViewFont(getContext(), levelLocked, "quantify.ttf");
        TextView lockmsg = dialog.findViewById(R.id.lockmsg);
        Global.changeTextViewFont(getContext(), lockmsg, "quantify.ttf");
        Button btnLockOK = dialog.findViewById(R.id.btnLockOK);
        Global.changeButtonTextFont(getContext(), btnLockOK, "quantify.ttf");
        // With 50 stars saved and 65 passed in, the message says 15 more stars are needed.
        String mySentence = "You need " + (levelNumber - sp.readInt("totalNoOfStars")) + " more Stars to unlock next level. To earn more Stars you need to replay the levels for which you earned less than 5 Stars";
        lockmsg.setText(mySentence);
        btnLockOK.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    //function to take screenshot of view
    private Bitmap getScreenshot(View view) {
        // createBitmap copies the drawing cache before the cache is turned off again, so the
        // returned bitmap stays valid after the cache is released.
        view.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }
}
