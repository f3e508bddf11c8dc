/*
 * Shows the failure screen for a two-round level. It reads the round, result, fail reason and
 * score from the fragment arguments, fills in the text views, and offers three buttons: home,
 * retry and save me. The save-me options spend brains stored under the AppSP key totalNoOfBrains
 * (2, 90 or 250) and replace the content of fragPlaceholder with the level's description or passed
 * fragment. When the balance is too low, a notice dialog appears, and the buy-brains option opens
 * a rewarded-video dialog that adds its reward to the same key. Interstitials load when the view
 * is created unless the noAds flag is set, and a billing processor, once built by
 * initBillingSystem, credits brains or sets noAds when a purchase completes.
 */
package com.torlalin.brainskillgames.Fragments.LevelFourteen;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.torlalin.brainskillgames.Fragments.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torlalin.brainskillgames.Helper.AppSP;
import com.torlalin.brainskillgames.Helper.Constants;
import com.torlalin.brainskillgames.Helper.Debug;
import com.torlalin.brainskillgames.Helper.Global;
import com.torlalin.brainskillgames.R;

/**
 * Subclass of the app's own Fragment base class. Its fields hold the views bound in initViews, the
 * values read in setBundle, and the most recently loaded ads.
 */
public class FragmentLevelFourteenFailed extends Fragment {

    private Button btnSaveMe, btnRetry, btnHome;
    private TextView tvFail, tvFailReason, tvRoundCount, tvOopsTryAgain, tvBrainsLeft, tvYouCanDoIt;
    private RelativeLayout rlMainLayout;
    /**
     * Preferences helper, assigned in onViewCreated before initViews; every listener and dialog
     * below uses it without a null check.
     */
    AppSP sp;

    /**
     * Prefix for the owned-brains count in tvBrainsLeft; with 40 stored brains the view reads "You
     * own: 40".
     */
    String youOwnPrefix = "You own: ";
    String tvRoundPrefixOne = "Round 1 of 2";
    String tvRoundPrefixTwo = "Round 2 of 2";
    String timeOut = "Time is up!";
    String resultPromptWrongNumber = "You tapped the wrong number";
    String resultTimeOutPrompt = "You didn't tap any number in time";
    /**
     * Concatenated around the score in setBundle; a score of 12 yields "You made 12 points, but
     * the goal was minimum 30 points".
     */
    String msgPrompt = "You made ";
    String msgPrompt2 = " points, but the goal was minimum 30 points";

    /**
     * Assigned only in initBillingSystem. readyToPurchase becomes true only inside this
     * processor's own handler, so any purchase call in shoppingDialog happens after bp is set.
     */
    BillingProcessor bp;

    /**
     * Set by onBillingInitialized; shoppingDialog checks it again inside each item listener at tap
     * time.
     */
    private boolean readyToPurchase = false;

    /**
     * Sentinel values. If the fragment has no arguments, no setBundle branch matches, and the
     * save-me round checks fall through without charging.
     */
    int round = -1;
    int reason = -1;
    int score = -1;
    String result = "";

    /**
     * Both ad fields are written only from load callbacks and set to null on load failure, so
     * every show call must check for null first.
     */
    InterstitialAd mInterstitialAd;
    RewardedAd mRewardedAd;


