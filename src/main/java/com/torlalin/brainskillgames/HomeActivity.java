/*
 * Runs the home screen: it sends taps to the menu, the about screen, a share action and a
 * rewarded-video dialog, and keeps one rewarded ad ready. The ad lives in mRewardedAd.
 * loadRewardedVideoAd fills it from onCreate and again on every onResume, and showEarnBrainDialog
 * starts a load of its own. Watching an ad adds its reward amount to the "totalNoOfBrains" integer
 * in the AppSP store, shows the earned dialog and starts loading the next ad.
 */
package com.torlalin.brainskillgames;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Global;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    BillingProcessor bp;
    AppSP sp;
    /**
     * Null until a load succeeds, and set back to null when a load fails or the Watch button
     * shows it. Every show path checks it before use.
     */
    private RewardedAd mRewardedAd;
    private boolean readyToPurchase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initializeVariables();
        initializeViews();
        createAd();
    }

    /**
     * Starts an asynchronous load of the ad unit named by R.string.reward_ads. The field keeps its
     * old value until a callback stores the new ad or null. onCreate and onResume both call this,
     * so a fresh start issues two loads, and whichever callback arrives last decides the field.
     */
    private void loadRewardedVideoAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getResources().getString(R.string.reward_ads),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }
                });
    }

    /**
     * Shows a transparent, untitled confirmation after a reward, which Close or a touch outside
     * dismisses. A new Dialog is built on each call.
     */
    public void showEarnedDialog() {
        final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        Button btnClose = (Button) dialog.findViewById(R.id.btnDialogClose);

        TextView heading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView prompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Global.changeTextViewFont(this, heading, "quantify.ttf");
        Global.changeTextViewFont(this, prompt, "quantify.ttf");
        Global.changeButtonTextFont(this, btnClose, "quantify.ttf");


        btnClose.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each return means an ad taken by the Watch button is replaced once the user
        // is back, even if no reward callback fired.
        loadRewardedVideoAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check lets teardown run whether or not the BillingProcessor field was ever set.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The BillingProcessor sees the result first. super gets it only when that field is null
        // or handleActivityResult returns false, so no result is handled by both.
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initializeVariables() {
        // The AppSP store must be set before any reward callback, because those read and write the
        // brain count through it.
        sp = AppSP.getInstance(this);
        loadRewardedVideoAd();
    }

    public void initializeViews() {
        initializeRelativeLayouts();
        initializeLinearLayout();
        initializeTextViews();
    }

    public void initializeRelativeLayouts() {
        View rlSinglePlayer = findViewById(R.id.rlSinglePlayer);
        rlSinglePlayer.setOnClickListener(this);
    }

    public void initializeLinearLayout() {
        View llMainScreenAbout = findViewById(R.id.llMainScreenAbout);
        llMainScreenAbout.setOnClickListener(this);
        View llMainScreenSettings = findViewById(R.id.llMainScreenSettings);
        llMainScreenSettings.setOnClickListener(this);
        View llMainScreenShopping = findViewById(R.id.llMainScreenShopping);
        llMainScreenShopping.setOnClickListener(this);
    }

    public void initializeTextViews() {
        TextView singlePlayer = (TextView) findViewById(R.id.tvSinglePlayer);
        Global.changeTextViewFont(this, singlePlayer, "quantify.ttf");
        TextView about = (TextView) findViewById(R.id.tvMainScreenAbout);
        Global.changeTextViewFont(this, about, "quantify.ttf");
        TextView settings = (TextView) findViewById(R.id.tvMainScreenSettings);
        Global.changeTextViewFont(this, settings, "quantify.ttf");
    }

    @Override
    public void onClick(View v) {

        // Dispatches on view id. The settings entry calls shareClick, and the shopping entry opens
        // the rewarded-video dialog.
        switch (v.getId()) {
            case R.id.rlSinglePlayer:
                start(MenuActivity.class);
                break;
            case R.id.llMainScreenAbout:
                start(AboutActivity.class);
                break;
            case R.id.llMainScreenShopping:
                showEarnBrainDialog();
                break;
            case R.id.llMainScreenSettings:
                shareClick();
        }
    }

    /**
     * Opens the earn-brains dialog in a loading state and starts its own ad load. That load's
     * callbacks update this dialog's progress bar, prompt and Watch button, so the dialog waits on
     * this load even if an ad was already preloaded.
     */
    public void showEarnBrainDialog() {
        final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);
        TextView heading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView prompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnWatch = (Button) dialog.findViewById(R.id.btnDialogWatch);
        Button btnClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        ProgressBar progressBar = dialog.findViewById(R.id.videoLoadingProgressBar);
        progressBar.setVisibility(View.GONE);
        prompt.setText("Watch video to earn brains");
        btnWatch.setText("Loading...");
        // Watch stays unclickable until one of the load callbacks below enables it, on success or
        // on failure.
        btnWatch.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        prompt.setText("Video is loading, please wait.");
        Global.changeTextViewFont(this, heading, "quantify.ttf");
        Global.changeTextViewFont(this, prompt, "quantify.ttf");
        Global.changeButtonTextFont(this, btnWatch, "quantify.ttf");
        Global.changeButtonTextFont(this, btnClose, "quantify.ttf");

        RewardedAd.load(this, getResources().getString(R.string.reward_ads),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // A successful load overwrites mRewardedAd, replacing any ad loaded
                        // before.
                        mRewardedAd = rewardedAd;
                        progressBar.setVisibility(View.GONE);
                        prompt.setText("Watch video to earn brains");
                        btnWatch.setText("Watch");
                        btnWatch.setClickable(true);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The button is still enabled after a failure. A tap then takes the null
                        // branch of the Watch listener, which starts a background load that does
                        // not update this dialog.
                        mRewardedAd = null;
                        progressBar.setVisibility(View.GONE);
                        prompt.setText("Reward video not available");
                        btnWatch.setClickable(true);
                    }
                });

        btnClose.setOnClickListener(view -> dialog.dismiss());

        btnWatch.setOnClickListener(view -> {
            if (mRewardedAd != null) {
                // The ad is moved to a local and the field is cleared before show, so a second tap
                // cannot show the same ad. The next ad comes from the load in the reward callback
                // or from onResume.
                RewardedAd ad = mRewardedAd;
                mRewardedAd = null;
                ad.show(HomeActivity.this, rewardItem -> {
                    Log.i("testing", "onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());
                    // With 20 brains stored and a reward amount of 5, 25 is saved back under the
                    // same key.
                    int sum = sp.readInt("totalNoOfBrains");
                    int total = sum + rewardAmount;
                    sp.savePreferences("totalNoOfBrains", total);
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });
            } else {
                loadRewardedVideoAd();
            }
        });

        dialog.show();
    }

    /**
     * Shows the current ad without clearing mRewardedAd and grants the same reward as the Watch
     * button. With no ad loaded it only starts a load, and any NullPointerException thrown inside
     * is printed, not rethrown.
     */
    public void showRewardedVideo() {
        try {
            if (mRewardedAd != null) {
                mRewardedAd.show(HomeActivity.this, rewardItem -> {
                    Log.i("testing", "onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());
                    int sum = sp.readInt("totalNoOfBrains");
                    int total = sum + rewardAmount;
                    sp.savePreferences("totalNoOfBrains", total);
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });
            } else {
                loadRewardedVideoAd();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
