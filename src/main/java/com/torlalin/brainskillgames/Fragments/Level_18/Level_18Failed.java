/*
 * Shows the failure screen for level 18 and offers ways to go on. The fragment reads the failed
 * round and its cause from its arguments to fill in its texts. Its buttons go back to the menu,
 * restart the level activity, or open a save-me dialog whose options spend the stored brains
 * balance to retry a round, skip a round or pass the level by swapping another fragment into the
 * same container. A rewarded-ad dialog lets the player earn brains, and every ad load and show
 * path shares the one loaded-ad field. A store dialog and interstitial helpers sit alongside these
 * flows.
 */
package com.torlalin.brainskillgames.Fragments.Level_18;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level_18;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Extends the app's own Fragment base; getLifecycleActivity from it supplies the activity used for
 * every launch, dialog, transaction and ad call here.
 */
public class Level_18Failed extends Fragment {
    private RelativeLayout rlMainLayout;
    private TextView tvBrainsLeft, tvOopsTryAgain, tvFail, tvFailReason, tvRoundCount, tvYouCanDoIt;
    /**
     * Fixed texts for the brains counter and the round label; setBundle picks the round label from
     * the round number.
     */
    String youOwnPrefix = "You own: ", roundOne = "Round 1 of 2", roundTwo = "Round 2 of 2";
    /**
     * Failure prompts picked in setBundle: resultTimeOutPrompt for cause 0 and
     * resultPromptWrongNumber for cause 1.
     */
    String timeOut = "Time is up!", resultPromptWrongNumber = "You didn't light Up all Bulbs", resultTimeOutPrompt = "You didn't Light Up all Bulbs in time";
    /**
     * Both hold -1 until setBundle copies them from the arguments; the save-me handlers read
     * round, so while it stays -1 the retry and skip rows change nothing and only close the
     * dialog.
     */
    int round = -1, reason = -1;
    String result = "";
    AppSP sp;
    BillingProcessor bp;
    /**
     * The single rewarded ad slot, filled by every load callback in this class and set back to
     * null on a failed load or just before the Watch button shows it; whichever load finishes last
     * decides its value.
     */
    RewardedAd mRewardedAd;
    /**
     * Filled by InterstitialAd() and read by showInterstitial.
     */
    InterstitialAd mInterstitialAd;
    private Button btnRetry, btnSaveMe, btnHome;
    /**
     * Gates every purchase row in shoppingDialog; while it is false a tap only logs and closes the
     * dialog.
     */
    private boolean readyToPurchase = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all views are bound later in initViews once the view exists.
        View root = inflater.inflate(R.layout.frag_level_two_failed, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences helper built from the application context; it holds the brains balance, the
        // noAds flag and the level score that are read and written below.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());
        initViews(view);
        // With the noAds flag set (a missing flag reads as false) no rewarded ad is preloaded, so
        // mRewardedAd stays null until a dialog starts its own load.
        if (!sp.readBool("noAds", false)) {
            loadRewardedVideoAd();

        } else {
            Debug.testingLog("Ads are closed");
        }
    }

