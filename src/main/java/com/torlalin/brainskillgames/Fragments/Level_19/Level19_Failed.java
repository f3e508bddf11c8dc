/*
 * Shows the failure screen for one round of level 19 and lets the player either start over for
 * free or spend "brains" to carry on. The round number, result and fail reason come from the
 * fragment arguments and pick the messages shown. The brain balance lives in AppSP under
 * "totalNoOfBrains"; every save-me option reads it, checks a price, swaps in the next fragment at
 * fragPlaceholder and then subtracts the price. When the balance is short, a no-brains dialog
 * opens instead. The earn-brains dialog loads a rewarded ad into the shared mRewardedAd field, and
 * each reward adds its amount to the same balance.
 */
package com.torlalin.brainskillgames.Fragments.Level_19;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.Level_19;
import com.torlalin.brainskillgames.MenuActivity;
import com.torlalin.brainskillgames.R;

/**
 * Hosted in the fragPlaceholder container, which every save-me option replaces with the next
 * fragment.
 */
public class Level19_Failed extends Fragment{


    private TextView tvRoundCount, tvYouCanDoIt, tvFailReason;
    private Button btnHome, btnRetry, btnSaveMe;
    private RelativeLayout rlMainLayout;
    private TextView tvFail, tvBrainsLeft, tvOopsTryAgain;
    /**
     * Set in onViewCreated before any view work, so every click handler and dialog below can read
     * and write the brain balance through it.
     */
    AppSP sp;
    InterstitialAd mInterstitialAd;
    /**
     * Holds the most recently loaded rewarded ad, or null. Every load callback writes it, and the
     * watch handler clears it before showing, so each ad object is shown at most once from there.
     */
    RewardedAd mRewardedAd;
    BillingProcessor bp;

    String youOwnPrefix = "You own: ";
    String tvRoundPrefixOne = "Round 1 of 3";
    String tvRoundPrefixTwo = "Round 2 of 3";
    String tvRoundPrefixThree = "Round 3 of 3";
    String timeOut = "Time is up!";
    String resultPromptWrongNumber = "You gave the wrong answer";
    String resultTimeOutPrompt = "You didn't answer in time";

    /**
     * -1 means no arguments were read. With round still -1, no setBundle branch matches, and the
     * retry-round and pass-round options only close the dialog.
     */
    int round = -1;
    int reason = -1;
    String result = "";
    /**
     * Gates every purchase in shoppingDialog; it starts false.
     */
    private boolean readyToPurchase = false;



    @Override
    @Nullable    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.level15_tap_answer_failed, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // sp must exist before initViews runs, because initViews and setBundle read the brain
        // balance from it.
        sp = AppSP.getInstance(getLifecycleActivity().getApplicationContext());

        initViews(view);