    /**
     * Builds the billing processor with a handler that maps each purchased product id to a brain
     * increment or to the noAds flag. The availability check only shows a toast; the processor is
     * constructed either way.
     */
    public void initBillingSystem(){
        if (!BillingProcessor.isIabServiceAvailable(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity().getApplicationContext(), "In-app billing service is unavailable", Toast.LENGTH_SHORT).show();
        }

        bp = new BillingProcessor(getActivity().getApplicationContext(),"YOUR_PLAY_LICENSE_KEY",Constants.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

                Debug.testingLog("productID: "+productId);

                // Each pack branch reads the current balance, adds the pack size and writes the
                // total back; for example, 7 owned plus buy_10_brains stores 17. An unrecognised
                // id changes nothing and is only logged.
                if (productId.equals("buy_10_brains")) {
                    int available = sp.readInt("totalNoOfBrains");
                    available = available + 10;
                    sp.savePreferences("totalNoOfBrains",available);
                    Debug.testingLog("Item One Purchased");
                } else if (productId.equals("buy_50_brains")) {
                    int available = sp.readInt("totalNoOfBrains");
                    available = available + 50;
                    sp.savePreferences("totalNoOfBrains",available);
                    Debug.testingLog("Item Two Purchased");
                } else if (productId.equals("buy_100_brains")) {
                    int available = sp.readInt("totalNoOfBrains");
                    available = available + 100;
                    sp.savePreferences("totalNoOfBrains",available);
                    Debug.testingLog("Item Three Purchased");
                } else if (productId.equals("buy_500_brains")) {
                    int available = sp.readInt("totalNoOfBrains");
                    available = available + 500;
                    sp.savePreferences("totalNoOfBrains",available);
                    Debug.testingLog("Item Four Purchased");
                }else if (productId.equals("buy_1000_brains")) {
                    int available = sp.readInt("totalNoOfBrains");
                    available = available + 1000;
                    sp.savePreferences("totalNoOfBrains",available);
                    Debug.testingLog("Item Five Purchased");
                }  else if (productId.equals("remove_ads")) {
                    // noAds is read in onViewCreated and again in the interstitial load callback,
                    // so setting it stops later interstitials from being shown.
                    sp.savePreferences("noAds",true);
                    Debug.testingLog("Item Six Purchased");
                } else {
                    Debug.testingLog("PurchasedFailed!");
                }

            }
            @Override
            public void onPurchaseHistoryRestored() {
                Debug.testingLog("onPurchaseHistoryRestored");
                Debug.testingLog("onPurchaseHistoryRestored");
                // Only logs what the processor reports as owned. Nothing is credited here, so
                // restoring purchases does not change the brain balance.
                for(String sku : bp.listOwnedProducts()){
                    Debug.testingLog("Owned Managed Product: " + sku);
                }
                for(String sku : bp.listOwnedSubscriptions()){
                    Debug.testingLog("Owned Subscription: " + sku);
                }
            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Errors are only logged; readyToPurchase keeps its current value.
                Debug.testingLog("onBillingError: " + Integer.toString(errorCode));
            }
            @Override
            public void onBillingInitialized() {
                Debug.testingLog("onBillingInitialized");
                // Only after this callback will the shoppingDialog item listeners call purchase
                // instead of just closing.
                readyToPurchase = true;
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the shared failed-screen layout; initViews expects it to contain every id it
        // looks up.
        View view = inflater.inflate(R.layout.frag_level_two_failed, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // sp must be set before initViews, which reads the brain balance and wires listeners that
        // all use sp.
        sp = AppSP.getInstance(getActivity().getApplicationContext());
        boolean isNoAdsAdded = sp.readBool("noAds", false);

        initViews(view);

        // Starts an asynchronous interstitial load. Its onAdLoaded callback shows the ad itself
        // unless noAds is set.
        InterstitialAd();

        if(!isNoAdsAdded) {
            // Shows something only if mInterstitialAd already holds an ad; otherwise it just logs,
            // and the load callback does the showing later.
            showInterstitial();
            Debug.testingLog("Ads are Showing");
        }
        else {
            Debug.testingLog("Ads are closed");
        }
    }

    /**
     * Binds the views, applies the quantify font to each text view, writes the owned-brain count
     * and wires the three buttons. It ends with setBundle because that method writes into the
     * views bound here.
     */
    public void initViews(View view) {

        rlMainLayout = (RelativeLayout)view.findViewById(R.id.rlMainLayout);

        tvBrainsLeft = (TextView) view.findViewById(R.id.tvBrainsLeft);
        // Only text views get the quantify font through Global; the three buttons keep the
        // layout's font.
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvBrainsLeft,"quantify.ttf");

        tvOopsTryAgain = (TextView) view.findViewById(R.id.tvOopsTryAgain);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvOopsTryAgain,"quantify.ttf");

        tvFail = (TextView) view.findViewById(R.id.tvFail);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvFail,"quantify.ttf");