    public void initViews(View root) {
        // finding all ids
        rlMainLayout = root.findViewById(R.id.rlMainLayout);
        tvBrainsLeft = root.findViewById(R.id.tvBrainsLeft);
        // Each text view gets the same custom font right after it is found.
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft, "quantify.ttf");
        tvOopsTryAgain = root.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOopsTryAgain, "quantify.ttf");
        tvFail = root.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFail, "quantify.ttf");
        tvFailReason = root.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFailReason, "quantify.ttf");
        tvRoundCount = root.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");
        tvYouCanDoIt = root.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvYouCanDoIt, "quantify.ttf");


        btnRetry = root.findViewById(R.id.btnRetry);
        btnSaveMe = root.findViewById(R.id.btnSaveMe);
        btnHome = root.findViewById(R.id.btnHome);
        // Shows the stored brains balance, for example "You own: 12" for a stored 12.
        tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
        btnHome.setOnClickListener(view -> {
            // Home starts the menu activity and finishes this one so the failed level is not left
            // behind it; the zero transition removes the switch animation.
            Intent welcomeIntent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(welcomeIntent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });
        btnRetry.setOnClickListener(view -> {
            // This Retry restarts the whole Level_18 activity at no cost, unlike the paid retry in
            // the save-me dialog, which only swaps fragments inside the current activity.
            Intent welcomeIntent = new Intent(getLifecycleActivity().getApplicationContext(), Level_18.class);
            getLifecycleActivity().startActivity(welcomeIntent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });
        // click listener for Save Me
        btnSaveMe.setOnClickListener(view -> {
            saveMeDialog();
        });
        // Runs last because it writes to the text views found above.
        setBundle();
    }


    public void setBundle() {
        // all results are "new", "fail", "win"
        Bundle mArgs = getArguments();
        String levelResult;
        if (mArgs != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent roundFailReason counts as a
            // time-out and an absent levelRound matches no branch below.
            round = mArgs.getInt("levelRound");
            levelResult = mArgs.getString("levelResult");
            reason = mArgs.getInt("roundFailReason");  //0 for time out, 1 for wrong selection
            System.out.println("Bundle is not null");
        } else {
            System.out.println("Bundle is null");
            // With no arguments, round and reason keep -1, no branch below matches, and the
            // layout's default texts remain.
            levelResult = "";
        }

        // At most one branch runs, and only when the result is "fail", round is 1 or 2 and the
        // cause is 0 or 1. The round picks the round label and the cause picks the prompt: round 2
        // with cause 0 shows the time-out prompt and "Round 2 of 2". Any other mix leaves the
        // texts unchanged.
        if (round == 1 && "fail".equals(levelResult) && reason == 0) {
            // The separate reason line is hidden because the whole cause is shown in tvFail.
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundOne);

        } else if (round == 1 && "fail".equals(levelResult) && reason == 1) {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundOne);

        } else if (round == 2 && "fail".equals(levelResult) && reason == 0) {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(roundTwo);

        } else if (round == 2 && "fail".equals(levelResult) && reason == 1) {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(roundTwo);

        }
    }

    /**
     * Builds the save-me dialog with paid choices priced in brains. Each paid choice checks the
     * balance first, replaces the content of fragPlaceholder, then deducts the cost. A short
     * balance closes this dialog and opens the no-brains dialog instead.
     */
    public void saveMeDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // A transparent window background lets only the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.save_me_dialog);
        // Only the rows close this dialog, not a tap outside it.
        dialog.setCanceledOnTouchOutside(false);

        // Starts loading a rewarded ad into mRewardedAd so one may already be there if the player
        // picks the earn option.
        loadVideoAds();

        TextView tvBrainsCount = (TextView) dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");
        // The balance is read once when the dialog opens and is not refreshed while it stays up.
        tvBrainsCount.setText("Total: " + sp.readInt("totalNoOfBrains"));
        TextView tvRetryRoundsPrompt = (TextView) dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt, "quantify.ttf");
        TextView tvPassRoundsPrompt = (TextView) dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt, "quantify.ttf");
        TextView tvPassLevelPrompt = (TextView) dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt, "quantify.ttf");


        RelativeLayout rlRetryRound = dialog.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = dialog.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = dialog.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = dialog.findViewById(R.id.rlBuyBrains);

        // Retrying costs 2 brains in either round; round decides which round the description
        // starts again.
        rlRetryRound.setOnClickListener(view -> {
            if (round == 1) {
                // A balance equal to the cost is enough. Retry needs 2 brains to spend 2; with
                // fewer the no-brains dialog opens instead.
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    // Sends the player back to the level description for round 1 with a "new"
                    // result, inside the same activity.
                    Bundle mArgs = new Bundle();
                    mArgs.putInt("levelRound", 1);
                    mArgs.putString("levelResult", "new");
                    Level_18Description description = new Level_18Description();
                    description.setArguments(mArgs);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, description);
                    transaction.commit();
                    // The deduction reads the balance again after the commit; for example 3 brains
                    // become 1.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }

            } else if (round == 2) {
                // The round 2 retry hands the description round 2 with result "win" and uses the
                // same 2-brain rule as round 1.
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle mArgs = new Bundle();
                    mArgs.putInt("levelRound", 2);
                    mArgs.putString("levelResult", "win");
                    Level_18Description description = new Level_18Description();
                    description.setArguments(mArgs);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, description);
                    transaction.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }

            // Closes the dialog on the success paths and when round is neither 1 nor 2; on the
            // short-balance paths it was already dismissed above.
            dialog.dismiss();
        });
        // Skipping a round costs 90 brains; round decides whether the player lands on the
        // description or the passed screen.
        rlPassRound.setOnClickListener(view -> {
            if (round == 1) {
                // The round skip costs 90 and needs at least 90. A balance of 95 leaves 5 after
                // the deduction below.
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    // Skipping round 1 moves on to round 2 by handing the description round 2 with
                    // a "win" result.
                    Bundle mArgs = new Bundle();
                    mArgs.putInt("levelRound", 2);
                    mArgs.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);  // if he passed only round 1
                    Level_18Description failed = new Level_18Description();
                    failed.setArguments(mArgs);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, failed);
                    transaction.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }

            } else if (round == 2) {
                // Skipping round 2 ends the level, so the passed screen replaces the description,
                // with the same score of 5 and the same cost of 90.
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    Bundle mArgs = new Bundle();
                    mArgs.putInt("levelRound", 2);
                    mArgs.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);  // if he passed only round 1
                    Level_18Passed levelPassed = new Level_18Passed();
                    levelPassed.setArguments(mArgs);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragPlaceholder, levelPassed);
                    transaction.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                } else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }

            }

            dialog.dismiss();
        });
        rlPassLevel.setOnClickListener(view -> {
            // Passing the whole level costs 250 and needs at least 250.
            if (sp.readInt("totalNoOfBrains") >= 250) {
                // Unlike the round options this ignores round and acts the same after either
                // round; for example 300 brains become 50.
                Bundle mArgs = new Bundle();
                mArgs.putInt("levelRound", 2);
                mArgs.putString("levelResult", "win");
                sp.savePreferences("totalLevelScore", 50); // of both rounds pass
                Level_18Passed passed = new Level_18Passed();
                passed.setArguments(mArgs);
                FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragPlaceholder, passed);
                transaction.commit();
                sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 250);
            } else {
                dialog.dismiss();
                showNoBrainsDialog();
            }

            dialog.dismiss();
        });
        // Save-me closes first so only the earn dialog is on screen.
        rlBuyBrains.setOnClickListener(view -> {
            dialog.dismiss();
            showEarnBrainDialog();
        });

        dialog.show();
    }

    /**
     * Shows the earn-brains dialog. The Watch button starts disabled with a loading message, this
     * method's own RewardedAd.load enables it, and a tap shows the ad and adds its reward to the
     * balance.
     */
    public void showEarnBrainDialog() {
        // Also starts a shared load; both this call and the load below write mRewardedAd, so the
        // field ends up with whichever finishes last.
        loadRewardedVideoAd();
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);
        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Button btnDialogWatch = (Button) dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        ProgressBar videoLoadingProgressBar = (ProgressBar) dialog.findViewById(R.id.videoLoadingProgressBar);
        videoLoadingProgressBar.setVisibility(View.GONE);
        tvEarnBrainsPrompt.setText("Watch video to earn brains");
        // The dialog opens in its loading state; the load callbacks below replace these texts.
        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");
        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose, "quantify.ttf");
        btnDialogClose.setOnClickListener(view -> dialog.dismiss());
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the button is still made tappable; a tap then finds no ad and only
                // starts a new background load, leaving the dialog text as it is.
                mRewardedAd = null;
                btnDialogWatch.setClickable(true);
                videoLoadingProgressBar.setVisibility(View.GONE);
                tvEarnBrainsPrompt.setText("Reward video not available");
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // Keeps the ad in the shared field so the Watch handler can show it.
                mRewardedAd = rewardedAd;
                videoLoadingProgressBar.setVisibility(View.GONE);
                tvEarnBrainsPrompt.setText("Reward video loaded");
                btnDialogWatch.setClickable(true);
                btnDialogWatch.setText("Watch");
            }
        });
        btnDialogWatch.setOnClickListener(view -> {
            if (mRewardedAd != null) {
                // The field is cleared before the show so a second tap, or showRewardedVideo,
                // cannot show this same ad object again.
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(getLifecycleActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");
                    // The amount comes from the ad's reward item and is added to the stored
                    // balance; for example 10 stored plus a reward of 5 gives 15.
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());
                    int currentCoins = sp.readInt("totalNoOfBrains"); // local brains storage
                    int totalCoons = currentCoins + rewardAmount;
                    sp.savePreferences("totalNoOfBrains", totalCoons);
                    // After crediting, the earned dialog opens and the next ad starts loading.
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });

            } else {
                loadRewardedVideoAd();
            }

        });

        // setOnClickListener makes a view clickable, so clickability is turned off again here
        // until a load callback enables it.
        btnDialogWatch.setClickable(false);
        dialog.show();
    }

    /**
     * Shows the shared ad if one is loaded and credits its reward the same way as the Watch
     * button. With no ad loaded it only starts a load, so nothing is shown on that call.
     */
    public void showRewardedVideo() {
        try {
            if (mRewardedAd != null) {
                mRewardedAd.show(getLifecycleActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");
                    Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());
                    int rewardAmount = rewardItem.getAmount();
                    int currentCoins = sp.readInt("totalNoOfBrains");
                    int totalCoons = currentCoins + rewardAmount;
                    sp.savePreferences("totalNoOfBrains", totalCoons);
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });
            } else {

                loadRewardedVideoAd();
            }

        } catch (NullPointerException nullPointerException) {
            // A NullPointerException thrown while starting the show is printed and dropped, and
            // the balance is left as it was.
            nullPointerException.printStackTrace();
        }
    }




    /**
     * Confirms the reward with a dialog that the player closes with the button or a tap outside.
     */
    public void showEarnedDialog() {
        final Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);
        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getContext(), btnDialogClose, "quantify.ttf");
        btnDialogClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Private alias used by the reward paths; the load itself is in loadVideoAds.
     */
    private void loadRewardedVideoAd() {
        loadVideoAds();
    }

    /**
     * Loads a rewarded ad with the ad unit id from resources and stores it in the shared field, or
     * null on failure. The call returns at once, and the field changes later in a callback.
     */
    public void loadVideoAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mRewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
            }
        });
    }

    /**
     * Loads an interstitial ad into mInterstitialAd the same way; showInterstitial only shows one
     * after this load has succeeded.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getLifecycleActivity(), getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }

        });
    }

    public void showInterstitial() {
        // With no loaded interstitial nothing is shown and only a message is printed.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Shows the store. When readyToPurchase is set, each of the six rows starts a purchase of its
     * own product id through bp; either way the tap closes the dialog.
     */
    public void shoppingDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.shopping);
        if (!readyToPurchase) {
            Debug.testingLog("Billing not initialized");
            dialog.dismiss();
        }
        RelativeLayout rlItemOne = (RelativeLayout) dialog.findViewById(R.id.rlItemOne);
        RelativeLayout rlItemTwo = (RelativeLayout) dialog.findViewById(R.id.rlItemTwo);
        RelativeLayout rlItemThree = (RelativeLayout) dialog.findViewById(R.id.rlItemThree);
        RelativeLayout rlItemFour = (RelativeLayout) dialog.findViewById(R.id.rlItemFour);
        RelativeLayout rlItemFive = (RelativeLayout) dialog.findViewById(R.id.rlItemFive);
        RelativeLayout rlItemSix = (RelativeLayout) dialog.findViewById(R.id.rlItemSix);


        rlItemOne.setOnClickListener(view -> {
            if (readyToPurchase) {
                // Each row passes its own product id string, and the dialog closes right after the
                // purchase is started.
                bp.purchase(getLifecycleActivity(), "buy_10_brains");
                dialog.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            } else {
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }
        });
        rlItemTwo.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_50_brains");
                dialog.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            } else {
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }
        });
        rlItemThree.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_100_brains");
                dialog.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            } else {
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }
        });
        rlItemFour.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_500_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });
        rlItemFive.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "buy_1000_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });
        rlItemSix.setOnClickListener(view -> {
            if (readyToPurchase) {
                bp.purchase(getLifecycleActivity(), "remove_ads");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            } else {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Tells the player the balance is too low; only its button closes it, since outside taps are
     * disabled.
     */
    public void showNoBrainsDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_bot_enough_brians);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading, "quantify.ttf");
        TextView tvNoBrainsPrompt = (TextView) dialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt, "quantify.ttf");
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnDialogClose, "quantify.ttf");
        btnDialogClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

}