        // The default of false means ads load unless a true "noAds" flag has been stored. Both
        // calls reach the same rewarded-ad loader, so two requests are in flight and whichever
        // callback arrives last decides mRewardedAd.
        if (!sp.readBool("noAds", false)) {
            loadVideoAds();
            loadRewardedVideoAd();
            Debug.testingLog("Ads are Showing");
        } else {
            // no ads
            Debug.testingLog("Ads are closed");
        }

    }




    /**
     * Looks up each view, applies the custom font and wires the three buttons. It calls setBundle
     * last, because setBundle writes into views that must already be found.
     */
    public void initViews(View view)
    {
        rlMainLayout = (RelativeLayout) view.findViewById(R.id.rlMainLayout);

        tvBrainsLeft = (TextView)view.findViewById(R.id.tvBrainsLeft);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsLeft, "quantify.ttf");

        tvOopsTryAgain = (TextView)view.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvOopsTryAgain, "quantify.ttf");

        tvFail = (TextView)view.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFail, "quantify.ttf");

        tvFailReason = (TextView)view.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvFailReason, "quantify.ttf");

        tvRoundCount = (TextView)view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRoundCount, "quantify.ttf");

        tvYouCanDoIt = (TextView)view.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvYouCanDoIt, "quantify.ttf");




        btnRetry = (Button)view.findViewById(R.id.btnRetry);
        btnSaveMe = (Button)view.findViewById(R.id.btnSaveMe);
        btnHome = (Button)view.findViewById(R.id.btnHome);




        // With a stored balance of 12, this shows "You own: 12".
        tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));

        // Goes back to the menu by starting MenuActivity and finishing the host activity.
        // overridePendingTransition(0, 0) turns off the switch animation.
        btnHome.setOnClickListener(v ->
        {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), MenuActivity.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0,0);
        });

        // A free restart of the whole Level_19 activity from round 1. The save-me retry instead
        // keeps the current round and costs 2 brains.
        btnRetry.setOnClickListener(v ->
        {
            Intent intent = new Intent(getLifecycleActivity().getApplicationContext(), Level_19.class);
            getLifecycleActivity().startActivity(intent);
            getLifecycleActivity().finish();
            getLifecycleActivity().overridePendingTransition(0, 0);
        });

        // The save-me dialog reads the round fields filled by setBundle, so the choices depend on
        // which round failed.
        btnSaveMe.setOnClickListener(v ->
        {
            saveMeDialog();
        });

        setBundle();



    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an absent "roundFailReason" counts as reason
     * 0. A missing "levelResult" gives null, and "fail".equals(null) is false, so no branch
     * matches.
     */
    public void setBundle()
    {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            round = bundle.getInt("levelRound");
            result = bundle.getString("levelResult");
            reason = bundle.getInt("roundFailReason");
            System.out.println("Bundle is not null");
        }
        else
        {
            System.out.println("Bundle is null");
        }

        // Six branches cover rounds 1 to 3 with reason 0 (time ran out) or reason 1 (wrong
        // answer). Any other combination leaves the layout's own texts. Example: round 2 with
        // reason 1 shows "You gave the wrong answer" and "Round 2 of 3".
        if(round == 1 && "fail".equals(result) && reason == 0)
        {
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            // Each branch hides tvFailReason, so the reason appears only in tvFail.
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixOne);
        }
        else if(round == 2 && "fail".equals(result) && reason == 0)
        {
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }
        else if(round == 1 && "fail".equals(result) && reason == 1)
        {
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixOne);

        }
        else if(round == 2 && "fail".equals(result) && reason == 1)
        {
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixTwo);

        }
        else if(round == 3 && "fail".equals(result) && reason == 1)
        {
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultPromptWrongNumber);
            tvRoundCount.setText(tvRoundPrefixThree);

        }
        else if(round == 3 && "fail".equals(result) && reason == 0)
        {
            tvBrainsLeft.setText(youOwnPrefix + sp.readInt("totalNoOfBrains"));
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(resultTimeOutPrompt);
            tvRoundCount.setText(tvRoundPrefixThree);

        }

    }

    /**
     * Builds the save-me menu with four options: retry the round, pass the round, pass the level
     * or get more brains. Touching outside does not close it, so it closes only through one of its
     * options.
     */
    public void saveMeDialog()
    {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // The transparent window background lets the dialog layout draw its own shape over the
        // full-screen Holo theme.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvBrainsCount, tvRetryRoundsPrompt, tvPassRoundsPrompt, tvPassLevelPrompt;
        RelativeLayout retryRoundLayout, passRoundLayout, passLevelLayout, buyBrainsLayout;

        tvBrainsCount = (TextView) dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvBrainsCount, "quantify.ttf");
        // The count is read when the dialog opens and is not refreshed while it stays open.
        tvBrainsCount.setText("Total: " + sp.readInt("totalNoOfBrains"));

        tvRetryRoundsPrompt = (TextView)dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvRetryRoundsPrompt, "quantify.ttf");

        tvPassRoundsPrompt = (TextView) dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassRoundsPrompt, "quantify.ttf");

        tvPassLevelPrompt = (TextView) dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvPassLevelPrompt, "quantify.ttf");

        retryRoundLayout = (RelativeLayout) dialog.findViewById(R.id.rlRetryRound);
        passRoundLayout = (RelativeLayout)dialog.findViewById(R.id.rlPassRound);
        passLevelLayout = (RelativeLayout) dialog.findViewById(R.id.rlPassLevel);
        buyBrainsLayout = (RelativeLayout) dialog.findViewById(R.id.rlBuyBrains);

        // The retry keeps the same round number in the new arguments. Round 1 is sent with result
        // "new", while rounds 2 and 3 are sent with "win".
        retryRoundLayout.setOnClickListener(v ->
        {
            // check the round number and assign the bundle with the same round number of the current round
            if(round == 1)
            {
                // A retry costs 2 brains and needs at least 2 held; with fewer the no-brains
                // dialog opens.
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    bundle.putString("levelResult", "new");
                    Fragment fragment = new Level19_Description();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                    fragmentTransaction.commit();
                    // The price is taken after commit, which only schedules the fragment swap.
                    // With 5 brains the stored balance becomes 3.
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                }
                else
                {
                    // The save-me dialog closes before the no-brains dialog opens, so only one
                    // dialog is on screen.
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 2)
            {
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    Fragment fragment = new Level19_Description();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                    fragmentTransaction.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 3)
            {
                if (sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");
                    Fragment fragment = new Level19_Description();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                    fragmentTransaction.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 2);
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }

            // Runs on every path, including when round matched no branch. On the shortage path the
            // dialog is already dismissed, and this second call changes nothing.
            dialog.dismiss();

        });

        // Pass round costs 90 brains and requires at least 90. It overwrites "totalLevelScore"
        // with 5 rather than adding to it. Round 1 leads to the round 2 description and round 2 to
        // the round 3 description. Round 3 leads to Level19_Passed.
        passRoundLayout.setOnClickListener(v ->
        {
            if(round == 1)
            {
                // With 100 brains, passing the round leaves 10 and opens the round 2 description.
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);
                    Fragment fragment = new Level19_Description();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                    fragmentTransaction.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();

                }
            }
            else if (round == 2)
            {
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 3);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);
                    Fragment fragment = new Level19_Description();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                    fragmentTransaction.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            else if (round == 3)
            {
                if (sp.readInt("totalNoOfBrains") >= 90) {
                    Bundle bundle = new Bundle();
                    // From round 3 the pass goes to Level19_Passed with levelRound set to 2 and
                    // result "win".
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");
                    sp.savePreferences("totalLevelScore", 5);
                    Fragment fragment = new Level19_Passed();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                    fragmentTransaction.commit();
                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 90);
                }
                else
                {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }
            }
            // Closes the menu after any outcome, the same way as the retry handler does.
            dialog.dismiss();

        });

        // Pass level is independent of the current round. It requires at least 250 brains, deducts 250, overwrites "totalLevelScore" with 75, and opens Level19_Passed
        // directly. Example: 300 brains leaves 50.
        passLevelLayout.setOnClickListener(v ->
        {
            if(sp.readInt("totalNoOfBrains") >= 250)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("levelRound", 2);
                bundle.putString("levelResult", "win");
                sp.savePreferences("totalLevelScore", 75);
                Fragment fragment = new Level19_Passed();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragPlaceholder, fragment);
                fragmentTransaction.commit();
                // The read and the write are separate calls, so the new balance is whatever was
                // stored at this moment minus 250.
                sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains") - 250);

            }
            else
            {
                dialog.dismiss();
                showNoBrainsDialog();
            }
            // Runs after both branches, so the menu is closed whether the level was passed or the
            // balance was short.
            dialog.dismiss();
        });

        // "Buy brains" leads to the earn-by-video dialog, not to shoppingDialog.
        buyBrainsLayout.setOnClickListener(v ->
        {
            dialog.dismiss();
            showEarnBrainDialog();
        });



        dialog.show();
    }


    /**
     * Loads asynchronously with the ad unit id from the reward_ads string resource. On failure
     * mRewardedAd becomes null, so the watch button and showRewardedVideo fall back to loading
     * again.
     */
    public void loadVideoAds()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads), adRequest,new RewardedAdLoadCallback()
        {
            @Override public void onAdFailedToLoad(LoadAdError loadAdError)
            {


                mRewardedAd = null;

            }

            @Override public void onAdLoaded(RewardedAd rewardedAd)
            {
                mRewardedAd = rewardedAd;

            }
        });
    }

    /**
     * Opens in a loading state and starts two loads: a background one through loadRewardedVideoAd,
     * and one of its own whose callback updates this dialog's widgets. Both loads store their
     * result in mRewardedAd.
     */
    public void showEarnBrainDialog() {
        loadRewardedVideoAd();

        Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);


        TextView tvDialogBackHeading, tvEarnBrainsPrompt;
        Button btnDialogWatch, btnDialogClose;
        ProgressBar videoLoadingProgressBar;

        tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);
        btnDialogWatch = (Button) dialog.findViewById(R.id.btnDialogWatch);
        btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        videoLoadingProgressBar = (ProgressBar) dialog.findViewById(R.id.videoLoadingProgressBar);


        // The progress bar is hidden and then shown a few lines later, so the dialog opens showing
        // the loading prompt and spinner.
        videoLoadingProgressBar.setVisibility(View.GONE);
        tvEarnBrainsPrompt.setText("Watch video to earn brains");

        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");


        Global.changeTextViewFont(getLifecycleActivity(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getLifecycleActivity(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogWatch, "quantify.ttf");
        Global.changeButtonTextFont(getLifecycleActivity(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v ->
        {

            dialog.dismiss();

        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // This callback holds references to the dialog's widgets, so a result that arrives after
        // the dialog closes still writes to those detached views.
        RewardedAd.load(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.reward_ads), adRequest, new RewardedAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {


                // Handle the error.

                mRewardedAd = null;
                // After a failure the button becomes clickable but keeps the "Loading..." label. A
                // tap then reaches the null branch of the watch handler, which starts another
                // load.
                btnDialogWatch.setClickable(true);
                videoLoadingProgressBar.setVisibility(View.GONE);
                tvEarnBrainsPrompt.setText("Reward video not available");

            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd)
            {
                mRewardedAd = rewardedAd;
                // Ad successfully loaded.


                videoLoadingProgressBar.setVisibility(View.GONE);
                // Only this success path relabels the button to "Watch".
                tvEarnBrainsPrompt.setText("Reward video loaded");



                btnDialogWatch.setClickable(true);
                btnDialogWatch.setText("Watch");

            }
        });


        // The button uses whatever ad is in mRewardedAd at tap time, which may have come from the
        // background load rather than from this dialog's load.
        btnDialogWatch.setOnClickListener(v ->
        {

            // A rewarded ad object is shown once. The reference is therefore cleared and the next
            // one starts loading as soon as this one is shown.
            if (mRewardedAd != null) {

                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(getLifecycleActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.i("testing", "onRewarded");

                        // Handle the reward.
                        int rewardAmount = rewardItem.getAmount();
                        Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());

                        // The reward amount is added to the stored balance. With 40 brains and a
                        // 10-brain reward, 50 is saved before the confirmation dialog appears.
                        int newBrainCount = sp.readInt("totalNoOfBrains") + rewardAmount;
                        sp.savePreferences("totalNoOfBrains", newBrainCount);
                        showEarnedDialog();
                        // Starts another load after the reward, on top of the load already started
                        // when the ad was shown.
                        loadRewardedVideoAd();


                    }

                });
                // Runs right after show is called, before any reward arrives, so a new ad is
                // loading while this one plays.
                loadRewardedVideoAd();
            }
            else
            {
                // With no ad ready the tap only starts a load and shows nothing. The user has to
                // tap again once an ad has arrived.
                loadRewardedVideoAd();
            }

        });


        // setOnClickListener makes a view clickable, so clickability is turned off again here. It
        // stays off until a load callback turns it back on.
        btnDialogWatch.setClickable(false);
        dialog.show();
    }

    /**
     * Shows the current rewarded ad without clearing mRewardedAd and credits the reward the same
     * way the watch button does. With no ad loaded it only starts a new load. A
     * NullPointerException is caught and printed rather than thrown.
     */
    public void showRewardedVideo()
    {
        try {
            if ((mRewardedAd) != null) {



                // Show the ad

                mRewardedAd.show(getLifecycleActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem)
                    {
                        Log.i("testing", "onRewarded");
                        // Handle the reward.
                        int rewardAmount = rewardItem.getAmount();
                        Log.i("testing", "rewardItem.getAmount(): " + rewardItem.getAmount());
                        int newBrainCount = sp.readInt("totalNoOfBrains") + rewardAmount;
                        sp.savePreferences("totalNoOfBrains", newBrainCount);
                        showEarnedDialog();
                        loadRewardedVideoAd();

                    }
                });

            }
            else
            {
                loadRewardedVideoAd();
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Confirms a credited reward. Its texts come entirely from the earned_brain_dialog layout, and
     * its only action is to close.
     */
    public void showEarnedDialog()
    {
        Dialog dialog = new Dialog(getLifecycleActivity(), android.R.style.Theme_Holo_Light_NoActionBar);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the save-me and no-brains dialogs, this one also closes on a touch outside.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);


        Button btnDialogClose;
        TextView tvDialogBackHeading, tvEarnBrainsPrompt;

        btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);

        tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Global.changeTextViewFont(getContext(), tvDialogBackHeading, "quantify.ttf");
        Global.changeTextViewFont(getContext(), tvEarnBrainsPrompt, "quantify.ttf");
        Global.changeButtonTextFont(getContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v ->
        {
            dialog.dismiss();

        });




        dialog.show();

    }



    /**
     * Both names lead to the same rewarded-ad load, so either can be called where a new ad is
     * wanted.
     */
    private void loadRewardedVideoAd()
    {
        loadVideoAds();
    }


    /**
     * Loads an interstitial ad with the interstitial_ads unit id into mInterstitialAd.
     * showInterstitial shows it only after this load has succeeded.
     */
    public void InterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getLifecycleActivity(),getString(R.string.interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                    {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                    {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the interstitial only if one has loaded; otherwise it just logs.
     */
    public void showInterstitial()
    {

        if (mInterstitialAd != null) {
            mInterstitialAd.show(getLifecycleActivity());
            System.out.println("interstitial, showing");
        } else {

            System.out.println("interstitial, not showing");

        }

    }

    /**
     * Offers six products, each sent to bp.purchase under its own product id. A purchase is
     * attempted only while readyToPurchase is true, and every tap closes the dialog whether or not
     * a purchase started.
     */
    public void shoppingDialog()
    {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shopping);

        RelativeLayout  itemOneLayout, itemTwoLayout,
                        itemThreeLayout, itemFourLayout, itemFiveLayout, itemSixLayout;

        if(!readyToPurchase)
        {
            Debug.testingLog("Billing not initialized");
            dialog.dismiss();
        }

        itemOneLayout = (RelativeLayout) dialog.findViewById(R.id.rlItemOne);
        itemTwoLayout = (RelativeLayout) dialog.findViewById(R.id.rlItemTwo);
        itemThreeLayout = (RelativeLayout)dialog.findViewById(R.id.rlItemThree);
        itemFourLayout = (RelativeLayout) dialog.findViewById(R.id.rlItemFour);
        itemFiveLayout = (RelativeLayout) dialog.findViewById(R.id.rlItemFive);
        itemSixLayout = (RelativeLayout) dialog.findViewById(R.id.rlItemSix);


        itemOneLayout.setOnClickListener(v ->
        {
            if(readyToPurchase)
            {
                // The purchase id here is a plain string, so it has to match a product id exactly.
                bp.purchase(getLifecycleActivity(), "buy_10_brains");

                dialog.dismiss();

                Debug.testingLog("Item One Purchasing PASSED");
            }
            else
            {
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }


        });

        itemTwoLayout.setOnClickListener(v ->
        {
            if(readyToPurchase)
            {
                bp.purchase(getLifecycleActivity(), "buy_50_brains");

                dialog.dismiss();

                Debug.testingLog("Item Two Purchasing PASSED");
            }
            else
            {
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }

        });

        itemThreeLayout.setOnClickListener(v ->
        {
            if(readyToPurchase)
            {
                bp.purchase(getLifecycleActivity(), "buy_100_brains");

                dialog.dismiss();

                Debug.testingLog("Item Three Purchasing PASSED");
            }
            else
            {
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }
        });

        itemFourLayout.setOnClickListener(v ->
        {
            if(readyToPurchase)
            {
                bp.purchase(getLifecycleActivity(), "buy_500_brains");

                dialog.dismiss();

                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else
            {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        itemFiveLayout.setOnClickListener(v ->
        {
            if(readyToPurchase)
            {
                bp.purchase(getLifecycleActivity(), "buy_1000_brains");

                dialog.dismiss();

                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else
            {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        itemSixLayout.setOnClickListener(v ->
        {
            if(readyToPurchase)
            {
                // The sixth item buys "remove_ads", the only product here that is not a brain
                // pack.
                bp.purchase(getLifecycleActivity(), "remove_ads");

                dialog.dismiss();

                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else
            {
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });





        dialog.show();
    }

    /**
     * Tells the player the balance is too low for the chosen option. It has a single close button,
     * and touching outside does not close it.
     */
    public void showNoBrainsDialog()
    {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bot_enough_brians);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogBackHeading, tvNoBrainsPrompt;
        Button btnDialogClose;

        tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvDialogBackHeading, "quantify.ttf");

        tvNoBrainsPrompt = (TextView) dialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getLifecycleActivity().getApplicationContext(), tvNoBrainsPrompt, "quantify.ttf");

        btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getLifecycleActivity().getApplicationContext(), btnDialogClose, "quantify.ttf");

        btnDialogClose.setOnClickListener(v ->
        {

            dialog.dismiss();
        });

        dialog.show();
    }



}