        tvFailReason = (TextView) view.findViewById(R.id.tvFailReason);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvFailReason,"quantify.ttf");

        tvRoundCount = (TextView) view.findViewById(R.id.tvRoundCount);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvRoundCount,"quantify.ttf");

        tvYouCanDoIt = (TextView) view.findViewById(R.id.tvYouCanDoIt);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvYouCanDoIt,"quantify.ttf");

        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        btnSaveMe = (Button) view.findViewById(R.id.btnSaveMe);
        btnHome = (Button) view.findViewById(R.id.btnHome);

        tvBrainsLeft.setText(youOwnPrefix+sp.readInt("totalNoOfBrains"));

        // Home and retry both start a new activity and finish the hosting one, with
        // overridePendingTransition(0, 0) turning off the transition animation.
        btnHome.setOnClickListener(v -> {
            Intent menuIntent = new Intent(getActivity().getApplicationContext(), com.torlalin.brainskillgames.MenuActivity.class);
            getActivity().startActivity(menuIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);

        });

        btnRetry.setOnClickListener(v -> {
            // Retry restarts by launching LevelReachTheTarget as a fresh activity rather than by
            // swapping fragments.
            Intent levelTwoIntent = new Intent(getActivity().getApplicationContext(), com.torlalin.brainskillgames.LevelReachTheTarget.class);
            getActivity().startActivity(levelTwoIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);

        });

        // Save me only opens the paid-options dialog; all brain spending happens in that dialog's
        // listeners.
        btnSaveMe.setOnClickListener(v -> {

            saveMeDialog();

        });


        setBundle();
    }

    /**
     * Copies the arguments into the fields, then sets the failure text. Bundle.getInt returns 0
     * for a missing key, so an absent levelRound or roundFailReason reads as 0, not -1.
     */
    public void setBundle() {

        Bundle bundle = this.getArguments();
        if(bundle!=null) {
            round = bundle.getInt("levelRound");
            result = bundle.getString("levelResult");
            reason = bundle.getInt("roundFailReason");
            score = bundle.getInt("score");
            System.out.println("Bundle is not null");
        } else {
            System.out.println("Bundle is null");
        }

        // Fail reasons 0 and 1 produce the same text; only the round label differs between rounds.
        // For round 2 with score 22, tvFail shows "You made 22 points, but the goal was minimum 30
        // points" and tvRoundCount shows "Round 2 of 2". Any other combination, such as result
        // "win" or round 0, leaves the views as inflated.
        if(round == 1 && "fail".equals(result) && reason == 0) {
            // Hiding tvFailReason leaves tvFail to carry the whole message.
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(msgPrompt+score+msgPrompt2);
            tvRoundCount.setText(tvRoundPrefixOne);
        }
        else if(round == 2 && "fail".equals(result) && reason == 0) {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(msgPrompt+score+msgPrompt2);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }
        else if(round == 1 && "fail".equals(result) && reason == 1) {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(msgPrompt+score+msgPrompt2);
            tvRoundCount.setText(tvRoundPrefixOne);
        }
        else if(round == 2 && "fail".equals(result) && reason == 1) {
            tvFailReason.setVisibility(View.GONE);
            tvFail.setText("");
            tvFail.setText(msgPrompt+score+msgPrompt2);
            tvRoundCount.setText(tvRoundPrefixTwo);
        }

    }


    /**
     * Builds the save-me dialog with four options: retry the round for 2 brains, pass the round
     * for 90, pass the level for 250, or get more brains. It also starts a rewarded-ad load into
     * mRewardedAd as soon as the dialog is built.
     */
    public void saveMeDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        // A transparent window background with no title leaves the custom layout as the whole
        // visible dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_me_dialog);
        // Outside touches do not close it, so the player closes it by choosing an option; the back
        // key is not disabled here.
        dialog.setCanceledOnTouchOutside(false);

        loadVideoAds();

        TextView tvBrainsCount = (TextView) dialog.findViewById(R.id.tvBrainsCount);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvBrainsCount,"quantify.ttf");
        // The balance is read once when the dialog opens and is not refreshed while it stays up.
        tvBrainsCount.setText("Total: "+ sp.readInt("totalNoOfBrains"));

        TextView tvRetryRoundsPrompt = (TextView) dialog.findViewById(R.id.tvRetryRoundsPrompt);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvRetryRoundsPrompt,"quantify.ttf");

        TextView tvPassRoundsPrompt = (TextView) dialog.findViewById(R.id.tvPassRoundsPrompt);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvPassRoundsPrompt,"quantify.ttf");

        TextView tvPassLevelPrompt = (TextView) dialog.findViewById(R.id.tvPassLevelPrompt);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvPassLevelPrompt,"quantify.ttf");

        RelativeLayout rlRetryRound = (RelativeLayout) dialog.findViewById(R.id.rlRetryRound);
        RelativeLayout rlPassRound = (RelativeLayout) dialog.findViewById(R.id.rlPassRound);
        RelativeLayout rlPassLevel = (RelativeLayout) dialog.findViewById(R.id.rlPassLevel);
        RelativeLayout rlBuyBrains = (RelativeLayout) dialog.findViewById(R.id.rlBuyBrains);

        // Retry costs 2 brains. In round 1 it reopens the description for round 1 with result
        // "new"; in round 2 it reopens it for round 2 with result "win". The balance is re-read
        // after the commit and lowered by 2, so 5 becomes 3. With fewer than 2 brains, the
        // no-brains notice opens instead. For any round other than 1 or 2, nothing is charged and
        // the dialog just closes.
        rlRetryRound.setOnClickListener(v -> {

            if(round == 1) {
                if(sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 1);
                    bundle.putString("levelResult", "new");

                    FragmentLevelFourteenDescription myFrag = new FragmentLevelFourteenDescription();
                    myFrag.setArguments(bundle);

                    // Replacing the content of fragPlaceholder removes this failed fragment. The
                    // transaction is not added to the back stack, and commit only schedules it, so
                    // the deduction below still runs in the same click.
                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                    fragTransaction.replace(R.id.fragPlaceholder, myFrag);
                    fragTransaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-2);
                }
                else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }

            }
            else if(round == 2) {
                if(sp.readInt("totalNoOfBrains") >= 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("levelRound", 2);
                    bundle.putString("levelResult", "win");

                    FragmentLevelFourteenDescription myFrag = new FragmentLevelFourteenDescription();
                    myFrag.setArguments(bundle);

                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragTransaction = fragManager.beginTransaction();
                    fragTransaction.replace(R.id.fragPlaceholder, myFrag);
                    fragTransaction.commit();

                    sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-2);
                }
                else {
                    dialog.dismiss();
                    showNoBrainsDialog();
                }

            }
            // Reached on every path, so the save-me dialog always closes after a tap on this
            // option.
            dialog.dismiss();
        });

        // Passing the round costs 90 brains and writes 5 to totalLevelScore. From round 1 it moves
        // to the round-2 description; from round 2 it goes straight to the passed screen. With 95
        // brains, 5 remain after the deduction.
        rlPassRound.setOnClickListener(v -> {

                if(round == 1) {
                    if(sp.readInt("totalNoOfBrains") >= 90) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 2);
                        bundle.putString("levelResult", "win");
                        sp.savePreferences("totalLevelScore", 5);

                        FragmentLevelFourteenDescription myFrag = new FragmentLevelFourteenDescription();
                        myFrag.setArguments(bundle);

                        FragmentManager fragManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragTransaction = fragManager.beginTransaction();
                        fragTransaction.replace(R.id.fragPlaceholder, myFrag);
                        fragTransaction.commit();

                        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-90);
                    }
                    else {
                        dialog.dismiss();
                        showNoBrainsDialog();
                    }
                }
                else if(round == 2) {
                    if(sp.readInt("totalNoOfBrains") >= 90) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("levelRound", 2);
                        bundle.putString("levelResult", "win");
                        sp.savePreferences("totalLevelScore", 5);

                        FragmentLevelFourteenPassed myFrag = new FragmentLevelFourteenPassed();
                        myFrag.setArguments(bundle);

                        FragmentManager fragManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragTransaction = fragManager.beginTransaction();
                        fragTransaction.replace(R.id.fragPlaceholder, myFrag);
                        fragTransaction.commit();

                        sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-90);
                    }
                    else {
                        dialog.dismiss();
                        showNoBrainsDialog();
                    }


                }
            // Runs on every path, including after the no-brains notice has opened.
            dialog.dismiss();
        });

        // Passing the level costs 250 brains whatever the round. It writes 50 to totalLevelScore
        // and opens the passed screen with round 2 and result "win"; 260 brains leave 10.
        rlPassLevel.setOnClickListener(v -> {
            if(sp.readInt("totalNoOfBrains") >= 250) {
                Bundle bundle = new Bundle();
                bundle.putInt("levelRound", 2);
                bundle.putString("levelResult", "win");
                sp.savePreferences("totalLevelScore", 50);

                FragmentLevelFourteenPassed myFrag = new FragmentLevelFourteenPassed();
                myFrag.setArguments(bundle);

                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                fragTransaction.replace(R.id.fragPlaceholder, myFrag);
                fragTransaction.commit();

                sp.savePreferences("totalNoOfBrains", sp.readInt("totalNoOfBrains")-250);

            }
            else {
                dialog.dismiss();
                showNoBrainsDialog();
            }

            dialog.dismiss();
        });

        // Closes the save-me dialog first, so only the earn-brains dialog stays on screen.
        rlBuyBrains.setOnClickListener(v -> {

            dialog.dismiss();

            showEarnBrainDialog();

        });

        dialog.show();
    }


    /**
     * Requests a rewarded ad using the reward_ads string id and stores it in mRewardedAd when
     * loaded, or null on failure. It updates no UI, so callers that need feedback use their own
     * callback.
     */
    public void loadVideoAds(){
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getActivity(),getActivity().getResources().getString(R.string.reward_ads),adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                mRewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
            }
        });
    }

    /**
     * Opens the watch-for-brains dialog and starts two rewarded-ad loads: one through
     * loadRewardedVideoAd and one below whose callback updates this dialog. Both write
     * mRewardedAd, so the field holds whichever load finished last.
     */
    public void showEarnBrainDialog() {
        loadRewardedVideoAd();

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the save-me dialog, this one closes on an outside touch.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earn_brain_ad_dialog);

        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Button btnDialogWatch = (Button) dialog.findViewById(R.id.btnDialogWatch);
        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);

        ProgressBar videoLoadingProgressBar = (ProgressBar) dialog.findViewById(R.id.videoLoadingProgressBar);
        // The bar and prompt are set twice. The final state before loading is a visible bar, the
        // prompt "Video is loading, please wait." and a non-clickable "Loading..." button.
        videoLoadingProgressBar.setVisibility(View.GONE);
        tvEarnBrainsPrompt.setText("Watch video to earn brains");
        btnDialogWatch.setText("Loading...");
        btnDialogWatch.setClickable(false);
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        tvEarnBrainsPrompt.setText("Video is loading, please wait.");

        Global.changeTextViewFont(getActivity(),tvDialogBackHeading,"quantify.ttf");

        Global.changeTextViewFont(getActivity(),tvEarnBrainsPrompt,"quantify.ttf");

        Global.changeButtonTextFont(getActivity(),btnDialogWatch,"quantify.ttf");

        Global.changeButtonTextFont(getActivity(),btnDialogClose,"quantify.ttf");

        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getActivity(),getActivity().getResources().getString(R.string.reward_ads),adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                mRewardedAd = null;
                // On failure the button becomes clickable while its label stays "Loading...". A
                // tap then takes the null branch below, which only starts another background load
                // with no visible feedback.
                btnDialogWatch.setClickable(true);
                videoLoadingProgressBar.setVisibility(View.GONE);
                tvEarnBrainsPrompt.setText("Reward video not available");
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                videoLoadingProgressBar.setVisibility(View.GONE);
                tvEarnBrainsPrompt.setText("Reward video loaded");
                btnDialogWatch.setClickable(true);
                btnDialogWatch.setText("Watch");
            }
        });

        // The ad is moved out of the field before show, so a second tap cannot show the same ad
        // again. The reward listener adds rewardItem.getAmount() to the balance, so 3 owned plus a
        // reward of 5 stores 8. It then opens the earned dialog and starts the next load.
        btnDialogWatch.setOnClickListener(v -> {
            if(mRewardedAd!=null){
                RewardedAd shownAd = mRewardedAd;
                mRewardedAd = null;
                shownAd.show(getActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): "+rewardItem.getAmount());
                    int totalBrains = sp.readInt("totalNoOfBrains");
                    totalBrains = totalBrains + rewardAmount;
                    sp.savePreferences("totalNoOfBrains",totalBrains);
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });
            }else{
                loadRewardedVideoAd();
            }
        });

        // setOnClickListener makes a view clickable, so clickability is turned off again after
        // wiring; only a load callback turns it back on.
        btnDialogWatch.setClickable(false);
        dialog.show();

    }

    /**
     * Shows the stored rewarded ad with the same reward handling as the watch button but leaves
     * mRewardedAd set. With no ad loaded, it only starts a load. A NullPointerException thrown
     * inside is caught and printed.
     */
    public void showRewardedVideo() {

        try {
            if(mRewardedAd != null){
                mRewardedAd.show(getActivity(), rewardItem -> {
                    Log.i("testing", "onRewarded");
                    int rewardAmount = rewardItem.getAmount();
                    Log.i("testing", "rewardItem.getAmount(): "+rewardItem.getAmount());
                    int totalBrains = sp.readInt("totalNoOfBrains");
                    totalBrains = totalBrains + rewardAmount;
                    sp.savePreferences("totalNoOfBrains",totalBrains);
                    showEarnedDialog();
                    loadRewardedVideoAd();
                });
            }else{
                loadRewardedVideoAd();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * Confirmation shown after a reward is credited. It displays the layout's own text with the
     * quantify font and a close button.
     */
    public void showEarnedDialog() {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.earned_brain_dialog);

        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);

        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        TextView tvEarnBrainsPrompt = (TextView) dialog.findViewById(R.id.tvEarnBrainsPrompt);

        Global.changeTextViewFont(getContext(),tvDialogBackHeading,"quantify.ttf");

        Global.changeTextViewFont(getContext(),tvEarnBrainsPrompt,"quantify.ttf");

        Global.changeButtonTextFont(getContext(),btnDialogClose,"quantify.ttf");

        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Forwards to loadVideoAds; the reward paths use this name to request the next ad.
     */
    private void loadRewardedVideoAd() {
        loadVideoAds();
    }

    /**
     * Loads an interstitial with the interstitial_ads string id. noAds is checked again in
     * onAdLoaded, so a remove_ads purchase made while loading still stops the ad from showing.
     */
    public void InterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(),getString(R.string.interstitial_ads), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                if (!sp.readBool("noAds", false)) {
                    showInterstitial();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the stored interstitial if one is loaded, otherwise only logs. The field is not
     * cleared after showing.
     */
    public void showInterstitial() {
        if(mInterstitialAd!=null){
            mInterstitialAd.show(getActivity());
            System.out.println("interstitial, showing");
        }else{
            System.out.println("interstitial, not showing");
        }
    }

    /**
     * Builds the store dialog with six items, each mapped to a product id handled in
     * onProductPurchased. Every item listener rechecks readyToPurchase at tap time and closes the
     * dialog whether or not a purchase started.
     */
    public void shoppingDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shopping);

        if(!readyToPurchase){
            Debug.testingLog("Billing not initialized");
            dialog.dismiss();
        }

        RelativeLayout rlItemOne = (RelativeLayout) dialog.findViewById(R.id.rlItemOne);
        RelativeLayout rlItemTwo = (RelativeLayout) dialog.findViewById(R.id.rlItemTwo);
        RelativeLayout rlItemThree = (RelativeLayout) dialog.findViewById(R.id.rlItemThree);
        RelativeLayout rlItemFour = (RelativeLayout) dialog.findViewById(R.id.rlItemFour);
        RelativeLayout rlItemFive = (RelativeLayout) dialog.findViewById(R.id.rlItemFive);
        RelativeLayout rlItemSix = (RelativeLayout) dialog.findViewById(R.id.rlItemSix);

        rlItemOne.setOnClickListener(v -> {
            if(readyToPurchase){
                // purchase hands control to the billing flow. Brains are credited only later, when
                // onProductPurchased receives the product id.
                bp.purchase(getActivity(), "buy_10_brains");
                dialog.dismiss();
                Debug.testingLog("Item One Purchasing PASSED");
            }
            else{
                Debug.testingLog("Item One Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemTwo.setOnClickListener(v -> {
            if(readyToPurchase){
                bp.purchase(getActivity(), "buy_50_brains");
                dialog.dismiss();
                Debug.testingLog("Item Two Purchasing PASSED");
            }
            else{
                Debug.testingLog("Item Two Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemThree.setOnClickListener(v -> {
            if(readyToPurchase){
                bp.purchase(getActivity(), "buy_100_brains");
                dialog.dismiss();
                Debug.testingLog("Item Three Purchasing PASSED");
            }
            else{
                Debug.testingLog("Item Three Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFour.setOnClickListener(v -> {
            if(readyToPurchase){
                bp.purchase(getActivity(), "buy_500_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemFive.setOnClickListener(v -> {
            if(readyToPurchase){
                bp.purchase(getActivity(), "buy_1000_brains");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        rlItemSix.setOnClickListener(v -> {
            if(readyToPurchase){
                bp.purchase(getActivity(), "remove_ads");
                dialog.dismiss();
                Debug.testingLog("Item Four Purchasing PASSED");
            }
            else{
                Debug.testingLog("Item Four Purchasing FAILED");
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Notice shown when a save-me option costs more brains than are owned. It offers only a close
     * button and does not lead to the store or the earn-brains dialog.
     */
    public void showNoBrainsDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bot_enough_brians);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogBackHeading = (TextView) dialog.findViewById(R.id.tvDialogBackHeading);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvDialogBackHeading,"quantify.ttf");

        TextView tvNoBrainsPrompt = (TextView) dialog.findViewById(R.id.tvNoBrainsPrompt);
        Global.changeTextViewFont(getActivity().getApplicationContext(),tvNoBrainsPrompt,"quantify.ttf");

        Button btnDialogClose = (Button) dialog.findViewById(R.id.btnDialogClose);
        Global.changeButtonTextFont(getActivity().getApplicationContext(),btnDialogClose,"quantify.ttf");

        btnDialogClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }



}
